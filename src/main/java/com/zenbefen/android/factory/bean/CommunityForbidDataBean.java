/*
 * Pairs one member's id, name and avatar with a list of CommunityBBSBean forums, using only
 * getters and setters.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A silenced member and the forums he is silenced in.
 */
@SuppressWarnings("serial")
public class CommunityForbidDataBean implements Serializable {
	private ImageData avatar;
	/**
	 * Kept as the reference given and null until set. It is serialized along with the bean, so
	 * CommunityBBSBean and its fields must stay serializable.
	 */
	private ArrayList<CommunityBBSBean> bbsList;
	private String user_id;
	private String user_name;

	public ImageData getAvatar() {
		return avatar;
	}

	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
	}

	public ArrayList<CommunityBBSBean> getBbsList() {
		return bbsList;
	}

	public void setBbsList(ArrayList<CommunityBBSBean> bbsList) {
		this.bbsList = bbsList;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
