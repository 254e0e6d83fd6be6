package com.zenbefen.android.factory.bean;

import java.io.Serializable;

/**
 * Unread count of one notice type; also a DDSqlite row (noticetype and user_id columns).
 */
@SuppressWarnings("serial")
public class CommunityMSGBean implements Serializable {
	private String noticetype;
	/**
	 * An int, unlike the string counts of the other beans, so it is 0 until set and never null.
	 */
	private int total;
	private String user_id;

	public String getNoticetype() {
		return noticetype;
	}

	public void setNoticetype(String noticetype) {
		this.noticetype = noticetype;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
