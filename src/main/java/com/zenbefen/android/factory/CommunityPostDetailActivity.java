/*
 * Shows one follow-up post (跟帖) as a header above a paged list of its comments, with like, reply
 * and report actions in the footer. onCreate reads the launch bundle, builds the header and list,
 * wires the listeners, then parses any cached detail before requesting fresh detail from the
 * network. A successful detail response is cached, parsed into detailBean, drawn by setDataToView
 * and followed by xlistView.onRefresh, while onLoadData pages comments through
 * PostDetailCommentAdapter. detailBean, isLike, currentJoinData, manageList and Ftitle are shared
 * between the header drawing, the footer listeners and the comment rows. Reply and delete actions
 * start the reply screen with POSTCREATECALLBACK, and onActivityResult loads further comments when
 * that code comes back.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBDetailBean;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.community.util.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityCommentBean;
import com.zenbefen.android.factory.bean.CommunityNoteDetailBean;
import com.zenbefen.android.factory.bean.LikeBean;
import com.zenbefen.android.factory.bean.VideoBean;
import com.zenbefen.android.factory.constants.CommunityConstants;
import com.zenbefen.android.factory.ui.views.CommunityAudioViewLayout;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDBUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.CommunityRequestUtil;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.AutoNextLineLinearlayout;
import com.zenbefen.android.factory.views.CircleImageView;
import com.zenbefen.android.factory.views.MMAlert;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's null-parent inflate warning is silenced for the whole class because audio rows are
 * inflated with a null root in setDataToView. Implementing DataLoadListener is how the list layout
 * reaches onLoadData for refreshes and page loads.
 */
