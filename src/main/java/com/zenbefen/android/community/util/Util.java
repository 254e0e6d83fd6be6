/*
 * Static helpers for an Android app: debug logging with positional placeholders, choice of cache
 * and screenshot directories, package and version lookup, string, color and size conversion, MD5
 * hashing and a device token built on it, bitmap decoding, a url-keyed cache stored through
 * DDSqlite, schema upgrades, keyboard and view visibility control, status bar tinting, and signed
 * request headers. The directory methods share one rule: use external storage when it is mounted,
 * otherwise the app's internal cache directory. find, save and delete all address rows with the
 * same quoted url condition. getRequestHeader builds on getUserAgent, getVersionName, getAppKey
 * and getAppSecret, and the last two read DDConfig.community.
 */
package com.zenbefen.android.community.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alsavo.base.context.DDApplication;
import com.alsavo.base.db.DDSqlite;
import com.alsavo.base.db.reflect.ClassUtils;
import com.alsavo.base.utils.DDDecrypt;
import com.alsavo.commons.config.DDConfig;
import com.zenbefen.android.community.base.SystemBarTintManager;
import com.zenbefen.android.community.bean.FavorBean;
import com.zenbefen.android.community.bean.TagBean;
import com.zenbefen.android.community.bean.UserBean;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.videocache.DownloadInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "unused"})
public class Util {

	
	// Placeholders are positional: every "%0" becomes args[0], every "%1" becomes args[1], and so
	// on. For example, logt(t, "id=%0 n=%1", 5, "a") logs "id=5 n=a". Nothing is formatted or
	// logged unless Variable.IS_DEBUG is set.
	public static void logt(String tag,String msg,Object... args) {
		if(Variable.IS_DEBUG){
			if(args!=null){
				// Appending "" turns a null msg into the text "null", so the replace calls below
				// cannot throw.
				msg = msg+"";
				for (int i = 0; i < args.length; i++) {
					// A null argument is inserted as the text "null".
					msg = msg.replace("%"+i, args[i]+"");
				}
			}
			Log.d(tag, msg);
		}
	}
	
	
	// args are passed on unchanged, so a null varargs array skips substitution in logt.
	public static void log(String msg,Object... args) {
		logt(Variable.DEFAULT_LOG_TAG,msg,args);
	}

	    // An IOException on close is logged through LogUtil and not rethrown, and a null stream is
	    // ignored.
	    public static void closeStream(Closeable stream) {
	        if (stream != null) {
	            try {
	            	stream.close();
	            	stream = null;
	            } catch (IOException e) {
	            	LogUtil.e(e.getMessage());
	            } finally {
	                if (stream != null) {
	                    try {
	                    	stream.close();
	 
	                    } catch (IOException e) {
	                    	LogUtil.e(e.getMessage());
	                    }
	                }
	            }
	        }
	    }
	    
	 
	
