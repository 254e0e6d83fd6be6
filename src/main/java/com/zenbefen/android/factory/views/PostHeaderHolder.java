/*
 * Renders the header row of a community list card. The constructor inflates the title layout once
 * and keeps its text view, and each setData call casts the bound item to CommunityLifeData and
 * shows its display title.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityLifeData;

public class PostHeaderHolder extends ViewHolder {
    private DDTextView title;

    public PostHeaderHolder(Context context) {
        super(context);
        holder = DDUIApplication.getView(context, R.layout.community_card_title_layout);
        title = (DDTextView) holder.findViewById(R.id.card_title_text);
        // Stretches the title to the full screen width, while its height follows the text.
        title.setLayoutParams(new LinearLayout.LayoutParams(DDScreenUtils.WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(int position, Object data) {
        CommunityLifeData post = (CommunityLifeData) data;
        title.setText(post.getShowTitle());
    }
}
