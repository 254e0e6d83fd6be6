/*
 * Carries everything shown for one post as plain fields with no logic: author, text, counts,
 * flags, forum, location, media lists and the users following it. Counts such as click_num,
 * comment_num and praise_num, and flags such as is_top, is_hot and is_essence, are strings.
 * Readers therefore compare or parse text and must expect null for any field not yet set.
 * Serialization succeeds only while ImageData, VideoBean and every list element serialize. With no
 * declared serialVersionUID, any change to the fields alters the stream id and stops older
 * serialized copies from reading back.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Post (thread) detail. focusPics is set with ImageData items and read through a raw ArrayList.
 */
@SuppressWarnings("serial")
public class CommunityNoteDetailBean implements Serializable {
	private String address;
	/**
	 * avatar and indexpic are ImageData objects, not URL strings.
	 */
	private ImageData avatar;
	private String click_num;
	private String comment_num;
	private String content;
	private String content_url;
	private String create_time;
	/**
	 * Because the field and its getter are raw types, the compiler cannot check the elements. Each
	 * item read from getFocusPics needs an explicit cast to ImageData, and a wrong cast fails only
	 * at run time with ClassCastException.
	 */
	private ArrayList focusPics;
	/**
	 * focusUserid and focusname are separate lists and nothing here keeps them the same length. A
	 * reader pairing them by index should check both sizes first.
	 */
	private ArrayList<String> focusUserid;
	private ArrayList<String> focusname;
	private String forum_id;
	private String forum_title;
	private ImageData indexpic;
	private String is_essence;
	private String is_have_title;
	private String is_hot;
	private String is_top;
	private String ouser_id;
	/**
	 * Like the other list fields, picList and videoList are stored and returned as the same
	 * reference without copying, and stay null until set.
	 */
	private ArrayList<ImageData> picList;
	private String post_fid;
	private String praise_num;
	private String status;
	private String title;
	private String user_id;
	private String username;
	private ArrayList<VideoBean> videoList;
	/**
	 * brief, id, is_activity, is_have_indexpic, is_have_video, picsnum and share have setters
	 * only. Once stored, this class offers no way to read them back.
	 */
	private String brief;
	private String id;
	private String is_activity;
	private String is_have_indexpic;
	private String is_have_video;
	private String picsnum;
	private String share;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ImageData getAvatar() {
		return avatar;
	}

	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
	}

	public String getClick_num() {
		return click_num;
	}

	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public ArrayList getFocusPics() {
		return focusPics;
	}

	public void setFocusPics(ArrayList<ImageData> focusPics) {
		this.focusPics = focusPics;
	}

	public ArrayList<String> getFocusUserid() {
		return focusUserid;
	}

	public void setFocusUserid(ArrayList<String> focusUserid) {
		this.focusUserid = focusUserid;
	}

	public ArrayList<String> getFocusname() {
		return focusname;
	}

	public void setFocusname(ArrayList<String> focusname) {
		this.focusname = focusname;
	}

	public String getForum_id() {
		return forum_id;
	}

	public void setForum_id(String forum_id) {
		this.forum_id = forum_id;
	}

	public String getForum_title() {
		return forum_title;
	}

	public void setForum_title(String forum_title) {
		this.forum_title = forum_title;
	}

	public ImageData getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(ImageData indexpic) {
		this.indexpic = indexpic;
	}

	public String getIs_essence() {
		return is_essence;
	}

	public void setIs_essence(String is_essence) {
		this.is_essence = is_essence;
	}

	public String getIs_have_title() {
		return is_have_title;
	}

	public void setIs_have_title(String is_have_title) {
		this.is_have_title = is_have_title;
	}

	public String getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public String getOuser_id() {
		return ouser_id;
	}

	public void setOuser_id(String ouser_id) {
		this.ouser_id = ouser_id;
	}

	public ArrayList<ImageData> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<ImageData> picList) {
		this.picList = picList;
	}

	public String getPost_fid() {
		return post_fid;
	}

	public void setPost_fid(String post_fid) {
		this.post_fid = post_fid;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public ArrayList<VideoBean> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoBean> videoList) {
		this.videoList = videoList;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_activity(String is_activity) {
		this.is_activity = is_activity;
	}

	public void setIs_have_indexpic(String is_have_indexpic) {
		this.is_have_indexpic = is_have_indexpic;
	}

	public void setIs_have_video(String is_have_video) {
		this.is_have_video = is_have_video;
	}

	public void setPicsnum(String picsnum) {
		this.picsnum = picsnum;
	}

	public void setShare(String share) {
		this.share = share;
	}
}
