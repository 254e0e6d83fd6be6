package com.zenbefen.android.widget.fimg.zoom;

import android.view.View;

/**
 * Holds the tap callback type of PhotoView.
 */
public class PhotoViewAttacher {

	/**
	 * This is the only listener type PhotoView.setOnViewTapListener takes. The view passed is the
	 * PhotoView itself.
	 */
	public interface OnViewTapListener {
		/**
		 * A single tap on the view, at x, y in view coordinates.
		 */
		public void onViewTap(View view, float x, float y);
	}
}
