/*
 * ViewPager that can be locked and that decides for each gesture whether its parent may intercept.
 * It claims the touch stream on ACTION_DOWN and releases it on up or cancel. It also releases it
 * early when a drag pushes past the first or last page. setCanScroll(false) makes it neither
 * intercept nor consume touches.
 */
package com.zenbefen.android.factory.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyViewPager extends ViewPager {
	private boolean isCanScroll = true;
	public float mLastMotionX;
	public RelativeLayout mParentLayout;
	// 1 while the parent may still be kept from intercepting this gesture
	public int holdFromParent = 1;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			holdFromParent = 1;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (holdFromParent == 1) {
				// Measured from the down position, not the previous move: going from x 100 to 108
				// gives dx 8, which on page 0 hands the gesture to the parent.
				float dx = x - mLastMotionX;
				if (dx > 5.0F
						&& getCurrentItem() == 0) {
					// Reset to 1 on each ACTION_DOWN, so the early release happens at most once
					// per gesture.
					holdFromParent = 0;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}

				if (dx < -5.0F
						&& getCurrentItem() == getAdapter().getCount() - 1) {
					holdFromParent = 0;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
			}

			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setCanScroll(boolean canScroll) {
        isCanScroll=canScroll;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isCanScroll) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isCanScroll) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}
}
