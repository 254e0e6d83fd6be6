/* Stand-in for the maker's platform class DDHomeBg: a settings background or icon, either a colour
 * {"color":DDColor} or a drawable resource named {"drawable":"name"}. */
package com.alsavo.commons.config;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;

public class DDHomeBg implements Serializable {
	public DDColor color;
	public String drawable;

	/** The named drawable, else the colour, else null. */
	public Drawable getDrawable(Context context) {
		if (!TextUtils.isEmpty(drawable)) {
			int id = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
			return context.getResources().getDrawable(id);
		}
		return color == null ? null : new ColorDrawable(color.getColor());
	}
}
