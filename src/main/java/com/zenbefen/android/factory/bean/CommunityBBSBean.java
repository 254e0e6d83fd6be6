/*
 * Holds one forum's data as plain fields with getters and setters and no logic of its own. Counts
 * such as all_post_num and cares_num, the is_my_care flag and the day, hours and minute parts are
 * all strings. A caller that needs numbers must parse them and allow for null, since every field
 * stays null until its setter runs. Serializing the bean works only while ImageData and
 * CommunityPeopleBean serialize too. With no serialVersionUID declared, the stream id is computed
 * from the class's fields, so adding or removing one stops older serialized copies from reading
 * back.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Forum (board) bean filled by CommunityDataParse; also a DDSqlite row of the search history (title column).
 */
@SuppressWarnings("serial")
public class CommunityBBSBean implements Serializable {
	private String all_post_num;
	private String brief;
	private String cares_num;
	private String day;
	private String fid;
	private String hours;
	private String id;
	private String is_my_care;
	/**
	 * The setter stores this list without copying and the getter returns that same reference, so
	 * edits made through either are seen by the bean.
	 */
	private ArrayList<CommunityPeopleBean> managerinfo;
	private String minute;
	/**
	 * module_bg_url and picUrl hold ImageData objects, not URL strings.
	 */
	private ImageData module_bg_url;
	private ImageData picUrl;
	private String tag;
	private String title;
	/**
	 * css_id, moduleId and outLink have setters only, so values stored here are kept and
	 * serialized but cannot be read back through this class.
	 */
	private String css_id;
	private String moduleId;
	private String outLink;

	public String getAll_post_num() {
		return all_post_num;
	}

	public void setAll_post_num(String all_post_num) {
		this.all_post_num = all_post_num;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCares_num() {
		return cares_num;
	}

	public void setCares_num(String cares_num) {
		this.cares_num = cares_num;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_my_care() {
		return is_my_care;
	}

	public void setIs_my_care(String is_my_care) {
		this.is_my_care = is_my_care;
	}

	public ArrayList<CommunityPeopleBean> getManagerinfo() {
		return managerinfo;
	}

	public void setManagerinfo(ArrayList<CommunityPeopleBean> managerinfo) {
		this.managerinfo = managerinfo;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public ImageData getModule_bg_url() {
		return module_bg_url;
	}

	public void setModule_bg_url(ImageData module_bg_url) {
		this.module_bg_url = module_bg_url;
	}

	public ImageData getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(ImageData picUrl) {
		this.picUrl = picUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCss_id(String css_id) {
		this.css_id = css_id;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setOutLink(String outLink) {
		this.outLink = outLink;
	}
}
