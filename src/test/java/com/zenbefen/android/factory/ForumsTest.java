/*
 * Drives the community forum screens under Robolectric. Each test opens the main screen, clicks a
 * view or records an intent directly through Go2Util, then builds the started activity from the
 * intent captured on the source activity's shadow. It then polls that activity's shown view tree
 * for expected texts. Before every test the server run by TestSupport is started and member 2 is
 * signed in; after it the server is stopped. Offline cases clear the shadow ConnectivityManager's
 * active network and later put the saved NetworkInfo back. Failing-server cases stop and restart
 * the server between clicks.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavo.base.db.DDSqlite;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.zenbefen.android.Start;
import com.zenbefen.android.TestSupport;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityLifeData;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: forum page, recommended / followed forums, hot and essence lists, notices and search, each opened by
 * the link the program makes, against the seeded server stand-in, signed in as member "2" (follows forum 11).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ForumsTest {

	@Before
	public void start() {
		// The server is started before the sign-in, so every screen a test opens loads against a
		// running server.
		TestSupport.startServer();
		DDMemberManager.login("2");
	}

	@After
	public void stop() {
		// Stopping here lets the next test's @Before start it again.
		TestSupport.stopServer();
	}

	@Test
	public void forumPageOpensFromTheHomeGridAndFiltersHotAndEssence() throws Exception {
		Activity main = main();
		// The forum is opened from its cell in the home grid; find only matches shown views, so
		// main() has already waited for that cell.
		Activity forum = open(main, find(main, "摄影天地"));
		// A thread title appearing means the forum's first page of threads has been drawn.
		waitForText(forum, "新手求推荐镜头");
		assertUncovered(forum);
		List<String> texts = Start.texts(root(forum));
		// containsAll compares whole strings, so the header labels are matched with their trailing
		// space exactly as the page sets them.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("摄影天地", "关注 ", "2", "帖子 ")));
		// the top thread first
		assertTrue(texts.toString(), titleIndex(texts, "周末拍的晚霞") < titleIndex(texts, "新手求推荐镜头"));

		// Entry 1 of the title menu switches to the hot list; afterwards the title reads 热帖, which
		// is why the next pick expects that title.
		pickInTitle(forum, "摄影天地", 1);
		// The lens thread is not in the hot list, so its disappearance shows the list has been
		// reloaded.
		TestSupport.waitFor("hot threads", () -> titleIndex(Start.texts(root(forum)), "新手求推荐镜头") < 0);
		assertTrue(titleIndex(Start.texts(root(forum)), "周末拍的晚霞") >= 0);

		// Entry 2 switches to the essence list, which keeps the lens thread and drops the
		// evening-glow one.
		pickInTitle(forum, "热帖", 2);
		TestSupport.waitFor("essence threads", () -> titleIndex(Start.texts(root(forum)), "周末拍的晚霞") < 0);
		assertTrue(titleIndex(Start.texts(root(forum)), "新手求推荐镜头") >= 0);
	}

	@Test
	public void loadMoreOnAForumPageListsEveryThread() throws Exception {
		// Member 1 adds 25 threads to forum 13; with the one thread already seeded there, the
		// forum holds 26, more than one page.
		for (int i = 1; i <= 25; i++) {
			TestSupport.read("1", "bbs_post_create", "&forum_id=13&content=" + i);
		}
		Activity main = main();
		Activity forum = open(main, find(main, "旅行游记"));
		// findInstance skips views that are not shown, so the test waits for the list to appear
		// before keeping a reference to it.
		TestSupport.waitFor("the first page", () -> findInstance(root(forum), RecyclerView.class) != null);
		final RecyclerView list = findInstance(root(forum), RecyclerView.class);
		// the header row and 26 threads
		TestSupport.waitFor("every thread", () -> {
			// Each poll scrolls down 300 pixels so the list reaches its end and asks for the next
			// page.
			list.scrollBy(0, 300);
			// 27 is the one header row plus all 26 threads.
			return list.getAdapter().getItemCount() == 27;
		});
	}

	@Test
	public void followingAForumFromItsPageListsItAmongTheFollowedForums() throws Exception {
		Activity main = main();
		Activity forum = open(main, find(main, "旅行游记"));
		waitForText(forum, "云南七日游");
		// This header button sends the follow request for the open forum.
		forum.findViewById(R.id.module_title_content_right_layout).performClick();
		TestSupport.waitFor("follow answer", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The followed-forums answer for member 2 must now list forum 13.
		assertTrue(TestSupport.read("2", "bbs_care_careForum", ""), TestSupport.read("2", "bbs_care_careForum", "").contains("\"id\":\"13\""));
		// once followed, the forum page's button does not unfollow
		int toasts = ShadowToast.shownToastCount();
		forum.findViewById(R.id.module_title_content_right_layout).performClick();
		TestSupport.idle(1000);
		// An unchanged toast count shows the second click made no request that answered with a
		// toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(TestSupport.read("2", "bbs_care_careForum", "").contains("\"id\":\"13\""));

		// The bottom tab is found by its tag rather than its position.
		main.findViewById(R.id.tab_layout).findViewWithTag("uCenter").performClick();
		// The followed-forums entry exists only once the tab's view has been built, so the test
		// waits until it is shown.
		TestSupport.waitFor("mine tab", () -> main.findViewById(R.id.mine_foucs_layout) != null
				&& main.findViewById(R.id.mine_foucs_layout).isShown());
		Activity followed = open(main, main.findViewById(R.id.mine_foucs_layout));
		waitForText(followed, "推荐版块");
		List<String> texts = Start.texts(root(followed));
		int recommended = texts.indexOf("推荐版块");
		// Index 1 is the followed section's heading, placed after the page title.
		assertEquals("关注版块", texts.get(1));
		// Texts before the recommended heading belong to the followed section: forum 11 was
		// already followed and forum 13 has just been followed.
		assertTrue(texts.toString(), texts.subList(0, recommended).containsAll(Arrays.asList("摄影天地", "旅行游记")));
		assertFalse(texts.toString(), texts.subList(0, recommended).contains("美食分享"));
	}

	@Test
	public void followedForumsOpenedOfflineOfferAReloadThatLoadsThem() throws Exception {
		Activity main = main();
		main.findViewById(R.id.tab_layout).findViewWithTag("uCenter").performClick();
		TestSupport.waitFor("mine tab", () -> main.findViewById(R.id.mine_foucs_layout) != null
				&& main.findViewById(R.id.mine_foucs_layout).isShown());
		// The current NetworkInfo is kept so the same object can be restored; a null active
		// network makes the page treat the device as offline.
		NetworkInfo online = network().getActiveNetworkInfo();
		shadowOf(network()).setActiveNetworkInfo(null);
		Activity followed = open(main, main.findViewById(R.id.mine_foucs_layout));
		waitForText(followed, "网络未连接，点击重试");
		shadowOf(network()).setActiveNetworkInfo(online);
		// The network is back before the retry, so the click has to load the followed forums.
		click(find(followed, "网络未连接，点击重试"));
		waitForText(followed, "推荐版块");
		assertUncovered(followed);
	}

	@Test
	public void noticesOpenFromTheForumBannerAndUnfollowThere() throws Exception {
		Activity main = main();
		Activity forum = open(main, find(main, "摄影天地"));
		waitForText(forum, "周末拍的晚霞");
		// The banner image at the top of the forum page opens its notice list.
		Activity notices = open(forum, forum.findViewById(R.id.module_title_bg_iv));
		waitForText(notices, "版规");
		List<String> texts = Start.texts(root(notices));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("摄影天地", "分享你的照片", "版主老王")));
		// newest first
		assertEquals(titleIndex(texts, "版规") - 1, titleIndex(texts, "月度摄影比赛"));

		Activity notice = open(notices, find(notices, "月度摄影比赛"));
		waitForText(notice, "本月主题：城市夜景。");
		assertTrue(Start.texts(root(notice)).contains("月度摄影比赛"));

		// member 2 follows forum 11: the notices page's button unfollows
		notices.findViewById(R.id.module_title_content_right_img).performClick();
		// The follower count is checked only after the toast, because the toast marks the end of
		// the unfollow request.
		TestSupport.waitFor("unfollow answer", () -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(TestSupport.read("2", "bbs_care_careForum", "").contains("\"id\":\"11\""));
		final TextView followers = (TextView) notices.findViewById(R.id.module_title_content_brief_text1);
		// Member 2's unfollow drops the header's follower count to 1.
		TestSupport.waitFor("follower count", () -> "1".equals(followers.getText().toString()));

		// opened again, the page shows the header it saved last (saved on a background thread)
		TestSupport.idle(300);
		// No wait follows the build, so the 1 read next comes from the header the page saved.
		Activity again = open(forum, forum.findViewById(R.id.module_title_bg_iv));
		assertEquals("1", ((TextView) again.findViewById(R.id.module_title_content_brief_text1)).getText().toString());
	}

	@Test
	public void noticePagesThatFailToLoadOfferARetry() throws Exception {
		Activity main = main();
		// The server is stopped before the page opens, so its first load fails.
		TestSupport.stopServer();
		// the forum banner's link, with no header of that forum saved yet
		Bundle bundle = new Bundle();
		bundle.putString("forum_id", "11");
		// Go2Util records the intent on main; open(main, null) then builds it without any click.
		Go2Util.goTo(main, CommunityCommonUtil.join("CommunityNoticeList"), "", "", bundle);
		Activity notices = open(main, null);
		waitForText(notices, "加载失败，点击重试");
		TestSupport.startServer();
		click(find(notices, "加载失败，点击重试"));
		waitForText(notices, "版规");
		assertUncovered(notices);

		// Stopping the server again makes the opened notice fail to load.
		TestSupport.stopServer();
		Activity notice = open(notices, find(notices, "版规"));
		waitForText(notice, "加载失败，点击重试");
		NetworkInfo online = network().getActiveNetworkInfo();
		// Going offline on top of the stopped server switches the prompt from the load failure to
		// the network message.
		shadowOf(network()).setActiveNetworkInfo(null);
		click(find(notice, "加载失败，点击重试"));
		waitForText(notice, "网络未连接，点击重试");
		shadowOf(network()).setActiveNetworkInfo(online);
		// Network and server are both restored before the last retry, so it has to load the notice
		// body.
		TestSupport.startServer();
		click(find(notice, "网络未连接，点击重试"));
		waitForText(notice, "请发原创照片，转载请注明出处。");
	}

	@Test
	public void hotAndEssenceListsOpenFromTheHomeFeed() throws Exception {
		Activity main = main();
		RecyclerView feed = findInstance(root(main), RecyclerView.class);
		int footer = 0;
		// Steps through adapter positions until it reaches the first row whose view type is the
		// POST_MORE footer.
		while (feed.getAdapter().getItemViewType(footer) != CommunityLifeData.DATA_TYPE.POST_MORE.getType()) {
			footer++;
		}
		// Scrolling to the footer lays it out, and find only matches shown views.
		feed.scrollToPosition(footer);
		TestSupport.waitFor("essence footer", () -> find(main, "查看更多") != null);
		Activity essence = open(main, find(main, "查看更多"));
		waitForText(essence, "新手求推荐镜头");
		assertUncovered(essence);
		List<String> texts = Start.texts(root(essence));
		// Text 0 is the page title.
		assertEquals("精华帖", texts.get(0));
		assertTrue(texts.toString(), titleIndex(texts, "家常红烧肉做法") >= 0);
		// The essence list includes the braised-pork thread and leaves out the evening-glow
		// thread.
		assertTrue(texts.toString(), titleIndex(texts, "周末拍的晚霞") < 0);

		// with the seed every hot thread has a picture and goes to the slider, so the hot footer is not shown:
		// the intent it builds
		Go2Util.goTo(main, CommunityCommonUtil.join("CommunityPostList"), "", "", new Bundle());
		Activity hot = open(main, null);
		waitForText(hot, "热帖");
		// The hot list is filled after the title appears, so the test waits for a thread it must
		// contain.
		TestSupport.waitFor("hot threads", () -> titleIndex(Start.texts(root(hot)), "周末拍的晚霞") >= 0);
		assertUncovered(hot);
		texts = Start.texts(root(hot));
		assertTrue(texts.toString(), titleIndex(texts, "家常红烧肉做法") >= 0);
		assertTrue(texts.toString(), titleIndex(texts, "新手求推荐镜头") < 0);
	}

	@Test
	public void recommendedForumsListTheForumsByWeight() throws Exception {
		Activity main = main();
		// the grid's "more" cell (shown with more than 8 forums; the seed has 4) builds this intent
		Go2Util.goTo(main, CommunityCommonUtil.join("CommunityModules"), "", "", null);
		Activity modules = open(main, null);
		waitForText(modules, "数码科技");
		List<String> texts = Start.texts(root(modules));
		assertEquals("推荐版块", texts.get(0));
		int a = texts.indexOf("摄影天地"), b = texts.indexOf("美食分享"), c = texts.indexOf("旅行游记"), d = texts.indexOf("数码科技");
		// Strictly increasing indexes after the title at 0 fix the order photography, food,
		// travel, tech.
		assertTrue(texts.toString(), 0 < a && a < b && b < c && c < d);
		// In each row the forum's description is the fifth text after its name.
		assertEquals("分享你的照片", texts.get(a + 5));

		// A recommended row opens that forum's page.
		Activity forum = open(modules, find(modules, "美食分享"));
		waitForText(forum, "家常红烧肉做法");
	}

	@Test
	public void recommendedForumsOpenedOfflineShowTheFailureAndLoadOnRetry() throws Exception {
		Activity main = main();
		NetworkInfo online = network().getActiveNetworkInfo();
		shadowOf(network()).setActiveNetworkInfo(null);
		Go2Util.goTo(main, CommunityCommonUtil.join("CommunityModules"), "", "", null);
		Activity modules = open(main, null);
		// Offline, this page shows the general load-failure prompt rather than a network message.
		waitForText(modules, "加载失败，点击重试");
		shadowOf(network()).setActiveNetworkInfo(online);
		click(find(modules, "加载失败，点击重试"));
		waitForText(modules, "数码科技");
	}

	@Test
	public void searchFindsASeededThreadAndAForumAndRecordsTheKeywords() throws Exception {
		Activity search = search();
		enter(search, "晚霞");
		waitForText(search, "周末拍的晚霞");
		assertUncovered(search);
		// One Enter stores the keyword once.
		assertEquals(Arrays.asList("晚霞"), history(search));
		// started() clicks and returns the intent without building the detail screen, so only its
		// target and id are checked.
		Intent thread = started(search, find(search, "周末拍的晚霞"));
		assertEquals(CommunityNoteDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("101", thread.getBundleExtra("extra").getString("id"));

		// The scope chooser opens a popup; its forum item switches the search from threads to
		// forums.
		search.findViewById(R.id.community_search_choose_ll).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_search_bbs_tv).performClick();
		enter(search, "美食");
		waitForText(search, "美食分享");
		// history() reads the stored words oldest first.
		assertEquals(Arrays.asList("晚霞", "美食"), history(search));
		Intent forum = started(search, find(search, "美食分享"));
		assertEquals(CommunityForDetailsActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals("12", forum.getBundleExtra("extra").getString("id"));

		// the same word again is not stored twice
		enter(search, "美食");
		waitForText(search, "美食分享");
		assertEquals(Arrays.asList("晚霞", "美食"), history(search));
	}

	@Test
	public void searchTextWithSpacesAndAmpersandsIsSearchedWhole() throws Exception {
		// Uri.encode keeps the space and the ampersand inside the title value; unencoded, the &
		// would begin a new query parameter.
		TestSupport.read("2", "bbs_post_create", "&forum_id=13&content=x&title=" + Uri.encode("黑 & 白的照片"));
		TestSupport.read("2", "bbs_post_create", "&forum_id=13&content=x&title=" + Uri.encode("黑 夜"));
		Activity search = search();
		enter(search, "黑 & 白");
		waitForText(search, "黑 & 白的照片");
		// The other thread shares the word before the space but not the whole phrase, so it must
		// not be listed.
		assertEquals(null, find(search, "黑 夜"));
	}

	@Test
	public void aSearchOfflineOrFailingOffersARetry() throws Exception {
		Activity search = search();
		NetworkInfo online = network().getActiveNetworkInfo();
		shadowOf(network()).setActiveNetworkInfo(null);
		enter(search, "晚霞");
		// Offline, the search shows the load-failure prompt.
		waitForText(search, "加载失败，点击重试");
		shadowOf(network()).setActiveNetworkInfo(online);
		TestSupport.stopServer();
		click(find(search, "加载失败，点击重试"));
		// Back online but with no server, the retry fails again and shows the same prompt.
		waitForText(search, "加载失败，点击重试");
		TestSupport.startServer();
		click(find(search, "加载失败，点击重试"));
		// With both restored, the retry runs the search the input still holds.
		waitForText(search, "周末拍的晚霞");
	}

	@Test
	public void searchHistoryRunsAStoredWordDeletesOneAndIsCleared() throws Exception {
		Activity search = search();
		enter(search, "红烧肉");
		waitForText(search, "家常红烧肉做法");
		enter(search, "晚霞");
		waitForText(search, "周末拍的晚霞");
		EditText input = (EditText) search.findViewById(R.id.community_search_input_et);
		// Emptying the input brings back the history list in place of the results.
		input.setText("");
		final View history = search.findViewById(R.id.history_list_view);
		// Three rows: the two stored words plus the clear-all row.
		TestSupport.waitFor("history", () -> Start.texts(history).size() == 3);
		assertUncovered(search);
		assertEquals(null, find(search, "周末拍的晚霞"));
		// The screen lists the newest word first, the reverse of the stored order.
		assertEquals(Arrays.asList("晚霞", "红烧肉", "清空所有历史记录"), Start.texts(history));

		click(find(search, "红烧肉"));
		waitForText(search, "家常红烧肉做法");
		// Tapping a stored word both runs it and writes it back into the input.
		assertEquals("红烧肉", input.getText().toString());

		input.setText("");
		TestSupport.waitFor("history", () -> Start.texts(history).size() == 3);
		((View) find(search, "晚霞").getParent()).findViewById(R.id.community_linear_del).performClick();
		// The stored words are checked with no wait, so the deletion reaches the database at the
		// click.
		assertEquals(Arrays.asList("红烧肉"), history(search));
		TestSupport.waitFor("history", () -> find(search, "晚霞") == null);

		click(find(search, "清空所有历史记录"));
		// Clearing the history asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("empty history", () -> find(search, "红烧肉") == null);
		assertEquals(new ArrayList<String>(), history(search));
		// The history list's adapter must be empty too, not only the database.
		assertEquals(0, ((ListView) history).getAdapter().getCount());
	}

	@Test
	public void anEmptyKeywordIsRefused() throws Exception {
		Activity search = search();
		enter(search, "");
		// An empty keyword is refused with a toast, stores nothing, and leaves the history list on
		// screen.
		TestSupport.waitFor("refusal", () -> "搜索内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(new ArrayList<String>(), history(search));
		assertTrue(search.findViewById(R.id.history_list_view).isShown());
	}

	// ---- helpers

	/** The main screen as the platform opens it: CommunityActivity with the community module, home tab loaded. */
	private static Activity main() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class);
		// The first configured module is passed as the screen's module extra.
		intent.putExtra("module", DDConfig.moduleList.get(0));
		final Activity main = Robolectric.buildActivity(CommunityActivity.class, intent).setup().visible().get();
		// Waiting for a grid cell means every test starts with the home tab loaded.
		waitForText(main, "摄影天地");
		return main;
	}

	private static ConnectivityManager network() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The search screen from the home tab's search icon. */
	private static Activity search() throws Exception {
		Activity main = main();
		// The search icon is located by the drawable resource it was created from.
		View icon = findDrawable(root(main), R.drawable.navbar_search_selector);
		Activity search = open(main, icon);
		assertTrue(search instanceof CommunitySearchActivity);
		return search;
	}

	/** The page's loading cover (initBaseViews) is gone, so the content is seen and can be touched. */
	private static void assertUncovered(Activity activity) {
		// The cover layer shown while the page loads must be hidden once the content is in.
		assertFalse("the loading cover hides the content", activity.findViewById(R.id.coverlayer_layout).isShown());
	}

	/** Types the keyword and presses Enter, as the keyboard does. */
	private static void enter(Activity search, String keyword) {
		EditText input = (EditText) search.findViewById(R.id.community_search_input_et);
		input.setText(keyword);
		// A single ACTION_DOWN of Enter triggers the search; the 300 ms idle lets the screen
		// handle it.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestSupport.idle(300);
	}

	/** The stored search words (DDSqlite of the search screen), oldest first. */
	private static List<String> history(Activity search) {
		List<String> words = new ArrayList<String>();
		// Opens the same communityword.db the search screen stores its words in and reads each
		// bean's title.
		for (CommunityBBSBean bean : DDSqlite.create(search, "communityword.db", false).findAll(CommunityBBSBean.class)) {
			words.add(bean.getTitle());
		}
		return words;
	}

	/** Picks entry i of the forum page's title menu. */
	private static void pickInTitle(Activity forum, String title, int i) {
		TextView titleView = (TextView) forum.findViewById(R.id.post_header_center_title);
		// Asserting the current title makes a pick in the wrong state fail here rather than later.
		assertEquals(title, titleView.getText().toString());
		click(titleView);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.community_pop_list);
		// getView builds the row view that performItemClick hands to the list's item listener.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Clicks the view (or its nearest clickable parent; null: nothing) and builds the activity that it started. */
	@SuppressWarnings("unchecked")
	private static Activity open(Activity from, View view) throws Exception {
		Intent next = started(from, view);
		// The activity class is loaded by the name in the started intent, so whatever screen was
		// started gets built.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().visible().get();
	}

	/** Clicks the view (or its nearest clickable parent; null: nothing) and gives the intent that it started. */
	private static Intent started(Activity from, View view) {
		// A null view means the intent was already recorded by a direct Go2Util call.
		if (view != null) {
			click(view);
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails with the source activity named when nothing was started.
		assertTrue("nothing started from " + from, next != null);
		return next;
	}

	private static void click(View view) {
		// Walks up to the nearest ancestor with a click listener; rows often carry the listener on
		// a parent of the TextView.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static void waitForText(final Activity activity, final String text) {
		TestSupport.waitFor(text, () -> find(activity, text) != null);
	}

	/** Index of the shown thread row title (drawn after its badge placeholders, ". . title"), -1 if none. */
	private static int titleIndex(List<String> texts, String title) {
		for (int i = 0; i < texts.size(); i++) {
			// A row title may be prefixed by badge placeholders, so a text that ends in a space
			// plus the title also counts.
			if (texts.get(i).equals(title) || texts.get(i).endsWith(" " + title)) {
				return i;
			}
		}
		return -1;
	}

	/** The shown TextView with this text, or null. */
	private static View find(Activity activity, String text) {
		return find(root(activity), text);
	}

	private static View find(View view, String text) {
		// Unshown subtrees are skipped, so hidden pages and views that are not shown never match.
		if (!view.isShown()) {
			return null;
		}
		// a thread title is drawn after its badge placeholders (". . title"), a notice title after its icon
		if (view instanceof TextView && (((TextView) view).getText().toString().equals(text)
				|| ((TextView) view).getText().toString().endsWith(" " + text))) {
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

	private static View findDrawable(View view, int drawable) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findDrawable(((ViewGroup) view).getChildAt(i), drawable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T findInstance(View view, Class<T> cls) {
		// Returns the first shown instance in depth-first order, walking children from the first.
		if (cls.isInstance(view) && view.isShown()) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findInstance(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
