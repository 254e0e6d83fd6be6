/*
 * Serializable holder for one community tab's title and its two DDHomeBg icon values.
 */
package com.zenbefen.android.community.constants;

import com.alsavo.commons.config.DDHomeBg;

import java.io.Serializable;

public class CommunityModuleTab implements Serializable {
    public DDHomeBg moduleIcon, modulePreIcon;
    public String titleText;
}
