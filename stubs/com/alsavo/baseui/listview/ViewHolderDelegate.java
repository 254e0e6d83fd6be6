/* Stand-in for the maker's platform interface com.alsavo.baseui.listview.ViewHolderDelegate, written from the
 * module's callers: gives DataAdapter (and RVDataAdapter) a new ViewHolder for each row view. */
package com.alsavo.baseui.listview;

public interface ViewHolderDelegate<T> {
	ViewHolder getItemView();
}
