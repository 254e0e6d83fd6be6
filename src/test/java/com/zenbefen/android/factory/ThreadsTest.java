/*
 * Drives the app under Robolectric through thread screens opened from the home tab, and checks
 * both what the screens show and what the local HTTP server returns afterwards. Before each test
 * the @Before hook starts the server and signs member "2" in, and the @After hook stops it. Tests
 * reach a thread through openThread, which opens the launcher activity, then the main activity it
 * starts, then the detail screen; open builds each screen from an intent that an earlier screen
 * recorded or from the launch intent. Screen state is polled with TestSupport.waitFor over find,
 * scrollTo and list, which walk the shown view tree, and server state is read back through
 * TestSupport.read or praiseNum.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsavo.baseui.user.DDMemberManager;
import com.zenbefen.android.Start;
import com.zenbefen.android.TestSupport;
import com.zenbefen.android.community.bean.BrowsingRecordBean;
import com.zenbefen.android.community.bean.FavorBean;
import com.zenbefen.android.community.images.ImageViewerActivity;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6, threads and replies, from the home tab's thread rows against the server stand-in: reading a thread, praise,
 * deleting one's comment, pictures and video, reply, favourite, and the empty reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

	@Before
	public void server() {
		TestSupport.startServer();
		// Tests that must start signed out call login("") again in their own body, which overrides
		// this sign-in.
		DDMemberManager.login("2");
	}

	@After
	public void stop() {
		// JUnit runs this after every test, failing ones included, so each startServer in the
		// @Before hook is paired with a stop.
		TestSupport.stopServer();
	}

	@Test
	public void threadOpenedFromHomeShowsItsFloorsAndIsRecorded() throws Exception {
		final Activity detail = openThread("周末拍的晚霞");
		waitText(detail, "真好看！");
		assertNotNull(scrollTo(detail, "构图不错，欢迎多分享。"));
		assertNotNull(scrollTo(detail, "谢谢！"));

		// The visit is stored in the local database under the signed-in member's id, so exactly
		// one row for user 2 shows that opening the thread added a single record.
		List<BrowsingRecordBean> records = Util.getFinalDb(detail).findAllByWhere(BrowsingRecordBean.class, "userId='2'");
		assertEquals(1, records.size());
		assertEquals("101", records.get(0).getPostId());
		assertEquals("周末拍的晚霞", records.get(0).getTitle());

		// "only the author": 101's floors are by 3 and 1, so none is left
		menu(detail, R.drawable.community_just_lz).performClick();
		// floors counts only the wrapped adapter's items, so header views of the list never keep
		// the count above zero.
		TestSupport.waitFor("author's floors", () -> floors(detail) == 0);
		assertNull(find(detail.getWindow().getDecorView(), "构图不错，欢迎多分享。"));
	}

	@Test
	public void praiseAndUnpraiseChangeTheCountOnTheServer() throws Exception {
		final Activity detail = openThread("周末拍的晚霞");
		View like = detail.findViewById(R.id.communitynote_detail_footer_like_layout);

		like.performClick();
		// The seed must give thread 101 two praises for these waits: the first click takes the
		// count to 3 and the second takes it back to 2.
		TestSupport.waitFor("praise", () -> praiseNum("101") == 3);
		TestSupport.waitFor("praiser shown", () -> find(detail.findViewById(R.id.header_attention_autoll), "小李") != null);

		like.performClick();
		TestSupport.waitFor("un-praise", () -> praiseNum("101") == 2);
		TestSupport.waitFor("praiser gone", () -> find(detail.findViewById(R.id.header_attention_autoll), "小李") == null);
	}

	@Test
	public void praiseWaitingForSignInIsSentOnce() throws Exception {
		// With an empty member id, the taps below go through the sign-in screen that signIn fills
		// in.
		DDMemberManager.login("");
		Activity detail = openThread("新手求推荐镜头");
		// Read before the tap, so the expected count is relative to whatever the seed left on 102
		// rather than a fixed number.
		final int praised = praiseNum("102") + 1;
		detail.findViewById(R.id.communitynote_detail_footer_like_layout).performClick();
		signIn(detail, "2");
		TestSupport.waitFor("praise", () -> praiseNum("102") == praised);
		// Idling after the count is reached gives a duplicate praise time to arrive, so the assert
		// below would catch it.
		TestSupport.idle(500);
		assertEquals(praised, praiseNum("102"));
	}

	@Test
	public void replyWaitingForSignInOpensOneEditor() throws Exception {
		DDMemberManager.login("");
		Activity detail = openThread("新手求推荐镜头");
		// Lets the thread finish loading before the footer is tapped.
		TestSupport.idle(500);
		detail.findViewById(R.id.communitynote_detail_footer_comment).performClick();
		signIn(detail, "2");
		TestSupport.idle(300);
		// getNextStartedActivity removes intents in the order they were started, so the first one
		// must be the editor and a second call must find nothing, which proves only one editor was
		// opened.
		assertEquals(CommunityReplyEditActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void ownCommentIsDeletedAsTheConfigAllows() throws Exception {
		final Activity detail = openThread("周末拍的晚霞");
		// someone else's comment: no delete offered, the tap opens the floor to answer it
		tapText((TextView) waitText(detail, "下次一起去拍"));
		// No dialog means the screen offered no delete for someone else's comment.
		assertNull(ShadowAlertDialog.getLatestDialog());
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommunityPostDetailActivity.class.getName(), answer.getComponent().getClassName());
		// "303" is the seeded id of the tapped comment, passed inside the "extra" bundle.
		assertEquals("303", answer.getBundleExtra("extra").getString("reply_id"));

		// one's own comment (can_delete_my_comment is "1"): reply or delete
		tapText((TextView) scrollTo(detail, "谢谢！"));
		// Item 1 of the own-comment dialog is the delete choice, and the positive button of the
		// next dialog confirms it.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server check comes first; the screen check that follows then also needs the list to
		// have reloaded.
		TestSupport.waitFor("deleted", () -> !TestSupport.read("2", "bbs_get_post_comment", "&post_id=201").contains("谢谢！"));
		TestSupport.waitFor("list refreshed", () -> scrollTo(detail, "下次一起去拍") != null && find(detail.getWindow().getDecorView(), "谢谢！") == null);
	}

	@Test
	public void pictureAndVideoOpenInTheirViewers() throws Exception {
		// the seed has no video: the author adds one to the thread as the upload service does
		RequestBody video = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("videos[]", "clip.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[64])).build();
		// The upload goes straight to the local server with access token 2, acting as the thread's
		// author.
		new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18080/bbs/bbs_post_update?&access_token=2&post_id=101")
				.post(video).build()).execute().close();
		// The m3u8 address the server assigns is kept so the player's URI can be compared with it.
		String videoUrl = new JSONObject(TestSupport.read("2", "bbs_post_detail", "&post_id=101")).getJSONArray("videos").getJSONObject(0).getString("m3u8");

		Activity detail = openThread("周末拍的晚霞");
		((ViewGroup) detail.findViewById(R.id.header_pic_ll)).getChildAt(1).performClick();
		// a device's networks carry type names (Robolectric's have none), and the viewer reads them
		for (NetworkInfo network : detail.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			// mTypeName is a private field of NetworkInfo, so it is set by reflection: WIFI
			// networks get "WIFI" and every other type gets "MOBILE".
			ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		// The viewer is built only now, after the type names are set, so they are already in place
		// when setup() creates it.
		final Activity viewer = open(shadowOf(detail).getNextStartedActivity());
		assertEquals(ImageViewerActivity.class, viewer.getClass());
		// Child 1 of the picture row is the second picture, so with two pictures in the thread the
		// counter reads "2/2".
		assertTrue(Start.texts(viewer.getWindow().getDecorView()).contains("2/2"));
		final PhotoView photo = (PhotoView) viewer.findViewById(R.id.image_viewer_img);
		// the placeholder is a drawable resource; the downloaded picture is a bitmap made from no resource
		TestSupport.waitFor("picture", () -> photo.getDrawable() instanceof BitmapDrawable
				&& shadowOf(photo.getDrawable()).getCreatedFromResId() != ImageLoaderUtil.loading_400);

		detail.findViewById(R.id.video_item_iv).performClick();
		Activity player = open(shadowOf(detail).getNextStartedActivity());
		VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(videoUrl, shadowOf(videoView).getVideoURIString());
		// The player is expected to start at once, without a further tap.
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
	}

	@Test
	public void voiceFloorInAVideoFloorsRowShowsNoVideo() throws Exception {
		// floor 201 (member 3's) gets a video, the author (member 2) adds a floor with a voice
		upload("3", "201", "videos[]", "clip.mp4");
		// Creates a new floor under thread 101 as member 2; its order_id is then used as the post
		// id for the voice upload.
		String voiceFloor = new JSONObject(TestSupport.read("2", "bbs_post_create", "&post_fid=101&content=" + URLEncoder.encode("海浪声", "UTF-8"))).getString("order_id");
		upload("2", voiceFloor, "audios[]", "voice.aac");
		Activity detail = openThread("周末拍的晚霞");
		// The seeded floor row shows its video layout once member 3's floor has a video.
		assertEquals(View.VISIBLE, TestSupport.row(waitText(detail, "真好看！")).findViewById(R.id.detail_video_layout).getVisibility());

		// only the author's floors: the voice floor takes the first row
		TestSupport.menu(detail, CommunityNoteDetailActivity.OWERN_OPERATE).performClick();
		// The filter leaves exactly one floor, the new voice floor, because the author's seeded
		// floors were already gone in the first test.
		TestSupport.waitFor("the author's floors", () -> floors(detail) == 1 && scrollTo(detail, "海浪声") != null);
		View row = TestSupport.row(find(detail.getWindow().getDecorView(), "海浪声"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.detail_audio_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.detail_video_layout).getVisibility());
	}

	@Test
	public void replyToAFloorIsListed() throws Exception {
		final Activity detail = openThread("周末拍的晚霞");
		// Clicking the whole row, not its text, opens the floor screen.
		TestSupport.row(waitText(detail, "构图不错，欢迎多分享。")).performClick();
		final Activity floor = open(shadowOf(detail).getNextStartedActivity());
		TestSupport.waitFor("floor", () -> find(floor.getWindow().getDecorView(), "构图不错，欢迎多分享。") != null);

		floor.findViewById(R.id.pdc_footer_reply_layout).performClick();
		// The floor screen starts the editor for a result, so the intent is taken from the
		// for-result queue.
		Intent replyIntent = shadowOf(floor).getNextStartedActivityForResult().intent;
		Activity reply = open(replyIntent);
		((EditText) reply.findViewById(R.id.comment_edit_input)).setText("光线真柔和");
		reply.findViewById(R.id.comment_submit_to_layout).performClick();
		// The reply screen finishes itself once the server has accepted the reply.
		TestSupport.waitFor("reply sent", () -> reply.isFinishing());

		// 202 is the post id of the floor being answered.
		assertTrue(TestSupport.read("2", "bbs_get_post_comment", "&post_id=202").contains("光线真柔和"));
		// the thread's list refreshes through the CommunityNote_Updata broadcast
		TestSupport.waitFor("reply in the thread", () -> scrollTo(detail, "光线真柔和") != null);
		// the floor's list gets the reply screen's result
		shadowOf(floor).receiveResult(replyIntent, shadowOf(reply).getResultCode(), null);
		// Without receiveResult the floor screen would never learn of the reply, since Robolectric
		// does not deliver results on its own.
		TestSupport.waitFor("reply on the floor", () -> scrollTo(floor, "光线真柔和") != null);
	}

	@Test
	public void favouriteIsKeptInTheLocalList() throws Exception {
		Activity detail = openThread("周末拍的晚霞");
		// The overflow button is found by the drawable it was created from, and its popup is read
		// from the application's shadow.
		menu(detail, R.drawable.navbar_setting_selector).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

		popup.findViewById(R.id.communitynote_operate_faver_layout).performClick();
		List<FavorBean> favours = FavoriteUtil.getFavorList(Util.getFinalDb(detail));
		assertEquals(1, favours.size());
		assertEquals("101", favours.get(0).getData_id());
		assertEquals("周末拍的晚霞", favours.get(0).getTitle());

		// The second toggle reuses the popup view captured the first time and must remove the
		// favourite again.
		menu(detail, R.drawable.navbar_setting_selector).performClick();
		popup.findViewById(R.id.communitynote_operate_faver_layout).performClick();
		assertTrue(FavoriteUtil.getFavorList(Util.getFinalDb(detail)).isEmpty());
	}

	@Test
	public void emptyReplyIsRefused() throws Exception {
		Activity detail = openThread("周末拍的晚霞");
		TestSupport.row(waitText(detail, "构图不错，欢迎多分享。")).performClick();
		Activity floor = open(shadowOf(detail).getNextStartedActivity());
		TestSupport.waitFor("floor", () -> find(floor.getWindow().getDecorView(), "构图不错，欢迎多分享。") != null);
		floor.findViewById(R.id.pdc_footer_reply_layout).performClick();
		Activity reply = open(shadowOf(floor).getNextStartedActivityForResult().intent);

		// nothing typed: the screen sends nothing and stays
		reply.findViewById(R.id.comment_submit_to_layout).performClick();
		// A fixed idle instead of waitFor, because the expected outcome is that nothing happens.
		TestSupport.idle(500);
		assertFalse(reply.isFinishing());

		// blanks only: the server refuses and says why
		((EditText) reply.findViewById(R.id.comment_edit_input)).setText("   ");
		reply.findViewById(R.id.comment_submit_to_layout).performClick();
		// Blanks pass the screen's own check, so the request is sent and the screen finishes after
		// the server refuses it.
		TestSupport.waitFor("refusal", () -> reply.isFinishing());
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// "[]" means the floor still has no comments on the server.
		assertEquals("[]", TestSupport.read("2", "bbs_get_post_comment", "&post_id=202"));
	}

	// ---- helpers

	/** Taps the comment part (the last link) of a comment line. */
	private static void tapText(TextView line) {
		// An empty span array would throw on the next line, so the line must carry at least one
		// link.
		ClickableSpan[] links = ((Spanned) line.getText()).getSpans(0, line.getText().length(), ClickableSpan.class);
		links[links.length - 1].onClick(line);
	}

	/** Adds a file to a post as the upload service does, as the given member. */
	private static void upload(String member, String postId, String field, String name) throws Exception {
		// The body is 64 zero bytes; only the field name and file name tell the server what kind
		// of file it is.
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart(field, name, RequestBody.create(MediaType.parse("application/octet-stream"), new byte[64])).build();
		new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18080/bbs/bbs_post_update?&access_token=" + member
				+ "&post_id=" + postId).post(body).build()).execute().close();
	}

	/** The floors in a thread screen's list. */
	private static int floors(Activity detail) {
		// list returns the first shown list in depth-first order, so a screen with several lists
		// is read through its first one.
		ListAdapter adapter = ((AbsListView) list(detail.getWindow().getDecorView())).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	/** Signs in on the sign-in screen that the screen opens (half a second after the tap). */
	private static void signIn(Activity screen, String member) throws Exception {
		// 600 ms is longer than the half-second delay before the sign-in screen is started.
		TestSupport.idle(600);
		Activity login = open(shadowOf(screen).getNextStartedActivity());
		((EditText) login.findViewById(R.id.dd_login_member_id)).setText(member);
		login.findViewById(R.id.dd_login_button).performClick();
	}

	/** Opens the main screen and clicks the home tab's row of that thread title. */
	private static Activity openThread(final String title) throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Activity launcher = open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
		final Activity main = open(shadowOf(launcher).getNextStartedActivity());
		// homeRow must also be non-null, because text matched outside a view_item_layout row would
		// leave nothing to click.
		TestSupport.waitFor("home row", () -> scrollTo(main, title) != null && homeRow(find(main.getWindow().getDecorView(), title)) != null);
		homeRow(find(main.getWindow().getDecorView(), title)).performClick();
		final Activity detail = open(shadowOf(main).getNextStartedActivity());
		// The detail screen counts as loaded once the title shows anywhere in its window.
		TestSupport.waitFor("thread", () -> find(detail.getWindow().getDecorView(), title) != null);
		return detail;
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		// setup() runs create, start and resume, and visible() attaches the window; without it
		// isShown would stay false and find and list would return null.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().visible().get();
	}

	/** The shown TextView whose text contains text. */
	private static View find(View view, String text) {
		// Hidden subtrees are skipped, so text in gone or invisible views is never returned.
		if (!view.isShown()) return null;
		// A partial match is enough; the first match in depth-first order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Waits until the screen's list, scrolled down, shows the text. */
	private static View waitText(final Activity activity, final String text) {
		// Times out inside waitFor if the text never appears, so the find below runs only once the
		// text is shown.
		TestSupport.waitFor(text, () -> scrollTo(activity, text) != null);
		return find(activity.getWindow().getDecorView(), text);
	}

	/** Scrolls the screen's list from its top down until a text shows; null if it never does. */
	private static View scrollTo(Activity activity, String text) {
		View root = activity.getWindow().getDecorView();
		View list = list(root);
		// The list jumps to the top only when the text is not already shown, so a visible match is
		// returned without scrolling.
		if (find(root, text) == null && list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(0);
		if (find(root, text) == null && list instanceof AbsListView) ((AbsListView) list).setSelection(0);
		// At most 20 steps of 300 px, about 6000 px in all; text further down makes this return
		// null.
		for (int i = 0; i < 20 && find(root, text) == null; i++) {
			// Idling before each step lets rows loaded in the background bind before the next
			// search.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (list instanceof RecyclerView) ((RecyclerView) list).scrollBy(0, 300);
			if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(300);
		}
		// A last idle lets the final scroll lay out before the closing search.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return find(root, text);
	}

	private static View list(View view) {
		// Hidden containers are skipped, so a list on a hidden tab or page is never chosen.
		if (!view.isShown()) return null;
		if (view instanceof RecyclerView || view instanceof AbsListView) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = list(((ViewGroup) view).getChildAt(i));
				if (v != null) return v;
			}
		}
		return null;
	}

	/**
	 * Walks up the parents until a view with id view_item_layout, returning null once the root or
	 * a non-View parent is reached.
	 */
	private static View homeRow(View v) {
		while (v != null && v.getId() != R.id.view_item_layout) v = v.getParent() instanceof View ? (View) v.getParent() : null;
		return v;
	}

	/** The action bar menu that shows that drawable. */
	private static View menu(Activity activity, int drawable) {
		return menu(activity.getWindow().getDecorView(), drawable);
	}

	private static View menu(View view, int drawable) {
		// Matches the resource id the drawable was created from, so the button is found by its
		// icon and not by a view id.
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = menu(((ViewGroup) view).getChildAt(i), drawable);
				if (v != null) return v;
			}
		}
		return null;
	}

	private static int praiseNum(String postId) throws Exception {
		// Always read with access token 2, whichever member is signed in on the screen.
		return new JSONObject(TestSupport.read("2", "bbs_post_detail", "&post_id=" + postId)).getInt("praise_num");
	}
}
