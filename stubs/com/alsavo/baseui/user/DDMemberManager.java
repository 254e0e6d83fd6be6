/* Stand-in for the maker's platform class DDMemberManager: the logged-in member (its id), kept in the
 * SharedPreferences "dd_member" under "member_id". */
package com.alsavo.baseui.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsavo.base.context.DDApplication;

public class DDMemberManager {

	private static SharedPreferences sp() {
		return DDApplication.getApp().getSharedPreferences("dd_member", Context.MODE_PRIVATE);
	}

	public static boolean isLogin() {
		return !TextUtils.isEmpty(getMemberId());
	}

	/** The logged-in member's id, "" when nobody is logged in. */
	public static String getMemberId() {
		return sp().getString("member_id", "");
	}

	/** Makes memberId the logged-in member ("" logs out); used by the stand-in sign-in screen. */
	public static void login(String memberId) {
		sp().edit().putString("member_id", memberId).commit();
	}
}
