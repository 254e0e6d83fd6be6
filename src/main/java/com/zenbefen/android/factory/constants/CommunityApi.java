/*
 * Holds only compile-time string constants and no behavior. javac inlines each value into the
 * classes that read it, so a changed value takes effect only after those classes are recompiled.
 * Five short lowercase words come first, and every other value starts with the bbs_ prefix. No two
 * values in the class are equal, so string equality tells every constant apart, and new constants
 * must keep that true.
 */
package com.zenbefen.android.factory.constants;

public class CommunityApi {

    /**
     * These five values carry no bbs_ prefix; each is its constant's name in lowercase.
     */
    public static final String COMMUNITY = "community";
    public static final String LIFE = "life";
    public static final String HOTSHOT = "hotshot";
    public static final String MINE = "mine";
    public static final String MESSAGE = "message";


    /**
     * This value is the start of the five values below, from bbs_index_slide to
     * bbs_index_hot_post, so a prefix test such as startsWith on it would also match those.
     */
    public final static String BBS_INDEX = "bbs_index";

    /**
     * 顶部展示样式
     */
    public final static String BBS_INDEX_SLIDE = "bbs_index_slide";

    public final static String BBS_INDEX_FORUM = "bbs_index_forum";

    public final static String BBS_INDEX_CARE = "bbs_index_care_post";

    /**
     * The value keeps the bbs_index_ part that the constant's name leaves out, as does
     * BBS_HOT_POST below.
     */
    public final static String BBS_GOOD_POST = "bbs_index_good_post";

    public final static String BBS_HOT_POST = "bbs_index_hot_post";

    /**
     * 论坛详情
     */
    public final static String BBS_FORUM_DETAIL = "bbs_forum_detail";

    /**
     * 论坛推荐
     */
    public final static String BBS_RECOMMEND_FORUM = "bbs_forum_recommendForum";

    public final static String BBS_FORUM_FOR_POST = "bbs_forum_for_post";
    /**
     * 二级页面实时更新数据
     */
    public final static String BBS_FORUM_INDEX = "bbs_forum_index";

    /**
     * 获取帖子列表
     */
    public final static String BBS_POST_INDEX = "bbs_post_index";

    public final static String BBS_POST_INDEX_MANAGE = "bbs_post_index_manage";
    /**
     * 帖子列表更新帖子的样式
     */
    public final static String BBS_POST_UPDATE_POST_TYPE = "bbs_post_update_type";

    /**
     * 获取帖子详情
     */
    public final static String BBS_POST_DETAIL = "bbs_post_detail";

    /**
     * 更新帖子的评论
     */
    public final static String BBS_POST_UPDATE_POST = "bbs_post_update_post";

    /**
     * 获取帖子评论
     */
    public final static String BBS_POST_COMMENT = "bbs_post_comment";

    /**
     * 删除帖子评论
     */
    public final static String BBS_POST_DEL_COMMENT = "bbs_post_delete_comment";

    /**
     * 获取帖子和评论总数
     */
    public final static String BBS_GET_POST_COMMENT = "bbs_get_post_comment";

    /**
     * 删除我的帖子
     */
    public final static String BBS_POST_DELETE = "bbs_post_delete";
    /**
     * 关注帖子
     */
    public final static String BBS_CARE_CARE = "bbs_care_care";
    /**
     * 举报页面
     */
    public final static String BBS_COMPLAIN_ADDCOMPLAIN = "bbs_complain_addComplain";
    /**
     * 获取举报数据
     */
    public final static String BBS_COMPLAIN_GETCOMPLAIN = "bbs_complain_getComplain";
    /**
     * 删除评论
     */
    public final static String BBS_POST_DELETE_REPLY = "bbs_post_delete_reply";

    public final static String BBS_PRAISE_SHOW = "bbs_praise_show";

    /**
     * Several values, here and above, mix case (careForum, ManageForums, showFans, configSet,
     * addComplain), and String.equals is case-sensitive, so a lowercased key would not match them.
     */
    public final static String BBS_CARE_CAREFORUM = "bbs_care_careForum";
    public final static String BBS_CARE_CARES = "bbs_care_cares";
    public final static String BBS_GET_USER = "bbs_get_user";
    public final static String BBS_POST_PRAISE = "bbs_post_praise";
    /**
     * The three silenced values use an all-lowercase action part (getsilenced, delsilenced,
     * addsilenced), unlike the camel-case complain values.
     */
    public final static String BBS_SILENCED_GETSILENCED = "bbs_silenced_getsilenced";
    public final static String BBS_SILENCED_DELSILENCED = "bbs_silenced_delsilenced";
    public final static String BBS_SILENCED_ADDSILENCED = "bbs_silenced_addsilenced";
    public final static String BBS_COMPLAIN_MANAGER = "bbs_complain_manager";
    public final static String BBS_COMPLAIN_GETCOMPLAININFO = "bbs_complain_getComplainInfo";
    public final static String BBS_MANAGER_REPLYCOMPLAIN = "bbs_manager_replycomplain";
    public final static String BBS_FORUM_MANAGEFORUMS = "bbs_forum_ManageForums";
    public final static String BBS_POST_CREATE = "bbs_post_create";
    /**
     * Its value, bbs_post_update, does not follow the constant's name and differs from
     * bbs_post_update_post and bbs_post_update_type, which belong to other constants.
     */
    public final static String BBS_POST_ATTACHMENT = "bbs_post_update";
    public final static String BBS_MANAGER_COMPLAIN_USER = "bbs_manager_complain_user";
    public final static String BBS_TYPE_LIST = "bbs_type_list";
    public final static String BBS_OTHERHOME_INDEX = "bbs_otherhome_index";
    public final static String BBS_CARE_SHOWFANS = "bbs_care_showFans";
    public final static String BBS_MANAGER_COMPAININFO = "bbs_manager_compainInfo";
    public final static String BBS_RECORD_RECORDLIST = "bbs_record_recordlist";
    public final static String BBS_CONFIGSET = "bbs_configSet";
    public final static String BBS_NOTICE_ALLCOUNT = "bbs_notice_allcount";
    public final static String BBS_NOTICE_SHOW = "bbs_notice_show";
    public final static String BBS_ANNOUNCEMENT_SHOW = "bbs_announcement_show";
    public final static String BBS_CARE_DELETECARE = "bbs_care_deleteCare";
}
