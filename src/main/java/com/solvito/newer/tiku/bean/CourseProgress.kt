/*
 * Holds course-duration figures that Gson parses from a JSON object, each number paired with a
 * preformatted text version. Every property is nullable, so a missing key leaves it null.
 */
package com.solvito.newer.tiku.bean

import com.google.gson.annotations.SerializedName

data class CourseProgress(
    @SerializedName("TotalCourseDuration")
    val totalCourseDuration: Int?,
    @SerializedName("TotalCourseDurationFormart")
    val totalCourseDurationFormart: String?,
    @SerializedName("UserTodayCourseDuration")
    val userTodayCourseDuration: Int?,
    @SerializedName("UserTodayCourseDurationFormart")
    val userTodayCourseDurationFormart: String?,
    @SerializedName("UserTotalCourseDuration")
    val userTotalCourseDuration: Int?,
    @SerializedName("UserTotalCourseDurationFormart")
    val userTotalCourseDurationFormart: String?
)
