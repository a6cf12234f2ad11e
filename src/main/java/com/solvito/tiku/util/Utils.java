package com.solvito.tiku.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared helpers; options is how the screens display pictures with the image loader.
 */
public class Utils {
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
}
