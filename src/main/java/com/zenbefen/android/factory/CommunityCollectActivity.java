/*
 * Lists the user's saved favourites for the "community" module from the local database, with no
 * network request. onStart schedules a full reload 200 ms later while dataIsInView is false. Each
 * row opens the note detail on click and asks for confirmation on long press before deleting the
 * favourite and reloading the list.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.FavorBean;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.views.MMAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommunityCollectActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
    private ListViewLayout listViewLayout;
    private CollectAdapter adapter;
    private View mContentView;
    /**
     * Checked in onStart to decide whether to schedule a reload.
     */
    private boolean dataIsInView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = DDUIApplication.getView(mContext, R.layout.community_listviewlayout);
        setContentView(mContentView);
        listViewLayout = (ListViewLayout) findViewById(R.id.listView);
        listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
        listViewLayout.setListLoadCall(CommunityCollectActivity.this);
        // getView is overridden in CollectAdapter, so rows are inflated there rather than through
        // a delegate.
        adapter = new CollectAdapter(null);
        listViewLayout.getListView().setAdapter(adapter);
        // All favourites are read at once, so paging is never needed.
        listViewLayout.getListView().setPullLoadEnable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadData(listViewLayout, true);
                }
            }, 200);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("我的收藏");
    }

    /**
     * Every call replaces the adapter's rows with a fresh copy of the whole favourite list.
     * isRefresh only affects the refresh time, so a load-more call yields the same full list.
     * Exceptions are printed, and showData still runs in the finally block.
     */
    @Override
    public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
        try {
            if (isRefresh) {
                xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
            }
            // Refreshes the field from the list view so the delete path in getView updates the
            // adapter that is actually attached.
            adapter = (CollectAdapter) xListLayout.getListView().getMyAdapter();
            final ArrayList<FavorBean> collectList = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, "community"));
            adapter.clearData();
            if (isRefresh) {
                xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
            }
            adapter.appendData(collectList);
            xListLayout.getListView().setPullLoadEnable(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xListLayout.showData(true);
        }
    }

    public class CollectAdapter extends DataAdapter {
        public CollectAdapter(ViewHolderDelegate viewDelegate) {
            super(viewDelegate);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = DDUIApplication.getView(mContext, R.layout.community_collect_item);
                holder.mTitle = (DDTextView) convertView.findViewById(R.id.collect_item_title);
                holder.mTime = (DDTextView) convertView.findViewById(R.id.collect_item_time);
                holder.mUsername = (DDTextView) convertView.findViewById(R.id.collect_item_person);
                holder.mList = (RelativeLayout) convertView.findViewById(R.id.collect_item_layout);
                holder.line = convertView.findViewById(R.id.collect_item_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With both spacings fixed at 10, the branch below always runs. It gives each card
            // scaled side and top margins and no bottom margin.
            int card_horizontal_space = 10;

            int card_vertical_space = 10;
            if (card_horizontal_space > 0 || card_vertical_space > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(Util.parseSize320(card_horizontal_space), Util.parseSize320(card_vertical_space), Util.parseSize320(card_horizontal_space), 0);
                holder.mList.setLayoutParams(lp);
            }
            // The divider is hidden only under the last row. With three favourites, position 2
            // hides it and positions 0 and 1 show it.
            if (getCount() != 0 && position == getCount() - 1) {
                Util.setVisibility(holder.line, View.GONE);
            } else {
                Util.setVisibility(holder.line, View.VISIBLE);
            }
            holder.mList.setBackgroundColor(Color.WHITE);
            final FavorBean bean = (FavorBean) getItem(position);
            // A favourite without a title shows a placeholder text instead of an empty line.
            if (TextUtils.isEmpty(bean.getTitle())) {
                holder.mTitle.setText(SpannableStringUtil.showNoTheme(mContext));
            } else {
                holder.mTitle.setText(bean.getTitle());
            }
            holder.mUsername.setText(bean.getPic1());
            if (!TextUtils.isEmpty(bean.getSave_time())) {
                // save_time is read as epoch milliseconds. A non-numeric value makes
                // Long.parseLong throw inside getView, where nothing catches it.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(bean.getSave_time())));
                holder.mTime.setText("收藏时间:" + time);
            } else {
                holder.mTime.setText("");
            }
            convertView.setBackgroundColor(Color.WHITE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getData_id());
                    // Only favourites from the community module open the note detail; a click on
                    // any other row does nothing.
                    if (TextUtils.equals("community", bean.getModule_id())) {
                        Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    MMAlert.showAlert(mContext, null, "确定删除该收藏?", "提示", null, null, new MMAlert.OnDialogClick() {
                        @Override
                        public void onCancelListener(EditText editText) {
                            // do nothing
                        }

                        @Override
                        public void onClickPreListener(EditText editText) {
                            // do nothing
                        }

                        @Override
                        public void onOkListener(String text) {
                            // Removes by data id and module id, then reloads the list for that
                            // bean's module. The list only ever holds community favourites, so
                            // this matches what onLoadData shows.
                            FavoriteUtil.removeFavor(fdb, bean.getData_id(), bean.getModule_id());
                            if (adapter != null) {
                                final ArrayList<FavorBean> favorList = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, bean.getModule_id()));
                                adapter.clearData();
                                adapter.appendData(favorList);
                            }
                        }
                    }, true);
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Stored as the row's tag so recycled rows reuse their looked-up views instead of calling
     * findViewById again.
     */
    class ViewHolder {
        RelativeLayout mList;
        DDTextView mTitle;
        DDTextView mTime;
        DDTextView mUsername;
        View line;
    }
}
