/* Stand-in for the maker's platform class DDUriController: opens in-app "alsavo://" uris. Only the route the module
 * uses is there: alsavo://photos/viewer?position=N opens the image viewer on the list; other uris are logged.
 * Every uri first goes through the platform's filter, DDAdminInfoAuthFilter, and is dropped when it refuses. */
package com.alsavo.dduri;

import android.content.Context;
import android.net.Uri;

import com.alsavo.base.log.MLog;
import com.alsavo.baseui.filter.DDAdminInfoAuthFilter;
import com.alsavo.commons.control.DDController;

import java.util.ArrayList;

public class DDUriController {

	public static void openUri(Context context, String uri, ArrayList<String> list) {
		Uri u = Uri.parse(uri);
		if (!new DDAdminInfoAuthFilter().doFilter(context, u)) {
			return;
		}
		if ("alsavo".equals(u.getScheme()) && "photos".equals(u.getHost()) && "/viewer".equals(u.getPath())) {
			String position = u.getQueryParameter("position");
			DDController.goToImagePager(context, position == null ? 0 : Integer.parseInt(position),
					list.toArray(new String[list.size()]));
		} else {
			MLog.logE("DDUriController: no route for " + uri);
		}
	}
}
