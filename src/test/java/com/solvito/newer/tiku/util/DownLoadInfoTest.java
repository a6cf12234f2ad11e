package com.solvito.newer.tiku.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvito.zaojia.R;

import org.junit.Test;

public class DownLoadInfoTest {

	@Test
	public void onlyKeysStoredWithANonSelectableDrawableAreFiltered() {
		DownLoadInfo.downloadInfoMap.put("7", R.drawable.new_chapter_see_icon);
		DownLoadInfo.downloadInfoMap.put("8", 0x7f0000ff);

		assertTrue(DownLoadInfo.isFilterContains(7));
		assertFalse(DownLoadInfo.isFilterContains(8));
		assertFalse(DownLoadInfo.isFilterContains(9));
	}
}
