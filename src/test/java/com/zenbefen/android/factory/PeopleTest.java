/*
 * Exercises a member's pages under Robolectric: follows, fans, praisers, favourites, browsing
 * records, and their own threads and replies, each reached from the me tab or from a member page.
 * mine builds the main screen and switches it to the me tab, entry clicks one of the tab's entries
 * after waiting out its click throttle, and open builds whatever the previous screen started and
 * makes it visible. Assertions combine on-screen text from texts and find, the server's answers
 * through TestSupport.read, and the device's local database through Util.getFinalDb. Here find
 * matches whole text only, and click climbs from a label to the nearest ancestor that has a click
 * listener.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDLoginActivity;
import com.zenbefen.android.Start;
import com.zenbefen.android.TestSupport;
import com.zenbefen.android.community.bean.BrowsingRecordBean;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: a member's page, follows, fans, praisers, favourites, browsing records, my threads and replies, opened
 * from the me tab of the main screen or from an avatar, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PeopleTest {

	/**
	 * Each test starts the server before it runs and stops it afterwards.
	 */
	@Before
	public void start() {
		TestSupport.startServer();
	}

	@After
	public void stop() {
		TestSupport.stopServer();
	}

	/**
	 * As member 2, the fans list shows its heading and member 1 but not member 3, and the follows
	 * list shows member 1 with the followed label. Clicking that label then unfollows member 1.
	 */
	@Test
	public void meTabListsFollowsAndFans() throws Exception {
		DDMemberManager.login("2");
		Activity main = mine();
		Activity fans = entry(main, "粉丝");
		shows(fans, "版主老王");
		assertTrue(texts(fans).contains("我的粉丝"));
		assertFalse(texts(fans).contains("阿芳"));
		final Activity follows = entry(main, "关注");
		shows(follows, "版主老王");
		assertTrue(texts(follows).containsAll(Arrays.asList("关注的人", "已关注")));
		// The cover check runs after the rows have appeared, so a loading layer still lying over
		// the rows fails the test.
		uncovered(follows);

		// the follow button of one's own list unfollows, and the row leaves the list
		click(find(follows, "已关注"));
		TestSupport.waitFor("unfollowed", () -> find(follows, "版主老王") == null);
		// The server's follow list for member 2 must be exactly "[]", which shows that the
		// unfollow reached the server and did more than remove the row.
		assertEquals("[]", TestSupport.read("2", "bbs_care_cares", "&user_id=2"));
	}

	/**
	 * Member 2's threads list, its switch to replies through the title dropdown, and the separate
	 * replies entry. A thread row opens the thread screen, and a reply row opens the reply's own
	 * screen.
	 */
	@Test
	public void meTabListsMyThreadsAndReplies() throws Exception {
		DDMemberManager.login("2");
		Activity main = mine();
		final Activity threads = entry(main, "帖子");
		shows(threads, "周末拍的晚霞");
		assertTrue(texts(threads).containsAll(Arrays.asList("我的发帖", "云南七日游", "旅行游记")));
		assertFalse(texts(threads).contains("新手求推荐镜头"));
		uncovered(threads);
		click(find(threads, "周末拍的晚霞"));
		Intent detail = shadowOf(threads).getNextStartedActivity();
		assertEquals(CommunityNoteDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The thread screen gets the id inside the "extra" bundle, here 101.
		assertEquals("101", detail.getBundleExtra("extra").getString("id"));

		// the title switches the same screen to the replies
		click(find(threads, "我的发帖"));
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.community_pop_list)).performItemClick(null, 1, 1);
		// Position 1 of the title's dropdown is the replies view, and performItemClick with a null
		// view still fires the list's item listener. Both conditions together show that the list
		// was replaced, not added to.
		TestSupport.waitFor("replies", () -> find(threads, "新手求推荐镜头") != null && find(threads, "云南七日游") == null);

		Activity replies = entry(main, "我的回帖");
		shows(replies, "新手求推荐镜头");
		assertTrue(texts(replies).containsAll(Arrays.asList("我的回帖", "家常红烧肉做法")));
		assertFalse(texts(replies).contains("云南七日游"));
		click(find(replies, "新手求推荐镜头"));
		detail = shadowOf(replies).getNextStartedActivity();
		assertEquals(CommunityPostDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A reply row opens CommunityPostDetailActivity with the reply's id, 203, rather than the
		// thread's id.
		assertEquals("203", detail.getBundleExtra("extra").getString("id"));
	}

	/** The member's own list holds their pending and rejected threads; those open no thread, only a notice. */
	@Test
	public void ownPendingAndRejectedThreadsOpenNothing() throws Exception {
		DDMemberManager.login("3");
		Activity main = mine();
		Activity threads = entry(main, "帖子");
		shows(threads, "新手求推荐镜头");
		click(find(threads, "自制酸奶"));
		// assertNull on the next started activity shows that the click started nothing, and the
		// toast text tells the pending thread from the rejected one.
		assertNull(shadowOf(threads).getNextStartedActivity());
		assertEquals("该帖正在审核中，请耐心等候", ShadowToast.getTextOfLatestToast());
		click(find(threads, "手机拍照对比"));
		assertNull(shadowOf(threads).getNextStartedActivity());
		assertEquals("该帖未通过审核", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Member 1 opens member 3's page from his fans list, follows and unfollows there, and each
	 * change is checked against the server's fans of member 3 and against member 1's follows list.
	 */
	@Test
	public void followFromMemberPageShowsAmongFollowsAndServerFans() throws Exception {
		DDMemberManager.login("1");
		Activity main = mine();
		Activity fans = entry(main, "粉丝");
		shows(fans, "阿芳");
		click(find(fans, "阿芳"));
		// The row click starts the member page from the fans screen, so open(fans) builds it.
		final Activity page = open(fans);
		shows(page, "+  关注");
		assertTrue(texts(page).containsAll(Arrays.asList("阿芳", "他的粉丝", "(0)", "他的发帖")));
		click(find(page, "+  关注"));
		shows(page, "已关注");
		// After the follow, the server's fans of member 3 include member 1's name, and member 1's
		// follows list on the me tab shows member 3.
		assertTrue(TestSupport.read("1", "bbs_care_showFans", "&user_id=3").contains("版主老王"));
		shows(entry(main, "关注"), "阿芳");

		// The same button now reads as followed, and clicking it unfollows: the label returns and
		// member 1 leaves the server's fans list.
		click(find(page, "已关注"));
		shows(page, "+  关注");
		assertFalse(TestSupport.read("1", "bbs_care_showFans", "&user_id=3").contains("版主老王"));
	}

	@Test
	public void memberPageLeadsToTheirThreads() throws Exception {
		// Member 2 goes from the follows list to member 1's page and from there to member 1's
		// threads, and the screen keeps the page's "his threads" title.
		DDMemberManager.login("2");
		Activity main = mine();
		Activity follows = entry(main, "关注");
		shows(follows, "版主老王");
		click(find(follows, "版主老王"));
		Activity page = open(follows);
		shows(page, "他的发帖");
		click(find(page, "他的发帖"));
		Activity threads = open(page);
		shows(threads, "家常红烧肉做法");
		assertTrue(texts(threads).contains("他的发帖"));
	}

	/**
	 * Member 1 follows member 3 back from the fans list. The row's button must change to the
	 * followed label, and member 3 must appear in member 1's follows list on the server.
	 */
	@Test
	public void fansFollowBack() throws Exception {
		DDMemberManager.login("1");
		Activity main = mine();
		final Activity fans = entry(main, "粉丝");
		shows(fans, "阿芳");
		View row = TestSupport.row(find(fans, "阿芳"));
		TextView button = (TextView) row.findViewById(R.id.fans_item_added_attention_tv);
		assertEquals("关注", button.getText().toString());
		click(button);
		// The row and its button are looked up again on every poll, rather than reading the button
		// object found earlier.
		TestSupport.waitFor("followed", () -> "已关注".equals(((TextView) TestSupport.row(find(fans, "阿芳"))
				.findViewById(R.id.fans_item_added_attention_tv)).getText().toString()));
		assertTrue(TestSupport.read("1", "bbs_care_cares", "&user_id=1").contains("阿芳"));
	}

	/**
	 * The praisers row on member 2's thread 101 opens the list of members who praised it. That
	 * list shows its heading and both praisers, and no followed label.
	 */
	@Test
	public void praisersOfAThread() throws Exception {
		DDMemberManager.login("2");
		Activity main = mine();
		Activity threads = entry(main, "帖子");
		shows(threads, "周末拍的晚霞");
		click(find(threads, "周末拍的晚霞"));
		final Activity detail = open(threads);
		// The praisers row is polled until it is shown, and only then is it clicked.
		TestSupport.waitFor("praisers row", () -> detail.findViewById(R.id.header_attention_ll).isShown());
		detail.findViewById(R.id.header_attention_ll).performClick();
		Activity praisers = open(detail);
		shows(praisers, "阿芳");
		assertTrue(texts(praisers).containsAll(Arrays.asList("赞过的人", "版主老王")));
		assertFalse(texts(praisers).contains("已关注"));
	}

	/**
	 * Thread 101 is made a favourite from the more menu, listed under the me tab's favourites,
	 * opened from there, and removed with a long click.
	 */
	@Test
	public void favouriteListedOpenedAndRemoved() throws Exception {
		DDMemberManager.login("2");
		Activity main = mine();
		Activity threads = entry(main, "帖子");
		shows(threads, "周末拍的晚霞");
		click(find(threads, "周末拍的晚霞"));
		final Activity detail = open(threads);
		TestSupport.waitFor("thread", () -> texts(detail).contains("摄影天地"));
		TestSupport.menu(detail, CommunityNoteDetailActivity.MORE_OPERATE).performClick();
		// The favourite entry sits in the more menu's popup, which belongs to the application, so
		// it is taken from the latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.communitynote_operate_faver_layout).performClick();

		final Activity collect = entry(main, "我的收藏");
		shows(collect, "周末拍的晚霞");
		assertTrue(texts(collect).contains("小李"));
		click(find(collect, "周末拍的晚霞"));
		Intent next = shadowOf(collect).getNextStartedActivity();
		assertEquals(CommunityNoteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getBundleExtra("extra").getString("id"));

		View row = find(collect, "周末拍的晚霞");
		while (!row.isLongClickable()) row = (View) row.getParent();
		// The title TextView takes no long click, so the walk above climbs parents until it
		// reaches the row view that does. The removal is confirmed in the dialog that follows.
		row.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("removed", () -> find(collect, "周末拍的晚霞") == null);
		// The removal is also checked in the local database, keyed by thread id "101" and module
		// "community".
		assertFalse(FavoriteUtil.isFavor(Util.getFinalDb(main), "101", "community"));
	}

	/**
	 * Opening thread 101 leaves a browsing record. The record is listed and opens the thread, and
	 * clearing removes only the signed-in member's records.
	 */
	@Test
	public void browsingRecordsListedOpenedAndCleared() throws Exception {
		DDMemberManager.login("2");
		Activity main = mine();
		Activity threads = entry(main, "帖子");
		shows(threads, "周末拍的晚霞");
		click(find(threads, "周末拍的晚霞"));
		final Activity detail = open(threads);
		TestSupport.waitFor("thread", () -> texts(detail).contains("摄影天地"));

		Activity records = entry(main, "浏览记录");
		shows(records, "周末拍的晚霞");
		assertTrue(texts(records).contains("摄影天地"));
		click(find(records, "周末拍的晚霞"));
		Intent next = shadowOf(records).getNextStartedActivity();
		assertEquals("101", next.getBundleExtra("extra").getString("id"));

		// another member's record on this device stays
		BrowsingRecordBean other = new BrowsingRecordBean();
		// A record is saved for member 3 with the same module id, so the clear must tell the two
		// members apart.
		other.setUserId("3");
		other.setModule_id("community");
		Util.getFinalDb(main).save(other);
		click(find(records, "清除"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("cleared", () -> find(records, "周末拍的晚霞") == null);
		assertNull(find(entry(main, "浏览记录"), "周末拍的晚霞"));
		// Exactly one row with userId 3 remains after the clear.
		assertEquals(1, Util.getFinalDb(main).findAllByWhere(BrowsingRecordBean.class, "userId='3'").size());
	}

	@Test
	public void followWithoutMemberGoesToSignIn() throws Exception {
		// No member is signed in for this test: the follow on member 3's page must lead to the
		// sign-in screen and send nothing.
		Activity main = main();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", "3");
		// goToHomePage starts the member page from the main screen, so open(main) builds it.
		CommunityCommonUtil.goToHomePage(main, bundle);
		final Activity page = open(main);
		shows(page, "+  关注");
		click(find(page, "+  关注"));
		final Intent[] login = new Intent[1];
		// The one-element array carries the intent out of the lambda. getNextStartedActivity takes
		// the intent off the queue, so the poll must keep the same intent it found.
		TestSupport.waitFor("sign-in", () -> (login[0] = shadowOf(page).getNextStartedActivity()) != null);
		assertEquals(DDLoginActivity.class.getName(), login[0].getComponent().getClassName());
		// Nothing was sent: the server's fans of member 3 are still empty.
		assertEquals("[]", TestSupport.read("2", "bbs_care_showFans", "&user_id=3"));

		// signing in there comes back to the page, where the follow now goes out as that member
		Activity signIn = Robolectric.buildActivity(DDLoginActivity.class, login[0]).setup().get();
		((TextView) signIn.findViewById(R.id.dd_login_member_id)).setText("1");
		// The sign-in screen is built from the very intent the page started, so it can return to
		// that page.
		signIn.findViewById(R.id.dd_login_button).performClick();
		// Runs the main looper's pending tasks so that what the sign-in posted has run before the
		// follow is clicked again.
		ShadowLooper.idleMainLooper();
		click(find(page, "+  关注"));
		TestSupport.waitFor("followed", () -> TestSupport.read("1", "bbs_care_showFans", "&user_id=3").contains("版主老王"));
	}

	// ---- helpers

	private static Activity main() {
		// Builds the community main screen directly with the first configured module. visible()
		// attaches its window, so isShown can be true for its views and find can see them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class);
		intent.putExtra("module", DDConfig.moduleList.get(0));
		return Robolectric.buildActivity(CommunityActivity.class, intent).setup().visible().get();
	}

	/** The main screen switched to the me tab, its profile loaded. */
	private static Activity mine() {
		// Waits first for the tab bar's "me" label, then for the browsing-records entry, which
		// shows that the me tab has loaded.
		final Activity main = main();
		TestSupport.waitFor("me tab", () -> find(main, "我的") != null);
		click(find(main, "我的"));
		TestSupport.waitFor("profile", () -> find(main, "浏览记录") != null);
		return main;
	}

	/** Clicks the entry with that text on the me tab and opens the screen it starts. */
	private static Activity entry(Activity main, String text) throws Exception {
		// the me tab's entries take no click within 500 ms (wall clock) of the last one
		TestSupport.idle(500);
		// The found label is passed to click, which climbs to the entry's listener, and the screen
		// the click started is built.
		click(find(main, text));
		return open(main);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Activity from) throws Exception {
		// visible() matters here as in main: find and uncovered go by isShown, which is false for
		// views whose window was never attached.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().visible().get();
	}

	private static List<String> texts(Activity a) {
		return Start.texts(a.getWindow().getDecorView());
	}

	private static void shows(final Activity a, final String text) {
		// Waits until the exact text is shown, with the text and the screen's class name in the
		// failure message.
		TestSupport.waitFor(text + " on " + a.getClass().getSimpleName(), () -> find(a, text) != null);
	}

	private static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/**
	 * Exact match on the whole text, depth first, skipping hidden subtrees. The first hit in child
	 * order is returned, or null.
	 */
	private static View find(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The loading cover of the list screen leaves the list in sight. */
	private static void uncovered(Activity a) {
		View cover = a.findViewById(R.id.coverlayer_layout);
		// Passes when the cover is hidden or has zero height, since either way the rows beneath it
		// are in sight.
		assertTrue("list covered", !cover.isShown() || cover.getHeight() == 0);
	}

	/** Clicks the nearest view up the tree that listens for clicks. */
	private static void click(View v) {
		// The climb starts from the given view itself, so for example a row's title TextView
		// passes its click to the row layout that listens for it.
		assertNotNull(v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}
}
