package com.zenbefen.android.factory.bean;

import java.io.Serializable;

/**
 * DDSqlite row recording that a member praised a post (sign, userId and postId columns).
 */
@SuppressWarnings("serial")
public class LikeBean implements Serializable {
	/**
	 * Every column value, savetime included, is held as text; nothing here checks or formats it,
	 * so the caller supplies the stored form.
	 */
	private String access_token;
	private String postId;
	private String savetime;
	private String sign;
	private String userId;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
