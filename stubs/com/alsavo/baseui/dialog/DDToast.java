/* Stand-in for the maker's platform class com.alsavo.baseui.dialog.DDToast, written from the module's callers:
 * short android.widget.Toast messages. */
package com.alsavo.baseui.dialog;

import android.content.Context;
import android.widget.Toast;

import com.alsavo.base.context.DDApplication;

public class DDToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** Shows the text with the application's context. */
	public static void showToast(String text) {
		showToast(DDApplication.getApp(), text);
	}
}
