/* Stand-in for the maker's platform interface com.alsavo.baseui.recyclerview.adapter.ItemViewDelegate, written
 * from the module's callers: one item type of MultiItemTypeAdapter (its ViewHolder, which items it takes, how it
 * binds them). */
package com.alsavo.baseui.recyclerview.adapter;

import android.view.View;

import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.recyclerview.DDRViewHolder;

public interface ItemViewDelegate {

	View getItemView();

	ViewHolder getDDViewHolder();

	boolean isForViewType(Object item, int position);

	void convert(DDRViewHolder holder, Object o, int position);
}
