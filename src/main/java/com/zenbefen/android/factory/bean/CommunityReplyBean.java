/*
 * Holds one sub-reply: its id and text, the replying user's id and name, and the id and name of
 * the user replied to. It also holds an address and an avatar, which can be set but not read
 * through this class.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;

/**
 * A sub-reply inside a floor.
 */
@SuppressWarnings("serial")
public class CommunityReplyBean implements Serializable {
	private String content;
	private String id;
	private String reply_uid;
	private String reply_uname;
	private String userid;
	private String username;
	private String address;
	/**
	 * avatar is an ImageData object, so serializing a reply requires ImageData to be serializable
	 * as well.
	 */
	private ImageData avatar;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReply_uid() {
		return reply_uid;
	}

	public void setReply_uid(String reply_uid) {
		this.reply_uid = reply_uid;
	}

	public String getReply_uname() {
		return reply_uname;
	}

	public void setReply_uname(String reply_uname) {
		this.reply_uname = reply_uname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
	}
}
