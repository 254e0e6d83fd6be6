/*
 * Process-wide mutable settings kept in public static fields: app keys, paths, device metrics,
 * logged-in user data, location, display switches and screen-capture results. The initial values
 * are placeholders, and other code reads and writes the fields directly, so every reader sees
 * whatever value was assigned last.
 */
package com.zenbefen.android.community.constants;

import android.content.Intent;

public class Variable {
	public static String API_KEY = "";// AppKey
	public static String API_SECREATE = "";
	public static String DATABASE_NAME = "";
	public static int DATABASE_VERSION = 1;
	public static int SDK_VERSION = 0;

	public static boolean IS_DEBUG = true;// 是否为debug模式
	public static boolean CRASH_2_FILE = true;// 时候将堆栈信息写到本地
	public static String DEFAULT_LOG_TAG = "appplant";///// 默认的异常在logcat中接收到的信息 标识
	public static String APP_VERSION_NAME = "0.0.0";
	public static String APP_PROPERT = "";// 产品属性id
	public static String APP_USER_AGENT = "";// bundel user-agent
	public static String APP_VERSION_CODE = "0";// APP版本号
	public static String FILE_PATH = "";
	public static String LOG_PATH = "";
	public static String LOG_PATH_DEBUG = "";

	public static String PACKAGE_NAME = "";// 包名
	/**
	 * With the default 1.0, one pixel equals one dp until a real density is stored.
	 */
	public static float DESITY = 1.0f;// 像素dpi
	public static int WIDTH = 0;// 宽
	public static int HEIGHT = 0;// 高

	/**
	 * The user fields start empty, and there is no reset method here, so clearing them means
	 * assigning each one again.
	 */
	public static String SETTING_USER_NAME = "";// 用户名称
	public static String SETTING_USER_TOKEN = "";// 用Token验证码
	public static String SETTING_USER_TYPE = "";// 用户类型
	public static String SETTING_USER_ID = "";// 用户id
	public static String SETTING_USER_AVATAR = "";// 用户头像
	public static String SETTING_USER_MOBILE = "";// 用户手机号

	public static String IDENTITY_VERIFICATION_ISVERIFY = "";// 是否验证

	public static String LAT = "";// 维度
	public static String LNG = "";// 经度

	/**
	 * ERRORCODE and ERRORTEXT hold key names to look up, not error values.
	 */
	public static String ERRORCODE = "ErrorCode";
	public static String ERRORTEXT = "ErrorText";
	public static int LEFT_RIGHT_DISTANCE = 200;// 左右菜单离边界的距离

	public static String GENERAL_PACKAGE_NAME = "com.zenbefen.android.factory.";// 通用类包名
	public static boolean NO_WIFI_NO_PIC = false; // 非wifi下是否加载图片
	public static boolean VIDEO_CAN_GESTURE = true;// 视频直播类是否接受手势操作
	public static boolean STATUSBAR_ALLOCHROMASIA = true;// 是否实现沉浸式状态栏
	public static boolean NEWS_CAN_CHECKREFRESH = false;// 新闻详情页是否可以检查刷新的数据（记录新闻详情页用户阅读的时间，超过这个时间，就刷新详情页面，例如 30分钟）
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, the 30 minutes named in the comment.
	 */
	public static int NEWS_CHECKREFRESH_TIME = 30 * 60 * 1000;// 内容页检查刷新数据的时间区间，30分钟刷新
	public static int Card_Vertical_Space = 10;//卡片列表上下间距
	public static int Card_Horizontal_Space = 0;//卡片列表左右间距
	public static String Card_Color = "#ffffff";//卡片背景颜色
	public static boolean APISECRET = false;
	public static boolean VIDEOCACHE = false;// app是否需要添加视频缓存功能
	public static int REQUEST_MEDIA_PROJECTION = 1234;//录屏的Request Code
	/**
	 * CAPTUREINTENT stays null and CAPTURERESULT stays 0 until other code assigns them, so readers
	 * need to check them before use.
	 */
	public static Intent CAPTUREINTENT=null;
	public static int CAPTURERESULT=0;

}
