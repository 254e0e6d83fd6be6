/*
 * Creates, shows and returns a progress dialog, with cancelability set by the caller.
 */
package com.zenbefen.android.factory.ui.views;

import android.app.Dialog;
import android.content.Context;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.views.MyProgressDialog;

public class CommunityProgress {
	public static Dialog showProgress(Context context,boolean cancelable){
		MyProgressDialog mDialog = new MyProgressDialog(context, R.style.CommunityDialogStyle, false);
		mDialog.setCancelable(cancelable);
		mDialog.show();
		// The caller owns the returned dialog and dismisses it.
		return mDialog;
	}
}
