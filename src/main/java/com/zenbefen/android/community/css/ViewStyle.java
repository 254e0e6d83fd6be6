/*
 * Serializable position, size, border and background settings for a view.
 */
package com.zenbefen.android.community.css;

import java.io.Serializable;

/**View样式*/
public class ViewStyle implements Serializable{

	private static final long serialVersionUID = -2441459878922621058L;
	public int x,y;
	public float width,height,borderWidth;
	public String borderColor,backgroundColor;
}
