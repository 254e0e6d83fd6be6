/*
 * Lets the user pick a mute duration for another user in a forum and submits it. onCreate reads
 * the target user and forum from the inherited bundle, shows the username as a link to that user's
 * home page and selects the first option. The four option rows and the time picker set day, hours
 * and minutes through gagSelect and the picker listener. The "完成" action-bar menu then sends those
 * values in one request and closes the screen on a valid response.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.timeoptions.lib.TimePopupWindow;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityGagActivity extends BaseActionBarActivity {
	@InjectByName
	private RelativeLayout gag_layout_1, gag_layout_2, gag_layout_3, gag_layout_defined;
	@InjectByName
	private ImageView gag_img1, gag_img2, gag_img3, gag_img4;
	@InjectByName
	private DDTextView gag_username_tv, gag_defined_time;
	/**
	 * Check marks in option order 0 to 3; gagSelect shows only the one at the selected index.
	 */
	private List<ImageView> img = new ArrayList<ImageView>();
	private String userId, username, forum_id, day, hours, minutes;
	private TimePopupWindow pwTime;
	private DDTextView complete;

	/**
	 * Menu id passed to addCustomerMenu and matched in onMenuClick.
	 */
	public final int COMPLETE = 10;

	/**
	 * -1 means no option is chosen yet; 0 to 2 are the preset rows and 3 is the custom row.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_gag_layout);

		Injection.init(this);

		// The bundle must carry "username", because its length sets the span range below.
		userId = bundle.getString("userId");
		forum_id = bundle.getString("forum_id");
		username = bundle.getString("username");
		img.add(gag_img1);
		img.add(gag_img2);
		img.add(gag_img3);
		img.add(gag_img4);
		String text1 = "禁言用户：";
		String text2 = "，请选择禁言时长";
		SpannableString ss = new SpannableString(text1 + username + text2);
		// The span runs from text1.length() to text1.length() + username.length(), so only the
		// name is clickable; for example, a three-character name covers characters 5 to 8.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				// Reuses the activity bundle, adding "user_id" for the home-page call.
				bundle.putString("user_id", userId);
				CommunityCommonUtil.goToHomePage(mContext, bundle);
			}
		}, text1.length(), text1.length() + username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#00abf0")), text1.length(), text1.length() + username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		gag_username_tv.setHighlightColor(0); // 去除setMovementMethod引起的长点击时的背景高亮
		gag_username_tv.setText(ss);
		gag_username_tv.setMovementMethod(LinkMovementMethod.getInstance());

		pwTime = new TimePopupWindow(mContext);
		// The picker starts at zero days, hours and minutes and wraps around when scrolled.
		pwTime.setTime(0, 0, 0);
		pwTime.setCyclic(true);

		gagSelect(0);
		setListeners();

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("禁言时长");
		complete = new DDTextView(mContext, null);
		complete.setText("完成");
		// A 45 dp square with 10 dp vertical padding; the text is white unless the module's nav
		// bar sets a colour.
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(DDScreenUtils.toDip(45), DDScreenUtils.toDip(45));
		int padding = DDScreenUtils.toDip(10);
		complete.setPadding(0,padding,0,padding);
		complete.setLayoutParams(lp);
		complete.setTextColor(Color.WHITE);
		if (moduleConfig != null && moduleConfig.navBar != null && moduleConfig.navBar.textColor != null) {
			complete.setTextColor(moduleConfig.navBar.textColor.getColor());
		}
		actionBar.addCustomerMenu(COMPLETE, complete);
	}


	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case COMPLETE:
			// Asks for a choice when no option is selected.
			if (currentIndex == -1) {
				DDToast.showToast(mContext, "请选择禁言时长");
				return;
			}
            if (day == null && hours == null && minutes == null) {
                break;
            }
			sendGagAction();
			break;
		}
	}

	private void setListeners() {
		gag_layout_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each preset row closes an open picker before switching.
				if (pwTime != null && pwTime.isShowing()) {
					pwTime.dismiss();
				}
				gagSelect(0);
			}
		});
		gag_layout_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwTime != null && pwTime.isShowing()) {
					pwTime.dismiss();
				}
				gagSelect(1);
			}
		});
		gag_layout_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (pwTime != null && pwTime.isShowing()) {
					pwTime.dismiss();
				}

				gagSelect(2);
			}
		});
		gag_layout_defined.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gagSelect(3);
				// The custom row is selected first, which resets all three values to "0", and then
				// the picker drops down under the row.
				pwTime.showAsDropDown(view);
			}
		});

		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(String day, String hours, String minutes) {
				// Picker values replace the ones set by gagSelect, and the label shows them, for
				// example "1天2小时30分钟".
				CommunityGagActivity.this.day = day;
				CommunityGagActivity.this.hours = hours;
				CommunityGagActivity.this.minutes = minutes;
				gag_defined_time.setText(day + "天" + hours + "小时" + minutes + "分钟");
			}
		});
	}

	protected void gagSelect(int index) {
		// Re-selecting the current option returns early, so a time already picked for the custom
		// row is kept.
		if (index == currentIndex) {
			return;
		}
		currentIndex = index;
		for (int j = 0; j < img.size(); j++) {
			if (j == currentIndex) {
				// Preset index n maps to n + 1 days, so the third row gives day "3". Hours and
				// minutes are set to null and the custom label is reset.
				if (currentIndex != 3) {
					day = (currentIndex + 1) + "";
					hours = null;
					minutes = null;
					gag_defined_time.setText("0天0小时0分钟");
				}
				if (currentIndex == 3) {
					day = "0";
					hours = "0";
					minutes = "0";
				}
				Util.setVisibility(img.get(j), View.VISIBLE);
			} else {
				Util.setVisibility(img.get(j), View.INVISIBLE);
			}
		}

	}

	private void sendGagAction() {
		// The values are appended to the configured endpoint as the forum_id, user_id, day, hours
		// and minute parameters.
		String url = ConfigureUtils.getUrl("bbs_silenced_addsilenced") + "&forum_id=" + forum_id + "&user_id=" + userId + "&day=" + day + "&hours=" + hours + "&minute=" + minutes;

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Only a response accepted by isHogeValidData counts as success; then a toast is
				// shown and goBackT2B leaves the screen.
				if (ValidateHelper.isHogeValidData(mContext, response)) {
					DDToast.showToast(mContext, "禁言成功");
					goBackT2B();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Request errors are passed to ValidateHelper to show.
				ValidateHelper.showFailureError(mActivity, error);
			}
		});

	}
}
