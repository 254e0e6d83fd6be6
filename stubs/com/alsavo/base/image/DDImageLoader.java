/* Stand-in for the maker's platform class DDImageLoader: shows a drawable resource on a view. */
package com.alsavo.base.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DDImageLoader {

	/** The image of an ImageView, the background of any other view. */
	public static void loadImage(Context context, int resId, View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
