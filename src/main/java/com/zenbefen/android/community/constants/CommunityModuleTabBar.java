/*
 * Serializable tab bar settings: two text colors, one text size and four CommunityModuleTab
 * entries.
 */
package com.zenbefen.android.community.constants;

import com.alsavo.commons.config.DDColor;

import java.io.Serializable;

public class CommunityModuleTabBar implements Serializable {
    public DDColor textCurColor, textNorColor;
    public int textSize;
    public CommunityModuleTab home, section, uCenter, message;
}
