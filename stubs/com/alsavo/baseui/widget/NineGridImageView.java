/* Stand-in for the maker's platform class com.alsavo.baseui.widget.NineGridImageView, written from the module's
 * callers: a grid of up to maxSize ImageViews made and filled by its NineGridImageViewAdapter (3 columns, 2 for
 * four images; one image alone keeps the size its ImageView's LayoutParams ask for, else singleImgSize square).
 * A tap on an image calls the adapter's onItemImageClick with its index. */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsavo.baseui.utils.DDScreenUtils;

import java.util.List;

public class NineGridImageView<T> extends ViewGroup {

	/** Show style: a grid of equal squares. */
	public static final int STYLE_GRID = 0;

	private NineGridImageViewAdapter<T> adapter;
	private int maxSize = 9;
	private int singleImgSize;
	private int showStyle = STYLE_GRID;
	private int gap = DDScreenUtils.toDip(4);
	private int columns;
	private int rows;
	private int gridSize;

	public NineGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(NineGridImageViewAdapter<T> adapter) {
		this.adapter = adapter;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setSingleImgSize(int singleImgSize) {
		this.singleImgSize = singleImgSize;
	}

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}

	public void setImagesData(List<T> data) {
		removeAllViews();
		int count = Math.min(data.size(), maxSize);
		columns = count == 4 ? 2 : Math.min(count, 3);
		rows = (count + 2) / 3;
		if (count == 4) {
			rows = 2;
		}
		for (int i = 0; i < count; i++) {
			final int index = i;
			final ImageView imageView = adapter.generateImageView(getContext(), i, data.get(i));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onItemImageClick(getContext(), imageView, index);
				}
			});
			addView(imageView, imageView.getLayoutParams() != null ? imageView.getLayoutParams()
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			adapter.onDisplayImage(getContext(), imageView, data.get(i));
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int count = getChildCount();
		int height = 0;
		if (count == 1) {
			View child = getChildAt(0);
			int side = singleImgSize > 0 ? singleImgSize : width;
			int w = child.getLayoutParams().width > 0 ? child.getLayoutParams().width : side;
			int h = child.getLayoutParams().height > 0 ? child.getLayoutParams().height : side;
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			height = h;
		} else if (count > 1) {
			gridSize = Math.max(0, (width - gap * 2) / 3);
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(gridSize, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(gridSize, MeasureSpec.EXACTLY));
			}
			height = gridSize * rows + gap * (rows - 1);
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + (i % columns) * (gridSize + gap);
			int top = getPaddingTop() + (i / columns) * (gridSize + gap);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
