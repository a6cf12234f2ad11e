/*
 * Models a Gson-parsed response that combines a site list with progress, latest-history and
 * privilege data, plus the Msg, MsgCode and S status fields.
 */
package com.solvito.newer.tiku.bean

import com.google.gson.annotations.SerializedName

/**
 * Only courseSiteItemList is a var, so the list can be replaced after parsing; the other
 * properties are fixed, and absent keys yield null.
 */
data class CourseSiteItemRes(
    @SerializedName("CCID")
    val cCID: String?,
    @SerializedName("ChapterInfo")
    val chapterInfo: String?,
    @SerializedName("CourseProgress")
    val courseProgress: CourseProgress?,
    @SerializedName("CourseSiteList")
    var courseSiteItemList: List<CourseSiteItem>?,
    @SerializedName("HasVipPrivilege")
    val hasVipPrivilege: Boolean?,
    @SerializedName("LastestCourseHistory")
    val lastestCourseHistory: LastestCourseHistory?,
    @SerializedName("Msg")
    val msg: String?,
    @SerializedName("MsgCode")
    val msgCode: Int?,
    @SerializedName("S")
    val s: Int?,
    @SerializedName("Tags")
    val tags: List<Int>?
)
