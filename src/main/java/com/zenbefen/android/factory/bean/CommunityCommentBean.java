/*
 * Carries one comment of a post as plain fields: author, text, time, forum, status, media lists
 * and the nested sub-replies, with nothing computed. Every scalar, counts and status included, is
 * a string that stays null until its setter runs. Serializing the bean needs ImageData,
 * CommunityReplyBean and VideoBean to serialize as well. With no declared serialVersionUID, the
 * stream id follows the class's fields, so changing them breaks reading older serialized copies.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One floor (comment) of a post, with its sub-replies, pictures and videos.
 */
@SuppressWarnings("serial")
public class CommunityCommentBean implements Serializable {
	/**
	 * avatar is an ImageData object, not a URL string.
	 */
	private ImageData avatar;
	private String comment_num;
	private String content;
	private String create_time;
	private String forum_id;
	private String forum_title;
	private String id;
	private String ouser_id;
	/**
	 * picList, replyList and videoList are kept as the references passed to their setters. A list
	 * never set stays null, so callers must check before iterating, and edits through a getter's
	 * list change the bean itself.
	 */
	private ArrayList<ImageData> picList;
	private ArrayList<CommunityReplyBean> replyList;
	private String reply_uid;
	private String reply_uname;
	private String status;
	private String title;
	/**
	 * userid, username, reply_uid, reply_uname and ouser_id are independent strings; nothing here
	 * ties one to another or checks that they are set together.
	 */
	private String userid;
	private String username;
	private ArrayList<VideoBean> videoList;
	/**
	 * post_fid, post_id and praise_num have setters only, so once stored they cannot be read back
	 * through this class.
	 */
	private String post_fid;
	private String post_id;
	private String praise_num;

	public ImageData getAvatar() {
		return avatar;
	}

	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public ArrayList<CommunityReplyBean> getReplyList() {
		return replyList;
	}

	public void setReplyList(ArrayList<CommunityReplyBean> replyList) {
		this.replyList = replyList;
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

	public ArrayList<VideoBean> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoBean> videoList) {
		this.videoList = videoList;
	}

	public void setPost_fid(String post_fid) {
		this.post_fid = post_fid;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}
}
