/* Stand-in for the maker's platform class DDColor: a settings colour, {"rgb":"#RRGGBB","alpha":0..1}. */
package com.alsavo.commons.config;

import android.graphics.Color;

import java.io.Serializable;

public class DDColor implements Serializable {
	public String rgb;
	public double alpha = 1;

	/** rgb with alpha as an ARGB int. */
	public int getColor() {
		int color = Color.parseColor(rgb);
		return ((int) Math.round(alpha * 255) << 24) | (color & 0xffffff);
	}
}
