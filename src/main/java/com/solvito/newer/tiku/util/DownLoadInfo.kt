/*
 * Checks whether the drawable id stored for a numeric key is one of the listed non-selectable
 * drawables.
 */
package com.solvito.newer.tiku.util

import com.solvito.zaojia.R

object DownLoadInfo {
    @JvmField
    val downloadInfoMap = hashMapOf<String, Int>()

    /**
     * 获取不支持选中的drawable
     */
    private val selectionCondition = mutableListOf(
            R.drawable.home_ic_jiesuo,
            R.drawable.new_chapter_play_icon,
            R.drawable.new_chapter_see_icon,
            R.drawable.new_chapter_play_icon)

    @JvmStatic
    fun isFilterContains(key: Int): Boolean {
        // The map keys are strings; a missing key gives -1, which matches no drawable, so the
        // result is false.
        val value = downloadInfoMap[key.toString()] ?: -1
        return selectionCondition.contains(value)
    }


}
