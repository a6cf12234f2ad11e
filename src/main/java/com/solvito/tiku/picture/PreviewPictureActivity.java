/*
 * Shows one image full screen, loaded from the URL in the "previewURL" extra through the shared
 * image loader into the photo view. Pinch zoom and tap handling come from a PhotoViewAttacher that
 * is created only when loading completes, so a failed or cancelled load leaves a plain image view
 * with no tap to close. Once the attacher is in place, a tap on the view closes the screen with a
 * slide animation, and each matrix change writes the displayed rectangle into a text view.
 * onDestroy cleans up the attacher if one was made.
 */
package com.solvito.tiku.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.util.Utils;
import com.solvito.zaojia.R;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PreviewPictureActivity extends Activity {
	private PhotoViewAttacher mAttacher;
	private TextView mBack;
	private Toast mCurrentToast;
	private ImageView mImageView;
	private TextView mCurrMatrixTv;

	/**
	 * Writes the current display rectangle as text, so the label follows every zoom or pan.
	 */
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			mCurrMatrixTv.setText(rect.toString());
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			if (mCurrentToast != null) {
				mCurrentToast.cancel();
			}

		}
	}

	private class ViewTapListener implements PhotoViewAttacher.OnViewTapListener {

		@Override
		public void onViewTap(View view, float x, float y) {
			PreviewPictureActivity.this.finish();		
			// The transition override is called right after finish so the exit uses these
			// animations instead of the default one.
			overridePendingTransition(R.anim.animation,R.anim.animation_right_out);
		}
	}
	
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise Android throws, so the
		// window setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_picture);
		// Views are looked up before initData because the loader callback uses mImageView.
		findViewById();
		initData();
	}
	
	private void findViewById() {
		mImageView = findViewById(R.id.iv_photo);
		mCurrMatrixTv = findViewById(R.id.tv_current_matrix);
	}
	
	/**
	 * 设置数据
	 */
	private void initData() {
		Bundle extras = getIntent().getExtras();
		String url = extras.getString("previewURL");
		ExamApplication.imageLoader.displayImage(url, mImageView,Utils.options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// zoom and tap handling is attached once the image is in place
				mAttacher = new PhotoViewAttacher(mImageView);
				mAttacher.setOnViewTapListener(new ViewTapListener());
				mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mAttacher stays null when the image never finished loading, hence the check.
		if(mAttacher!=null){
			mAttacher.cleanup();
		}
	}
}
