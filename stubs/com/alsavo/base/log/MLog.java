/* Stand-in for the maker's platform class MLog: logging through android.util.Log. */
package com.alsavo.base.log;

import android.util.Log;

public class MLog {

	private static final String TAG = "MLog";

	/** %0, %1 ... in msg are replaced by the args. */
	public static void log(String msg, Object... args) {
		for (int i = 0; i < args.length; i++) {
			msg = msg.replace("%" + i, String.valueOf(args[i]));
		}
		Log.d(TAG, msg);
	}

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}
}
