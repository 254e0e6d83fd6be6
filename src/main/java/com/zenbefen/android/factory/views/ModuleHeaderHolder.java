/*
 * Builds the header row of a board's post list: the constructor inflates
 * community_module_list_header, sizes the avatar, background image and follow icon, then attaches
 * two click handlers. setData caches the bean in headerBean and fills the views, and both handlers
 * read that cached bean. Before the first setData, a background tap does nothing and a follow tap
 * hands a null bean to the listener. Follow taps are not handled here; they go, with the icon
 * view, to the OnAttention set through setOnAttention.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.VerticalScrollTextView;

public class ModuleHeaderHolder extends ViewHolder {
	private RelativeLayout mModuleMainLayout;
	private ImageView mModuleTitleHeadImg;
	private ImageView mModuleTitleBgIv;
	private DDTextView mModuleTitleContentName;
	private DDTextView mModuleTitleContentBrief;
	private DDTextView mModuleTitleContentBriefText1;
	private DDTextView mModuleTitleContentBriefText2;
	private LinearLayout mModuleTitleContentRightLayout;
	private LinearLayout mModuleTitleContentLayout;
	private ImageView mModuleTitleContentRightImg;
	private VerticalScrollTextView mModuleNoticeTitle;
	/**
	 * Receives follow taps; while null, taps on the follow area are ignored.
	 */
	private OnAttention attentListener;
	/**
	 * Last bean given to setData; null until then.
	 */
	private CommunityBBSBean headerBean;
	/**
	 * Background height, a quarter of Variable.WIDTH: a width of 1080 gives 270.
	 */
	private int title_bg_height;

	public ModuleHeaderHolder(Context context) {
		super(context);
		holder = DDUIApplication.getView(context,
				R.layout.community_module_list_header);
		initHeaderViews();
		setListener();
	}

	private void initHeaderViews() {
		mModuleTitleContentLayout = (LinearLayout) holder
				.findViewById(R.id.module_title_content_layout);
		title_bg_height = (int) (Variable.WIDTH * 0.25);
		mModuleMainLayout = (RelativeLayout) holder
				.findViewById(R.id.module_main_layout);
		mModuleMainLayout.setBackgroundColor(Color.parseColor("#ebebeb"));
		mModuleTitleHeadImg = (ImageView) holder
				.findViewById(R.id.module_title_head_img);
		RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) mModuleTitleHeadImg
				.getLayoutParams();
		// The avatar is a square 11% of Variable.WIDTH, truncated by the int cast: 1080 gives 118,
		// not 118.8.
		avatarParams.height = (int) (Variable.WIDTH * 0.11);
		avatarParams.width = (int) (Variable.WIDTH * 0.11);
		mModuleTitleHeadImg.setLayoutParams(avatarParams);
		mModuleTitleBgIv = (ImageView) holder
				.findViewById(R.id.module_title_bg_iv);
		RelativeLayout.LayoutParams main_params = (RelativeLayout.LayoutParams) mModuleTitleBgIv
				.getLayoutParams();
		main_params.height = title_bg_height;
		main_params.width = Variable.WIDTH;
		mModuleTitleBgIv.setLayoutParams(main_params);
		mModuleTitleContentName = (DDTextView) holder
				.findViewById(R.id.module_title_content_name);
		mModuleTitleContentBrief = (DDTextView) holder
				.findViewById(R.id.module_title_content_brief);
		// Hidden once here; setHeaderViewData fills its text but never changes its visibility.
		Util.setVisibility(mModuleTitleContentBrief, View.GONE);
		mModuleTitleContentBriefText1 = (DDTextView) holder
				.findViewById(R.id.module_title_content_brief_text1);
		mModuleTitleContentBriefText2 = (DDTextView) holder
				.findViewById(R.id.module_title_content_brief_text2);
		mModuleTitleContentRightLayout = (LinearLayout) holder
				.findViewById(R.id.module_title_content_right_layout);
		mModuleTitleContentRightImg = (ImageView) holder
				.findViewById(R.id.module_title_content_right_img);
		LinearLayout.LayoutParams followParams = (LinearLayout.LayoutParams) mModuleTitleContentRightImg
				.getLayoutParams();
		// The follow icon keeps a fixed 23 by 23 size through Util.toDip and is not scaled with
		// Variable.WIDTH.
		followParams.height = Util.toDip(23);
		followParams.width = Util.toDip(23);
		mModuleTitleContentRightImg.setLayoutParams(followParams);

		mModuleNoticeTitle = (VerticalScrollTextView) holder
				.findViewById(R.id.module_notice_title);

	}

	private void setListener() {
		mModuleTitleBgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a bean there is no forum id to pass, so the tap is dropped.
				if (headerBean != null) {
					Bundle bundle = new Bundle();
					bundle.putString("forum_id", headerBean.getId());
					Go2Util.goTo(mContext, CommunityCommonUtil
							.join("CommunityNoticeList"), "",
							"", bundle);
				}
			}
		});
		mModuleTitleContentRightLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (attentListener != null) {
							// Passes the icon view and the cached bean, which is null before
							// setData; the tap itself changes nothing in this holder.
							attentListener.onAttentionClick(
									mModuleTitleContentRightImg, headerBean);
						}
					}
				});
	}

	@Override
	public void setData(int position, Object data) {
		// A null data clears headerBean; data of any other type throws ClassCastException at this
		// cast.
		headerBean = (CommunityBBSBean) data;
		setHeaderViewData();
	}

	private void setHeaderViewData() {
		// The main layout is made visible even when the bean is null, but the content and follow
		// layouts are shown only once a bean exists.
		Util.setVisibility(mModuleMainLayout, View.VISIBLE);
		if (headerBean != null) {
			CommunityCommonUtil.loadImage(mContext, headerBean.getPicUrl(),
					mModuleTitleHeadImg,
					R.drawable.community_module_list_default);
			CommunityCommonUtil.loadImage(mContext,
					headerBean.getModule_bg_url(), mModuleTitleBgIv,
					R.drawable.community_module_header_default);
			mModuleTitleContentName.setText(headerBean.getTitle());
			mModuleTitleContentBrief.setText(headerBean.getBrief());
			// TextUtils.isEmpty treats null and an empty string alike, so a missing count shows as
			// 0 instead of blank.
			mModuleTitleContentBriefText1
					.setText(TextUtils.isEmpty(headerBean.getCares_num()) ? "0"
							: headerBean.getCares_num());
			mModuleTitleContentBriefText2
					.setText(TextUtils
							.isEmpty(headerBean.getAll_post_num()) ? "0"
							: headerBean.getAll_post_num());
			String is_my_care = headerBean.getIs_my_care();
			// The follow icon is reset from is_my_care on every bind, so a reused header never
			// keeps the previous board's state.
			showAttentionState(is_my_care);
			Util.setVisibility(mModuleTitleContentRightLayout, View.VISIBLE);
			Util.setVisibility(mModuleTitleContentLayout, View.VISIBLE);
		}
	}

	private void showAttentionState(String care) {
		// Only the exact string 1 counts as followed; null, 0 or any other value shows the add
		// icon, and TextUtils.equals accepts null without throwing.
		if (TextUtils.equals(care, "1")) {
			DDImageLoader.loadImage(mContext,
					R.drawable.community_module_right_added,
					mModuleTitleContentRightImg);
		} else {
			DDImageLoader.loadImage(mContext,
					R.drawable.community_module_right_add,
					mModuleTitleContentRightImg);
		}
	}

	public interface OnAttention {
		void onAttentionClick(View btn, CommunityBBSBean bbsBean);
	}

	public void setOnAttention(OnAttention attentionClick) {
		attentListener = attentionClick;
	}
}
