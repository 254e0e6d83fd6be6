/*
 * Lists one user's posts or replies, switched through a pop-up menu in the action bar title. The
 * launching bundle supplies user_id and get_post_type; "0" starts on posts, "1" on replies.
 * Comparing user_id with the stored setting id chooses between "my" and "his" menu labels. Picking
 * a menu entry sets currentPosition and refreshes the list. onLoadData requests pages of 20 for
 * that tab and feeds RecordAdapter, which draws each record and opens its detail page only when
 * the record's report status is "1".
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.ui.views.CommunityPopWindow;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CommunityPostRecordActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	private View mContentView;
	private RecordAdapter recordAdapter;
	private ListViewLayout listViewLayout;
	@SuppressLint("UseSparseArrays")
	private ArrayList<String> list = new ArrayList<>();
	private CommunityPopWindow pop;
	/**
	 * 0 means posts and 1 means replies. It stays 0 when get_post_type is neither "0" nor "1".
	 */
	private int currentPosition;
	private String get_post_type, get_user_id;// 0表示发帖,1表示回帖
	private boolean dataIsInView = false;
	private boolean self;// 是否我自己
	/**
	 * The tab used by the previous load. Starting at -1 makes the first load count as a tab
	 * switch.
	 */
	int lastPosition = -1;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = DDUIApplication.getView(mContext, R.layout.community_main_list);
		// getBundles must come first, because setTitle reads get_post_type and initMyActionBar
		// needs the labels and currentPosition. listViewLayout is created later in initViews, but
		// the menu callback that uses it only fires on a user selection.
		getBundles();
		setTitle();
		initMyActionBar();
		setContentView(mContentView);
		initBaseViews();
		initViews();
	}

	private void getBundles() {
		get_post_type = bundle.getString("get_post_type");
		get_user_id = bundle.getString("user_id");
		self = TextUtils.equals(get_user_id, Variable.SETTING_USER_ID);
		if (self){
			list.add("我的发帖");
			list.add("我的回帖");
		} else {
			list.add("他的发帖");
			list.add("他的回帖");
		}
	}

	private void initMyActionBar() {
		pop = new CommunityPopWindow(mContext, currentPosition, new CommunityPopWindow.CallBackInterface() {
			@Override
			public void callBack(int which) {
				currentPosition = which;

				// Reloads the list for the newly chosen tab.
				listViewLayout.onRefresh();
			}
		});
		actionBar.setTitleContent(pop.initTitleView(), Gravity.CENTER);
		pop.setList(list);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!dataIsInView) {
			// Starts the first refresh 100 ms later. It repeats on each onStart until a successful
			// response sets dataIsInView.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listViewLayout.onRefresh();
				}
			}, 100);
		}
	}

	private void setTitle() {
		// Only maps the bundle's post type to the starting tab; the visible title comes from the
		// pop window in initMyActionBar.
		if (TextUtils.equals("0", get_post_type)) {
			currentPosition = 0;
		} else if (TextUtils.equals("1", get_post_type)) {
			currentPosition = 1;
		}
	}

	private void initViews() {
		listViewLayout = new ListViewLayout(mContext);
		listViewLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setListLoadCall(this);
		recordAdapter = new RecordAdapter();
		listViewLayout.getListView().setAdapter(recordAdapter);
		listViewLayout.getListView().setPullLoadEnable(false);
		((ViewGroup) mContentView).addView(listViewLayout, 0);
	}

	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		// True when the tab changed since the last load. An empty refresh after a switch then
		// clears the old tab's rows, while an empty refresh on the same tab keeps them.
		boolean isClear = lastPosition != currentPosition;
		final DataAdapter adapter = xListLayout.getListView().getMyAdapter();
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		if (currentPosition == 0) {
			// Example: on the replies tab with 40 rows shown, a load-more appends
			// show_my_reply=1&offset=40&count=20.
			url = ConfigureUtils.getUrl("bbs_post_index") + "&user_id=" + get_user_id + "&offset=" + offset + "&count=" +20;
		} else {
			url = ConfigureUtils.getUrl("bbs_post_index") + "&user_id=" + get_user_id + "&show_my_reply="
					+ "1"+"&offset=" + offset + "&count=" + 20;
		}
		// Updated before the request is sent; isClear has already captured the comparison.
		lastPosition = currentPosition;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					if (!ValidateHelper.isValidData(mActivity, response)) {
						if (isRefresh) {
							adapter.clearData();
						}
						return;
					}
					ArrayList<CommunityDataBean> dataList = CommunityDataParse.getRecordListData(response);
					if (dataList == null || dataList.size() <= 0) {
						if (!isRefresh) {
							DDToast.showToast(mContext, "没有更多数据");
						} else if (isClear){
							if (recordAdapter != null) {
								adapter.clearData();
							}
						}
					} else {
						if (isRefresh) {
							adapter.clearData();
						}
						adapter.appendData(dataList);
						xListLayout.updateRefreshTime("" + System.currentTimeMillis());
					}
					// Load-more stays on when a page has at least 10 records: 12 enables it, while
					// 8 or a null list disables it.
					xListLayout.getListView().setPullLoadEnable(dataList != null && dataList.size() >= 10);
				} catch (Exception e) {
					// errors are ignored; the list is shown as it is
				} finally {
					// Runs after an invalid-data return or a swallowed exception too, so the list
					// always leaves its loading state.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// dataIsInView stays false here, so the next onStart loads again.
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
			}
		});

	}

	/**
	 * Passes a null delegate to DataAdapter and overrides getView to inflate and bind each record
	 * row itself.
	 */
	class RecordAdapter extends DataAdapter {

		/**
		 * Shared by every row; it is reassigned to the layout params of each newly inflated row.
		 */
		private LinearLayout.LayoutParams params_linear;

		/**
		 * Both values are dp amounts converted by Util.toDip. With both at 10, the margin branch
		 * in getView runs for every inflated row.
		 */
		private int horizontal_space = 10;
		private int vertical_space = 10;

		public RecordAdapter() {
			super(null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder;
			// The holder and all view lookups happen once per inflated row; recycled rows reuse
			// the holder stored as the view's tag.
			if (convertView == null) {
				holder = new RecordViewHolder();
				convertView = DDUIApplication.getView(mContext, R.layout.community_post_record_item);
				holder.mRecordItemMainLayout = (LinearLayout) convertView.findViewById(R.id.record_item_main_layout);
				params_linear = (LinearLayout.LayoutParams) holder.mRecordItemMainLayout.getLayoutParams();
				if (horizontal_space > 0 || vertical_space > 0) {
					params_linear.leftMargin = Util.toDip(horizontal_space);
					params_linear.rightMargin = Util.toDip(horizontal_space);
					params_linear.topMargin = Util.toDip(vertical_space);
					holder.mRecordItemMainLayout.setLayoutParams(params_linear);
				}
				holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);

				holder.mRecordCommentIcon = (ImageView) convertView.findViewById(R.id.record_item_record_comment_icon);
				Util.setVisibility(holder.mRecordCommentIcon, View.GONE);
				holder.mRecordItemTitle = (DDTextView) convertView.findViewById(R.id.record_item_title);
				holder.mRecordItemRl = (RelativeLayout) convertView.findViewById(R.id.record_item_rl);
				holder.mRecordItemRightLl = (LinearLayout) convertView.findViewById(R.id.record_item_right_ll);
				holder.mRecordItemRecordModuleName = (DDTextView) convertView
						.findViewById(R.id.record_item_record_module_name);
				holder.mRecordItemRecordTime = (DDTextView) convertView.findViewById(R.id.record_item_record_time);
				holder.mDivider = convertView.findViewById(R.id.divider);
				convertView.setTag(holder);
			} else {
				holder = (RecordViewHolder) convertView.getTag();
			}
			final CommunityDataBean bean = (CommunityDataBean) getItem(position);

			if (!TextUtils.isEmpty(bean.getTitle())) {
				holder.mRecordItemTitle.setText(bean.getTitle());
			} else {
				holder.mRecordItemTitle.setText(SpannableStringUtil.showNoTheme(mContext));
			}
			holder.mRecordItemRecordModuleName.setText(bean.getForum_title());
			// create_time is in seconds; appending "000" gives milliseconds, e.g. "1500000000"
			// becomes 1500000000000. A non-numeric value makes Long.parseLong throw.
			long time = Long.parseLong(bean.getCreate_time() + "000");
			holder.mRecordItemRecordTime.setText(DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd"));
			// Only the last row hides its divider.
			if (getCount() - 1 == position) {
				Util.setVisibility(holder.mDivider, View.GONE);
			} else {
				Util.setVisibility(holder.mDivider, View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only status "1" opens a detail page. "2" reports a rejected post, and "0",
					// null or any other value shows the pending-review toast.
					if(TextUtils.equals("0", bean.getReport_status())) {
						DDToast.showToast(mContext, "该帖正在审核中，请耐心等候");

					} else if(TextUtils.equals("2",bean.getReport_status())) {
						DDToast.showToast(mContext, "该帖未通过审核");
					} else if(TextUtils.equals("1",bean.getReport_status())) {
						Bundle bundle = new Bundle();
						bundle.putString("id", bean.getId());
						String className;
						// currentPosition is read at click time, so the replies tab opens
						// CommunityPostDetail and the posts tab opens CommunityNoteDetail, each
						// receiving the record id.
						if(currentPosition == 1) {
							className = "CommunityPostDetail";
						} else  {
							className = "CommunityNoteDetail";
						}
						Go2Util.goTo(mContext, CommunityCommonUtil.join(className), "", "", bundle);
					} else {
						DDToast.showToast(mContext, "该帖正在审核中，请耐心等候");
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class RecordViewHolder {
		ImageView mRecordCommentIcon;
		DDTextView mRecordItemTitle, mRecordItemRecordModuleName, mRecordItemRecordTime;
		RelativeLayout mRecordItemRl;
		LinearLayout mRecordItemRightLl;
		View mDivider;
		LinearLayout mRecordItemMainLayout;
	}


}
