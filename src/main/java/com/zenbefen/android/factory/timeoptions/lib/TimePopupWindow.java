/*
 * A popup window that shows a time picker with submit and cancel buttons; setTime and setCyclic
 * pass their values on to wheelTime. Submit sends the picker's day, hours and minutes to the
 * listener and then closes the popup. Cancel closes it without calling the listener.
 */
package com.zenbefen.android.factory.timeoptions.lib;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.factory.R;

public class TimePopupWindow extends PopupWindow implements
		View.OnClickListener {

	/**
	 * Tags are set on the two buttons so that the one onClick handler can tell which button was
	 * pressed.
	 */
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";

	WheelTime wheelTime;
	private View btnSubmit, btnCancel;
	private View rootView;

	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context) {
		super(context);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		setAnimationStyle(R.style.popAnimationFade);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.community_pw_time, null);
		btnSubmit = rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = rootView.findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The picker is built from the inflated layout before setContentView, so wheelTime is
		// ready as soon as the constructor returns.
		final View timepickerview = rootView.findViewById(R.id.timepicker);
		wheelTime = new WheelTime(timepickerview);
		wheelTime.screenheight = Variable.HEIGHT;
		setContentView(rootView);

	}

	public void setTime(int day, int hours, int minutes) {
		wheelTime.setPicker(day, hours, minutes);
	}

	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel tag is checked, so any other tag is handled as submit. Both buttons
		// wired here carry String tags.
		if (((String) v.getTag()).equals(TAG_CANCEL)) {
			dismiss();
			return;
		} else {
			// The listener is optional; with none set, submit just closes the popup.
			if (timeSelectListener != null) {
				timeSelectListener.onTimeSelect(wheelTime.getDay(),
						wheelTime.getHours(), wheelTime.getMinutes());
			}
			dismiss();
			return;
		}
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	public interface OnTimeSelectListener {
		public void onTimeSelect(String day,String hours, String minutes);
	}

}
