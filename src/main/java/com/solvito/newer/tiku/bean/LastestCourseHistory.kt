/*
 * Holds the nested object that CourseSiteItemRes reads from its LastestCourseHistory key.
 */
package com.solvito.newer.tiku.bean

import com.google.gson.annotations.SerializedName

/**
 * Site names come as a list, chapter IDs as numbers and the video ID as text; every field may be
 * null.
 */
data class LastestCourseHistory(
    @SerializedName("AllCourseSiteName")
    val allCourseSiteName: List<String>?,
    @SerializedName("ChapterCourseId")
    val chapterCourseId: Int?,
    @SerializedName("ChapterCourseSiteId")
    val chapterCourseSiteId: Int?,
    @SerializedName("VideoId")
    val videoId: String?
)
