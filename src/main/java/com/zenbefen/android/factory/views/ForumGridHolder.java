package com.zenbefen.android.factory.views;

import android.content.Context;
import android.view.ViewGroup;

import com.alsavo.baseui.listview.ViewHolder;
import com.zenbefen.android.factory.adapter.CommunityGridAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityLifeData;

import java.util.List;

/**
 * Home feed row with the forum grid (four per line, at most eight cells); setData expects the
 * FORUM CommunityLifeData whose children are CommunityBBSBeans.
 */
public class ForumGridHolder extends ViewHolder {
	private NoScrollGridView grid;

	public ForumGridHolder(Context context) {
		super(context);
		// NoScrollGridView grows to fit all its rows, so the grid sits inside the feed without
		// scrolling on its own.
		grid = new NoScrollGridView(context, null);
		grid.setNumColumns(4);
		grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		holder = grid;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setData(int position, Object data) {
		CommunityLifeData forums = (CommunityLifeData) data;
		// Unchecked cast: a child of another type fails only later, inside the adapter, with a
		// ClassCastException. A new adapter is built on every bind.
		grid.setAdapter(new CommunityGridAdapter(mContext, (List<CommunityBBSBean>) forums.getChildDatas()));
	}
}
