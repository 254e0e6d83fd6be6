package com.zenbefen.android.factory.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for a forum's notice title in the forum header.
 */
public class VerticalScrollTextView extends TextView {

	/**
	 * Only the two-argument constructor exists, as used when inflating from a layout.
	 */
	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
