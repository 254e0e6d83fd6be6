/*
 * Dialog that inflates progress_layout and lets callers set a message and a percentage label; the
 * message view is hidden when the dialog is built with show_text false.
 */
package com.zenbefen.android.factory.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.community.base.R;

public class MyProgressDialog extends Dialog {

	private View view;
	private TextView message;
	private TextView progress;
	private boolean show_text = true;

	public MyProgressDialog(Context context) {
		super(context);
		initView(context);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public MyProgressDialog(Context context, int theme, boolean show_text) {
		super(context, theme);
		// Must be assigned before initView, which reads it once to pick the message visibility.
		this.show_text = show_text;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		view = inflater.inflate(R.layout.progress_layout, null);

		message = (TextView) view.findViewById(R.id.message);
		message.setVisibility(show_text ? View.VISIBLE : View.GONE);
		progress = (TextView) view.findViewById(R.id.progress);

		setContentView(view);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setProgress(int progress) {
		this.progress.setVisibility(View.VISIBLE);
		// The label is the value followed by a space and a percent sign, so 42 becomes "42 %"; the
		// value is not range-checked.
		this.progress.setText(progress + " %");
	}
}
