/*
 * Plain data holder for one community record, kept as a flat set of fields, each read and written
 * through a matching getter and setter with no checks, parsing or defaults. Nearly every value,
 * counts and yes/no flags included, is kept as a String exactly as set, so callers must do any
 * parsing or comparison themselves. Image fields hold ImageData objects and two fields hold lists.
 * Getters hand back the same references the setters stored, so changing a returned list changes
 * the bean.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes it, and instances serialized before the change then fail to
 * deserialize.
 */
@SuppressWarnings("serial")
public class CommunityDataBean implements Serializable{
	/**
	 * Separate from member_name; nothing keeps the two in step, so a caller must read whichever
	 * one was set.
	 */
	private String username;//发布者
	
	/**
	 * Kept apart from post_id, post_fid and forum_id; each one is set on its own.
	 */
	private String id;
	
	private String content;

	/**
	 * Like pass_time, create_time, start_time and create_time_format, this is a plain String with
	 * no parsing, so its format is whatever the setter was given.
	 */
	private String time;//时间
	private String title;

	private String account_name;//论坛名

	private String pass_time;//时间
	private String create_time;//时间


	private String member_name;

	private String member_avatar;//头像

	/**
	 * The counts from here on are Strings. A caller turning one into a number must handle null,
	 * empty or non-numeric text itself, since nothing here validates them.
	 */
	private String comment_num;
	private String post_id;
	private String forum_id;
	private String brief;
	/**
	 * user_info_user_id and user_info_id are two distinct strings, each set separately.
	 */
	private String user_info_user_id;
	private String user_info_id;
	private String post_num;
	private String praise_num;
	/**
	 * A single String, not a list; any splitting into users is up to the caller.
	 */
	private String praise_user;
	private String reply_post_num;
	private String forum_title;
	private String record_num;
	private String cares_num;
	private String attention_num;//关注、圈子

	private String joint_num;//参与、圈子
	/**
	 * This flag and the is_ fields below are Strings, so a test must match the exact text that was
	 * set; null means the field was never set.
	 */
	private String is_reply;
	private String act_address;
	private String start_time;
	private String click_num;
	private String pics_num;
	private String is_activity;
	private String act_title;
	private String charge_type;
	private String css_id;
	private String address;
	/**
	 * Stored next to create_time but not derived from it; setting create_time leaves this
	 * unchanged.
	 */
	private String create_time_format;
	private String fans_num;

	private String is_top;//是否置顶

	private String is_hot;//是否热帖
	private String is_essence;//是否精华
	private String enroll_num;//报名人数
	/**
	 * A String, independent of the videoImg object below; setting one does not touch the other.
	 */
	private String video_pic;//视频截图

	private String video_url;//视频
	private String is_audio;
	/**
	 * ImageData values are held by reference. Java serialization of this bean also writes any
	 * non-null one, so ImageData must itself be serializable for that to succeed.
	 */
	private ImageData videoImg;
	private ImageData index_pic;//图片，抓图
	private String time_status;
	private String time_status_text;
	private String per_capita;
	/**
	 * Set apart from account_name; the bean does not check that the two belong together.
	 */
	private String account_id;
	private String post_fid;
	private String is_manager;
	/**
	 * Independent of the member_avatar String; the two image sources are never reconciled here.
	 */
	private ImageData avatar;
	private String report_status;
	private String report_status_show;

	/**
	 * Null until set, because no empty list is created, so callers must check for null before
	 * iterating.
	 */
	private ArrayList<ImageData> images;
	
	private String is_recommend;

	private String reply_content;

	/**
	 * Same null rule as images; the elements are CommunityReportItemBean objects.
	 */
	private ArrayList<CommunityReportItemBean> compalin_arr;

	/**
	 * Each accessor below reads or writes only its own field; none has side effects on another
	 * field.
	 */
	public String getAct_title() {
		return act_title;
	}

	public void setAct_title(String act_title) {
		this.act_title = act_title;
	}

	public String getIs_activity() {
		return is_activity;
	}

	public void setIs_activity(String is_activity) {
		this.is_activity = is_activity;
	}

	public String getEnroll_num() {
		return enroll_num;
	}

