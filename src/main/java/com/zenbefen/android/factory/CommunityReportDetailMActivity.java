/*
 * Shows a paged list of the users who reported one post, with the post id taken from the launch
 * bundle. onStart schedules a refresh through onLoadData, which first shows a cached copy of the
 * first page when the list is empty, then requests a page from the server and refills or extends
 * the adapter. The paging offset is the adapter's current item count, so the adapter is both the
 * display and the paging state. ReportAdapter binds each reporter row and opens that user's home
 * page on tap.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityReportDetailMActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	private ListViewLayout listViewLayout;
	private ReportAdapter dataAdapter;
	private View mContentView;
	/**
	 * Page size sent as the count parameter; pull-to-load-more stays on only while a returned page
	 * has at least this many rows.
	 */
	private int DEFAULT_COUNT = 20;
	private String post_id;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps an already built content view instead of inflating a second one.
		if (mContentView == null) {
			mContentView = DDUIApplication.getView(mContext, R.layout.community_main_list);
		}
		setContentView(mContentView);
		// The post id is read before initView so every request URL built in onLoadData carries it.
		post_id = bundle.getString("id");
		initBaseViews();
		initView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("更多举报人");
	}

	private void initView() {
		listViewLayout = new ListViewLayout(mContext);
		listViewLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setListLoadCall(this);
		dataAdapter = new ReportAdapter(mContext);
		listViewLayout.getListView().setAdapter(dataAdapter);
		// Load-more starts off and is switched on only after a full page arrives.
		listViewLayout.getListView().setPullLoadEnable(false);
		((ViewGroup) mContentView).addView(listViewLayout, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen reloads the list from offset 0; the
		// 200 ms delay lets the first layout pass finish first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				onLoadData(listViewLayout, true);
			}
		}, 200);
		
	}

	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		final DataAdapter adapter = xListLayout.getListView().getMyAdapter();
		// With 20 rows already shown, a load-more asks for offset 20; a refresh always asks for
		// offset 0.
		final int offset = isRefresh ? 0 : adapter.getCount();
		
		// A refresh URL always has offset 0, so it works as a stable key for the local cache
		// below.
		final String url = ConfigureUtils.getUrl("bbs_manager_complain_user") + "&post_id=" + post_id + "&offset=" + offset + "&count=" + DEFAULT_COUNT;
		
		// The cached page is shown only on a refresh with an empty list, which avoids overwriting
		// rows the user already sees.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean dbBean = Util.find(fdb, DBListBean.class, url);
			if (dbBean != null) {
				ArrayList<CommunityDataBean> dataBeanList = CommunityDataParse.getReportUserData(dbBean.getData());
				adapter.clearData();
				adapter.appendData(dataBeanList);
				xListLayout.getListView().setRefreshTime(dbBean.getSave_time());
				xListLayout.showData(false);
			}
		}
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					if (ValidateHelper.isValidData(mActivity, response)) {
						if (isRefresh) {
							// Only first-page responses are cached, under the same URL key that is
							// read above.
							Util.save(fdb, DBListBean.class, response, url);
						}
						ArrayList<CommunityDataBean> dataBeanList = CommunityDataParse.getReportUserData(response);
						// An empty page means "no more" on load-more, but on a refresh it means
						// the list itself is now empty.
						if(dataBeanList!=null && dataBeanList.size() == 0){
							if(!isRefresh){
								DDToast.showToast(mContext, "没有更多数据");
							}else{
								adapter.clearData();
							}
						}else{
							if(isRefresh){
								adapter.clearData();
							}
							adapter.appendData(dataBeanList);
							
							xListLayout.updateRefreshTime("" + System.currentTimeMillis());
						}
						// A short page, such as 7 rows when 20 were asked for, turns load-more
						// off.
						xListLayout.getListView().setPullLoadEnable(dataBeanList.size() >= DEFAULT_COUNT);
					} else if (isRefresh) {
						adapter.clearData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This runs whether parsing succeeded or threw, so the loading state always
					// ends.
					listViewLayout.showData(true);
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// Only the failure view is shown here; rows already in the adapter stay as they
				// are.
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	class ReportAdapter extends DataAdapter {
		private Context mContext;
		/**
		 * 15% of the screen width, e.g. 162 for a width of 1080.
		 */
		private int avatarSize = (int) (Variable.WIDTH * 0.15);

		public ReportAdapter(Context mContext) {
			super(null);
			this.mContext = mContext;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each item is cast to CommunityDataBean, so the adapter must hold only that type.
			final CommunityDataBean communityDataBean = (CommunityDataBean) items.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = DDUIApplication.getView(mContext, R.layout.community_report_detail_item_layout);
				holder.report_detail_informants_name = (DDTextView) convertView.findViewById(R.id.report_detail_informants_name);
				holder.report_detail_informants_content = (DDTextView) convertView.findViewById(R.id.report_detail_informants_content);
				holder.mOpenCloseDetail = (DDTextView) convertView.findViewById(R.id.report_detail_informants_open_close_detail);
				holder.report_detail_informants_img = (ImageView) convertView.findViewById(R.id.report_detail_informants_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) holder.report_detail_informants_img.getLayoutParams();
			// Avatars take 11% of the screen width, e.g. 118 px square for a width of 1080, set on
			// every bind.
			img_params.width = (int) (Variable.WIDTH * 0.11);
			img_params.height = (int) (Variable.WIDTH * 0.11);
			holder.report_detail_informants_img.setLayoutParams(img_params);

			HashMap<String, Object> map = new HashMap<String, Object>();
			// The source size is passed only when an avatar URL exists; otherwise only the
			// placeholder is drawn.
			if (communityDataBean.getAvatar() != null && communityDataBean.getAvatar().getUrl() != null) {
				map.put(ImageLoaderUtil.IMAGE_URL, communityDataBean.getAvatar().getUrl());
				map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, communityDataBean.getAvatar().width + "," + communityDataBean.getAvatar().height);
			}
			map.put(ImageLoaderUtil.WIDTH_HEIGHT, (int) (Variable.WIDTH * 0.11) + "," + (int) (Variable.WIDTH * 0.11));
			map.put(ImageLoaderUtil.PLACE_HOLDER, R.drawable.community_default_user_2x);
			ImageLoaderUtil.loadingImg(mContext, holder.report_detail_informants_img, map, null);
			holder.report_detail_informants_name.setText(communityDataBean.getUsername());
			holder.report_detail_informants_content.setText(communityDataBean.getContent());
			// Recycled rows may arrive expanded, so collapsing to one line and resetting the label
			// on every bind keeps an expanded state from moving to another row.
			holder.report_detail_informants_content.setMaxLines(1);
			holder.mOpenCloseDetail.setText("详情");
			convertView.setBackgroundColor(Color.WHITE);
			
			final ViewHolder clickHolder = holder;

			clickHolder.mOpenCloseDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle state lives only in the label text, so the comparison must match
					// the text set at bind time.
					if(clickHolder.mOpenCloseDetail.getText().toString().equals("详情") ){
						clickHolder.report_detail_informants_content.setMaxLines(Integer.MAX_VALUE);
						clickHolder.mOpenCloseDetail.setText("收回");
					}else{
						clickHolder.report_detail_informants_content.setMaxLines(1);
						clickHolder.mOpenCloseDetail.setText("详情");
					}
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Bundle bundle = new Bundle();
					// Tapping the row opens the reporter's home page, keyed by the user id from
					// the bound item.
					bundle.putString("user_id", communityDataBean.getUser_info_user_id());
					CommunityCommonUtil.goToHomePage(mContext, bundle);
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			ImageView report_detail_informants_img;
			DDTextView report_detail_informants_name;
			DDTextView report_detail_informants_content;
			DDTextView mOpenCloseDetail;
		}
	}
}
