/*
 * Checks the community main screen reached through the app's launch intent: openMain builds the
 * launcher activity, then builds the activity it starts. Tests switch tabs by clicking tab
 * children and wait until expected texts appear in the window. Data is added before the screen
 * opens through plain GET calls to the server's api keys, with members signed in per test. Polls
 * are driven by advancing the main Looper by 60 seconds, after which the message list or the tab
 * badge must change. The server is started before each test and stopped after it.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDLoginActivity;
import com.zenbefen.android.Start;
import com.zenbefen.android.TestSupport;
import com.zenbefen.android.community.constants.CommunityModuleTab;
import com.zenbefen.android.community.constants.CommunityModuleTabBar;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.factory.util.CommunityInitUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the start and the main screen with its four tabs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void launcherOpensMainScreenWithTheStyleFileTabs() {
		Activity screen = openMain();
		assertEquals(CommunityActivity.class, screen.getClass());
		// The module extra passed on by the launcher is the one with id 12.
		assertEquals("12", ((DDModule) screen.getIntent().getSerializableExtra("module")).id);
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tab_layout);
		assertEquals(4, tabs.getChildCount());
		assertEquals(Arrays.asList("首页", "版块", "消息", "我的"),
				Arrays.asList(title(tabs, 0), title(tabs, 1), title(tabs, 2), title(tabs, 3)));
		// The first tab is selected on start.
		assertTrue(tabs.getChildAt(0).isSelected());
	}

	@Test
	public void aTabBarWithoutHomeAndMessageTabsSwitchesTabsAndPolls() {
		// the style file's tab bar with only the forums and "me" tabs
		CommunityInitUtils.init(RuntimeEnvironment.getApplication(), DDConfig.moduleList.get(0));
		CommunityModuleTabBar bar = ConfigureUtils.communityConfig.tabBar;
		CommunityModuleTab home = bar.home, message = bar.message;
		// communityConfig is reached through the class and stays set after this test, so the two
		// tabs are put back in the finally block.
		bar.home = null;
		bar.message = null;
		try {
			DDMemberManager.login("1");
			Activity screen = openMain();
			// A recorded ACTION_UPDATEUI broadcast shows the poll answered even though no message
			// tab exists.
			TestSupport.waitFor("the poll's answer", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
					.stream().anyMatch(i -> CommunityFragment.ACTION_UPDATEUI.equals(i.getAction())));
			ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tab_layout);
			assertEquals(Arrays.asList("版块", "我的"), Arrays.asList(title(tabs, 0), title(tabs, 1)));
			clickTab(screen, 0);
			// The forums tab content is now at index 0.
			waitShown(screen, "生活", "兴趣");
			assertTrue(tabs.getChildAt(0).isSelected());
		} finally {
			bar.home = home;
			bar.message = message;
		}
	}

	@Test
	public void withoutModuleExtraTheScreenToastsAndStaysEmpty() {
		// Built without a module extra and without visible().
		Activity screen = Robolectric.buildActivity(CommunityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)).setup().get();
		assertEquals("模块未配置", ShadowToast.getTextOfLatestToast());
		// With no module, no tab content is added to the view container.
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.view_layout)).getChildCount());
	}

	@Test
	public void homeTabShowsForumGridAndPostsAndLoadsMoreFollowedPosts() throws Exception {
		for (int i = 1; i <= 21; i++) {
			get("bbs_post_create", "1", "forum_id=13&title=" + enc(i == 1 ? "最早的关注帖" : "帖子" + i) + "&content=" + enc("内容" + i));
		}
		DDMemberManager.login("2");
		final Activity screen = openMain();
		waitShown(screen, "摄影天地", "数码科技", "家常红烧肉做法");
		final RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
		// shownPart matches substrings because a post's text can carry more than its title.
		assertFalse(shownPart(screen, "最早的关注帖"));
		TestSupport.waitFor("the 21st followed post after load-more", () -> {
			list.scrollBy(0, 300);
			// Each poll scrolls 300 pixels until a load-more brings in the oldest post.
			return shownPart(screen, "最早的关注帖");
		});
		TestSupport.waitFor("the end of the followed posts", () -> {
			list.scrollBy(0, 300);
			// Past the last page, the list reports the end with this toast.
			return "没有更多数据".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void aFailedLoadMoreEndsTheListsLoading() throws Exception {
		for (int i = 1; i <= 21; i++) {
			get("bbs_post_create", "1", "forum_id=13&title=" + enc("帖子" + i) + "&content=" + enc("内容" + i));
		}
		DDMemberManager.login("2");
		final Activity screen = openMain();
		waitShown(screen, "摄影天地", "家常红烧肉做法");
		final RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
		// Stopping the server after the first page makes the next load-more fail.
		TestSupport.stopServer();
		TestSupport.waitFor("the failed load-more", () -> {
			list.scrollBy(0, 300);
			return "没有更多数据".equals(ShadowToast.getTextOfLatestToast());
		});
		// The list must drop its loading text after the failure instead of staying in the loading
		// state.
		TestSupport.waitFor("the list out of its loading", () -> !shown(screen, "正在加载..."));
	}

	@Test
	public void sectionTabShowsForumTabsAndForumsAndFollowsAForum() throws Exception {
		DDMemberManager.login("1");
		Activity screen = openMain();
		clickTab(screen, 1);
		waitShown(screen, "生活", "兴趣", "美食分享", "旅行游记");
		clickText(screen, "兴趣");
		waitShown(screen, "摄影天地", "数码科技");

		clickText(screen, "摄影天地");
		Intent forum = shadowOf(screen).getNextStartedActivity();
		assertEquals("11", forum.getBundleExtra("extra").getString("id"));
		// The forum page is built from the recorded intent, since the click only starts it.
		final Activity page = Robolectric.buildActivity(CommunityForDetailsActivity.class, forum).setup().visible().get();
		TestSupport.waitFor("the forum header", () -> page.findViewById(R.id.module_title_content_right_layout) != null);
		assertFalse(get("bbs_care_careForum", "1", "").contains("摄影天地"));
		page.findViewById(R.id.module_title_content_right_layout).performClick();
		// Member 1's followed forums must list the forum after the header button is clicked.
		TestSupport.waitFor("the follow on the server", () -> get("bbs_care_careForum", "1", "").contains("摄影天地"));
	}

	@Test
	public void messageTabListsTheMembersMessagesAndOpensTheirThread() throws Exception {
		DDMemberManager.login("1");
		Activity screen = openMain();
		clickTab(screen, 2);
		waitShown(screen, "消息", "暂无数据");

		// the next poll's newer count reloads the list
		get("bbs_post_create", "2", "post_fid=103&content=" + enc("好吃"));
		get("bbs_post_praise", "3", "post_id=103");
		// Advancing the main looper by 60 seconds lets the next poll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitShown(screen, "小李", "小李 回复了你的帖子：好吃", "阿芳", "阿芳 赞了你的帖子", "家常红烧肉做法");
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tab_layout);
		// No badge 1 is on the message tab while its own list is open.
		assertFalse(Start.texts(tabs.getChildAt(2)).contains("1"));

		clickText(screen, "小李 回复了你的帖子：好吃");
		Intent thread = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommunityNoteDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("103", thread.getBundleExtra("extra").getString("id"));
		// Opening the thread leaves the notice totals for kinds 1 and 3 at 0.
		JSONObject counts = new JSONObject(get("bbs_notice_allcount", "1", ""));
		assertEquals(0, counts.getJSONObject("1").getInt("total"));
		assertEquals(0, counts.getJSONObject("3").getInt("total"));
	}

	@Test
	public void unreadBadgeCountsTheCountedTypesOnEachPoll() throws Exception {
		get("bbs_post_create", "2", "post_fid=103&content=" + enc("好吃"));
		get("bbs_post_praise", "2", "post_id=103");
		DDMemberManager.login("1");
		final Activity screen = openMain();
		final ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tab_layout);
		TestSupport.waitFor("badge 1", () -> Start.texts(tabs.getChildAt(2)).contains("1"));

		get("bbs_post_create", "3", "post_fid=103&content=" + enc("学会了"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// A second reply raises the badge to 2 once the next poll has run.
		TestSupport.waitFor("badge 2 after the next poll", () -> Start.texts(tabs.getChildAt(2)).contains("2"));
	}

	@Test
	public void meTabShowsTheMembersProfile() {
		DDMemberManager.login("1");
		Activity screen = openMain();
		clickTab(screen, 3);
		waitShown(screen, "我的", "版主老王");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mine_manage_ll).getVisibility());
		// A signed-in member gets the manage area and no sign-in prompt.
		assertEquals(View.GONE, screen.findViewById(R.id.mine_login).getVisibility());
	}

	@Test
	public void switchingBackToATabShowsItsLoadedViewAgain() throws Exception {
		// Twenty posts are enough for the home list to load more after the switch back.
		for (int i = 1; i <= 20; i++) {
			get("bbs_post_create", "1", "forum_id=13&title=" + enc("帖子" + i) + "&content=" + enc("内容" + i));
		}
		DDMemberManager.login("2");
		Activity screen = openMain();
		waitShown(screen, "摄影天地");
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tab_layout);
		clickTab(screen, 1);
		waitShown(screen, "版块", "生活");
		// The home content is hidden while the forums tab is open.
		assertFalse(shown(screen, "摄影天地"));
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		clickTab(screen, 0);
		// Checked at once with no wait, so the home view is shown again as it was rather than
		// reloaded.
		assertTrue(shown(screen, "摄影天地"));
		assertEquals(View.GONE, screen.findViewById(R.id.coverlayer_layout).getVisibility());
		final RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
		final int rows = list.getAdapter().getItemCount();
		TestSupport.waitFor("a load more on the list on screen", () -> {
			list.scrollBy(0, 300);
			// A load-more that adds rows shows the restored list is still the live one.
			return list.getAdapter().getItemCount() > rows;
		});

		clickTab(screen, 1);
		waitShown(screen, "生活", "美食分享");
	}

	@Test
	public void signingInFromTheMeTabLoadsTheProfile() {
		// An empty id leaves no member signed in.
		DDMemberManager.login("");
		Activity screen = openMain();
		clickTab(screen, 3);
		TestSupport.idle(300);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mine_login).getVisibility());
		screen.findViewById(R.id.submit_login_btn).performClick();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(DDLoginActivity.class.getName(), login.getComponent().getClassName());

		// The login screen is built from the intent the me tab started.
		Activity loginScreen = Robolectric.buildActivity(DDLoginActivity.class, login).setup().get();
		// an empty id signs nobody in and the screen stays
		loginScreen.findViewById(R.id.dd_login_button).performClick();
		TestSupport.idle(300);
		assertFalse(loginScreen.isFinishing());
		assertFalse(DDMemberManager.isLogin());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mine_login).getVisibility());

		((EditText) loginScreen.findViewById(R.id.dd_login_member_id)).setText("2");
		loginScreen.findViewById(R.id.dd_login_button).performClick();
		// A non-empty id signs in and finishes the login screen, and the me tab then loads the
		// profile.
		assertTrue(loginScreen.isFinishing());
		waitShown(screen, "小李");
		assertEquals(View.GONE, screen.findViewById(R.id.mine_login).getVisibility());
	}

	// --- helpers

	private static Activity openMain() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// The launcher finishes by starting the main screen; that intent is taken from its shadow.
		Activity launcher = Robolectric.buildActivity(activity(launch), launch).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(activity(next), next).setup().visible().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activity(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Rethrown as an AssertionError so a bad class name fails the test without a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static String title(ViewGroup tabs, int i) {
		// A tab's first text is its title.
		return Start.texts(tabs.getChildAt(i)).get(0);
	}

	private static void clickTab(Activity screen, int i) {
		((ViewGroup) screen.findViewById(R.id.tab_layout)).getChildAt(i).performClick();
		TestSupport.idle(100);
	}

	/**
	 * Matches whole texts only.
	 */
	private static boolean shown(Activity screen, String text) {
		return Start.texts(screen.getWindow().getDecorView()).contains(text);
	}

	private static boolean shownPart(Activity screen, String part) {
		for (String text : Start.texts(screen.getWindow().getDecorView())) {
			if (text.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private static void waitShown(final Activity screen, final String... texts) {
		try {
			// Passes once every given text is in the window at the same time.
			TestSupport.waitFor(Arrays.toString(texts), () -> Start.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(texts)));
		} catch (AssertionError e) {
			// Rethrows with the window's current texts appended to show what was on screen.
			throw new AssertionError(e.getMessage() + " in " + Start.texts(screen.getWindow().getDecorView()));
		}
	}

	private static void clickText(Activity screen, String text) {
		View view = findText(screen.getWindow().getDecorView(), text);
		// Walks up to the nearest clickable ancestor of the shown text.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		TestSupport.idle(100);
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The last view of the type in layout order: the one drawn on top. */
	private static <T extends View> T find(View view, Class<T> type) {
		// Unlike the text search, this does not check whether the view is shown.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String enc(String s) throws Exception {
		// Titles and contents are UTF-8 URL-encoded before they go into the query.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A plain GET of an api key on the server as the given member. */
	private static String get(String key, String member, String query) throws Exception {
		// The member is sent both as the reader and as the _member_id parameter.
		return TestSupport.read(member, key, "&_member_id=" + member + "&" + query);
	}
}
