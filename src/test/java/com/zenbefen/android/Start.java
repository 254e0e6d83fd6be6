/*
 * Launches the app under Robolectric the way a device would and records what its main screen
 * shows. The test starts the local CommunityServer and resolves the manifest's launch intent. It
 * runs the launcher activity, then builds the activity that the launcher started. After letting
 * the main looper run for three seconds so server answers can arrive, it prints every shown text
 * and draws the window into a PNG. The server is stopped in finally, even when a step throws.
 */
package com.zenbefen.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part only. Starts the API server stand-in, lets Robolectric create the
 * Application from the manifest, starts the launcher as Android would, follows its intent to the main screen,
 * prints the texts it shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		try {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			// setup() takes the launcher through create, start and resume, which is where it
			// starts the next screen. getNextStartedActivity then returns that intent, or null if
			// no activity was started.
			Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
			Intent next = shadowOf(launcher).getNextStartedActivity();
			// visible() attaches and lays out the window at the configured 360x640dp. This gives
			// the decor view the nonzero size that Bitmap.createBitmap needs below.
			final Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().visible().get();
			// This is a fixed wait because nothing signals when the screen's requests have been
			// answered.
			TestSupport.idle(3000);
			for (String text : texts(screen.getWindow().getDecorView())) {
				System.out.println(text);
			}
			View root = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			// mkdirs lets the first run write the file when no target folder exists yet. Its
			// result is not checked.
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			TestSupport.stopServer();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// Resolves the activity class from the intent's component name. An intent without a
		// component fails here with a NullPointerException.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** The texts of the shown TextViews, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// The walk is depth-first in child order. A view that is not shown cuts off its whole
		// subtree, and TextViews with empty text are skipped.
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
