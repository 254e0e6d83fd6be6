/* Stand-in for the maker's platform class DDTitleContent: a navigation bar title, text or a drawable. */
package com.alsavo.commons.config;

import java.io.Serializable;

public class DDTitleContent implements Serializable {
	public String text;
	public String drawable;
}
