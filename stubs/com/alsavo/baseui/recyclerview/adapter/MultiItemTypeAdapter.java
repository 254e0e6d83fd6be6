/* Stand-in for the maker's platform class com.alsavo.baseui.recyclerview.adapter.MultiItemTypeAdapter, written
 * from the module's callers: a RecyclerView adapter over a list of items, each shown by the first
 * ItemViewDelegate whose isForViewType accepts it. */
package com.alsavo.baseui.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alsavo.baseui.recyclerview.DDRViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<DDRViewHolder> {

	private List<T> items = new ArrayList<T>();
	private List<ItemViewDelegate> delegates = new ArrayList<ItemViewDelegate>();

	public MultiItemTypeAdapter(Context context) {
	}

	public void addItemViewDelegate(ItemViewDelegate delegate) {
		delegates.add(delegate);
	}

	public void appendData(List<T> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		for (int i = 0; i < delegates.size(); i++) {
			if (delegates.get(i).isForViewType(items.get(position), position)) {
				return i;
			}
		}
		throw new IllegalArgumentException("No ItemViewDelegate for the item at position " + position);
	}

	@Override
	public DDRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return DDRViewHolder.createViewHolder(delegates.get(viewType).getDDViewHolder());
	}

	@Override
	public void onBindViewHolder(DDRViewHolder holder, int position) {
		delegates.get(holder.getItemViewType()).convert(holder, items.get(position), position);
	}
}
