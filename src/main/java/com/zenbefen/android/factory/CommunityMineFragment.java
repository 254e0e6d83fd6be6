/*
 * Shows the signed-in user's community profile page: a header with avatar and counts, reply and
 * favorite badges, and rows that open other community screens. Every resume recounts favorites
 * stored under the community module, then shows either the login panel or the profile scroll view,
 * fetching the profile from the server when a user token is set. The parsed profile feeds
 * setDataToView, which fills the header and shows or hides the manager-only rows by the is_manager
 * flag. That flag is also read later by a click listener. Views are bound by name injection in
 * getContentView, which must run before setListeners.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.bean.FavorBean;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityPeopleBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.MyLoginUtils;

import java.util.ArrayList;

public class CommunityMineFragment extends BaseActionBarFragment {


	/**
	 * Filled by Injection.init in getContentView; every field stays null until then, so nothing
	 * may touch these views before that call.
	 */
	@InjectByName
	private DDTextView mine_header_username, mine_header_postnum, mine_header_fansnum, mine_header_carenum, mine_list_item_replyNumTV, mine_list_item_collectNumTV,
			mine_list_item_reportTV, mine_list_item_record_post_manage_TV, mine_list_item_record_user_manage_TV;

	@InjectByName
	private LinearLayout mine_manage_ll, mine_ismanager, mine_postnum_layout, mine_carenum_layout, mine_fansnum_layout;

	@InjectByName
	private RelativeLayout mine_foucs_layout, mine_collect_layout, mine_look_layout, mine_reply_layout, mine_report_layout, mine_manage_layout,
			manage_report_layout, mine_post_manage_layout,
			mine_user_manage_layout, mine_event_layout, mine_delete_layout;


	@InjectByName
	private ImageView mine_header_imgIV;

	/**
	 * Read from the "moduleTitle" argument in onCreate and used as the action bar title; it stays
	 * null when no arguments were passed.
	 */
	private String mineModuleTitle;

	/**
	 * Replaced on each successful profile fetch, and becomes null if parsing yields nothing.
	 */
	private CommunityPeopleBean mineBean;

	private ArrayList<FavorBean> collectList;

	/**
	 * Menu id handled by onMenuClick.
	 */
	public final int MINE_SETTING = 7;

	private View loginLayout;

	/**
	 * False until a profile is loaded. It is true only when is_manager equals "1". The manager
	 * report listener reads it at click time, so it always reflects the last loaded profile.
	 */
	private boolean isManager = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mineModuleTitle = getArguments().getString("moduleTitle");
		}
	}


	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The inflated view is reused on later calls, so any parent it kept from an earlier attach
		// is removed below; Android throws when adding a view that already has a parent.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.community_mine_layout, null);
		}

		loginLayout = contentView.findViewById(R.id.mine_login);

		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		// Injection must run before setListeners, because every listener is set on a field that
		// injection fills.
		Injection.init(this, contentView);
		setListeners();
		return contentView;
	}

	@Override
	public void onResume() {
		// Both steps run on every resume, so the badge and profile are redone each time the page
		// comes back into view.
		super.onResume();
		getCollectList();
		showLoginOrProfile();
	}


	/**
	 * A null or empty token counts as signed out: the login panel is shown, the scroll view
	 * hidden, and no request is sent. Otherwise the profile is requested on every call.
	 */
	private void showLoginOrProfile() {
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			Util.setVisibility(loginLayout, View.VISIBLE);
			Util.setVisibility(contentView.findViewById(R.id.community_mine_scrollview), View.GONE);
		} else {
			Util.setVisibility(loginLayout, View.GONE);
			Util.setVisibility(contentView.findViewById(R.id.community_mine_scrollview), View.VISIBLE);
			getDataFromNet();
		}
	}

	private void setDataToView(CommunityPeopleBean mineBean) {
		RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) mine_header_imgIV
				.getLayoutParams();
		// The avatar is a square of 17% of Variable.WIDTH; for a width of 1080 this gives (int)
		// 183.6 = 183 px. The params are applied only when a profile is present.
		img_params.width = (int)(Variable.WIDTH * 0.17);
		img_params.height = (int)(Variable.WIDTH * 0.17);

		// Any value other than "1", including null, clears the flag, as does a null profile; with
		// a null profile nothing else below changes and the views keep their old content.
		if (mineBean != null && TextUtils.equals(mineBean.getIs_manager(), "1")) {
			isManager = true;
		} else {
			isManager = false;
		}

		if (mineBean != null) {
			if (isManager) {
				Util.setVisibility(mine_ismanager, View.VISIBLE);
				Util.setVisibility(mine_manage_ll, View.VISIBLE);
				Util.setVisibility(manage_report_layout, View.VISIBLE);
				Util.setVisibility(mine_manage_layout, View.VISIBLE);
			} else {
				// For non-managers the badge is INVISIBLE, so it keeps its space, while the three
				// manager rows are GONE and take none.
				Util.setVisibility(mine_ismanager, View.INVISIBLE);
				Util.setVisibility(mine_manage_ll, View.GONE);
				Util.setVisibility(manage_report_layout, View.GONE);
				Util.setVisibility(mine_manage_layout, View.GONE);
			}
			mine_header_username.setText(mineBean.getUser_name());
			mine_header_imgIV.setLayoutParams(img_params);
			CommunityCommonUtil.loadImage(mContext, mineBean.getAvatar(), mine_header_imgIV, R.drawable.community_default_user_2x);
			// Empty counts show as "0" so the header never shows a blank number.
			mine_header_postnum.setText(Util.isEmpty(mineBean.getPost_num()) ? "0" : mineBean.getPost_num());
			mine_header_carenum.setText(Util.isEmpty(mineBean.getCares_num()) ? "0" : mineBean.getCares_num());
			mine_header_fansnum.setText(Util.isEmpty(mineBean.getFans_num()) ? "0" : mineBean.getFans_num());
			// An empty or zero reply count clears the badge.
			if (!Util.isEmpty(mineBean.getReply_post_num()) && !TextUtils.equals("0", mineBean.getReply_post_num())) {
				mine_list_item_replyNumTV.setText("(" + mineBean.getReply_post_num() + ")");
			} else {
				mine_list_item_replyNumTV.setText("");
			}
			getCollectList();
		}
	}

	/**
	 * Copies the stored favorites into a new list and shows "(n)" only when the count is above
	 * zero, so 3 favorites give "(3)" and none give empty text.
	 */
	private void getCollectList() {
		collectList = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, "community"));
		if (!Util.isEmpty(collectList.size() + "") && collectList.size() > 0) {
			mine_list_item_collectNumTV.setText("(" + collectList.size() + ")");
		} else {
			mine_list_item_collectNumTV.setText("");
		}
	}

	/**
	 * Each row sends a screen name through CommunityCommonUtil.join to Go2Util.goTo. Any user_id
	 * in the bundle is read from Variable.SETTING_USER_ID when the click happens, not when the
	 * listener is set.
	 */
	private void setListeners() {
		mine_manage_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext,
						CommunityCommonUtil.join("CommunityManagementForum"), "", "", bundle);
			}
		});

		// The login button takes the module's main color from moduleConfig.
		contentView.findViewById(R.id.submit_login_btn).setBackgroundColor(ConfigureUtils.getMainColor(moduleConfig));
		contentView.findViewById(R.id.submit_login_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button acts only while the login panel is showing. On success it fetches the
				// profile and swaps the panels, matching the signed-in branch of
				// showLoginOrProfile.
				if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
					MyLoginUtils.getInstance().goLogin(mActivity, new ILoginListener() {

						@Override
						public void onLoginSuccess() {
							getDataFromNet();
							Util.setVisibility(loginLayout, View.GONE);
							Util.setVisibility(contentView.findViewById(R.id.community_mine_scrollview), View.VISIBLE);
						}
					}, false);
				}
			}
		});

		mine_foucs_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityBBSAttention"), "", "", bundle);
			}
		});

		mine_collect_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityCollect"), "", "", null);
			}
		});

		mine_look_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityRecord"), "", "", null);

			}
		});

		mine_reply_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				// The reply row sends get_post_type "1", and the post count row sends "0" to the
				// same record screen.
				bundle.putString("get_post_type", "1");
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostRecord"), "", "", bundle);
			}
		});

		mine_report_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				// This report row always passes false, while the manager row below passes the
				// current isManager value.
				bundle.putBoolean("isManager", false);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityReport"), "", "", bundle);
			}
		});

		manage_report_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isManager", isManager);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityReport"), "", "", bundle);
			}
		});

		mine_post_manage_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostM"), "", "", null);
			}
		});

		mine_user_manage_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityUserManage"), "", "", null);
			}
		});


		mine_postnum_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("get_post_type", "0");
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostRecord"), "", "", bundle);
			}
		});

		mine_carenum_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				// The care count row also sends get_post_type "1", but to a different screen than
				// the reply row.
				bundle.putString("get_post_type", "1");
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyAttention"), "", "", bundle);
			}
		});

		mine_fansnum_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyFans"), "", "", bundle);
			}
		});
	}

	/**
	 * Requests the bbs_get_user URL. A parse or view exception is only printed and leaves the page
	 * as it was. A request error is passed to ValidateHelper.showFailureError.
	 */
	private void getDataFromNet() {
		String url = ConfigureUtils.getUrl("bbs_get_user");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					mineBean = CommunityDataParse.getMineBean(response);
					setDataToView(mineBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}


	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.removeLeftView(200);
		actionBar.setTitle(mineModuleTitle);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
			case MINE_SETTING:
				// Signed-out users are sent to login instead of the post edit screen; any other
				// menu id goes to the base class.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					MyLoginUtils.goLogin(mActivity);
				} else {
					Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostEdit"), "", "", null);
				}
				break;

			default:
				super.onMenuClick(mid, v);
				break;
		}
	}


}
