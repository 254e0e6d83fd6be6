/*
 * Binds one CommunityBBSBean to a row of the board list. A bean with tag 1 is drawn as a section
 * title showing only titleTV. Any other bean shows the full row with name, follow and post counts,
 * an optional brief line and an icon. Tapping the full row opens the detail screen for the bound
 * bean's id.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

public class ModuleItemHolder extends ViewHolder {
	private CommunityBBSBean bbsBean;
	private LinearLayout mainRL;
	private DDTextView titleTV, nameTV, attentionTV, commentTV,
			newTipTV;
	private ImageView topRIV;
	/**
	 * Fixed per holder at construction; when false, the brief line stays hidden for every row this
	 * holder binds.
	 */
	private boolean showTip = true;

	public ModuleItemHolder(Context mContext,boolean showTip) {
		super(mContext);
		this.showTip=showTip;
		holder = DDUIApplication.getView(mContext,
				R.layout.community_bbs_content_item);
		initView();
	}

	private void initView() {
		mainRL = (LinearLayout) holder
				.findViewById(R.id.bbs_item_main);
		topRIV = (ImageView) holder
				.findViewById(R.id.bbs_item_top_img);

		nameTV = (DDTextView) holder.findViewById(R.id.bbs_item_name);
		attentionTV = (DDTextView) holder
				.findViewById(R.id.bbs_item_content_attentionNum);
		commentTV = (DDTextView) holder.findViewById(R.id.bbs_item_content_comment);
		newTipTV=(DDTextView)holder.findViewById(R.id.bbs_content_item_tip);
		titleTV=(DDTextView)holder.findViewById(R.id.bbs_title_tv);
		mainRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Reads the bean from the latest setData, so a reused row opens the board it
				// currently shows.
				bundle.putString("id", bbsBean.getId());
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityForDetails"),
						"", "", bundle);
			}
		});
	}

	@Override
	public void setData(int position, Object data) {
		bbsBean = (CommunityBBSBean) data;
		if (bbsBean != null) {
			// Each branch sets the visibility of both titleTV and mainRL, so a reused view that
			// switches kind never shows both.
			if(TextUtils.equals("1", bbsBean.getTag())){
				titleTV.setText(bbsBean.getTitle());
				Util.setVisibility(titleTV,View.VISIBLE);
				Util.setVisibility(mainRL,View.GONE);
			}else{
				Util.setVisibility(mainRL,View.VISIBLE);
				Util.setVisibility(titleTV,View.GONE);
				nameTV.setText(bbsBean.getTitle());
				// Counts are shown as given, with no 0 fallback for empty values like the one the
				// header uses.
				attentionTV.setText(bbsBean.getCares_num());
				commentTV.setText(bbsBean.getAll_post_num());
				if(!showTip){
					Util.setVisibility(newTipTV,View.GONE);
				}else{
					Util.setVisibility(newTipTV,View.VISIBLE);
					newTipTV.setText(bbsBean.getBrief());
				}
				LinearLayout.LayoutParams img_params = (LinearLayout.LayoutParams) topRIV
						.getLayoutParams();
				// The icon is resized on every bind to a square 11% of Variable.WIDTH, the same
				// size as the header avatar.
				img_params.width = (int) (Variable.WIDTH * 0.11);
				img_params.height = (int) (Variable.WIDTH * 0.11);
				topRIV.setLayoutParams(img_params);
				CommunityCommonUtil.loadImage(mContext, bbsBean.getPicUrl(), topRIV,
						R.drawable.community_module_list_default);
			}
		}
	}

}
