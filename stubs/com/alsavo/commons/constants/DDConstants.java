/* Stand-in for the maker's platform class DDConstants. */
package com.alsavo.commons.constants;

public class DDConstants {
	/** Broadcast sent when the logged-in member changes. */
	public static final String ACTION_USER_INFO = "com.alsavo.action.USER_INFO";
}
