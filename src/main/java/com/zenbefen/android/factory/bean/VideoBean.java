/*
 * Holds the fields of one video entry, an ImageData and four Strings, with no checks. Unlike the
 * other beans here, it does not implement Serializable.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

public class VideoBean {
	/**
	 * Held by reference; the getter returns the same object the setter stored.
	 */
	private  ImageData videoImg;
	private String mtype;
	private String source;
	private String is_audio;
	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public ImageData getVideoImg() {
		return videoImg;
	}
	public void setVideoImg(ImageData videoImg) {
		this.videoImg = videoImg;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getMtype() {
		return mtype;
	}
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

}
