/*
 * A RecyclerView that lays DDComponentBean items out in a grid and draws dividers from a SHDivider
 * setting. Callers first set the column count, the divider and the view-holder callback, then call
 * init, which builds the layout manager, both divider decorations and the adapter from those
 * values. After that, replaceData hands each new list to the adapter, which compares old and new
 * items through ComponentBeanDiffCallback. Setters called after init do not reach the layout or
 * adapter that init has already built.
 */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alsavo.baseui.recyclerview.DDRViewHolder;
import com.alsavo.baseui.recyclerview.adapter.CommonRVAdapter;
import com.alsavo.baseui.recyclerview.decoration.HorizontalDividerItemDecoration;
import com.alsavo.baseui.recyclerview.decoration.VerticalDividerItemDecoration;
import com.alsavo.baseui.recyclerview.utils.ComponentBeanDiffCallback;
import com.alsavo.commons.v2.bean.DDComponentBean;

import java.util.List;

public class RvGridLayout extends RecyclerView {

	private static final String TAG = RvGridLayout.class.getSimpleName();

	public static final int DEFAULT_COLUMNS = 2;

	/**
	 * Read only when init builds the GridLayoutManager, so changing it later has no effect.
	 */
	private int mColumns = DEFAULT_COLUMNS;
	/**
	 * Must be set before init, because configDivider reads its fields with no null check.
	 */
	private SHDivider mSHDivider;
	private CommonRVAdapter.OnCreateViewHolderCallback mOnCreateViewHolderCallback;
	private CommonRVAdapter<DDComponentBean> mAdapter;

	public RvGridLayout(Context context) {
		super(context);
	}

	public void setCreateViewHolderCallback(CommonRVAdapter.OnCreateViewHolderCallback callback) {
		mOnCreateViewHolderCallback = callback;
	}

	public void setColumns(int columns) {
		mColumns = columns;
	}

	public void setSHDivider(SHDivider divider) {
		mSHDivider = divider;
	}

	/**
	 * Call this once, after the setters and before replaceData, since mAdapter stays null until
	 * here.
	 */
	public void init() {
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), mColumns);
		setLayoutManager(gridLayoutManager);
		configDivider();
		mAdapter = new CommonRVAdapter<DDComponentBean>(getContext(), mOnCreateViewHolderCallback) {
			@Override
			public void convert(DDRViewHolder holder, DDComponentBean item, int position) {
				// Binding is delegated to the holder's origin view holder, which gets the position
				// and the component bean.
				holder.getOriginVH().setData(position, item);
			}
		};
		mAdapter.setDiffCallback(new ComponentBeanDiffCallback());

		setAdapter(mAdapter);
	}

	private void configDivider() {
		// Horizontal dividers take the left/right margins and vertical ones the top/bottom
		// margins; both use the same color and thickness.
		addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
				.color(mSHDivider.color)
				.size(mSHDivider.dividerHeight)
				.margin(mSHDivider.leftMargin, mSHDivider.rightMargin)
				.build());

		addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
				.size(mSHDivider.dividerHeight)
				.color(mSHDivider.color)
				.margin(mSHDivider.topMargin, mSHDivider.bottomMargin)
				.build());
	}

	/**
	 * Requires init to have run, because the adapter is created there.
	 */
	public void replaceData(@NonNull List<DDComponentBean> cmpItems) {
		mAdapter.replaceData(cmpItems);
	}

	public static class SHDivider {
		@ColorInt
		public int color = Color.LTGRAY;
		public int dividerHeight;
		public int leftMargin;
		public int rightMargin;
		public int topMargin;
		public int bottomMargin;
	}
}
