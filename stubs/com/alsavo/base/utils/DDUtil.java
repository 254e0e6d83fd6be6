/* Stand-in for the maker's platform class DDUtil: the network check. */
package com.alsavo.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavo.base.context.DDApplication;

public class DDUtil {

	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) DDApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
