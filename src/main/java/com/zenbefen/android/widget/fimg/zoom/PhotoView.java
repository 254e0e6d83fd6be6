/*
 * Lets an ImageView be pinch-zoomed and reports single taps to an optional listener. Both gesture
 * detectors read every touch event, so one stream of events can produce either a pinch or a tap.
 * The pinch scales the whole view about the fingers, staying between 1x and 3x.
 */
package com.zenbefen.android.widget.fimg.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that pinch-zooms (1x to 3x, around the fingers) and reports single taps.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;
	private PhotoViewAttacher.OnViewTapListener viewTapListener;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is the current scale times this frame's factor, clamped to the
				// range. For example, 2.5 × 1.4 = 3.5 becomes 3, and 1.2 × 0.7 = 0.84 becomes 1.
				// Only the X scale is read because X and Y are always set to the same value.
				float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
				// The pivot follows the pinch focus on every frame, so the part under the fingers
				// stays near them while the scale changes.
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		// Returning true claims the gesture even when no listener is set, so the later MOVE and UP
		// events still reach both detectors.
		return true;
	}
}
