/* Stand-in for the maker's platform class com.alsavo.baseui.listview.DataAdapter, written from the module's
 * callers: a BaseAdapter over the list `items`; rows come from the ViewHolderDelegate's ViewHolders, or from a
 * subclass's own getView when the delegate is null. */
package com.alsavo.baseui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter<T> extends BaseAdapter {

	protected ArrayList<T> items = new ArrayList<T>();
	private ViewHolderDelegate<T> viewDelegate;

	public DataAdapter(ViewHolderDelegate<T> viewDelegate) {
		this.viewDelegate = viewDelegate;
	}

	public void appendData(List<T> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = viewDelegate.getItemView();
			convertView = viewHolder.getHolder();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setData(position, getItem(position));
		return convertView;
	}
}
