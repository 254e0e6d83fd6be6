/*
 * Base fragment that mirrors BaseActionBarActivity. onCreate reads the "mxu_params" and "index"
 * arguments, gathers the same shared helpers and registers a connectivity receiver on the host
 * activity, which onDestroy unregisters. initActionBar styles the bar from
 * ConfigureUtils.moduleConfig.navBar. startActivityForResultByChild launches through the top-most
 * parent fragment, so the activity's result routing can reach nested fragments.
 */
package com.zenbefen.android.community.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.base.db.DDSqlite;
import com.alsavo.baseui.actionbar.DDActionBarFragment;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.config.DDNavBar;
import com.alsavo.commons.config.DDTitleContent;
import com.zenbefen.android.community.constants.SharedPreferenceService;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.ScreenUtil;
import com.zenbefen.android.community.util.SystemUtils;
import com.zenbefen.android.community.util.Util;

public class BaseActionBarFragment extends DDActionBarFragment implements ModuleBackEvent, View.OnTouchListener {

	protected Context mContext;
	protected Activity mActivity;
	protected String mxu_param;
	protected SharedPreferenceService mSharedPreferenceService = null;
	protected DataRequestUtil mDataRequestUtil;
	protected DDSqlite fdb;
	protected DDModule moduleConfig;
	/**
	 * Created when the field is initialised, so it is bound to the thread that constructs the
	 * fragment.
	 */
	protected Handler mHandler = new Handler();
	protected NetworkInfo networkInfo;
	protected DDCoverLayer coverLayer;
	/**
	 * Parsed from the "index" argument; it stays 0 when that argument is missing or not an
	 * integer.
	 */
	protected int index = 0;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) return;
			netChangeListener();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		mActivity = getActivity();
		// Arguments must be set before onCreate, because both values are read from them.
		mxu_param = getArguments().getString("mxu_params");
		try {
			// Example: "3" gives 3, while "abc" throws; the exception is swallowed and index keeps
			// 0.
			index = Integer.valueOf(getArguments().getString("index", "0"));
		} catch (Exception e) {

		}
		super.onCreate(savedInstanceState);

		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(mContext);
		}
		fdb = Util.getFinalDb(mContext);
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		mDataRequestUtil = DataRequestUtil.getInstance(mContext);
		// Registered on the host activity, so the fragment must still be attached in onDestroy to
		// unregister it.
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		moduleConfig = ConfigureUtils.moduleConfig;
	}

	public void initBaseViews(View view) {
		coverLayer = (DDCoverLayer) view.findViewById(R.id.coverlayer_layout);
		coverLayer.showLoading();
	}

	@Override
	protected void initActionBar() {
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
		if (null == ConfigureUtils.moduleConfig) return;

		// The divider stays #333333 when navBar is missing; otherwise it becomes transparent
		// below.
		actionBar.setDividerColor(Color.parseColor("#333333"));
		DDNavBar navBarConfig = ConfigureUtils.moduleConfig.navBar;
		if (null == navBarConfig) return;

		// Unlike the activity, bg and textColor are used without null checks, so a navBar config
		// must supply both.
		actionBar.setBackground(navBarConfig.bg.getDrawable(mContext));
		actionBar.setTitleColor(navBarConfig.textColor.getColor());
		actionBar.setTitleTextSize(navBarConfig.textSize);

		actionBar.setDividerColor(Color.parseColor("#00000000"));

		if (null != navBarConfig.titleContent) {
			setNavTitle(navBarConfig);
		}
	}

	private void setNavTitle(DDNavBar navBar) {
		DDTitleContent titleContent = navBar.titleContent;
		if (null == titleContent) return;

		if (TextUtils.isEmpty(titleContent.drawable)) {
			String titleText = navBar.titleContent.text;
			if (TextUtils.isEmpty(titleText)) {
				if (DDConfig.menu.navBar != null) {
					titleContent = DDConfig.menu.navBar.titleContent;
					if (titleContent != null) {
						if (TextUtils.isEmpty(titleContent.drawable)) {
							titleText = DDConfig.menu.navBar.titleContent.text;
							actionBar.setTitle(titleText);
						}
					}
				}
			} else {
				actionBar.setTitle(titleText);
			}

			try {
				actionBar.setTitleColor(navBar.textColor.getColor());
			} catch (Exception e) {
				actionBar.setTitleColor(Color.WHITE);
			}

			actionBar.setTitleTextSize(navBar.textSize);
		} else {
			actionBar.setTitleImg(titleContent.drawable);
		}
	}

	protected void netChangeListener() {
		// Broadcasts that arrive after detaching, or while the host is finishing, are ignored.
		if (getActivity() == null || getActivity().isFinishing()) return;

		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mDataRequestUtil) {
			mDataRequestUtil.cancel(mContext);
		}
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	public void left2Right() {
		if (SystemUtils.isMIUI()) goBack();
	}

	@Override
	public void goBack() {
		// Finishes the whole host activity, not just this fragment.
		getActivity().finish();
	}

	public void startActivityForResultByChild(Intent intent, int requestCode) {
		// Launching through the root fragment lets the activity's handleResult reach this fragment
		// through the child-fragment walk.
		Fragment rootFragment = getRootFragment();
		if (rootFragment != null) {
			rootFragment.startActivityForResult(intent, requestCode);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Climbs the parent chain; returns null when this fragment has no parent.
	 */
	private Fragment getRootFragment() {
		Fragment rf = getParentFragment();
		if (null == rf) {
			return null;
		}
		while (null != rf.getParentFragment()) {
			rf = rf.getParentFragment();
		}
		return rf;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the touch is not consumed and still reaches other listeners.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Variable.REQUEST_MEDIA_PROJECTION) {
			// Same first-grant-only rule as the activity: an existing CAPTUREINTENT is never
			// replaced.
			if (requestCode == Variable.REQUEST_MEDIA_PROJECTION && resultCode == BaseActionBarActivity.RESULT_OK
					&& Variable.CAPTUREINTENT == null) {
				Variable.CAPTUREINTENT = data;
				Variable.CAPTURERESULT = resultCode;
				mSharedPreferenceService.put("screenpermission", true);
			}
		}
	}

	public View getActionView(int resId) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resId);
		ViewGroup.LayoutParams ivLP = new LinearLayout.LayoutParams(DDScreenUtils.toDip(45),DDScreenUtils.toDip(45));
		int padding = DDScreenUtils.toDip(10);
		iv.setPadding(padding, padding, padding, padding);
		iv.setLayoutParams(ivLP);
		return iv;
	}

}
