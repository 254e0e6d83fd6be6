/* Stand-in for the maker's platform class
 * com.alsavo.baseui.recyclerview.decoration.HorizontalDividerItemDecoration, written from the module's callers: a
 * plain horizontal line of the Builder's colour and size (px) under every item, inset by the left/right margins. */
package com.alsavo.baseui.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();
	private final int size;
	private final int leftMargin;
	private final int rightMargin;

	private HorizontalDividerItemDecoration(Builder builder) {
		paint.setColor(builder.color);
		size = builder.size;
		leftMargin = builder.leftMargin;
		rightMargin = builder.rightMargin;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, size);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int top = child.getBottom() + (int) child.getTranslationY();
			c.drawRect(child.getLeft() + leftMargin, top, child.getRight() - rightMargin, top + size, paint);
		}
	}

	public static class Builder {
		private int color = Color.LTGRAY;
		private int size = 1;
		private int leftMargin;
		private int rightMargin;

		public Builder(Context context) {
		}

		public Builder color(int color) {
			this.color = color;
			return this;
		}

		public Builder size(int size) {
			this.size = size;
			return this;
		}

		public Builder margin(int leftMargin, int rightMargin) {
			this.leftMargin = leftMargin;
			this.rightMargin = rightMargin;
			return this;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
