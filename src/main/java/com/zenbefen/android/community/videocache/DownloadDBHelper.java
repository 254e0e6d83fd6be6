/*
 * Persists DownloadInfo records through one static database handle and removes their files from
 * disk. The handle is set only in the constructor, so getInstance must run before any static
 * method is used. Single saves match an existing row by md5_url, while batch saves match by _id.
 * Watch time is found by turning a local playback URL back into its md5_url.
 */
package com.zenbefen.android.community.videocache;

import android.content.Context;
import android.text.TextUtils;

import com.alsavo.base.db.DDSqlite;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.video.VideoServer;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class DownloadDBHelper {
	private static DDSqlite db;
	private Context mContext;
	private static DownloadDBHelper mInstance;

	public static DownloadDBHelper getInstance(Context context) {
		if(mInstance == null){
			mInstance = new DownloadDBHelper(context);
		}
		return mInstance;
	}

	public DownloadDBHelper(Context context) {
		mContext = context;
		db = Util.getFinalDb(context);
	}

	public static void save(DownloadInfo downloadInfo) {
		List<DownloadInfo> list = db.findAllByWhere(DownloadInfo.class, "md5_url='" + escape(downloadInfo.getMd5_url())+"'");
		// If a row with the same md5_url is already stored, it is updated; otherwise a new row is
		// inserted.
		if (list == null || list.size() == 0) {
			db.saveBindId(downloadInfo);
		} else {
			db.update(downloadInfo);
		}
	}

	public static void delete(DownloadInfo downloadInfo) {
		db.delete(downloadInfo);
		// The row is removed first, then the save path, recursively; the log shows whether the
		// whole tree went.
		boolean isDelete = deleteDir(new File(downloadInfo.getFileSavePath()));
		MyLog.d("删除：" +isDelete);
	}

	/**
	 * Deletes children depth-first and returns false at the first failure, leaving the remaining
	 * entries in place; a plain file is simply deleted.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static void saveOrUpdate(DownloadInfo downloadInfo){
		List<DownloadInfo> list = db.findAllByWhere(DownloadInfo.class, "md5_url='" + escape(downloadInfo.getMd5_url())+"'");
		if(list == null || list.size() == 0){
			db.save(downloadInfo);
		}else{
			db.update(downloadInfo);
		}
	}

	public static void updateWatchTime(String uri, long watchTime){
		if(!TextUtils.isEmpty(uri)){
			String md5_url = uri.replace("/m3u8File.m3u8", "").replace("http://localhost:" + VideoServer.DEFAULT_SERVER_PORT + DownLoadUtil.getPath(), "");
			List<DownloadInfo> list = db.findAllByWhere(DownloadInfo.class, "md5_url='"+escape(md5_url)+"'");
			if(list != null && list.size() > 0){
				DownloadInfo downloadInfo = list.get(0);
				downloadInfo.setWatched_time(watchTime);
				db.update(downloadInfo);
			}
		}
	}

	public static void saveOrUpdateAll(List<DownloadInfo> list){
		for(DownloadInfo item : list) {
			// Batch items are matched by _id rather than md5_url.
			List<DownloadInfo> savedList = db.findAllByWhere(DownloadInfo.class, "_id=" + item.get_id());
			if (savedList != null && savedList.size() > 0) {// 修改
				db.update(item);
			} else {
				db.save(item);
			}
		}
	}

	public static List<DownloadInfo> getListOfDownloading(){
		// A null where clause returns every record, whatever its state.
		return db.findAllByWhere(DownloadInfo.class, null);
	}
	public static List<DownloadInfo> getListOfDownloadFinish(){
		// Records come back oldest create_time first.
		List<DownloadInfo> list = db.findAllByWhere(DownloadInfo.class, null, "create_time", "asc");
		for(DownloadInfo downloadInfo : list){
			HttpHandler.State state = downloadInfo.getState();
			if(state == null){
				state = HttpHandler.State.valueOf(downloadInfo.getState_int());
			}
		}
		return list;
	}
}
