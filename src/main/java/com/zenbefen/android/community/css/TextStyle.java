/*
 * Serializable layout and type settings for one text element: position, size, font, colors,
 * spacing, line limit and alignment.
 */
package com.zenbefen.android.community.css;

import java.io.Serializable;

public class TextStyle implements Serializable {

	private static final long serialVersionUID = 1L;
	public int x, y, width, height;
	public float fontSize;
	public String textColor;
	public String backgroundColor;
	public float leading;// 行距
	public int marginRight;
	public int paddingLeft;
	public int numberOfLines;
	public float alpha;
	public int gravity;
	public int textbold;
	public String mark;
	public int layoutAlign;//位置（0居左，1居右，2，居上3居下，4居中，5 横向居中 6 纵向居中，7居左上，8居右上，9、居左下，10、居右下）

	public TextStyle() {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		// Alpha is the only field given a non-default value, -1; the zeros match Java's defaults.
		alpha = -1;
	}
}
