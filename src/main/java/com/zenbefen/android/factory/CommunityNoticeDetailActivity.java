/*
 * Shows one announcement, picked by the "id" and "forum_id" values in the launching bundle.
 * onCreate inflates the layout, fills the @InjectByName fields, sets up the cover layer's retry
 * listeners and then starts the network fetch. A response that passes validation is rendered and
 * then cached under its request URL. On a request error the cached copy for that URL is rendered
 * instead, or the cover layer shows failure when nothing is cached.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityModuleNoticeBean;
import com.zenbefen.android.factory.util.CommunityDataParse;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CommunityNoticeDetailActivity extends BaseActionBarActivity {

    private View mContentView;

    /**
     * These annotated fields get their views from the Injection.init call in onCreate, and nothing
     * below reads them before that call.
     */
    @InjectByName
    private DDTextView notice_header_title;
    @InjectByName
    private DDTextView notice_header_content;
    @InjectByName
    private DDTextView notice_create_time;
    @InjectByName
    private ScrollView notice_scrollview;
    private String id;
    private String forum_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = DDUIApplication.getView(mContext, R.layout.community_notice_detail_layout);
        setContentView(mContentView);
        // Injection has to run before setListeners and getDataFromNet, because both of them use
        // notice_scrollview.
        Injection.init(this, mContentView);
        // If a key is missing the value is null, and string concatenation then puts the text
        // "null" into the request URL.
        id = bundle.getString("id");
        forum_id = bundle.getString("forum_id");
        initBaseViews(mContentView);
        setListeners();
        getDataFromNet();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("公告");
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
    }

    /**
     * 设置监听事件
     */
    @SuppressWarnings("deprecation")
    private void setListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // A retry hides the content and shows loading at once, then refetches one second
                // later on mHandler.
                coverLayer.showLoading();
                notice_scrollview.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        getDataFromNet();
                    }
                }, 1000);
            }
        };

        coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
        coverLayer.setEmptyClickListener(listener);
        coverLayer.setFailureClickLisntener(listener);
        coverLayer.setReConnectClickListener(listener);
    }

    /**
     * 从网络获取数据
     */
    private void getDataFromNet() {
        // When offline no request is made and the cache is not read; the screen only offers
        // reconnect.
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.error_connection);
            coverLayer.showReConnect();
        } else {
            notice_scrollview.setVisibility(View.GONE);
            coverLayer.showLoading();
            // For forum 7 and announcement 42 this appends "&forum_id=7&id=42". The same string is
            // the cache key for Util.save and Util.find, so both must use this exact url.
            final String url = ConfigureUtils.getUrl("bbs_announcement_show")
                    + "&forum_id=" + forum_id + "&id=" + id;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        if (ValidateHelper.isHogeValidData(mContext, response)) {
                            // The raw response is cached only once it has been shown, so a
                            // response that fails to parse is not saved for the next error.
                            setDataToView(response);
                            Util.save(fdb, DBListBean.class, response, url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    if (!DDUtil.isConnected()) {
                        DDToast.showToast(mContext, R.string.error_connection);
                    }
                    // The cache is read on every request error, online or not; the error toast is
                    // only added when the device is offline.
                    DBListBean bean = Util.find(fdb, DBListBean.class, url);
                    if (bean != null) {
                        if (!TextUtils.isEmpty(bean.getData())) {
                            setDataToView(bean.getData());
                        }
                    } else {
                        coverLayer.showFailure();
                    }
                }
            });
        }
    }

    /**
     * Renders one announcement response: it hides the cover layer, parses the data and fills the
     * three text views.
     */
    private void setDataToView(String data) {

        coverLayer.hideAll();
        notice_scrollview.setVisibility(View.VISIBLE);
        // 头部显示公告bean
        ArrayList<CommunityModuleNoticeBean> list = CommunityDataParse
                .getModuleNoticeData(data);
        // Only the first parsed announcement is shown. If the list is empty this throws; the catch
        // in successResponse absorbs it there.
        CommunityModuleNoticeBean noticeBean = list.get(0);
        notice_header_title.setText(noticeBean.getTitle());
        notice_header_content.setText(noticeBean.getContent());
        // create_time is read as seconds and multiplied by 1000 for milliseconds, so 60 becomes
        // 60000. A non-numeric value makes parseLong throw.
        notice_create_time.setText(DataConvertUtil.getRefrshTime(
                Long.parseLong(noticeBean.getCreate_time()) * 1000,
                "yyyy-MM-dd HH:mm"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void left2Right() {
        super.left2Right();
    }

}
