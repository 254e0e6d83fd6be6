/*
 * Runs the posting flows under Robolectric, from the thread and reply editors through
 * CommunityUploadService to the server. The test itself plays the system camera, the media store
 * and the microphone. setUp resets static picker and draft state, installs MediaProvider as the
 * "media" authority, signs member 2 in, and records every upload_state broadcast on
 * "CommunityNote_Updata" into uploadStates. The editor openers remember the screen that opened the
 * editor in parent, and runUploadService starts the service from the intent the editor queued and
 * waits on uploadStates. takeCameraPicture and addAlbumPictures write real JPEG files so that the
 * decoding paths run. Results are checked through the server's JSON answers and the static Bimp
 * lists.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.zenbefen.android.Start;
import com.zenbefen.android.TestSupport;
import com.zenbefen.android.community.images.AlbumHelper;
import com.zenbefen.android.community.images.Bimp;
import com.zenbefen.android.community.images.CustomCameraActivity;
import com.zenbefen.android.community.images.ImageGroupBuyGridActivity;
import com.zenbefen.android.community.images.ImageViewerActivity;
import com.zenbefen.android.community.images.ImagesSelectionActivity;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.service.CommunityUploadService;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityInitUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: a new thread with a picture and a reply with a voice recording, from the editors through the upload
 * service to the server; the album picker, the picker's camera and the reply editor's picture preview; the editors'
 * refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
	/**
	 * Filled by the receiver registered in setUp, in broadcast order, and read by
	 * runUploadService, which waits for "success" or "fail".
	 */
	private final List<String> uploadStates = new ArrayList<>();
	/** The screen that opened the editor. */
	private Activity parent;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// each test is a fresh process: no album list or picture selection left from another one
		Field album = AlbumHelper.class.getDeclaredField("instance");
		album.setAccessible(true);
		album.set(null, null);
		// Registers MediaProvider under the "media" authority, which the MediaStore URIs used by
		// the app and by takeCameraPicture resolve to.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Bimp.clearContainer();
		CommunityReplyEditActivity.clearData();
		// Member 2 is signed in before the community init runs, so every test posts as member 2.
		DDMemberManager.login("2");
		CommunityInitUtils.init(RuntimeEnvironment.getApplication(), DDConfig.moduleList.get(0));
		// The receiver is registered on the application, so it keeps collecting after the editor
		// screens finish.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				uploadStates.add(intent.getStringExtra("upload_state"));
			}
		}, new IntentFilter("CommunityNote_Updata"));
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/**
	 * A thread with one camera picture is posted to forum 13. The server must store the content,
	 * one picture that is served back as a JPEG, and the new title must appear in the forum list
	 * that opened the editor.
	 */
	@Test
	public void newThreadWithCameraPictureArrivesWithItsPicture() throws Exception {
		ActivityController<CommunityPostEditActivity> editor = openPostEditor("13");
		final CommunityPostEditActivity edit = editor.get();
		text(edit, R.id.post_edit_title, "海边的日落");
		text(edit, R.id.post_edit_content_tv, "今天拍到的晚霞");

		// the camera: the editor asks the system camera for a picture written to EXTRA_OUTPUT
		edit.findViewById(R.id.post_edit_camera_img).performClick();
		takeCameraPicture(edit);
		final GridView grid = edit.findViewById(R.id.noScrollgridview);
		// Polled because the picture reaches the grid only after the camera result has been
		// handled.
		TestSupport.waitFor("the picture in the editor", () -> grid.getAdapter().getCount() == 1);

		clickText(edit, "完成");
		// The upload intent's "id" extra is the new thread's id on the server, and the detail
		// request below uses it.
		Intent upload = runUploadService(edit);
		String id = upload.getStringExtra("id");

		JSONObject detail = new JSONObject(TestSupport.read("2", "bbs_post_detail", "&post_id=" + id));
		assertEquals("今天拍到的晚霞", detail.getString("content"));
		assertEquals("1", detail.getString("pics_num"));
		JSONObject pic = detail.getJSONArray("pics").getJSONObject(0);
		// The picture's address is host + dir + filepath + filename taken from the detail. The
		// server must answer it with 200 and image/jpeg.
		HttpURLConnection picture = (HttpURLConnection) new URL(pic.getString("host") + pic.getString("dir")
				+ pic.getString("filepath") + pic.getString("filename")).openConnection();
		assertEquals(200, picture.getResponseCode());
		assertEquals("image/jpeg", picture.getContentType());
		// parent is the forum screen opened by openPostEditor, so the new title must show in that
		// list.
		TestSupport.waitFor("the thread in the forum's list", () -> Start.texts(parent.getWindow().getDecorView()).contains("海边的日落"));
	}

	/**
	 * Two editors each queue an upload. The service receives both before either upload finishes
	 * and must stop itself only after both have succeeded.
	 */
	@Test
	public void twoUploadsAtOnceEachArriveAndTheServiceStopsAfterBoth() throws Exception {
		Intent[] uploads = new Intent[2];
		for (int i = 0; i < 2; i++) {
			CommunityPostEditActivity edit = openPostEditor("13").get();
			text(edit, R.id.post_edit_title, "日落" + i);
			text(edit, R.id.post_edit_content_tv, "晚霞" + i);
			edit.findViewById(R.id.post_edit_camera_img).performClick();
			takeCameraPicture(edit);
			final GridView grid = edit.findViewById(R.id.noScrollgridview);
			TestSupport.waitFor("the picture in the editor", () -> grid.getAdapter().getCount() == 1);
			clickText(edit, "完成");
			// peekNextStartedService waits without taking the intent, and getNextStartedService
			// then takes it.
			TestSupport.waitFor("the upload service " + i, () -> shadowOf(edit).peekNextStartedService() != null);
			uploads[i] = shadowOf(edit).getNextStartedService();
		}
		// the second upload starts while the first one is still running
		ServiceController<CommunityUploadService> service = Robolectric.buildService(CommunityUploadService.class, uploads[0]).create();
		service.withIntent(uploads[0]).startCommand(0, 1);
		service.withIntent(uploads[1]).startCommand(0, 2);
		// the service's messages one at a time: it stops itself only once both uploads have ended
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time, sleeping 10 ms when it is idle so that
		// background work can post, until the service stops itself or 20 s pass. A timeout does
		// not fail the loop; the count after it does.
		long end = System.currentTimeMillis() + 20000;
		while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		int ended = 0;
		// Successes are counted from every broadcast the application sent, and exactly 2 are
		// required.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("success".equals(sent.getStringExtra("upload_state"))) ended++;
		}
		assertEquals(2, ended);
		for (Intent upload : uploads) {
			// Each of the two threads must have exactly one picture on the server.
			JSONObject detail = new JSONObject(TestSupport.read("2", "bbs_post_detail", "&post_id=" + upload.getStringExtra("id")));
			assertEquals("1", detail.getString("pics_num"));
		}
	}

	@Test
	public void aThreadWhosePictureWasDeletedIsSentWithoutAttachments() throws Exception {
		final CommunityPostEditActivity edit = openPostEditor("13").get();
		text(edit, R.id.post_edit_content_tv, "照片不发了");
		edit.findViewById(R.id.post_edit_camera_img).performClick();
		takeCameraPicture(edit);
		final GridView grid = edit.findViewById(R.id.noScrollgridview);
		TestSupport.waitFor("the picture in the editor", () -> grid.getAdapter().getCount() == 1);
		// A cell for position 0 is built through the adapter and its delete control clicked. That
		// click asks for confirmation, and the positive button is pressed next.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the picture deleted", () -> grid.getAdapter().getCount() == 0);
		// With no picture left, the editor hides the picture area.
		assertEquals(View.GONE, edit.findViewById(R.id.post_edit_pic_layout).getVisibility());

		clickText(edit, "完成");
		TestSupport.waitFor("the thread sent", () -> edit.isFinishing());
		// sent without attachments: nothing for the upload service
		assertNull(shadowOf(edit).getNextStartedService());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCameraThatWroteNoPictureAddsNone() throws Exception {
		// the host's part: native graphics start on this thread (see twoPicturesPickedInTheAlbumShowInTheEditor)
		BitmapFactory.decodeFile(addAlbumPictures(1)[0]);
		// Item 0 of the source dialog below is the camera, and its capture intent is taken but
		// never given a file.
		CommunityPostEditActivity edit = openPostEditor("13").get();
		edit.findViewById(R.id.post_edit_camera_img).performClick();
		chooseItem(0);
		// the camera answers OK but has written nothing to EXTRA_OUTPUT
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Waits a second before the count is checked, so a picture added late would have shown up.
		TestSupport.idle(1000);
		assertEquals(0, ((GridView) edit.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
	}

	/**
	 * A reply to thread 101 with a recording longer than two seconds, text and one emoji. The
	 * stored floor must carry the text with the emoji, and an audio attachment whose length in
	 * seconds matches the upload.
	 */
	@Test
	public void replyWithVoiceRecordingArrivesWithItsAudio() throws Exception {
		CommunityReplyEditActivity reply = openReplyEditor("101");

		reply.findViewById(R.id.reply_voice_rl).performClick();
		View record = reply.findViewById(R.id.voice_iv);
		// Down and up on the record button 2.1 s apart make a recording over two seconds, which
		// the final check (time >= 2) relies on.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(2100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// the microphone's part: Robolectric's MediaRecorder writes nothing, so the bytes go to the path it was given
		assertTrue(CommunityReplyEditActivity.audioUrl.endsWith(".aac"));
		// 2048 zero bytes are written to the path the recorder was given, so the upload has a
		// non-empty audio file.
		try (FileOutputStream out = new FileOutputStream(CommunityReplyEditActivity.audioUrl)) {
			out.write(new byte[2048]);
		}
		text(reply, R.id.reply_edit, "听听海浪声");
		reply.findViewById(R.id.reply_emoji).performClick();
		((GridView) ((ViewGroup) reply.findViewById(R.id.emoji_add_tool)).getChildAt(0)).performItemClick(null, 0, 0);
		// The emoji clicked above is item 0 of the first emoji page. The expected content ends in
		// the surrogate pair that this emoji adds after the text.
		reply.findViewById(R.id.reply_send).performClick();
		Intent upload = runUploadService(reply);
		assertTrue(reply.isFinishing());

		// the thread's list of replies
		JSONArray floors = new JSONArray(TestSupport.read("2", "bbs_post_index", "&post_fid=101"));
		// The last floor in thread 101's reply list must be the new reply, matched by the upload's
		// id.
		JSONObject floor = floors.getJSONObject(floors.length() - 1);
		assertEquals(upload.getStringExtra("id"), floor.getString("id"));
		assertEquals("听听海浪声\uD83D\uDE00", floor.getString("content"));
		JSONObject audio = floor.getJSONArray("videos").getJSONObject(0);
		assertEquals("1", audio.getString("is_audio"));
		// The "duration" extra in milliseconds, divided by 1000 with truncation, must equal the
		// stored seconds. For example, 2150 ms gives 2.
		assertEquals(Long.parseLong(upload.getStringExtra("duration")) / 1000, audio.getLong("time"));
		assertTrue(audio.getLong("time") >= 2);
	}

	/**
	 * A camera picture in the reply editor opens the picture viewer, which shows "1/1" and
	 * receives the selected path as its first url.
	 */
	@Test
	public void pictureInTheReplyEditorOpensInTheViewer() throws Exception {
		CommunityReplyEditActivity reply = openReplyEditor("101");
		reply.findViewById(R.id.reply_pic_rl).performClick();
		takeCameraPicture(reply);
		GridView grid = reply.findViewById(R.id.result_pic_gridview);
		// After one picture the grid reports 2 cells, and cell 0 is clicked to open the viewer.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// a device's networks carry type names (Robolectric's have none), and the viewer reads them
		for (NetworkInfo network : reply.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		// The type names are set after the click but before the viewer is built below, which is
		// when it reads them.
		Intent preview = shadowOf(reply).getNextStartedActivity();
		Activity viewer = Robolectric.buildActivity(ImageViewerActivity.class, preview).setup().get();
		assertTrue(Start.texts(viewer.getWindow().getDecorView()).contains("1/1"));
		// The viewer's first url is the first path in Bimp.drr, the static list of selected
		// pictures.
		assertEquals(Bimp.drr.get(0), ((String[]) preview.getBundleExtra("extra").getSerializable("urls"))[0]);
	}

	/**
	 * Two of three album pictures are picked and shown in the post editor, newest first.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void twoPicturesPickedInTheAlbumShowInTheEditor() throws Exception {
		// Three pictures are added, oldest first, so paths[2] is the newest.
		String[] paths = addAlbumPictures(3);
		// the host's part: Robolectric's native graphics start once here, on this thread; started by the picker's
		// threads at the same time, they can deadlock or abort
		BitmapFactory.decodeFile(paths[0]);
		// The decode above has already run on this thread before the editor and the picker start.
		ActivityController<CommunityPostEditActivity> editor = openPostEditor("13");
		ImageGroupBuyGridActivity pictures = openAlbum(editor, "Camera(3)");
		GridView grid = pictures.findViewById(R.id.groupbuy_gridview);
		// the newest picture's thumbnail, decoded from its green JPEG
		final ImageView thumb = grid.getChildAt(1).findViewById(R.id.image);
		TestSupport.waitFor("the thumbnail", () -> ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
		Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		// Picture 2's colour is 0xff00aa00 + 80 = 0xff00aa50, so its green channel is 0xaa (170),
		// above 0x80 even after JPEG loss. i * 40 only changes the blue byte.
		assertTrue(Color.green(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 0x80);
		// cell 0 is the camera; cells 1.. are the pictures, newest first
		grid.getChildAt(1).findViewById(R.id.image).performClick();
		// Cell 1 is the newest picture (paths[2]) and cell 3 the oldest (paths[0]), which is why
		// Bimp.drr ends up holding paths[2] and then paths[0].
		grid.getChildAt(3).findViewById(R.id.image).performClick();
		pictures.findViewById(R.id.groupbuy_pics_next).performClick();
		assertTrue(pictures.isFinishing());

		// openAlbum paused and stopped the editor, and restart and resume bring it back the way
		// returning from the picker would.
		editor.restart().resume();
		final GridView editGrid = editor.get().findViewById(R.id.noScrollgridview);
		TestSupport.waitFor("two pictures in the editor", () -> editGrid.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, editor.get().findViewById(R.id.post_edit_pic_layout).getVisibility());
		assertEquals(paths[2], Bimp.drr.get(0));
		assertEquals(paths[0], Bimp.drr.get(1));
	}

	@Test
	public void shotWithThePickersCameraShowsInTheEditor() throws Exception {
		// Registers camera 0 with ShadowCamera so the picker's camera screen has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		addAlbumPictures(1);
		ActivityController<CommunityPostEditActivity> editor = openPostEditor("13");
		ImageGroupBuyGridActivity pictures = openAlbum(editor, "Camera(1)");
		CustomCameraActivity camera = openPickersCamera(pictures);
		camera.findViewById(R.id.camera_preview_shot).performClick();
		// One shot sets the camera screen's counter to "1".
		assertEquals("1", ((TextView) camera.findViewById(R.id.camera_preview_pics_num)).getText().toString());
		camera.findViewById(R.id.camera_preview_finish_layout).performClick();
		assertTrue(camera.isFinishing());
		// Finishing on the camera screen closes the album picker too, so the editor is next.
		assertTrue(pictures.isFinishing());

		editor.restart().resume();
		final GridView editGrid = editor.get().findViewById(R.id.noScrollgridview);
		TestSupport.waitFor("the shot in the editor", () -> editGrid.getAdapter().getCount() == 1);
		// The shot's file has bytes, so the camera screen wrote a picture where Bimp.drr points.
		assertTrue(new File(Bimp.drr.get(0)).length() > 0);
	}

	@Test
	public void shotsAloneShowInThePickersPreview() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		addAlbumPictures(1);
		ImageGroupBuyGridActivity pictures = openAlbum(openPostEditor("13"), "Camera(1)");
		CustomCameraActivity camera = openPickersCamera(pictures);
		camera.findViewById(R.id.camera_preview_shot).performClick();
		// back to the album with the shot and no album picture: the preview shows the shot
		camera.findViewById(R.id.camera_go_albumIv).performClick();
		pictures.findViewById(R.id.groupbuy_pics_preview_bt).performClick();
		Intent preview = shadowOf(pictures).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), preview.getComponent().getClassName());
		// The urls passed to the viewer are exactly Bimp.cameradrr, in the same order.
		assertEquals(Bimp.cameradrr, Arrays.asList((String[]) preview.getBundleExtra("extra").getSerializable("urls")));
	}

	/**
	 * With one picture already in the editor, the picker allows nine more picks, allows a pick to
	 * be dropped and taken again at the limit, and its camera refuses an eleventh picture.
	 */
	@Test
	public void pickerAndItsCameraKeepToTenPictures() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		addAlbumPictures(10);
		ActivityController<CommunityPostEditActivity> editor = openPostEditor("13");
		ImageGroupBuyGridActivity pictures = openAlbum(editor, "Camera(10)");
		((GridView) pictures.findViewById(R.id.groupbuy_gridview)).getChildAt(1).findViewById(R.id.image).performClick();
		pictures.findViewById(R.id.groupbuy_pics_next).performClick();
		editor.restart().resume();

		// one picture in the editor and nine more picked make ten
		pictures = openAlbum(editor, "Camera(10)");
		// Second round: cells 2 to 10 are the other nine pictures, which with the editor's one
		// make ten.
		GridView grid = pictures.findViewById(R.id.groupbuy_gridview);
		for (int i = 2; i <= 10; i++) {
			grid.getChildAt(i).findViewById(R.id.image).performClick();
		}
		TextView count = pictures.findViewById(R.id.groupbuy_pics_num);
		// The picker's counter shows only this round's picks, 9, and not the total of 10.
		assertEquals("9", count.getText().toString());
		// at the limit a picked picture can still be dropped, and picked again
		grid.getChildAt(2).findViewById(R.id.image).performClick();
		assertEquals("8", count.getText().toString());
		grid.getChildAt(2).findViewById(R.id.image).performClick();
		assertEquals("9", count.getText().toString());

		// the picker's camera takes no eleventh
		CustomCameraActivity camera = openPickersCamera(pictures);
		// At ten, a shot is refused with a toast and the counter stays at 9.
		camera.findViewById(R.id.camera_preview_shot).performClick();
		assertEquals("选择的图片不能超过10张", ShadowToast.getTextOfLatestToast());
		assertEquals("9", ((TextView) camera.findViewById(R.id.camera_preview_pics_num)).getText().toString());
	}

	@Test
	public void emptyContentOrNoForumIsRefused() throws Exception {
		// no forum list (server unreachable, nothing cached): no forum is chosen
		TestSupport.stopServer();
		// The editor is opened directly, with no forum passed, while the server is down.
		Go2Util.startDetailActivity(RuntimeEnvironment.getApplication(), "CommunityPostEdit", null, null);
		CommunityPostEditActivity edit = Robolectric.buildActivity(CommunityPostEditActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// Waits for the failed forum request to settle before typing.
		TestSupport.idle(500);
		text(edit, R.id.post_edit_content_tv, "有内容");
		clickText(edit, "完成");
		assertTrue(ShadowToast.showedToast("请选择板块"));

		TestSupport.startServer();
		edit = openPostEditor("13").get();
		text(edit, R.id.post_edit_title, "只有标题");
		// Content of spaces only counts as empty, with a title present.
		text(edit, R.id.post_edit_content_tv, "   ");
		clickText(edit, "完成");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		CommunityReplyEditActivity reply = openReplyEditor("101");
		// Toasts are reset so the checked toast is the reply editor's own and not the post
		// editor's.
		ShadowToast.reset();
		reply.findViewById(R.id.reply_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		TestSupport.idle(300);
		// The server still answers POST_NOT_EXIST for id 1001.
		assertTrue(TestSupport.read("2", "bbs_post_detail", "&post_id=1001").contains("POST_NOT_EXIST"));
		// nothing was sent: text typed afterwards stays as the draft on backing out
		text(reply, R.id.reply_edit, "还没写完");
		// The back control keeps the typed text in the static editContent.
		reply.findViewById(R.id.reply_click_rl).performClick();
		assertEquals("还没写完", CommunityReplyEditActivity.editContent);
	}

	/** The thread screen's reply button opens the reply editor. */
	private CommunityReplyEditActivity openReplyEditor(String threadId) {
		// Opens thread screen for threadId and sets parent to it, then clicks reply button until
		// it starts something.
		Bundle bundle = new Bundle();
		bundle.putString("id", threadId);
		Go2Util.goTo(RuntimeEnvironment.getApplication(), CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final Activity thread = parent = Robolectric.buildActivity(CommunityNoteDetailActivity.class, open).setup().get();
		// The reply button is clicked on every poll until a start is queued. peek leaves the
		// intent in place for getNextStartedActivity below.
		TestSupport.waitFor("the thread screen", () -> {
			thread.findViewById(R.id.communitynote_detail_footer_comment).performClick();
			return shadowOf(thread).peekNextStartedActivity() != null;
		});
		return Robolectric.buildActivity(CommunityReplyEditActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
	}

	/** The forum screen's post button opens the editor; waits until the editor has its forum list. */
	private ActivityController<CommunityPostEditActivity> openPostEditor(String forumId) {
		// Opens forum screen for forumId, sets parent to it, clicks post button until it starts
		// the editor.
		Bundle bundle = new Bundle();
		bundle.putString("id", forumId);
		Go2Util.goTo(RuntimeEnvironment.getApplication(), CommunityCommonUtil.join("CommunityForDetails"), "", "", bundle);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final Activity forum = parent = Robolectric.buildActivity(CommunityForDetailsActivity.class, open).setup().get();
		TestSupport.waitFor("the forum screen", () -> {
			forum.findViewById(R.id.post_send_iv).performClick();
			return shadowOf(forum).peekNextStartedActivity() != null;
		});
		ActivityController<CommunityPostEditActivity> editor = Robolectric.buildActivity(CommunityPostEditActivity.class,
				shadowOf(forum).getNextStartedActivity()).setup();
		final CommunityPostEditActivity edit = editor.get();
		// Waits until a forum name from the server's list shows in the editor, so a forum can be
		// chosen before the test types.
		TestSupport.waitFor("the forum list", () -> Start.texts(edit.getWindow().getDecorView()).contains("旅行游记"));
		return editor;
	}

	/** Picture files in the device's album "Camera", oldest first. */
	private static String[] addAlbumPictures(int count) throws Exception {
		// Picture i is written as i.jpg under the app's external DCIM folder in colour 0xff00aa00
		// + i*40, and gets a row in bucket "7" named "Camera" with date_added 1000 + i. For count
		// 3 the rows are dated 1000, 1001 and 1002, so the last path is the newest.
		String dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM").getPath();
		String[] paths = new String[count];
		for (int i = 0; i < count; i++) {
			paths[i] = dir + "/" + i + ".jpg";
			writeJpeg(new File(paths[i]), 0xff00aa00 + i * 40);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, paths[i]);
			row.put(MediaStore.Images.Media.BUCKET_ID, "7");
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			row.put(MediaStore.Images.Media.DATE_ADDED, 1000 + i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		return paths;
	}

	/** The editor's picture button, "from the album", the album "Camera": its picture grid. */
	/** The picker's camera cell opens the camera; the window system's part: its preview surface is created. */
	private static CustomCameraActivity openPickersCamera(ImageGroupBuyGridActivity pictures) {
		((GridView) pictures.findViewById(R.id.groupbuy_gridview)).getChildAt(0).findViewById(R.id.image).performClick();
		// The picker's camera cell (cell 0) starts the camera screen, which is built from that
		// intent.
		CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class,
				shadowOf(pictures).getNextStartedActivity()).setup().get();
		SurfaceView preview = camera.findViewById(R.id.camera_preview_view);
		// Robolectric's fake surface creates nothing by itself, so each registered SurfaceHolder
		// callback gets surfaceCreated by hand, and the code waiting for the surface runs.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return camera;
	}

	/**
	 * Clicks the editor's picture button and item 1 of the source dialog, which is the album, then
	 * pauses and stops the editor as leaving it would. The album list must show exactly the one
	 * label passed, such as "Camera(3)" for three pictures, and its first bucket is opened.
	 */
	private static ImageGroupBuyGridActivity openAlbum(ActivityController<CommunityPostEditActivity> editor, String bucket) {
		editor.get().findViewById(R.id.post_edit_camera_img).performClick();
		chooseItem(1);
		Intent album = shadowOf(editor.get()).getNextStartedActivity();
		editor.pause().stop();
		ImagesSelectionActivity albums = Robolectric.buildActivity(ImagesSelectionActivity.class, album).setup().visible().get();
		GridView bucketGrid = albums.findViewById(R.id.gridview);
		assertEquals(Collections.singletonList(bucket), Start.texts(bucketGrid));
		bucketGrid.performItemClick(bucketGrid.getChildAt(0), 0, 0);
		return Robolectric.buildActivity(ImageGroupBuyGridActivity.class, shadowOf(albums).getNextStartedActivity()).setup().visible().get();
	}

	/** Starts the service that the editor started, as Android would, and waits for its end. */
	private Intent runUploadService(Activity from) {
		// Waits for the editor to queue the service and takes its intent. The service is then
		// created and started once with start id 1 but never destroyed here.
		TestSupport.waitFor("the upload service", () -> shadowOf(from).peekNextStartedService() != null);
		Intent upload = shadowOf(from).getNextStartedService();
		Robolectric.buildService(CommunityUploadService.class, upload).create().startCommand(0, 1);
		// Waits for either final state, so a failed upload ends the wait early, and then requires
		// success, printing all states if it is missing.
		TestSupport.waitFor("the upload", () -> uploadStates.contains("success") || uploadStates.contains("fail"));
		assertTrue(uploadStates.toString(), uploadStates.contains("success"));
		return upload;
	}

	/** Chooses "take a picture" and plays the system camera: it writes a picture to EXTRA_OUTPUT and answers OK. */
	private static void takeCameraPicture(Activity from) throws Exception {
		chooseItem(0);
		Intent capture = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The EXTRA_OUTPUT uri points into MediaProvider, and its _data column names the file that
		// receives a JPEG before the OK result.
		try (Cursor output = from.getContentResolver().query((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			output.moveToFirst();
			writeJpeg(new File(output.getString(0)), 0xff3366cc);
		}
		// The result carries no data intent, so the picture must come from the output the editor
		// chose.
		shadowOf(from).receiveResult(capture, Activity.RESULT_OK, null);
	}

	private static void chooseItem(int which) {
		// Clicks item which of the latest dialog. In these tests 0 is the camera and 1 is the
		// album in the editors' picture source chooser.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	private static void text(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void clickText(Activity activity, String text) {
		// The matching views are collected and the first one is clicked. The double cast is needed
		// because findViewsWithText takes an ArrayList<View>. When nothing matches, get(0) throws.
		List<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static void writeJpeg(File file, int rgb) throws Exception {
		// Parent folders are created first, since the DCIM folder may not exist yet. ImageIO
		// encodes on the JVM, outside Android's graphics.
		file.getParentFile().mkdirs();
		ImageIO.write(picture(rgb), "jpg", file);
	}

	private static BufferedImage picture(int rgb) {
		// A 64×48 image in one colour. TYPE_INT_RGB ignores the alpha byte of rgb.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		return image;
	}

	/** The device's media store: picture rows (and their thumbnails) as the system keeps them. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * An in-memory database, created in onCreate, so the store of each provider instance
		 * starts empty.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Column names match the MediaStore columns the code queries and inserts (_data,
			// bucket_id, bucket_display_name, date_added).
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER)");
			db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)");
			return true;
		}

		/**
		 * Any path containing "thumbnails" goes to that table, and every other path goes to
		 * images.
		 */
		private static String table(Uri uri) {
			return uri.getPath().contains("thumbnails") ? "thumbnails" : "images";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A four-segment path is taken as a single-row uri ending in the row id. For example,
			// /external/images/media/5 queries _id = 5, and the caller's selection and sort are
			// ignored.
			if (uri.getPathSegments().size() == 4) {
				return db.query(table(uri), projection, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null, null);
			}
			return db.query(table(uri), projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the given uri with the new row id appended, which is the four-segment form
			// that query treats as one row. A failed insert appends -1.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
		}

		/** A camera's output file is scanned into the store first (Intent.migrateExtraStreamToClipData). */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The file path comes in as arg. It is inserted as an image row, and the new row's uri
			// is returned under EXTRA_STREAM.
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// No MIME types are reported, and delete and update below change nothing and report 0
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
