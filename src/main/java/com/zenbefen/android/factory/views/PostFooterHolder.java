/*
 * Footer row of a community card that opens the post list screen when tapped, choosing which list
 * from the section's title.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityLifeData;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

public class PostFooterHolder extends ViewHolder {

    private boolean isHot;

    public PostFooterHolder(Context context) {
        super(context);

        holder = DDUIApplication.getView(context, R.layout.community_card_footer_layout);
        holder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A "热帖" section opens the list with an empty bundle; any other title adds
                // isGoodPost set to true.
                if (isHot) {
                    Bundle bundle = new Bundle();
                    Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostList"), "", "",
                            bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isGoodPost", true);
                    Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostList"), "", "",
                            bundle);
                }

            }
        });

        DDTextView textView = (DDTextView) holder.findViewById(R.id.card_footer_text);
        // Stretches the footer text to the full screen width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DDScreenUtils.WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
    }

    /**
     * Casts without checking, so only CommunityLifeData items may be bound here. The title must
     * match exactly for isHot to be true.
     */
    @Override
    public void setData(int position, Object dataBean) {
        CommunityLifeData post = (CommunityLifeData) dataBean;
        isHot = post.getShowTitle().equals("热帖");
    }

}
