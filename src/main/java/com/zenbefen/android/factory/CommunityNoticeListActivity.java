/*
 * Shows a forum's header (images, name, follow and post counts, intro, moderators and a follow
 * button) above a list of that forum's announcements. onCreate binds and sizes the views. It then
 * fills the header from the cached forum detail if there is a record, or from the network if there
 * is none, and loads the announcement list from the network on its own path. Each header that is
 * parsed goes through setHeaderViewData, which stores headerBean and is_my_care. The follow button
 * reads both, and addAttention toggles the follow state and then refetches the header. The login
 * listener registration made in onCreate is undone in onDestroy.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBDetailBean;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.adapter.CommunityManagerAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityModuleNoticeBean;
import com.zenbefen.android.factory.bean.CommunityPeopleBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.NoScrollGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityNoticeListActivity extends BaseActionBarActivity {

    private DDTextView module_title_content_name, module_title_content_brief,
            module_title_content_brief_text1, module_title_content_brief_text2,
            notic_brief;
    private LinearLayout module_title_content_layout,
            module_title_content_brief_layout,
            module_title_content_right_layout, notice_main_layout,
            notice_introduce_layout, notice_ower_layout, notice_ll;// 公告列表显示布局
    private ImageView module_title_head_img;
    private ImageView module_title_bg_iv;
    private RelativeLayout module_title_layout;
    private ScrollView notice_scroll_view;
    private ImageView module_title_content_right_img;
    private NoScrollGridView notice_ower_gridview;
    private String forum_id;
    /**
     * Null until a header is parsed. Follow taps are ignored while it is empty. "1" is treated as
     * followed and any other value as not followed.
     */
    private String is_my_care;// 是否已关注
    /**
     * A quarter of the screen width, cast to int: a Variable.WIDTH of 1080 gives 270.
     */
    private int title_bg_height;
    private CommunityManagerAdapter managerAdapter;
    /**
     * Starts as an empty bean and is replaced only by a non-null parse result, so it keeps the
     * last header that parsed.
     */
    private CommunityBBSBean headerBean = new CommunityBBSBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_notice_brief);
        actionBar.setTitle("");
        // forum_id is part of every URL on this screen, including the cache keys.
        forum_id = bundle.getString("forum_id");
        // initViews must run before the loads because it assigns coverLayer, which getTitleData
        // and setHeaderViewData use.
        initViews();
        initBaseViews();
        // The header and the announcements load independently, and their callbacks may finish in
        // either order.
        getTitleDataFromDb();
        getNoticeData();
        setListener();
        MyLoginUtils.getInstance().register(this);
    }

    /**
     * 获取公告列表数据
     */
    private void getNoticeData() {
        // Announcements have no cache, so when offline the list is simply hidden.
        if (!DDUtil.isConnected()) {
            Util.setVisibility(notice_ll, View.GONE);
        } else {
            final String url = ConfigureUtils.getUrl("bbs_announcement_show")
                    + "&forum_id=" + forum_id;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String data) {
                    // An empty string, "[]", a quoted empty string or "null" in any case all count
                    // as no announcements.
                    if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"") || data.equalsIgnoreCase("null")) {
                        // 没有公告
                        Util.setVisibility(notice_ll, View.GONE);
                    } else {
                        // If parsing returns null, setNoticeData does nothing and notice_ll keeps
                        // its current visibility.
                        final ArrayList<CommunityModuleNoticeBean> noticeList = CommunityDataParse
                                .getModuleNoticeData(data);
                        // 显示数据
                        setNoticeData(noticeList);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    // 没有公告
                    Util.setVisibility(notice_ll, View.GONE);
                }
            });
        }

    }

    /**
     * 设置数据显示
     *
     * @param noticeList
     */
    protected void setNoticeData(ArrayList<CommunityModuleNoticeBean> noticeList) {
        if (noticeList != null) {
            // Each announcement inflates one row and appends it to notice_ll. The bean is final so
            // that the click listener can read its id.
            for (final CommunityModuleNoticeBean bean : noticeList) {
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.community_notice_view, null);
                DDTextView notice_title_tv = (DDTextView) view
                        .findViewById(R.id.notice_title_tv);
                // The title gets a two-space prefix before community_notice_icon is added through
                // SpannableStringUtil.
                SpannableString spannableString = SpannableStringUtil
                        .addDrawable(mContext, "  " + bean.getTitle(), 0,
                                R.drawable.community_notice_icon, 2);
                notice_title_tv.setText(spannableString);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes "id" and "forum_id", the same keys that
                        // CommunityNoticeDetailActivity reads in onCreate.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        bundle.putString("forum_id", forum_id);
                        Go2Util.goTo(mContext,
                                CommunityCommonUtil.join("CommunityNoticeDetail"), "", "", bundle);
                    }
                });
                notice_ll.addView(view);
            }
            Util.setVisibility(notice_ll, View.VISIBLE);
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // 添加关注监听
        module_title_content_right_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a user token the tap starts login. With a token it only acts once a
                // parsed header has set is_my_care.
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    // 先登录
                    goLogin();
                } else {

                    if (!TextUtils.isEmpty(is_my_care)) {
                        // 关注
                        addAttention();
                    }
                }
            }

        });
    }

    /**
     * 去登录
     */
    private void goLogin() {
        // The login flow opens 500 ms after the tap, through a Handler on the thread that created
        // it. A successful login refetches the header so that is_my_care matches the signed-in
        // user. A cancel leaves the screen.
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MyLoginUtils.getInstance().goLogin(mActivity,
                        new ILoginListener() {
                            @Override
                            public void onLoginSuccess() {
                                // 登录后更新关注状态
                                getTitleData();
                            }

                            @Override
                            public void onLoginCancel() {
                                ((BaseActionBarActivity) mContext).goBack();
                            }
                        });
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    // 先取数据库缓存
    private void getTitleDataFromDb() {
        // Uses the same URL that getTitleData saves under. When a record exists, the header is not
        // also fetched from the network here.
        String url = ConfigureUtils.getUrl("bbs_forum_detail") + "&forum_id="
                + forum_id;
        DBDetailBean beanDb = Util.find(fdb, DBDetailBean.class,
                url);
        if (beanDb != null) {
            if (!TextUtils.isEmpty(beanDb.getData())) {
                // 有数据就显示
                setHeaderViewData(beanDb.getData());
            }
        } else {// 取网络数据
            getTitleData();
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        notice_scroll_view = (ScrollView) findViewById(R.id.notice_scroll_view);// ScrollView
        module_title_layout = (RelativeLayout) findViewById(R.id.module_title_layout);// 模块详情标题布局
        module_title_bg_iv = (ImageView) findViewById(R.id.module_title_bg_iv);// 模式详情背景图片
        module_title_head_img = (ImageView) findViewById(R.id.module_title_head_img);
        module_title_content_layout = (LinearLayout) findViewById(R.id.module_title_content_layout);// 模块详情显示布局
        module_title_content_name = (DDTextView) findViewById(R.id.module_title_content_name);// 详情布局中的名称
        module_title_content_brief = (DDTextView) findViewById(R.id.module_title_content_brief);
        Util.setVisibility(module_title_content_brief, View.GONE);
        module_title_content_brief_layout = (LinearLayout) findViewById(R.id.module_title_content_brief_layout);
        module_title_content_brief_text1 = (DDTextView) findViewById(R.id.module_title_content_brief_text1);
        module_title_content_brief_text2 = (DDTextView) findViewById(R.id.module_title_content_brief_text2);
        module_title_content_right_layout = (LinearLayout) findViewById(R.id.module_title_content_right_layout);
        module_title_content_right_img = (ImageView) findViewById(R.id.module_title_content_right_img);
        notice_main_layout = (LinearLayout) findViewById(R.id.notice_main_layout);// 公告主布局
        notice_introduce_layout = (LinearLayout) findViewById(R.id.notice_introduce_layout);// 介绍
        notic_brief = (DDTextView) findViewById(R.id.notic_brief);// 简介
        notice_ower_layout = (LinearLayout) findViewById(R.id.notice_ower_layout);// 版主
        notice_ower_gridview = (NoScrollGridView) findViewById(R.id.notice_ower_gridview);// 版主gridview
        notice_ll = (LinearLayout) findViewById(R.id.notice_ll);// 公告列表
        notice_main_layout.setBackgroundColor(Color.parseColor("#ebebeb"));

        // Header sizes follow the screen width: with a width of 1080 the background is 270 high.
        // The avatar side is 0.11 × 1080 = 118.8, which the cast truncates to 118.
        title_bg_height = (int) (0.25 * Variable.WIDTH);

        // 模块详情头像大小
        RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) module_title_head_img
                .getLayoutParams();
        img_params.height = (int) (0.11 * Variable.WIDTH);
        img_params.width = (int) (0.11 * Variable.WIDTH);
        module_title_head_img.setLayoutParams(img_params);

        // 模块头部背景图片
        RelativeLayout.LayoutParams title_iv_params = (RelativeLayout.LayoutParams) module_title_bg_iv
                .getLayoutParams();
        title_iv_params.height = title_bg_height;
        title_iv_params.width = Variable.WIDTH;
        module_title_bg_iv.setLayoutParams(title_iv_params);

        // 右上角 + 图片
        LinearLayout.LayoutParams right_params = (LinearLayout.LayoutParams) module_title_content_right_img
                .getLayoutParams();
        // The follow button has a fixed size from Util.toDip(23) and does not scale with screen
        // width.
        right_params.height = Util.toDip(23);
        right_params.width = Util.toDip(23);
        module_title_content_right_img.setLayoutParams(right_params);

        // coverLayer is looked up in this layout. The retry listener below is shared by its empty,
        // failure and reconnect states.
        coverLayer = (DDCoverLayer) findViewById(R.id.coverlayer_layout);

        @SuppressWarnings("deprecation")
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                coverLayer.showLoading();
                notice_scroll_view.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // The retry reloads the header, whose setHeaderViewData hides the cover
                        // layer, and the announcements.
                        getTitleData();
                        getNoticeData();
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
     * 头部数据的更新
     */
    private void getTitleData() {
        // Offline, the only result is the toast and the reconnect view.
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.error_connection);
            coverLayer.showReConnect();
        } else {
            // Loading is shown even when a cached header is already on screen, and it stays until
            // setHeaderViewData or showFailure replaces it.
            coverLayer.showLoading();
            // This is the same URL and record type that getTitleDataFromDb uses for its lookup.
            final String url = ConfigureUtils.getUrl("bbs_forum_detail")
                    + "&forum_id=" + forum_id;

            mDataRequestUtil.request(url,
                    new DataRequestUtil.SuccessResponseListener() {

                        @Override
                        public void successResponse(String response) {
                            if (ValidateHelper.isHogeValidData(mContext,
                                    response)) {
                                // The response is saved before it is parsed, so a validated
                                // response is cached even if setHeaderViewData finds no header in
                                // it.
                                Util.save(fdb, DBDetailBean.class, response, url);
                                setHeaderViewData(response);
                            }
                        }
                    }, new DataRequestUtil.ErrorResponseListener() {

                        @Override
                        public void errorResponse(String error) {
                            if (!DDUtil.isConnected()) {
                                DDToast.showToast(mContext,
                                        R.string.error_connection);
                            }
                            // On any error the cached header is shown if there is one. Failure is
                            // shown only when no record exists.
                            DBDetailBean bean = Util.find(fdb,
                                    DBDetailBean.class, url);
                            if (bean != null) {
                                if (!TextUtils.isEmpty(bean.getData())) {
                                    setHeaderViewData(bean.getData());
                                }
                            } else {
                                coverLayer.showFailure();
                            }
                        }
                    });
        }
    }

    /**
     * 关注或取消关注版块
     */
    private void addAttention() {
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.error_connection);
        } else {
            String url = "";
            // Any value other than "1" sends the follow request. "1" sends the unfollow request.
            // Both use care_type=1 and the id of the last parsed header.
            if (!TextUtils.equals(is_my_care, "1")) {
                // 需要关注
                url = ConfigureUtils.getUrl("bbs_care_care")
                        + "&care_type=1&uorf_id=" + headerBean.getId();
            } else {
                // 已经关注
                url = ConfigureUtils.getUrl("bbs_care_deleteCare")
                        + "&uorf_id=" + headerBean.getId() + "&care_type=1";
            }
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    if (ValidateHelper.isHogeValidData(mContext, response)) {
                        try {
                            // The toast text comes from the response's "care" field.
                            // changeAttentionState only swaps the icon; is_my_care itself is
                            // updated by the getTitleData call that follows.
                            JSONObject obj = new JSONObject(response);
                            DDToast.showToast(mContext, obj.getString("care"));
                            if (!TextUtils.equals(is_my_care, "1")) {
                                changeAttentionState("1");
                            } else {
                                changeAttentionState("0");
                            }
                        } catch (JSONException e) {
                            // A JSON error skips the toast and the icon swap, but the header is
                            // still refetched.
                            e.printStackTrace();
                        }
                        // 更新详情
                        getTitleData();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    // A failed request only shows a toast when offline. The icon and is_my_care
                    // stay unchanged.
                    if (!DDUtil.isConnected()) {
                        DDToast.showToast(mContext, R.string.error_connection);
                    }
                }
            });
        }

    }

    /**
     * 解析头部数据并显示
     *
     * @param data
     */
    private void setHeaderViewData(String data) {

        // When parsing gives null, nothing is updated, including the cover layer and the scroll
        // view.
        CommunityBBSBean headerBean_temp = CommunityDataParse
                .getModuleHeader(data);
        if (headerBean_temp != null) {
            headerBean = headerBean_temp;
            CommunityCommonUtil.loadImage(mContext, headerBean.getPicUrl(),
                    module_title_head_img,
                    R.drawable.community_module_list_default);
            CommunityCommonUtil.loadImage(mContext,
                    headerBean.getModule_bg_url(), module_title_bg_iv,
                    R.drawable.community_module_header_default);
            module_title_content_name.setText(headerBean.getTitle());
            notic_brief.setText(headerBean.getBrief());
            // Empty counts are shown as "0".
            module_title_content_brief_text1
                    .setText(TextUtils.isEmpty(headerBean.getCares_num()) ? "0"
                            : headerBean.getCares_num());
            module_title_content_brief_text2
                    .setText(TextUtils.isEmpty(headerBean.getAll_post_num()) ? "0"
                            : headerBean.getAll_post_num());
            Util.setVisibility(module_title_content_layout, View.VISIBLE);

            // 关注是否显示
            is_my_care = headerBean.getIs_my_care();
            changeAttentionState(is_my_care);

            // 显示关注按钮
            Util.setVisibility(module_title_content_right_layout, View.VISIBLE);

            // 版主
            ArrayList<CommunityPeopleBean> managerinfo = headerBean
                    .getManagerinfo();
            // The moderator section is shown only for a non-empty list. Otherwise it is hidden,
            // along with its grid.
            if (managerinfo != null && managerinfo.size() > 0) {
                // 显示版主
                managerAdapter = new CommunityManagerAdapter(mContext,
                        managerinfo);
                notice_ower_gridview.setAdapter(managerAdapter);
                Util.setVisibility(notice_ower_layout, View.VISIBLE);
                Util.setVisibility(notice_ower_gridview, View.VISIBLE);
            } else {
                Util.setVisibility(notice_ower_layout, View.GONE);
            }

            // The content appears only here, after the header is filled. A failed parse keeps the
            // cover layer in place.
            coverLayer.hideAll();
            Util.setVisibility(notice_scroll_view, View.VISIBLE);

        }

    }

    /**
     * 改变关注按钮状态
     *
     * @param isMyCare
     */
    private void changeAttentionState(String isMyCare) {
        // Only "1" shows the followed icon; null and every other value show the add icon.
        if (TextUtils.equals(isMyCare, "1")) {
            // 已经关注
            DDImageLoader.loadImage(mContext,
                    R.drawable.community_module_right_added,
                    module_title_content_right_img);
        } else {
            // 没有关注，可以关注
            DDImageLoader.loadImage(mContext,
                    R.drawable.community_module_right_add,
                    module_title_content_right_img);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate.
        MyLoginUtils.getInstance().unregister(this);
    }
}
