/* Stand-in for the maker's platform class com.alsavo.baseui.widget.DDTextView, written from the module's callers:
 * a plain TextView (the module uses only TextView's own members). */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DDTextView extends TextView {

	public DDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
