/*
 * Binds one community post into a list card: author, avatar, time, forum tag, title with badges,
 * praise and comment counts, and an image grid of up to nine images. setData unwraps the item,
 * stores it in currentBean and fills the views. The click listeners and the grid adapter are
 * created once per holder and read currentBean when they fire, so they act on whichever post was
 * bound last. Taps open the post detail, the forum page, the author's home page or a photo viewer.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.baseui.widget.NineGridImageView;
import com.alsavo.baseui.widget.NineGridImageViewAdapter;
import com.alsavo.dduri.DDUriController;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.bean.CommunityLifeData;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.ArrayList;

public class PostContentHolder extends ViewHolder {

    private LinearLayout view_item_layout;
    private DDTextView view_item_username, view_item_time, view_item_status;
    private CircleImageView view_item_head_img;
    private DDTextView view_item_content;
    private DDTextView view_item_praise_tv, view_item_comment_tv;
    private NineGridImageView view_item_images;

    /**
     * Longest side allowed for a lone image: 60% of the screen width, also used as the default
     * square size.
     */
    private int imgMaxSize;
    /**
     * Avatar edge length, 10% of Variable.WIDTH, applied to both width and height in bindData.
     */
    private int avatar_w;

    public PostContentHolder(Context context) {
        super(context);

        holder = DDUIApplication.getView(context, R.layout.community_card_content_grid);
        initView();

        view_item_images = (NineGridImageView) holder.findViewById(R.id.view_item_images);
        view_item_images.setShowStyle(0);
        view_item_images.setMaxSize(9);
        imgMaxSize = (int) (DDScreenUtils.WIDTH * 0.6);
        view_item_images.setSingleImgSize(imgMaxSize);
        view_item_images.setAdapter(mAdapter);

        avatar_w = (int) (Variable.WIDTH * 0.1);
    }

    private NineGridImageViewAdapter<ImageData> mAdapter = new NineGridImageViewAdapter<ImageData>() {

        @Override
        protected void onDisplayImage(Context context, ImageView imageView, ImageData imageData) {
            CommunityCommonUtil.loadImage(context, imageData, imageView, 0);

        }

        // Passes every image URL of the post plus the tapped index, so the viewer opens on the
        // tapped photo and can page through the rest.
        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index) {
            ArrayList<String> photoUrls = new ArrayList<>();
            ArrayList<ImageData> list = currentBean.getImages();

            for (ImageData imageData : list) {
                photoUrls.add(imageData.getUrl());
            }
            DDUriController.openUri(context, "alsavo://photos/viewer?position=" + index, photoUrls);
        }

        // A lone image is scaled to keep its aspect ratio within imgMaxSize; with several images
        // the grid's own sizing stays. With imgMaxSize 600, a 1200x800 image gives sampleSize 2
        // and a 600x400 view. A 300x200 image gives 0.5 and is enlarged to 600x400.
        @Override
        protected ImageView generateImageView(Context context, int imgPosition, ImageData imageData) {
            ImageView imageView = super.generateImageView(context, imgPosition, imageData);
            ArrayList<ImageData> list = currentBean.getImages();
            if (list != null && list.size() == 1) {
                // 单张图片时，将图片根据原始尺寸进行展示
                ImageData data = list.get(0);
                double sampleSize = countSampleSize(data, imgMaxSize, imgMaxSize);
                int itemWidth = (int) (data.getWidth() / sampleSize);
                int itemHeight = (int) (data.getHeight() / sampleSize);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgMaxSize, imgMaxSize);
                // A zero result keeps the square default. For a 0x0 image, sampleSize is 0, 0/0 is
                // NaN, and the int cast yields 0.
                if (itemWidth > 0) params.width = itemWidth;
                if (itemHeight > 0) params.height = itemHeight;
                imageView.setLayoutParams(params);
            }
            return imageView;
        }
    };

    /**
     * Returns the larger of the two shrink ratios, so the scaled image fits both bounds. A value
     * below 1 means the image is smaller than the bounds and will be enlarged.
     */
    private float countSampleSize(ImageData imageData, int newWidth, int newHeight) {
        float sampleSize;
        float imgWidth = imageData.getWidth();
        float imgHeight = imageData.getHeight();

        float widthRatio = imgWidth / newWidth;
        float heightRatio = imgHeight / newHeight;
        if (widthRatio > heightRatio) {
            sampleSize = widthRatio;
        } else {
            sampleSize = heightRatio;
        }
        return sampleSize;
    }

    private void initView() {
        view_item_layout = (LinearLayout) holder.findViewById(R.id.view_item_layout);
        view_item_username = (DDTextView) holder.findViewById(R.id.view_item_username);
        view_item_time = (DDTextView) holder.findViewById(R.id.view_item_time);
        view_item_status = (DDTextView) holder.findViewById(R.id.view_item_status);
        view_item_head_img = (CircleImageView) holder.findViewById(R.id.view_item_head_img);
        view_item_content = (DDTextView) holder.findViewById(R.id.view_item_content);
        view_item_praise_tv = (DDTextView) holder.findViewById(R.id.view_item_praise_tv);
        view_item_comment_tv = (DDTextView) holder.findViewById(R.id.view_item_comment_tv);
        setListener();
    }

    /**
     * Each listener reads currentBean at click time. The card opens the post detail by id, the
     * forum tag opens the forum by forum_id, and the avatar opens the author's page by user_id.
     */
    private void setListener() {
        view_item_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("id", currentBean.getId());
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "",
                        bundle);
            }
        });

        if (view_item_status != null) {
            view_item_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", currentBean.getForum_id());
                    Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityForDetails"), "", "",
                            bundle);
                }
            });
        }

        if (view_item_head_img != null) {
            view_item_head_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", currentBean.getUser_info_user_id());
                    CommunityCommonUtil.goToHomePage(mContext, bundle);
                }
            });

        }

    }

    private CommunityDataBean currentBean;

    /**
     * A CommunityLifeData wrapper is unwrapped to its inner bean; anything else is cast directly.
     * When the result is null, nothing is bound and the views keep the previous item's content. An
     * empty or missing image list hides the grid.
     */
    @Override
    public void setData(int position, Object dataBean) {
        if (dataBean instanceof CommunityLifeData) {
            CommunityLifeData bean = (CommunityLifeData) dataBean;
            currentBean = (CommunityDataBean) bean.getData();
        } else {
            currentBean = (CommunityDataBean) dataBean;
        }
        if (currentBean != null) {
            bindData(currentBean);
            if (currentBean.getImages() != null && currentBean.getImages().size() > 0) {
                view_item_images.setImagesData(currentBean.getImages());
                view_item_images.setVisibility(View.VISIBLE);
            } else {
                view_item_images.setVisibility(View.GONE);
            }
        }
    }

    private void bindData(CommunityDataBean bean) {
        if (bean != null) {
            view_item_username.setText(bean.getUsername());
            view_item_time.setText(getFormatTime(bean.getCreate_time()));
            view_item_status.setText(bean.getForum_title());

            view_item_content.setText(bean.getTitle());

            // The cast assumes the avatar's parent is a RelativeLayout; any other parent makes it
            // throw ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_item_head_img.getLayoutParams();
            params.height = avatar_w;
            params.width = avatar_w;
            view_item_head_img.setLayoutParams(params);
            ImageData imageData = bean.getAvatar();
            CommunityCommonUtil.loadImage(mContext, imageData, view_item_head_img, R.drawable.community_default_user_2x);

            // Null or empty counts display as "0".
            view_item_praise_tv.setText(TextUtils.isEmpty(bean.getClick_num()) ? "0" : bean.getClick_num());
            view_item_comment_tv.setText(TextUtils.isEmpty(bean.getComment_num()) ? "0" : bean.getComment_num());

            String realTitle = bean.getTitle();
            boolean isPicture = false;
            boolean isVideo = false;
            boolean isJing = false;
            boolean isRe = false;
            boolean isDing = false;
            // Each badge flag is true only for the exact string "1". Any non-null video image
            // marks the post as video, and isPicture stays false. The flags and title are handed
            // to setIdentification together with the content view.
            if (bean.getVideoImg() != null) {
                isVideo = true;
            }
            if (!TextUtils.isEmpty(bean.getIs_essence()) && TextUtils.equals("1", bean.getIs_essence())) {
                isJing = true;
            }
            if (!TextUtils.isEmpty(bean.getIs_hot()) && TextUtils.equals("1", bean.getIs_hot())) {
                isRe = true;
            }
            if (!TextUtils.isEmpty(bean.getIs_top()) && TextUtils.equals("1", bean.getIs_top())) {
                isDing = true;
            }

            SpannableStringUtil.setIdentification(mContext, view_item_content, realTitle, isPicture, isVideo, isJing, isRe, isDing);

            // The forum tag's background is built by myCustomShape from white and the configured
            // main color, and that same color is used for its text.
            view_item_status.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(4, Color.WHITE, 1,
                    ConfigureUtils.getMainColor(null)));
            view_item_status.setPadding(Util.toDip(2), Util.toDip(1), Util.toDip(2), Util.toDip(1));
            view_item_status.setText(bean.getForum_title());
            view_item_status.setTextColor(ConfigureUtils.getMainColor(null));


        }
    }

    /**
     * Treats create_time as seconds: appending "000" makes milliseconds, so "1500000000" becomes
     * 1500000000000 before formatting with the yyyy-MM-dd pattern. A non-numeric value is returned
     * unchanged. This includes null, which becomes "null000" and fails to parse.
     */
    protected String getFormatTime(String create_time) {
        long time;
        try {
            time = Long.parseLong(create_time + "000");
            create_time = DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd");
        } catch (NumberFormatException e) {

        }
        return create_time;
    }

}
