/*
 * Lists the forums a user can manage, loaded in pages from the bbs_forum_ManageForums URL into a
 * ListViewLayout. onCreate reads user_id from the inherited bundle, inflates the list layout and
 * builds the list through initView. Each onResume reloads the first page after a 200 ms delay.
 * onLoadData first shows a cached copy from fdb when the list is empty on refresh. It then
 * requests the page, replaces or appends rows, saves first-page results, and switches load-more on
 * or off from the page size.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.views.ModuleItemHolder;

import java.util.ArrayList;

public class CommunityManagementForumActivity extends BaseActionBarActivity implements
		DataLoadListener<ListViewLayout> {
	private ListViewLayout listViewLayout;
	private String user_id = "";
	/**
	 * Page size sent as count. It also decides whether another page can be loaded.
	 */
	private int DEFAULT_COUNT = 20;

	private View mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = bundle.getString("user_id");
		// The layout is inflated only when mContentView is still null.
		if (mContentView == null)
			mContentView = DDUIApplication.getView(mContext, R.layout.community_main_list);
		// A missing user_id becomes empty, so the URL still carries "&user_id=".
		if (TextUtils.isEmpty(user_id) || user_id == null) {
			user_id = "";
		}
		actionBar.setTitle("管理版块");
		setContentView(mContentView);
		initBaseViews();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreate, refreshes from offset 0.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoadData(listViewLayout, true);
			}
		}, 200);

	}

	private void initView() {
		listViewLayout = new ListViewLayout(mContext);
		listViewLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setListLoadCall(this);
		listViewLayout.getListView().setAdapter(new DataAdapter<>(new ViewHolderDelegate<CommunityBBSBean>() {
			@Override
			public ViewHolder getItemView() {
				return new ModuleItemHolder(mContext, false);
			}
		}));
		// Load-more stays off until a response returns a full page.
		listViewLayout.getListView().setPullLoadEnable(false);
		((ViewGroup) mContentView).addView(listViewLayout, 0);
	}

	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		final DataAdapter<CommunityBBSBean> adapter = (DataAdapter<CommunityBBSBean>) xListLayout.getListView().getMyAdapter();
		// Example: a refresh uses offset 0; load-more with 20 rows already shown uses offset 20
		// and count 20.
		final int offset = isRefresh ? 0 : adapter.getCount();
		final String url = ConfigureUtils.getUrl("bbs_forum_ManageForums") 
				+ "&user_id=" + user_id
				+ "&offset=" + offset
				+ "&count=" + DEFAULT_COUNT;
		// The cache is keyed by the full URL, and a refresh always uses offset 0. So it is read
		// only on refresh into an empty list, which gives an instant display before the network
		// answers.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
			if (dbListBean != null) {
				ArrayList<CommunityBBSBean> cache = CommunityDataParse.getBBSBeanList(dbListBean.getData());
				adapter.clearData();
				adapter.appendData(cache);
				xListLayout.updateRefreshTime(dbListBean.getSave_time());
				xListLayout.showData(false);
			}
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String result) {
				try {
					// On an invalid response a refresh empties the list and returns early; the
					// finally block still calls showData.
					if (!ValidateHelper.isValidData(mActivity, result)) {
						if (isRefresh)
							adapter.clearData();
						return;
					}
					// Only refresh (first-page) results are cached, under the same URL key read
					// above.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, result, url);
					}

					ArrayList<CommunityBBSBean> data = CommunityDataParse.getBBSBeanList(result);
					// An empty page shows a no-more-data toast when loading more, and clears the
					// list on refresh.
					if (data.size() == 0 || data == null) {
						if (!isRefresh) {
							DDToast.showToast(mContext, "没有更多数据");
						} else {
							adapter.clearData();
						}
					}else{
						if (isRefresh) {
							adapter.clearData();
						}
						adapter.appendData(data);
						xListLayout.updateRefreshTime("" + System.currentTimeMillis());
					}

					// Example: 20 rows returned enables load-more; 7 rows disables it.
					xListLayout.getListView().setPullLoadEnable(data.size() >= DEFAULT_COUNT);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after success, early return or exception, so the list always leaves its
					// loading state.
					listViewLayout.showData(true);
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String msg) {
				// On failure the rows already shown stay, and a failure view and message are
				// shown.
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, msg);
			}
		});
	}
}
