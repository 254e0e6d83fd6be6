/* Stand-in for the maker's platform class com.alsavo.baseui.recyclerview.DDRViewHolder, written from the module's
 * callers: a RecyclerView.ViewHolder made from a listview ViewHolder (its root view is the item view). */
package com.alsavo.baseui.recyclerview;

import android.support.v7.widget.RecyclerView;

import com.alsavo.baseui.listview.ViewHolder;

public class DDRViewHolder extends RecyclerView.ViewHolder {

	private ViewHolder originVH;

	public DDRViewHolder(ViewHolder viewHolder) {
		super(viewHolder.getHolder());
		originVH = viewHolder;
	}

	public static DDRViewHolder createViewHolder(ViewHolder viewHolder) {
		return new DDRViewHolder(viewHolder);
	}

	public ViewHolder getOriginVH() {
		return originVH;
	}
}
