/* Stand-in for the maker's platform class com.alsavo.baseui.recyclerview.RecyclerViewLayout, written from the
 * module's callers: a RecyclerView (LinearLayoutManager unless set) under a SwipeRefreshLayout (pull down =
 * refresh), a "loading" footer row and loading / empty / failure views. It loads nothing by itself: autoLoad() and
 * refreshData() call the DataLoadListener's onLoadData(this, true); scrolling down to the last item while
 * enableLoadMore(true) calls onLoadData(this, false). The host ends a load with showData(true), showEmpty() or
 * showFailure(); showData(false) shows the items but keeps the refresh running. */
package com.alsavo.baseui.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.utils.DDScreenUtils;

public class RecyclerViewLayout extends FrameLayout {

	private LinearLayout contentLayout;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private TextView footerView;
	private ProgressBar progressBar;
	private TextView emptyView;
	private TextView failureView;
	private DataLoadListener<RecyclerViewLayout> dataLoadListener;
	private boolean loadMoreEnabled;
	private boolean loadingMore;

	public RecyclerViewLayout(Context context) {
		super(context);
		// Fills its parent unless placed otherwise (callers add it with addView(list, 0) and no params).
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		refreshLayout = new SwipeRefreshLayout(context);
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				dataLoadListener.onLoadData(RecyclerViewLayout.this, true);
			}
		});
		contentLayout.addView(refreshLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		footerView = makeTextView(context, "正在加载...");
		int p = DDScreenUtils.toDip(12);
		footerView.setPadding(p, p, p, p);
		footerView.setVisibility(View.GONE);
		contentLayout.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				if (dy <= 0 || !loadMoreEnabled || loadingMore || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
					return;
				}
				LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
				if (manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
					loadingMore = true;
					footerView.setVisibility(View.VISIBLE);
					dataLoadListener.onLoadData(RecyclerViewLayout.this, false);
				}
			}
		});

		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		emptyView = makeTextView(context, "暂无数据");
		failureView = makeTextView(context, "加载失败，点击重试");
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(failureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		OnClickListener retry = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOnly(progressBar);
				refreshData();
			}
		};
		emptyView.setOnClickListener(retry);
		failureView.setOnClickListener(retry);
		showOnly(progressBar);
	}

	private TextView makeTextView(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private void showOnly(View shown) {
		contentLayout.setVisibility(shown == contentLayout ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(shown == progressBar ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
		failureView.setVisibility(shown == failureView ? View.VISIBLE : View.GONE);
	}

	public void setDataLoadListener(DataLoadListener<RecyclerViewLayout> dataLoadListener) {
		this.dataLoadListener = dataLoadListener;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		recyclerView.setLayoutManager(layoutManager);
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/** Refreshes with the pull-down spinner showing: onLoadData(this, true). */
	public void autoLoad() {
		refreshLayout.setRefreshing(true);
		dataLoadListener.onLoadData(this, true);
	}

	/** Asks for the first page: onLoadData(this, true). */
	public void refreshData() {
		dataLoadListener.onLoadData(this, true);
	}

	public void enableLoadMore(boolean enable) {
		loadMoreEnabled = enable;
	}

	public void setFooterBg(Drawable background) {
		footerView.setBackground(background);
	}

	public void setProgressBarColor(int color) {
		progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
		refreshLayout.setColorSchemeColors(color);
	}

	/** Shows the items (and this layout); finished = the load is over (refresh and load-more indicators stop). */
	public void showData(boolean finished) {
		setVisibility(View.VISIBLE);
		showOnly(contentLayout);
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
		loadingMore = false;
		footerView.setVisibility(View.GONE);
	}
}
