/*
 * Holds an announcement's id, title, content, creation time and author name as plain strings, each
 * null until set.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

/**
 * A forum announcement.
 */
@SuppressWarnings("serial")
public class CommunityModuleNoticeBean implements Serializable {
	private String content;
	private String create_time;
	private String id;
	private String title;
	/**
	 * user_name has a setter but no getter, so it is stored and serialized but not readable
	 * through this class.
	 */
	private String user_name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
