/* Stand-in for the maker's platform class com.alsavo.baseui.widget.NineGridImageViewAdapter, written from the
 * module's callers: makes and fills the ImageViews of a NineGridImageView and hears their clicks. */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.widget.ImageView;

public abstract class NineGridImageViewAdapter<T> {

	protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

	protected ImageView generateImageView(Context context, int imgPosition, T t) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	protected void onItemImageClick(Context context, ImageView imageView, int index) {
	}
}
