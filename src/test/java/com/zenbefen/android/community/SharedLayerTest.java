/*
 * Checks the community module's shared helpers against the local CommunityServer, which is started
 * once for the class and stopped after the last test. JUnit makes a new instance for each test, so
 * each test gets a fresh answers list. The ok() and error() listeners append "ok:" or "error:"
 * plus the payload to that list, so the list order is the order the callbacks arrived in. Tests
 * that build URLs first call CommunityInitUtils.init with the first configured module, because
 * ConfigureUtils.getUrl is read only after that.
 */
package com.zenbefen.android.community;

import android.content.Context;

import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.dduri.DDUriController;
import com.alsavo.commons.config.DDConfig;
import com.zenbefen.android.TestSupport;
import com.zenbefen.android.community.bean.FavorBean;
import com.zenbefen.android.community.images.ImageViewerActivity;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.util.CommunityInitUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {
	/**
	 * Answers are recorded per test instance. Indexes in the assertions count callbacks in the
	 * order they arrived.
	 */
	private final List<String> answers = new ArrayList<>();

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@AfterClass
	public static void stop() {
		TestSupport.stopServer();
	}

	private Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private DataRequestUtil.SuccessResponseListener ok() {
		return new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String json) {
				answers.add("ok:" + json);
			}
		};
	}

	private DataRequestUtil.ErrorResponseListener error() {
		return new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String errorMsg) {
				answers.add("error:" + errorMsg);
			}
		};
	}

	@Test
	public void initLoadsStyleAndApiMapAndBuildsUrls() {
		// The member logged in here is the one that shows up below, as both access_token=2 and
		// _member_id=2.
		DDMemberManager.login("2");
		CommunityInitUtils.init(context(), DDConfig.moduleList.get(0));
		assertEquals("首页", ConfigureUtils.communityConfig.tabBar.home.titleText);
		assertEquals("我的", ConfigureUtils.communityConfig.tabBar.uCenter.titleText);

		// Expected shape: the server base, /bbs/, the key, then "?&access_token=", further
		// parameters, and finally _member_id. A key missing from the map yields the empty string.
		String url = ConfigureUtils.getUrl("bbs_post_detail");
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/bbs/bbs_post_detail?&access_token=2&"));
		assertTrue(url, url.endsWith("&_member_id=2"));
		assertFalse(url, url.contains(" "));
		assertEquals("", ConfigureUtils.getUrl("no_such_key"));

		// With an empty member and init run again, the access_token parameter is left out
		// entirely, while _member_id stays with an empty value.
		DDMemberManager.login("");
		CommunityInitUtils.init(context(), DDConfig.moduleList.get(0));
		url = ConfigureUtils.getUrl("bbs_index");
		assertFalse(url, url.contains("access_token"));
		assertTrue(url, url.endsWith("&_member_id="));
	}

	@Test
	public void requestAndPostReachTheServerAndBadUrlsAreRefused() {
		CommunityInitUtils.init(context(), DDConfig.moduleList.get(0));
		DataRequestUtil util = DataRequestUtil.getInstance(context());

		// The answer arrives asynchronously on the main looper, so waitFor drives the looper until
		// exactly one entry is present.
		util.request(ConfigureUtils.getUrl("bbs_post_detail") + "&post_id=101", ok(), error());
		TestSupport.waitFor("detail", () -> answers.size() == 1);
		assertTrue(answers.get(0), answers.get(0).startsWith("ok:") && answers.get(0).contains("\"id\""));

		HashMap<String, Object> params = new HashMap<>();
		params.put("content", "发帖内容");
		// The create request is answered with a NO_ACCESS_TOKEN body. The assertion checks only
		// the text, not which listener received it.
		util.post(ConfigureUtils.getUrl("bbs_post_create"), ok(), error(), params);
		TestSupport.waitFor("post", () -> answers.size() == 2);
		assertTrue(answers.get(1), answers.get(1).contains("NO_ACCESS_TOKEN"));

		// Three inputs are refused before any network call: an empty URL, a non-http scheme, and
		// the empty URL that an unknown key produces. Their three errors are already recorded
		// without waiting, in call order.
		util.request("", ok(), error());
		util.request("ftp://127.0.0.1/x", ok(), error());
		util.post(ConfigureUtils.getUrl("no_such_key"), ok(), error(), params);
		assertEquals("error:接口异常", answers.get(2));
		assertEquals("error:接口异常", answers.get(3));
		assertEquals("error:接口异常", answers.get(4));
	}

	@Test
	public void validateHelperRejectsEmptyAndErrorBodies() {
		Context c = context();
		// Data is valid only for a non-empty JSON array with a context. An empty array, "null", an
		// empty string or a null context are all invalid.
		assertTrue(ValidateHelper.isValidData(c, "[{\"id\":\"1\"}]"));
		assertFalse(ValidateHelper.isValidData(c, "[]"));
		assertFalse(ValidateHelper.isValidData(c, "null"));
		assertFalse(ValidateHelper.isValidData(c, ""));
		assertFalse(ValidateHelper.isValidData(null, "[{\"id\":\"1\"}]"));

		// An object carrying ErrorCode is rejected and its ErrorText is shown as a toast. For
		// NO_ACCESS_TOKEN without text, the toast comes from the no_access_token string resource.
		assertFalse(ValidateHelper.isValidData(c, "{\"ErrorCode\":\"X\",\"ErrorText\":\"帖子不存在\"}"));
		assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(ValidateHelper.isValidData(c, "{\"ErrorCode\":\"NO_ACCESS_TOKEN\"}"));
		assertEquals(c.getString(com.zenbefen.android.community.base.R.string.no_access_token), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesAreAddedFoundAndRemoved() {
		CommunityInitUtils.init(context(), DDConfig.moduleList.get(0));
		FavorBean bean = new FavorBean();
		bean.setData_id("101");
		bean.setModule_id("community");
		bean.setTitle("第一帖");
		FavoriteUtil.addFavor(Util.getFinalDb(context()), bean);
		// The same bean is added twice on purpose, and the size check below expects one stored
		// entry.
		FavoriteUtil.addFavor(Util.getFinalDb(context()), bean);

		assertTrue(FavoriteUtil.isFavor(Util.getFinalDb(context()), "101", "community"));
		// A favourite matches only when both the data id and the module id match.
		assertFalse(FavoriteUtil.isFavor(Util.getFinalDb(context()), "101", "other"));
		assertEquals(1, FavoriteUtil.getFavorListByModule(Util.getFinalDb(context()), "community").size());

		FavoriteUtil.removeFavor(Util.getFinalDb(context()), "101", "community");
		assertFalse(FavoriteUtil.isFavor(Util.getFinalDb(context()), "101", "community"));
	}

	@Test
	public void uriFilterPassesTheViewerRouteAndHoldsUnauthorisedAlsavoLinks() {
		// A viewer route with only a position opens ImageViewerActivity with the given URL list.
		ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:18080/files/a.png"));
		DDUriController.openUri(context(), "alsavo://photos/viewer?position=0", urls);
		assertEquals(ImageViewerActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// A viewer link with a url parameter starts no activity either before or after
		// developer_auth is written as false into the dd_setting preferences. After that write,
		// the refusal also shows a toast.
		String link = "alsavo://photos/viewer?position=0&url=http://www.alsavo.com/a";
		DDUriController.openUri(context(), link, urls);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		context().getSharedPreferences("dd_setting", Context.MODE_PRIVATE).edit()
				.putString("getappinfos", "{\"developer_auth\":false}").commit();
		DDUriController.openUri(context(), link, urls);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("当前内容暂不支持分享", ShadowToast.getTextOfLatestToast());
	}
}
