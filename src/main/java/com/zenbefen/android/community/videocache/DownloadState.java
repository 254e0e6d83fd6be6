/*
 * Lists the states a download task can be in, each with a fixed integer code, and converts codes
 * back to states.
 */
package com.zenbefen.android.community.videocache;

/**
 *
 * 下载状态管理
 */
public enum DownloadState {
	WAITING(0), // 等待中
	STARTED(1), // 开始任务
	LOADING(2), // 下载中
	FAILURE(3), // 下载失败
	CANCELLED(4), // 取消任务
	SUCCESS(5); // 下载成功

	private int value = 0;

	private DownloadState(int value) {
		this.value = value;
	}

	/**
	 * Turns a stored code back into its state. Any code outside 0 to 5 gives FAILURE instead of an
	 * error, so valueOf(9) returns FAILURE.
	 */
	public static DownloadState valueOf(int value) {
		switch (value) {
		case 0:
			return WAITING;
		case 1:
			return STARTED;
		case 2:
			return LOADING;
		case 3:
			return FAILURE;
		case 4:
			return CANCELLED;
		case 5:
			return SUCCESS;
		default:
			return FAILURE;
		}
	}

	public int value() {
		return this.value;
	}
}
