/*
 * Tests voice playback end to end. Taps in the thread screen, or on a NewAudioViewLayout row,
 * start AudioService, and the tests then check player state, icons, the notification and
 * broadcasts. setUp starts the local server, registers the voice URL with the shadow player and
 * captures each newly created MediaPlayer into player, so that field holds the newest one. Service
 * intents are only acted on when deliver() runs, so waits that depend on the service go through
 * this class's waitFor, which calls deliver() on every poll. tearDown destroys any service still
 * alive and then stops the server.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsavo.baseui.user.DDMemberManager;
import com.zenbefen.android.TestSupport;
import com.zenbefen.android.community.constants.AudioService;
import com.zenbefen.android.community.constants.SharedPreferenceService;
import com.zenbefen.android.factory.ui.views.CommunityAudioViewLayout;
import com.zenbefen.android.factory.views.NewAudioViewLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice playback: the thread's voice item and NewAudioViewLayout drive AudioService, which plays through Android's
 * MediaPlayer (Robolectric's shadow is the device: the voice URL is registered with it as a 3 s track).
 * Android's own part for services is done by deliver(): the started and stopped service intents reach AudioService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AudioTest {
	/**
	 * This must be the exact string registered in setUp. The thread test also compares the
	 * player's data source against it.
	 */
	private static final String VOICE = "http://127.0.0.1:18080/files/seed/voice1.wav";

	/**
	 * Null while no service runs. deliver() creates it on the first started intent and clears it
	 * when the service stops, and the "stopped" and "closed" waits poll exactly this.
	 */
	private ServiceController<AudioService> service;
	/**
	 * Counts the delivered start intents within one test, so each startCommand gets a new id.
	 */
	private int startId;
	/**
	 * Replaced by the create listener whenever a new MediaPlayer is made, for example on a retry.
	 * This is why tests copy it to a local before stopping and then check the old instance.
	 */
	private MediaPlayer player;
	private Context app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// The MediaInfo arguments are the duration and the preparation delay: a 3000 ms track that
		// takes 100 ms to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(3000, 100));
		// The listener runs for every MediaPlayer constructed, so player always points at the
		// latest one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		// the device: this app's task is in front (AudioService's progress loop asks)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, CommunityNoteDetailActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@After
	public void tearDown() {
		if (service != null) {
			// A service left running by a test is destroyed here, so none carries over into the
			// next test.
			service.destroy();
		}
		TestSupport.stopServer();
	}

	/** Android's part: hands the started service intents to AudioService, and ends it when it is stopped. */
	private void deliver() {
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			if (service == null) {
				// The service is created only once, from the first intent. Every queued intent,
				// including the first, then goes through startCommand, as Android calls
				// onStartCommand for each start of a running service.
				service = Robolectric.buildService(AudioService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		// The service ends on either an outside stop or stopSelf. Each call to
		// getNextStoppedService consumes one queued stop intent.
		if (service != null && (shadowApp.getNextStoppedService() != null || shadowOf(service.get()).isStoppedBySelf())) {
			service.destroy();
			service = null;
		}
	}

	/** Waits as TestSupport.waitFor does, with Android delivering the service intents meanwhile. */
	private void waitFor(String what, Callable<Boolean> condition) {
		TestSupport.waitFor(what, () -> {
			// Delivering before each check lets the service react to intents sent by the UI
			// between looper runs.
			deliver();
			return condition.call();
		});
	}

	private ShadowMediaPlayer.State state() {
		return shadowOf(player).getState();
	}

	private static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	private static <T extends View> T find(View view, Class<T> cls, String text) {
		// The search is depth-first and returns the first match in child order. With a text, cls
		// must be a TextView type for the cast to hold, and the match is a substring match.
		if (cls.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T v = find(((ViewGroup) view).getChildAt(i), cls, text);
				if (v != null) return v;
			}
		}
		return null;
	}

	private static void click(View v) {
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	/** Main screen -> forum 摄影天地 -> thread 102, as a member taps through them; returns its controller. */
	private ActivityController<CommunityNoteDetailActivity> openThread() throws Exception {
		// The member is logged in before launch, so the screens' requests carry member 2.
		DDMemberManager.login("2");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher is opened only for the activity it starts, which is the main screen.
		final Activity main = open(shadowOf(open(launch)).getNextStartedActivity());
		// The forum name appears only after the server answers, so the test waits for it before
		// clicking.
		TestSupport.waitFor("forums", () -> find(main.getWindow().getDecorView(), TextView.class, "摄影天地") != null);
		click(find(main.getWindow().getDecorView(), TextView.class, "摄影天地"));
		final Activity forum = open(shadowOf(main).getNextStartedActivity());
		TestSupport.waitFor("threads", () -> find(forum.getWindow().getDecorView(), TextView.class, "新手求推荐镜头") != null);
		click(find(forum.getWindow().getDecorView(), TextView.class, "新手求推荐镜头"));
		Intent intent = shadowOf(forum).getNextStartedActivity();
		// The detail screen is kept as a controller so a test can later pause, stop and destroy
		// it.
		ActivityController<CommunityNoteDetailActivity> detail =
				Robolectric.buildActivity(CommunityNoteDetailActivity.class, intent).setup().visible();
		final View root = detail.get().getWindow().getDecorView();
		// The voice item is added only after the thread's data arrives.
		TestSupport.waitFor("voice item", () -> find(root, CommunityAudioViewLayout.class, null) != null);
		return detail;
	}

	private static View voiceButton(Activity detail) {
		// the bubble inside the view (the view itself carries the same id in its screen layout)
		return find(detail.getWindow().getDecorView(), CommunityAudioViewLayout.class, null).getChildAt(0).findViewById(R.id.community_audio_layout);
	}

	private static ImageView voiceIcon(Activity detail) {
		// The icon's drawable shows the state: an AnimationDrawable while playing, and the
		// audio_player_icon resource when paused.
		return (ImageView) find(detail.getWindow().getDecorView(), CommunityAudioViewLayout.class, null).findViewById(R.id.community_audio_btn);
	}

	@Test
	public void threadVoiceItemPlaysItsUrl() throws Exception {
		Activity detail = openThread().get();
		voiceButton(detail).performClick();
		// The first tap starts playback. The shadow reports STARTED once preparation, 100 ms of
		// looper time, is done.
		waitFor("playing", () -> player != null && state() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(VOICE), shadowOf(player).getDataSource());
		assertTrue(voiceIcon(detail).getDrawable() instanceof AnimationDrawable);
		// a state broadcast without a state changes no icon
		app.sendBroadcast(new Intent(app.getPackageName() + ".media.state"));
		// The broadcast is dispatched on the main looper, so idling it runs the receivers before
		// the check.
		ShadowLooper.idleMainLooper();
		assertTrue(voiceIcon(detail).getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void replyVoiceThatFailsToLoadIsNotShownPlaying() throws Exception {
		// the reply in the thread gets a voice that the device cannot load
		RequestBody file = RequestBody.create(MediaType.parse("audio/aac"), new byte[2048]);
		// Uploads a 2048-byte aac file as the voice of post 203, as member 2, and waits
		// synchronously for the answer.
		new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18080/bbs/bbs_post_update?&access_token=2&post_id=203")
				.post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("audios[0]", "reply.aac", file).build()).build()).execute().close();
		// The reply's voice URL is the m3u8 field of the first video in the first post of thread
		// 102's index. Registering an IOException for it makes preparing that source fail.
		String url = new JSONArray(TestSupport.read("2", "bbs_post_index", "&post_fid=102")).getJSONObject(0)
				.getJSONArray("videos").getJSONObject(0).getString("m3u8");
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("Prepare failed"));
		final ListView list = find(openThread().get().getWindow().getDecorView(), ListView.class, null);
		TestSupport.waitFor("reply voice", () -> replyVoice(list) != null);
		// The reply voice layout's first child is the tapped item.
		replyVoice(list).getChildAt(0).performClick();
		// A failed load ends with the player released, in the END state. The icon must then not be
		// animating.
		TestSupport.waitFor("player released", () -> player != null && state() == ShadowMediaPlayer.State.END);
		ImageView icon = (ImageView) replyVoice(list).findViewById(R.id.community_audio_btn);
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);
	}

	private static ViewGroup replyVoice(ListView list) {
		// Only the list rows currently laid out are scanned. The first row whose
		// detail_audio_layout has children is returned, and the result is null until such a row is
		// shown.
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup voice = (ViewGroup) list.getChildAt(i).findViewById(R.id.detail_audio_layout);
			if (voice != null && voice.getChildCount() > 0) {
				return voice;
			}
		}
		return null;
	}

	@Test
	public void pauseResumeCallAndStopAsTheThreadShows() throws Exception {
		ActivityController<CommunityNoteDetailActivity> controller = openThread();
		Activity detail = controller.get();
		voiceButton(detail).performClick();
		waitFor("playing", () -> player != null && state() == ShadowMediaPlayer.State.STARTED);

		// Each tap on the same bubble toggles playback: pause, then resume.
		voiceButton(detail).performClick();
		waitFor("paused", () -> state() == ShadowMediaPlayer.State.PAUSED);
		// getCreatedFromResId identifies the static paused icon by its resource.
		assertEquals(R.drawable.audio_player_icon, shadowOf(voiceIcon(detail).getDrawable()).getCreatedFromResId());

		voiceButton(detail).performClick();
		waitFor("resumed", () -> state() == ShadowMediaPlayer.State.STARTED);
		assertTrue(voiceIcon(detail).getDrawable() instanceof AnimationDrawable);

		// a call rings: the service pauses and the item shows it; the next tap resumes
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		// Changing the shadow's call state notifies registered phone-state listeners. The waits
		// below then expect a pause, and on the next tap a resume.
		waitFor("call pause", () -> state() == ShadowMediaPlayer.State.PAUSED);
		assertEquals(R.drawable.audio_player_icon, shadowOf(voiceIcon(detail).getDrawable()).getCreatedFromResId());
		voiceButton(detail).performClick();
		waitFor("resumed after call", () -> state() == ShadowMediaPlayer.State.STARTED);

		// leaving the thread stops the service: the player is released
		MediaPlayer played = player;
		// Ending the activity's lifecycle stops the service. deliver() sees the stop and sets
		// service to null.
		controller.pause().stop().destroy();
		waitFor("stopped", () -> service == null);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
		// The static playing flag is cleared when the service ends.
		assertFalse(AudioService.playing);
		// and the voice item's receivers are released
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(app.getPackageName() + ".media.state")).size());
	}

	/** NewAudioViewLayout as a player row: it names the voice, AudioService plays it, the notification follows. */
	private NewAudioViewLayout playInRow() {
		// The row is built directly with a context, the preferences and the id "102".
		// registerReceiver() comes before the tap so the row receives the state broadcasts that
		// swap its icon.
		NewAudioViewLayout row = new NewAudioViewLayout(app, SharedPreferenceService.getInstance(app), "102");
		row.setUrl(VOICE);
		row.setName("新手求推荐镜头");
		row.registerReceiver();
		// Tapping the row's layout starts AudioService for the URL and name set above.
		row.findViewById(R.id.audio_new_layout).performClick();
		waitFor("playing", () -> player != null && state() == ShadowMediaPlayer.State.STARTED);
		return row;
	}

	private View notification() {
		// Reads the notification posted with id 1. Its RemoteViews are applied into real views so
		// the buttons can be found and clicked, and the method returns null when no such
		// notification is posted.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
	}

	private static int icon(NewAudioViewLayout row) {
		return shadowOf(((ImageView) row.findViewById(R.id.audio_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void notificationPauseResumeAndClose() {
		NewAudioViewLayout row = playInRow();
		View shown = notification();
		assertEquals("新手求推荐镜头", ((TextView) shown.findViewById(R.id.notify_title)).getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.notify_pause).getVisibility());
		// The row shows audio_off while playing and audio_on while paused or closed.
		assertEquals(R.drawable.audio_off, icon(row));

		shown.findViewById(R.id.notify_pause).performClick();
		waitFor("paused", () -> state() == ShadowMediaPlayer.State.PAUSED);
		assertEquals(R.drawable.audio_on, icon(row));
		// The notification is fetched again because pausing posts a new one with the play button
		// visible.
		shown = notification();
		assertEquals(View.VISIBLE, shown.findViewById(R.id.notify_play).getVisibility());

		shown.findViewById(R.id.notify_play).performClick();
		waitFor("resumed", () -> state() == ShadowMediaPlayer.State.STARTED);
		assertEquals(R.drawable.audio_off, icon(row));

		MediaPlayer played = player;
		// Cancel removes the notification, and the service stops, which the wait on service ==
		// null confirms.
		notification().findViewById(R.id.notify_cancel).performClick();
		waitFor("closed", () -> service == null);
		assertNull(notification());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
		assertEquals(R.drawable.audio_on, icon(row));
		// a call after the close reaches no service
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertFalse(broadcast(".telephone"));
	}

	private boolean broadcast(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ((app.getPackageName() + action).equals(intent.getAction())) return true;
		}
		return false;
	}

	@Test
	public void streamErrorIsTriedOnceMoreToItsEnd() {
		playInRow();
		MediaPlayer first = player;
		// the device: the stream breaks off
		shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// Clearing the log here means the ".complete" found below comes from the retry, not from
		// the first player.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		waitFor("played again", () -> player != first && state() == ShadowMediaPlayer.State.STARTED);
		// Four seconds of looper time is more than the 3000 ms track, so the second player reaches
		// PLAYBACK_COMPLETED.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, state());
		assertTrue(broadcast(".complete"));
	}

	@Test
	public void stateBroadcastWithoutAStateLeavesTheRowAsItIs() {
		NewAudioViewLayout row = playInRow();
		app.sendBroadcast(new Intent(app.getPackageName() + ".media.state"));
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.audio_off, icon(row));
	}

	@Test
	public void seekAndProgressBroadcasts() throws Exception {
		NewAudioViewLayout row = playInRow();
		SeekBar bar = (SeekBar) row.findViewById(R.id.audio_seekbar);
		// the clock stands still from here, so only the seek moves the 3 s track
		app.sendBroadcast(new Intent(app.getPackageName() + ".seekBar").putExtra("seekBarPosition", 60));
		ShadowLooper.idleMainLooper();
		assertEquals(1800, player.getCurrentPosition());
		// the progress loop reports it (every 200 ms) and the row's bar follows
		long end = System.currentTimeMillis() + 5000;
		while (bar.getProgress() != 60 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(60, bar.getProgress());
	}
}
