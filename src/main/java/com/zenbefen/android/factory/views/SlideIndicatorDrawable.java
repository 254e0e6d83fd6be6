package com.zenbefen.android.factory.views;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/**
 * Each call builds a new ShapeDrawable, so changing one indicator's paint never affects another.
 */
public class SlideIndicatorDrawable {
	public static Drawable getDotDrawable(int color){
		ShapeDrawable indicateActive = new ShapeDrawable(new OvalShape());
		 indicateActive.getPaint().setColor(color);
		 indicateActive.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		return indicateActive;
	}
	public static Drawable getCircleDrawable(int color){
		ShapeDrawable indicateActive = new ShapeDrawable(new OvalShape());
		 indicateActive.getPaint().setColor(color);
		 // Outline only; the stroke width stays at the paint default.
		 indicateActive.getPaint().setStyle(Paint.Style.STROKE);
		return indicateActive;
	}
	public static Drawable getLineDrawable(int color){
		ShapeDrawable indicateActive = new ShapeDrawable(new RectShape());
		 indicateActive.getPaint().setColor(color);
		 // Filled rectangle stretched to whatever bounds the caller sets.
		 indicateActive.getPaint().setStyle(Paint.Style.FILL);
		return indicateActive;
	}
}
