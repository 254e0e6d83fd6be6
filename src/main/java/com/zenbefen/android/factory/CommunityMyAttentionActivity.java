/*
 * Shows a paged list of community users: the people who praised one post when the "isfromNoteDe"
 * extra is true (keyed by the "id" extra), otherwise the users that "user_id" follows. onCreate
 * reads the extras, sets the title and builds the list layout. onResume triggers a refresh, and
 * the layout calls back into onLoadData, which first shows any cached first page from fdb and then
 * requests the page from the server. FansAdapter draws the rows. When the viewer is looking at
 * their own list, a row's button sends an unfollow request and reloads the list if the server
 * accepts it.
 */
package com.zenbefen.android.factory;

import android.content.Context;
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

public class CommunityMyAttentionActivity extends BaseActionBarActivity implements
		DataLoadListener<ListViewLayout> {

	private View mContentView;

	private ListViewLayout listViewLayout;

	private FansAdapter myAdapter;

	/**
	 * user_id owns the follow list and post_id is the praised post. isfromNoteDe decides which of
	 * the two goes into the request URL.
	 */
	private String user_id = "", post_id;
	private boolean isfromNoteDe = false;
	/**
	 * True when the listed user is the logged-in user. It decides whether rows show the follow
	 * button.
	 */
	private boolean self;
	/**
	 * Page size sent as "count". A page with fewer rows than this turns pull-to-load-more off.
	 */
	private int DEFAULT_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras come from the base activity's bundle, so they are read only after
		// super.onCreate.
		user_id = bundle.getString("user_id");
		isfromNoteDe = bundle.getBoolean("isfromNoteDe");
		post_id = bundle.getString("id");

		self = TextUtils.equals(user_id, Variable.SETTING_USER_ID);

		if (mContentView == null) {
			mContentView = DDUIApplication.getView(mContext,
					R.layout.community_main_list);
		}

		// A missing id becomes "", so the request carries "&user_id=" rather than the text "null".
		if (TextUtils.isEmpty(user_id) || self) {
			if (TextUtils.isEmpty(user_id)) {
				user_id = "";
			}
		}

		if (isfromNoteDe) {
			actionBar.setTitle("赞过的人");
		} else {
			actionBar.setTitle("关注的人");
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
		// The refresh runs every time the activity returns to the front, so the list is reloaded
		// after returning from a profile page. It is posted 200 ms later instead of running inside
		// onResume itself.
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
	public void onLoadData(final ListViewLayout xListLayout,
			final boolean isRefresh) {
		final DataAdapter adapter = xListLayout.getListView()
				.getMyAdapter();

		// A refresh always starts at offset 0. Load-more continues from the current row count:
		// after two full pages of 20, the next request asks for offset=40.
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}

		String url = "";

		if (isfromNoteDe) {
			url = ConfigureUtils.getUrl("bbs_praise_show") + "&post_id="
					+ post_id + "&offset=" + offset + "&count="
					+ DEFAULT_COUNT;
		} else {
			url = ConfigureUtils.getUrl("bbs_care_cares") + "&user_id="
					+ user_id + "&offset=" + offset + "&count="
					+ DEFAULT_COUNT;
		}

		// Show the cached list while the request is running
		if (isRefresh && adapter.getCount() == 0) {
			// The cache is keyed by the full URL, which is always offset=0 on a refresh. It is
			// consulted only while the list is empty, so it never overwrites rows already on
			// screen.
			DBListBean bean = Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<CommunityPeopleBean> dataList = CommunityDataParse.getFansList(bean
						.getData());

				adapter.clearData();
				adapter.appendData(dataList);
				xListLayout.updateRefreshTime(bean.getSave_time());
				xListLayout.showData(false);
			}
		}
		// url is assigned twice, so it cannot be used directly by the anonymous listener. This
		// final copy can be.
		final String finalUrl = url;
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						try {
							// If the response fails validation, a refresh empties the list,
							// dropping any cached rows shown above. Load-more keeps the existing
							// rows.
							if (!ValidateHelper.isValidData(mActivity, response)) {
								if (isRefresh) {
									adapter.clearData();
								}
								return;
							}

							if (isRefresh) {
								// Only refresh responses are cached, and that matches the offset=0
								// key read back above.
								Util.save(fdb, DBListBean.class, response, finalUrl);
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
								xListLayout.updateRefreshTime(System
										.currentTimeMillis() + "");
							}

							// A page of 20 turns load-more on, for example, while a page of 7
							// turns it off because the end was reached.
							xListLayout.getListView().setPullLoadEnable(
									DEFAULT_COUNT <= data.size());

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Because it sits in finally, this also runs after the early return
							// and after parse exceptions, so the layout always leaves its loading
							// state.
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
	 * Sends deleteCare with care_type=2 for the given user and refreshes the list only if the
	 * response validates. When offline, it shows a toast and sends no request.
	 */
	private void cancelAttention(String user_id) {
		if (!DDUtil.isConnected()) {
			DDToast.showToast(mContext, R.string.no_connection);
		} else {
			String url = ConfigureUtils.getUrl("bbs_care_deleteCare")
					+ "&uorf_id=" + user_id + "&care_type=2";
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
		 * Avatar side is 15% of Variable.WIDTH, truncated: 1080 gives 162 px.
		 */
		private int avatarSize = (int) (Variable.WIDTH * 0.15);

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Lookups and avatar sizing happen once per inflated row. A recycled row reuses the
			// holder stored in its tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = DDUIApplication.getView(mContext,
						R.layout.community_fans_content_item);
				holder.nameTV = (DDTextView) convertView
						.findViewById(R.id.fans_item_name_tv);
				holder.headIV = (CircleImageView) convertView
						.findViewById(R.id.fans_item_top_img_iv);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headIV
						.getLayoutParams();
				params.height = avatarSize;
				params.width = avatarSize;
				holder.headIV.setLayoutParams(params);
				holder.addAttentionLL = (LinearLayout) convertView
						.findViewById(R.id.fans_item_right_ll);
				holder.addAttentionIV = (ImageView) convertView
						.findViewById(R.id.fans_item_added_attention_iv);
				holder.addedTV = (DDTextView) convertView
						.findViewById(R.id.fans_item_added_attention_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (isfromNoteDe) {
				Util.setVisibility(holder.addAttentionLL, View.GONE);
			} else {
				Util.setVisibility(holder.addAttentionLL, View.VISIBLE);
			}

			// The cast holds because both paths that fill the adapter append lists from
			// getFansList.
			final CommunityPeopleBean bean = (CommunityPeopleBean) items.get(position);
			holder.nameTV.setText(bean.getUser_name());
			// For the user's own list, isMyCare "0" shows the follow label and icon, and any other
			// value shows the followed label and icon.
			if (!self) {
				Util.setVisibility(holder.addAttentionLL, View.GONE);
			} else {
				Util.setVisibility(holder.addAttentionLL, View.VISIBLE);
				if (TextUtils.equals(bean.getIsMyCare(), "0")) {
					holder.addedTV.setText("关注");
					DDImageLoader.loadImage(mContext, R.drawable.community_join_add_2x,
							holder.addAttentionIV);
				} else {
					holder.addedTV.setText("已关注");
					DDImageLoader.loadImage(mContext, R.drawable.community_join_tick_2x,
							holder.addAttentionIV);
				}
			}

			// The avatar view is always set to the default user drawable.
			DDImageLoader.loadImage(mContext, R.drawable.community_default_user_2x,
					holder.headIV);

			// Listeners are set on every bind, so a recycled row acts on its current bean. This
			// button always unfollows, whatever its label shows.
			holder.addAttentionLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelAttention(bean.getUser_id());
				}
			});

			// Tapping a row opens that user's home page, passing their user_id.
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
