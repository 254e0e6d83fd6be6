/* Stand-in for the maker's platform class DDNavBar: the settings of a navigation bar. */
package com.alsavo.commons.config;

import java.io.Serializable;

public class DDNavBar implements Serializable {
	public DDHomeBg bg;
	public DDColor textColor;
	public int textSize;
	public DDTitleContent titleContent;
}
