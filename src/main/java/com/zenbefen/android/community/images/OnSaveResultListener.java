package com.zenbefen.android.community.images;

/**
 * Told the file path once the camera screen has saved a shot.
 */
public interface OnSaveResultListener {
	/**
	 * Called only with the path of a file that was written.
	 */
	public void onSaveImageResult(String filepath);
}
