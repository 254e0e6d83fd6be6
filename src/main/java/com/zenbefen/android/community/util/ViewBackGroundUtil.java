package com.zenbefen.android.community.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle backgrounds; radius and stroke width are in dp.
 */
public class ViewBackGroundUtil {

    public static Drawable myCustomShape(int radius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Util.toDip(radius));
        // The fill is one solid colour; there is no gradient.
        drawable.setColor(fillColor);
        drawable.setStroke(Util.toDip(strokeWidth), strokeColor);
        return drawable;
    }

    /**
     * As above, drawn with an opacity from 0.0 (clear) to 1.0 (opaque).
     */
    public static Drawable myCustomShape(int radius, int fillColor, double alpha, int strokeWidth, int strokeColor) {
        Drawable drawable = myCustomShape(radius, fillColor, strokeWidth, strokeColor);
        // The float is truncated: 0.5 gives 127, 1.0 gives 255. The alpha applies to both the fill
        // and the stroke.
        drawable.setAlpha((int) (alpha * 255));
        return drawable;
    }
}
