/* Stand-in for the maker's platform class com.alsavo.baseui.listview.ViewHolder, written from the module's
 * callers: a row of DataAdapter or of the RecyclerView adapters. Subclasses set `holder` to the row's root view in
 * their constructor and bind an item in setData(position, item). */
package com.alsavo.baseui.listview;

import android.content.Context;
import android.view.View;

public abstract class ViewHolder {

	protected Context mContext;
	protected View holder;

	public ViewHolder(Context context) {
		mContext = context;
	}

	public abstract void setData(int position, Object data);

	/** The row's root view. */
	public View getHolder() {
		return holder;
	}
}
