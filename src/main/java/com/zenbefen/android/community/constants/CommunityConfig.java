/*
 * Serializable holder of a single public CommunityModuleTabBar field, tabBar.
 */
package com.zenbefen.android.community.constants;

import java.io.Serializable;

public class CommunityConfig implements Serializable {

    public CommunityModuleTabBar tabBar;

}
