package com.zenbefen.android.community.base;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The plain page change: pages slide side by side, nothing is rotated, scaled or faded.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

	/**
	 * Leaves every page property as it is, so ViewPager's own slide shows.
	 */
	@Override
	public void transformPage(View page, float position) {
	}
}
