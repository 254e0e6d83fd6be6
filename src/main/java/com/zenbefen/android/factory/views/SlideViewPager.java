/*
 * Decides for each gesture whether a drag belongs to this pager or to its parent, using raw screen
 * coordinates recorded on the down event. A horizontal first move stops the parent from
 * intercepting and forwards the rest of the gesture to ViewPager. A vertical first move stops
 * further moves from reaching this pager. The two flags keep that decision until the next down or
 * up.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 继承ViewPager后,可以响应ViewPager上下嵌套，以及左右Viewpager嵌套ViewPager，左右感应优先
 */
public class SlideViewPager extends ViewPager {
    /**
     * While true, moves skip the threshold checks and go straight to ViewPager.
     */
    private boolean viewPagerScrolling = false; //标记内部ViewPager正在滑动
    private boolean fatherScrolling = false; 	//标记父容器正在滑动
    private float xDown;
    private float xMove;
    private float yDown;
    private float yMove;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Returning false without calling super means the pager never sees an event with two or
        // more pointers.
        if (ev.getPointerCount() >= 2) { // 多点触摸，不分发事件
            return result;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:// 多点触摸
                xDown = ev.getRawX();
                yDown = ev.getRawY();
                fatherScrolling = false; // 标记父容器未滑动
                break;
            case MotionEvent.ACTION_POINTER_UP: // 多点触摸
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                viewPagerScrolling = false;
                if(ev.getPointerCount() == 1){ //当手指抬起时，恢复父视图
                	getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = ev.getRawX();
                yMove = ev.getRawY();
                if (!fatherScrolling) { // 判断若下滑距离大于10时，父容器开始接受ACTION_MOVE消息
                    if (viewPagerScrolling) {
                        return super.dispatchTouchEvent(ev); // 当前ViewPager左右滑动时，ViewPager不应该请求其父放弃拦截展示优先事件
                    }
                    // Example: a down at (100,200) and a move to (105,204) give dy 4 and dx 5, so
                    // the drag counts as horizontal and the break falls through to the super
                    // dispatch below.
                    if (Math.abs(yMove - yDown) < 10 && Math.abs(xMove - xDown) > 3) { // 竖直位移小于10且水平位移大于3为水平滑动，疑似ViewPager或者下钻
                        // 下钻，请求放弃事件拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                        viewPagerScrolling = true;
                        break;
                    }
                    if (Math.abs(yMove - yDown) >= 10) { // 竖直位移大于等于10为竖直滑动
                        fatherScrolling = true;
                        return result;
                    }
                }
                // Moves below both thresholds, and every move after a vertical decision, are
                // dropped here without reaching ViewPager.
                return result;
            default:
                break;
        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }
}
