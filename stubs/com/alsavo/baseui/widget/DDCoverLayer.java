/* Stand-in for the maker's platform class com.alsavo.baseui.widget.DDCoverLayer, written from the module's
 * callers: an overlay that shows one of loading (spinner), empty, failure or reconnect (texts that take the
 * callers' click listeners) over the content; hideAll() hides it. */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DDCoverLayer extends FrameLayout {

	private ProgressBar progressBar;
	private TextView emptyView;
	private TextView failureView;
	private TextView reConnectView;

	public DDCoverLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundColor(Color.parseColor("#F2F2F2"));
		}
		setClickable(true);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		emptyView = makeStateView(context, "暂无数据，点击刷新");
		failureView = makeStateView(context, "加载失败，点击重试");
		reConnectView = makeStateView(context, "网络未连接，点击重试");
		hideAll();
	}

	private TextView makeStateView(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	private void show(View shown) {
		setVisibility(shown == null ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(shown == progressBar ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
		failureView.setVisibility(shown == failureView ? View.VISIBLE : View.GONE);
		reConnectView.setVisibility(shown == reConnectView ? View.VISIBLE : View.GONE);
	}

	public void showLoading() {
		show(progressBar);
	}

	public void showEmpty() {
		show(emptyView);
	}

	public void showFailure() {
		show(failureView);
	}

	public void showReConnect() {
		show(reConnectView);
	}

	public void hideAll() {
		show(null);
	}

	public void setEmptyClickListener(OnClickListener listener) {
		emptyView.setOnClickListener(listener);
	}

	public void setFailureClickLisntener(OnClickListener listener) {
		failureView.setOnClickListener(listener);
	}

	public void setReConnectClickListener(OnClickListener listener) {
		reConnectView.setOnClickListener(listener);
	}

	public void setProgressColor(int color) {
		progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
	}

	public void setProgressBarColor(int color) {
		setProgressColor(color);
	}
}
