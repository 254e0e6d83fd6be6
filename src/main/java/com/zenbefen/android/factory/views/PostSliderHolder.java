/*
 * Turns a community item's child entries into one horizontally sliding image banner. setData hands
 * the children to createSlideImage, which gathers their titles and builds a SlideImageView whose
 * load callback calls initImageView for each page index. That method loads the child's first image
 * and makes a tap open the note detail screen with the child's id. The same root layout is
 * refilled on every bind.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.baseui.listview.ViewHolder;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.bean.CommunityLifeData;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PostSliderHolder extends ViewHolder {
    /**
     * Banner height as a share of its width; at a width of 1080 the banner is 405 tall.
     */
    private final float cardScale = 0.375f;
    private LinearLayout rootLayout;

    public PostSliderHolder(Context context) {
        super(context);
        rootLayout = new LinearLayout(context);
        holder = rootLayout;
    }

    @Override
    public void setData(int position, Object data) {
        CommunityLifeData lifeData = (CommunityLifeData) data;
        if (lifeData != null && lifeData.hasChild()) {
            // Items without children leave the root layout as it was.
            createSlideImage(rootLayout, (List) lifeData.getChildDatas());
        }
    }

    private void createSlideImage(LinearLayout slideLayout, final List<CommunityDataBean> imgs) {
        if (imgs != null && imgs.size() > 0) {
            // Clearing first keeps a reused holder from stacking a second banner on rebind.
            slideLayout.removeAllViews();
            int tCount = imgs == null ? 0 : imgs.size();
            List<String> titles = new ArrayList<String>();
            // Titles follow list order, so page i shows the title of child i.
            for (int i = 0; i < tCount; i++) {
                titles.add(imgs.get(i).getTitle());
            }
            SlideImageView slideImageView = new SlideImageView(mContext, (int) (Variable.WIDTH - Variable.DESITY * 0), (int) ((Variable.WIDTH - Variable.DESITY * 0) * cardScale)).setPageIndicator(SlideImageView.CIRCLEPOINT)
                    .setTitles(titles).setImages(tCount, new SlideImageView.LoadImageCallback() {
                        @Override
                        public void loadImage(int index, final SlideImageViewItem slideItem) {
                            initImageView(imgs, index, slideItem);
                        }

                    }).show();
            slideLayout.addView(slideImageView);
        }
    }

    private void initImageView(final List<CommunityDataBean> childs_data, final int pos, SlideImageViewItem slideItem) {
        ImageView imageView = slideItem.getImageView();
        // Only the first image of a child is shown; with no images, a null ImageData goes to the
        // loader.
        ArrayList<ImageData> imgs = childs_data.get(pos).getImages();
        ImageData imgurl = null;
        if (imgs != null && imgs.size() > 0) {
            imgurl = imgs.get(0);
        }
        CommunityCommonUtil.loadImage(mContext, imgurl, imageView, 0);
        imageView.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                // The child is looked up again at tap time from the same list and page index.
                CommunityDataBean dataBean = childs_data.get(pos);
                if (dataBean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", dataBean.getId());
                    Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
                }
            }
        });
    }
}
