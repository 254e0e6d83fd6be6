/*
 * Holds one complaint entry's avatar, text, author and time as plain fields. create_time and
 * create_time_show are set separately and nothing here derives one from the other. create_time,
 * create_time_show and user_id have setters only, so they cannot be read back through this class.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;

/**
 * One complaint entry: who, what and when.
 */
@SuppressWarnings("serial")
public class CommunityReportItemBean implements Serializable {
	private ImageData avatar;
	private String content;
	private String user_name;
	private String create_time;
	private String create_time_show;
	private String user_id;

	public ImageData getAvatar() {
		return avatar;
	}

	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCreate_time_show(String create_time_show) {
		this.create_time_show = create_time_show;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
