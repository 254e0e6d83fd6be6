/*
 * Shows a pull-to-refresh list of reports that the user filters with a title-bar drop-down, using
 * one endpoint for managers and another for everyone else. The drop-down callback stores the
 * chosen entry in position and triggers a refresh. ListViewLayout then calls onLoadData, which
 * builds the URL from position, isManager and the adapter's row count, then merges the parsed
 * records into ReportAdapter. onStart keeps requesting a first load until a successful response
 * has been handled, and a GOTODETAIL result reloads the list.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.ui.views.CommunityPopWindow;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CommunityReportActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
    private ListViewLayout listViewLayout;
    private ReportAdapter reportAdapter;
    private CommunityPopWindow pop;
    /**
     * Index of the selected drop-down entry in the list set by initMyActionBar; 0 adds no status
     * parameter, 1 and 2 each add one.
     */
    private int position = 0;
    /**
     * Set only in the success callback's finally block, so after an error response onStart
     * schedules another refresh the next time the activity starts.
     */
    private boolean dataIsInView = false;
    private boolean isManager = false;
    int lastPosition = -1;
    private View mContentView;
    /**
     * Rebuilt from scratch on every onLoadData call.
     */
    private String url = "";
    /**
     * Passed as the request code when a manager opens a report, but onActivityResult compares it
     * against the result code.
     */
    public static final int GOTODETAIL = 111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = DDUIApplication.getView(mContext, R.layout.community_main_list);
        setContentView(mContentView);
        // Without a bundle, isManager stays false and the non-manager endpoint and tap target are
        // used.
        if (null != bundle) {
            isManager = bundle.getBoolean("isManager");
        }
        // initViews must run before any refresh, since both onStart and the drop-down callback
        // call listViewLayout.onRefresh().
        initBaseViews();
        initViews();
        initMyActionBar();
    }

    private void initMyActionBar() {
        pop = new CommunityPopWindow(mContext, new CommunityPopWindow.CallBackInterface() {
            @Override
            public void callBack(int which) {
                position = which;
                listViewLayout.onRefresh();
            }
        });
        actionBar.setTitleContent(pop.initTitleView(), Gravity.CENTER);
        ArrayList<String> list = new ArrayList<>();
        list.add("全部举报");
        list.add("已处理");
        list.add("未处理");
        pop.setList(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The 100 ms delay posts the refresh after the current start pass instead of running it
        // inline; every start before the first successful response posts another one.
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    listViewLayout.onRefresh();
                }
            }, 100);
        }
    }

    private void initViews() {
        listViewLayout = new ListViewLayout(mContext);
        listViewLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
        listViewLayout.setDividerPadding(Util.toDip(1));
        listViewLayout.setListLoadCall(this);
        reportAdapter = new ReportAdapter();
        listViewLayout.getListView().setAdapter(reportAdapter);
        // Load-more stays off until a response sets it at the end of the success callback.
        listViewLayout.getListView().setPullLoadEnable(false);
        ((ViewGroup) mContentView).addView(listViewLayout, 0);
    }

    @Override
    public void onLoadData(final ListViewLayout xListLayout, boolean isRefresh) {
        // isClear is true only when the filter tab changed since the last load; lastPosition
        // starts at -1, so the first load always counts as a change.
        boolean isClear = lastPosition != position;
        final DataAdapter adapter = xListLayout.getListView().getMyAdapter();
        // Refresh starts at offset 0; load-more continues after the rows already shown, e.g. 20
        // rows on screen gives offset=20&count=20.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        // Both endpoints use the same mapping: entry 1 sends status value 2, entry 2 sends value
        // 1, entry 0 sends none; only the parameter name differs.
        if (isManager) {
            url = ConfigureUtils.getUrl("bbs_complain_manager") + "&offset=" + offset + "&count=20";
            switch (position) {
                case 1:
                    url = url + "&status=2";
                    break;
                case 2:
                    url = url + "&status=1";
                    break;
                default:
                    break;
            }
        } else {
            url = ConfigureUtils.getUrl("bbs_complain_getComplain") + "&offset=" + offset + "&count=20";
            switch (position) {
                case 1:
                    url = url + "&complain_status=2";
                    break;
                case 2:
                    url = url + "&complain_status=1";
                    break;
                default:
                    break;
            }
        }
        lastPosition = position;
        // Snapshot of the tab-change flag taken before the request, so the callback uses the value
        // from when this request was built.
        final boolean clearCopy = isClear;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // For an invalid response, a refresh empties the list and a load-more keeps
                    // it; the load-more flag is left as it was, and the finally block still runs.
                    if (!ValidateHelper.isValidData(mActivity, response)) {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        return;
                    }
                    ArrayList<CommunityDataBean> dataList = CommunityDataParse.getRecordListData(response);
                    // A non-empty page replaces the rows on refresh and is appended on load-more.
                    if (null != dataList && dataList.size() > 0) {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        adapter.appendData(dataList);
                        xListLayout.updateRefreshTime("" + System.currentTimeMillis());
                    } else {
                        // An empty load-more only shows a toast and keeps the rows.
                        if (!isRefresh) {
                            DDToast.showToast(mContext, "没有更多数据");
                        } else {
                            // An empty refresh clears the rows only when the tab changed since the
                            // previous request; refreshing the same tab keeps the rows already
                            // shown.
                            if (clearCopy && null != reportAdapter) {
                                adapter.clearData();
                            }
                        }
                    }
                    // Load-more is enabled only when this page had at least 10 records, e.g. 20
                    // enables it and 7 disables it, although each page requests 20.
                    xListLayout.getListView().setPullLoadEnable(!(dataList.size() < 10));
                } catch (Exception e) {

                } finally {
                    // Runs after the early return and after a caught exception too, so the list is
                    // shown and onStart stops reloading once any success response arrives.
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Error responses leave dataIsInView false and the adapter contents untouched.
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen returning result code GOTODETAIL triggers a reload, whatever request code
        // started it.
        if (resultCode == GOTODETAIL) {
            listViewLayout.onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds CommunityDataBean rows to the record item layout; the rows come from appendData in
     * onLoadData.
     */
    private class ReportAdapter extends DataAdapter {
        /**
         * Margins are given in dip and converted with Util.toDip; with both at 10 the margin block
         * in getView always runs.
         */
        private int horizontal_space = 10;
        private int vertical_space = 10;

        public ReportAdapter() {
            super(null);
        }

        private LinearLayout.LayoutParams params_linear;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportViewHolder holder = null;
            CommunityDataBean bean = null;
            // Views are looked up and styled once per new row and cached in the tag; recycled rows
            // skip straight to binding.
            if (convertView == null) {
                holder = new ReportViewHolder();
                convertView = DDUIApplication.getView(mContext, R.layout.community_post_record_item);
                holder.mRecordItemMainLayout = (LinearLayout) convertView.findViewById(R.id.record_item_main_layout);
                if (horizontal_space > 0 || vertical_space > 0) {
                    params_linear = (LinearLayout.LayoutParams) holder.mRecordItemMainLayout.getLayoutParams();
                    params_linear.leftMargin = Util.toDip(horizontal_space);
                    params_linear.rightMargin = Util.toDip(horizontal_space);
                    params_linear.topMargin = Util.toDip(vertical_space);
                    holder.mRecordItemMainLayout.setLayoutParams(params_linear);
                }
                holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);
                holder.mRecordCommentIcon = (ImageView) convertView.findViewById(R.id.record_item_record_comment_icon);
                // The comment icon is hidden and the status label shown once at creation; binding
                // never changes either, so recycled rows keep this state.
                Util.setVisibility(holder.mRecordCommentIcon, View.GONE);
                holder.mRecordItemTitle = (DDTextView) convertView.findViewById(R.id.record_item_title);
                holder.mRecordItemRl = (RelativeLayout) convertView.findViewById(R.id.record_item_rl);
                holder.mRecordItemRightLl = (LinearLayout) convertView.findViewById(R.id.record_item_right_ll);
                holder.mRecordItemRecordModuleName = (DDTextView) convertView.findViewById(R.id.record_item_record_module_name);
                holder.mRecordItemRecordTime = (DDTextView) convertView.findViewById(R.id.record_item_record_time);
                holder.mDivider = convertView.findViewById(R.id.divider);
                holder.mReportStatus = (DDTextView) convertView.findViewById(R.id.for_report_status);
                Util.setVisibility(holder.mReportStatus, View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            bean = (CommunityDataBean) getItem(position);
            if (!TextUtils.isEmpty(bean.getTitle())) {
                holder.mRecordItemTitle.setText(bean.getTitle());
            } else {
                // A row with an empty or null title shows the placeholder text from
                // SpannableStringUtil instead.
                holder.mRecordItemTitle.setText(SpannableStringUtil.showNoTheme(mContext));
            }
            // create_time is treated as seconds and turned into milliseconds by appending three
            // zeros, e.g. "1500" becomes 1500000; a non-numeric value makes parseLong throw.
            long time = Long.parseLong(bean.getCreate_time() + "000");
            holder.mRecordItemRecordModuleName.setText(DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd"));
            String status = bean.getReport_status();
            String status_show = bean.getReport_status_show();
            holder.mReportStatus.setText(status_show);
            // Only a status of exactly "1" gets the gray style; any other value, including null,
            // gets the red style.
            if (!TextUtils.equals(status, "1")) {
                DDImageLoader.loadImage(mContext, R.drawable.report_item_red_shape, holder.mReportStatus);
                holder.mReportStatus.setTextColor(Color.parseColor("#ff3b30"));

            } else {
                DDImageLoader.loadImage(mContext, R.drawable.report_item_gray_shape, holder.mReportStatus);
                holder.mReportStatus.setTextColor(Color.parseColor("#afafaf"));
            }
            // The divider is set in both branches because a recycled view may come from the last
            // row or from a middle row; only the last row hides it.
            if (getCount() - 1 == position) {
                Util.setVisibility(holder.mDivider, View.GONE);
            } else {
                Util.setVisibility(holder.mDivider, View.VISIBLE);
            }
            final CommunityDataBean finalBean = bean;
            // The listener is replaced on every bind so a recycled row opens the record it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", finalBean.getPost_id());
                    // Managers open the detail screen for a result so a GOTODETAIL reply can
                    // refresh the list; other users open the submit screen with no result
                    // expected.
                    if (isManager) {
                        Go2Util.startDetailActivityForResult(mContext, null, "CommunityReportDetail", null, bundle, GOTODETAIL);
                    } else {
                        Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunitySubmitReport"), "", "", bundle);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's looked-up views, stored with setTag and reused when ListView recycles that
     * row.
     */
    private class ReportViewHolder {
        LinearLayout mRecordItemMainLayout;
        ImageView mRecordCommentIcon;
        DDTextView mRecordItemTitle;
        RelativeLayout mRecordItemRl;
        LinearLayout mRecordItemRightLl;
        DDTextView mRecordItemRecordModuleName;
        DDTextView mRecordItemRecordTime;
        View mDivider;
        DDTextView mReportStatus;

    }
}
