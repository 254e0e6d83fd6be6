/*
 * Shows a single reported post to a moderator and lets them submit a handling result. onCreate
 * reads the post id, prepares the views and starts getData. getData fetches the report, and
 * setData2View fills in the reported content, up to two reporters and the result area. The result
 * area is either an editable box with a "完成" action-bar item or the existing reply shown
 * read-only. onMenuClick checks the typed reason and submitConfirm sends it, setting a result and
 * going back on success. The fields post_id, reportBean and reason carry state between these
 * steps. dispatchTouchEvent hides the keyboard when a tap lands outside the focused EditText.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.bean.CommunityReportItemBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.views.CircleImageView;

@SuppressLint("NewApi")
public class CommunityReportDetailActivity extends BaseActionBarActivity {

	@InjectByName
	private ScrollView report_detail_scrollview;// 内容

	@InjectByName
	private DDTextView report_detail_informants_more_content, report_detail_reported_content, report_detail_reported_content_back, report_detail_informants_name01,
			report_detail_informants_content01, report_detail_informants_name02, report_detail_informants_content02, report_detail_informants_open_close_detail01,
			report_detail_informants_open_close_detail02, report_detail_result;

	@InjectByName
	private CircleImageView report_detail_informants_img01, report_detail_informants_img02;

	@InjectByName
	private EditText report_detail_reason;// 处理结果

	@InjectByName
	private LinearLayout report_detail_ll01, report_detail_informants_more_ll, report_detail_informants_ll01, report_detail_content_ll,
			report_detail_informants_ll02;// 举报的内容

	@InjectByName
	private RelativeLayout report_detail_informants_rl01, report_detail_informants_rl02;

	@InjectByName
	private Button report_bottom_add;

	/**
	 * Read from the launching bundle under key "id". It is appended to both request URLs and
	 * forwarded to the more-reports screen.
	 */
	private String post_id;
	private CommunityDataBean reportBean;
	/**
	 * Menu id added by initSub for unhandled reports, removed for handled ones, and matched in
	 * onMenuClick.
	 */
	public final int CONFIRM = 8;
	/**
	 * Trimmed input stored by onMenuClick just before submitConfirm builds its URL from it.
	 */
	private String reason = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_report_detail_layout);
		actionBar.setTitle("举报详情");
        post_id = bundle.getString("id");
		// Must run before initViews, which dereferences the annotated view fields.
		Injection.init(this);
		// The keyboard starts hidden; setData2View switches to adjust-resize only when the report
		// is still unhandled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initBaseViews();
		initViews();
		getData();

	}

	private void initViews() {
		report_detail_scrollview.setBackgroundColor(Color.parseColor("#ebebeb"));
		// Square avatars at 15% of Variable.WIDTH, e.g. 1080 gives 162 px per side. Both images
		// share the same params object.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Variable.WIDTH * 0.15), (int) (Variable.WIDTH * 0.15));
		report_detail_informants_img01.setLayoutParams(params);
		report_detail_informants_img02.setLayoutParams(params);

		coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
		// The loading cover stays up until a callback replaces it with content, empty or failure.
		coverLayer.showLoading();
	}

	private void getData() {

		// Being offline only shows a toast here; the request is still sent, and the error listener
		// then shows the failure state.
		if (!DDUtil.isConnected()) {
			DDToast.showToast(mContext, R.string.error_connection);
		}

		String url = ConfigureUtils.getUrl("bbs_manager_compainInfo") + "&post_id=" + post_id;

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				coverLayer.hideAll();

				// Data that fails validation gets the empty state with the scroll view hidden
				// instead of being parsed.
				if (ValidateHelper.isHogeValidData(mContext, result)) {
					setData2View(result);
				} else {
					coverLayer.showEmpty();
					Util.setVisibility(report_detail_scrollview, View.GONE);
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String result) {
				// Offline errors show the failure cover; any other error shows the empty cover.
				if (!DDUtil.isConnected()) {
					DDToast.showToast(mContext, R.string.error_connection);
					coverLayer.showFailure();
				} else {
					coverLayer.showEmpty();
				}
			}
		});

	}

	protected void setData2View(String result) {

		// A null bean falls to the final else, giving the same empty state as invalid data.
		reportBean = CommunityDataParse.getManagerReportData(result);
		if (reportBean != null) {

			// 被举报的内容
			if (!TextUtils.isEmpty(reportBean.getContent())) {
				report_detail_reported_content.setText(reportBean.getContent());
			} else {
				report_detail_reported_content.setText(SpannableStringUtil.showNoTheme(mContext));
			}

			report_detail_reported_content_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					// reportBean is read when the click happens, so it is the last parsed bean.
					bundle.putString("id", reportBean.getId());

					String className = "CommunityNoteDetail";
					// A Post_fid other than empty or "0" opens the post detail screen. For example
					// "12" opens CommunityPostDetail, while "" or "0" keeps CommunityNoteDetail.
					if (!TextUtils.isEmpty(reportBean.getPost_fid()) && !TextUtils.equals(reportBean.getPost_fid(), "0")) {
						className = "CommunityPostDetail";
					}
					Go2Util.goTo(mContext, CommunityCommonUtil.join(className), "", "", bundle);
				}
			});

			// 举报人
			if ((reportBean.getCompalin_arr() != null) && (reportBean.getCompalin_arr().size() > 0)) {

				if (reportBean.getCompalin_arr().size() > 2) {// 举报的内容大于2个,可显示更多推荐举报
					// With more than two entries, only the first two are shown inline and the rest
					// are counted. For example, 5 entries give "查看更多3条举报".
					report_detail_informants_more_content.setText("查看更多" + (reportBean.getCompalin_arr().size() - 2) + "条举报");

					report_detail_informants_more_ll.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// Passes this screen's post_id, not the id from reportBean.
							bundle.putString("id", post_id);
							Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityReportDetailM"), "", "", bundle);
						}
					});

					setCompalin01(reportBean);
					setCompalin02(reportBean);

				} else {
					Util.setVisibility(report_detail_informants_more_ll, View.GONE);

					// Exactly one entry hides the second reporter row, so setCompalin02 is never
					// asked for index 1.
					if (reportBean.getCompalin_arr().size() == 2) {// 等于2,说明有2个举报理由
						setCompalin01(reportBean);
						setCompalin02(reportBean);
					} else {
						Util.setVisibility(report_detail_informants_rl02, View.GONE);
						setCompalin01(reportBean);
					}

				}
				Util.setVisibility(report_detail_content_ll, View.VISIBLE);
			} else {
				// A null or empty list hides the whole reporters section.
				Util.setVisibility(report_detail_content_ll, View.GONE);
			}

			// 处理结果
			if (TextUtils.isEmpty(reportBean.getReply_content())) {// 未处理
				initSub();
				Util.setVisibility(report_detail_reason, View.VISIBLE);
				Util.setVisibility(report_detail_result, View.GONE);

				// Adjust-resize keeps the focused result box above the keyboard.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				report_detail_reason.setFocusable(true);
				report_detail_reason.setFocusableInTouchMode(true);
				report_detail_reason.requestFocus();

				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the current keyboard state, which opens it here because
				// onCreate started it hidden.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				report_detail_reason.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// The toast fires only when the length after an edit equals exactly 200.
						if (s.length() == 200) {
							DDToast.showToast(mContext, "处理结果最多只可输入200字");
						}
					}
				});

			} else {
				// For a handled report there is no confirm action; the existing reply is shown
				// instead of the input box.
				actionBar.removeMenu(CONFIRM);
				Util.setVisibility(report_detail_reason, View.GONE);
				Util.setVisibility(report_detail_result, View.VISIBLE);
				report_detail_result.setText(reportBean.getReply_content());
			}

			Util.setVisibility(report_detail_scrollview, View.VISIBLE);
			coverLayer.hideAll();
		} else {
			coverLayer.showEmpty();
			Util.setVisibility(report_detail_scrollview, View.GONE);
		}
	}

	private void initSub() {
		// A plain text view serves as the custom action-bar item registered under CONFIRM.
		DDTextView confirm = new DDTextView(mContext, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 15dp right margin keeps the label off the action bar's edge.
		params.setMargins(0, 0, Util.dip2px(15), 0);
		confirm.setText("完成");
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		confirm.setLayoutParams(params);
		confirm.setTextColor(Color.WHITE);
		actionBar.addCustomerMenu(CONFIRM, confirm);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		// The keyboard is hidden on every menu click before the id is examined.
		Util.hideSoftInput(v);
		switch (mid) {

		case CONFIRM:// 完成
			if (!DDUtil.isConnected()) {
				DDToast.showToast(mContext, R.string.no_connection);
				return;
			}

			// Trimming makes whitespace-only input count as empty, which triggers the prompt
			// instead of a request.
			reason = report_detail_reason.getText().toString().trim();
			if (TextUtils.isEmpty(reason)) {
				DDToast.showToast(mContext, "请输入处理结果");
				return;
			}

			submitConfirm();
			break;

		default:
			break;
		}
	}

	private void submitConfirm() {
		// Uri.encode escapes spaces, "&" and non-ASCII text in the reason so they don't break the
		// query string.
		String url = ConfigureUtils.getUrl("bbs_manager_replycomplain") + "&post_id=" + post_id + "&content=" + Uri.encode(reason);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {

				// Any body containing "ErrorText" counts as a failure. Its parsed message is
				// shown, or "处理失败" if that parse comes back empty.
				if (!TextUtils.isEmpty(result) && result.contains("ErrorText")) {
					String ErrorText = DDJsonUtils.parseJsonBykey(result, "ErrorText");
					if (TextUtils.isEmpty(ErrorText)) {
						ErrorText = "处理失败";
					}
					DDToast.showToast(mContext, ErrorText);
				} else {
					DDToast.showToast(mContext, "处理成功");
					// The caller receives CommunityReportActivity.GOTODETAIL as the result code
					// before this screen closes.
					setResult(CommunityReportActivity.GOTODETAIL);
					goBackFI_SR();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String result) {
				if (!DDUtil.isConnected()) {
					DDToast.showToast(mContext, R.string.error_connection);
				} else {
					DDToast.showToast(mContext, "处理失败");
				}
			}
		});
	}

	/**
	 * Fills the first reporter row from index 0, so the list must hold at least one entry.
	 */
	private void setCompalin01(CommunityDataBean datas) {
		CommunityReportItemBean communityReportItemBean = datas.getCompalin_arr().get(0);
		CommunityCommonUtil.loadImage(mContext, communityReportItemBean.getAvatar(), report_detail_informants_img01, R.drawable.community_default_user_2x);
		report_detail_informants_name01.setText(communityReportItemBean.getUser_name());
		report_detail_informants_content01.setText(communityReportItemBean.getContent());

		// The toggle's visibility follows the view's current maxLines setting, not the number of
		// lines actually rendered. With maxLines 1 it stays hidden.
		if (report_detail_informants_content01.getMaxLines() > 1) {
			Util.setVisibility(report_detail_informants_open_close_detail01, View.VISIBLE);
		} else {
			Util.setVisibility(report_detail_informants_open_close_detail01, View.GONE);
		}

		report_detail_informants_open_close_detail01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The label text acts as the expand state: "详情" expands to unlimited lines and
				// shows "收回", and anything else collapses to one line.
				if (report_detail_informants_open_close_detail01.getText().toString().equals("详情")) {
					report_detail_informants_content01.setMaxLines(Integer.MAX_VALUE);
					report_detail_informants_open_close_detail01.setText("收回");
				} else {
					report_detail_informants_content01.setMaxLines(1);
					report_detail_informants_open_close_detail01.setText("详情");
				}
			}
		});
	}

	/**
	 * Mirrors setCompalin01 for index 1, so the list needs at least two entries.
	 */
	private void setCompalin02(CommunityDataBean datas) {
		CommunityReportItemBean communityReportItemBean2 = datas.getCompalin_arr().get(1);
		CommunityCommonUtil.loadImage(mContext, communityReportItemBean2.getAvatar(), report_detail_informants_img02, R.drawable.community_default_user_2x);
		report_detail_informants_name02.setText(communityReportItemBean2.getUser_name());
		report_detail_informants_content02.setText(communityReportItemBean2.getContent());

		if (report_detail_informants_content02.getMaxLines() > 1) {
			Util.setVisibility(report_detail_informants_open_close_detail02, View.VISIBLE);
		} else {
			Util.setVisibility(report_detail_informants_open_close_detail02, View.GONE);
		}

		report_detail_informants_open_close_detail02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (report_detail_informants_open_close_detail02.getText().toString().equals("详情")) {
					report_detail_informants_content02.setMaxLines(Integer.MAX_VALUE);
					report_detail_informants_open_close_detail02.setText("收回");
				} else {
					report_detail_informants_content02.setMaxLines(1);
					report_detail_informants_open_close_detail02.setText("详情");
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and every event still goes to super, so taps reach their
		// views normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * on-window bounds. Any other focus, including none, keeps the keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The inequalities are strict, so a touch exactly on an edge counts as outside. For
			// example, left 0 and width 100 treat x = 100 as outside.
			return !((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom));
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token, such as from a detached view, makes this a no-op.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
