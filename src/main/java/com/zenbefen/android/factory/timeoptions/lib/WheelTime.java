package com.zenbefen.android.factory.timeoptions.lib;

import android.view.View;
import android.widget.NumberPicker;

import com.zenbefen.android.factory.R;

/**
 * Day, hour and minute wheels of the silence-time popup: the NumberPickers timepicker_day,
 * timepicker_hour and timepicker_minute inside the given view.
 */
public class WheelTime {

	/**
	 * Upper bound of the day wheel, so the longest pick is 30 days, 23 hours and 59 minutes.
	 */
	private static final int MAX_DAY = 30;

	/** Screen height, set by the popup before the wheels are filled. */
	public int screenheight;

	private NumberPicker wv_day, wv_hours, wv_mins;

	public WheelTime(View view) {
		wv_day = (NumberPicker) view.findViewById(R.id.timepicker_day);
		wv_hours = (NumberPicker) view.findViewById(R.id.timepicker_hour);
		wv_mins = (NumberPicker) view.findViewById(R.id.timepicker_minute);
	}

	/** Days 0-30, hours 0-23, minutes 0-59, starting at the given values. */
	public void setPicker(int day, int hours, int minutes) {
		setRange(wv_day, MAX_DAY, day);
		setRange(wv_hours, 23, hours);
		setRange(wv_mins, 59, minutes);
	}

	/** Whether each wheel runs round from its last value to its first. */
	public void setCyclic(boolean cyclic) {
		wv_day.setWrapSelectorWheel(cyclic);
		wv_hours.setWrapSelectorWheel(cyclic);
		wv_mins.setWrapSelectorWheel(cyclic);
	}

	public String getDay() {
		// Values come back as decimal strings without leading zeros, e.g. "7" rather than "07".
		return String.valueOf(wv_day.getValue());
	}

	public String getHours() {
		return String.valueOf(wv_hours.getValue());
	}

	public String getMinutes() {
		return String.valueOf(wv_mins.getValue());
	}

	private void setRange(NumberPicker picker, int max, int value) {
		// Bounds are set before the value, so the value is fitted to the new range rather than the
		// old one.
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setValue(value);
	}
}
