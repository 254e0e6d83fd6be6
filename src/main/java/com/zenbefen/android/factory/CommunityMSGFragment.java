/*
 * Lists the signed-in member's messages page by page and opens the matching thread on a tap.
 * onCreate reads the title and registers the receiver on the host activity. getContentView builds
 * the ListViewLayout and its adapter. Each onResume checks the token and either starts a first
 * load or clears the list. The layout calls onLoadData for refresh and for load more; the response
 * is parsed into beans, and MsgHolder binds them row by row. The receiver stays registered until
 * destroyBroadcast, which onDestroy calls.
 */
package com.zenbefen.android.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;

import java.util.ArrayList;

/**
 * Message tab: the member's messages from bbs_notice_show, newest first, 20 a page with load more;
 * a tap opens the message's thread. Once messages are shown the tab's badge is set through
 * CommunityFragment.setMsgState; a newer count that CommunityFragment broadcasts
 * (ACTION_UPDATEUI) reloads the list. Signed out, the tab stays empty.
 */
public class CommunityMSGFragment extends BaseActionBarFragment implements DataLoadListener<ListViewLayout> {

	private String msgModuleTitle;
	private ListViewLayout listViewLayout;
	private DataAdapter<CommunityDataBean> adapter;
	private View emptyView;
	/**
	 * Tracks registration so destroyBroadcast can run more than once; unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Registered with the activity rather than the view, so it keeps listening while the
	 * fragment's view is gone, until destroyBroadcast.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			listViewLayout.onRefresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs arguments here; without a "moduleTitle" key the action bar title is
		// null.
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
		emptyView = contentView.findViewById(R.id.msg_empty);
		listViewLayout = new ListViewLayout(mContext);
		listViewLayout.setListLoadCall(this);
		adapter = new DataAdapter<>(new ViewHolderDelegate<CommunityDataBean>() {
			@Override
			public ViewHolder getItemView() {
				return new MsgHolder();
			}
		});
		listViewLayout.getListView().setAdapter(adapter);
		((ViewGroup) contentView).addView(listViewLayout, 0);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The token is read again on every resume, so signing in or out elsewhere takes effect
		// when the tab comes back.
		boolean signedIn = !TextUtils.isEmpty(Variable.SETTING_USER_TOKEN);
		Util.setVisibility(emptyView, signedIn ? View.GONE : View.VISIBLE);
		Util.setVisibility(listViewLayout, signedIn ? View.VISIBLE : View.GONE);
		if (signedIn) {
			listViewLayout.firstLoad();
		} else {
			// Clearing keeps an earlier member's messages off screen after sign-out.
			adapter.clearData();
		}
	}

	@Override
	public void onLoadData(final ListViewLayout listLayout, final boolean isRefresh) {
		// A refresh starts at 0; load more continues after the rows already shown. For example,
		// with 40 rows the request ends "&offset=40&count=20".
		int offset = isRefresh ? 0 : adapter.getCount();
		String url = ConfigureUtils.getUrl("bbs_notice_show") + "&offset=" + offset + "&count=" + 20;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// An invalid response counts as an empty page, so a refresh then empties the list
				// and shows the empty state.
				ArrayList<CommunityDataBean> dataList = ValidateHelper.isValidData(mActivity, response)
						? CommunityDataParse.getMSGDetailData(response) : new ArrayList<CommunityDataBean>();
				// The list is cleared only on success, so a failed refresh keeps the old rows.
				if (isRefresh) {
					adapter.clearData();
				} else if (dataList.isEmpty()) {
					DDToast.showToast(mContext, "没有更多数据");
				}
				adapter.appendData(dataList);
				// A full page of 20 suggests more may follow; a page of 13 turns load more off.
				listLayout.getListView().setPullLoadEnable(dataList.size() >= 20);
				if (adapter.getCount() == 0) {
					listLayout.showEmpty();
				} else {
					listLayout.showData(true);
					// the shown messages are read now
					((CommunityFragment) getParentFragment()).setMsgState(0);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The adapter is left as it was, so the rows already loaded stay in place.
				listLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	/** A message: who, what, its thread and when; a tap opens the thread. */
	private class MsgHolder extends ViewHolder {
		private TextView user, content, title, time;

		MsgHolder() {
			super(CommunityMSGFragment.this.mContext);
			holder = DDUIApplication.getView(mContext, R.layout.community_msg_item);
			user = (TextView) holder.findViewById(R.id.msg_item_user);
			content = (TextView) holder.findViewById(R.id.msg_item_content);
			title = (TextView) holder.findViewById(R.id.msg_item_title);
			time = (TextView) holder.findViewById(R.id.msg_item_time);
		}

		@Override
		public void setData(int position, Object data) {
			// Appending "000" to the seconds text multiplies by 1000, so "90" becomes 90000 ms. A
			// null or non-numeric create_time makes parseLong throw.
			final CommunityDataBean bean = (CommunityDataBean) data;
			user.setText(bean.getUsername());
			content.setText(bean.getContent());
			title.setText(bean.getTitle());
			// create_time is in seconds
			time.setText(DataConvertUtil.getRefrshTime(Long.parseLong(bean.getCreate_time() + "000"), "yyyy-MM-dd"));
			// Holders are reused, so the listener is set again on every bind and captures this
			// row's bean.
			holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(bean.getPost_id())) {
						return;
					}
					// getMSGDetailData keeps post_fid as forum_id: a reply's thread, "0" for a thread
					String fid = bean.getForum_id();
					Bundle bundle = new Bundle();
					// With forum_id "57" and post_id "903" the thread 57 opens; with forum_id "0"
					// or empty, 903 opens.
					bundle.putString("id", TextUtils.isEmpty(fid) || "0".equals(fid) ? bean.getPost_id() : fid);
					Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
				}
			});
		}
	}

	/**
	 * Stops listening for the broadcast; does nothing when not listening (a fresh instance, or
	 * after onDestroy).
	 */
	public void destroyBroadcast() {
		if (receiverRegistered) {
			mActivity.unregisterReceiver(msgReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, while mActivity is still in use.
		destroyBroadcast();
		super.onDestroy();
	}
}
