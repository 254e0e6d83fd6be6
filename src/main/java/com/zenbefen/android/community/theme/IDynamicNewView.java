package com.zenbefen.android.community.theme;

import android.widget.TextView;

/**
 * A screen that keeps track of views whose attribute (e.g. "textColor") follows the skin.
 */
public interface IDynamicNewView {
    /**
     * attrName names the view attribute, attrValueResId the resource bound to it.
     */
    void dynamicAddView(TextView view, String attrName, int attrValueResId);
}
