/*
 * Feeds the community home RecyclerView with a mixed list of headers, posts, footers, forum grids
 * and a slider. setData turns a CommunityLifeBean into CommunityLifeData rows through
 * parseShowList and replaces the current rows. Each row's dataType picks which holder class is
 * created, and the base class binds the row to that holder.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.recyclerview.DDRViewHolder;
import com.zenbefen.android.factory.bean.CommunityLifeBean;
import com.zenbefen.android.factory.bean.CommunityLifeData;
import com.zenbefen.android.factory.views.ForumGridHolder;
import com.zenbefen.android.factory.views.PostContentHolder;
import com.zenbefen.android.factory.views.PostFooterHolder;
import com.zenbefen.android.factory.views.PostHeaderHolder;
import com.zenbefen.android.factory.views.PostSliderHolder;

import java.util.List;

public class HomePostsAdapter extends RVDataAdapter {
    private Context mContext;
    private CommunityLifeBean currentBean;

    public HomePostsAdapter(Context context) {
        // No delegate is given, so this class supplies its own onCreateViewHolder in place of the
        // base one, which reads the delegate.
        super(null);
        this.mContext = context;
    }

    /**
     * A null bean or a null parsed list leaves the current rows as they are; otherwise the rows
     * are replaced, not added to.
     */
    public void setData(CommunityLifeBean lifeBean) {
        this.currentBean = lifeBean;
        if (null != this.currentBean) {
            List<CommunityLifeData> list = currentBean.parseShowList();
            if (null != list) {
                appendData(currentBean.parseShowList(), true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        CommunityLifeData data = (CommunityLifeData) getItem(position);
        // Every item must be a CommunityLifeData; this type number is the key that getItemView
        // switches on.
        return data.dataType.getType();
    }

    @Override
    public DDRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DDRViewHolder(getItemView(viewType));
    }


    private ViewHolder getItemView(int viewType) {
        // Any type other than title, more, forum or slider gets a PostContentHolder, e.g. an
        // ordinary post row.
        return viewType == (CommunityLifeData.DATA_TYPE.POST_TITLE.getType()) ? new PostHeaderHolder(mContext) :
                (viewType == CommunityLifeData.DATA_TYPE.POST_MORE.getType() ? new PostFooterHolder(mContext) : (
                        viewType == CommunityLifeData.DATA_TYPE.FORUM.getType() ? new ForumGridHolder(mContext) :
                                (viewType == CommunityLifeData.DATA_TYPE.SLIDER.getType()) ? new PostSliderHolder(mContext) : new PostContentHolder(mContext)
                ));
    }

}
