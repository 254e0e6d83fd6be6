/*
 * Sends forum moderation and deletion requests, tells other screens the outcome through a
 * broadcast, and decides which manage and delete controls a post shows. Each request URL is a
 * configured endpoint with query parameters appended. Each reply is first checked by
 * ValidateHelper and is then parsed as JSON only when it contains the text "error". getBaseConfig
 * fetches the delete permissions and share notice into CommunityConstants, where showVisibility
 * later reads the post-delete flag. Error callbacks cast the given Context to Activity, so callers
 * pass an Activity.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alsavo.base.context.DDApplication;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.constants.CommunityConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityRequestUtil {


    /**
     * Action of each refresh broadcast sent here; the extras upload_state, from_setStatus and
     * isReduce travel with it.
     */
    public static final String BRACTION = "CommunityNote_Updata";

    /**
     * 设置帖子状态
     */
    public static void setPostStatus(final Context mContext, String id, String type, String value) {

        // Parameters are appended as given: id 5, type 2 and value 1 give
        // "...&id=5&type=2&value=1".
        String url = ConfigureUtils.getUrl("bbs_post_update_type")
                + "&id=" + id + "&type=" + type + "&value=" + value;

        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Stops here when ValidateHelper rejects the reply.
                if (!ValidateHelper.isHogeValidData(mContext, response))
                    return;
                // Replies without the substring "error" are ignored, so a success reply needs an
                // error key even when its value is 0.
                if (!TextUtils.isEmpty(response) && response.contains("error")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String error = DDJsonUtils.parseJsonBykey(obj, "error");
                        String msg = DDJsonUtils.parseJsonBykey(obj, "message");
                        // Only an error value of "0" counts as success. It shows the message, or a
                        // default success text when that is empty, and broadcasts a refresh marked
                        // as coming from a status change.
                        if (error.equals("0")) {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "操作成功";
                            }
                            DDToast.showToast(DDApplication.getApp(), msg);
                            Intent uploadIntent = new Intent();
                            uploadIntent.setAction(BRACTION);
                            uploadIntent.putExtra("upload_state", "refresh");
                            uploadIntent.putExtra("from_setStatus", true);
                            mContext.sendBroadcast(uploadIntent);
                        } else if (response.contains("ErrorText")) {
                            String error_text = DDJsonUtils.parseJsonBykey(obj, "ErrorText");
                            if (!TextUtils.isEmpty(error_text)) {
                                DDToast.showToast(DDApplication.getApp(), error_text);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The cast throws if mContext is not an Activity.
                ValidateHelper.showFailureError((Activity) mContext, error);
            }
        });
    }

    /**
     * 操作帖子
     */
    public static void manageAction(final Context mContext, final String status, final String postId) {

        String url = ConfigureUtils.getUrl("bbs_post_update_post")
                + "&status=" + status + "&post_id=" + postId;

        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!ValidateHelper.isHogeValidData(mContext, response))
                    return;

                if (!TextUtils.isEmpty(response) && response.contains("error")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String error = DDJsonUtils.parseJsonBykey(obj, "error");
                        String msg = DDJsonUtils.parseJsonBykey(obj, "message");
                        // Unlike setPostStatus, this sends the broadcast below whatever the error
                        // value is; only the toast depends on success.
                        if (error.equals("0")) {
                            DDToast.showToast(DDApplication.getApp(), msg);
                        }
                        Intent uploadIntent = new Intent();
                        uploadIntent.setAction(BRACTION);

                        // Status "1" sends upload_state refreshPass and "2" sends refresh; any
                        // other status sends the broadcast without an upload_state extra.
                        if (status.equals("1")) {
                            uploadIntent.putExtra("upload_state", "refreshPass");
                        } else if (status.equals("2")) {
                            uploadIntent.putExtra("upload_state", "refresh");
                        }
                        mContext.sendBroadcast(uploadIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError((Activity) mContext, error);
            }
        });

    }

    /**
     * 删除
     */
    public static void deletePostAction(final Context mContext, String post_id, final int isDeleteReplyPost) {
        String url;
        // Modes 1 and 4 delete a reply and every other value deletes the post; the same mode picks
        // the broadcast extras below.
        if (isDeleteReplyPost == 1 || isDeleteReplyPost == 4) {//删除回复
            url = ConfigureUtils.getUrl("bbs_post_delete_reply")
                    + "&post_id=" + post_id;

        } else {//删除帖子
            url = ConfigureUtils.getUrl("bbs_post_delete")
                    + "&post_id=" + post_id;
        }

        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!ValidateHelper.isHogeValidData(mContext, response))
                    return;

                if (!TextUtils.isEmpty(response) && response.contains("error")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String error = DDJsonUtils.parseJsonBykey(obj, "error");
                        String msg = DDJsonUtils.parseJsonBykey(obj, "message");
                        if (error.equals("0")) {
                            DDToast.showToast(DDApplication.getApp(), msg);
                        }

                        Intent uploadIntent = new Intent();
                        uploadIntent.setAction(BRACTION);
                        // Mode 1 sends refresh with isReduce set, and 2 sends finish. Modes 3 and
                        // 4 send finish and also close the calling Activity. Any other mode sends
                        // a broadcast with no extras.
                        if (isDeleteReplyPost == 1) {
                            uploadIntent.putExtra("upload_state", "refresh");
                            uploadIntent.putExtra("isReduce", true);
                        } else if (isDeleteReplyPost == 2) {
                            uploadIntent.putExtra("upload_state", "finish");
                        } else if (isDeleteReplyPost == 3 || isDeleteReplyPost == 4) {
                            uploadIntent.putExtra("upload_state", "finish");
                            ((Activity) mContext).finish();
                        }
                        mContext.sendBroadcast(uploadIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError((Activity) mContext, error);
            }
        });
    }

    /**
     * 显示可见性
     */
    public static void showVisibility(ArrayList<CommunityBBSBean> manageList, String authorGroup, String authorId, LinearLayout setLayout, LinearLayout delLayout, View view1, View view2) {

        // The set layout becomes visible when authorGroup matches any manager title. A non-empty
        // list with no match leaves its visibility unchanged, while a null or empty list hides it.
        // authorGroup must be non-null when the list has entries.
        if (manageList != null && manageList.size() > 0) {
            int size = manageList.size();
            for (int i = 0; i < size; i++) {
                if (authorGroup.equals(manageList.get(i).getTitle())) {
                    Util.setVisibility(setLayout, View.VISIBLE);
                    if (view1 != null)
                        Util.setVisibility(view1, View.VISIBLE);
                }
            }
        } else {
            Util.setVisibility(setLayout, View.GONE);
            if (view1 != null)
                Util.setVisibility(view1, View.GONE);
        }

        // This reads setLayout's visibility after the block above, so that block must run first.
        // The delete layout shows only to the post's own author, when no manage layout is visible
        // and can_delete_my_post is "1". Example: on your own post with no manager match, flag "1"
        // shows the delete layout and flag "0" hides it.
        if (Variable.SETTING_USER_ID.equals(authorId) && setLayout.getVisibility() != View.VISIBLE) {
            if (TextUtils.equals("1", CommunityConstants.CAN_DELETE_MY_POST)) {
                Util.setVisibility(delLayout, View.VISIBLE);
                if (view2 != null)
                    Util.setVisibility(view2, View.VISIBLE);
            } else {
                Util.setVisibility(delLayout, View.GONE);
                if (view2 != null)
                    Util.setVisibility(view2, View.GONE);
            }
        } else {
            Util.setVisibility(delLayout, View.GONE);
            if (view2 != null)
                Util.setVisibility(view2, View.GONE);
        }
    }

    /**
     * 判断是否是管理员
     */
    public static boolean isManager(ArrayList<CommunityBBSBean> manageList, String authorGroup) {

        boolean isManager = false;
        // An empty or null group is never a manager; otherwise the loop stops at the first title
        // equal to the group.
        if (TextUtils.isEmpty(authorGroup)) {
            return isManager;
        }

        if (manageList != null && manageList.size() > 0) {
            int size = manageList.size();
            for (int i = 0; i < size; i++) {
                if (authorGroup.equals(manageList.get(i).getTitle())) {
                    isManager = true;
                    break;
                }
            }
        }
        return isManager;
    }


    /**
     * 获取删除权限和分享提示配置
     */
    public static void getBaseConfig(final Context mContext) {

        // When offline, nothing is requested and the constants keep their earlier values.
        if (!DDUtil.isConnected())
            return;

        String configUrl = ConfigureUtils.getUrl("bbs_configSet");
        DataRequestUtil.getInstance(mContext).request(configUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Empty bodies, "[]", a quoted empty string and "null" are all treated as no
                // config.
                if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("\"\"") || response.equalsIgnoreCase("null")) {
                    return;
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj != null) {
                            String can_delete_my_post = DDJsonUtils.parseJsonBykey(obj, "can_delete_my_post");
                            String can_delete_my_comment = DDJsonUtils.parseJsonBykey(obj, "can_delete_my_comment");
                            String share_notice = DDJsonUtils.parseJsonBykey(obj, "share_notice");

                            // Each parsed reply replaces all three constants; showVisibility
                            // compares CAN_DELETE_MY_POST against "1".
                            CommunityConstants.CAN_DELETE_MY_POST = can_delete_my_post;
                            CommunityConstants.CAN_DELETE_MY_COMMENT = can_delete_my_comment;
                            CommunityConstants.SHARE_NOTICE = share_notice;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {

            }
        });
    }


}
