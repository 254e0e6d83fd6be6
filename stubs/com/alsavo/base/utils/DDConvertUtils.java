/* Stand-in for the maker's platform class DDConvertUtils: text to number. */
package com.alsavo.base.utils;

public class DDConvertUtils {

	/** The number in the text, 0 when it is not one. */
	public static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
