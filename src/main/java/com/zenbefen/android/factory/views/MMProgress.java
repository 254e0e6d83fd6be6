package com.zenbefen.android.factory.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a message; the caller dismisses it.
 */
public class MMProgress {

	public static Dialog showProgress(Context context, String message, boolean cancelable) {
		// Indeterminate spinner with no title; cancelable lets back dismiss it.
		return ProgressDialog.show(context, null, message, true, cancelable);
	}
}
