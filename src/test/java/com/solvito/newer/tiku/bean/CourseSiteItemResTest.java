package com.solvito.newer.tiku.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class CourseSiteItemResTest {

	@Test
	public void parsesTheCourseTreeWithItsProgressAndHistory() {
		String json = "{\"S\":1,\"Tags\":[3],"
				+ "\"CourseProgress\":{\"TotalCourseDuration\":90,\"TotalCourseDurationFormart\":\"1:30\"},"
				+ "\"LastestCourseHistory\":{\"AllCourseSiteName\":[\"a\",\"b\"],\"VideoId\":\"v9\"},"
				+ "\"CourseSiteList\":[{\"CourseSiteName\":\"chapter\",\"CourseSize\":2.5,"
				+ "\"CourseSiteList\":[{\"CourseSiteName\":\"section\",\"VideoId\":\"v1\",\"IsCurrent\":true}]}]}";

		CourseSiteItemRes res = new Gson().fromJson(json, CourseSiteItemRes.class);

		assertEquals(Integer.valueOf(1), res.getS());
		assertEquals(Integer.valueOf(90), res.getCourseProgress().getTotalCourseDuration());
		assertEquals("1:30", res.getCourseProgress().getTotalCourseDurationFormart());
		assertEquals("b", res.getLastestCourseHistory().getAllCourseSiteName().get(1));
		CourseSiteItem chapter = res.getCourseSiteItemList().get(0);
		assertEquals("chapter", chapter.getCourseSiteName());
		assertEquals(2.5f, chapter.getCourseSize(), 0f);
		CourseSiteItem section = chapter.getCourseSiteItemList().get(0);
		assertEquals("v1", section.getVideoId());
		assertEquals(Boolean.TRUE, section.isCurrent());
		// missing keys: null, or the JVM zero of a primitive
		assertNull(section.getCourseSiteItemList());
		assertNull(res.getMsg());
		assertEquals(0f, section.getCourseSize(), 0f);
		assertEquals(0, section.isGuide());
	}
}
