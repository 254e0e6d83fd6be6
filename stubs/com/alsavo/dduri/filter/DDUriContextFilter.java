/* Stand-in for the maker's platform interface DDUriContextFilter: decides whether a uri may be opened. */
package com.alsavo.dduri.filter;

import android.content.Context;
import android.net.Uri;

public interface DDUriContextFilter {
	boolean doFilter(Context context, Uri uri);
}
