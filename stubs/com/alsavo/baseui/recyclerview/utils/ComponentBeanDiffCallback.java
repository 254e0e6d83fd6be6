/* Stand-in for the maker's platform class com.alsavo.baseui.recyclerview.utils.ComponentBeanDiffCallback, written
 * from the module's callers: the DiffUtil callback CommonRVAdapter.replaceData uses to compare the old and new
 * component lists (same item = equal beans). */
package com.alsavo.baseui.recyclerview.utils;

import android.support.v7.util.DiffUtil;

import java.util.List;

public class ComponentBeanDiffCallback extends DiffUtil.Callback {

	private List<?> oldList;
	private List<?> newList;

	public void setLists(List<?> oldList, List<?> newList) {
		this.oldList = oldList;
		this.newList = newList;
	}

	@Override
	public int getOldListSize() {
		return oldList.size();
	}

	@Override
	public int getNewListSize() {
		return newList.size();
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
	}
}
