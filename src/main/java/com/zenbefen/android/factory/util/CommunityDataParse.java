/*
 * Turns JSON text from the community backend into beans and lists for forums, posts, comments,
 * replies, users, messages, moderation records and videos. Each public method parses one payload
 * shape and hands nested pieces to another method: getCommunityLifeList calls getGridList and
 * getModuleListData, getCommunityDetailList and getCommentList call getVideoList, and
 * getCommentList calls getReplyList. Nearly every image field goes through parseImages, or gets
 * the empty placeholder from setImages when it is absent or fails. Most methods catch every
 * exception, print it and return whatever they built so far, so callers get an empty or partial
 * result rather than an error. getBBSTabBeanList is the exception and throws. The class holds no
 * state, so its methods can be called in any order.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.alsavo.base.utils.DDConvertUtils;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityColumnBean;
import com.zenbefen.android.factory.bean.CommunityCommentBean;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.bean.CommunityForbidDataBean;
import com.zenbefen.android.factory.bean.CommunityLifeBean;
import com.zenbefen.android.factory.bean.CommunityMSGBean;
import com.zenbefen.android.factory.bean.CommunityModuleNoticeBean;
import com.zenbefen.android.factory.bean.CommunityNoteDetailBean;
import com.zenbefen.android.factory.bean.CommunityPeopleBean;
import com.zenbefen.android.factory.bean.CommunityReplyBean;
import com.zenbefen.android.factory.bean.CommunityReportItemBean;
import com.zenbefen.android.factory.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so nothing is shared between calls and no instance is
 * needed.
 */
public class CommunityDataParse {

    /**
     * Unlike every other list parser here, this one has no catch. A malformed json string or a
     * non-object element reaches the caller as an exception instead of producing a partial list.
     * It reads only title, id and fid, and stores fid through setF_id, as getColumnData does.
     */
    public static List<CommunityColumnBean> getBBSTabBeanList(String json) throws Exception {

        List<CommunityColumnBean> beans = new ArrayList<>();
        // org.json throws a JSONException here when json is not JSON array text. Nothing catches
        // it, so no list is returned at all in that case.
        JSONArray jsArr = new JSONArray(json);

        for (int i = 0; i < jsArr.length(); i++) {
            JSONObject itemJsonObject = jsArr.getJSONObject(i);
            CommunityColumnBean bean = new CommunityColumnBean();
            bean.setTitle(DDJsonUtils.parseJsonBykey(itemJsonObject, "title"));
            bean.setId(DDJsonUtils.parseJsonBykey(itemJsonObject, "id"));
            bean.setF_id(DDJsonUtils.parseJsonBykey(itemJsonObject, "fid"));

            beans.add(bean);
        }

        return beans;
    }

