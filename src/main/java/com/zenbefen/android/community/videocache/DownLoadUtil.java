package com.zenbefen.android.community.videocache;

import com.alsavo.base.context.DDApplication;
import com.zenbefen.android.community.util.StorageUtils;

/**
 * Where cached videos are kept: one folder per video (named by its md5_url) holding m3u8File.m3u8
 * and its segments, which VideoServer serves on localhost.
 */
public class DownLoadUtil {

	/**
	 * The video cache directory, ending with a separator.
	 */
	public static String getPath() {
		// The folder sits inside StorageUtils' app directory, so it follows the same fallback to
		// internal storage.
		return StorageUtils.getPath(DDApplication.getApp()) + "video/";
	}
}
