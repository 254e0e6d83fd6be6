/*
 * Shows a paged list of forum posts, either the "good" feed or the "hot" feed, chosen by the
 * isGoodPost flag read from the launching bundle. onCreate builds the list and the post button.
 * Until data has been shown once, onStart triggers a refresh after a short delay. onLoadData
 * builds the paged URL, fills the adapter from a locally cached copy while the list is still
 * empty, then replaces or extends the rows with the network result. MyLoginUtils is registered in
 * onCreate and unregistered in onDestroy, and the post button goes through it to reach the edit
 * screen.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.PostContentHolder;

import java.util.ArrayList;

public class CommunityPostListActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	private ListViewLayout listViewLayout;
	private ImageView post_iv;
	/**
	 * Chooses both the action bar title and which URL key onLoadData requests.
	 */
	private boolean isGoodPost;
	private DataAdapter dataListAdapter;
	private View mContentView;
	/**
	 * Holds the most recently parsed page, from either the cache or the network; the post button
	 * checks it for null.
	 */
	private ArrayList<CommunityDataBean> postList;
	/**
	 * Becomes true in the finally block of every successful response, including invalid data. From
	 * then on onStart stops auto-loading, and the post button works even if postList is null.
	 */
	private boolean dataIsInView = false;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = DDUIApplication.getView(mContext, R.layout.community_main_layout);
		setContentView(mContentView);
		isGoodPost = bundle.getBoolean("isGoodPost");
		initBaseViews();
		getViews();
		setListener();
		if (isGoodPost) {
			actionBar.setTitle("精华帖");
		} else {
			actionBar.setTitle("热帖");
		}
		MyLoginUtils.getInstance().register(this);
	}

	private void setListener() {
		post_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any page has been parsed and before any response has been handled,
				// tapping the button does nothing.
				if (postList != null || dataIsInView) {
					MyLoginUtils.getInstance().goLoginGo2(mActivity, "CommunityPostEdit", null);
				}
			}
		});
	}

	private void getViews() {
		listViewLayout = new ListViewLayout(mContext);
		listViewLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setListLoadCall(this);
		dataListAdapter = new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new PostContentHolder(mContext);
			}
		});
		listViewLayout.getListView().setAdapter(dataListAdapter);
		// Load-more stays off until a response brings a page of at least 15 posts.
		listViewLayout.getListView().setPullLoadEnable(false);

		post_iv = (ImageView) findViewById(R.id.post_send_iv);

		((ViewGroup) mContentView).addView(listViewLayout, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the URL choice of later loads follows the new value; the title set in onCreate is
		// left unchanged.
		isGoodPost = bundle.getBoolean("isGoodPost");
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			// Refreshes 200 ms later on the current thread's looper. A failed load leaves
			// dataIsInView false, so the next onStart tries again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadData(listViewLayout, true);
				}
			}, 200);
		}
	}

	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		coverLayer.hideAll();
		final DataAdapter adapter = xListLayout.getListView().getMyAdapter();
		// A refresh always asks from 0. A load-more asks from the current row count, e.g. 30 rows
		// shown gives offset=30&count=15.
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		String url;
		if (isGoodPost) {
			url = ConfigureUtils.getUrl("bbs_index_good_post") + "&offset=" + offset + "&count=" + 15;
		} else {
			url = ConfigureUtils.getUrl("bbs_index_hot_post") + "&offset=" + offset + "&count=" + 15;
		}
		// Only the first refresh of an empty list reads the cache. Because refresh URLs always
		// carry offset=0, this lookup key matches the one Util.save uses below, and cached posts
		// appear before the network answers.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = Util.find(fdb, DBListBean.class, url);
			if (null != bean) {
				postList = null;
				try {
					postList = CommunityDataParse.getModuleListData(bean.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.clearData();
				adapter.appendData(postList);
				xListLayout.getListView().setRefreshTime(bean.getSave_time());
				xListLayout.showData(false);
			}
		}
		final String requestUrl = url;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					if (!ValidateHelper.isValidData(mActivity, response)) {
						// Invalid data empties the list on a refresh but keeps the rows already
						// shown on a load-more.
						if (isRefresh) {
							adapter.clearData();
						}
						return;
					}
					if (isRefresh) {
						// Only refresh responses are cached, and they are keyed by the same URL
						// the startup lookup uses.
						Util.save(fdb, DBListBean.class, response, requestUrl);
					}
					postList = CommunityDataParse.getModuleListData(response);
					// An empty page shows a toast only on load-more. In either case it switches
					// load-more off.
					if (postList == null || postList.size() == 0) {
						if (!isRefresh) {
							DDToast.showToast(mContext, "没有更多数据");
						}
						listViewLayout.getListView().setPullLoadEnable(false);
					} else {
						if (isRefresh) {
							adapter.clearData();
						}
						adapter.appendData(postList);
						listViewLayout.updateRefreshTime("" + System.currentTimeMillis());
						// A full page keeps load-more on: 15 posts enables it, 9 disables it.
						listViewLayout.getListView().setPullLoadEnable(postList.size() >= 15);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after the early return for invalid data or a parse exception, so
					// the list always leaves its loading state.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// A failure does not set dataIsInView, so the post button stays inactive unless a
				// page was already loaded.
				listViewLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLoginUtils.getInstance().unregister(this);
	}

}