    //社区主分组列表 - 首项为全部版块
    public static ArrayList<CommunityBBSBean> getManageColumnList(String data) {
        // The list is returned even when parsing fails. The outer catch leaves it holding whatever
        // was added before the exception.
        ArrayList<CommunityBBSBean> list = new ArrayList<CommunityBBSBean>();
        try {
            JSONArray array = new JSONArray(data);
            // The synthetic entry, with an empty id and the all-forums title, is added only after
            // the array text has parsed. A malformed payload therefore gives an empty list. A
            // valid array of n forums gives n + 1 entries with this one at index 0; for example,
            // "[]" yields a list that holds only this entry.
            CommunityBBSBean bean1 = new CommunityBBSBean();
            bean1.setId("");
            bean1.setTitle("全部版块");
            list.add(bean1);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityBBSBean bean = new CommunityBBSBean();
                JSONObject jsonObject = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(jsonObject, "id"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(jsonObject, "title"));
                bean.setBrief(DDJsonUtils.parseJsonBykey(jsonObject, "brief"));
                bean.setFid(DDJsonUtils.parseJsonBykey(jsonObject, "fid"));
                bean.setAll_post_num(DDJsonUtils.parseJsonBykey(jsonObject, "all_post_num"));
                bean.setCares_num(DDJsonUtils.parseJsonBykey(jsonObject, "cares_num"));
                try {
                    // org.json's getJSONObject throws when indexpic is missing or is not an
                    // object. The catch then gives the bean the empty placeholder, so every forum
                    // added to the list has a non-null picture.
                    JSONObject app_pic = jsonObject.getJSONObject("indexpic");
                    if (app_pic != null) {
                        bean.setPicUrl(parseImages(app_pic));
                    } else {
                        bean.setPicUrl(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setPicUrl(setImages());
                }
                // Beans are appended one at a time. A non-object element stops the loop at
                // getJSONObject, and the caller receives only the forums that came before it.
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //版块列表
    public static ArrayList<CommunityBBSBean> getBBSBeanList(String data) {

        // Uses the same key mapping as getManageColumnList but has no leading all-forums entry.
        // The list size equals the array length when every element parses.
        ArrayList<CommunityBBSBean> list = new ArrayList<CommunityBBSBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityBBSBean bean = new CommunityBBSBean();
                JSONObject jsonObject = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(jsonObject, "id"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(jsonObject, "title"));
                bean.setBrief(DDJsonUtils.parseJsonBykey(jsonObject, "brief"));
                bean.setFid(DDJsonUtils.parseJsonBykey(jsonObject, "fid"));
                bean.setAll_post_num(DDJsonUtils.parseJsonBykey(jsonObject, "all_post_num"));
                bean.setCares_num(DDJsonUtils.parseJsonBykey(jsonObject, "cares_num"));
                try {
                    JSONObject app_pic = jsonObject.getJSONObject("indexpic");
                    if (app_pic != null) {
                        bean.setPicUrl(parseImages(app_pic));
                    } else {
                        bean.setPicUrl(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setPicUrl(setImages());
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //版块详情头部
    public static CommunityBBSBean getModuleHeader(String data) {
        // The bean exists before any parsing starts, so a malformed data string still returns a
        // non-null bean whose fields keep their defaults.
        CommunityBBSBean bean = new CommunityBBSBean();
        ArrayList<CommunityPeopleBean> lists = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            bean.setIs_my_care(DDJsonUtils.parseJsonBykey(jsonObject, "isMyCare"));
            bean.setId(DDJsonUtils.parseJsonBykey(jsonObject, "id"));
            bean.setTitle(DDJsonUtils.parseJsonBykey(jsonObject, "title"));
            bean.setBrief(DDJsonUtils.parseJsonBykey(jsonObject, "brief"));
            bean.setFid(DDJsonUtils.parseJsonBykey(jsonObject, "fid"));
            bean.setAll_post_num(DDJsonUtils.parseJsonBykey(jsonObject, "all_post_num"));
            bean.setCares_num(DDJsonUtils.parseJsonBykey(jsonObject, "cares_num"));
            bean.setBrief(DDJsonUtils.parseJsonBykey(jsonObject, "brief"));
            bean.setCss_id(DDJsonUtils.parseJsonBykey(jsonObject, "css_id"));

            try {
                // The background and the index picture are read in separate try blocks. A missing
                // background therefore does not stop indexpic from being read, and each one falls
                // back to the placeholder on its own.
                JSONObject backGround = jsonObject.getJSONObject("background");
                if (backGround != null) {
                    bean.setModule_bg_url(parseImages(backGround));
                } else {
                    bean.setModule_bg_url(setImages());
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.setModule_bg_url(setImages());
            }

            try {
                JSONObject app_pic = jsonObject.getJSONObject("indexpic");
                if (app_pic != null) {
                    bean.setPicUrl(parseImages(app_pic));
                } else {
                    bean.setPicUrl(setImages());
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.setPicUrl(setImages());
            }

            try {
                // getJSONArray throws when managerinfo is missing or is not an array.
                // setManagerinfo is then skipped, and the bean keeps its own default for that
                // field.
                JSONArray managerinfos = jsonObject.getJSONArray("managerinfo");
                if (managerinfos != null) {
                    lists = new ArrayList<>();
                    for (int j = 0, len = managerinfos.length(); j < len; j++) {
                        CommunityPeopleBean manBean = new CommunityPeopleBean();
                        JSONObject manObj = managerinfos.getJSONObject(j);
                        if (manObj != null) {
                            manBean.setUser_id(DDJsonUtils.parseJsonBykey(manObj, "user_id"));
                            manBean.setUser_name(DDJsonUtils.parseJsonBykey(manObj, "user_name"));
                        }
                        try {
                            // The avatar parts (host, dir, filepath, filename) are read directly
                            // from the manager entry, not from a nested avatar object. A failure
                            // here leaves this manager's avatar unset, but the manager is still
                            // added to the list.
                            manBean.setAvatar(parseImages(manObj));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lists.add(manBean);
                    }
                }
                // Any exception inside the loop jumps to the catch below before this line runs,
                // for example a non-object element at getJSONObject(j). The partly filled list is
                // then dropped and no managers are set.
                bean.setManagerinfo(lists);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    //栏目列表
    public static ArrayList<CommunityColumnBean> getColumnData(String data) {

        // Column beans also take name, and fid goes into F_id. Picture handling is the same as in
        // the forum parsers, with the placeholder used when indexpic cannot be read.
        ArrayList<CommunityColumnBean> list = new ArrayList<CommunityColumnBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityColumnBean bean = new CommunityColumnBean();
                JSONObject jsonObject = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(jsonObject, "id"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(jsonObject, "title"));
                bean.setName(DDJsonUtils.parseJsonBykey(jsonObject, "name"));
                bean.setF_id(DDJsonUtils.parseJsonBykey(jsonObject, "fid"));
                bean.setAll_post_num(DDJsonUtils.parseJsonBykey(jsonObject, "all_post_num"));
                bean.setBrief(DDJsonUtils.parseJsonBykey(jsonObject, "brief"));
                bean.setCares_num(DDJsonUtils.parseJsonBykey(jsonObject, "cares_num"));
                try {
                    JSONObject app_pic = jsonObject.getJSONObject("indexpic");
                    if (app_pic != null) {
                        bean.setPicUrl(parseImages(app_pic));
                    } else {
                        bean.setPicUrl(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setPicUrl(setImages());
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    //模块内容列表
    public static ArrayList<CommunityDataBean> getModuleListData(String data) {

        // Parses one post summary per array element. The scalar fields are copied first. Then the
        // optional parts (index picture, author, picture list, video cover) are each guarded, so a
        // bad optional part only leaves its own field unset.
        ArrayList<CommunityDataBean> list = new ArrayList<CommunityDataBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityDataBean bean = new CommunityDataBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
                bean.setForum_id(DDJsonUtils.parseJsonBykey(obj, "forum_id"));
                bean.setPost_id(DDJsonUtils.parseJsonBykey(obj, "post_id"));
                bean.setForum_title(DDJsonUtils.parseJsonBykey(obj, "forum_title"));
                bean.setClick_num(DDJsonUtils.parseJsonBykey(obj, "click_num"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
                bean.setPics_num(DDJsonUtils.parseJsonBykey(obj, "pics_num"));
                bean.setBrief(DDJsonUtils.parseJsonBykey(obj, "brief"));
                bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
                bean.setComment_num(DDJsonUtils.parseJsonBykey(obj, "comment_num"));
                bean.setPraise_num(DDJsonUtils.parseJsonBykey(obj, "praise_num"));
                bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
                bean.setCreate_time_format(DDJsonUtils.parseJsonBykey(obj, "create_time_format"));
                bean.setAddress(DDJsonUtils.parseJsonBykey(obj, "address"));
                bean.setIs_hot(DDJsonUtils.parseJsonBykey(obj, "is_hot"));
                bean.setIs_top(DDJsonUtils.parseJsonBykey(obj, "is_top"));
                bean.setIs_essence(DDJsonUtils.parseJsonBykey(obj, "is_essence"));
                bean.setCss_id(DDJsonUtils.parseJsonBykey(obj, "css_id"));
                bean.setEnroll_num(DDJsonUtils.parseJsonBykey(obj, "enroll_num"));
                bean.setStart_time(DDJsonUtils.parseJsonBykey(obj, "start_time"));
                bean.setAct_address(DDJsonUtils.parseJsonBykey(obj, "act_address"));
                bean.setCharge_type(DDJsonUtils.parseJsonBykey(obj, "charge_type"));
                bean.setPer_capita(DDJsonUtils.parseJsonBykey(obj, "per_capita"));
                bean.setTime_status(DDJsonUtils.parseJsonBykey(obj, "time_status"));
                bean.setTime_status_text(DDJsonUtils.parseJsonBykey(obj, "time_status_text"));
                bean.setIs_activity(DDJsonUtils.parseJsonBykey(obj, "is_activity"));
                bean.setAct_title(DDJsonUtils.parseJsonBykey(obj, "act_title"));


                // Unlike the forum parsers, a missing or unreadable indexpic leaves index_pic null
                // instead of a placeholder. Code that reads index_pic from these beans must handle
                // null.
                try {
                    JSONObject index_pic = obj.getJSONObject("indexpic");
                    if (index_pic != null) {
                        bean.setIndex_pic(parseImages(index_pic));
                    } else {
                        bean.setIndex_pic(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setIndex_pic(null);
                }

                // The author block runs only when user_info reads as non-empty text. getJSONObject
                // is outside any inner try here. A user_info that is present but not an object
                // throws to the outer catch, which ends the whole parse and returns only the posts
                // before this one.
                String user_info_str = DDJsonUtils.parseJsonBykey(obj, "user_info");
                if (!TextUtils.isEmpty(user_info_str)) {
                    JSONObject user_info = obj.getJSONObject("user_info");
                    try {
                        JSONObject app_pic = user_info.getJSONObject("avatar");
                        if (app_pic != null) {
                            bean.setAvatar(parseImages(app_pic));
                        } else {
                            bean.setAvatar(setImages());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bean.setAvatar(setImages());
                    }
                    // Name and ids are read after the avatar. A failed avatar, which the catch
                    // above handles, still lets these fields be set.
                    bean.setUsername(DDJsonUtils.parseJsonBykey(user_info, "user_name"));
                    bean.setUser_info_id(DDJsonUtils.parseJsonBykey(user_info, "id"));
                    bean.setUser_info_user_id(DDJsonUtils.parseJsonBykey(user_info, "user_id"));
                }


                // Pictures go into a local list that is set only after the loop finishes. One bad
                // element discards the whole picture list for this post and leaves images at the
                // bean's default, but the post itself is still added.
                try {
                    String pics_str = DDJsonUtils.parseJsonBykey(obj, "pics");
                    if (!Util.isEmpty(pics_str)) {
                        JSONArray pics = obj.getJSONArray("pics");
                        ArrayList<ImageData> pics_ims = new ArrayList<ImageData>();
                        for (int j = 0; j < pics.length(); j++) {
                            JSONObject pic_obj = pics.getJSONObject(j);
                            pics_ims.add(parseImages(pic_obj));
                        }
                        bean.setImages(pics_ims);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The video cover is set only when both video and its img sub-key read as
                // non-empty. No other video field is read here, and no placeholder is set when
                // there is no cover.
                try {
                    String video_str = DDJsonUtils.parseJsonBykey(obj, "video");
                    if (!Util.isEmpty(video_str)) {
                        JSONObject videoObj = obj.getJSONObject("video");
                        if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(videoObj, "img"))) {
                            JSONObject img = videoObj.getJSONObject("img");
                            bean.setVideoImg(parseImages(img));
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    //管理员审核数据
    public static CommunityDataBean getManagerReportData(String data) {
        // The bean is returned whatever happens. Fields set before a failure are kept, and fields
        // after it keep their defaults.
        CommunityDataBean bean = new CommunityDataBean();
        try {
            JSONObject obj = new JSONObject(data);
            bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
            bean.setForum_id(DDJsonUtils.parseJsonBykey(obj, "forum_id"));
            bean.setPost_fid(DDJsonUtils.parseJsonBykey(obj, "post_fid"));
            bean.setForum_title(DDJsonUtils.parseJsonBykey(obj, "forum_title"));
            bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
            bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
            bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
            bean.setReply_content(DDJsonUtils.parseJsonBykey(obj, "reply_content"));
            bean.setIs_activity(DDJsonUtils.parseJsonBykey(obj, "is_activity"));

            // The compalin_arr list is built only when that key reads as non-empty. A non-array
            // value, or a non-object entry at getJSONObject(j), throws to the outer catch.
            // setCompalin_arr is then skipped, while the scalar fields above stay filled.
            if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "compalin_arr"))) {
                JSONArray array = obj.getJSONArray("compalin_arr");
                ArrayList<CommunityReportItemBean> compalin_arr = new ArrayList<CommunityReportItemBean>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject itemObj = array.getJSONObject(j);
                    CommunityReportItemBean itemBean = new CommunityReportItemBean();
                    // Each entry's avatar is optional. A failure leaves that entry's avatar unset,
                    // with no placeholder, but the entry's user, content and time fields are still
                    // read.
                    try {
                        JSONObject avatar = itemObj.getJSONObject("avatar");
                        if (avatar != null) {
                            itemBean.setAvatar(parseImages(avatar));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    itemBean.setUser_id(DDJsonUtils.parseJsonBykey(itemObj, "user_id"));
                    itemBean.setContent(DDJsonUtils.parseJsonBykey(itemObj, "content"));
                    itemBean.setUser_name(DDJsonUtils.parseJsonBykey(itemObj, "user_name"));
                    itemBean.setCreate_time(DDJsonUtils.parseJsonBykey(itemObj, "create_time"));
                    itemBean.setCreate_time_show(DDJsonUtils.parseJsonBykey(itemObj, "create_time_show"));
                    compalin_arr.add(itemBean);

                }
                bean.setCompalin_arr(compalin_arr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    //个人主页数据
    public static ArrayList<CommunityDataBean> getHomePageDataList(String data) {
        // Returns a list holding a single profile bean when data is a JSON object, and an empty
        // list otherwise. The sign key is stored as brief. An avatar that cannot be read gets the
        // placeholder.
        ArrayList<CommunityDataBean> list = new ArrayList<CommunityDataBean>();
        try {
            JSONObject obj = new JSONObject(data);
            CommunityDataBean bean = new CommunityDataBean();
            bean.setUsername(DDJsonUtils.parseJsonBykey(obj, "user_name"));
            bean.setIs_manager(DDJsonUtils.parseJsonBykey(obj, "is_manager"));
            bean.setBrief(DDJsonUtils.parseJsonBykey(obj, "sign"));
            bean.setCares_num(DDJsonUtils.parseJsonBykey(obj, "cares_num"));
            bean.setFans_num(DDJsonUtils.parseJsonBykey(obj, "fans_num"));
            bean.setPost_num(DDJsonUtils.parseJsonBykey(obj, "post_num"));
            bean.setIs_care(DDJsonUtils.parseJsonBykey(obj, "is_care"));
            bean.setReply_post_num(DDJsonUtils.parseJsonBykey(obj, "reply_post_num"));
            try {
                JSONObject app_pic = obj.getJSONObject("avatar");
                if (app_pic != null) {
                    bean.setAvatar(parseImages(app_pic));
                } else {
                    bean.setAvatar(setImages());
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.setAvatar(setImages());
            }
            list.add(bean);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //管理员审核记录列表
    public static ArrayList<CommunityDataBean> getRecordListData(String data) {
        // Each record maps status and status_show into report_status and report_status_show.
        // post_fid goes through setPost_fid, unlike getMSGDetailData.
        ArrayList<CommunityDataBean> list = new ArrayList<CommunityDataBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityDataBean bean = new CommunityDataBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
                bean.setPost_id(DDJsonUtils.parseJsonBykey(obj, "post_id"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
                bean.setForum_title(DDJsonUtils.parseJsonBykey(obj, "forum_title"));
                bean.setPost_fid(DDJsonUtils.parseJsonBykey(obj, "post_fid"));
                bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
                bean.setIs_activity(DDJsonUtils.parseJsonBykey(obj, "is_activity"));
                bean.setReport_status(DDJsonUtils.parseJsonBykey(obj, "status"));
                bean.setReport_status_show(DDJsonUtils.parseJsonBykey(obj, "status_show"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //消息详情列表
    public static ArrayList<CommunityDataBean> getMSGDetailData(String data) {
        // Here post_fid is stored through setForum_id and user_id through setUser_info_user_id.
        // Code reading forum or user ids from message beans must look at those fields, not
        // post_fid or user_id setters.
        ArrayList<CommunityDataBean> list = new ArrayList<CommunityDataBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityDataBean bean = new CommunityDataBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
                bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
                bean.setPost_id(DDJsonUtils.parseJsonBykey(obj, "post_id"));
                bean.setForum_id(DDJsonUtils.parseJsonBykey(obj, "post_fid"));
                bean.setUsername(DDJsonUtils.parseJsonBykey(obj, "user_name"));
                bean.setUser_info_user_id(DDJsonUtils.parseJsonBykey(obj, "user_id"));
                bean.setIs_activity(DDJsonUtils.parseJsonBykey(obj, "is_activity"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //人物信息数据
    public static CommunityPeopleBean getMineBean(String data) {
        // Builds a single user bean and stores the sign key as brief. The avatar is parsed only
        // when the avatar key reads as non-empty; otherwise, or on any failure while parsing it,
        // the placeholder is used. As a result, a bean returned from valid JSON always has an
        // avatar.
        CommunityPeopleBean bean = new CommunityPeopleBean();
        try {
            JSONObject obj = new JSONObject(data);
            bean.setUser_name(DDJsonUtils.parseJsonBykey(obj, "user_name"));
            bean.setIs_manager(DDJsonUtils.parseJsonBykey(obj, "is_manager"));
            bean.setIs_manager_show(DDJsonUtils.parseJsonBykey(obj, "is_manager_show"));
            bean.setReply_post_num(DDJsonUtils.parseJsonBykey(obj, "reply_post_num"));
            bean.setCares_num(DDJsonUtils.parseJsonBykey(obj, "cares_num"));
            bean.setFans_num(DDJsonUtils.parseJsonBykey(obj, "fans_num"));
            bean.setPost_num(DDJsonUtils.parseJsonBykey(obj, "post_num"));
            bean.setBrief(DDJsonUtils.parseJsonBykey(obj, "sign"));

            try {
                if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "avatar"))) {
                    JSONObject app_pic = obj.getJSONObject("avatar");
                    bean.setAvatar(parseImages(app_pic));
                } else {
                    bean.setAvatar(setImages());
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.setAvatar(setImages());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    //我的粉丝和关注
    public static ArrayList<CommunityPeopleBean> getFansList(String data) {

        // Each entry gets its parsed avatar or, on any failure such as a missing avatar key, the
        // placeholder. Every bean in the returned list therefore has a non-null avatar. isMyCare
        // is copied as text.
        ArrayList<CommunityPeopleBean> list = new ArrayList<CommunityPeopleBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityPeopleBean bean = new CommunityPeopleBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setUser_name(DDJsonUtils.parseJsonBykey(obj, "user_name"));
                bean.setUser_id(DDJsonUtils.parseJsonBykey(obj, "user_id"));
                bean.setSign(DDJsonUtils.parseJsonBykey(obj, "sign"));
                bean.setIsMyCare(DDJsonUtils.parseJsonBykey(obj, "isMyCare"));
                try {
                    JSONObject app_pic = obj.getJSONObject("avatar");
                    if (app_pic != null) {
                        bean.setAvatar(parseImages(app_pic));
                    } else {
                        bean.setAvatar(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setAvatar(setImages());
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //模块通知列表
    public static ArrayList<CommunityModuleNoticeBean> getModuleNoticeData(String data) {

        // A plain field copy with no nested objects. The list keeps the array order and stops at
        // the first element that is not an object.
        ArrayList<CommunityModuleNoticeBean> list = new ArrayList<CommunityModuleNoticeBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityModuleNoticeBean bean = new CommunityModuleNoticeBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
                bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
                bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
                bean.setUser_name(DDJsonUtils.parseJsonBykey(obj, "user_name"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //消息模块数据
    public static ArrayList<CommunityMSGBean> getMSGStateData(String data, boolean hasEvent) {
        ArrayList<CommunityMSGBean> list = new ArrayList<CommunityMSGBean>();
        try {
            JSONObject groups = new JSONObject(data);
            int size;
            // The count comes from hasEvent, not from the JSON. The loop runs size times and maps
            // index i to the group key i + 1. Worked example: with hasEvent false and data holding
            // only key "3", the list has 11 beans. Index 2 carries that group's noticetype and
            // total, and the other ten carry their own key as noticetype with total 0. If data is
            // not a JSON object, the list is empty.
            if (hasEvent) {
                size = 12;
            } else {
                size = 11;
            }
            for (int i = 0; i < size; i++) {
                CommunityMSGBean bean = new CommunityMSGBean();
                // Notice groups are keyed by the strings "1" to "11" (or "1" to "12" when hasEvent
                // is true). A missing key gives null, so that group takes the fallback below.
                JSONObject obj = groups.optJSONObject("" + (i + 1));
                if (obj != null) {
                    bean.setNoticetype(DDJsonUtils.parseJsonBykey(obj, "noticetype"));
                    bean.setTotal(DDConvertUtils.toInt(DDJsonUtils.parseJsonBykey(obj, "total")));
                } else {
                    bean.setNoticetype("" + (i + 1));
                    bean.setTotal(0);
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads four sections of the community home payload by key, straight from the raw string. A
     * section is parsed only when it reads as non-empty, so an absent section means its put call
     * is never made. The three post lists are stored under the same keys they are read from, so
     * callers look them up with those key strings.
     */
    public static CommunityLifeBean getCommunityLifeList(String data) {
        CommunityLifeBean bean = new CommunityLifeBean();
        try {
            // getGridList and getModuleListData catch their own errors. A broken section therefore
            // yields an empty list for that section instead of stopping the sections after it.
            String gridData = DDJsonUtils.parseJsonBykey(data, "bbs_index_forum");
            if (!Util.isEmpty(gridData)) {
                bean.putGridForum(getGridList(gridData));
            }
            String hotData = DDJsonUtils.parseJsonBykey(data, "bbs_index_hot_post");
            if (!Util.isEmpty(hotData)) {
                bean.putPostList("bbs_index_hot_post", getModuleListData(hotData));
            }
            String goodData = DDJsonUtils.parseJsonBykey(data, "bbs_index_good_post");
            if (!Util.isEmpty(goodData)) {
                bean.putPostList("bbs_index_good_post", getModuleListData(goodData));
            }
            String careData = DDJsonUtils.parseJsonBykey(data, "bbs_index_care_post");
            if (!Util.isEmpty(careData)) {
                bean.putPostList("bbs_index_care_post", getModuleListData(careData));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    //TAB
    public static ArrayList<CommunityBBSBean> getIndexList(String data) {
        // Tab entries read module_id and outlink along with id and title. A picture that cannot be
        // read falls back to the placeholder, so every tab has a non-null picture.
        ArrayList<CommunityBBSBean> list = new ArrayList<CommunityBBSBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityBBSBean bean = new CommunityBBSBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
                bean.setModuleId(DDJsonUtils.parseJsonBykey(obj, "module_id"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
                bean.setOutLink(DDJsonUtils.parseJsonBykey(obj, "outlink"));

                try {
                    JSONObject pic = obj.getJSONObject("indexpic");
                    if (pic != null) {
                        bean.setPicUrl(parseImages(pic));
                    } else {
                        bean.setPicUrl(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setPicUrl(setImages());
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //GRID
    private static ArrayList<CommunityBBSBean> getGridList(String data) {
        // Private helper, called only by getCommunityLifeList for the forum grid. It maps the same
        // keys as getBBSBeanList (id, fid, title, all_post_num, cares_num, brief, indexpic), so
        // grid beans carry the same fields as forum list beans.
        ArrayList<CommunityBBSBean> list = new ArrayList<CommunityBBSBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityBBSBean bean = new CommunityBBSBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
                bean.setFid(DDJsonUtils.parseJsonBykey(obj, "fid"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
                bean.setAll_post_num(DDJsonUtils.parseJsonBykey(obj, "all_post_num"));
                bean.setCares_num(DDJsonUtils.parseJsonBykey(obj, "cares_num"));
                bean.setBrief(DDJsonUtils.parseJsonBykey(obj, "brief"));
                try {
                    JSONObject pic = obj.getJSONObject("indexpic");
                    if (pic != null) {
                        bean.setPicUrl(parseImages(pic));
                    } else {
                        bean.setPicUrl(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setPicUrl(setImages());
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //社区动态详情
    public static CommunityNoteDetailBean getCommunityDetailList(String data) {
        // Builds one post detail. The scalar fields come first, then videos, praising users, index
        // picture, picture list and author. Each of these parts is guarded or handled by a helper
        // that catches its own errors, so one bad part does not discard the others.
        CommunityNoteDetailBean bean = new CommunityNoteDetailBean();
        try {
            JSONObject obj = new JSONObject(data);
            bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
            bean.setPost_fid(DDJsonUtils.parseJsonBykey(obj, "post_fid"));
            bean.setForum_id(DDJsonUtils.parseJsonBykey(obj, "forum_id"));
            bean.setForum_title(DDJsonUtils.parseJsonBykey(obj, "forum_title"));
            bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
            bean.setBrief(DDJsonUtils.parseJsonBykey(obj, "brief"));
            bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
            bean.setComment_num(DDJsonUtils.parseJsonBykey(obj, "comment_num"));
            bean.setPraise_num(DDJsonUtils.parseJsonBykey(obj, "praise_num"));
            bean.setAddress(DDJsonUtils.parseJsonBykey(obj, "address"));
            bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
            bean.setShare(DDJsonUtils.parseJsonBykey(obj, "share"));
            bean.setContent_url(DDJsonUtils.parseJsonBykey(obj, "content_url"));
            bean.setPicsnum(DDJsonUtils.parseJsonBykey(obj, "pics_num"));
            bean.setIs_have_title(DDJsonUtils.parseJsonBykey(obj, "is_have_title"));
            bean.setOuser_id(DDJsonUtils.parseJsonBykey(obj, "ouser_id"));
            bean.setStatus(DDJsonUtils.parseJsonBykey(obj, "status"));
            bean.setIs_have_indexpic(DDJsonUtils.parseJsonBykey(obj, "is_have_indexpic"));
            bean.setIs_have_video(DDJsonUtils.parseJsonBykey(obj, "is_have_video"));
            bean.setIs_hot(DDJsonUtils.parseJsonBykey(obj, "is_hot"));
            bean.setIs_top(DDJsonUtils.parseJsonBykey(obj, "is_top"));
            bean.setIs_essence(DDJsonUtils.parseJsonBykey(obj, "is_essence"));
            bean.setClick_num(DDJsonUtils.parseJsonBykey(obj, "click_num"));
            bean.setIs_activity(DDJsonUtils.parseJsonBykey(obj, "is_activity"));

            // contains is a plain substring test on the whole JSON text. It passes whenever
            // "videos" appears anywhere, for example inside the content text. The key check on the
            // next line decides whether getVideoList actually runs.
            if (data.contains("videos")) {
                if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "videos"))) {
                    bean.setVideoList(getVideoList(DDJsonUtils.parseJsonBykey(obj, "videos")));
                }
            }

            try {
                if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "praise_user_info"))) {
                    JSONArray array = obj
                            .getJSONArray("praise_user_info");
                    ArrayList<ImageData> list = new ArrayList<ImageData>();
                    ArrayList<String> useridlist = new ArrayList<String>();
                    ArrayList<String> usernamelist = new ArrayList<String>();
                    // The three lists stay index-aligned. Every loop pass adds exactly one avatar,
                    // one id and one name, with the placeholder used when the avatar cannot be
                    // read, so entry k of each list describes the same user. A non-object element
                    // throws to the catch below, and then none of the three lists is set.
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject pObj = array.getJSONObject(j);
                        String focusUserid = DDJsonUtils.parseJsonBykey(pObj, "user_id");
                        String focusName = DDJsonUtils.parseJsonBykey(pObj, "user_name");
                        try {
                            JSONObject adObj = pObj.getJSONObject("avatar");
                            list.add(parseImages(adObj));
                        } catch (Exception e1) {
                            list.add(setImages());
                        }
                        useridlist.add(focusUserid);
                        usernamelist.add(focusName);
                    }
                    bean.setFocusPics(list);
                    bean.setFocusUserid(useridlist);
                    bean.setFocusname(usernamelist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // The detail's index picture falls back to the placeholder, whereas
                // getModuleListData leaves index_pic null in the same situation.
                JSONObject indpic = obj.getJSONObject("indexpic");
                if (indpic != null) {
                    bean.setIndexpic(parseImages(indpic));
                } else {
                    bean.setIndexpic(setImages());
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.setIndexpic(setImages());
            }

            try {
                if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "pics"))) {
                    JSONArray array = obj.getJSONArray("pics");
                    ArrayList<ImageData> list = new ArrayList<ImageData>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject pObj = array.getJSONObject(j);
                        if (pObj != null) {
                            ImageData imageData = new ImageData();
                            // Builds the URL the same way parseImages does. Width and height,
                            // however, come from ConvertUtils.toInt with a second argument of 0
                            // and are assigned directly to the fields, so every picture in this
                            // list gets a width and height value.
                            String url = DDJsonUtils.parseJsonBykey(pObj, "host") + DDJsonUtils.parseJsonBykey(pObj, "dir") + DDJsonUtils.parseJsonBykey(pObj, "filepath") + DDJsonUtils.parseJsonBykey(pObj, "filename");
                            imageData.url=url;
                            imageData.width=ConvertUtils.toInt(DDJsonUtils.parseJsonBykey(pObj, "imgwidth"), 0);
                            imageData.height=ConvertUtils.toInt(DDJsonUtils.parseJsonBykey(pObj, "imgheight"), 0);
                            list.add(imageData);
                        }
                    }
                    bean.setPicList(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getJSONObject for user_info sits outside the inner try. A user_info that is present
            // but not an object throws to the outer catch. Because this is the last step, every
            // field set earlier stays on the returned bean.
            if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "user_info"))) {
                JSONObject member_infoObj = obj.getJSONObject("user_info");
                try {
                    if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(member_infoObj, "avatar"))) {
                        JSONObject avatar = member_infoObj.getJSONObject("avatar");
                        bean.setAvatar(parseImages(avatar));
                    } else {
                        bean.setAvatar(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setAvatar(setImages());
                }
                bean.setUser_id(DDJsonUtils.parseJsonBykey(member_infoObj, "user_id"));
                bean.setUsername(DDJsonUtils.parseJsonBykey(member_infoObj, "user_name"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Creates one VideoBean per element and stores the m3u8 key as source. A missing or unreadable
     * img gives the placeholder cover, so videoImg is set on every bean in the returned list.
     */
    public static ArrayList<VideoBean> getVideoList(String data) {
        ArrayList<VideoBean> list = new ArrayList<VideoBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                VideoBean bean = new VideoBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setMtype(DDJsonUtils.parseJsonBykey(obj, "mtype"));
                bean.setSource(DDJsonUtils.parseJsonBykey(obj, "m3u8"));
                bean.setIs_audio(DDJsonUtils.parseJsonBykey(obj, "is_audio"));
                bean.setTime(DDJsonUtils.parseJsonBykey(obj, "time"));
                try {
                    if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "img"))) {
                        JSONObject avatar = obj.getJSONObject("img");
                        bean.setVideoImg(parseImages(avatar));
                    } else {
                        bean.setVideoImg(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setVideoImg(setImages());
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //社区评论
    public static ArrayList<CommunityCommentBean> getCommentList(String data) {
        // Each comment may carry nested replies from comment_content (parsed by getReplyList),
        // videos, pictures and author info. The bean is added only after all of these have been
        // attempted.
        ArrayList<CommunityCommentBean> list = new ArrayList<CommunityCommentBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityCommentBean bean = new CommunityCommentBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
                bean.setOuser_id(DDJsonUtils.parseJsonBykey(obj, "ouser_id"));
                bean.setTitle(DDJsonUtils.parseJsonBykey(obj, "title"));
                bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
                bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
                bean.setPost_fid(DDJsonUtils.parseJsonBykey(obj, "post_fid"));
                bean.setForum_id(DDJsonUtils.parseJsonBykey(obj, "forum_id"));
                bean.setForum_title(DDJsonUtils.parseJsonBykey(obj, "forum_title"));
                bean.setPraise_num(DDJsonUtils.parseJsonBykey(obj, "praise_num"));
                bean.setComment_num(DDJsonUtils.parseJsonBykey(obj, "comment_num"));
                bean.setStatus(DDJsonUtils.parseJsonBykey(obj, "status"));

                if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "comment_content"))) {
                    bean.setReplyList(getReplyList(DDJsonUtils.parseJsonBykey(obj, "comment_content")));
                }

                // data is the whole comment array text here. Once any comment mentions "videos",
                // every comment goes on to its own key check; if none does, no comment gets a
                // video list.
                if (data.contains("videos")) {
                    if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "videos"))) {
                        bean.setVideoList(getVideoList(DDJsonUtils.parseJsonBykey(obj, "videos")));
                    }
                }

                try {
                    // The picture list is built as in getCommunityDetailList. A failure drops only
                    // this comment's picture list, and the comment itself is still added.
                    if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "pics"))) {
                        JSONArray array2 = obj.getJSONArray("pics");
                        ArrayList<ImageData> list1 = new ArrayList<ImageData>();
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject pObj = array2.getJSONObject(j);
                            if (pObj != null) {
                                ImageData imageData = new ImageData();
                                String url = DDJsonUtils.parseJsonBykey(pObj, "host") + DDJsonUtils.parseJsonBykey(pObj, "dir") + DDJsonUtils.parseJsonBykey(pObj, "filepath") + DDJsonUtils.parseJsonBykey(pObj, "filename");
                                imageData.url=url;
                                imageData.width=ConvertUtils.toInt(DDJsonUtils.parseJsonBykey(pObj, "imgwidth"), 0);
                                imageData.height=ConvertUtils.toInt(DDJsonUtils.parseJsonBykey(pObj, "imgheight"), 0);
                                list1.add(imageData);
                            }
                        }
                        bean.setPicList(list1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A user_info that is present but not an object throws past the per-comment code
                // to the outer catch. list.add comes after this block, so this comment is lost,
                // and the parse ends with only the comments added before it.
                if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "user_info"))) {
                    JSONObject member_infoObj = obj.getJSONObject("user_info");
                    try {
                        if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(member_infoObj, "avatar"))) {
                            JSONObject avatar = member_infoObj.getJSONObject("avatar");
                            bean.setAvatar(parseImages(avatar));
                        } else {
                            bean.setAvatar(setImages());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bean.setAvatar(setImages());
                    }
                    bean.setUserid(DDJsonUtils.parseJsonBykey(member_infoObj, "user_id"));
                    bean.setUsername(DDJsonUtils.parseJsonBykey(member_infoObj, "user_name"));
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //评论楼中楼
    public static ArrayList<CommunityReplyBean> getReplyList(String data) {
        // A reply takes its avatar from a nested avatar object when that key reads as non-empty,
        // and the placeholder otherwise or on failure. reply_uid and reply_uname are copied as
        // given.
        ArrayList<CommunityReplyBean> list = new ArrayList<CommunityReplyBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityReplyBean bean = new CommunityReplyBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
                bean.setAddress(DDJsonUtils.parseJsonBykey(obj, "address"));
                bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
                bean.setUserid(DDJsonUtils.parseJsonBykey(obj, "user_id"));
                bean.setUsername(DDJsonUtils.parseJsonBykey(obj, "user_name"));
                bean.setReply_uid(DDJsonUtils.parseJsonBykey(obj, "reply_uid"));
                bean.setReply_uname(DDJsonUtils.parseJsonBykey(obj, "reply_uname"));
                try {
                    if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "avatar"))) {
                        JSONObject avatar = obj.getJSONObject("avatar");
                        bean.setAvatar(parseImages(avatar));
                    } else {
                        bean.setAvatar(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setAvatar(setImages());
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //帖子评论
    public static ArrayList<CommunityCommentBean> getPostComment(String data) {
        // Uses the same avatar rule as getReplyList. It also reads post_id and create_time, and it
        // does not read address.
        ArrayList<CommunityCommentBean> list = new ArrayList<CommunityCommentBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityCommentBean bean = new CommunityCommentBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setId(DDJsonUtils.parseJsonBykey(obj, "id"));
                bean.setPost_id(DDJsonUtils.parseJsonBykey(obj, "post_id"));
                bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
                bean.setUserid(DDJsonUtils.parseJsonBykey(obj, "user_id"));
                bean.setUsername(DDJsonUtils.parseJsonBykey(obj, "user_name"));
                bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
                bean.setReply_uid(DDJsonUtils.parseJsonBykey(obj, "reply_uid"));
                bean.setReply_uname(DDJsonUtils.parseJsonBykey(obj, "reply_uname"));
                try {
                    if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "avatar"))) {
                        JSONObject avatar = obj.getJSONObject("avatar");
                        bean.setAvatar(parseImages(avatar));
                    } else {
                        bean.setAvatar(setImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setAvatar(setImages());
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //用户禁言数据
    public static ArrayList<CommunityForbidDataBean> getForbidUserData(String data) {
        // Unlike most parsers here, the avatar has no placeholder: it stays unset when absent or
        // unreadable, so code reading these beans must expect an empty avatar.
        ArrayList<CommunityForbidDataBean> list = new ArrayList<CommunityForbidDataBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                CommunityForbidDataBean bean = new CommunityForbidDataBean();
                JSONObject obj = array.getJSONObject(i);
                bean.setUser_id(DDJsonUtils.parseJsonBykey(obj, "user_id"));
                bean.setUser_name(DDJsonUtils.parseJsonBykey(obj, "user_name"));
                try {
                    if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "avatar"))) {
                        JSONObject pic_obj = obj.getJSONObject("avatar");
                        if (pic_obj != null) {
                            bean.setAvatar(parseImages(pic_obj));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // forum_arr is read outside a try. A non-array value or a non-object entry throws
                // to the outer catch, which drops this user and every user after it. Each entry
                // maps forum_id to fid and forum_title to title, and keeps day, hours and minute
                // as text.
                if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "forum_arr"))) {
                    ArrayList<CommunityBBSBean> bbsList = new ArrayList<CommunityBBSBean>();
                    JSONArray forumArray = obj.getJSONArray("forum_arr");
                    int forumCount = forumArray.length();
                    for (int j = 0; j < forumCount; j++) {
                        JSONObject itemObj = forumArray.getJSONObject(j);
                        CommunityBBSBean bbsBean = new CommunityBBSBean();
                        bbsBean.setFid(DDJsonUtils.parseJsonBykey(itemObj, "forum_id"));
                        bbsBean.setDay(DDJsonUtils.parseJsonBykey(itemObj, "day"));
                        bbsBean.setHours(DDJsonUtils.parseJsonBykey(itemObj, "hours"));
                        bbsBean.setMinute(DDJsonUtils.parseJsonBykey(itemObj, "minute"));
                        bbsBean.setTitle(DDJsonUtils.parseJsonBykey(itemObj, "forum_title"));
                        bbsList.add(bbsBean);
                    }
                    bean.setBbsList(bbsList);
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * user_id is stored as user_info_user_id, as in getMSGDetailData. The avatar stays unset, with
     * no placeholder, when it is absent or cannot be read.
     */
    public static ArrayList<CommunityDataBean> getReportUserData(String data) {
        ArrayList<CommunityDataBean> list = new ArrayList<CommunityDataBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                CommunityDataBean bean = new CommunityDataBean();
                bean.setUser_info_user_id(DDJsonUtils.parseJsonBykey(obj, "user_id"));
                bean.setUsername(DDJsonUtils.parseJsonBykey(obj, "user_name"));
                bean.setContent(DDJsonUtils.parseJsonBykey(obj, "content"));
                bean.setCreate_time(DDJsonUtils.parseJsonBykey(obj, "create_time"));
                try {
                    if (!Util.isEmpty(DDJsonUtils.parseJsonBykey(obj, "avatar"))) {
                        JSONObject pic_obj = obj.getJSONObject("avatar");
                        if (pic_obj != null) {
                            bean.setAvatar(parseImages(pic_obj));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds the URL by joining host, dir, filepath and filename with no separators, so the pieces
     * must carry their own slashes: "h/", "d/", "p/" and "f.jpg" give "h/d/p/f.jpg". Height and
     * width are set only when their keys exist. A missing key leaves ImageData's default, and a
     * conversion that throws sets the value to 0.
     */
    public static ImageData parseImages(JSONObject obj) {
        ImageData bean = new ImageData();
        String url = DDJsonUtils.parseJsonBykey(obj, "host") + DDJsonUtils.parseJsonBykey(obj, "dir") + DDJsonUtils.parseJsonBykey(obj, "filepath") + DDJsonUtils.parseJsonBykey(obj, "filename");
        bean.setUrl(url);
        // Height and width sit in separate try blocks, so a bad height value does not stop the
        // width from being read.
        try {
            if (obj.has("imgheight")) {
                int height = ConvertUtils.toInt(DDJsonUtils.parseJsonBykey(obj, "imgheight"));
                bean.setHeight(height);
            }
        } catch (Exception e) {
            bean.setHeight(0);
        }
        try {
            if (obj.has("imgwidth")) {
                int width = ConvertUtils.toInt(DDJsonUtils.parseJsonBykey(obj, "imgwidth"));
                bean.setWidth(width);
            }
        } catch (Exception e) {
            bean.setWidth(0);
        }
        return bean;
    }

    /**
     * Returns a new placeholder on each call, with an empty url and zero width and height. Across
     * this class it stands for an absent or unreadable image, so an empty url on a bean from here
     * means there is no picture.
     */
    public static ImageData setImages() {
        ImageData bean = new ImageData();
        bean.setUrl("");
        bean.setHeight(0);
        bean.setWidth(0);
        return bean;
    }
}
