package com.zenbefen.android.community.videocache;

import com.zenbefen.android.community.util.LogUtil;

/**
 * Debug log of the video cache, through the module's LogUtil.
 */
public class MyLog {

	/**
	 * Messages go through LogUtil, so whatever filters LogUtil output applies here too.
	 */
	public static void d(String msg) {
		LogUtil.d(msg);
	}
}
