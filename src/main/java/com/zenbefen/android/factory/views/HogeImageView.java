package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture view of a slider item.
 */
public class HogeImageView extends ImageView {

	/**
	 * Only the two-argument constructor exists, as used when inflating from a layout.
	 */
	public HogeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
