package com.zenbefen.android.community.util;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller that turns a ViewPager page in a fixed, slower time.
 */
public class ViewPagerScroller extends Scroller {
    private static final int SCROLL_DURATION_MS = 800;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the ViewPager asks for is ignored, so flings and short settles also take
        // 800 ms.
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION_MS);
    }
}
