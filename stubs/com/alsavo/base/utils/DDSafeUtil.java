/* Stand-in for the maker's platform class DDSafeUtil: the platform decodes its own config files here; no decoder is
 * rebuilt, the bytes are handed back as they are (the module's style file ships as plain JSON). */
package com.alsavo.base.utils;

import android.content.Context;

public class DDSafeUtil {

	public static byte[] dd(Context context, byte[] data) {
		return data;
	}
}
