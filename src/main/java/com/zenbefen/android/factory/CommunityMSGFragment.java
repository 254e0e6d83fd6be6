package com.zenbefen.android.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityMSGBean;
import com.zenbefen.android.factory.util.CommunityDataParse;

/**
 * Message tab: one row per notice type with its unread count. The counts are fetched from
 * bbs_notice_allcount on resume (signed in only) and replaced whenever CommunityFragment
 * broadcasts a newer answer (ACTION_UPDATEUI, extra "msgState").
 */
public class CommunityMSGFragment extends BaseActionBarFragment {

	private String msgModuleTitle;
	private ArrayAdapter<String> adapter;
	private boolean receiverRegistered = false;

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCounts(intent.getStringExtra("msgState"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgModuleTitle = getArguments().getString("moduleTitle");
		mActivity.registerReceiver(msgReceiver, new IntentFilter(CommunityFragment.ACTION_UPDATEUI));
		receiverRegistered = true;
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.removeLeftView(200);
		actionBar.setTitle(msgModuleTitle);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.community_msg_fragment, null);
		ListView msgList = (ListView) contentView.findViewById(R.id.msg_list);
		msgList.setEmptyView(contentView.findViewById(R.id.msg_empty));
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
		msgList.setAdapter(adapter);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			adapter.clear();
		} else {
			getMSGState();
		}
	}

	private void getMSGState() {
		mDataRequestUtil.request(ConfigureUtils.getUrl("bbs_notice_allcount"), new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				showCounts(response);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	/**
	 * Replaces the rows with the counts of a bbs_notice_allcount answer; rows only appear once
	 * the view exists.
	 */
	private void showCounts(String data) {
		if (adapter == null || TextUtils.isEmpty(data)) {
			return;
		}
		adapter.clear();
		for (CommunityMSGBean bean : CommunityDataParse.getMSGStateData(data, false)) {
			adapter.add(getString(R.string.community_msg_row, bean.getNoticetype(), bean.getTotal()));
		}
	}

	/**
	 * Stops listening for the broadcast; does nothing when not listening (a fresh instance, or
	 * after onDestroy).
	 */
	public void DestoryBroadCast() {
		if (receiverRegistered) {
			mActivity.unregisterReceiver(msgReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onDestroy() {
		DestoryBroadCast();
		super.onDestroy();
	}
}
