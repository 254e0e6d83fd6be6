/* Stand-in for the maker's platform class com.alsavo.baseui.widget.DDViewPager, written from the module's callers:
 * a plain support ViewPager. */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DDViewPager extends ViewPager {

	public DDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
