/*
 * Shows recommended forums in a paged recycler list. onCreate builds the base views, inserts the
 * list into the content layout, and wires the cover layer's empty, failure and reconnect clicks to
 * one reload action. The list calls onLoadData for both refresh and load-more. Each call computes
 * an offset from the items already loaded, requests 20 more, and either replaces or appends the
 * parsed forum beans. The offline state, request errors and parse exceptions all end in the list's
 * failure view.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.recyclerview.DDRViewHolder;
import com.alsavo.baseui.recyclerview.RecyclerViewLayout;
import com.alsavo.baseui.recyclerview.adapter.CommonRVAdapter;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.views.ModuleItemHolder;

import java.util.ArrayList;

public class CommunityModulesActivity extends BaseActionBarActivity implements DataLoadListener<RecyclerViewLayout> {
	private View mContentView;
	private RecyclerViewLayout rvListView;
	/**
	 * Holds every loaded item, and its item count is the offset for the next page.
	 */
	private CommonRVAdapter rvDataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = DDUIApplication.getView(mContext, R.layout.community_main_list);
		setContentView(mContentView);
		initBaseViews();
		initListView();
		setListener();
	}

	private void setListener() {
		View.OnClickListener reloadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload shows the loading cover, hides the list, and refreshes it after one
				// second.
				coverLayer.showLoading();
				rvListView.setVisibility(View.GONE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rvListView.refreshData();
					}
				}, 1000);
			}
		};
		coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
		coverLayer.setEmptyClickListener(reloadListener);
		coverLayer.setFailureClickLisntener(reloadListener);
		coverLayer.setReConnectClickListener(reloadListener);
	}

	private void initListView() {
		rvListView = new RecyclerViewLayout(mContext);
		rvListView.setProgressBarColor(moduleConfig.mainColor.getColor());
		rvListView.setDataLoadListener(this);
		rvDataAdapter = new CommonRVAdapter(mContext, new CommonRVAdapter.OnCreateViewHolderCallback() {
			@Override
			public ViewHolder onCreateViewHolder() {
				// Each row is a ModuleItemHolder. convert passes the position and item to the
				// wrapped holder only when one exists.
				return new ModuleItemHolder(mContext, true);
			}
		}) {
			@Override
			public void convert(DDRViewHolder viewHolder, Object o, int position) {
				if (viewHolder.getOriginVH() != null) {
					viewHolder.getOriginVH().setData(position, o);
				}
			}
		};
		rvListView.setAdapter(rvDataAdapter);
		((ViewGroup) mContentView).addView(rvListView, 0);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("推荐版块");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so returning to this screen
		// refreshes the list again after 500 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rvListView.refreshData();
			}
		}, 500);
	}

	@Override
	public void onLoadData(final RecyclerViewLayout listView, final boolean isRefresh) {
		coverLayer.hideAll();
		// When offline, the request is skipped and the list shows the failure with its retry.
		if (!DDUtil.isConnected()) {
			DDToast.showToast(mContext, R.string.no_connection);
			listView.showFailure();
			return;
		}
		// A refresh starts at 0. A load-more starts at the current count, so with 20 items loaded
		// the next request asks for offset=20&count=20.
		int offset = 0;
		if (!isRefresh) {
			offset = rvDataAdapter.getItemCount();
		}
		String url = ConfigureUtils.getUrl("bbs_forum_recommendForum") + "&weight=100" + "&offset=" + offset + "&count=20";
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					if (ValidateHelper.isValidData(mActivity, response)) {
						ArrayList<CommunityBBSBean> dataList = CommunityDataParse.getBBSBeanList(response);
						// A valid response with no items changes neither the adapter nor the
						// list's state.
						if (dataList != null && dataList.size() > 0) {
							if (isRefresh) {
								rvDataAdapter.clearData();
							}
							rvDataAdapter.appendData(dataList);
							rvListView.showData(true);
						}
					} else {
						// An invalid response on refresh clears the list and shows the empty view.
						// On load-more it only shows a "no more data" toast and keeps the loaded
						// items.
						if (isRefresh) {
							rvDataAdapter.clearData();
							rvListView.showEmpty();
						} else {
							DDToast.showToast(mContext, "没有更多数据");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					rvListView.showFailure();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				DDToast.showToast(error);
				rvListView.showFailure();
			}
		});
	}

}
