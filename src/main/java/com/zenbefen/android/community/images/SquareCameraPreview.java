package com.zenbefen.android.community.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview surface, as tall as it is wide.
 */
public class SquareCameraPreview extends SurfaceView {

	public SquareCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// heightMeasureSpec is ignored and the width copied, so the surface is always square.
		setMeasuredDimension(width, width);
	}
}
