/*
 * Feeds a grid of forums, showing each forum's icon, title and post count, with at most eight
 * cells. When the list has more than eight entries, the eighth cell becomes a More button that
 * opens the module list instead of a forum. getCount, getView and the click handler all apply the
 * same size test, so the layout and the click targets stay in step.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.HashMap;
import java.util.List;

public class CommunityGridAdapter extends BaseAdapter {
    /**
     * Cell cap. With more forums than this, only MAX_GRID_COUNT - 1 of them are shown.
     */
    private final int MAX_GRID_COUNT = 8;
    private Context mContext;
    private List<CommunityBBSBean> gridlist = null;
    private LayoutInflater mInflater;
    private int width;

    public CommunityGridAdapter(Context mContext, List<CommunityBBSBean> gridlist) {
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.gridlist = gridlist;
        // Icon side is 16.25% of the screen width; the DESITY term is multiplied by zero and adds
        // nothing. For WIDTH 1080 this gives (int) 175.5 = 175 px.
        width = (int) ((Variable.WIDTH - 0 * Variable.DESITY) * 0.1625);
    }

    @Override
    public int getCount() {
        // 超过8个时最后一格显示更多按钮
        return gridlist != null ? (gridlist.size() > MAX_GRID_COUNT ? MAX_GRID_COUNT : gridlist.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        return gridlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = mInflater.inflate(R.layout.community_life_grid_item, null);
            holder.gridContent = (LinearLayout) convertView.findViewById(R.id.grid_layout);
            holder.gridIcon = (ImageView) convertView.findViewById(R.id.grid_icon);
            holder.gridName = (DDTextView) convertView.findViewById(R.id.grid_name);
            holder.gridBrief = (DDTextView) convertView.findViewById(R.id.grid_brife);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // Square params are set on every bind, for new and reused views alike, so each icon is
        // width by width.
        LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(width, width);
        holder.gridIcon.setLayoutParams(icon_params);
        CommunityBBSBean bean = null;
        // getCount never exceeds the list size, so every bound position has a bean; the More cell
        // never reads it.
        if (position < gridlist.size()) {
            bean = gridlist.get(position);
        }
        if (gridlist.size() > MAX_GRID_COUNT && position == (MAX_GRID_COUNT - 1)) {
            holder.gridIcon.setImageResource(R.drawable.community_grid_more);
            holder.gridName.setText("更多");
            holder.gridBrief.setText("");
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (null != bean.getPicUrl() && bean.getPicUrl().url != null) {
                map.put(ImageLoaderUtil.IMAGE_URL, bean.getPicUrl().url);
                map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, bean.getPicUrl().width + "," + bean.getPicUrl().height);
            }
            map.put(ImageLoaderUtil.WIDTH_HEIGHT, width + "," + width);
            // Passes the picture URL, or null when there is no picture, together with the default
            // module icon resource.
            ImageLoaderUtil.loadingImg(mContext, bean.getPicUrl() != null ? bean.getPicUrl().url : null, holder.gridIcon, R.drawable.community_module_list_default);
            holder.gridName.setText(bean.getTitle());
            // The brief line is the post count followed by the word for topics, e.g. 35个话题.
            holder.gridBrief.setText(bean.getAll_post_num() + "个话题");
        }

        // A listener is set on each bind and replaces the one a recycled view carried, so the
        // captured position matches the cell now shown.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gridlist.size() > MAX_GRID_COUNT && position == (MAX_GRID_COUNT - 1)) {
                    Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityModules"), "", "", null);
                } else {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the forum id under the key id.
                    bundle.putString("id", gridlist.get(position).getId());
                    Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityForDetails"), "", "", bundle);
                }
            }
        });
        return convertView;
    }

    class GridViewHolder {
        LinearLayout gridContent;
        ImageView gridIcon;
        DDTextView gridName, gridBrief;
    }

}
