/* Stand-in for the maker's platform class com.alsavo.baseui.utils.DDScreenUtils, written from the module's
 * callers: screen width and dp/px conversions from the system display metrics. */
package com.alsavo.baseui.utils;

import android.content.res.Resources;

public class DDScreenUtils {

	/** Screen width in px. */
	public static int WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;

	/** dp to px. */
	public static int toDip(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** px to dp. */
	public static int pxTodp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** Scales a size made for a 320 px wide screen to this screen's width. */
	public static int to320(int size) {
		return size * WIDTH / 320;
	}
}
