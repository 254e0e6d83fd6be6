/* Stand-in for the maker's platform class com.alsavo.baseui.recyclerview.adapter.CommonRVAdapter, written from
 * the module's callers: a one-type RecyclerView adapter over a list of items; rows are the callback's
 * ViewHolders, bound by the subclass's convert. replaceData goes through the DiffUtil callback when one is set. */
package com.alsavo.baseui.recyclerview.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.recyclerview.DDRViewHolder;
import com.alsavo.baseui.recyclerview.utils.ComponentBeanDiffCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRVAdapter<T> extends RecyclerView.Adapter<DDRViewHolder> {

	public interface OnCreateViewHolderCallback {
		ViewHolder onCreateViewHolder();
	}

	private List<T> items = new ArrayList<T>();
	private OnCreateViewHolderCallback onCreateViewHolderCallback;
	private ComponentBeanDiffCallback diffCallback;

	public CommonRVAdapter(Context context, OnCreateViewHolderCallback callback) {
		onCreateViewHolderCallback = callback;
	}

	public abstract void convert(DDRViewHolder holder, T item, int position);

	public void setDiffCallback(ComponentBeanDiffCallback diffCallback) {
		this.diffCallback = diffCallback;
	}

	public void appendData(List<T> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	public void replaceData(List<T> data) {
		List<T> newItems = new ArrayList<T>(data);
		if (diffCallback == null) {
			items = newItems;
			notifyDataSetChanged();
			return;
		}
		diffCallback.setLists(items, newItems);
		DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
		items = newItems;
		result.dispatchUpdatesTo(this);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public DDRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return DDRViewHolder.createViewHolder(onCreateViewHolderCallback.onCreateViewHolder());
	}

	@Override
	public void onBindViewHolder(DDRViewHolder holder, int position) {
		convert(holder, items.get(position), position);
	}
}
