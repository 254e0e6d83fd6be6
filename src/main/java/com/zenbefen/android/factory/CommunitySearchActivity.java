/*
 * Runs a search screen with two modes: a popup in the title bar sets a label that picks forum
 * search (the "社区" label) or post search, and results load page by page into a ListViewLayout.
 * Until a search runs, a history list shows past keywords kept in a local DDSqlite database.
 * Pressing Enter saves the trimmed keyword and refreshes the result list, which calls back into
 * onLoadData. onLoadData builds a forum or post URL from the label, the encoded keyword and an
 * offset, and SearchAdapter binds each returned bean, coloring the first match of the keyword in
 * its title. The label text in currentSearchItemTV is state that both the request and row binding
 * read, so switching mode also replaces the adapter. A broadcast whose extra "name" is "search"
 * also triggers a refresh while the activity is alive.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.base.db.DDSqlite;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.community.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.adapter.BBSSearchAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the DataLoadListener of its own ListViewLayout, so refresh and load-more on the result
 * list both come back to onLoadData.
 */
public class CommunitySearchActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
	private View mContentView;
	private View mTitleView;

	private View mPopView;
	private PopupWindow mChoosePop;
	private EditText mSearchET;
	private DDTextView mCancelTV;
	private DDTextView currentSearchItemTV;
	private DDTextView bbsTV;
	private DDTextView postTV;
	private LinearLayout mChooseLL;
	private ImageView mChooseIV;
	private ImageView mDelIV;
	private ListViewLayout listViewLayout;
	private SearchAdapter adapter;

	private ListView historyList;
	private BBSSearchAdapter recentlyAdapter;

	/**
	 * Menu ids handed to the action bar; onMenuClick matches SEARCH_CANCEL to close the screen,
	 * while SEARCH_INPUT only tags the left-hand search view.
	 */
	public final int SEARCH_CANCEL = 6;
	public final int SEARCH_INPUT = 1;
	/**
	 * Local store of searched keywords, saved as CommunityBBSBean rows; it is also passed to
	 * BBSSearchAdapter.
	 */
	DDSqlite db;
	// 接收广播的Receiver
	private BroadcastReceiver mBroadcastReceiver;
	// 广播Action
	public final static String BROADCAST_ACTION = "com.zenbefen.android.factory.CommunitySearchActivity";

	private String url;
	/**
	 * Page size sent as count; a response with at least this many rows enables load-more, and
	 * fewer disables it.
	 */
	private int DEFAULT_COUNT = 20;
	/**
	 * Shared by setRecentlyWordToDB and getRecentlyWordFromDB; each replaces it with a fresh
	 * findAll result when that is non-null, and the latter also reverses it and appends a blank
	 * entry.
	 */
	private ArrayList<CommunityBBSBean> beanlist = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.community_search_layout, null);
		// Opened before any history read or write, since getRecentlyWordFromDB at the end of
		// onCreate needs it.
		db = DDSqlite.create(mContext, "communityword.db", Variable.IS_DEBUG);
		// 创建BroadcastReceiver
		mBroadcastReceiver = new BBSBroadcastReceiver();
		// 创建IntentFilter
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		// 注册Receiver
		registerReceiver(mBroadcastReceiver, intentFilter);
		setContentView(mContentView);
		initBaseViews();
		coverLayer.hideAll();
		// initView looks up its chooser, icon and delete views inside mTitleView, so it relies on
		// initActionBar having already inflated the header.
		initView();
		// The screen starts in history mode: saved keywords are listed and the result list is
		// hidden.
		getRecentlyWordFromDB();
		// Listeners are attached last, after every view they touch has been found.
		setListener();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		int titleColor = Color.WHITE;
		mTitleView = LayoutInflater.from(mContext).inflate(R.layout.community_search_header, null);
		RelativeLayout root_rl = (RelativeLayout) mTitleView.findViewById(R.id.search_header_layout1);
		root_rl.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(5, Color.parseColor("#ffffff"), 1, titleColor));

		currentSearchItemTV = (DDTextView) mTitleView.findViewById(R.id.community_search_choose_tv);
		mSearchET = (EditText) mTitleView.findViewById(R.id.community_search_input_et);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(Util.toDip(8), Util.toDip(5), Util.toDip(45), Util.toDip(5));
		mTitleView.setLayoutParams(lp);
		// The header inflated here holds the search field and the mode label that onLoadData and
		// SearchAdapter read later.
		actionBar.addLeftView(SEARCH_INPUT, mTitleView);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		mCancelTV = new DDTextView(mContext, null);
		mCancelTV.setLayoutParams(lp1);
		mCancelTV.setText("取消");
		mCancelTV.setGravity(Gravity.CENTER_VERTICAL);
		mCancelTV.setPadding(0, 0, Util.toDip(10), 0);
		mCancelTV.setTextColor(titleColor);
		actionBar.addCustomerMenu(SEARCH_CANCEL, mCancelTV);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case SEARCH_CANCEL:
			finish();
			Util.hideSoftInput(mCancelTV);
			break;
		default:
			super.onMenuClick(mid, v);
			break;
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		historyList = (ListView) findViewById(R.id.history_list_view);
		historyList.setBackgroundColor(Color.parseColor("#ebebeb"));

		// The result list is built in code and inserted as the first child of the content view,
		// ahead of the history list from the layout.
		listViewLayout = new ListViewLayout(mContext);
		listViewLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setDividerPadding(Util.toDip(1));
		listViewLayout.setListLoadCall(this);

		adapter = new SearchAdapter(mContext);
		listViewLayout.getListView().setAdapter(adapter);
		((ViewGroup) mContentView).addView(listViewLayout, 0);

		mPopView = DDUIApplication.getView(mContext, R.layout.community_search_choose_pop);
		bbsTV = (DDTextView) mPopView.findViewById(R.id.item_search_bbs_tv);
		postTV = (DDTextView) mPopView.findViewById(R.id.item_search_post_tv);
		// Passing true as the last argument makes the popup focusable; together with the
		// background and outside-touch settings below, a tap outside the popup closes it.
		mChoosePop = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mChoosePop.setContentView(mPopView);
		mChoosePop.setFocusable(true);
		mChoosePop.setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
		mChoosePop.setOutsideTouchable(true);

		mChooseLL = (LinearLayout) mTitleView.findViewById(R.id.community_search_choose_ll);
		mChooseIV = (ImageView) mTitleView.findViewById(R.id.community_search_choose_iv);
		mDelIV = (ImageView) mTitleView.findViewById(R.id.community_search_del_iv);

	}

	private void setListener() {
		mSearchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including clearing the text, rebuilds the history list and so hides
				// the current results; only the delete icon's visibility depends on whether text
				// is present.
				if (s.length() == 0) {
					Util.setVisibility(mDelIV, View.GONE);
					getRecentlyWordFromDB();
				} else {
					Util.setVisibility(mDelIV, View.VISIBLE);
					getRecentlyWordFromDB();
				}
			}
		});

		mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
				// Only a key event with the Enter key code starts a search; editor actions that
				// arrive with a null event return false and are left to the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// The work is posted 200 ms later on the main thread, and inside it the
					// keyboard is hidden first.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Util.hideSoftInput(mSearchET);
							// Text made only of spaces passes this check; its trimmed form is
							// empty, so setRecentlyWordToDB stores nothing, but the search still
							// runs.
							if (TextUtils.isEmpty(mSearchET.getText().toString())) {
								DDToast.showToast(mContext, "搜索内容不能为空");
							} else {
								setRecentlyWordToDB(mSearchET.getText().toString().trim());
								Util.setVisibility(listViewLayout, View.VISIBLE);
								Util.setVisibility(historyList, View.GONE);
								// Switches to results mode and triggers the list's refresh, which
								// reaches onLoadData through the listener set in initView.
								listViewLayout.onRefresh();
							}
						}
					}, 200);
					return true;
				} else {
					return false;
				}
			}
		});
		mChooseLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same header area toggles the mode popup: a tap while it is open dismisses
				// it, otherwise it drops down below the whole title view.
				if (mChoosePop != null && mChoosePop.isShowing()) {
					mChoosePop.dismiss();
				} else {
					mChoosePop.showAsDropDown(mTitleView);
				}
			}
		});
		mDelIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the field also fires afterTextChanged, which hides the delete icon.
				mSearchET.setText("");
				getRecentlyWordFromDB();
			}
		});
		bbsTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped view becomes the active mode label and turns blue, and the other
				// option is greyed.
				changeBbsPostTv(bbsTV, postTV);
			}
		});
		postTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBbsPostTv(postTV, bbsTV);
			}
		});
	}

	/**
	 * Saves a keyword only if it is non-empty and no stored row has exactly the same title; the
	 * comparison is case-sensitive, so "Abc" and "abc" are stored separately.
	 */
	private void setRecentlyWordToDB(String str) {
		if (!"".equals(str) && str.length() > 0) {
			CommunityBBSBean bean = new CommunityBBSBean();
			bean.setTitle(str);
			if (db.findAll(CommunityBBSBean.class) != null) {
				beanlist = (ArrayList<CommunityBBSBean>) db.findAll(CommunityBBSBean.class);
			}
			if (beanlist != null && beanlist.size() > 0) {
				int size = beanlist.size();
				for (int i = 0; i < size; i++) {
					// A duplicate returns early without saving, so repeating a search does not
					// change where the word sits in the stored order.
					if (str.equals(beanlist.get(i).getTitle().toString()))
						return;
				}
			}
			db.save(bean);
		}

	}

	/**
	 * Rebuilds the history list from scratch on each call with a new BBSSearchAdapter, then
	 * switches the screen back to history mode by showing that list and hiding the results.
	 */
	private void getRecentlyWordFromDB() {
		recentlyAdapter = new BBSSearchAdapter(mContext, mSearchET, db);
		if (db.findAll(CommunityBBSBean.class) != null) {
			beanlist = (ArrayList<CommunityBBSBean>) db.findAll(CommunityBBSBean.class);
		}
		if (beanlist != null && beanlist.size() > 0) {
			// Reverses the order findAll returned before display; with stored words A, B, C the
			// list shows C, B, A, followed by the blank entry added below.
			Collections.reverse(beanlist);
			// The extra bean has an empty title and is appended only when at least one word
			// exists, so an empty history gets no extra row.
			CommunityBBSBean bean = new CommunityBBSBean();
			bean.setTitle("");
			beanlist.add(bean);
		}

		recentlyAdapter.appendData(beanlist);
		historyList.setAdapter(recentlyAdapter);
		Util.setVisibility(historyList, View.VISIBLE);
		Util.setVisibility(listViewLayout, View.GONE);

	}

	/**
	 * Switching mode swaps in a fresh, empty SearchAdapter because getView casts each item
	 * according to the current label; rows left from the other mode would be CommunityBBSBean
	 * where CommunityDataBean is expected, or the reverse. Load-more stays off and the result list
	 * stays hidden until the next search.
	 */
	private void changeBbsPostTv(TextView tv1, TextView tv2) {
		adapter = new SearchAdapter(mContext);
		listViewLayout.getListView().setAdapter(adapter);
		listViewLayout.getListView().setPullLoadEnable(false);
		Util.setVisibility(listViewLayout, View.GONE);
		currentSearchItemTV.setText(tv1.getText());
		tv1.setTextColor(Color.parseColor("#21b4fe"));
		tv2.setTextColor(Color.parseColor("#9f9f9f"));
		if (mChoosePop != null && mChoosePop.isShowing()) {
			mChoosePop.dismiss();
		}
	}

	/***
	 * 获取网络加载数据
	 * 
	 * @param isRefresh
	 *            是否为下拉刷新
	 */
	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		// Every load, whether refresh or load-more, hides the keyboard first and reads the current
		// rows from the list's own adapter.
		Util.hideSoftInput(mSearchET);
		final DataAdapter dataAdapter = xListLayout.getListView().getMyAdapter();
		if (DDUtil.isConnected()) {
			// The offset is 0 on refresh and the current row count on load-more; with 20 rows
			// shown, the next page asks for offset=20&count=20.
			int offset = 0;
			if (!isRefresh) {// 加载更多支持
				offset = dataAdapter.getCount();
			}
			// The keyword is percent-encoded with Uri.encode but not trimmed here, unlike the copy
			// saved to history and the one highlighted in rows.
			String key = Uri.encode(mSearchET.getText().toString());
			// The mode label picks the endpoint: the "社区" label uses bbs_forum_index and any other
			// label uses bbs_post_index, and the success handler checks the label again to choose
			// the parser.
			if (TextUtils.equals(currentSearchItemTV.getText().toString(), "社区")) {

				url = ConfigureUtils.getUrl("bbs_forum_index") + "&key=" + key + "&offset="
						+ offset + "&count=" + DEFAULT_COUNT;
			} else {
				url = ConfigureUtils.getUrl("bbs_post_index") + "&key=" + key + "&offset="
						+ offset + "&count=" + DEFAULT_COUNT;

			}
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					try {
						// Responses that are empty, "[]", a quoted empty string or "null" clear
						// the adapter and still go on to parsing; any other response must pass
						// ValidateHelper.isHogeValidData, and a failed check returns at once, with
						// only the finally block running.
						if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("\"\"") && !response.equalsIgnoreCase("null")) {
							if (!ValidateHelper.isHogeValidData(mContext, response)) {
								return;
							}
						} else {
							dataAdapter.clearData();
						}
						if (TextUtils.equals(currentSearchItemTV.getText().toString(), "社区")) {
							ArrayList<CommunityBBSBean> resultList = CommunityDataParse.getBBSBeanList(response);
							// Load-more is enabled only when a full page came back: 20 rows enable
							// it, 19 disable it.
							xListLayout.getListView().setPullLoadEnable((resultList.size() >= DEFAULT_COUNT) ? true : false);
							if (!isRefresh) {// 加载更多
								// On load-more, an empty page keeps the existing rows and shows a
								// toast instead.
								if (resultList != null && resultList.size() != 0) {
									dataAdapter.appendData(resultList);
								} else {
									DDToast.showToast(mContext, "没有更多数据");
								}
							} else {
								// A refresh replaces all rows and stamps the refresh time as
								// milliseconds in text form.
								dataAdapter.clearData();
								xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
								dataAdapter.appendData(resultList);
							}
						} else {
							// Post mode parses CommunityDataBean rows under the same paging rules
							// as the forum branch.
							ArrayList<CommunityDataBean> resultList = CommunityDataParse.getModuleListData(response);
							xListLayout.getListView().setPullLoadEnable((resultList.size() >= DEFAULT_COUNT) ? true : false);
							if (!isRefresh) {// 加载更多
								if (resultList != null && resultList.size() != 0) {
									dataAdapter.appendData(resultList);
								} else {
									DDToast.showToast(mContext, "没有更多数据");
								}
							} else {
								dataAdapter.clearData();
								xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
								dataAdapter.appendData(resultList);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// showData(true) runs on every success path, including the early return
						// and any exception caught above.
						xListLayout.showData(true);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					// A request error shows the failure state and passes the error text to
					// ValidateHelper for display.
					xListLayout.showFailure();
					ValidateHelper.showFailureError(mActivity, error);
				}
			});
		} else {
			// Without a connection no request is made, and the list goes straight to its failure
			// state.
			xListLayout.showFailure();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call in onCreate, so the receiver lives only as long as the
		// activity.
		unregisterReceiver(mBroadcastReceiver);

	}

	/**
	 * 接收广播的Receiver
	 * 
	 */
	public class BBSBroadcastReceiver extends BroadcastReceiver {

		public static final String TAG = "BBSBroadcastReceiver";

		@Override
		public void onReceive(Context mContext, Intent intent) {
			// Only intents whose "name" extra equals "search" have any effect; the receiver then
			// switches to results mode and refreshes with whatever keyword and mode are currently
			// set.
			if (TextUtils.equals(intent.getStringExtra("name"), "search")) {
				Util.setVisibility(listViewLayout, View.VISIBLE);
				Util.setVisibility(historyList, View.GONE);
				listViewLayout.onRefresh();
			}

		}
	}

	/**
	 * Binds rows for whichever mode the label shows at bind time; items hold CommunityBBSBean in
	 * forum mode and CommunityDataBean in post mode, and one ViewHolder class serves both layouts.
	 */
	private class SearchAdapter extends DataAdapter {
		private Context mContext;
		private int real_title_w;

		public SearchAdapter(Context mContext) {
			super(null);
			this.mContext = mContext;
			// One sixteenth of Variable.WIDTH, truncated; a width of 1080 gives 67.
			real_title_w = (int) (Variable.WIDTH * 0.0625);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The highlight key is read from the field at bind time, so editing the field changes
			// what rows bound later will highlight.
			final String keyStr = mSearchET.getText().toString().trim();
			if (TextUtils.equals(currentSearchItemTV.getText().toString(), "社区")) {
				CommunityBBSBean bbsBean = (CommunityBBSBean) items.get(position);
				final String id;
				String titleStr;
				ImageData bbs_header_url;
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.community_bbs_content_item, null);
					holder.topRIV = (ImageView) convertView.findViewById(R.id.bbs_item_top_img);
					holder.resultSearchTV = (DDTextView) convertView.findViewById(R.id.bbs_item_name);
					holder.attentionTV = (DDTextView) convertView.findViewById(R.id.bbs_item_content_attentionNum);
					holder.commentTV = (DDTextView) convertView.findViewById(R.id.bbs_item_content_comment);
					holder.newTipTV = (DDTextView) convertView.findViewById(R.id.bbs_content_item_tip);
					holder.mDivider = convertView.findViewById(R.id.bbs_divider_line);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				id = bbsBean.getId();
				titleStr = bbsBean.getTitle();
				bbs_header_url = bbsBean.getPicUrl();

				holder.resultSearchTV.setText(bbsBean.getTitle());
				holder.attentionTV.setText(bbsBean.getCares_num());
				holder.commentTV.setText(bbsBean.getAll_post_num());

				Util.setVisibility(holder.newTipTV, View.GONE);

				// Highlight the first literal occurrence of the search key
				String titleStr1 = titleStr + "";
				String keyStr1 = keyStr + "";
				// Pattern.quote makes the key match literally, and Matcher.quoteReplacement keeps
				// a $ or \ in the key from being read as a group reference. With title "abc abc"
				// and key "bc", the result is "a<font color='#ff0000'>bc</font> abc", which
				// Html.fromHtml turns into red text. An empty key matches at position 0 and adds
				// an empty tag.
				String lightKey = titleStr1.replaceFirst(Pattern.quote(keyStr1), Matcher.quoteReplacement("<font color='" + "#ff0000" + "'>" + keyStr + "</font>"));
				holder.resultSearchTV.setText(Html.fromHtml(lightKey));

				ViewGroup.LayoutParams img_params = holder.topRIV.getLayoutParams();
				// The icon is a square whose side is 11% of Variable.WIDTH, truncated; 1080 gives
				// 118.
				img_params.width = (int) (0.11 * Variable.WIDTH);
				img_params.height = (int) (0.11 * Variable.WIDTH);
				holder.topRIV.setLayoutParams(img_params);
				CommunityCommonUtil.loadImage(mContext, bbs_header_url, holder.topRIV, R.drawable.community_module_list_default);
				convertView.setBackgroundColor(Color.WHITE);

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						// Tapping a forum row opens the forum detail target, with the row's id in
						// the bundle.
						Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityForDetails"), "", "", bundle);
					}
				});

			} else {

				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.community_search_item, null);
					convertView.setBackgroundColor(Color.WHITE);
					holder.view_item_head_img = (ImageView) convertView.findViewById(R.id.view_item_head_img);
					holder.view_item_comment_tv = (DDTextView) convertView.findViewById(R.id.view_item_comment_tv);
					holder.view_item_content = (DDTextView) convertView.findViewById(R.id.view_item_content);
					holder.view_item_status = (DDTextView) convertView.findViewById(R.id.view_item_status);
					holder.view_item_time = (DDTextView) convertView.findViewById(R.id.view_item_time);
					holder.view_item_sign_img1 = (ImageView) convertView.findViewById(R.id.view_item_sign_img1);
					holder.view_item_sign_img2 = (ImageView) convertView.findViewById(R.id.view_item_sign_img2);
					holder.view_item_sign_img3 = (ImageView) convertView.findViewById(R.id.view_item_sign_img3);
					holder.mDivider = convertView.findViewById(R.id.view_item_bottom_line);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				CommunityDataBean postBean = (CommunityDataBean) items.get(position);
				final String id;
				String commentNum, isTOP, isHot, isEssence;
				id = postBean.getId();
				ImageData imageData = postBean.getAvatar();

				CommunityCommonUtil.loadImage(mContext, imageData, holder.view_item_head_img, R.drawable.community_default_user_2x);
				// Highlight the first literal occurrence of the search key
				String titleStr1 = postBean.getTitle() + "";
				String keyStr1 = keyStr + "";
				// Uses the same literal, first-match highlighting as the forum branch, applied to
				// the post title.
				String lightKey = titleStr1.replaceFirst(Pattern.quote(keyStr1), Matcher.quoteReplacement("<font color='" + "#ff0000" + "'>" + keyStr + "</font>"));
				holder.view_item_content.setText(Html.fromHtml(lightKey));
				// create_time is taken as seconds and turned into milliseconds by appending three
				// zeros, so "12" becomes 12000; a value that is not all digits makes parseLong
				// throw.
				long time = Long.parseLong(postBean.getCreate_time() + "000");
				holder.view_item_time.setText(DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd"));
				commentNum = postBean.getComment_num();
				if (!TextUtils.isEmpty(commentNum) && !TextUtils.equals("0", commentNum.trim())) {

					// Counts under 1000 show as sent. Up to 9999 they are divided by 1000 and
					// shown with one decimal and a k suffix, and up to 99999 they are divided by
					// 10000 with a w suffix. Larger counts show 10w+. For example, 1500 gives 1.5k
					// and 25000 gives 2.5w, while an empty count or "0" shows 0.
					Double num = Double.parseDouble(commentNum);
					DecimalFormat df = new DecimalFormat("######0.0");
					if (num < 1000) {
						holder.view_item_comment_tv.setText(commentNum);
					} else if (num < 10000) {
						holder.view_item_comment_tv.setText(df.format(num / 1000) + "k");
					} else if (num < 100000) {
						holder.view_item_comment_tv.setText(df.format(num / 10000) + "w");
					} else {
						holder.view_item_comment_tv.setText("10w+");
					}
				} else {
					holder.view_item_comment_tv.setText("0");
				}
				holder.view_item_status.setText(postBean.getForum_title());
				isTOP = postBean.getIs_top();
				isHot = postBean.getIs_hot();
				isEssence = postBean.getIs_essence();

				// Each badge shows only when its flag is exactly "1"; empty, null or any other
				// value hides it.
				if (!TextUtils.isEmpty(isTOP) && TextUtils.equals("1", isTOP)) {
					Util.setVisibility(holder.view_item_sign_img1, View.VISIBLE);
				} else {
					Util.setVisibility(holder.view_item_sign_img1, View.GONE);
				}
				if (!TextUtils.isEmpty(isHot) && TextUtils.equals("1", isHot)) {
					Util.setVisibility(holder.view_item_sign_img2, View.VISIBLE);
				} else {
					Util.setVisibility(holder.view_item_sign_img2, View.GONE);
				}
				if (!TextUtils.isEmpty(isEssence) && TextUtils.equals("1", isEssence)) {
					Util.setVisibility(holder.view_item_sign_img3, View.VISIBLE);
				} else {
					Util.setVisibility(holder.view_item_sign_img3, View.GONE);
				}
				// The divider is hidden on the last row and shown on every other row, so recycled
				// rows never keep a state set for a different position.
				if (getCount() - 1 == position) {
					Util.setVisibility(holder.mDivider, View.GONE);
				} else {
					Util.setVisibility(holder.mDivider, View.VISIBLE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
					}
				});
			}

			return convertView;
		}

		/**
		 * Holds views for both layouts; only the fields of the layout inflated for that row are
		 * set, and the rest stay null.
		 */
		class ViewHolder {
			DDTextView resultSearchTV, attentionTV, commentTV, newTipTV, view_item_status, view_item_comment_tv, view_item_content, view_item_time;
			ImageView topRIV, view_item_head_img, view_item_sign_img1, view_item_sign_img2, view_item_sign_img3;
			View mDivider;
		}
	}

}
