/* Stand-in for the maker's platform list view com.alsavo.baseui.listview.DDListView (the list of ListViewLayout),
 * written from the module's callers: a ListView with a "refreshing" header row (with the last refresh time) and a
 * "load more" footer row shown while load-more is enabled; tapping the footer, or scrolling to the last row,
 * asks its ListViewLayout for the next page. */
package com.alsavo.baseui.listview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.baseui.utils.DDScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DDListView extends ListView {

	ListViewLayout owner;
	private DataAdapter myAdapter;
	private TextView headerText;
	private TextView footerText;
	private boolean pullLoadEnable;
	private boolean loadingMore;
	private String refreshTime;

	public DDListView(Context context) {
		this(context, null);
	}

	public DDListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout header = new FrameLayout(context);
		headerText = makeRow(context);
		headerText.setVisibility(View.GONE);
		header.addView(headerText);
		addHeaderView(header, null, false);

		FrameLayout footer = new FrameLayout(context);
		footerText = makeRow(context);
		footerText.setText("点击加载更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(footerText);
		addFooterView(footer, null, false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private TextView makeRow(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setTextColor(Color.GRAY);
		row.setTextSize(13);
		int p = DDScreenUtils.toDip(12);
		row.setPadding(p, p, p, p);
		return row;
	}

	private void loadMore() {
		if (pullLoadEnable && !loadingMore && owner != null) {
			owner.onLoadMore();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		myAdapter = adapter instanceof DataAdapter ? (DataAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	/** The DataAdapter given to setAdapter (getAdapter gives the header/footer wrapper). */
	public DataAdapter getMyAdapter() {
		return myAdapter;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Time of the last refresh: milliseconds as text (shown as a date), or any other text shown as it is. */
	public void setRefreshTime(String time) {
		refreshTime = time;
		if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
			refreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
		}
		headerText.setText(headerLine());
	}

	/** Shows the "refreshing" header row. */
	public void showRefreshProgress() {
		headerText.setText(headerLine());
		headerText.setVisibility(View.VISIBLE);
	}

	private String headerLine() {
		return TextUtils.isEmpty(refreshTime) ? "正在刷新..." : "正在刷新...  最后更新: " + refreshTime;
	}

	void setLoadingMore(boolean loading) {
		loadingMore = loading;
		footerText.setText(loading ? "正在加载..." : "点击加载更多");
	}

	void stopLoading() {
		headerText.setVisibility(View.GONE);
		setLoadingMore(false);
	}
}
