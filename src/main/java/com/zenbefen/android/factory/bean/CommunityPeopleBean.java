/*
 * Plain serializable holder for one user's profile fields, read and written through getters and
 * setters with no checks. Counts and flags are Strings stored as set, and the avatar is an
 * ImageData held by reference.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the derived one and breaks
 * reading instances stored before the change.
 */
@SuppressWarnings("serial")
public class CommunityPeopleBean implements Serializable{
	private ImageData avatar;
	private String user_id;
	/**
	 * post_num, fans_num, cares_num and reply_post_num are Strings; a caller parsing them must
	 * handle null or non-numeric text.
	 */
	private String post_num;
	private String brief;//简介
	private String sign;//签名
	private String user_name;//用户名
	private String fans_num;
	private String cares_num;
	private String reply_post_num;
	/**
	 * is_manager and is_manager_show are set separately; neither is derived from the other.
	 */
	private String is_manager;
	private String is_manager_show;
	/**
	 * Named in camelCase unlike the other fields, so its accessors are getIsMyCare and
	 * setIsMyCare.
	 */
	private String isMyCare;

	public String getIs_manager() {
		return is_manager;
	}

	public void setIs_manager(String is_manager) {
		this.is_manager = is_manager;
	}

	public String getIs_manager_show() {
		return is_manager_show;
	}

	public void setIs_manager_show(String is_manager_show) {
		this.is_manager_show = is_manager_show;
	}

	public String getFans_num() {
		return fans_num;
	}

	public void setFans_num(String fans_num) {
		this.fans_num = fans_num;
	}

	public String getPost_num() {
		return post_num;
	}

	public void setPost_num(String post_num) {
		this.post_num = post_num;
	}

	public String getCares_num() {
		return cares_num;
	}

	public void setCares_num(String cares_num) {
		this.cares_num = cares_num;
	}

	public String getReply_post_num() {
		return reply_post_num;
	}

	public void setReply_post_num(String reply_post_num) {
		this.reply_post_num = reply_post_num;
	}

	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public ImageData getAvatar() {
		return avatar;
	}
	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
    public String getIsMyCare() {
        return isMyCare;
    }

    public void setIsMyCare(String isMyCare) {
        this.isMyCare = isMyCare;
    }
}
