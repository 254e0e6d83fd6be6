/* Stand-in for the maker's platform class com.alsavo.baseui.listview.ListViewLayout, written from the module's
 * callers: a DDListView under a SwipeRefreshLayout (pull down = refresh) with loading / empty / failure views.
 * It loads nothing by itself: onRefresh() (and firstLoad()) call the DataLoadListener's onLoadData(this, true),
 * onLoadMore() (also the list's footer tap or a scroll to the last row while setPullLoadEnable(true)) calls
 * onLoadData(this, false). The host then fills the adapter and ends the load with showData(true), showEmpty()
 * or showFailure(); showData(false) shows the rows but keeps the refresh running. */
package com.alsavo.baseui.listview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ListViewLayout extends FrameLayout {

	private SwipeRefreshLayout refreshLayout;
	private DDListView listView;
	private ProgressBar progressBar;
	private TextView emptyView;
	private TextView failureView;
	private DataLoadListener<ListViewLayout> listLoadCall;

	public ListViewLayout(Context context) {
		this(context, null);
	}

	public ListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fills its parent unless placed otherwise (callers add it with addView(list[, index]) and no params).
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshLayout = new SwipeRefreshLayout(context);
		listView = new DDListView(context);
		listView.owner = this;
		refreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ListViewLayout.this.onRefresh();
			}
		});
		addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		emptyView = makeStateView(context, "暂无数据");
		failureView = makeStateView(context, "加载失败，点击重试");
		showOnly(progressBar);
	}

	private TextView makeStateView(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLoad();
			}
		});
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	private void showOnly(View shown) {
		refreshLayout.setVisibility(shown == refreshLayout ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(shown == progressBar ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
		failureView.setVisibility(shown == failureView ? View.VISIBLE : View.GONE);
	}

	public void setListLoadCall(DataLoadListener<ListViewLayout> listLoadCall) {
		this.listLoadCall = listLoadCall;
	}

	public DDListView getListView() {
		return listView;
	}

	/** Shows the loading view in place of the list and refreshes. */
	public void firstLoad() {
		showOnly(progressBar);
		onRefresh();
	}

	/** Asks for the first page: onLoadData(this, true). */
	public void onRefresh() {
		listView.showRefreshProgress();
		listLoadCall.onLoadData(this, true);
	}

	/** Asks for the next page: onLoadData(this, false). */
	public void onLoadMore() {
		listView.setLoadingMore(true);
		listLoadCall.onLoadData(this, false);
	}

	/** Shows the list (and this layout); finished = the load is over (refresh and load-more indicators stop). */
	public void showData(boolean finished) {
		setVisibility(View.VISIBLE);
		showOnly(refreshLayout);
		if (finished) {
			stopLoading();
		}
	}

	public void showEmpty() {
		setVisibility(View.VISIBLE);
		showOnly(emptyView);
		stopLoading();
	}

	public void showFailure() {
		setVisibility(View.VISIBLE);
		showOnly(failureView);
		stopLoading();
	}

	private void stopLoading() {
		refreshLayout.setRefreshing(false);
		listView.stopLoading();
	}

	public void setHeaderView(View view) {
		listView.addHeaderView(view);
	}

	/** Space between rows, in px. */
	public void setDividerPadding(int padding) {
		listView.setDividerHeight(padding);
	}

	public void setProgressBarColor(int color) {
		progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
		refreshLayout.setColorSchemeColors(color);
	}

	public void updateRefreshTime(String time) {
		listView.setRefreshTime(time);
	}
}
