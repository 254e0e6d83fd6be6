/* Stand-in for the maker's platform share sheet com.alsavo.baseui.share.DDShareGridMenuView: the platform's share
 * channels are not here, so showMenu opens Android's ACTION_SEND chooser with the title, brief and link. */
package com.alsavo.baseui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DDShareGridMenuView {

	public static void showMenu(Context context, String title, String brief, String url, String picUrl) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, title + "\n" + brief + "\n" + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
