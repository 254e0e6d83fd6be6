/*
 * Shows one community user's profile page with avatar, name, follow, fan, post and reply counts,
 * and a follow button. onCreate takes the user_id from the inherited bundle, works out whether it
 * is the signed-in user (self), sizes the header and wires the click handlers. Each onResume calls
 * getData, which requests the profile and passes valid JSON to setData to fill the views. The
 * follow button either sends the user to login through MyLoginUtils or calls addAttention, which
 * follows or unfollows based on is_care and reloads the page through getData on success. setData,
 * setAttentionState and the click handlers share the is_care, self and communityDataBean fields.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.community.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.CircleImageView;

import java.util.List;

public class CommunityHomePageActivity extends BaseActionBarActivity {
    /**
     * These view fields are set by Injection.init(this) in onCreate, and all of their uses run
     * after that call.
     */
    @InjectByName
    private LinearLayout homepage_layout01, homepage_layout02, homepage_layout03, homepage_layout04, homepage_layout05;
    @InjectByName
    private DDTextView homepage_function_name01, homepage_function_name02, homepage_function_name03,
            homepage_function_name04, homepage_function_name05, homepage_title_name, homepage_function_count02,
            homepage_function_count03, homepage_function_count04, homepage_function_count05,
            homepage_function_count01, homepage_function_2name01;
    /**
     * Starts as an empty bean so setAttentionState can read getIs_care even before setData has
     * replaced it, as happens after a login in goLogin.
     */
    private CommunityDataBean communityDataBean = new CommunityDataBean();
    /**
     * Holds the parsed home page list; only its first element is used.
     */
    private List<CommunityDataBean> dataList;
    @InjectByName
    private Button homepage_bottom_add;
    @InjectByName
    private ScrollView homepage_scrollview;
    @InjectByName
    private CircleImageView homepage_head_img;
    @InjectByName
    private RelativeLayout homepage_bottom_rl, homepage_title, homepage_rl01, homepage_rl02, homepage_rl03,
            homepage_rl04, homepage_rl05;
    @InjectByName
    private ImageView homepage_function_right01;
    @InjectByName
    private LinearLayout homepage_ismanager, homepage_ll01;
    /**
     * Follow state from the server: "1" means followed and "0" means not followed. It stays null
     * until setData runs, and the follow button does nothing while it is empty.
     */
    private String is_care;
    private String user_id;

    /**
     * True when this page belongs to the signed-in user. It is worked out again after a login,
     * because Variable.SETTING_USER_ID can change then.
     */
    private boolean self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_homepage_layout);
        Injection.init(this);
        user_id = bundle.getString("user_id");
        // TextUtils.equals treats two nulls as equal, so a missing user_id with no signed-in id
        // also counts as self.
        self = TextUtils.equals(user_id, Variable.SETTING_USER_ID);
        homepage_scrollview.setBackgroundColor(Color.parseColor("#ebebeb"));
        // Registers the page with MyLoginUtils; onDestroy unregisters it.
        MyLoginUtils.getInstance().register(this);
        setViewsLayout();
        initBaseViews();
        setListener();
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so the counts and follow state are fresh when the user returns
        // from the lists this page opens.
        getData();
        super.onResume();
    }

    private void goLogin() {
        // Opens the login screen 500 ms later through a Handler; handleMessage ignores what the
        // message holds.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                MyLoginUtils.getInstance().goLogin(mActivity, new ILoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        // A login may make the signed-in id match user_id, so self is worked out
                        // again and the button is redrawn from the cached is_care, without
                        // reloading.
                        self = TextUtils.equals(user_id, Variable.SETTING_USER_ID);
                        setAttentionState(is_care);
                    }

                    @Override
                    public void onLoginCancel() {
                        ((BaseActionBarActivity) mContext).goBack();
                    }
                });

            }
        }.sendEmptyMessageDelayed(0, 500);

    }

    private void setListener() {
        // This row is shown only to managers (see setData); it opens the management forum for this
        // user.
        homepage_rl01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityManagementForum"), "", "", bundle);
            }
        });
        homepage_bottom_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no token the user must log in first. With a token, nothing happens until
                // setData has supplied is_care.
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    goLogin();
                } else {
                    if (!TextUtils.isEmpty(is_care)) {
                        addAttention();
                    }
                }
            }
        });
        homepage_rl02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyAttention"), "", "", bundle);
            }
        });
        homepage_rl03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyFans"), "", "", bundle);
            }
        });
        // Rows 04 and 05 open the same record screen; get_post_type "0" goes with the row labelled
        // for posts and "1" with the row labelled for replies.
        homepage_rl04.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("get_post_type", "0");
                bundle.putString("user_id", user_id);
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostRecord"), "", "", bundle);
            }
        });
        homepage_rl05.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("get_post_type", "1");
                bundle.putString("user_id", user_id);
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostRecord"), "", "", bundle);
            }
        });
        coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
    }

    private void getData() {
        String url = ConfigureUtils.getUrl("bbs_otherhome_index") + "&user_id=" + user_id;

        // When offline, a toast appears but the request is still sent.
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.no_connection);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String jsonData) {
                if (ValidateHelper.isHogeValidData(mContext, jsonData)) {
                    setData(jsonData);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String errorMsg) {
                coverLayer.hideAll();
                // Offline failures already got the no-connection toast before the request, so this
                // message is shown only when a connection exists.
                if (DDUtil.isConnected()) {
                    DDToast.showToast(mContext, R.string.error_connection);
                }
            }
        });
    }

    protected void setData(String jsonData) {
        String current_user;
        dataList = CommunityDataParse.getHomePageDataList(jsonData);
        // Only the first parsed bean is used to fill the page.
        if (dataList != null && !Util.isEmpty(dataList.toString())) {
            communityDataBean = dataList.get(0);

            // When is_manager is "0", the manager badge is hidden but keeps its space (INVISIBLE),
            // and the management row is removed from the layout (GONE).
            if (TextUtils.equals("0", communityDataBean.getIs_manager())) {
                Util.setVisibility(homepage_ismanager, View.INVISIBLE);
                Util.setVisibility(homepage_rl01, View.GONE);
            } else {
                Util.setVisibility(homepage_ismanager, View.VISIBLE);
                Util.setVisibility(homepage_rl01, View.VISIBLE);
            }

            CommunityCommonUtil.loadImage(mContext, communityDataBean.getAvatar(), homepage_head_img,
                    R.drawable.community_default_user_2x);
            homepage_title_name.setText(communityDataBean.getUsername());

            // Picks the label prefix. For example, on one's own page with fans_num "12", row 03
            // reads "我的粉丝" "(12)"; on another user's page it reads "他的粉丝".
            if (self) {
                current_user = "我的";
            } else {
                current_user = "他的";
            }
            String cares;
            // Empty counts from the server are shown as 0; rows 03 to 05 use the same fallback.
            if (TextUtils.isEmpty(communityDataBean.getCares_num())) {
                cares = "0";
            } else {
                cares = communityDataBean.getCares_num();
            }
            // Unlike the rows below, the follows row has no per-user prefix.
            homepage_function_name02.setText("关注的人");
            homepage_function_count02.setText("(" + cares + ")");
            String fans;
            if (TextUtils.isEmpty(communityDataBean.getFans_num())) {
                fans = "0";
            } else {
                fans = communityDataBean.getFans_num();
            }
            homepage_function_name03.setText(current_user + "粉丝");
            homepage_function_count03.setText("(" + fans + ")");
            String post;
            if (TextUtils.isEmpty(communityDataBean.getPost_num())) {
                post = "0";
            } else {
                post = communityDataBean.getPost_num();
            }
            homepage_function_name04.setText(current_user + "发帖");
            homepage_function_count04.setText("(" + post + ")");
            String replyNum;
            if (TextUtils.isEmpty(communityDataBean.getReply_post_num())) {
                replyNum = "0";
            } else {
                replyNum = communityDataBean.getReply_post_num();
            }
            homepage_function_name05.setText(current_user + "回帖");
            homepage_function_count05.setText("(" + replyNum + ")");
            // Caches is_care for setAttentionState and for the request choice in addAttention.
            is_care = communityDataBean.getIs_care();
            setAttentionState(is_care);
        }
        // The cover is hidden and the scroll view shown even when no data was parsed.
        coverLayer.hideAll();
        Util.setVisibility(homepage_scrollview, View.VISIBLE);

    }

    private void setAttentionState(String cared) {
        // On one's own page the whole follow bar is removed.
        if (self) {
            Util.setVisibility(homepage_bottom_rl, View.GONE);
        } else {
            Util.setVisibility(homepage_bottom_rl, View.VISIBLE);
            // "1" gives a gray "已关注" button. The second test reads is_care from communityDataBean,
            // which setData keeps equal to the argument; if it is "0" the follow button uses the
            // main color. Any other value leaves the button unchanged.
            if (TextUtils.equals(cared, "1")) {
                homepage_bottom_add.setText("已关注");
                DDImageLoader.loadImage(mContext, R.drawable.attention_shape_gray_bg, homepage_bottom_add);
                homepage_bottom_add.setBackgroundDrawable(
                        ViewBackGroundUtil.myCustomShape(8, 0xafafafaf, 0, 0xffffffff));
            } else if (TextUtils.equals(communityDataBean.getIs_care(), "0")) {
                homepage_bottom_add.setText("+  关注");
                // Red is the fallback when there is no module config.
                int bgColor = 0xffff0000;
                if (moduleConfig != null) {
                    bgColor = moduleConfig.mainColor.getColor();
                }
                homepage_bottom_add.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(8, bgColor, 0, 0xffffffff));
            }
        }
    }

    private void setViewsLayout() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homepage_title.getLayoutParams();
        // The header is 47% of the screen width high. For example, WIDTH 1080 gives 507.6, which
        // the int cast truncates to 507.
        params.height = (int) (Variable.WIDTH * 0.47);
        params.width = Variable.WIDTH;
        homepage_title.setLayoutParams(params);
        {
            // Catching OutOfMemoryError means that if the default header image cannot be decoded,
            // the header just has no background instead of the app crashing.
            try {
                homepage_title.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_homepage_default));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) homepage_head_img.getLayoutParams();
        // The avatar is a square 17% of the width wide; for 1080 that is 183.6, truncated to 183.
        img_params.width = (int) ((Variable.WIDTH * 0.17));
        img_params.height = (int) ((Variable.WIDTH * 0.17));
        homepage_head_img.setLayoutParams(img_params);

    }

    // 关注or取关关注的人
    private void addAttention() {
        // When offline, no request is sent.
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.no_connection);
        } else {

            String url;
            // Any is_care other than "1", including "0", sends a follow request; "1" sends an
            // unfollow. Both use care_type=2 with this page's user_id.
            if (!TextUtils.equals(is_care, "1")) {
                url = ConfigureUtils.getUrl("bbs_care_care") + "&uorf_id=" + user_id + "&care_type=2";
            } else {
                url = ConfigureUtils.getUrl("bbs_care_deleteCare") + "&uorf_id=" + user_id + "&care_type=2";
            }

            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String jsonResult) {
                    // A response containing "care" counts as success. getData then reloads the
                    // counts and the follow state. The toast text follows is_care, the same field
                    // that chose the request above.
                    if (jsonResult.contains("care")) {
                        getData();
                        if (TextUtils.equals(is_care, "1")) {
                            DDToast.showToast(mContext, "取消关注成功");
                        } else {
                            DDToast.showToast(mContext, "关注成功");
                        }
                    } else {
                        // On any other response, the server's ErrorText is shown if there is one;
                        // otherwise nothing is shown.
                        String error = DDJsonUtils.parseJsonBykey(jsonResult, "ErrorText");//说明有错误信息
                        if (!TextUtils.isEmpty(error)) {
                            DDToast.showToast(mContext, error);
                        }
                    }

                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String errorMsg) {
                    DDToast.showToast(mContext, errorMsg);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        MyLoginUtils.getInstance().unregister(this);
    }
}
