/* Stand-in for the maker's platform interface com.alsavo.baseui.listview.DataLoadListener, written from the
 * module's callers: ListViewLayout / RecyclerViewLayout ask their host for data, isRefresh true for the first
 * page (refresh), false for the next page (load more). */
package com.alsavo.baseui.listview;

public interface DataLoadListener<T> {
	void onLoadData(T layout, boolean isRefresh);
}
