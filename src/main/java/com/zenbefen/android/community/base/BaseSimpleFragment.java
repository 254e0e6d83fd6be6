package com.zenbefen.android.community.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenbefen.android.community.util.DataRequestUtil;

/**
 * Fragment without an action bar: the sibling of BaseActionBarFragment, with the same context and
 * request fields.
 */
public class BaseSimpleFragment extends Fragment {

	protected Context mContext;
	protected Activity mActivity;
	protected DataRequestUtil mDataRequestUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields keep the activity the fragment had at creation.
		mContext = getActivity();
		mActivity = getActivity();
		mDataRequestUtil = DataRequestUtil.getInstance(mContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null only if onCreate never ran; cancel gets the same context the requests were made
		// with.
		if (null != mDataRequestUtil) {
			mDataRequestUtil.cancel(mContext);
		}
	}
}
