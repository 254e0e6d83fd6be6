/*
 * Holds one forum column as string fields, null until set. Only id and title can be read back;
 * all_post_num, brief, cares_num, f_id, name and picUrl have setters only. Counts are kept as
 * strings rather than numbers.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;

/**
 * Forum column (top-level forum tab) bean filled by CommunityDataParse.
 */
@SuppressWarnings("serial")
public class CommunityColumnBean implements Serializable {
	private String id;
	private String title;
	private String all_post_num;
	private String brief;
	private String cares_num;
	private String f_id;
	private String name;
	/**
	 * picUrl holds an ImageData object rather than a URL string, so ImageData must be serializable
	 * for this bean to serialize.
	 */
	private ImageData picUrl;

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

	public void setAll_post_num(String all_post_num) {
		this.all_post_num = all_post_num;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setCares_num(String cares_num) {
		this.cares_num = cares_num;
	}

	public void setF_id(String f_id) {
		this.f_id = f_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicUrl(ImageData picUrl) {
		this.picUrl = picUrl;
	}
}
