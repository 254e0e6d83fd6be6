/*
 * Builds an 8-column emoji grid inside the given container and passes taps on to the listener. The
 * constructor does all the building. The listener is read only when a cell is tapped, so it can be
 * set after construction.
 */
package com.zenbefen.android.community.views.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.community.util.Util;

import java.util.List;

/**
 * The emoji panel: fills the given container (a ViewGroup) with a grid of EmojiUtil's emoji and a
 * last "⌫" cell, and reports the tapped emoji (or the delete cell) to the listener.
 */
public class EmojiSelectFaceHelper {
	private static final String DELETE = "\u232B";
	private OnFaceOperateListener mFaceOperateListener;

	public EmojiSelectFaceHelper(Context context, View toolView) {
		final List<String> faces = EmojiUtil.getEmojiUnicode();
		// Appended after all emoji, so the delete cell is always the last cell and the click check
		// below can find it by index.
		faces.add(DELETE);
		GridView grid = new GridView(context);
		grid.setNumColumns(8);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, faces) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// simple_list_item_1 inflates a plain TextView, so this cast holds; reused rows
				// come back through convertView and are only restyled.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(22);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Until setFaceOperateListener is called, taps do nothing.
				if (mFaceOperateListener == null) {
					return;
				}
				// The last position is the "⌫" cell, for example position 80 in a list of 81
				// entries.
				if (position == faces.size() - 1) {
					mFaceOperateListener.onFaceDeleted();
				} else {
					mFaceOperateListener.onFaceSelected(faces.get(position));
				}
			}
		});
		((ViewGroup) toolView).addView(grid, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(200)));
	}

	public void setFaceOperateListener(OnFaceOperateListener listener) {
		mFaceOperateListener = listener;
	}

	public interface OnFaceOperateListener {
		void onFaceSelected(String parseEmojiStr);

		void onFaceDeleted();
	}
}