	/**
	 * 获取cache路径
	 * 
	 * @return
	 */
		public static String getPath()
		{
			// The external path ends in "/cache/", while the internal fallback is the cache
			// directory string with no trailing slash. Unlike the screenshot paths, this directory
			// is not created here.
			String path = "";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory() 
						+ "/Android/data/" + Variable.PACKAGE_NAME
						+ "/cache/";
			} else {
				path = "" + DDApplication.getApp().getCacheDir();
			}
			return path;
		}

		/**
		 * 获取截屏路径
		 * 
		 * @return
		 */
		public static String getScreenShotPath() {
			String path = "";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory()
						+ "/Android/data/" + Variable.PACKAGE_NAME
						+ "/screenshot/";
	            // Only the external directory is created here, together with any missing parents.
	            File file = new File(path);
	            if(!file.exists()){
	                file.mkdirs();
	            }
			} else {
				path = "" + DDApplication.getApp().getCacheDir();
			}
			return path;
		}

		/**
		 * 获取截屏保存位置
		 * @return
		 */

		public static String getScreenShotSaveOnPath() {
			String path = "";

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// This is the DCIM root of external storage, not a folder private to the app.
				path = Environment.getExternalStorageDirectory()
						+ "/DCIM/";
	            File file = new File(path);
	            if(!file.exists()){
	                file.mkdirs();
	            }
			} else {
				path = "" + DDApplication.getApp().getCacheDir();
			}
			return path;
		}
		
	
	/**
	 * 获取应用名称
	 * 
	 * @return
	 */
	public static String getProgramName(Context c) {
		// Returns null when the package cannot be found.
		String name = null;
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = c.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(c.getPackageName(), 0);
			name = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			name = null;
		}
		return name;

	}

	/**
	 * 打开网络设置界面
	 */
	public static void openNet(Context mContext) {
		// Devices above API 10 open the general settings screen, and older ones open the wireless
		// settings screen.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		} else {
			mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	/**
	 * 获取系统版本
	 */
	public static String getSystem(){
		String system = android.os.Build.VERSION.RELEASE;
		// The check ignores case, so a release string that already names Android is not prefixed
		// twice. For example, "9" becomes "Android 9".
		if(!system.toLowerCase().contains("android")){
			system = "Android " + system;
		}
		return system;
	}
	
	// 获取程序版本名称
	public static String getVersionName(Context context) {
		// Returns "Unknown" when the lookup fails and "test_version" when the package has no
		// versionName.
		String versionName = "Unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			if (versionName == null)
				versionName = "test_version";

		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	// 获取程序版本号
	public static int getVersionCode(Context context) {
		// Returns -1 when the lookup fails and maps a code of 0 to 1, so a successful lookup
		// always yields a positive value.
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			if (versionCode == 0)
				versionCode = 1;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 判断字符串是否为空、"null"或"[]"
	 * @param data
	 * @return
	 */
	public static boolean isEmpty(String data) {
		// Returns true for null, "", "null" in any case, and "[]". Whitespace or "[ ]" count as
		// not empty.
		return TextUtils.isEmpty(data) || data.equalsIgnoreCase("null") || data.equals("[]");
	}

	/**
	 * 自适应屏幕
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(float dipValue) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. At density
		// 1.5, 7dp gives 10.5 + 0.5 = 11, while toDip(7) truncates to 10.
		return (int) (Variable.DESITY * dipValue + 0.5f);
	}

	/**
	 * MD5加密
	 * 
	 * @param text
	 * @return
	 */
	public static String md5(String text) {
		// Returns null for null or empty input instead of hashing it.
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this wrapper is normally never
			// reached.
			throw new RuntimeException(e.getMessage(), e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Integer.toHexString drops leading zeros, so bytes below 0x10 get a "0" prefix. For
			// example, 0x0A becomes "0a", and the result is always 32 lowercase hex digits.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 获取设备标识
	 * 
	 * @return
	 */
	public static String getDeviceToken(Context c) {
		String deviceToken = null;
		if (deviceToken == null) {
			String android_id = Settings.Secure.getString(c.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// 部分设备共用同一个固定的ANDROID_ID，此时改用设备号
			if (!"9774d56d682e549c".equals(android_id)) {
				// Hashing together with the package name gives different apps on the same device
				// different tokens.
				deviceToken = Util.md5(android_id + c.getPackageName());
			} else {
				TelephonyManager tm = (TelephonyManager) c
						.getSystemService(Context.TELEPHONY_SERVICE);
				String tmDevice = tm.getDeviceId();
				// A null device id is concatenated as the text "null", so md5 still receives
				// non-empty input and returns a hash.
				deviceToken = Util.md5(tmDevice + c.getPackageName());
			}
		}

		return deviceToken;
	}


	/**
	 * 按density将dip值转换为px，例如density为1.5时300dip转换为450px
	 * @param size	dip值
	 * @return
	 */
	public static int toDip(int size){
		// Truncates rather than rounds, unlike dip2px.
		return (int) (size * Variable.DESITY);	
	}

	/**
	 * 适应尺寸
	 * @param size
	 * @return
	 */
	public static int parseSize(int size){
		// Scales from a 640-wide layout to Variable.WIDTH and then by density. For example, size
		// 64 with WIDTH 720 and density 2 gives 64/640*720 = 72, then 144.
		return toDip((int)(size*1.0/640*Variable.WIDTH));
	}

	/**
	 * 适应尺寸(以320宽为基准)
	 * @param size
	 * @return
	 */
	public static int parseSize320(float size){
		// Scales by width only, with no density factor. For example, 16 with WIDTH 360 gives 18.
		return (int) ((size*1.0/320*Variable.WIDTH));
	}

	/**
	 * 取色
	 * @param txt
	 * @return
	 */
	public static int parseColor(String txt){
		// Falls back to white for empty input or any text Color.parseColor rejects. "ff0000" gets
		// a "#" prefix and parses to red, while "red" becomes "#red", fails, and stays white.
		int color = Color.WHITE;
		if(!Util.isEmpty(txt)){
			if(!txt.startsWith("#")){
				txt  = "#" + txt;
			}
			try{
				color = Color.parseColor(txt);
			}catch(Exception e){
			}
		}
		return color;
	}


	/**
	 * 是否debug状态
	 * @return
	 */
	public static String getDebug(){
		// Returns the debug flag as the string "1" or "0".
		return Variable.IS_DEBUG ? "1" : "0";
	}

	/**
	 * 判断wifi是否已连接
	 *
	 * @param icontext
	 * @return
	 */
	public static boolean isWifiActive(Context icontext) {
		// Returns true only when some network's type name is exactly "WIFI" and that network is
		// connected.
		Context context = icontext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * 从输入流中获取图片
	 *
	 * @param is
	 * @return
	 * @throws OutOfMemoryError
	 */
	public static Bitmap getBitMapFromInputStream(InputStream is) throws OutOfMemoryError {
		// The three bitmap decoders share getBitMapOptions. BitmapFactory returns null when the
		// data cannot be decoded, and OutOfMemoryError reaches the caller.
		Options opt = getBitMapOptions();
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * 从应用程序Resource中获取图片
	 *
	 * @throws OutOfMemoryError
	 */
	public static Bitmap getBitMapFromResource(Context mContext, int id) throws OutOfMemoryError {
		Options opt = getBitMapOptions();
		return BitmapFactory.decodeResource(mContext.getResources(),
				id, opt);
	}

	public static Bitmap getBitMapFromFile(String filePath) throws OutOfMemoryError {
		Options opt = getBitMapOptions();
		return BitmapFactory.decodeFile(filePath, opt);
	}

	public static Options getBitMapOptions() {
		// A new Options object is built on every call, so a caller that changes it does not affect
		// other decodes.
		Options opt = new Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return opt;
	}

	// Returns the first row whose url equals the given url, or null when nothing matches or any
	// exception occurs. Single quotes are doubled to stay inside the SQL literal, so a'b becomes
	// 'a''b', and a null url is looked up as 'null'. T is unchecked, so a mismatched type fails in
	// the caller.
	public static <T> T find(DDSqlite fdb, Class<?> clazz, String url) {
		T t = null;
		try {
			List<T> list = (List<T>) fdb.findAllByWhere(clazz, "url='" + String.valueOf(url).replace("'", "''") + "'");
			if (list != null && list.size() > 0) {
				t = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			t = null;
		}
		return t;
	}

	// Skips empty data and any response containing "ErrorText", so error replies are never cached.
	// clazz must declare its own fields data, url and save_time, with setData, setUrl and
	// setSave_time taking those field types; save_time receives the current millis as a String.
	// The work runs on a new thread and failures are dropped, so a find made right after this
	// returns may not see the row.
	public static void save(final DDSqlite fdb, final Class<?> clazz, final String data, final String url) {
		if (TextUtils.isEmpty(data) || data.contains("ErrorText")) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// newInstance needs a no-arg constructor that can be reached.
					Object obj = clazz.newInstance();

					Field field = clazz.getDeclaredField("data");
					Field urlField = clazz.getDeclaredField("url");
					Field save_timeField = clazz.getDeclaredField("save_time");

					Method method = clazz.getDeclaredMethod("setData", field.getType());
					Method urlMethod = clazz.getDeclaredMethod("setUrl", urlField.getType());
					Method save_timeMethod = clazz.getDeclaredMethod("setSave_time", save_timeField.getType());

					method.invoke(obj, data);
					urlMethod.invoke(obj, url);
					save_timeMethod.invoke(obj, String.valueOf(System.currentTimeMillis()));

					// Deletes before saving so each url keeps at most one cached row; one save at a
					// time, so two saves cannot interleave.
					synchronized (Util.class) {
						fdb.deleteByWhere(clazz, "url='" + String.valueOf(url).replace("'", "''") + "'");
						fdb.save(obj);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	// Uses the same quoted url condition as find and save, and runs on the calling thread.
	public static void delete(DDSqlite fdb, Class<?> clazz, String url) {
		fdb.deleteByWhere(clazz, "url='" + String.valueOf(url).replace("'", "''") + "'");
	}

	// An SQLException, such as one from re-adding a column that already exists, is logged and
	// swallowed. This lets onUpgrade run its whole list on every upgrade.
	public static void addTableColumn(SQLiteDatabase db, String tableName,
									  String addedColumnName, String type) {
		try {
			db.execSQL("alter table " + tableName + " add " + addedColumnName
					+ " " + type);
		} catch (SQLException e) {
			Log.e("wuxi",
					"DB update:" + tableName + "-" + addedColumnName
							+ " already updated.");
		}
	}

	/**
	 * 保存到图库
	 *
	 * @param filename
	 */
	@SuppressLint("NewApi")
	public static void updateGallery(Context mContext, String filename) {
		// Asks the media scanner to index the file so gallery apps can show it. Any exception is
		// ignored.
		try {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filename));
			intent.setData(uri);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}

	}



	/**
	 * 创建数据库，升级时为各表添加字段
	 * @param context
	 * @return
	 */

	public static DDSqlite getFinalDb(Context context){
		// Each onUpgrade call runs the whole list whatever oldVersion and newVersion are, and
		// columns already present are skipped through addTableColumn. A new column only needs
		// another call appended here.
		return DDSqlite.create(context,Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION,new DDSqlite.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
								  int newVersion) {
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "nick_name", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "isSign", "Varcher(10)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "digital", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "digitalname", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "graname", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "nextgraderate", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "nextgrade", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "credit1", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "credit2", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "copywriting_credit", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "is_bind_email", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "groupname", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "sex", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "birthday", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "isVerify", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "verfy_refuse_desc", "Varcher(300)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "brief", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "identification", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "address", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(UserBean.class), "is_force_mobile_bind", "Varcher(20)");
				// These tables are named by literal strings, not by ClassUtils.getTableName. A
				// name that does not match an existing table fails silently, just as a duplicate
				// column does.
				addTableColumn(db, "RecordBean_db", "module_id", "varchar(30)");
				addTableColumn(db, "RecordBean_db", "mark1", "varchar(30)");

				addTableColumn(db, ClassUtils.getTableName(TagBean.class), "is_dy", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(TagBean.class), "hide", "int");
				addTableColumn(db, ClassUtils.getTableName(TagBean.class), "new_tag", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(TagBean.class), "subscribe", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(TagBean.class), "keyword", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(TagBean.class), "isKeyWord", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(TagBean.class), "column_num", "Varcher(20)");

				addTableColumn(db, "com_zenbefen_android_factory_bean_GoodsBean", "which_order", "Varcher(20)");
				addTableColumn(db, "com_zenbefen_android_factory_bean_GoodsBean", "fee","Varcher(20)");
				addTableColumn(db, "com_zenbefen_android_factory_bean_GoodsBean", "delivery_show", "Varcher(20)");
				addTableColumn(db, "com_zenbefen_android_factory_bean_GoodsBean", "sign", "Varcher(20)");

				addTableColumn(db, ClassUtils.getTableName(DownloadInfo.class), "is_audio", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(FavorBean.class), "favor_count", "Varcher(20)");
				addTableColumn(db, ClassUtils.getTableName(FavorBean.class), "comment_count", "Varcher(20)");
			}
		});
	}



	// Returns "" for null or empty input. URLEncoder uses form encoding, so "a b&c" becomes
	// "a+b%26c".
	public static String enCodeUtf8(String txt) throws UnsupportedEncodingException {
		if(!TextUtils.isEmpty(txt)){
			txt = URLEncoder.encode(txt, "UTF-8");
		}else{
			txt = "";
		}

		return txt;
	}

	/**
	 * 隐藏输入法
	 */
	public static void hideSoftInput(View v) {
		// Does nothing for a null view or when no input method is active.
		if (v == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}

	}

	/**
	 * 显示输入法
	 */
	public static void showSoftInput(View v) {
		if (v == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * 文本
	 *
	 * @param view
	 * @param text
	 */
	public static void setText(TextView view, String text) {
		if (view == null)
			return;
		// Text that isEmpty rejects, including "null" and "[]", hides the view instead of showing
		// it.
		if (Util.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}

	}


	// Shows or hides the surrounding layout rather than the TextView, and only sets the text when
	// it is shown. layout must not be null.
	public static void setText(String text, TextView view, View layout) {
		if (!isEmpty(text)) {
			layout.setVisibility(View.VISIBLE);
			view.setText(text);
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	public static void setVisibility(View view, int flag) {
		// setVisibility is skipped when the view already has the requested value.
		if (view != null && view.getVisibility() != flag) {
			view.setVisibility(flag);
		}
	}

	/**
	 * Registers a receiver for the app's own broadcasts, so other apps' broadcasts don't reach it:
	 * not exported, or before Android 13 only for senders holding the app's signature permission.
	 */
	public static void registerReceiverNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	// Requests every running service and compares fully qualified class names exactly.
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}


	/**
	 * 是否处于前台
	 * @return
	 */
	public static boolean isRunningForeground(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);

		// Checks the top activity of up to 30 running tasks and returns true at the first one
		// belonging to this package.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(30);
		for (ActivityManager.RunningTaskInfo info : runningTasks) {
			ComponentName cn = info.topActivity;
			String currentPackageName = cn.getPackageName();
			if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 *设置状态栏颜色
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static SystemBarTintManager initBarForLollipop(Activity activity, int barColorRes, View rootview) {
		ArrayList<View> rootviews = new ArrayList<>();
		// A null root view gives an empty list, so no view is adjusted.
		if(rootview != null)rootviews.add(rootview);
		return initBarForLollipop(activity, barColorRes, rootviews);
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static SystemBarTintManager initBarForLollipop(Activity activity, int barColorRes, ArrayList<View> rootviews) {
		SystemBarTintManager tintManager = null;
		// On Flyme, when Variable.STATUSBAR_ALLOCHROMASIA is false, or below KitKat, nothing is
		// changed and null is returned, so callers must handle a null manager.
		if(SystemUtils.isFlymeOS()){

		}else if(Variable.STATUSBAR_ALLOCHROMASIA){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Window window = activity.getWindow();//透明状态栏
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				tintManager = new SystemBarTintManager(activity);
				tintManager.setStatusBarTintEnabled(true);
				// barColorRes is used directly as a color value, and 0 selects white.
				tintManager.setStatusBarTintColor(barColorRes==0 ? Color.WHITE : barColorRes);
				tintManager.setNavigationBarTintColor(Color.BLACK);
				if(rootviews != null)
					for(View rootview : rootviews) {
						// Fitting system windows pads each root view so content is not drawn under
						// the translucent status bar, and clipping to padding keeps children
						// inside that padding.
						rootview.setFitsSystemWindows(true);
						if(rootview instanceof ViewGroup) {
							((ViewGroup)rootview).setClipToPadding(true);
						}
					}
			}

		}

		return tintManager;
	}


	/**
	 * 判断当前时间是不是传入的时间
	 * 严格匹对到小时 分钟 即使是秒不相等也不认为相等
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static boolean isThisTime(int hour, int minute){
		Calendar cal =Calendar.getInstance();
		int curhour = cal.get(Calendar.HOUR_OF_DAY);
		int curminute = cal.get(Calendar.MINUTE);

		// Compares minutes since midnight. For example, isThisTime(14, 5) compares 845 and is true
		// from 14:05:00 through 14:05:59.
		int minuteOfDay = curhour*60+curminute;
		int setMinuteOfDay = hour*60+minute;
		return  minuteOfDay==setMinuteOfDay;
    }

	/**
	 * 获取useragent
	 * @return
     */
	public static  String getUserAgent(){
		// Joins APP_PROPERT, the prefixed APP_USER_AGENT and a fixed "1.0.0", separated by spaces.
		return Variable.APP_PROPERT + " " + "m2oSmartCity_" + Variable.APP_USER_AGENT
				+ " " + "1.0.0";

	}

	/**
	 * 获取请求头
	 * @param mContext
	 * @return
     */
	public static Map<String,String> getRequestHeader(Context mContext)
	{
		Map<String,String> headerMap = new HashMap<>();
		String useragent =getUserAgent();
		headerMap.put("User-Agent",useragent);
		String version = Util.getVersionName(mContext);
		String securitytime = SecurityUtil.getRandomData(6);
		// The signed string is appKey&Base64(secret)&version&timestamp. It is hashed with
		// DDDecrypt.SHA1 and then Base64-encoded. The same securitytime goes into X-API-TIMESTAMP,
		// and DDConfig.community must be set, because a null secret fails at getBytes.
		String sign = getAppKey()+"&"+ Base64.encode(getAppSecret().getBytes())+"&"+version+"&"+securitytime;
		String signature = Base64.encode(DDDecrypt.SHA1(sign).getBytes());
		headerMap.put("X-API-SIGNATURE",signature);
		headerMap.put("X-API-TIMESTAMP",securitytime);
		headerMap.put("X-API-KEY",Variable.API_KEY);
		headerMap.put("X-AUTH-TYPE","sha1");
		headerMap.put("X-API-VERSION",version);
		LogUtil.log("appplant_jni", "securitytime: "+securitytime);
		LogUtil.log("appplant_jni", "signatured: "+signature);
		return  headerMap;
	}

	public static String getAppKey(){
		// Returns null when DDConfig.community has not been set.
		return DDConfig.community != null ? DDConfig.community.app_key : null;
	}

	public static String getAppSecret(){
		return DDConfig.community != null ? DDConfig.community.app_secret : null;
	}
}
