/*
 * Draws a circular progress indicator: a dark full ring, a white arc over it sized by curProgress
 * divided by maxProgress, and the value as a percent label in the middle. setProgress stores the
 * value and requests a redraw, and onDraw reads both fields on every draw.
 */
package com.zenbefen.android.factory.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class ProgressView extends View {
	private Paint paint;
	private Paint textPaint;
	private Paint ringPaint;
	private float density;
	private int curProgress = 5;
	private int maxProgress = 100;

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressWarnings("unused")
	public ProgressView(Context context) {
		super(context);
		initView();

	}

	private void initView() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		density = dm.density;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true); // 取消锯齿
		paint.setStyle(Paint.Style.STROKE); // 指定空心
		paint.setStrokeWidth(3 * density); // 设置线宽
		ringPaint = new Paint();
		ringPaint.setColor(0xff353535);
		ringPaint.setAntiAlias(true); // 取消锯齿
		ringPaint.setStyle(Paint.Style.STROKE); // 指定空心
		ringPaint.setStrokeWidth(3 * density); // 设置线宽
		textPaint = new Paint();
		textPaint.setAntiAlias(true); // 取消锯齿
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(10 * density);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 使用RectF可以、跟容易的定位圆心的坐标
		RectF oval = new RectF(getPaddingLeft() + paint.getStrokeWidth() / 2,
				getPaddingTop() + paint.getStrokeWidth() / 2,
				getPaddingLeft() + getWidth() - paint.getStrokeWidth() / 2,
				getPaddingTop() + getHeight() - paint.getStrokeWidth() / 2);

		// The oval is inset by half the stroke width on each side, so the 3 dp stroke is not
		// clipped at the view edge.
		canvas.drawArc(oval, -90, 360, false, ringPaint); // 定义底层的圆。

		// With the default 5 of 100, the rate is 0.05, so the arc sweeps 18 degrees clockwise from
		// twelve o'clock (-90).
		float rate = (float) curProgress / maxProgress;
		/* 当前进度对应的弧度角度 */
		float sweep = 360 * rate;
		canvas.drawArc(oval, -90, sweep, false, paint); // 开始的角度,划过的角度，使用中心，画笔
		// Shifts the label left by 5 dp per digit to roughly center it; at density 2 the text 45%
		// starts 20 px left of center.
		canvas.drawText(curProgress + "%", getPaddingLeft() + getWidth() / 2
				- 5 * density * String.valueOf(curProgress).length(),
				getPaddingTop() + getHeight() / 2 + 3 * density, textPaint);

	}

	public void setProgress(int progress) {
		this.curProgress = progress;
		this.invalidate();
	}

	public int getProgress() {
		return curProgress;
	}

	public void setMax(int max) {

		// Zero or negative values are ignored, so the division in onDraw always has a positive
		// divisor; no redraw is requested here.
		if (max > 0) {
			this.maxProgress = max;
		}
	}

	public synchronized int getMax() {
		return maxProgress;
	}

}
