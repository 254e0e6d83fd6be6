/* Stand-in for the maker's platform class
 * com.alsavo.baseui.recyclerview.decoration.VerticalDividerItemDecoration, written from the module's callers: a
 * plain vertical line of the Builder's colour and size (px) right of every item, inset by the top/bottom margins. */
package com.alsavo.baseui.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();
	private final int size;
	private final int topMargin;
	private final int bottomMargin;

	private VerticalDividerItemDecoration(Builder builder) {
		paint.setColor(builder.color);
		size = builder.size;
		topMargin = builder.topMargin;
		bottomMargin = builder.bottomMargin;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, size, 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int left = child.getRight() + (int) child.getTranslationX();
			c.drawRect(left, child.getTop() + topMargin, left + size, child.getBottom() - bottomMargin, paint);
		}
	}

	public static class Builder {
		private int color = Color.LTGRAY;
		private int size = 1;
		private int topMargin;
		private int bottomMargin;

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

		public Builder margin(int topMargin, int bottomMargin) {
			this.topMargin = topMargin;
			this.bottomMargin = bottomMargin;
			return this;
		}

		public VerticalDividerItemDecoration build() {
			return new VerticalDividerItemDecoration(this);
		}
	}
}
