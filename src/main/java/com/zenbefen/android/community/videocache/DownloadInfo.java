/*
 * Holds one download's data, both while it runs and as the row DownloadDBHelper stores and reads.
 * Two setters keep derived fields in step. setState copies the state into state_int.
 * setDownloadUrl recomputes md5_url, which is the key DownloadDBHelper matches rows by. Equality
 * is decided by fileName alone.
 */
package com.zenbefen.android.community.videocache;

import com.alsavo.base.db.annotation.Transient;
import com.zenbefen.android.community.util.Util;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class DownloadInfo {

	/**
	 * Row id; DownloadDBHelper.saveOrUpdateAll chooses between insert and update by it.
	 */
	private int _id;

	@Transient
	private HttpHandler<File> handler;
	private HttpHandler.State state;
	/**
	 * A numeric copy of state; DownloadDBHelper.getListOfDownloadFinish reads it when state is
	 * null.
	 */
	private int state_int;
	private String downloadUrl;
	/**
	 * DownloadDBHelper.updateWatchTime recovers this key from a local playback URL.
	 */
	private String md5_url;
	private String fileName;
	/**
	 * DownloadDBHelper.delete removes this path recursively together with the row.
	 */
	private String fileSavePath;
	private String create_time;
	private int progress;
	private long fileLength;
	private long itemCompleteSize;
	private long itemTotalSize;
	private boolean autoResume;
	private boolean autoRename;
	private int hasExist;
	private int finishNum;
	private List<String> videoList;
	private int video_id;
	private long download_rate;
	private long last_time;
	/**
	 * Updated from playback by DownloadDBHelper.updateWatchTime.
	 */
	private long watched_time;
	private long duration;
	private String indexpic;
	private String is_audio;

	public DownloadInfo() {
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getVideo_id() {
		return video_id;
	}

	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
		// state must be non-null here, because its numeric value is copied at once.
		setState_int(state.value());
	}

	public int getState_int() {
		return state_int;
	}

	public void setState_int(int state_int) {
		this.state_int = state_int;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		// Each call recomputes md5_url through Util.md5, overwriting any value set before.
		setMd5_url(Util.md5(downloadUrl));
	}

	public String getMd5_url() {
		return md5_url;
	}

	public void setMd5_url(String md5_url) {
		// Sets the key directly and leaves downloadUrl unchanged, so the two can differ.
		this.md5_url = md5_url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DownloadInfo))
			return false;

		DownloadInfo that = (DownloadInfo) o;

		// Only fileName is compared, so it must be set on this object before equals is called.
		return fileName.equals(that.fileName);

	}

	@Override
	public int hashCode() {
		return  (_id ^ (_id >>> 32));
	}

	public int getFinishNum() {
		return finishNum;
	}

	public void setFinishNum(int finishNum) {
		this.finishNum = finishNum;
	}

	public List<String> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<String> videoList) {
		this.videoList = videoList;
	}

	public int getHasExist() {
		return hasExist;
	}

	public void setHasExist(int hasExist) {
		this.hasExist = hasExist;
	}

	public long getItemCompleteSize() {
		return itemCompleteSize;
	}

	public void setItemCompleteSize(long itemCompleteSize) {
		this.itemCompleteSize = itemCompleteSize;
	}

	public long getDownload_rate() {
		return download_rate;
	}

	public void setDownload_rate(long download_rate) {
		this.download_rate = download_rate;
	}

	public long getLast_time() {
		return last_time;
	}

	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}

	public long getItemTotalSize() {
		return itemTotalSize;
	}

	public void setItemTotalSize(long itemTotalSize) {
		this.itemTotalSize = itemTotalSize;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public long getWatched_time() {
		return watched_time;
	}

	public void setWatched_time(long watched_time) {
		this.watched_time = watched_time;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}
}
