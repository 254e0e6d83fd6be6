/*
 * Shows the signed-in user's browsing history of community posts as a list, read from the local
 * database through fdb with the newest record first. onCreate builds the list layout and registers
 * this activity as its load callback, and onStart asks for a refresh 200 ms later while
 * dataIsInView is false, which leads the layout to call onLoadData to refill RecordAdapter. The
 * "清除" action bar item reaches ClearHistory through onMenuClick; after the user confirms, it
 * deletes the same rows onLoadData reads and empties the list. Tapping a row whose module is
 * community opens that post's detail page.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.BrowsingRecordBean;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.views.MMAlert;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 社区动态 (帖子浏览记录)
 */
public class CommunityRecordActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
    private RecordAdapter recordAdapter;
    /**
     * Null until the first load that finds a user token; ClearHistory checks this list, not the
     * adapter, so it still holds the old rows after a clear.
     */
    private ArrayList<BrowsingRecordBean> recordList;
    private ListViewLayout listViewLayout;
    private boolean dataIsInView = false;//判断数据是否在界面上展示，如果已经展示则不需要再次加载
    /**
     * Menu id passed to addCustomerMenu and matched in onMenuClick; as a final int with a constant
     * value it can serve as a switch case label.
     */
    public final int POST_CLEAR = 17;
    private DDTextView clearHistory;
    private RelativeLayout mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMyActionBar();
        mContentView = (RelativeLayout) DDUIApplication.getView(mContext, R.layout.community_listviewlayout);
        setContentView(mContentView);
        listViewLayout = (ListViewLayout) findViewById(R.id.listView);
        listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
        // Registers this activity as the DataLoadListener, so refreshes of the layout end up in
        // onLoadData.
        listViewLayout.setListLoadCall(this);
        recordAdapter = new RecordAdapter();
        listViewLayout.getListView().setAdapter(recordAdapter);
        // Loading more on scroll is off because onLoadData reads the whole history in one query.
        listViewLayout.getListView().setPullLoadEnable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on each return to the screen, so while the flag stays false the list is
        // reloaded every time and picks up newly stored records.
        if (!dataIsInView) {
            // The Handler is created on the main thread here, so the delayed refresh also runs on
            // it, 200 ms after the screen starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listViewLayout.onRefresh();
                }
            }, 200);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("浏览记录");
    }

    /**
     * 
     * (初始化自定义actionbar)
     */
    private void initMyActionBar() {
        clearHistory = new DDTextView(mContext, null);
        clearHistory.setText("清除");
        // Padding values are pixels: 14 on the right, none on the other sides.
        clearHistory.setPadding(0, 0, 14, 0);
        clearHistory.setGravity(Gravity.CENTER_VERTICAL);
        clearHistory.setTextColor(Color.WHITE);
        actionBar.addCustomerMenu(POST_CLEAR, clearHistory);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case POST_CLEAR:
                ClearHistory();
                break;
            default:
                super.onMenuClick(mid, v);
                break;
        }
    }

    /**
     * 
     * (清空浏览记录)
     */
    private void ClearHistory() {
        // The confirm dialog appears only when the last load found at least one row; otherwise the
        // click does nothing.
        if (recordList != null && recordList.size() > 0) {
            MMAlert.showAlert(mContext, null, "是否删除所有记录?", "提示", null,
                    null, new MMAlert.OnDialogClick() {
                        @Override
                        public void onOkListener(String content) {
                            if (recordAdapter != null) {
                                try {
                                    // Deletes the rows that onLoadData shows: this user's community rows.
                                    fdb.deleteByWhere(BrowsingRecordBean.class,
                                            "userId='" + Variable.SETTING_USER_ID + "' and module_id='community'");
                                    // The list is emptied in memory and switched to the empty view
                                    // directly, without another database query.
                                    recordAdapter.clearData();
                                    recordAdapter.notifyDataSetChanged();
                                    listViewLayout.showEmpty();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClickPreListener(EditText et) {
                        }

                        @Override
                        public void onCancelListener(EditText et) {
                        }
                    }, true);
        }
    }

    @Override
    public void onLoadData(ListViewLayout xListLayout, boolean isRefresh) {
        try {
            if (isRefresh) {
                // The refresh time is the current epoch milliseconds as a string.
                xListLayout.updateRefreshTime("" + System.currentTimeMillis());
            }
            recordAdapter = (RecordAdapter) xListLayout.getListView().getMyAdapter();

            // Without a token the query is skipped and recordList keeps its earlier value, which
            // is null on the very first load.
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                // The where clause matches the one ClearHistory deletes by, so a clear removes
                // exactly what this list shows.
                recordList = (ArrayList<BrowsingRecordBean>) fdb.findAllByWhere(BrowsingRecordBean.class,
                        "userId='" + Variable.SETTING_USER_ID + "' and module_id='community'");
                // The query result is reversed in place, so stored rows A, B, C display as C, B,
                // A.
                Collections.reverse(recordList);
            }
            // Clearing before appending makes a refresh replace the rows instead of adding
            // duplicates.
            recordAdapter.clearData();
            if (isRefresh) {
                xListLayout.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
            }
            recordAdapter.appendData(recordList);
            xListLayout.getListView().setPullLoadEnable(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when loading throws, so the layout always leaves its loading state.
            xListLayout.showData(true);
        }
    }


    //浏览记录列表
    class RecordAdapter extends DataAdapter {
        /**
         * Starts with no items; rows arrive later through appendData in onLoadData.
         */
        public RecordAdapter() {
            super(null);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            // A new row view is inflated only when there is none to recycle; its child views are
            // cached in a RecordViewHolder set as the tag.
            if (convertView == null) {
                holder = new RecordViewHolder();
                convertView = DDUIApplication.getView(mContext, R.layout.community_post_record_item);
                holder.mRecordItemMainLayout = (LinearLayout) convertView.findViewById(R.id.record_item_main_layout);
                holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);
                holder.mRecordCommentIcon = (ImageView) convertView.findViewById(R.id.record_item_record_comment_icon);
                Util.setVisibility(holder.mRecordCommentIcon, View.GONE);
                holder.mRecordItemTitle = (DDTextView) convertView.findViewById(R.id.record_item_title);
                holder.mRecordItemRl = (RelativeLayout) convertView.findViewById(R.id.record_item_rl);
                holder.mRecordItemRightLl = (LinearLayout) convertView.findViewById(R.id.record_item_right_ll);
                holder.mRecordItemRecordModuleName = (DDTextView) convertView.findViewById(R.id.record_item_record_module_name);
                holder.mRecordItemRecordTime = (DDTextView) convertView.findViewById(R.id.record_item_record_time);
                holder.mDivider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            //最后一个item的下划线隐藏
            if (getCount() != 0 && position == getCount() - 1) {
                Util.setVisibility(holder.mDivider, View.GONE);
            } else {
                Util.setVisibility(holder.mDivider, View.VISIBLE);
            }

            //样式卡片化
            int card_horizontal_space = 10;
            int card_vertical_space = 10;
            if (card_horizontal_space > 0 || card_vertical_space > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Left, top and right get 10 units converted by Util.parseSize320 and bottom gets
                // 0, so cards are separated only by their top margins.
                lp.setMargins(
                        Util.parseSize320(card_horizontal_space),
                        Util.parseSize320(card_vertical_space),
                        Util.parseSize320(card_horizontal_space),
                        0
                );
                holder.mRecordItemMainLayout.setLayoutParams(lp);
            }
            holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);
            // Row data comes from the adapter's items, filled by appendData in onLoadData.
            final BrowsingRecordBean bean = (BrowsingRecordBean) items.get(position);
            //标题
            if (TextUtils.isEmpty(bean.getTitle())) {
                // An empty or null title shows the placeholder text from
                // SpannableStringUtil.showNoTheme instead.
                holder.mRecordItemTitle.setText(SpannableStringUtil.showNoTheme(mContext));
            } else {
                holder.mRecordItemTitle.setText(bean.getTitle());
            }

            //论坛名称
            holder.mRecordItemRecordModuleName.setText(bean.getForum_title());

            //时间
            if (!TextUtils.isEmpty(bean.getSavetime())) {
                // savetime must be a number string; anything else makes parseLong throw.
                holder.mRecordItemRecordTime.setText(DataConvertUtil.getRefrshTime(Long.parseLong(bean.getSavetime()), "yyyy-MM-dd"));
            } else {
                // Cleared explicitly so a recycled row does not keep the previous record's date.
                holder.mRecordItemRecordTime.setText("");
            }
            // A new listener is set on each bind so the click uses this position's bean, not the
            // one a recycled view last showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getPostId());
                    // Rows from any other module do nothing when tapped.
                    if (TextUtils.equals("community", bean.getModule_id())) {//社区发现模块
                        Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
                    }
                }
            });
            return convertView;
        }

    }


    /**
     * Caches one row's child views so getView does not call findViewById again on recycled rows.
     */
    class RecordViewHolder {
        LinearLayout mRecordItemMainLayout;
        DDTextView mRecordItemRecordModuleName, mRecordItemRecordTime;
        RelativeLayout mRecordItemRl;
        LinearLayout mRecordItemRightLl;
        ImageView mRecordCommentIcon;
        DDTextView mRecordItemTitle;
        View mDivider;
    }
}
