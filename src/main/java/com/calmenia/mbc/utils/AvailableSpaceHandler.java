package com.calmenia.mbc.utils;

import android.os.StatFs;

public class AvailableSpaceHandler {

	/**
	 * Free space left to the app on the volume holding path, in GB (2^30 bytes); 0 when the path
	 * cannot be read.
	 */
	public static double getAvailableSpaceInGB(String path) {
		try {
			return new StatFs(path).getAvailableBytes() / (1024.0 * 1024.0 * 1024.0);
		} catch (Exception e) {
			return 0;
		}
	}
}
