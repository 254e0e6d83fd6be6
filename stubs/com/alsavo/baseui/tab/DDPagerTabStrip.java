/* Stand-in for the maker's platform class com.alsavo.baseui.tab.DDPagerTabStrip, written from the module's
 * callers: a horizontal, scrollable row of tabs bound to a ViewPager. Tab titles are the pager adapter's
 * getPageTitle; a tap selects the page; the selected tab is checked (for the text ColorStateList) and marked by
 * an indicator of the indicator colour (style 1: a bar under the tab, otherwise the tab's whole background). */
package com.alsavo.baseui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.widget.DDViewPager;

public class DDPagerTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private Paint indicatorPaint = new Paint();
	private int indicatorStyle;
	private boolean shouldExpand;
	private int textSize = 14;
	private ColorStateList tabTextColor = ColorStateList.valueOf(Color.DKGRAY);
	private int currentPosition;
	private float currentPositionOffset;

	public DDPagerTabStrip(Context context) {
		super(context);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(Color.parseColor("#76B8D7"));
	}

	public void setViewPager(DDViewPager viewPager) {
		pager = viewPager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				invalidate();
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (delegatePageListener != null) {
					delegatePageListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrollStateChanged(state);
				}
			}
		});
		pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager adapter's titles. */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			CheckedTextView tab = new CheckedTextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(textSize);
			tab.setTextColor(tabTextColor);
			int p = DDScreenUtils.toDip(12);
			tab.setPadding(p, 0, p, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		selectTab(currentPosition);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((CheckedTextView) tabsContainer.getChildAt(i)).setChecked(i == position);
		}
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (next != null && currentPositionOffset > 0) {
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		float top = indicatorStyle == 1 ? getHeight() - DDScreenUtils.toDip(2) : 0;
		if (indicatorStyle != 1) {
			indicatorPaint.setAlpha(60);
		}
		canvas.drawRect(left, top, right, getHeight(), indicatorPaint);
		indicatorPaint.setAlpha(255);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setIndicatorStyle(int style) {
		indicatorStyle = style;
		invalidate();
	}

	/** true: the tabs share the width equally; false: each tab is as wide as its title (the row scrolls). */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	public void setTabTextColor(ColorStateList color) {
		tabTextColor = color;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((CheckedTextView) tabsContainer.getChildAt(i)).setTextColor(color);
		}
	}

	/** Tab text size in sp. */
	public void setTextSize(int size) {
		textSize = size;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((CheckedTextView) tabsContainer.getChildAt(i)).setTextSize(size);
		}
	}
}
