/*
 * Base activity for screens with the action bar. onCreate gathers shared helpers (database,
 * preferences, data requests, module config) and registers a connectivity receiver that refreshes
 * networkInfo; onDestroy cancels pending requests and unregisters it. initActionBar styles the bar
 * from ConfigureUtils.moduleConfig.navBar, and the title falls back to DDConfig.menu.navBar.
 * dispatchTouchEvent turns near-horizontal swipes into the left2Right/right2Left hooks before
 * normal dispatch. onActivityResult passes results to nested fragments using the upper bits of the
 * request code, or records a granted media-projection permission.
 */
package com.zenbefen.android.community.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.base.db.DDSqlite;
import com.alsavo.baseui.actionbar.DDActionBarActivity;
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
import com.zenbefen.android.community.util.EventBean;
import com.zenbefen.android.community.util.ScreenUtil;
import com.zenbefen.android.community.util.SystemUtils;
import com.zenbefen.android.community.util.Util;

import java.util.List;

public class BaseActionBarActivity extends DDActionBarActivity {

	protected Context mContext;
	protected Activity mActivity;

	protected DataRequestUtil mDataRequestUtil;
	protected DDSqlite fdb;
	protected DDModule moduleConfig;
	protected Bundle bundle;
	/**
	 * mCanL2R is reset to true on every ACTION_DOWN, but mCanR2L stays as set, so only a subclass
	 * can turn right-to-left swipes back on.
	 */
	protected boolean mCanR2L = true;// 从右向左
	protected boolean mCanL2R = true;// 从左向右
	protected Handler mHandler;
	protected SharedPreferenceService mSharedPreferenceService = null;
	protected NetworkInfo networkInfo;
	protected DDCoverLayer coverLayer;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) return;
			netChangeListener();
		}
	};

	/**
	 * getActiveNetworkInfo returns null when no network is active, so subclasses must null-check
	 * networkInfo.
	 */
	protected void netChangeListener() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that mContext is already usable by any override the
		// superclass calls during its own onCreate.
		mContext = BaseActionBarActivity.this;
		mActivity = BaseActionBarActivity.this;

		super.onCreate(savedInstanceState);

		// Screen properties are measured only while Variable.WIDTH is still 0, which is once per
		// process.
		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(this);
		}

		fdb = Util.getFinalDb(mContext);
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		mDataRequestUtil = DataRequestUtil.getInstance(mContext);
		// Paired with the unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The "extra" bundle from the launching intent; null when the caller put none.
		bundle = getIntent().getBundleExtra("extra");
		mHandler = new Handler();
		moduleConfig = ConfigureUtils.moduleConfig;
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Other menu ids are ignored here and are left to subclasses that override this method.
		case 200:// 返回按钮
			goBack();
			break;
		}
	}

	public void initBaseViews() {
		coverLayer = (DDCoverLayer) findViewById(R.id.coverlayer_layout);
		coverLayer.showLoading();
	}

	public void initBaseViews(View view) {
		coverLayer = (DDCoverLayer) view.findViewById(R.id.coverlayer_layout);
		coverLayer.showLoading();
	}

	@Override
	protected void initActionBar() {
		// The back icon is set before the config checks, so it appears even when no navBar config
		// exists.
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
		if (null == ConfigureUtils.moduleConfig || null == ConfigureUtils.moduleConfig.navBar) {
			return;
		}

		DDNavBar navBarConfig = ConfigureUtils.moduleConfig.navBar;
		actionBar.setTitleTextSize(navBarConfig.textSize);

		if (null != navBarConfig.bg) {
			actionBar.setBackground(navBarConfig.bg.getDrawable(mContext));
		}

		if (null != navBarConfig.textColor) {
			actionBar.setTitleColor(navBarConfig.textColor.getColor());
		}

		// Turns the divider fully transparent.
		actionBar.setDividerColor(Color.parseColor("#00000000"));

		if (null != navBarConfig.titleContent) {
			setNavTitle(navBarConfig);
		}
	}

	/**
	 * A title image takes priority over text. With empty text the global DDConfig.menu.navBar
	 * title is used, and only when it has no drawable; if both are empty the title is left
	 * unchanged. A missing textColor falls back to white through the exception path.
	 */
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCanL2R = true;
			// Down coordinates are kept in fields so the matching ACTION_UP can measure the swipe.
			x1 = (int) ev.getX();
			y1 = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();
			int absY = Math.abs(y1 - y2);
			int absX = Math.abs(x1 - x2);
			// 15 degrees gives tan ≈ 0.268. Example: down at (300,500) and up at (100,540) gives
			// absX=200 and absY=40, a slope of 0.2; if 200 exceeds Variable.LEFT_RIGHT_DISTANCE,
			// this counts as a right-to-left swipe.
			double angle = Math.toRadians(15);
			if (absX > Variable.LEFT_RIGHT_DISTANCE) {
				double slope = (double) absY / absX;
				if (slope < Math.tan(angle)) {// 判断滑动角度
					if (x1 > x2 && mCanR2L) {
						right2Left();
					} else if (x1 < x2 && mCanL2R) {
						left2Right();
					}
				}
			}
			break;
		}
		// Any Exception or OutOfMemoryError from normal dispatch is caught, and the event is then
		// reported as not handled.
		boolean handled = false;
		try {
			handled = super.dispatchTouchEvent(ev);
		} catch (Exception | OutOfMemoryError e) {

		}
		return handled;
	}

	/**
	 * Pixel coordinates of the last down and up events, truncated to int.
	 */
	int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

	/**
	 * A left-to-right swipe goes back only when SystemUtils.isMIUI reports true.
	 */
	protected void left2Right() {
		if (SystemUtils.isMIUI()) goBack();
	}

	/**
	 * No-op hook for subclasses.
	 */
	protected void right2Left() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests tied to this context, so no callback arrives after the activity is
		// gone.
		if (null != mDataRequestUtil) {
			mDataRequestUtil.cancel(mContext);
		}

		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * content显示
	 */
	protected void showContentView(boolean isNeedFadeAnim, View mContentLayout) {
		// coverLayer must already be set by initBaseViews, or these show methods fail.
		coverLayer.hideAll();
		// Acts only when the content is GONE, so repeated calls don't restart the fade.
		if (null != mContentLayout && mContentLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			}
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 等待界面显示
	 */
	protected void showProgressView(boolean isNeedFadeAnim, View mContentLayout) {
		coverLayer.showLoading();
		if (null != mContentLayout && mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 失败界面显示
	 */
	protected void showLoadingFailureContainer(boolean isNeedFadeAnim, View mContentLayout) {
		// Unlike the two methods above, this one needs mContentLayout to be non-null.
		coverLayer.showFailure();
		if (mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout
						.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}

	public void goBackT2B() {
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}

	public void goBackFI_SR() {
		finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fm = getSupportFragmentManager();
		// Results started from fragments carry the fragment index plus one in the upper 16 bits.
		// Example: requestCode 0x20005 gives index 2, so fragment 1 receives code 5 after
		// handleResult masks it with 0xffff.
		int index = requestCode >> 16;
		if (index != 0) {
			index--;
			if (fm.getFragments() == null || index < 0
					|| index >= fm.getFragments().size()) {
				return;
			}
			Fragment frag = fm.getFragments().get(index);
			if (frag != null) {
				handleResult(frag, requestCode, resultCode, data);
			}

		} else if (requestCode == Variable.REQUEST_MEDIA_PROJECTION) {
			// Only the first grant is stored; once Variable.CAPTUREINTENT is set, later results
			// are ignored. The grant is also saved as "screenpermission".
			if (requestCode == Variable.REQUEST_MEDIA_PROJECTION && resultCode == BaseActionBarActivity.RESULT_OK
					&& Variable.CAPTUREINTENT == null) {
				Variable.CAPTUREINTENT = data;
				Variable.CAPTURERESULT = resultCode;
				mSharedPreferenceService.put("screenpermission",true);
			}
		}
	}

	/**
	 * Delivers the masked code to the fragment, then walks depth-first into every child fragment,
	 * so nested fragments also see the result.
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode,
			Intent data) {
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null)
					handleResult(f, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Empty event hook that subclasses override.
	 */
	public void onEventMainThread(EventBean event) {}

	public void goBack() {
		finish();
	}

	/**
	 * Builds a 45dp square ImageView with 10dp padding on each side, used as the back button.
	 */
	public View getActionView(int resId) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resId);
		ViewGroup.LayoutParams ivLP = new LinearLayout.LayoutParams(DDScreenUtils.toDip(45),DDScreenUtils.toDip(45));
		int padding = DDScreenUtils.toDip(10);
		iv.setPadding(padding, padding, padding, padding);
		iv.setLayoutParams(ivLP);
		return iv;
	}

	@Override
	public Resources getResources() {
		// Each call resets the configuration to defaults, so a user-chosen font scale does not
		// change text sizes.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