	public void setEnroll_num(String enroll_num) {
		this.enroll_num = enroll_num;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getAct_address() {
		return act_address;
	}

	public void setAct_address(String act_address) {
		this.act_address = act_address;
	}

	public String getCharge_type() {
		return charge_type;
	}

	public void setCharge_type(String charge_type) {
		this.charge_type = charge_type;
	}

	public String getPer_capita() {
		return per_capita;
	}

	public void setPer_capita(String per_capita) {
		this.per_capita = per_capita;
	}

	public String getTime_status() {
		return time_status;
	}

	public void setTime_status(String time_status) {
		this.time_status = time_status;
	}

	public String getTime_status_text() {
		return time_status_text;
	}

	public void setTime_status_text(String time_status_text) {
		this.time_status_text = time_status_text;
	}

	public String getCss_id() {
		return css_id;
	}

	public void setCss_id(String css_id) {
		this.css_id = css_id;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public String getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}

	public String getIs_essence() {
		return is_essence;
	}

	public void setIs_essence(String is_essence) {
		this.is_essence = is_essence;
	}

	public ImageData getIndex_pic() {
		return index_pic;
	}

	public void setIndex_pic(ImageData index_pic) {
		this.index_pic = index_pic;
	}

	public ImageData getVideoImg() {
		return videoImg;
	}
	public String getPost_fid() {
		return post_fid;
	}

	public void setPost_fid(String post_fid) {
		this.post_fid = post_fid;
	}

	public void setVideoImg(ImageData videoImg) {
		this.videoImg = videoImg;
	}
	public String getVideo_url() {
		return video_url;
	}
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits made through the result change this
	 * bean.
	 */
	public ArrayList<CommunityReportItemBean> getCompalin_arr() {
		return compalin_arr;
	}

	public void setCompalin_arr(ArrayList<CommunityReportItemBean> compalin_arr) {
		this.compalin_arr = compalin_arr;
	}

	public ImageData getAvatar() {
		return avatar;
	}

	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<ImageData> getImages() {
		return images;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through this bean.
	 */
	public void setImages(ArrayList<ImageData> images) {
		this.images = images;
	}

	public String getReport_status() {
		return report_status;
	}

	public void setReport_status(String report_status) {
		this.report_status = report_status;
	}

	public String getReport_status_show() {
		return report_status_show;
	}

	public void setReport_status_show(String report_status_show) {
		this.report_status_show = report_status_show;
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getFans_num() {
		return fans_num;
	}

	public void setFans_num(String fans_num) {
		this.fans_num = fans_num;
	}

	public String getRecord_num() {
		return record_num;
	}

	public void setRecord_num(String record_num) {
		this.record_num = record_num;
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

	public String getIs_manager() {
		return is_manager;
	}

	public void setIs_manager(String is_manager) {
		this.is_manager = is_manager;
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

	public String getClick_num() {
		return click_num;
	}

	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}

	public String getPics_num() {
		return pics_num;
	}

	public void setPics_num(String pics_num) {
		this.pics_num = pics_num;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getPost_num() {
		return post_num;
	}

	public void setPost_num(String post_num) {
		this.post_num = post_num;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public String getPraise_user() {
		return praise_user;
	}

	public void setPraise_user(String praise_user) {
		this.praise_user = praise_user;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreate_time_format() {
		return create_time_format;
	}

	public void setCreate_time_format(String create_time_format) {
		this.create_time_format = create_time_format;
	}

	public String getUser_info_user_id() {
		return user_info_user_id;
	}

	public void setUser_info_user_id(String user_info_user_id) {
		this.user_info_user_id = user_info_user_id;
	}

	public String getUser_info_id() {
		return user_info_id;
	}

	public void setUser_info_id(String user_info_id) {
		this.user_info_id = user_info_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getPass_time() {
		return pass_time;
	}

	public void setPass_time(String pass_time) {
		this.pass_time = pass_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getAttention_num() {
		return attention_num;
	}

	public void setAttention_num(String attention_num) {
		this.attention_num = attention_num;
	}

	public String getJoint_num() {
		return joint_num;
	}

	public void setJoint_num(String joint_num) {
		this.joint_num = joint_num;
	}

	public String getVideo_pic() {
		return video_pic;
	}

	public void setVideo_pic(String video_pic) {
		this.video_pic = video_pic;
	}


	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}
    public String getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(String is_reply) {
        this.is_reply = is_reply;
    }

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	/**
	 * Reads a field declared at the end of the class; Java allows a member to be used before its
	 * declaration, so this order has no effect.
	 */
	public String getIs_care(){
        return is_care;
    }
    public void setIs_care(String is_care){
	    this.is_care = is_care;
    }

    /**
     * Last field; like the others it stays null until set.
     */
    private String is_care;
}
