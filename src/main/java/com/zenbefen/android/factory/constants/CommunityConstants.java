/*
 * Holds two fixed keys, three static strings that any code can reassign at run time, and two
 * lookups that ignore their map and always return an empty string.
 */
package com.zenbefen.android.factory.constants;

import java.util.Map;

public class CommunityConstants {
	public static String SHARE_NOTICE = "";

  //详情页评论链接中的评论id
  public static final String POST_ID = "id";
  public static final String GET_POST_TYPE = "get_post_type";

  //删除我的帖子和评论的api
  public static String CAN_DELETE_MY_COMMENT = "";
  public static String CAN_DELETE_MY_POST = "";

  public static final String getHotShot(Map<String,String> api_data) {
    return "";
  }

  public static final String getEventSign(Map<String,String> api_data) {
    return "";
  }
}
