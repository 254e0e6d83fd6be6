package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.alsavo.base.db.DDSqlite;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.factory.bean.CommunityMSGBean;
import com.zenbefen.android.factory.bean.LikeBean;

import java.util.ArrayList;
import java.util.List;

public class CommunityDBUtil {

	/**
	 * 保存消息状态，先删除同类型的旧记录
	 * 
	 * @param fdb
	 * @param bean
	 */
	public static void saveState(DDSqlite fdb, CommunityMSGBean bean) {
		// Deleting first keeps at most one saved row for each noticetype.
		fdb.deleteByWhere(CommunityMSGBean.class, "noticetype='" + escape(String.valueOf(bean.getNoticetype())) + "'");
		fdb.save(bean);
	}

	/**
	 * 按类型删除记录
	 * 
	 * @param fdb
	 * @param id
	 */
	public static void removeState(DDSqlite fdb, String id) {
		fdb.deleteByWhere(CommunityMSGBean.class, "noticetype='" + escape(id) + "'");
	}

	/**
	 * 根据类型查找当前用户的消息
	 * 
	 * @param fdb
	 * @param id
	 * @return 找到的第一条记录，没有则为null
	 */
	public static CommunityMSGBean findDataById(DDSqlite fdb, String id) {
		// Limited to the current user through Variable.SETTING_USER_ID.
		List<CommunityMSGBean> list = fdb.findAllByWhere(CommunityMSGBean.class, "noticetype='" + escape(id) + "' and user_id='" + Variable.SETTING_USER_ID + "'");
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 保存点赞信息
	 * 
	 * @param fdb
	 * @param postId
	 * @param userId
	 */
	public static void saveSupportData(DDSqlite fdb, String postId, String userId) {
		LikeBean likeBean = new LikeBean();
		likeBean.setSavetime(System.currentTimeMillis() + "");
		likeBean.setSign("bbs");
		likeBean.setUserId(userId);
		likeBean.setPostId(postId);
		likeBean.setAccess_token(Variable.SETTING_USER_TOKEN);
		fdb.save(likeBean);
	}

	/**
	 * 从数据库中取得点赞数据
	 * 
	 * @param fdb
	 * @param userId
	 * @param postId
	 * @return
	 */
	public static ArrayList<LikeBean> getFooterLikeData(DDSqlite fdb, String userId, String postId) {
		// Returns null, not an empty list, when either id is empty or the user id is "0".
		ArrayList<LikeBean> hasSupportList = null;
		if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(userId) && !userId.equals("0")) {
			hasSupportList = new ArrayList<LikeBean>();
			hasSupportList.addAll(fdb.findAllByWhere(LikeBean.class, "sign='bbs' and userId='" + escape(userId) + "' and postId='" + escape(postId) + "'"));
		}
		return hasSupportList;
	}

	/**
	 * 从数据库中删除点赞数据
	 * 
	 * @param fdb
	 * @param userId
	 * @param postId
	 */
	public static void deleteLikeData(DDSqlite fdb, String userId, String postId) {
		// Runs under the same guard as getFooterLikeData, so nothing is deleted for an empty or
		// "0" user.
		if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(userId) && !userId.equals("0")) {
			fdb.deleteByWhere(LikeBean.class, "sign='bbs' and userId='" + escape(userId) + "' and postId='" + escape(postId) + "'");
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
