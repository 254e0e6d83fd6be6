/*
 * Serves two modes of a post report screen, chosen by whether the launch bundle carries a forum
 * title. With a title, the user types a reason and the confirm menu item posts it to the complaint
 * service. Without one, the screen is read-only and getData fills the forum, title, reason and any
 * reply from the server. Touches outside a focused text field hide the soft keyboard.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:提交举报
 */

public class CommunitySubmitReportActivity extends BaseActionBarActivity {
	private String content, postId, reason, forumTitle;
	private EditText submit_reason;
	private DDTextView plate, contentTV, reply_tv, submit_reason_tv;
	private LinearLayout reply_ll;
	/**
	 * Menu id given to the confirm item and matched in onMenuClick.
	 */
	public final int CONFIRM = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base action bar is set up before the layout; submit mode later calls the base setup
		// again through initMyActionBar to add its menu.
		initActionBar();
		setContentView(R.layout.community_submit_report_layout);
		// The bundle must be read before the mode check that follows, because forumTitle picks the
		// mode.
		getBundle();
		if (!TextUtils.isEmpty(forumTitle)) {
			initMyActionBar();
		}
		initView();
		setFullScreen();
	}

	private void initMyActionBar() {
		super.initActionBar();
		DDTextView confirm = new DDTextView(mContext, null);
		confirm.setText("完成");
		confirm.setGravity(Gravity.CENTER_VERTICAL);
		confirm.setPadding(0, 0, Util.toDip(15), 0);
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		confirm.setTextColor(Color.WHITE);
		// Registered under CONFIRM so a tap reaches onMenuClick with that id.
		actionBar.addCustomerMenu(CONFIRM, confirm);

		DDTextView cancel = new DDTextView(mContext, null);
		LinearLayout.LayoutParams cancel_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cancel_params.setMargins(Util.toDip(15), 0, 0, 0);
		cancel.setText("取消");
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		cancel.setLayoutParams(cancel_params);
		cancel.setTextColor(Color.WHITE);
		actionBar.setActionView(cancel);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case CONFIRM:
			// A missing connection is reported at once, and no request is sent.
			if (!DDUtil.isConnected())
				DDToast.showToast(mContext, R.string.no_connection);
			else
				submitConfirm();
			break;
		}
	}

	private void setFullScreen() {
		// 设置全屏
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值

		// Only the width is widened to the display width; the height is left unchanged.
		lp.width = display.getWidth(); // 宽度设置为全屏

		getWindow().setAttributes(lp); // 设置生效
	}

	private void getBundle() {
		content = bundle.getString("content");
		postId = bundle.getString("id");
		forumTitle = bundle.getString("forum");

	}

	private void initView() {
		reply_ll = (LinearLayout) findViewById(R.id.layout4);
		reply_tv = (DDTextView) findViewById(R.id.reply_content_tv);
		submit_reason = (EditText) findViewById(R.id.submit_reason);
		plate = (DDTextView) findViewById(R.id.submit_plate);
		contentTV = (DDTextView) findViewById(R.id.submit_conetent);
		submit_reason_tv = (DDTextView) findViewById(R.id.submit_reason_tv);
		// An empty or null forum title means read-only mode: the reason field is hidden, and its
		// text view is filled from the server.
		if (TextUtils.isEmpty(forumTitle)) {
			actionBar.setTitle("举报详情");
			Util.setVisibility(submit_reason_tv, View.VISIBLE);
			Util.setVisibility(submit_reason, View.GONE);
			getData();
		} else {
			actionBar.setTitle("提交举报");
			Util.setVisibility(submit_reason_tv, View.GONE);
			Util.setVisibility(submit_reason, View.VISIBLE);
			submit_reason.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Fires only when the length equals exactly 200, such as on typing the 200th
					// character; this listener does not itself stop further input.
					if(s.length() == 200){
						DDToast.showToast(mContext, "举报理由最多只可输入200字");
					}
				}
			});

			if (!TextUtils.isEmpty(content)) {
				contentTV.setText(content);
			} else {
				// A post with no content shows the no-theme placeholder text.
				contentTV.setText(SpannableStringUtil.showNoTheme(mContext));
			}
			if (!TextUtils.isEmpty(forumTitle)) {
				plate.setText(forumTitle);
			}
		}
	}

	private void getData() {
		// The access token is appended so the server can return this user's complaint about the
		// post.
		String url = ConfigureUtils.getUrl("bbs_complain_getComplainInfo") + "&post_id=" + postId + "&access_token=" + Variable.SETTING_USER_TOKEN;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				boolean hogeValidData = ValidateHelper.isHogeValidData(mContext, response);
				try {
					if (hogeValidData) {
						JSONObject json = new JSONObject(response);
						plate.setText(DDJsonUtils.parseJsonBykey(json, "forum_name"));
						submit_reason_tv.setText(DDJsonUtils.parseJsonBykey(json, "content"));
						// The title is shown when present; otherwise the same no-theme placeholder
						// as in submit mode is used.
						if (!TextUtils.isEmpty(DDJsonUtils.parseJsonBykey(json, "title"))) {
							contentTV.setText(DDJsonUtils.parseJsonBykey(json, "title"));
						} else {
							contentTV.setText(SpannableStringUtil.showNoTheme(mContext));
						}
						String reply_content = DDJsonUtils.parseJsonBykey(json, "reply_content");
						// The reply section is made visible only when a non-empty reply exists.
						if (!TextUtils.isEmpty(reply_content)) {
							Util.setVisibility(reply_ll, View.VISIBLE);
							reply_tv.setText(reply_content);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError(CommunitySubmitReportActivity.this, error);
			}
		});
	}

	private void submitConfirm() {
		reason = submit_reason.getText().toString();
		// An empty reason is rejected before any request is built.
		if (TextUtils.isEmpty(reason)) {
			DDToast.showToast(mContext, "举报理由不能为空");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("post_id", postId);
		params.put("content", reason);// 举报理由

		String url = ConfigureUtils.getUrl("bbs_complain_addComplain");
		mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Only a valid response shows the success toast and leaves the screen; an invalid
				// one keeps the user here.
				if (ValidateHelper.isHogeValidData(mContext, response)) {
					DDToast.showToast(mContext, "举报成功");
					goBackFI_SR();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError(CommunitySubmitReportActivity.this, error);
			}
		}, params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The check runs only on ACTION_DOWN, once per gesture, and the event always goes on to
		// the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding, so touches while another view has focus
		// leave the keyboard alone.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			// For a field at left 0, top 300, 1080 wide and 200 high, a touch at y=600 is outside
			// (bottom is 500), so the keyboard hides.
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// 判断手指点击的区域是否有效
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				// The comparisons are strict, so a touch exactly on the field's edge counts as
				// outside.
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, from a view not attached to a window, is skipped, and no call is made.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
