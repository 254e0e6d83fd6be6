/*
 * List-theme settings plus a map from css id to CssStyle, whose lookup falls back to id 3 and then
 * to id 1.
 */
package com.zenbefen.android.community.css;

import java.util.HashMap;

public class ThemeStyle {

	public HashMap<String, CssStyle> cssids;

	public ThemeStyle() {
		showSlide = false;
		columnNum = 1;
		padding = 0;
	}

	public boolean showSlide;// 是否展示幻灯片
	public int slidePicCount;// 幻灯片中的图片张数
	public int slideHeight;// 幻灯片图片的高度
	
	public int columnNum;// 列表板块列表的列数
	public int padding;// 列表每板块之间的间隙

	/**
	 * Replaces any earlier map with a fresh copy, so later changes to items do not reach it.
	 */
	public void putAll(HashMap<String, CssStyle> items) {
		cssids = new HashMap<String, CssStyle>();
		cssids.putAll(items);
	}

	/**
	 * For example, get of 7 with keys 1 and 3 returns the style for 3. If no map was set, the
	 * exception is caught and the result is null.
	 */
	public CssStyle get(String cssid) {
		CssStyle cssStyle = null;
		try {
			if (cssids != null && cssids.containsKey(cssid)) {
				cssStyle = cssids.get(cssid);
			} else {
				if (cssids.containsKey("3")) {
					cssStyle = cssids.get("3");
				} else {
					cssStyle = cssids.get("1");
				}

			}
		} catch (Exception e) {
		}

		return cssStyle;
	}
}
