/*
 * Holds one node of a course tree parsed from JSON by Gson, with each @SerializedName key mapping
 * a capitalized JSON field onto a camel-case property. CourseSiteList nests children of the same
 * type, so one response parses into a tree of any depth.
 */
package com.solvito.newer.tiku.bean

import com.google.gson.annotations.SerializedName

/**
 * No-argument constructor is generated here because most parameters lack defaults, so Gson builds
 * instances without calling the constructor. The defaults 0F and 0 match the JVM zero value, so a
 * missing key still reads as 0. The var fields buyState, courseSiteItemList and courseSize can be
 * changed after parsing. The List<Any> fields and videoImg receive Gson's generic values, such as
 * strings, doubles, lists and maps.
 */
data class CourseSiteItem(
  @SerializedName("BuyState") var buyState: String?,
  @SerializedName("ChapterCourseId") val chapterCourseId: Int?,
  @SerializedName("ChapterCourseParentSiteId") val chapterCourseParentSiteId: Int?,
  @SerializedName("ChapterCourseSiteId") val chapterCourseSiteId: Int?,
  @SerializedName("ChapterLectureId") val chapterLectureId: Int?,
  @SerializedName("ChapterSiteId") val chapterSiteId: Int?,
  @SerializedName("ChapterSiteName") val chapterSiteName: List<Any>?,
  @SerializedName("CourseSiteList") var courseSiteItemList: List<CourseSiteItem>?,
  @SerializedName("CourseSiteName") val courseSiteName: String?,
  @SerializedName("CourseSize") var courseSize: Float = 0F,
  @SerializedName("DurationLen") val durationLen: Int?,
  @SerializedName("ExamSiteId") val examSiteId: Int?,
  @SerializedName("ExamSiteNameArr") val examSiteNameArr: List<Any>?,
  @SerializedName("ExpireDateStr") val expireDateStr: String?,
  @SerializedName("FixedTime") val fixedTime: String?,
  @SerializedName("IOSRealCoursePrice") val iOSRealCoursePrice: Float = 0F,
  @SerializedName("ImageCount") val imageCount: Int?,
  @SerializedName("IsBuyChapter") val isBuyChapter: Int?,
  @SerializedName("IsCurrent") val isCurrent: Boolean?,
  @SerializedName("IsGuide") val isGuide: Int = 0,
  @SerializedName("IsLockLecture") val isLockLecture: Int?,
  @SerializedName("IsLockVideo") val isLockVideo: Int?,
  @SerializedName("IsUpload") val isUpload: Int?,
  @SerializedName("LearnDurationLen") val learnDurationLen: Int?,
  @SerializedName("LearnUserCount") val learnUserCount: String?,
  @SerializedName("LectureImageUrl") val lectureImageUrl: String?,
  @SerializedName("LecturePdfURL") val lecturePdfURL: String?,
  @SerializedName("LectureURL") val lectureURL: String?,
  @SerializedName("OrderNum") val orderNum: Int?,
  @SerializedName("PaperId") val paperId: Int?,
  @SerializedName("RealCoursePrice") val realCoursePrice: Double?,
  @SerializedName("SiteLevel") val siteLevel: Int?,
  @SerializedName("SubjectId") val subjectId: Int?,
  @SerializedName("TaskLevelNo") val taskLevelNo: Int?,
  @SerializedName("UpdateDate") val updateDate: String?,
  @SerializedName("VideoId") val videoId: String?,
  @SerializedName("VideoImg") val videoImg: Any?
)
