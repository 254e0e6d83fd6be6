/* Stand-in for the maker's platform class DDController: the platform screens a module opens. Sign-in is not rebuilt:
 * goToLogin opens the stand-in DDLoginActivity. */
package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DDController {

	public static void goToLogin(Context context) {
		start(context, new Intent(context, DDLoginActivity.class));
	}

	/** Opens the module's image viewer on urls at position. */
	public static void goToImagePager(Context context, int position, String[] urls) {
		Bundle extra = new Bundle();
		extra.putSerializable("urls", urls);
		extra.putInt("position", position);
		Intent intent = new Intent();
		intent.setClassName(context, "com.zenbefen.android.community.images.ImageViewerActivity");
		intent.putExtra("extra", extra);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
