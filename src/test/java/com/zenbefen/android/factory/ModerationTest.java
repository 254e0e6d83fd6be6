/*
 * Drives the moderation and complaint screens end to end under Robolectric, checking each step
 * both in the widgets and in what the local server stores, read back through TestSupport.read.
 * Each test signs a member in and reaches screens the way a user would, then turns the intent that
 * each click started into a running activity with next and open. The thread helper opens a thread
 * screen, manage goes from it through the more menu to the manage screen, and mine launches the
 * app and switches to the member tab. Server effects and list reloads are polled with
 * TestSupport.waitFor, because the requests finish outside the test's own sequence of calls.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.zenbefen.android.TestSupport;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityInitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import communityserver.CommunityServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moderation and complaints (issue 9), through the screens as the program joins them, against the server
 * stand-in: member "1" manages forums 11 (摄影天地) and 12 (美食分享).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ModerationTest {

	/**
	 * Each test starts the server before it runs and stops it afterwards, so every startServer
	 * call is paired with a stopServer call.
	 */
	@Before
	public void server() {
		TestSupport.startServer();
	}

	@After
	public void stop() {
		TestSupport.stopServer();
	}

	/**
	 * Member 1 puts thread 102 on top from the manage screen. The manage screen closes at once,
	 * the server's detail then reports is_top 1, and the thread's row in the forum list carries
	 * the top badge.
	 */
	@Test
	public void managerSetsThreadTopAndForumListMarksIt() throws Exception {
		login("1");
		Activity thread = thread("102", "新手求推荐镜头");
		Activity manage = manage(thread);
		TextView top = (TextView) manage.findViewById(R.id.manage_button_top);
		assertEquals("置顶", top.getText().toString());
		top.performClick();
		assertTrue(manage.isFinishing());
		// The server is polled rather than the screen, because the manage screen has already
		// finished and only the stored flag shows that the request arrived.
		TestSupport.waitFor("top set", () -> TestSupport.read("1", "bbs_post_detail", "&post_id=102").contains("\"is_top\":\"1\""));

		// The forum name on the thread screen opens the forum list, and that click is started from
		// the thread activity, so next(thread) picks the intent up.
		find(thread, "摄影天地").performClick();
		Activity forum = open(next(thread));
		TestSupport.waitFor("forum list", () -> find(forum, "新手求推荐镜头") != null);
		TextView row = (TextView) find(forum, "新手求推荐镜头");
		List<Integer> badges = new ArrayList<>();
		// The list draws badges into the row's text as ImageSpans, so the resource id that each
		// span's drawable was created from is collected. The list of ids is the assertion message,
		// so a failure shows which icons were there.
		for (ImageSpan span : ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class)) {
			badges.add(shadowOf(span.getDrawable()).getCreatedFromResId());
		}
		assertTrue(badges.toString(), badges.contains(R.drawable.common_icon_ding));
	}

	/**
	 * Thread 105 is pending review. Passing it from the member tab's post management sets its
	 * status to 1 on the server, and once the list reloads the thread no longer appears there.
	 */
	@Test
	public void managerPassesThreadUnderReview() throws Exception {
		Activity home = mine("1");
		home.findViewById(R.id.mine_post_manage_layout).performClick();
		Activity posts = open(next(home));
		TestSupport.waitFor("pending thread", () -> find(posts, "自制酸奶") != null);
		// find returns the title TextView, so the row that holds it is looked up first and its own
		// status control is clicked.
		View row = TestSupport.row(find(posts, "自制酸奶"));
		row.findViewById(R.id.for_report_status_ll).performClick();
		View pop = popup();
		pop.findViewById(R.id.postm_pass_ll).performClick();
		TestSupport.waitFor("passed", () -> TestSupport.read("1", "bbs_post_detail", "&post_id=105").contains("\"status\":\"1\""));
		TestSupport.waitFor("list refreshed", () -> find(posts, "自制酸奶") == null);
	}

	/**
	 * The manage-forums request is pointed at a closed port, so the post list screen shows its
	 * retry text. The retry is clicked while the broken address is still in place, and the pending
	 * thread still appears.
	 */
	@Test
	public void postListWithoutTheForumListShowsTheFailureAndLoadsOnRetry() throws Exception {
		Activity home = mine("1");
		// the forum list's request finds no server (a closed port), nothing is cached
		String forums = ConfigureUtils.apiMap.get("bbs_forum_ManageForums");
		// Only the port changes: ":PORT/" becomes ":1/", and the rest of the address stays as it
		// was.
		ConfigureUtils.apiMap.put("bbs_forum_ManageForums", forums.replace(":" + CommunityServer.PORT + "/", ":1/"));
		try {
			home.findViewById(R.id.mine_post_manage_layout).performClick();
			Activity posts = open(next(home));
			TestSupport.waitFor("failure", () -> find(posts, "加载失败，点击重试") != null);
			find(posts, "加载失败，点击重试").performClick();
			TestSupport.waitFor("pending thread", () -> find(posts, "自制酸奶") != null);
		} finally {
			// The original address goes back in finally, so later tests in the same JVM see the
			// real one even when an assertion above fails.
			ConfigureUtils.apiMap.put("bbs_forum_ManageForums", forums);
		}
	}

	/**
	 * Member 1 silences the author of thread 101, who is stored as user_id 2, and then frees him
	 * from the user management list on the member tab.
	 */
	@Test
	public void managerSilencesMemberAndSetsHimFree() throws Exception {
		login("1");
		Activity thread = thread("101", "周末拍的晚霞");
		Activity manage = manage(thread);
		manage.findViewById(R.id.manage_button_gad).performClick();
		Activity gag = open(next(manage));
		// 5 hours on the custom wheel, then the 2-day preset: 2 days, no hours
		gag.findViewById(R.id.gag_layout_defined).performClick();
		// The custom duration wheel is shown in a popup window that belongs to the application,
		// not in the gag activity's own views, so it is reached through the latest popup.
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) wheel.findViewById(R.id.timepicker_hour)).setValue(5);
		wheel.findViewById(R.id.btnSubmit).performClick();
		// The 2-day preset is picked after the custom 5 hours. The stored row must then read day 2
		// and hours 0, so the preset replaces the earlier hours instead of adding to them.
		gag.findViewById(R.id.gag_layout_2).performClick();
		// COMPLETE is read from the running gag activity instance, and TestSupport.menu uses it to
		// find the menu entry to click.
		TestSupport.menu(gag, ((CommunityGagActivity) gag).COMPLETE).performClick();
		TestSupport.waitFor("silenced", () -> gag.isFinishing());
		String silenced = TestSupport.read("1", "bbs_silenced_getsilenced", "");
		// Both substrings are checked in one assertion with the whole server answer as the
		// message, so a mismatch prints what the server holds.
		assertTrue(silenced, silenced.contains("\"user_id\":\"2\"") && silenced.contains("\"day\":\"2\",\"hours\":\"0\""));

		Activity home = mine("1");
		home.findViewById(R.id.mine_user_manage_layout).performClick();
		Activity users = open(next(home));
		TestSupport.waitFor("silenced list", () -> find(users, "小李") != null);
		View row = TestSupport.row(find(users, "小李"));
		row.findViewById(R.id.fans_item_right_ll).performClick();
		View pop = popup();
		// The set-free popup names the forum the silence belongs to, here forum 11 of the fixture.
		assertNotNull(find(pop, "摄影天地"));
		pop.findViewById(R.id.user_manager_setfreeTV).performClick();
		// Setting a member free asks for confirmation first, and the positive button of the latest
		// AlertDialog sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("set free", () -> !TestSupport.read("1", "bbs_silenced_getsilenced", "").contains("\"user_id\":\"2\""));
		// After the refresh the freed member's name is gone while another silenced member's name
		// is still listed, which shows that the list reloaded and was not simply emptied.
		TestSupport.waitFor("list refreshed", () -> find(users, "小李") == null && find(users, "阿芳") != null);
	}

	/**
	 * Member 2 files a complaint about thread 103, and member 1 answers it from the complaint list
	 * on the member tab. Both the complaint and the reply are read back from the server as member
	 * 2.
	 */
	@Test
	public void memberComplainsAndManagerReplies() throws Exception {
		login("2");
		Activity thread = thread("103", "家常红烧肉做法");
		TestSupport.menu(thread, CommunityNoteDetailActivity.MORE_OPERATE).performClick();
		popup().findViewById(R.id.communitynote_operate_report_layout).performClick();
		Activity report = open(next(thread));
		// The first confirm has no reason. The toast appears and the server still answers
		// COMPLAIN_NOT_EXIST for thread 103, so the refusal happens before any request is sent.
		TestSupport.menu(report, ((CommunitySubmitReportActivity) report).CONFIRM).performClick();
		assertEquals("举报理由不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.read("2", "bbs_complain_getComplainInfo", "&post_id=103").contains("COMPLAIN_NOT_EXIST"));
		((EditText) report.findViewById(R.id.submit_reason)).setText("抄袭别人的菜谱");
		TestSupport.menu(report, ((CommunitySubmitReportActivity) report).CONFIRM).performClick();
		TestSupport.waitFor("complaint sent", () -> report.isFinishing());
		assertTrue(TestSupport.read("2", "bbs_complain_getComplainInfo", "&post_id=103").contains("抄袭别人的菜谱"));

		Activity home = mine("1");
		home.findViewById(R.id.manage_report_layout).performClick();
		Activity complaints = open(next(home));
		TestSupport.waitFor("complaint list", () -> find(complaints, "家常红烧肉做法") != null);
		TestSupport.row(find(complaints, "家常红烧肉做法")).performClick();
		Activity detail = open(next(complaints));
		TestSupport.waitFor("complaint detail", () -> find(detail, "抄袭别人的菜谱") != null);
		// Confirming without a result is refused: a toast is shown and the detail screen stays
		// open.
		TestSupport.menu(detail, ((CommunityReportDetailActivity) detail).CONFIRM).performClick();
		assertEquals("请输入处理结果", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		((EditText) detail.findViewById(R.id.report_detail_reason)).setText("已删除违规内容 & 警告一次");
		// The reply contains '&', and the final check reads the stored reply_content back whole,
		// so the text must reach the server unchanged.
		TestSupport.menu(detail, ((CommunityReportDetailActivity) detail).CONFIRM).performClick();
		TestSupport.waitFor("replied", () -> detail.isFinishing());
		// A successful reply finishes the detail screen with result code 111.
		assertEquals(111, shadowOf(detail).getResultCode());
		assertTrue(TestSupport.read("2", "bbs_complain_getComplainInfo", "&post_id=103").contains("\"reply_content\":\"已删除违规内容 & 警告一次\""));
	}

	/**
	 * Member 2 manages no forum. The thread popup shows the delete entry for his own thread but
	 * not the manage entry, and the member tab hides both management entries.
	 */
	@Test
	public void nonManagerGetsNoManageEntries() throws Exception {
		login("2");
		Activity thread = thread("101", "周末拍的晚霞");
		TestSupport.menu(thread, CommunityNoteDetailActivity.MORE_OPERATE).performClick();
		View pop = popup();
		// The check waits for the delete entry to become visible before checking the manage entry,
		// so both entries are compared after the popup has set their visibility.
		TestSupport.waitFor("own delete entry", () -> pop.findViewById(R.id.communitynote_operate_del_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pop.findViewById(R.id.communitynote_operate_set_layout).getVisibility());

		Activity home = mine("2");
		TestSupport.waitFor("profile", () -> find(home, "小李") != null);
		assertFalse(home.findViewById(R.id.mine_post_manage_layout).isShown());
		assertFalse(home.findViewById(R.id.manage_report_layout).isShown());
	}

	// ---- helpers

	private static void login(String member) {
		// The member is signed in before the community init runs with the first configured module,
		// so the init sees that member; reversing the two calls would run the init with no member
		// set.
		DDMemberManager.login(member);
		CommunityInitUtils.init(RuntimeEnvironment.getApplication(), DDConfig.moduleList.get(0));
	}

	/** The thread screen, opened as a thread row of a list opens it, once its text shows. */
	private static Activity thread(String id, final String title) throws Exception {
		Bundle b = new Bundle();
		b.putString("id", id);
		// Go2Util.goTo starts from the application context, so the intent is taken from the
		// application's shadow and not from an activity's.
		Go2Util.goTo(RuntimeEnvironment.getApplication(), CommunityCommonUtil.join("CommunityNoteDetail"), "", "", b);
		final Activity thread = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TestSupport.waitFor("thread " + id, () -> find(thread, title) != null);
		return thread;
	}

	/** The manage popup, from the thread screen's "more" menu. */
	private static Activity manage(Activity thread) throws Exception {
		// The more menu is opened from the thread screen's menu entry, and the popup it shows
		// holds the manage entry.
		TestSupport.menu(thread, CommunityNoteDetailActivity.MORE_OPERATE).performClick();
		final View set = popup().findViewById(R.id.communitynote_operate_set_layout);
		// The manage entry is polled until it is visible, and only then is it clicked.
		TestSupport.waitFor("manage entry", () -> set.getVisibility() == View.VISIBLE);
		set.performClick();
		return open(next(thread));
	}

	/** The main screen (from the launcher) as the given member, on the "我的" tab. */
	private static Activity mine(String member) throws Exception {
		// Only the sign-in is done here, without login's community init. The package's launcher
		// intent is then used to start the app as the home screen would.
		DDMemberManager.login(member);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// open(launch) builds the launcher activity, which starts the main screen. next takes that
		// intent and open builds the main screen from it.
		Activity home = open(next(open(launch)));
		// The member tab is found by its view tag "uCenter" rather than by its text.
		home.getWindow().getDecorView().findViewWithTag("uCenter").performClick();
		// The tab gets 300 ms to load before the caller clicks its entries.
		TestSupport.idle(300);
		return home;
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Builds whatever activity class the intent names and runs it through Robolectric's setup
	 * (create, start, resume). It fails with "no screen started" when the previous click started
	 * nothing.
	 */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		assertNotNull("no screen started", intent);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The shown TextView whose text ends with the given text. */
	private static View find(View view, String text) {
		// The search is depth first and skips hidden subtrees entirely, and the first match in
		// child order is returned. endsWith lets a label with a prefix match, so a TextView
		// reading "(2) title" matches "title". The result is null when nothing matches.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