@SuppressLint("InflateParams")
public class CommunityPostDetailActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
    /**
     * Root view inflated in onCreate and passed to setContentView; the footer and list views are
     * then found through the activity.
     */
    private View mContentView;
    /**
     * Read from the launch bundle; when true, onCreate opens the reply screen straight away, on
     * top of this one.
     */
    private boolean isFromDetailClick;
    /**
     * Name and id of the comment being answered; onCreate forwards them to the reply screen only
     * when isClickReply is also true.
     */
    private String replyId, replyname;
    /**
     * Chooses whether the auto-opened reply screen is told to answer a specific comment
     * (sendReply) or the post itself.
     */
    private boolean isClickReply;

    /** 帖子的Id */
    private String post_id;
    /** ListView的头部 */
    private View detailHeaderView;

    /** header头部区块 */
    @InjectByName
    private DDTextView header_title, header_content, header_time, header_user_name,
            header_commentNum, header_location_tv;
    /**
     * Like the block above, these are filled from detailHeaderView by Injection.init in
     * initHeader, so they stay null until initHeader has run; setListener depends on
     * header_attention_ll and header_user_photo being set.
     */
    @InjectByName
    private View header_title_line, header_bottom_view, header_attention_view;
    /**
     * Author avatar in the header; setDataToView resizes it to a tenth of the screen width, and
     * setListener opens the author's home page from it.
     */
    @InjectByName
    private CircleImageView header_user_photo;
    /**
     * Header containers injected by field name from the header layout.
     */
    @InjectByName
    private RelativeLayout header_content_rl, header_user_layout;
    /**
     * Icons beside the comment count and the location text in the header.
     */
    @InjectByName
    private ImageView header_commentNum_iv, header_location_iv;
    /**
     * header_main_ll is hidden when detailBean is null; the other containers are shown or hidden
     * per attachment type in setDataToView.
     */
    @InjectByName
    private LinearLayout header_main_ll, header_location_ll, header_audio_ll, header_video_ll, header_pic_ll, header_attention_ll;

    /**
     * Pull-to-refresh list whose header is detailHeaderView; it calls onLoadData through
     * setListLoadCall.
     */
    private ListViewLayout xlistView;
    /**
     * The most recently parsed page of comments, reused by the cache path and by the network path
     * of onLoadData.
     */
    private ArrayList<CommunityCommentBean> pcList;
    /**
     * Holds every comment row loaded so far; its count is the offset sent for the next page.
     */
    private PostDetailCommentAdapter adapter;
    /**
     * Forum title, taken first from the bundle and replaced by detailBean's forum title in
     * setDataToView; it is paired with manageList to decide whether the user manages this forum.
     */
    private String Ftitle;

    // ---新闻音频
    @InjectByName
    private RelativeLayout audio_rl;
    /**
     * Audio widgets injected from the header layout by field name.
     */
    @InjectByName
    private DDTextView audio_time;
    @InjectByName
    private ImageView audio_iv;

    // / ------------视频
    @InjectByName
    private ImageView video_item_iv;
    /**
     * Frame around the video thumbnail; setDataToView sets its size to a 4:3 box the width of the
     * screen minus 24dp.
     */
    @InjectByName
    private FrameLayout video_item_iv_fl;

    // ---新闻关注
    @InjectByName
    private AutoNextLineLinearlayout header_attention_autoll;
    /**
     * Spacer above the praise names; initHeader paints it a light grey.
     */
    @InjectByName
    private View header_attention_margin_view;

    // 底部布局控件
    private ImageView footerLike;
    /**
     * Footer action rows, looked up in initLayout and wired in setListener.
     */
    private LinearLayout footerLike_layout, footerReply_layout, footerReport_layout;
    /**
     * True when the local database holds a like row for the current user and this post; it picks
     * the footer icon and the heart drawn before the first praise name.
     */
    private boolean isLike = false;

    /**
     * Parsed post detail; null until the cache or a network response is parsed, which is why most
     * footer actions check it first.
     */
    private CommunityNoteDetailBean detailBean;
    /**
     * Page size for comment requests, and the minimum page size that keeps pull-to-load-more
     * enabled.
     */
    public static final int DETAULT_COUNT = 20;

    /**
     * Message code handled by the refresh handler to reload the comment list.
     */
    public static final int REFRESH = 1;
    /**
     * Used as the request code when starting the reply screen and as the result code this activity
     * reacts to and sets after a deletion.
     */
    public static final int POSTCREATECALLBACK = 111;

    // 音频控件
    private CommunityAudioViewLayout audio_layout;
    /**
     * Every audio row whose receiver was registered; onDestroy walks this list to unregister them.
     */
    private ArrayList<CommunityAudioViewLayout> audioLayouts = new ArrayList<CommunityAudioViewLayout>();

    /**
     * Menu id of the "查看原帖" action added in getBundleData.
     */
    private final int LOOK_POST = 20;

    /**
     * When false, the action bar gets a "查看原帖" item leading to the parent post.
     */
    private boolean isshow = false;
    /**
     * Forums the logged-in user manages, replaced by each successful getDataManage response; until
     * that arrives it is empty, so comment taps are not treated as coming from a manager.
     */
    private ArrayList<CommunityBBSBean> manageList = new ArrayList<CommunityBBSBean>();

    /**
     * Builds the screen and starts loading; the call order matters because each step uses fields
     * set by the one before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initLayout, which finds the list and footer views
        // through findViewById.
        mContentView = DDUIApplication.getView(mContext, R.layout.community_post_detail_layout);
        setContentView(mContentView);
        // Reads the launch extras first, since post_id is needed by the like lookup in initLayout
        // and by every request URL.
        getBundleData();
        // The header must be injected before initLayout attaches it to the list and before
        // setListener uses its views.
        initHeader();
        initLayout();
        // Requests the base configuration through CommunityRequestUtil using this context.
        CommunityRequestUtil.getBaseConfig(mContext);
        setListener();
        // Parses any cached detail, then always requests the detail from the network.
        getDataFromDB();
        // Entering by tapping a comment jumps straight into the reply screen for this post.
        if (isFromDetailClick) {
            // 点击评论跳进来
            Bundle bundle = new Bundle();
            bundle.putString("id", post_id);
            // With isClickReply the reply screen is told to answer the named comment rather than
            // the post itself.
            if (isClickReply) {
                bundle.putBoolean("sendReply", true);
                bundle.putString("username", replyname);
                bundle.putString("reply_id", replyId);
            }
            Go2Util.startDetailActivityForResult(mActivity, null, "CommunityReply",
                    null, bundle, POSTCREATECALLBACK);
        }
        // Registered with MyLoginUtils here and unregistered in onDestroy.
        MyLoginUtils.getInstance().register(this);
    }

    /**
     * Copies the launch extras into fields and sets up the action bar; must run before any request
     * because post_id comes from here.
     */
    private void getBundleData() {
        post_id = bundle.getString("id");
        isFromDetailClick = bundle.getBoolean("isFromDetailClick");
        replyname = bundle.getString("username");
        replyId = bundle.getString("reply_id");
        isClickReply = bundle.getBoolean("isClickReply");
        isshow = bundle.getBoolean("isshow");
        Ftitle = bundle.getString("Ftitle");
        // The parent-post link is only offered when the caller did not set isshow; a white 16sp
        // text view serves as the menu item.
        if (!isshow) {
            TextView goPost = new TextView(mContext);
            goPost.setTextColor(Color.WHITE);
            goPost.setTextSize(16f);
            goPost.setText("查看原帖");
            actionBar.addCustomerMenu(LOOK_POST, goPost);
        }
        actionBar.setTitle("跟帖详情");
    }

    /**
     * Handles the "查看原帖" item by opening the parent post's detail screen; any other id goes to the
     * superclass.
     */
    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case LOOK_POST:
                // 查看原帖
                if (detailBean != null && !TextUtils.isEmpty(detailBean.getPost_fid())) {
                    // Nothing happens until detailBean is loaded and carries a parent post id
                    // (post_fid), which becomes the target screen's "id".
                    Bundle bundle = new Bundle();
                    bundle.putString("id", detailBean.getPost_fid());
                    Go2Util.goTo(mContext,CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
                }
                break;

            default:
                super.onMenuClick(mid, v);
                break;
        }
    }

    /**
     * On re-delivery the like state may have changed elsewhere, so it is re-read from the local
     * database and the footer icon and praise row are redrawn.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A non-empty result for this user and post means the post is liked locally.
        ArrayList<LikeBean> likes = CommunityDBUtil.getFooterLikeData(fdb, Variable.SETTING_USER_ID, post_id);

        if (likes != null && likes.size() > 0) {
            DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_footer_like_active, footerLike);
            this.isLike = true;
        } else {
            DDImageLoader.loadImage(mContext, R.drawable.post_detail_like_footer_seletor, footerLike);
            this.isLike = false;
        }
        // Redraws the praise names with the last list shown so the first entry's heart matches
        // isLike.
        setJoinData(currentJoinData);

    }

    @Override
    protected void onStart() {
        super.onStart();
    };

    /**
     * Each audio row registered a receiver when it was built, so they are unregistered here before
     * the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        // An audio row is built for each audio attachment with a source.
        for (CommunityAudioViewLayout layout : audioLayouts) {
            layout.unregisterReceiver(false);
        }
        super.onDestroy();
        // Balances the register call in onCreate.
        MyLoginUtils.getInstance().unregister(this);
    }

    /**
     * Attaches click handlers for the praise row, the footer, the author avatar and the cover
     * layer's retry states.
     */
    private void setListener() {
        this.header_attention_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // These extras go into the activity's bundle field, the one read in getBundleData,
                // so the launch extras travel along to the attention list screen.
                bundle.putBoolean("isfromNoteDe", true);
                bundle.putString("id", post_id);
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyAttention"), null, null, bundle);
            }
        });

        // A like or unlike is written to the local database first, then the icon and isLike are
        // updated, then the server is told; if the database call throws, the steps after it are
        // skipped, isLike keeps its old value and a toast is shown.
        footerLike_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before the detail has loaded; without a user token the login
                // screen is opened instead.
                if (detailBean != null && !TextUtils.isEmpty(post_id)) {
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        MyLoginUtils.goLogin(mActivity);
                    } else {
                        if (isLike) {
                            try {
                                CommunityDBUtil.deleteLikeData(fdb, Variable.SETTING_USER_ID, post_id);
                                DDImageLoader.loadImage(mContext, R.drawable.post_detail_like_footer_seletor, footerLike);
                                isLike = false;
                                cancelLikeAction();
                            } catch (Exception e) {
                                DDToast.showToast(mContext, "取消喜欢失败");
                            }
                        } else {
                            try {
                                CommunityDBUtil.saveSupportData(fdb, post_id, Variable.SETTING_USER_ID);
                                DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_footer_like_active, footerLike);
                                isLike = true;
                                clickLikeAction();
                            } catch (Exception e) {
                                DDToast.showToast(mContext, "点击喜欢失败");
                            }
                        }
                        // Redraws the praise row so its first heart reflects the new isLike
                        // straight away, before the server response arrives.
                        setJoinData(currentJoinData);
                    }
                }
            }
        });
        // Opens the reply screen for the post itself; its result comes back through
        // onActivityResult with POSTCREATECALLBACK.
        footerReply_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailBean != null && !TextUtils.isEmpty(post_id)) {
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        MyLoginUtils.goLogin(mActivity);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", post_id);
                        Go2Util.startDetailActivityForResult(mActivity, null, "CommunityReply",
                                null, bundle, POSTCREATECALLBACK);
                    }
                }
            }
        });

        // 举报
        footerReport_layout.setOnClickListener(new OnClickListener() {
            // Report needs a token and a loaded detail; the forum title, post content and id are
            // passed to the report screen.
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    MyLoginUtils.goLogin(mActivity);
                } else {
                    Bundle bundle = new Bundle();
                    if (detailBean != null) {
                        bundle.putString("forum", detailBean.getForum_title());
                        bundle.putString("content", detailBean.getContent());
                        bundle.putString("id", post_id);
                        Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunitySubmitReport"), "", "",
                                bundle);
                    }
                }
            }
        });

        // 进入用户信息
        header_user_photo.setOnClickListener(new OnClickListener() {
            // Opens the author's home page using the user id from detailBean.
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", detailBean.getUser_id());
                CommunityCommonUtil.goToHomePage(mContext, bundle);
            }
        });

        // coverLayer is looked up here, after the content view is set, and then shows loading,
        // empty, failure and reconnect states over the list.
        coverLayer = (DDCoverLayer) this.findViewById(R.id.coverlayer_layout);
        OnClickListener reloadListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every retry shows the loading state, hides the list and waits 1000 ms before
                // asking for the detail again.
                coverLayer.showLoading();
                xlistView.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromNet();
                    }
                }, 1000);
            }
        };

        // The progress indicator takes the module's main colour from moduleConfig.
        coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
        coverLayer.setEmptyClickListener(reloadListener);
        coverLayer.setFailureClickLisntener(reloadListener);
        coverLayer.setReConnectClickListener(reloadListener);

    }

    /**
     * Sends the like to the server by appending the post id to the configured praise URL; a
     * non-empty reply without "ErrorCode" counts as success, after which the detail is fetched
     * again so the praise count and names are current.
     */
    private void clickLikeAction() {
        String url = ConfigureUtils.getUrl("bbs_post_praise");
        url += "&post_id=" + post_id;
        mDataRequestUtil.request(url, new SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!TextUtils.isEmpty(response) && !response.contains("ErrorCode")) {

                    DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_footer_like_active, footerLike);
                    getDataFromNet();
                }
            }
        }, new ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError((Activity)mContext,error);
            }
        });
    }

    /**
     * Same praise endpoint with op=del appended to remove the like; on success the detail is
     * fetched again, and errors go through ValidateHelper.
     */
    private void cancelLikeAction() {
        String url = ConfigureUtils.getUrl("bbs_post_praise");
        url += "&post_id=" + post_id + "&op=del";
        mDataRequestUtil.request(url, new SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!TextUtils.isEmpty(response) && !response.contains("ErrorCode")) {
                    getDataFromNet();
                }
            }
        }, new ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError((Activity)mContext,error);

            }
        });
    }

    private void initHeader() {
        detailHeaderView = DDUIApplication.getView(mContext, R.layout.community_detail_header_layout);
        Injection.init(mContext, detailHeaderView);
        header_attention_margin_view.setBackgroundColor(Color.parseColor("#eeeeee"));
    }

    /**
     * Caches a comment row's views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        RelativeLayout detail_layout;
        CircleImageView pdc_head_img_circle;
        DDTextView pdc_tv_username;
        DDTextView pcd_tv_time;
        DDTextView pdc_tv_main;
        View line;
    }

    /**
     * Wires the list to this activity, installs the header and adapter and starts with
     * pull-to-load-more off; onLoadData turns it on once a full page arrives.
     */
    private void initLayout() {
        // 加载底布局
        xlistView = (ListViewLayout) findViewById(R.id.post_detail_list_view);
        xlistView.setListLoadCall(this);
        xlistView.setHeaderView(detailHeaderView);
        adapter = new PostDetailCommentAdapter();
        xlistView.getListView().setAdapter(adapter);
        xlistView.getListView().setPullLoadEnable(false);

        footerLike_layout = (LinearLayout) findViewById(R.id.pdc_footer_like_layout);
        footerReply_layout = (LinearLayout) findViewById(R.id.pdc_footer_reply_layout);
        footerReport_layout = (LinearLayout) findViewById(R.id.pdc_footer_report_layout);
        footerLike = (ImageView) findViewById(R.id.pdc_footer_like);

        // The footer icon starts from the local like record for this user and post, the same check
        // onNewIntent repeats.
        ArrayList<LikeBean> likes = CommunityDBUtil.getFooterLikeData(fdb, Variable.SETTING_USER_ID, post_id);
        if (likes != null && likes.size() > 0) {
            DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_footer_like_active, footerLike);
            this.isLike = true;
        } else {
            DDImageLoader.loadImage(mContext, R.drawable.post_detail_like_footer_seletor, footerLike);
            this.isLike = false;
        }

    }

    /** 设置详情数据 */
    private void setDataToView() {
        // Draws the header from detailBean; with no detail the whole header block is hidden.
        if (detailBean != null) {
            // Manager status is requested afresh each time the detail is drawn, so manageList can
            // still be empty while the first comments appear.
            getDataManage();
            this.Ftitle = detailBean.getForum_title();
            Util.setVisibility(header_main_ll, View.VISIBLE);
            // // 头部设置
            int user_photo_size = (int) (Variable.WIDTH * 0.1);// 用户图像大小
            // The avatar is a square a tenth of the screen width, for example 72 px on a 720 px
            // wide screen.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header_user_photo.getLayoutParams();
            params.height = user_photo_size;
            params.width = user_photo_size;
            header_user_photo.setLayoutParams(params);
            CommunityCommonUtil.loadImage(mContext, detailBean.getAvatar(), header_user_photo, R.drawable.community_default_user_2x);

            // When ouser_id matches user_id the name gets the 楼主 badge, drawn at half its
            // intrinsic size and placed at name.length(), the end of the name including its
            // trailing space.
            if (TextUtils.equals(detailBean.getOuser_id(), detailBean.getUser_id())) {
                String name = detailBean.getUsername() + " ";
                Drawable lz = mContext.getResources().getDrawable(R.drawable.community_reply_lz);
                lz.setBounds(0, 0, lz.getIntrinsicWidth() / 2, lz.getIntrinsicHeight() / 2);
                SpannableString spannableString = SpannableStringUtil.addDrawable(mContext, name, name.length(), lz);
                header_user_name.setText(spannableString);
            } else {
                header_user_name.setText(detailBean.getUsername());
            }
            // The comment count is passed as the String the bean returns.
            header_content.setText(detailBean.getContent());
            header_commentNum.setText(detailBean.getComment_num());// 评论数
            // create_time is in seconds and is multiplied by 1000 for milliseconds, e.g.
            // 1500000000 becomes 1500000000000 before formatting as yyyy-MM-dd.
            if (!TextUtils.isEmpty(detailBean.getCreate_time())) {
                header_time.setText(DataConvertUtil.getRefrshTime(Long.parseLong(detailBean.getCreate_time()) * 1000, "yyyy-MM-dd"));
            }

            // The location row is shown only when an address is present.
            if (!TextUtils.isEmpty(detailBean.getAddress())) {
                Util.setVisibility(header_location_ll, View.VISIBLE);
                header_location_tv.setText(detailBean.getAddress());
            } else {
                Util.setVisibility(header_location_ll, View.GONE);
            }
            // 显示图片
            ArrayList<ImageData> pics = detailBean.getPicList();
            // Old thumbnails are removed before the images are laid out across the screen width
            // minus 24dp.
            if (pics != null && pics.size() > 0) {
                Util.setVisibility(header_pic_ll, View.VISIBLE);
                header_pic_ll.removeAllViews();
                CommunityCommonUtil.setImgView(pics, Variable.WIDTH - Util.dip2px(24), mContext, header_pic_ll);
            } else {
                Util.setVisibility(header_pic_ll, View.GONE);
            }

            // 视频与音频
            ArrayList<VideoBean> videoList = detailBean.getVideoList();
            // Each attachment is either audio (is_audio equal to "1") or treated as video; the
            // audio container is cleared once per call so redrawing does not duplicate rows.
            if (videoList != null && videoList.size() > 0) {
                header_audio_ll.removeAllViews();
                for (int i = 0; i < videoList.size(); i++) {
                    final VideoBean vbean = videoList.get(i);
                    // Any is_audio value other than "1", including empty, falls through to the
                    // video branch.
                    if (!TextUtils.isEmpty(vbean.getIs_audio()) && "1".equals(vbean.getIs_audio())) { // 音频
                        Util.setVisibility(header_audio_ll, View.VISIBLE);
                        if (!TextUtils.isEmpty(vbean.getSource())) {
                            // Each audio attachment with a source gets its own inflated row
                            // appended to header_audio_ll, and audio_layout ends up pointing at
                            // the last one built.
                            View audioView = LayoutInflater.from(mContext).inflate(R.layout.community_detail_audio_layout, null);
                            audio_layout = (CommunityAudioViewLayout) audioView.findViewById(R.id.community_audio_layout);
                            Util.setVisibility(audio_layout, View.VISIBLE);

                            String audioUrl = vbean.getSource();
                            audio_layout.setAudioUrl(audioUrl);
                            audio_layout.setTimeText(vbean.getTime());
                            header_audio_ll.addView(audioView);
                            // Registers the player's receiver. onDestroy unregisters every
                            // audio_layout assigned here.
                            audio_layout.registerReceiver();
                            audioLayouts.add(audio_layout);
                        } else {
                            // With no source, it is the most recently built audio row, if any,
                            // that gets hidden.
                            Util.setVisibility(audio_layout, View.GONE);
                        }
                    } else { // 视频

                        // The video frame spans the screen minus 24dp at a 4:3 ratio; if 24dp is
                        // 48 px on a 720 px screen, that gives 672 by 504.
                        int videoWidth = Variable.WIDTH - Util.dip2px(24);
                        int videoHeight = (videoWidth * 3) / 4;
                        video_item_iv_fl.getLayoutParams().width = videoWidth;
                        video_item_iv_fl.getLayoutParams().height = videoHeight;
                        CommunityCommonUtil.loadImage(mContext, vbean.getVideoImg(), video_item_iv, 0);

                        Util.setVisibility(header_video_ll, View.VISIBLE);
                        // The listener captures this attachment's bean, so a tap plays its source;
                        // with several videos the single thumbnail keeps the last one's image and
                        // target.
                        video_item_iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", vbean.getSource());
                                Go2Util.goTo(mContext, CommunityCommonUtil.join("VideoPlayer"), "", "", bundle);
                            }
                        });
                    }
                }
            } else {
                // With no attachments at all, both the last audio row and the video block are
                // hidden.
                Util.setVisibility(audio_layout, View.GONE);
                Util.setVisibility(header_video_ll, View.GONE);
            }

            // 喜欢
            if (detailBean.getFocusPics() != null && detailBean.getFocusPics().size() > 0) { // 显示资源图片集合
                // The praise row is shown only when the detail carries focus pictures, and then
                // the focus names are drawn.
                Util.setVisibility(header_attention_ll, View.VISIBLE);
                setJoinData(detailBean.getFocusname());

            } else {
                Util.setVisibility(header_attention_ll, View.GONE);
            }

            // Tells the list layout to show its content now that the header is filled.
            xlistView.showData(true);
        } else {
            Util.setVisibility(header_main_ll, View.GONE);
        }
    }

    /**
     * Holds the last list passed to setJoinData so it can be redrawn when isLike changes.
     */
    private ArrayList<String> currentJoinData = new ArrayList<String>();

    /**
     * Draws one tappable name per entry in data, as long as detailBean has a focus user id at the
     * same index; the first name gets a heart icon and the last name's text depends on how the
     * praise count compares with the number of names.
     */
    private void setJoinData(ArrayList<String> data) {
        // Kept so the footer like handler and onNewIntent can redraw this row when isLike changes.
        this.currentJoinData = data;
        if (data != null && data.size() > 0) {
            header_attention_autoll.removeAllViews();
            // An unparsable or missing praise_num leaves praiseNum at 0, so the "等N人觉得很赞" suffix
            // is never added.
            int praiseNum = 0;
            try {
                praiseNum = Integer.parseInt(detailBean.getPraise_num());
            } catch (Exception e1) {
            }
            final int size = data.size();
            for (int i = 0; i < size; i++) {
                // Names without a matching user id are skipped entirely, since their click target
                // would be unknown.
                final ArrayList<String> fuList = detailBean.getFocusUserid();
                if (fuList != null && fuList.size() > i) {
                    final String userid = fuList.get(i);
                    DDTextView tv =  new DDTextView(mContext, null);
                    // The first name carries a heart, active or plain by isLike, shrunk to four
                    // fifths of its minimum size.
                    if (i == 0) {
                        Resources res =getResources();
                        Drawable img;
                        if (isLike) {
                            img = res.getDrawable(R.drawable.community_note_detail_like_active);
                        } else {
                            img = res.getDrawable(R.drawable.community_note_detail_like);
                        }
                        img.setBounds(0, 0, img.getMinimumWidth() * 4 / 5, img.getMinimumHeight() * 4 / 5);
                        tv.setCompoundDrawables(img, null, null, null);
                        // A single name gets no trailing comma; otherwise each name is followed by
                        // a black comma.
                        if (size == 1) {
                            tv.setText(Html.fromHtml("<font color=\"#22ade6\"> " + data.get(i) + "</font>"));
                        } else {
                            tv.setText(Html.fromHtml("<font color=\"#22ade6\"> " + data.get(i) + "</font><font color=\"#000000\">,</font>"));
                        }
                    } else {
                        tv.setText(Html.fromHtml("<font color=\"#22ade6\">" + data.get(i) + "</font><font color=\"#000000\">,</font>"));
                    }
                    // Example with names A, B, C: praise_num 10 makes the last label "C等10人觉得很赞",
                    // while praise_num 3 makes it plain "C" with no comma; a lone name with
                    // praise_num 5 becomes "A等5人觉得很赞" and keeps its heart.
                    if (praiseNum > size) {
                        if ((size - 1) == i) {
                            tv.setText(Html.fromHtml("<font color=\"#22ade6\">" + data.get(i) + "</font>" + "等" + detailBean.getPraise_num() + "人觉得很赞"));
                        }
                    } else {
                        if ((size - 1) == i && size > 1) {
                            tv.setText(Html.fromHtml("<font color=\"#22ade6\">" + data.get(i) + "</font>"));
                        }
                    }
                    tv.setTextSize(12f);
                    header_attention_autoll.addView(tv);
                    // Each label opens the home page of the user id at its own index.
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", userid);
                            CommunityCommonUtil.goToHomePage(mContext, bundle);
                        }
                    });
                }
            }
        } else {
            // An empty or null list clears the row; currentJoinData was already set to it above.
            header_attention_autoll.removeAllViews();
        }
    }

    /**
     * Fetches the forums the current user manages and replaces manageList when the reply is
     * non-empty; no error listener is passed, so failures leave the old list.
     */
    private void getDataManage() {
        String url = ConfigureUtils.getUrl("bbs_forum_ManageForums");
        url += "&user_id=" + Variable.SETTING_USER_ID;
        mDataRequestUtil.request(url, new SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    manageList=CommunityDataParse.getBBSBeanList(response);
                }
            }
        }, null);
    }

    /** 获取数据本地 */
    private void getDataFromDB() {
        // The detail URL doubles as the cache key, the same key getDataFromNet saves under, so a
        // cached reply for this post is found here.
        String url = ConfigureUtils.getUrl("bbs_post_detail");
        url += "&post_id=" + post_id;
        DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
        if (bean != null && !TextUtils.isEmpty(bean.getData())) {
            // Only detailBean is filled here; it is drawn after the network reply, or by the error
            // path if that request fails.
            detailBean = CommunityDataParse.getCommunityDetailList(bean.getData());
        }
        // The network request follows regardless of whether the cache had data.
        getDataFromNet();
    }

    /** 获取数据 网络 */
    private void getDataFromNet() {
        // Uses the same URL that getDataFromDB reads the cache with.
        final String url = ConfigureUtils.getUrl("bbs_post_detail") + "&post_id=" + post_id;
        mDataRequestUtil.request(url, new SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // A reply containing both "ErrorCode" and "ErrorText" counts as a server
                    // error; its ErrorText is shown, or "帖子不存在或已删除" when that is blank, and the
                    // failure layer appears.
                    if (response.contains("ErrorCode") && response.contains("ErrorText")) {
                        String error = DDJsonUtils.parseJsonBykey(response, "ErrorText");
                        if (TextUtils.isEmpty(error)) {
                            error = "帖子不存在或已删除";
                        }
                        DDToast.showToast(mContext, error);
                        coverLayer.showFailure();
                        return;
                    }
                    // 保存数据到数据库
                    Util.save(fdb, DBDetailBean.class, response, url);
                    // The raw reply has just been cached under url; parsing replaces detailBean,
                    // and the header is redrawn before the comment list is asked to refresh.
                    detailBean = CommunityDataParse.getCommunityDetailList(response);
                    xlistView.updateRefreshTime("" + System.currentTimeMillis());
                    setDataToView();
                    xlistView.onRefresh();

                } else {
                    // An empty reply is treated like a missing post and returns before the cover
                    // layer is hidden.
                    DDToast.showToast(mContext, "帖子不存在或已删除");
                    coverLayer.showFailure();
                    return;
                }
                // Reached only on success, removing any loading or failure overlay.
                coverLayer.hideAll();
            }
        }, new ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The overlay distinguishes no connection (reconnect state) from other errors
                // (failure state).
                if (!DDUtil.isConnected()) {
                    DDToast.showToast(mContext, R.string.no_connection);
                    coverLayer.showReConnect();
                } else {
                    DDToast.showToast(mContext, R.string.error_connection);
                    coverLayer.showFailure();
                }
                // A detail parsed earlier from the cache is still drawn so the header is not left
                // empty.
                if (detailBean != null) {
                    setDataToView();
                }
            }
        });
    }

    /** 加载网络数据 */
    @Override
    public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
        // A refresh starts at offset 0; a load-more starts after the rows already held, e.g. with
        // 20 rows the next request asks for offset=20&count=20.
        int offset = isRefresh ? 0 : adapter.getCount();
        final String url = ConfigureUtils.getUrl("bbs_get_post_comment")
                + "&post_id=" + post_id + "&offset=" + offset + "&count=" + DETAULT_COUNT;
        // On a refresh of an empty list the cached first page is shown at once, before the network
        // reply.
        if (isRefresh && adapter.getCount() == 0) {
            DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
            if (bean != null) {
                pcList = CommunityDataParse.getPostComment(bean.getData());
                adapter.clearData();
                adapter.appendData(pcList);
                xlistView.updateRefreshTime(bean.getSave_time());
                xListLayout.showData(false);

            }
        }

        mDataRequestUtil.request(url, new SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // An invalid reply ends the load; on refresh the list is emptied so stale rows
                    // do not remain.
                    if (!ValidateHelper.isValidData(mActivity, response, false)) {
                        if(isRefresh){
                            adapter.clearData();
                        }
                        return;
                    }
                    // Only refresh replies are cached, and their URL has offset 0, so the cache
                    // holds the first page.
                    if (isRefresh) {
                        Util.save(fdb, DBDetailBean.class, response, url);
                    }
                    pcList = CommunityDataParse.getPostComment(response);

                    // An empty page clears the list on refresh and shows "没有更多数据" on load-more.
                    if (pcList.size() == 0) {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        if (!isRefresh) {
                            DDToast.showToast(mContext, "没有更多数据");
                        }
                    } else {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        adapter.appendData(pcList);
                        xListLayout.updateRefreshTime("" + System.currentTimeMillis());
                    }
                    // Load-more stays on only when a full page came back; a page of 7 comments
                    // turns it off, 20 keeps it on.
                    xlistView.getListView().setPullLoadEnable((pcList.size() >= DETAULT_COUNT) ? true : false);

                } catch (Exception e) {
                } finally {
                    // Any exception during parsing is dropped, and the list is shown either way.
                    xlistView.showData(true);
                }
            }
        }, new ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Network errors go to ValidateHelper with this activity.
                ValidateHelper.showFailureError(mActivity,error);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; a match loads more comments after the rows already
        // shown rather than reloading the first page.
        if (resultCode == POSTCREATECALLBACK) {
            onLoadData(xlistView, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter for comment rows; it reads the activity's fields directly for post_id, manageList
     * and Ftitle.
     */
    public class PostDetailCommentAdapter extends DataAdapter {
        public PostDetailCommentAdapter() {
            // Starts with no data; rows arrive through appendData in onLoadData.
            super(null);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its views looked up once and stored in the tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = DDUIApplication.getView(mContext, R.layout.community_post_detail_comment);
                holder.pdc_tv_username = (DDTextView) convertView.findViewById(R.id.pdc_tv_username);
                holder.pcd_tv_time = (DDTextView) convertView.findViewById(R.id.pcd_tv_time);
                holder.pdc_tv_main = (DDTextView) convertView.findViewById(R.id.pdc_tv_main);
                holder.pdc_head_img_circle = (CircleImageView) convertView.findViewById(R.id.pdc_head_img_circle);
                holder.detail_layout = (RelativeLayout) convertView.findViewById(R.id.detail_layout);
                holder.line = convertView.findViewById(R.id.detial_content_divider2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last row hides its divider; every other row shows it, which matters because rows
            // are recycled.
            if (getCount() != 0 && position == getCount() - 1) {
                Util.setVisibility(holder.line, View.GONE);
            } else {
                Util.setVisibility(holder.line, View.VISIBLE);
            }
            // The card gets 10dp left, top and right margins and none at the bottom.
            int card_horizontal_space = 10;
            int card_vertical_space = 10;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (card_horizontal_space > 0 || card_vertical_space > 0) {
                lp.setMargins(Util.dip2px(card_horizontal_space), Util.dip2px(card_vertical_space), Util.dip2px(card_horizontal_space), 0);
                holder.detail_layout.setLayoutParams(lp);
            }
            // The first row's margins are replaced on the same params object with 10 raw pixels at
            // the sides and none on top.
            if (position == 0) {
                if (card_vertical_space > 0) {
                    lp.setMargins(card_horizontal_space, 0, card_horizontal_space, 0);
                    holder.detail_layout.setLayoutParams(lp);
                }
            }

            holder.detail_layout.setBackgroundColor(Color.WHITE);
            // The avatar is a square a tenth of the screen width, the same size as the header
            // avatar.
            int user_photo_size = (int) (Variable.WIDTH * 0.1);// 用户图像大小
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(user_photo_size, user_photo_size);
            holder.pdc_head_img_circle.setLayoutParams(params);
            final CommunityCommentBean bean = (CommunityCommentBean) this.getItem(position);
            CommunityCommonUtil.loadImage(mContext, bean.getAvatar(), holder.pdc_head_img_circle, R.drawable.community_default_user_2x);
            holder.pdc_tv_username.setText(bean.getUsername());
            // Times are in seconds and are multiplied by 1000 before being formatted as a date.
            if (!TextUtils.isEmpty(bean.getCreate_time())) {
                holder.pcd_tv_time.setText(DataConvertUtil.getRefrshTime(Long.parseLong(bean.getCreate_time()) * 1000, "yyyy-MM-dd"));
            }

            // 回复
            final String replyname = bean.getReply_uname();
            // With a reply target, the text becomes "回复" plus the name plus ": " plus the content;
            // e.g. reply_uname "Li" and content "hi" give "回复Li: hi", with the grey span over
            // characters 2 to 4.
            String reply = "", separator = "";
            if (!TextUtils.isEmpty(replyname)) {
                reply = "回复";
            }
            if (!TextUtils.isEmpty(replyname)) {
                separator = ": ";
            }

            // The span offsets below depend on reply and separator being empty whenever there is
            // no reply name.
            SpannableString ss = new SpannableString(reply + replyname + separator + bean.getContent());
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#7e7e7e")), reply.length(), reply.length()
                    + replyname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 评论用户
            ss.setSpan(new ClickableSpan() {
                // The replied-to name keeps the default link drawing minus the underline, so its
                // grey colour from the span above shows.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                // Tapping the replied-to name opens that user's home page by reply_uid.
                @Override
                public void onClick(View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", bean.getReply_uid());
                    CommunityCommonUtil.goToHomePage(mContext, bundle);
                }
            }, reply.length(), reply.length() + replyname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 回复用户
            ss.setSpan(new ClickableSpan() {
                // Empty on purpose: skipping the superclass keeps the comment body from being
                // drawn as a link.
                @Override
                public void updateDrawState(TextPaint ds) {

                }

                @Override
                public void onClick(View widget) {

                    // Tapping the body needs a login; a forum manager then gets a reply-or-delete
                    // menu, the comment's own author gets it only when CAN_DELETE_MY_COMMENT is
                    // "1", and everyone else goes straight to replying.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        MyLoginUtils.goLogin(mActivity);
                    } else if(CommunityRequestUtil.isManager(manageList, Ftitle)){
                        MMAlert.showAlert(mContext, null,
                                mContext.getResources().getStringArray(R.array.select_statu_item), null, new MMAlert.OnAlertSelectId() {
                                    @Override
                                    public void onClick(int whichButton) {
                                        // Index 0 of the menu replies to this comment; index 1
                                        // asks for confirmation before deleting it.
                                        switch (whichButton) {
                                            case 0:
                                                goCommunityReplyDetail(bean.getUsername(),bean.getId());
                                                break;
                                            case 1: {
                                                MMAlert.showAlert(mContext, null,
                                                        "确定删除该评论?", "提示", null, null,
                                                        new MMAlert.OnDialogClick() {
                                                            @Override
                                                            public void onOkListener(String content) {
                                                                // Deletion runs only after the user confirms.
                                                                deletePostComment(bean.getId());
                                                            }

                                                            @Override
                                                            public void onClickPreListener(EditText et) {

                                                            }

                                                            @Override
                                                            public void onCancelListener(EditText et) {

                                                            }
                                                        }, true);
                                            }
                                            break;
                                        }
                                    }
                                });
                    }else if(Variable.SETTING_USER_ID.equals(bean.getUserid())) {
                        if(TextUtils.equals("1", CommunityConstants.CAN_DELETE_MY_COMMENT)){
                            MMAlert.showAlert(mContext, null,
                                    mContext.getResources().getStringArray(R.array.select_statu_item), null, new MMAlert.OnAlertSelectId() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            switch (whichButton) {
                                                case 0:
                                                    goCommunityReplyDetail(bean.getUsername(),bean.getId());
                                                    break;
                                                case 1: {
                                                    MMAlert.showAlert(mContext, null,
                                                            "确定删除该评论?", "提示", null, null,
                                                            new MMAlert.OnDialogClick() {
                                                                @Override
                                                                public void onOkListener(String content) {
                                                                    deletePostComment(bean.getId());
                                                                }

                                                                @Override
                                                                public void onClickPreListener(EditText et) {

                                                                }

                                                                @Override
                                                                public void onCancelListener(EditText et) {

                                                                }
                                                            }, true);
                                                }
                                                break;
                                            }
                                        }
                                    });
                        }else{
                            goCommunityReplyDetail(bean.getUsername(),bean.getId());
                        }
                    }else{
                        goCommunityReplyDetail(bean.getUsername(),bean.getId());
                    }
                }
            }, reply.length() + replyname.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A transparent highlight removes the coloured background a tapped span would
            // otherwise show.
            holder.pdc_tv_main.setHighlightColor(Color.TRANSPARENT);// 选中后去背景
            holder.pdc_tv_main.setText(ss);
            // LinkMovementMethod is what lets the ClickableSpans receive taps.
            holder.pdc_tv_main.setMovementMethod(LinkMovementMethod.getInstance());
            // The avatar opens the commenter's home page by their own user id, unlike the name
            // span, which uses the reply target's id.
            holder.pdc_head_img_circle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", bean.getUserid());
                    CommunityCommonUtil.goToHomePage(mContext, bundle);
                }
            });

            // Tapping anywhere else on the row follows the same login, manager, author and reply
            // rules as tapping the body text.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        MyLoginUtils.goLogin(mActivity);
                    } else if(CommunityRequestUtil.isManager(manageList, Ftitle)){
                        MMAlert.showAlert(mContext, null,
                                mContext.getResources().getStringArray(R.array.select_statu_item), null, new MMAlert.OnAlertSelectId() {
                                    @Override
                                    public void onClick(int whichButton) {
                                        switch (whichButton) {
                                            case 0:
                                                goCommunityReplyDetail(bean.getUsername(),bean.getId());
                                                break;
                                            case 1: {
                                                MMAlert.showAlert(mContext, null,
                                                        "确定删除该评论?", "提示", null, null,
                                                        new MMAlert.OnDialogClick() {
                                                            @Override
                                                            public void onOkListener(String content) {
                                                                deletePostComment(bean.getId());
                                                            }

                                                            @Override
                                                            public void onClickPreListener(EditText et) {

                                                            }

                                                            @Override
                                                            public void onCancelListener(EditText et) {

                                                            }
                                                        }, true);
                                            }
                                            break;
                                        }
                                    }
                                });
                    }else if(Variable.SETTING_USER_ID.equals(bean.getUserid())) {
                        if(TextUtils.equals("1", CommunityConstants.CAN_DELETE_MY_COMMENT)){
                            MMAlert.showAlert(mContext, null,
                                    mContext.getResources().getStringArray(R.array.select_statu_item), null, new MMAlert.OnAlertSelectId() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            switch (whichButton) {
                                                case 0:
                                                    goCommunityReplyDetail(bean.getUsername(),bean.getId());
                                                    break;
                                                case 1: {
                                                    MMAlert.showAlert(mContext, null,
                                                            "确定删除该评论?", "提示", null, null,
                                                            new MMAlert.OnDialogClick() {
                                                                @Override
                                                                public void onOkListener(String content) {
                                                                    deletePostComment(bean.getId());
                                                                }

                                                                @Override
                                                                public void onClickPreListener(EditText et) {

                                                                }

                                                                @Override
                                                                public void onCancelListener(EditText et) {

                                                                }
                                                            }, true);
                                                }
                                                break;
                                            }
                                        }
                                    });
                        }else{
                            goCommunityReplyDetail(bean.getUsername(),bean.getId());
                        }
                    }else{
                        goCommunityReplyDetail(bean.getUsername(),bean.getId());
                    }
                }
            });
            return convertView;
        }

        /**
         * Opens the reply screen to answer one comment, passing sendReply with its author's name
         * and id; the result comes back through POSTCREATECALLBACK.
         */
        private void goCommunityReplyDetail(String username, String reply_id){
            Bundle bundle = new Bundle();
            bundle.putString("id", post_id);
            bundle.putBoolean("sendReply",true);
            bundle.putString("username",username);
            bundle.putString("reply_id",reply_id);
            Go2Util.startDetailActivityForResult(mActivity, null, "CommunityReply",null, bundle, POSTCREATECALLBACK);
        }

        /**
         * Deletes a comment of this post by id; a reply that passes isHogeValidData, is non-empty
         * and contains "error" is parsed as JSON.
         */
        public void deletePostComment(String id){
            String url = ConfigureUtils.getUrl("bbs_post_delete_comment");
            url += "&post_id="+post_id+"&id="+id;
            // This request goes through its own DataRequestUtil instance obtained for mContext
            // rather than the activity's mDataRequestUtil.
            DataRequestUtil requestUtil=DataRequestUtil.getInstance(mContext);
            requestUtil.request(url, new SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                   if(ValidateHelper.isHogeValidData(mContext,response) && !TextUtils.isEmpty(response) && response.contains("error")){
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            String error = DDJsonUtils.parseJsonBykey(obj, "error");
                            String message = DDJsonUtils.parseJsonBykey(obj, "message");
                            // The server message is toasted only when error is "0"; the steps
                            // after this run for any parsed reply.
                            if(error.equals("0")){
                                DDToast.showToast(mContext, message);
                            }
                            // Marks this activity's result with POSTCREATECALLBACK, broadcasts the
                            // update and posts a REFRESH message to reload the comments.
                            setResult(POSTCREATECALLBACK);
                            sendBroad("success", true);
                            Message msg=new Message();
                            msg.what=CommunityPostDetailActivity.REFRESH;
                            refresh.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            },new ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    ValidateHelper.showFailureError((Activity)mContext,error);
                }
            });
        }

    }

    /**
     * Broadcasts the "CommunityNote_Updata" action with upload_state and isAddComnum extras;
     * deletePostComment sends "success" and true.
     */
    private void sendBroad(String state, boolean isAddNum) {
        Intent uploadIntent = new Intent();
        uploadIntent.setAction("CommunityNote_Updata");
        uploadIntent.putExtra("upload_state", state);
        uploadIntent.putExtra("isAddComnum", isAddNum);
        sendBroadcast(uploadIntent);
    }
    /**
     * Created on the thread that builds the activity, so REFRESH messages run xlistView.onRefresh
     * on that thread; other message codes are ignored.
     */
    private Handler refresh=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    xlistView.onRefresh();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

}
