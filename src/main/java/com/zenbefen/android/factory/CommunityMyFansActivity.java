/*
 * Shows a paged list of the fans of a user, or of the logged-in user when "user_id" is missing or
 * matches Variable.SETTING_USER_ID. onCreate sets the title and the self flag, onResume triggers a
 * refresh, and the list layout calls back into onLoadData. onLoadData shows any cached first page
 * from fdb, then requests the page from the server and replaces or appends rows. FansAdapter draws
 * each fan. On the user's own list, a row's button follows or unfollows that fan according to
 * isMyCare and reloads the list once the server accepts the change.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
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
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityPeopleBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.views.CircleImageView;

import java.util.ArrayList;

public class CommunityMyFansActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	private View mContentView;

	private ListViewLayout listViewLayout;

	private FansAdapter myAdapter;

	private String user_id = "";
	/**
	 * Decides whether rows show the follow toggle. It is set only in the own-list branch of
	 * onCreate.
	 */
	private boolean self = false;
	/**
	 * Page size sent as "count". A page with fewer rows than this turns pull-to-load-more off.
	 */
	private int DEFAULT_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = bundle.getString("user_id");

		if (mContentView == null) {
			mContentView = DDUIApplication.getView(mContext, R.layout.community_main_list);
		}

		// An empty id and the logged-in id both count as the user's own list. The empty id is kept
		// as "" so the URL carries "&user_id=" rather than "null".
		if (TextUtils.isEmpty(user_id) || TextUtils.equals(user_id, Variable.SETTING_USER_ID)) {
			if (TextUtils.isEmpty(user_id)) {
				user_id = "";
			}
			actionBar.setTitle("我的粉丝");
			self = true;
		} else {
			actionBar.setTitle("他的粉丝");
		}

		setContentView(mContentView);
		initBaseViews();
		initView();
		setListener();
	}

	private void setListener() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh runs every time the activity returns to the front, so follow changes made on
		// other screens appear. It is posted 200 ms after onResume.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listViewLayout.onRefresh();
			}
		}, 200);
	}

	private void initView() {
		listViewLayout = new ListViewLayout(mContext);
		listViewLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setListLoadCall(this);

		myAdapter = new FansAdapter(mContext);

		listViewLayout.getListView().setAdapter(myAdapter);
		// Load-more starts off. onLoadData turns it on only after a full page arrives.
		listViewLayout.getListView().setPullLoadEnable(false);

		((ViewGroup) mContentView).addView(listViewLayout, 0);
	}

	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		final DataAdapter adapter = xListLayout.getListView().getMyAdapter();
		int offset = 0;
		// A refresh starts at offset 0 and load-more continues from the row count: with 20 rows
		// shown, the next request asks for offset=20.
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		// The same URL is both the request and the cache key, so a refresh (offset=0) always finds
		// the cached first page.
		final String url = ConfigureUtils.getUrl("bbs_care_showFans") + "&user_id=" + user_id + "&offset=" + offset + "&count=" + DEFAULT_COUNT;
		// Show the cached list while the request is running
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<CommunityPeopleBean> dataList = CommunityDataParse.getFansList(bean.getData());

				adapter.clearData();
				adapter.appendData(dataList);
				xListLayout.updateRefreshTime(bean.getSave_time());
				xListLayout.showData(false);
			}
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					// If the response fails validation, a refresh empties the list, including
					// cached rows shown above. Load-more leaves rows alone.
					if (!ValidateHelper.isValidData(mActivity, response)) {
						if (isRefresh) {
							adapter.clearData();
						}
						return;
					}

					if (isRefresh) {
						// Only refresh responses are cached, and that matches the offset=0 key
						// read above.
						Util.save(fdb, DBListBean.class, response, url);
					}

					ArrayList<CommunityPeopleBean> data = CommunityDataParse.getFansList(response);

					if (data.size() == 0 || data == null) {
						if (!isRefresh) {
							DDToast.showToast(mContext, "没有更多数据");
						} else {
							adapter.clearData();
						}
					} else {
						// A refresh replaces the rows and load-more appends to them.
						if (isRefresh) {
							adapter.clearData();
						}
						adapter.appendData(data);
						xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
					}

					// A page of 20 turns load-more on, for example, while a page of 7 turns it
					// off.
					xListLayout.getListView().setPullLoadEnable(DEFAULT_COUNT <= data.size());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Because it sits in finally, this also runs after the early return and after
					// parse exceptions.
					listViewLayout.showData(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// On a network error, rows already shown stay in place.
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	/**
	 * An is_care of "0" sends a follow request (care) and any other value sends an unfollow
	 * request (deleteCare), both with care_type=2. The list refreshes only if the response
	 * validates, and going offline just shows a toast.
	 */
	private void addAttention(String is_care, String user_id) {
		if (!DDUtil.isConnected()) {
			DDToast.showToast(mContext, R.string.no_connection);
		} else {
			String url = "";
			if (TextUtils.equals(is_care, "0")) {
				url = ConfigureUtils.getUrl("bbs_care_care") + "&uorf_id=" + user_id + "&care_type=2";
			} else {
				url = ConfigureUtils.getUrl("bbs_care_deleteCare") + "&uorf_id=" + user_id + "&care_type=2";
			}
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String response) {
					if (ValidateHelper.isHogeValidData(mContext, response)) {
						listViewLayout.onRefresh();
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					DDToast.showToast(mContext, error);
				}
			});
		}
	}

	class FansAdapter extends DataAdapter {

		private Context mContext;

		public FansAdapter(Context mContext) {
			super(null);
			this.mContext = mContext;
		}

		/**
		 * Avatar side is 15% of Variable.WIDTH, truncated: 720 gives 108 px.
		 */
		private int avatarSize = (int) (Variable.WIDTH * 0.15);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Lookups and avatar sizing happen once per inflated row. A recycled row reuses the
			// holder stored in its tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = DDUIApplication.getView(mContext, R.layout.community_fans_content_item);
				holder.nameTV = (DDTextView) convertView.findViewById(R.id.fans_item_name_tv);
				holder.headIV = (CircleImageView) convertView.findViewById(R.id.fans_item_top_img_iv);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headIV.getLayoutParams();
				params.height = avatarSize;
				params.width = avatarSize;
				holder.headIV.setLayoutParams(params);
				holder.addAttentionLL = (LinearLayout) convertView.findViewById(R.id.fans_item_right_ll);
				holder.addAttentionIV = (ImageView) convertView.findViewById(R.id.fans_item_added_attention_iv);
				holder.addedTV = (DDTextView) convertView.findViewById(R.id.fans_item_added_attention_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CommunityPeopleBean bean = (CommunityPeopleBean) items.get(position);
			holder.nameTV.setText(bean.getUser_name());
			// isMyCare "0" sets the follow label and "1" the followed label. Other values leave
			// whatever the recycled row showed before.
			if (self) {
				Util.setVisibility(holder.addAttentionLL, View.VISIBLE);
				if (TextUtils.equals(bean.getIsMyCare(), "0")) {
					holder.addedTV.setText("关注");
					DDImageLoader.loadImage(mContext, R.drawable.community_join_add_2x, holder.addAttentionIV);
				} else if (TextUtils.equals(bean.getIsMyCare(), "1")) {
					holder.addedTV.setText("已关注");
					DDImageLoader.loadImage(mContext, R.drawable.community_join_tick_2x, holder.addAttentionIV);
				}
			} else {
				Util.setVisibility(holder.addAttentionLL, View.GONE);
			}

			// Listeners are set on every bind, so a recycled row toggles its current fan, using
			// the isMyCare value from the last load.
			holder.addAttentionLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addAttention(bean.getIsMyCare(), bean.getUser_id());
				}
			});

			// Loads the fan's avatar URL, with the default user drawable given as the fallback.
			CommunityCommonUtil.loadImage(mContext, bean.getAvatar(), holder.headIV, R.drawable.community_default_user_2x);
			convertView.setBackgroundColor(Color.WHITE);

			// Tapping a row opens that fan's home page, passing their user_id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", bean.getUser_id());
					CommunityCommonUtil.goToHomePage(mContext, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircleImageView headIV;
			LinearLayout addAttentionLL;
			DDTextView nameTV;
			ImageView addAttentionIV;
			DDTextView addedTV;
		}
	}
}
