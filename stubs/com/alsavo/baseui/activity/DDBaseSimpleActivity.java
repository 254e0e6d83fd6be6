/* Stand-in for the maker's platform class com.alsavo.baseui.activity.DDBaseSimpleActivity, written from the
 * module's callers: a plain FragmentActivity (no action bar) that calls left2Right() on a left-to-right swipe
 * (default: finish()). */
package com.alsavo.baseui.activity;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.alsavo.baseui.utils.DDScreenUtils;

public class DDBaseSimpleActivity extends FragmentActivity {

	private float downX, downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (dx > DDScreenUtils.toDip(100) && Math.abs(ev.getY() - downY) < dx / 3) {
				left2Right();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void left2Right() {
		finish();
	}
}
