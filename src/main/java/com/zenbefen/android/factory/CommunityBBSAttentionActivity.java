/*
 * Shows two sections on one list: forums the user follows (bbs_care_careForum) and recommended
 * forums (bbs_index_forum). onLoadData sends the first request. Its success and error callbacks
 * both call loadRecommendData, which sends the second request. Both steps append to the shared
 * bbsList. Only the second step copies bbsList into the adapter. A resume triggers a refresh after
 * 300 ms, and the cover's reload buttons trigger a load after one second.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.views.ModuleItemHolder;

import java.util.ArrayList;

public class CommunityBBSAttentionActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
	/**
	 * Accumulates the rows for one load. onLoadData clears it, the followed-forum step appends its
	 * header and rows, and loadRecommendData appends its own before handing the whole list to the
	 * adapter.
	 */
	ArrayList<CommunityBBSBean> bbsList = new ArrayList<>();
	private ListViewLayout listViewLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mContentView = DDUIApplication.getView(mContext,R.layout.community_main_list);
		setContentView(mContentView);
		initBaseViews();
		initView(mContentView);
		setListener();
	}

	private void setListener() {
		View.OnClickListener reloadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coverLayer.showLoading();
				listViewLayout.setVisibility(View.GONE);
				// The reload waits one second before asking the list to load. In the meantime the
				// list is hidden and the cover shows its loading state.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listViewLayout.onLoadMore();
					}
				}, 1000);
			}
		};
		coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
		coverLayer.setEmptyClickListener(reloadListener);
		coverLayer.setFailureClickLisntener(reloadListener);
		coverLayer.setReConnectClickListener(reloadListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, including the first one after onCreate, so coming back to this
		// screen asks the list to refresh again after 300 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listViewLayout.onRefresh();
			}
		}, 300);
	}

	@SuppressLint("NewApi")
	private void initView(View mContentView) {
		listViewLayout = new ListViewLayout(mContext);
		listViewLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setListLoadCall(this);
		listViewLayout.getListView().setAdapter(new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new ModuleItemHolder(mContext, false);
			}
		}));

		// Pull-up loading is turned off, so data is fetched only by refresh and by the cover's
		// reload. Each fetch rebuilds the whole list.
		listViewLayout.getListView().setPullLoadEnable(false);
		((ViewGroup) mContentView).addView(listViewLayout);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("关注版块");
	}

	/**
	 * If the list has no adapter, nothing is requested. Otherwise the followed-forum request
	 * always leads on to loadRecommendData: when it succeeds, returns invalid data, throws while
	 * parsing, or fails.
	 */
	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		// Cleared before the connectivity check. With no connection, nothing is fetched, the
		// adapter keeps its old rows and the cover offers a reload.
		bbsList.clear();
		if (!DDUtil.isConnected()) {
			DDToast.showToast(mContext, R.string.no_connection);
			coverLayer.showReConnect();
		} else {
			final DataAdapter adapter = xListLayout.getListView().getMyAdapter();
			if (adapter != null) {
				String url = ConfigureUtils.getUrl("bbs_care_careForum");
				mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						try {
							if (!ValidateHelper.isValidData(mActivity, response)) {
								// On a refresh with invalid data, the adapter is emptied at once.
								// The return still runs the finally block, so the recommended
								// forums are loaded and the adapter is filled again afterwards.
								if (isRefresh) {
									//下拉刷新的情况下清空数据
									adapter.clearData();
								}
								return;
							}
							ArrayList<CommunityBBSBean> dataList = CommunityDataParse.getBBSBeanList(response);
							// This header row has tag "1" and a title. It is added only when the
							// section has at least one forum, so 3 followed forums add 4 rows and
							// an empty result adds none.
							CommunityBBSBean attentionBean = new CommunityBBSBean();
							attentionBean.setTag("1");
							attentionBean.setTitle("关注版块");
							if (dataList != null && dataList.size()>0 ) {
								// 添加关注版块的头信息
								bbsList.add(attentionBean);
								for(CommunityBBSBean mCommunityBBSBean:dataList){
									bbsList.add(mCommunityBBSBean);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							loadRecommendData(xListLayout, adapter);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					public void errorResponse(String error) {
						loadRecommendData(xListLayout, adapter);
					}
				});
			}
		}
	}

	/**
	 * Appends the recommended section after any followed rows. It then replaces the adapter's
	 * contents with bbsList inside finally, so the rows gathered so far still appear when
	 * validation fails or parsing throws.
	 */
	private void loadRecommendData(final ListViewLayout xListLayout, final DataAdapter adapter) {
		String url = ConfigureUtils.getUrl("bbs_index_forum");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					// The cover is hidden only when a response arrives. The error callback leaves
					// the cover as it was.
					coverLayer.hideAll();
					if (!ValidateHelper.isValidData(mActivity, response)) {
						return;
					}
					ArrayList<CommunityBBSBean> dataList = CommunityDataParse.getBBSBeanList(response);
					CommunityBBSBean attentionBean = new CommunityBBSBean();
					attentionBean.setTag("1");
					attentionBean.setTitle("推荐版块");
					if (dataList != null && dataList.size()>0 ) {
						// 添加推荐版块的头信息
						bbsList.add(attentionBean);
						for(CommunityBBSBean mCommunityBBSBean:dataList){
							bbsList.add(mCommunityBBSBean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					adapter.clearData();
					adapter.appendData(bbsList);
					// The refresh time is the current epoch time in milliseconds, written as a
					// decimal string.
					xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
					xListLayout.showData(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			public void errorResponse(String error) {
				// When the recommended request fails, the adapter still receives any
				// followed-forum rows gathered earlier.
				adapter.clearData();
				adapter.appendData(bbsList);
				xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
				xListLayout.showData(true);
			}
		});
	}
}
