/*
 * Back-navigation hook; BaseActionBarFragment implements it by finishing its host activity.
 */
package com.zenbefen.android.community.base;

public interface ModuleBackEvent {

	/**
	 * 处理返回事件
	 */
	void goBack();
}
