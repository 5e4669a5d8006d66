package com.calmenia.mbc.utils;

import com.calmenia.mbc.gui.MbcApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage folders where the app may keep its pictures: its external files folder on each
 * mounted volume (internal storage, SD card).
 */
public class StorageOptions {

	public static String[] paths = new String[0];
	public static int count = 0;

	public static void determineStorageOptions() {
		ArrayList<String> list = new ArrayList<String>();
		File[] dirs = MbcApplication.getAppContext().getExternalFilesDirs(null);
		if (dirs != null) {
			for (File d : dirs) {
				if (d != null) list.add(d.getAbsolutePath());
			}
		}
		paths = list.toArray(new String[0]);
		count = paths.length;
	}
}
