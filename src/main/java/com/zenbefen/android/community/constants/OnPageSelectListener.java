/*
 * Callback that receives the index of a newly selected page.
 */
package com.zenbefen.android.community.constants;

public interface OnPageSelectListener {
	public void onPageSelect(int index);
}
