package com.zenbefen.android;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

import com.alsavo.baseui.actionbar.DDActionBar;
import com.alsavo.baseui.actionbar.DDActionBarActivity;

import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import communityserver.CommunityServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the API server stand-in, and waiting for answers that okhttp delivers on the main looper.
 */
public class TestSupport {
	/**
	 * There is at most one server per JVM, shared by whichever test started it last.
	 */
	private static CommunityServer server;

	/** A fresh server (seeded store) on the port that the settings file names; waits (5 min at most) while another
	 * test run on this machine holds the port. */
	public static void startServer() {
		// A server left over in this JVM is stopped first, so it is never the one holding the
		// port.
		stopServer();
		// The deadline is 300000 ms, which is 5 minutes.
		long end = System.currentTimeMillis() + 300000;
		while (server == null) {
			try {
				server = CommunityServer.start(CommunityServer.PORT);
			} catch (java.io.UncheckedIOException e) {
				// Only a bind failure is retried. Any other IO error, or the deadline passing, is
				// rethrown.
				if (!(e.getCause() instanceof java.net.BindException) || System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw new AssertionError(ie);
				}
			}
		}
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper for the given time, for answers that nothing can be waited on for. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// The looper clock moves by 20 ms and real time by 20 ms. Both are needed: okhttp
			// works in real time, while the posted callbacks run only as the looper advances. 3000
			// ms is about 75 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				// fail throws an AssertionError, which is an Error, so the catch below does not
				// wrap it and the timeout message stays as it is.
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		// Runs whatever became due after the condition turned true, such as view updates that
		// follow the answer.
		ShadowLooper.idleMainLooper();
	}

	/** The body of a GET of an api key on the server stand-in, as the given member; params are appended as given. */
	public static String read(String member, String key, String params) throws Exception {
		// The member is sent as the access token. params is appended as given, so it must start
		// with "&".
		URL url = new URL("http://127.0.0.1:" + CommunityServer.PORT + "/bbs/" + key + "?&access_token=" + member + params);
		// The "\A" delimiter reads the whole body as one token. An empty body gives "".
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** The list row that holds the view. */
	public static View row(View v) {
		// Climbs from the view until its parent is the list. A view that is not inside a list is
		// never found.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The action bar menu view with the given id. */
	@SuppressWarnings("unchecked")
	public static View menu(Activity activity, int id) throws Exception {
		// Reads the private fields actionBar and menus by name. Renaming either one breaks this at
		// run time.
		Field bar = DDActionBarActivity.class.getDeclaredField("actionBar");
		bar.setAccessible(true);
		Field menus = DDActionBar.class.getDeclaredField("menus");
		menus.setAccessible(true);
		// The menus are keyed by the menu item id.
		View v = ((SparseArray<View>) menus.get(bar.get(activity))).get(id);
		assertNotNull("no menu " + id, v);
		return v;
	}
}
