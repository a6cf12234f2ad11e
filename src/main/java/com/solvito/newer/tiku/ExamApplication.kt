/*
 * The app's Application: sets up the shared Universal Image Loader that the screens display
 * pictures with.
 */
package com.solvito.newer.tiku

import android.app.Application
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

class ExamApplication : Application() {

    companion object {
        lateinit var imageLoader: ImageLoader
    }

    override fun onCreate() {
        super.onCreate()
        imageLoader = ImageLoader.getInstance()
        imageLoader.init(ImageLoaderConfiguration.createDefault(this))
    }
}
