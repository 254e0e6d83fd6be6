/*
 * Shows a paged list of users who are barred from posting in one or more forums, with a local name
 * filter and a bottom popup that lists each forum the chosen user is barred from, how long the bar
 * lasts, and a button to lift it. onLoadData fills two lists: dataList, the full unfiltered copy,
 * and the adapter. Search and reShowData rebuild the adapter from dataList. A successful lift sets
 * setFreeSuccess and dismisses the popup. The dismiss listener calls updateData, which refreshes
 * the list 100 ms later, and the next successful load clears the flag.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.community.util.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityForbidDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.views.CircleImageView;
import com.zenbefen.android.factory.views.MMAlert;

import java.util.ArrayList;

/**
 * 用户管理界面
 * 
 */
public class CommunityUserManageActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
	/**
	 * Used as the activity content, as the PopupWindow's initial content, and as the anchor for
	 * showAtLocation, so it must be inflated before initView runs.
	 */
	private View mContentView;
	private ListViewLayout listViewLayout;
	/**
	 * onResume schedules a list refresh only while this flag is false.
	 */
	private boolean dataIsInView = false;
	private FansAdapter myAdapter;
	/**
	 * Holds every loaded row, unfiltered. During a search the adapter may show only a subset, and
	 * reShowData restores the adapter from this list.
	 */
	private ArrayList<CommunityForbidDataBean> dataList = null;

	private View searchHeaderView;
	private LinearLayout searchTipLL;
	private LinearLayout searchInputLL;
	private DDTextView searchCancelTV;
	private EditText searchKeyET;
	private ImageView delIV;

	private View mPopView;
	private PopupWindow popupWindow = null;
	private DDTextView cancelTV;// 弹出窗口的关闭按钮
	private LinearLayout contentListLL;// 弹出窗口的内容

	/**
	 * Set true only after a successful lift in setFree. updateData reads it when the popup closes,
	 * and each successful list response resets it to false.
	 */
	private Boolean setFreeSuccess = false;
	/**
	 * Page size. It is sent as count, and load-more stays enabled only while a page returns at
	 * least this many rows.
	 */
	private int DEFAULT_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = DDUIApplication.getView(mContext, R.layout.community_user_manage_layout);
		dataList = new ArrayList<CommunityForbidDataBean>();
		setContentView(mContentView);

		initView();
		setListener();
	}

	private void initView() {
		searchHeaderView = mContentView.findViewById(R.id.user_manager_search_header);
		searchTipLL = (LinearLayout) searchHeaderView.findViewById(R.id.user_manager_search_tipLL);
		searchInputLL = (LinearLayout) searchHeaderView.findViewById(R.id.user_manager_search_inputLL);
		searchCancelTV = (DDTextView) searchHeaderView.findViewById(R.id.user_manager_search_cancelTV);
		searchKeyET = (EditText) searchHeaderView.findViewById(R.id.user_manager_search_keyET);
		delIV = (ImageView) searchHeaderView.findViewById(R.id.user_manager_search_delIV);

		listViewLayout = (ListViewLayout) mContentView.findViewById(R.id.user_manage_listView);
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		listViewLayout.setListLoadCall(this);
		myAdapter = new FansAdapter(mContext);
		listViewLayout.getListView().setAdapter(myAdapter);
		// Load-more stays off until onLoadData receives a full page.
		listViewLayout.getListView().setPullLoadEnable(false);

		// The popup is as wide as Variable.WIDTH and fills the height. The content view passed
		// here is replaced by mPopView further down.
		popupWindow = new PopupWindow(mContentView, Variable.WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopView = DDUIApplication.getView(mContext, R.layout.community_user_manage_pop);
		// Tapping the backdrop of the popup layout dismisses it, which also goes through the
		// dismiss listener.
		LinearLayout alphaLL = (LinearLayout) mPopView.findViewById(R.id.manage_user_alpha_bg);
		alphaLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		popupWindow.setContentView(mPopView);
		// A non-null background together with outside touch and focus lets a touch outside the
		// popup or the back key dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);

		// Every way of closing the popup ends here: backdrop, cancel button, outside touch, back
		// key, and the dismiss call in setFree.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				updateData(); // 关闭PopupWindow后，若解禁成功则延时100毫秒刷新列表
			}
		});
		contentListLL = (LinearLayout) mPopView.findViewById(R.id.user_manager_layout2);
		cancelTV = (DDTextView) mPopView.findViewById(R.id.user_manager_cancelTV);
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	private void setListener() {
		searchTipLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the tip bar for the input row, then focuses the field and toggles the soft
				// keyboard so typing can start at once.
				Util.setVisibility(searchTipLL, View.GONE);
				Util.setVisibility(searchInputLL, View.VISIBLE);
				Util.setVisibility(searchCancelTV, View.VISIBLE);
				searchKeyET.setFocusable(true);
				searchKeyET.setFocusableInTouchMode(true);
				searchKeyET.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示软键盘
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		searchCancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with length 0. That only hides delIV
				// and does not filter, so reShowData is what restores the full list.
				searchKeyET.setText("");
				Util.setVisibility(searchTipLL, View.VISIBLE);
				Util.setVisibility(searchInputLL, View.GONE);
				Util.setVisibility(searchCancelTV, View.GONE);
				Util.hideSoftInput(searchKeyET);
				reShowData();
			}
		});

		searchKeyET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each non-empty edit filters the list again. Deleting the text by hand only hides
				// the clear icon and leaves the last filtered rows in place; only delIV and the
				// cancel button call reShowData.
				if (s.length() == 0) {
					Util.setVisibility(delIV, View.GONE);
				} else {
					Util.setVisibility(delIV, View.VISIBLE);
					getSearchResult();
				}
			}
		});

		searchKeyET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts only when a key event with the Enter key arrives; a null event is
				// ignored. The 200 ms delay runs after this callback returns false, so the default
				// editor handling still happens first.
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Util.hideSoftInput(searchKeyET);
							getSearchResult();
						}
					}, 200);
				}

				return false;
			}
		});

		delIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyET.setText("");
				reShowData();
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("用户管理");
	}

	/**
	 * 搜索
	 */
	private void getSearchResult() {
		// Case-sensitive substring match against the trimmed input. For example, the input " an "
		// keeps any user whose name contains "an".
		ArrayList<CommunityForbidDataBean> resultList = new ArrayList<>();
		if (dataList != null) {
			for (CommunityForbidDataBean forbidDataBean : dataList) {
				if (forbidDataBean.getUser_name().contains(searchKeyET.getText().toString().trim())) {
					resultList.add(forbidDataBean);
				}
			}
			// Only the adapter is replaced. dataList stays intact, so the search can be undone.
			myAdapter.clearData();
			myAdapter.appendData(resultList);
			listViewLayout.showData(true);
		}
	}

	/**
	 * 恢复列表数据
	 */
	private void reShowData() {
		// When nothing has been loaded, the adapter is left as it is.
		if (dataList != null && dataList.size() > 0) {
			myAdapter.clearData();
			myAdapter.appendData(dataList);
			listViewLayout.showData(true);
		}
	}

	/**
	 * 进行刷新
	 */
	private void updateData() {
		// The refresh is posted 100 ms later and runs onLoadData with isRefresh true, which
		// reloads from offset 0.
		if (setFreeSuccess) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listViewLayout.onRefresh();
				}
			}, 100);
		}
	}

	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		@SuppressWarnings("unchecked")
		final DataAdapter<CommunityForbidDataBean> adapter = (DataAdapter<CommunityForbidDataBean>) xListLayout.getListView().getMyAdapter();
		// A refresh starts at offset 0, while load-more continues from the adapter's row count.
		// For example, after two full pages the adapter holds 40 rows, so the request asks for
		// offset=40&count=20.
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		final String url = ConfigureUtils.getUrl("bbs_silenced_getsilenced") + "&offset=" + offset + "&count=" + DEFAULT_COUNT;
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					// Cleared before validation, so any server reply ends the pending refresh
					// request.
					setFreeSuccess = false; // 重置解禁标志
					if (!ValidateHelper.isValidData(mActivity, response)) {
						// On an invalid reply a refresh empties the adapter and load-more keeps
						// its rows. The finally block still runs and updates the header.
						if (isRefresh) {
							adapter.clearData();
						}
						return;
					}

					ArrayList<CommunityForbidDataBean> data = CommunityDataParse.getForbidUserData(response);
					if (data.size() == 0 || data == null) { // 没有数据或传过来为null
						// An empty page means the end of the list on load-more. On refresh it
						// means no user is barred, so both lists are emptied.
						if (!isRefresh) {
							DDToast.showToast(mContext, "没有更多数据");
						} else {
							adapter.clearData();
							dataList.clear();
						}
					} else {
						if (isRefresh) {
							dataList.clear();
							adapter.clearData();
						}

						// Both branches append the page to the end of dataList, which keeps it in
						// the same order as the adapter.
						if (dataList.size() != 0) {
							dataList.addAll(dataList.size(), data);
						} else {
							dataList.addAll(data);
						}

						adapter.appendData(data);
						xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
					}
					// For example, a page of 20 rows keeps load-more on, while a page of 13 turns
					// it off.
					xListLayout.getListView().setPullLoadEnable(data.size() >= DEFAULT_COUNT);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The search header shows only while the adapter has rows. This check runs
					// even after an invalid reply or an exception.
					if (adapter.getCount() > 0) {
						if (searchHeaderView.getVisibility() == View.GONE) {
							Util.setVisibility(searchHeaderView, View.VISIBLE);
						}
					} else {
						if (searchHeaderView.getVisibility() == View.VISIBLE) {
							Util.setVisibility(searchHeaderView, View.GONE);
						}
					}

					listViewLayout.showData(true);
				}
			}
		}, new ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
				// On a network error a refresh falls back to the response cached under the same
				// URL; a failed load-more keeps the rows already loaded.
				DBListBean bean = Util.find(fdb, DBListBean.class, url);
				if (bean != null && isRefresh) {
					ArrayList<CommunityForbidDataBean> list = CommunityDataParse.getForbidUserData(bean.getData());
					// Both lists are replaced with the cached rows, so search works on them as
					// well.
					dataList.clear();
					adapter.clearData();
					if (searchHeaderView.getVisibility() == View.GONE) {
						Util.setVisibility(searchHeaderView, View.VISIBLE);
					}
					dataList.addAll(list);
					adapter.appendData(list);
					xListLayout.updateRefreshTime(bean.getSave_time());
					xListLayout.showData(false);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!dataIsInView) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listViewLayout.onRefresh();
				}
			}, 100);
		}
	}

	/**
	 * 设置弹出窗口数据
	 * 
	 */
	private void setDataToW(final CommunityForbidDataBean bean) {
		// The popup body is rebuilt on every call, with one row for each forum in the user's list.
		contentListLL.removeAllViews();
		int size = bean.getBbsList().size();
		for (int i = 0; i < size; i++) {
			final CommunityBBSBean bbsBean = bean.getBbsList().get(i);
			View view = DDUIApplication.getView(mContext, R.layout.community_user_manage_item);
			DDTextView forbidBBSTV = (DDTextView) view.findViewById(R.id.user_manager_forbidBBSTV);
			DDTextView forbidTimeTV = (DDTextView) view.findViewById(R.id.user_manager_forbidTimeTV);
			DDTextView setFreeTV = (DDTextView) view.findViewById(R.id.user_manager_setfreeTV);
			forbidBBSTV.setText(bbsBean.getTitle());
			String day = bbsBean.getDay();
			String hours = bbsBean.getHours();
			String minutes = bbsBean.getMinute();
			// A value equal to the text "null" counts as zero, while an empty or null value is
			// left unchanged.
			if (!TextUtils.isEmpty(day) && TextUtils.equals(day, "null")) {
				day = "0";
			}
			if (!TextUtils.isEmpty(hours) && TextUtils.equals(hours, "null")) {
				hours = "0";
			}
			if (!TextUtils.isEmpty(minutes) && TextUtils.equals(minutes, "null")) {
				minutes = "0";
			}

			String timeStr; // 拼接的时间
			// Examples: day 3, hours 0, minutes 0 gives "3天"; day 0, hours 2, minutes 5 gives
			// "0天2时5分"; all three at 0 gives an empty label.
			if (TextUtils.equals(hours, "0") && TextUtils.equals(minutes, "0") && TextUtils.equals(day, "0")) {
				timeStr = "";
			} else if (TextUtils.equals(hours, "0") && TextUtils.equals(minutes, "0")) {
				timeStr = day + "天";
			} else {
				timeStr = day + "天" + hours + "时" + minutes + "分";
			}
			forbidTimeTV.setText(timeStr);

			// Each row's button asks for confirmation, then lifts the bar for this user in this
			// row's forum, using the captured bean and bbsBean.
			setFreeTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MMAlert.showAlert(mContext, null, "确认解禁?", "提示", null, null, new MMAlert.OnDialogClick() {
						@Override
						public void onOkListener(String content) {
							setFree(bean.getUser_id(), bbsBean.getFid() + "");
						}

						@Override
						public void onClickPreListener(EditText edittext) {
						}

						@Override
						public void onCancelListener(EditText edittext) {
						}
					}, true);
				}
			});
			contentListLL.addView(view);
		}
		Util.setVisibility(cancelTV, View.VISIBLE);
		// The keyboard is hidden first so the popup, anchored at the bottom centre of the content
		// view, is not covered.
		Util.hideSoftInput(searchKeyET);
		popupWindow.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 恢复可发言状态
	 */
	private void setFree(String userId, String bbsId) {
		// Lifts the bar for one user in one forum, identified by user_id and forum_id.
		String url = ConfigureUtils.getUrl("bbs_silenced_delsilenced") + "&user_id=" + userId + "&forum_id=" + bbsId;
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// The toast shows the server's "success" field. The flag must be set before
				// dismiss so that the dismiss listener's updateData sees it and refreshes. If the
				// popup is already closed, the flag stays set until the next successful load.
				if (ValidateHelper.isValidData(mActivity, response)) {
					DDToast.showToast(mContext, DDJsonUtils.parseJsonBykey(response, "success"));
					setFreeSuccess = true;
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}
		}, new ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	@Override
	public void finish() {
		// Hides the keyboard so it does not stay open after the screen closes.
		super.finish();
		Util.hideSoftInput(searchKeyET);
	}

	/**
	 * Builds one row per barred user, with avatar, name and an arrow. Tapping the arrow opens the
	 * forum popup, and tapping the row opens the user's home page.
	 */
	class FansAdapter extends DataAdapter<CommunityForbidDataBean> {
		private Context mContext;
		/**
		 * Avatar side is 15% of Variable.WIDTH. For example, a width of 1080 gives 162.
		 */
		private int avatarSize = (int) (Variable.WIDTH * 0.15);

		public FansAdapter(Context context) {
			super(null);
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Views and their size settings are created only when a row is inflated. Recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = DDUIApplication.getView(mContext, R.layout.community_user_manager_user_item);
				vHolder.nameTV = (DDTextView) convertView.findViewById(R.id.fans_item_name_tv);
				vHolder.headIV = (CircleImageView) convertView.findViewById(R.id.fans_item_top_img_iv);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vHolder.headIV.getLayoutParams();
				params.height = avatarSize;
				params.width = avatarSize;
				vHolder.headIV.setLayoutParams(params);
				vHolder.addAttentionLL = (LinearLayout) convertView.findViewById(R.id.fans_item_right_ll);
				vHolder.addAttentionIV = (ImageView) convertView.findViewById(R.id.fans_item_added_attention_iv);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (Variable.WIDTH * 0.04), (int) (Variable.WIDTH * 0.04));
				vHolder.addAttentionIV.setLayoutParams(lp);
				vHolder.addedTV = (DDTextView) convertView.findViewById(R.id.fans_item_added_attention_tv);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			final CommunityForbidDataBean bean = items.get(position);
			vHolder.nameTV.setText(bean.getUser_name());
			// The arrow is reset to the down image on every bind, because a recycled row may still
			// show the up image from an earlier tap.
			Util.setVisibility(vHolder.addAttentionLL, View.VISIBLE);
			vHolder.addAttentionLL.setBackground(null);
			DDImageLoader.loadImage(mContext, R.drawable.community_down, vHolder.addAttentionIV);
			vHolder.addAttentionLL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow turns to the up image while the popup is open. It goes back to
					// down only when the row is bound again, for example after a refresh.
					ImageView iv = (ImageView) v.findViewById(R.id.fans_item_added_attention_iv);
					DDImageLoader.loadImage(mContext, R.drawable.community_up, iv);
					setDataToW(bean);
				}
			});

			ImageData imgData = bean.getAvatar();
			CommunityCommonUtil.loadImage(mContext, imgData, vHolder.headIV, R.drawable.community_default_user_2x);
			convertView.setBackgroundColor(Color.WHITE);
			// Passes the user's id in the bundle under "user_id" to open that user's home page.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user_id", bean.getUser_id());
					CommunityCommonUtil.goToHomePage(mContext, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircleImageView headIV;
			DDTextView nameTV;
			LinearLayout addAttentionLL;
			ImageView addAttentionIV;
			DDTextView addedTV;
		}
	}
}
