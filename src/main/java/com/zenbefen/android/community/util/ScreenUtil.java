package com.zenbefen.android.community.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.zenbefen.android.community.constants.Variable;

/**
 * Screen size and density, kept in Variable.
 */
public class ScreenUtil {

    public static void initScreenProperties(Context context) {
        // These are the metrics at the time of the call, so they reflect the orientation at that
        // moment.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Variable.WIDTH = dm.widthPixels;
        Variable.HEIGHT = dm.heightPixels;
        Variable.DESITY = dm.density;
    }

    /**
     * The status bar height in dp (0 when the system does not name it).
     */
    public static float getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId <= 0) {
            return 0;
        }
        // Pixels are divided by density: 72 px at density 3.0 gives 24 dp.
        return activity.getResources().getDimensionPixelSize(resId) / activity.getResources().getDisplayMetrics().density;
    }
}
