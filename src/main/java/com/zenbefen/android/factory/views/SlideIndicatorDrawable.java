/*
 * Builds single-color ShapeDrawables for slide indicators: a filled oval, an outline-only oval
 * ring and a filled rectangle. Each call creates a new drawable, so a color change on one instance
 * does not affect the others.
 */
package com.zenbefen.android.factory.views;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

public class SlideIndicatorDrawable {
	public static Drawable getDotDrawable(int color){
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		 drawable.getPaint().setColor(color);
		 drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		return drawable;
	}
	public static Drawable getCircleDrawable(int color){
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		 drawable.getPaint().setColor(color);
		 // STROKE paints only the outline, so this oval is drawn as a hollow ring, while the dot
		 // above is solid.
		 drawable.getPaint().setStyle(Paint.Style.STROKE);
		return drawable;
	}
	public static Drawable getLineDrawable(int color){
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		 drawable.getPaint().setColor(color);
		 drawable.getPaint().setStyle(Paint.Style.FILL);
		return drawable;
	}
}
