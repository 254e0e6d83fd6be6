/*
 * Adds a tint view to the activity's decor view, sized to the system status bar height, pinned to
 * the top and hidden until setStatusBarTintEnabled(true) shows it. Its colour is set on its own.
 * The navigation bar is coloured through the window itself.
 */
package com.zenbefen.android.community.base;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a coloured view behind the translucent status bar of the activity's window, and colours the
 * navigation bar.
 */
public class SystemBarTintManager {
	private final Activity mActivity;
	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		// Looks up the platform dimension by name; when it is not found (id 0) the height stays 0,
		// so the tint view takes no space even when enabled.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		mStatusBarTintView = new View(activity);
		// FrameLayout params fit the decor view, a FrameLayout, and the TOP gravity keeps the view
		// under the status bar.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}

	public void setNavigationBarTintColor(int color) {
		// Window.setNavigationBarColor exists from API 21; on older versions the call is skipped
		// and the colour is ignored.
		if (Build.VERSION.SDK_INT >= 21) {
			mActivity.getWindow().setNavigationBarColor(color);
		}
	}
}
