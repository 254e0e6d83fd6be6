/*
 * Feeds a grid of people, each cell a round avatar above the user name. Avatars are sized to one
 * eighth of the screen width when a cell is first inflated. Tapping an avatar opens that user's
 * home page, with user_id passed in a bundle.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityPeopleBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.views.CircleImageView;

import java.util.ArrayList;

public class CommunityManagerAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CommunityPeopleBean> list = new ArrayList<CommunityPeopleBean>();
    private int real_size;

    public CommunityManagerAdapter(Context mContext, ArrayList<CommunityPeopleBean> list) {
        this.mContext = mContext;
        this.list = list;
        // Avatar side in pixels, e.g. 0.125 × 1080 = 135 on a 1080-wide screen.
        real_size = (int) (0.125 * Variable.WIDTH);
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_notice_gridview_item, null);
            holder.gridview_item_rl = (RelativeLayout) convertView.findViewById(R.id.gridview_item_rl);
            holder.gridview_item_rl.setBackgroundColor(Color.WHITE);
            holder.gridview_item_civ = (CircleImageView) convertView.findViewById(R.id.gridview_item_civ);
            // Size is set only on inflate; recycled cells keep the params already applied.
            RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) holder.gridview_item_civ.getLayoutParams();
            iv_params.height = real_size;
            iv_params.width = real_size;
            holder.gridview_item_civ.setLayoutParams(iv_params);
            holder.gridview_item_tv = (DDTextView) convertView.findViewById(R.id.gridview_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        final CommunityPeopleBean bean = list.get(position);
        // Passes the default user drawable resource along with the avatar URL.
        CommunityCommonUtil.loadImage(mContext, bean.getAvatar(), holder.gridview_item_civ, R.drawable.community_default_user_2x);
        holder.gridview_item_tv.setText(bean.getUser_name());
        // Only the avatar reacts to taps, not the name or the cell. The listener is rebound each
        // time so it carries the current bean.
        holder.gridview_item_civ.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", bean.getUser_id());
                CommunityCommonUtil.goToHomePage(mContext, bundle);
            }
        });
        return convertView;
    }

    class GridViewHolder {
        RelativeLayout gridview_item_rl;
        CircleImageView gridview_item_civ;
        DDTextView gridview_item_tv;
    }
}
