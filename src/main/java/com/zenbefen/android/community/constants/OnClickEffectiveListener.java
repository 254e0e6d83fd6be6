/*
 * Click listener that passes a tap on to onClickEffective only when at least 500 ms have passed
 * since the last accepted tap.
 */
package com.zenbefen.android.community.constants;

import android.view.View;

/**
 * 过滤掉点过快的时候的效应
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {
	/**
	 * Static, so one window is shared by every instance; a rejected tap does not move it.
	 */
	private static long lastClickTime;

	public abstract void onClickEffective(View v);

	@Override
	public void onClick(View v) {
		if (!isFastDoubleClick()) {
			onClickEffective(v);
		}
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
