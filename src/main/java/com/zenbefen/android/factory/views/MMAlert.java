package com.zenbefen.android.factory.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * The module's dialogs: an item list (action sheet) and a confirm dialog.
 */
public class MMAlert {

	public interface OnAlertSelectId {
		/** The index of the chosen item. */
		public void onClick(int whichButton);
	}

	public interface OnDialogClick {
		/** OK was pressed; text is what was typed, empty without an input field. */
		public void onOkListener(String text);

		/** OK was pressed, called before onOkListener; the input field or null. */
		public void onClickPreListener(EditText et);

		/** Cancel was pressed or the dialog was cancelled; the input field or null. */
		public void onCancelListener(EditText et);
	}

	/**
	 * Item list with an optional title; the exit text (default "取消") closes it without a choice.
	 */
	public static void showAlert(Context context, String title, String[] items, String exit, final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items.
				alertDo.onClick(which);
			}
		});
		// A null listener means this button only closes the dialog; alertDo is not called.
		builder.setNegativeButton(TextUtils.isEmpty(exit) ? "取消" : exit, null);
		builder.show();
	}

	/**
	 * Confirm dialog with message and title. A hint adds an input field whose text OK hands on;
	 * ok and cancel default to "确定" and "取消"; cancelable says whether back or an outside touch
	 * may close it (which counts as cancel).
	 */
	public static void showAlert(Context context, String hint, String msg, String title, String ok, String cancel,
			final OnDialogClick click, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// Only a null hint leaves out the field; an empty hint still adds one.
		final EditText input = hint == null ? null : new EditText(context);
		if (input != null) {
			input.setHint(hint);
			builder.setView(input);
		}
		// click is called without a null check on every button, so it must not be null.
		builder.setPositiveButton(TextUtils.isEmpty(ok) ? "确定" : ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Called first with the same field, then onOkListener with its text, or with ""
				// when there is no field.
				click.onClickPreListener(input);
				click.onOkListener(input != null ? input.getText().toString() : "");
			}
		});
		builder.setNegativeButton(TextUtils.isEmpty(cancel) ? "取消" : cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				click.onCancelListener(input);
			}
		});
		// Covers back and outside touch when cancelable allows them; the cancel button has its own
		// listener, and pressing it dismisses rather than cancels, so each path calls
		// onCancelListener once.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				click.onCancelListener(input);
			}
		});
		// false blocks back and outside touch; the buttons still close the dialog.
		builder.setCancelable(cancelable);
		builder.show();
	}
}
