/*
 * Shows a community post the user has just published, first from the values passed at launch and
 * later from the server. onCreate copies the extras into the local_* fields, inflates and injects
 * the list header, wires the list, popup and listeners, and renders the local copy at once without
 * any request. CommunityNoteReceiver follows the upload broadcasts: success or refresh triggers
 * getDataFromNet, which fills detailBean and status, while a failure sets failed. The ready flag
 * turns true once a comment page load returns, and ready, failed and status gate the like, reply
 * and menu actions. Comment audio is driven by adapter messages to record_handler, which keeps one
 * MediaPlayer at a time.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.BrowsingRecordBean;
import com.zenbefen.android.community.bean.DBDetailBean;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.adapter.CommunityNoteDetailAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityCommentBean;
import com.zenbefen.android.factory.bean.CommunityNoteDetailBean;
import com.zenbefen.android.factory.bean.LikeBean;
import com.zenbefen.android.factory.ui.views.CommunityAudioViewLayout;
import com.zenbefen.android.factory.ui.views.CommunityProgress;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDBUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.CommunityRequestUtil;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.AutoNextLineLinearlayout;
import com.zenbefen.android.factory.views.CircleImageView;
import com.zenbefen.android.factory.views.MMAlert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class CommunityNoteDetailLocalActivity extends BaseActionBarActivity
		implements DataLoadListener<ListViewLayout> {
    // Comment page-size threshold: pull-to-load-more is turned on only when the last page held at
    // least this many items. A page of 20 enables it; a page of 19 disables it.
    public static final int DETAULT_COUNT = 20;
    // The local_* fields are copied from the launch bundle by getBundleData and rendered by
    // setLocalData before any server data exists.
    private String local_forum_id;
    private String local_title;
    private String local_forum_title;
    private String local_content;
    private String local_audio_url;
    private String local_audio_duration;
    // Picture entries handed to setImgViewWithFile. The field is null when the extra is absent,
    // and setLocalData treats that the same as an empty list.
    private ArrayList<String> local_pics;
    private String local_user_name;
    // Only the exact string "1" shows the title row. Any other value, including null, hides both
    // the title and its divider line.
    private String local_is_have_title;
    // Forums the current user can manage. Each getDataManage response replaces this list and
    // passes it to the adapter.
    private ArrayList<CommunityBBSBean> manageList = new ArrayList<>();
    private CommunityNoteReceiver receiver;
    // Turns true in the finally block of a comment load's success callback. Until then, like,
    // reply and the menu show the still-uploading toast instead of acting.
    private boolean ready = false;
    // Set only by the upload-failed broadcast and never reset in this class. After a failure,
    // every gated action keeps showing the failure toast.
    private boolean failed = false;
    // Set just before the manage screen opens. On the next onResume it is cleared and the detail
    // reloads once, without reloading comments.
    private boolean toManage = false;
    private String local_user_head;
    private String local_address;
    private String local_video_url;
    private String local_video_file;
    private String local_create_time;
    // The STATE_* values are message codes the adapter sends to record_handler to control a
    // comment's audio.
    public static final int STATE_PLAY = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_STOP = 3;
    // Also handled by record_handler, where it triggers a full comment refresh after a deletion.
    public static final int DELETE_COMMENT = 4;
    public static final int PLAY_VIDEO_LIST = 5;
    public static final int BOFANG = 5;
    // Custom action-bar menu ids: initActionBar registers them and onMenuClick dispatches on them.
    // OWERN_OPERATE is also the tag used to find the owner-only icon view.
    public static final int MORE_OPERATE = 7;
    public static final int OWERN_OPERATE = 8;
    public static final int REPLYOWNER = 222;
    // Last audio action taken in record_handler, stored as text: "play", "playing" or "pause".
    private String play;
    // The single MediaPlayer used for comment audio. playRecord releases any earlier instance
    // before making a new one, and onDestroy stops it.
    private MediaPlayer player = null;
    // Post id taken from the "id" extra. It keys every server request, the like and favorite rows,
    // and the browsing-history row.
    private String postId;
    @InjectByName
    private ImageView video_item_iv;
    @InjectByName
    private FrameLayout video_item_iv_fl;

    private LinearLayout delLayout;
    private LinearLayout setlayout;

    private ImageView faver;

    // Favorite state as read from the local database. onResume refreshes it, goFaver's callbacks
    // flip it, and handlerFavor uses it to choose between adding and removing.
    private boolean isFavor = false;
    private boolean isShowOwner = false;
    private boolean showAllReplies = true;
    // Whether the local like table has a row for this user and post. It selects the footer icon
    // and the icon drawn before the first name in setJoinData.
    private boolean isLike = false;

    @InjectByName
    private RelativeLayout header_content_rl, header_user_layout;
    @InjectByName
    private DDTextView header_content;
    @InjectByName
    private DDTextView header_user_name, header_time, header_commentNum,
            header_postcomment, header_praise_tv, header_title,header_location_tv;
    @InjectByName
    private View header_title_line, header_postcomment_line;

    private ImageView just_lz;
    // Progress dialog shown while the owner-only filter reloads. Either onLoadData callback
    // dismisses it and sets it back to null.
    private Dialog ownerFilterProgress;
    // Flags copied from the detail response and passed unchanged to the manage screen.
    private String top, hot, essence;

    // Review status from the detail response. It stays null until the first detail load, so
    // isClickIn returns false without a toast until then.
    private String status;
    // The poster's user id from the detail. It is passed with the manage list to decide which
    // management entries are visible.
    private String userId;
    // 页面数据
    private CommunityNoteDetailBean detailBean;
    private CommunityNoteDetailAdapter adapter;
    // The most recently parsed page of comments, from the cache or the network. The adapter holds
    // the accumulated list.
    private ArrayList<CommunityCommentBean> commentList;
    // 用于listview的头部的view
    private View detailHeaderView;

    private ListViewLayout mListView;
    // 关注人的view
    @InjectByName
    private View header_attention_view, header_attention_margin_view,header_bottom_view;

    @InjectByName
    private LinearLayout header_attention_ll,header_location_ll;

    @InjectByName
    private CircleImageView header_user_photo;

    @InjectByName
    private ImageView header_praise_img,header_location_iv,header_commentNum_iv;

    @InjectByName
    private AutoNextLineLinearlayout header_attention_autoll;

    private LinearLayout communitynote_detail_footer_like_layout;
    private ImageView detailFooterLike;
    @InjectByName
    private LinearLayout header_main_ll;
    private DDTextView detailFooterComment;

    // Drop-down shown under the action bar. It holds the settings, favorite, report, share and
    // delete entries.
    private PopupWindow moreOperatePop;
    private View operateView;
    private LinearLayout operateLayout, faverlayout, reportlayout, sharelayout;
    @InjectByName
    private LinearLayout header_pic_ll, header_audio_ll,header_video_ll;
    private CommunityAudioViewLayout audio_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_note_detail_layout);
        getBundleData();// 获取传递过来的数据
        // Order matters here. The header must be inflated and injected before initViews attaches
        // it to the list and before setListeners and setLocalData touch the injected views.
        initHeader();
        initViews();
        setListeners();
        CommunityRequestUtil.getBaseConfig(mContext);
        // Nothing in onCreate requests the post detail. It is first loaded when this receiver
        // reports success or a refresh, or when the user taps a reload button on the cover layer.
        registerBroadCast();
        setLocalData();
        // Registers with the login helper. onDestroy unregisters only after super.onDestroy has
        // run.
        MyLoginUtils.getInstance().register(this);
    }

    // Renders the post from the local_* fields alone, without detailBean. Counts start at zero,
    // and the page is shown immediately with the cover layer hidden.
    private void setLocalData() {
        //标题
        DDTextView titleView = new DDTextView(mContext, null);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(19);
        titleView.setText(local_forum_title);
        actionBar.setTitleContent(titleView, Gravity.CENTER);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forum page only when a forum id was passed.
                if (!TextUtils.isEmpty(local_forum_id)) {
                    // Writes into the activity's own bundle, replacing its "id" entry with the
                    // forum id. postId was already copied in getBundleData, so this page keeps its
                    // post id.
                    bundle.putString("id", local_forum_id);
                    Go2Util.goTo(mContext,
                            CommunityCommonUtil.join("CommunityForDetails"),
                            null, null, bundle);

                }
            }
        });
        //标题
        if (TextUtils.equals(local_is_have_title, "1")) {
            Util.setVisibility(header_title, View.VISIBLE);
            header_title.setText(local_title);
            Util.setVisibility(header_title_line, View.VISIBLE);
        } else {
            Util.setVisibility(header_title, View.GONE);
            Util.setVisibility(header_title_line, View.GONE);

        }
        //用户名
        String name = local_user_name + " ";
        // The owner badge is drawn at half its intrinsic size. It is added at index name.length(),
        // after the trailing space, so it sits just past the name.
        Drawable lz = mContext.getResources().getDrawable(R.drawable.community_reply_lz);
        lz.setBounds(0, 0, lz.getIntrinsicWidth() / 2, lz.getIntrinsicHeight() / 2);
        SpannableString spannableString = SpannableStringUtil.addDrawable(mContext, name, name.length(), lz);
        header_user_name.setText(spannableString);
        // 用户头像
        int user_photo_size = (int) (Variable.WIDTH * 0.1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header_user_photo.getLayoutParams();
        params.height = user_photo_size;
        params.width = user_photo_size;
        header_user_photo.setLayoutParams(params);
        HashMap<String, Object> map = new HashMap<>();
        // A null or empty avatar URL is passed as "", with the default user drawable set as the
        // placeholder.
        map.put(ImageLoaderUtil.IMAGE_URL, TextUtils.isEmpty(local_user_head) ? "" : local_user_head);
        map.put(ImageLoaderUtil.PLACE_HOLDER, R.drawable.community_default_user_2x);
        map.put(ImageLoaderUtil.WIDTH_HEIGHT, (int) (Variable.WIDTH * 0.1) + "," + (int) (Variable.WIDTH * 0.1));
        ImageLoaderUtil.loadingImg(mContext, header_user_photo, map, null);
        // 回复数和赞数
        header_commentNum.setText("0");
        header_praise_tv.setText("0");
        Util.setVisibility(header_praise_tv, View.VISIBLE);
        Util.setVisibility(header_praise_img, View.VISIBLE);
        // 时间
        if (!TextUtils.isEmpty(local_create_time)) {
            // create_time holds seconds, so it is multiplied by 1000 to get milliseconds. A
            // non-numeric value makes Long.parseLong throw NumberFormatException.
            header_time.setText(DataConvertUtil.getRefrshTime(Long.parseLong(local_create_time) * 1000, "yyyy-MM-dd"));
        }

        // 内容
        header_content.setText(local_content);

        // 位置
        if (!TextUtils.isEmpty(local_address)) {
            Util.setVisibility(header_location_ll, View.VISIBLE);
            header_location_tv.setText(local_address);
        } else {
            Util.setVisibility(header_location_ll, View.GONE);
        }

        // 图片集合
        if (local_pics != null && local_pics.size() > 0) {
            Util.setVisibility(header_pic_ll, View.VISIBLE);
            header_pic_ll.removeAllViews();
            // Pictures are laid out to the screen width less 24dp. Calling removeAllViews first
            // keeps a second run from duplicating them.
            CommunityCommonUtil.setImgViewWithFile(local_pics, Variable.WIDTH - Util.dip2px(24), mContext, header_pic_ll);
        } else {
            Util.setVisibility(header_pic_ll, View.GONE);
        }
        //音频
        if (!TextUtils.isEmpty(local_audio_url)) {
            // A fresh audio view is inflated on each run. Its receiver is registered here and
            // unregistered through audio_layout in onDestroy.
            header_audio_ll.removeAllViews();
            Util.setVisibility(header_audio_ll, View.VISIBLE);
            LayoutInflater lf = LayoutInflater.from(mContext);
            View audioView = lf.inflate(R.layout.community_detail_audio_layout, null);
            audio_layout = (CommunityAudioViewLayout) audioView.findViewById(R.id.community_audio_layout);
            Util.setVisibility(audio_layout, View.VISIBLE);
            audio_layout.registerReceiver();
            audio_layout.setAudioUrl(local_audio_url);
            audio_layout.setTimeText(local_audio_duration);
            header_audio_ll.addView(audioView);
            // When the header audio callback fires, the adapter's play state is reset.
            audio_layout.setPlayListener(new CommunityAudioViewLayout.IPlayCallBack() {
                @Override
                public void playListener(Handler handler) {
                    if (adapter != null) {
                        adapter.resetState();
                    }
                }
            });
        } else {
            Util.setVisibility(header_audio_ll, View.GONE);
        }
        //视频
        if (!TextUtils.isEmpty(local_video_url)) {
            // Video takes precedence: the audio row is hidden even when an audio URL was also
            // passed.
            Util.setVisibility(header_audio_ll, View.GONE);
            // 视频封面按16:9显示
            int videoWidth = Variable.WIDTH - Util.dip2px(24);
            // The cover is sized at 16:9 with integer division. A width of 1032 gives 1032*9/16 =
            // 580.
            int videoHeight = videoWidth * 9 / 16;
            video_item_iv_fl.getLayoutParams().width = videoWidth;
            video_item_iv_fl.getLayoutParams().height = videoHeight;
            Util.setVisibility(header_video_ll, View.VISIBLE);
            // The cover image is loaded from the local video file. local_video_file must be
            // non-null on this path, because new File(null) throws NullPointerException.
            File videoFile = new File(local_video_file);
            ImageLoaderUtil.loadingImg(mContext, videoFile, video_item_iv, ImageLoaderUtil.loading_50);
            // Tapping the cover opens the video player screen, passing the URL in a new bundle.
            video_item_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", local_video_url);
                    Go2Util.goTo(mContext, CommunityCommonUtil.join("VideoPlayer"), "", "", bundle);

                }
            });
        } else {
            Util.setVisibility(header_video_ll, View.GONE);
        }
        // Shows the list and header and hides the cover layer, so the page is visible before any
        // network call.
        mListView.showData(true);
        Util.setVisibility(header_main_ll, View.VISIBLE);
        coverLayer.hideAll();
    }

    @Override
    protected void onDestroy() {
        // Clears CommunityReplyEditActivity's static data, then releases the header audio
        // receiver, the comment player and the broadcast receiver. Setting receiver to null stops
        // a second unregister.
        CommunityReplyEditActivity.clearData();
        if (audio_layout != null) {
            audio_layout.unregisterReceiver(false);
        }
        if (player != null) {
            player.stop();
            player = null;
        }
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        actionBar.hideLoading();
        super.onDestroy();
        MyLoginUtils.getInstance().unregister(this);
    }

    /**
     * 获取上一个页面的数据
     */
    private void getBundleData() {
        // Reads from the inherited bundle. Any missing key leaves its field null; setLocalData's
        // TextUtils checks treat null as absent, except for the video file and create_time cases.
        postId = bundle.getString("id");
	    /*以下为离线发布需要用得到数据*/
        local_user_name = bundle.getString("user_name");
        local_create_time = bundle.getString("create_time");
        local_user_head = bundle.getString("user_head");
        local_forum_id = bundle.getString("forum_id");
        local_forum_title = bundle.getString("forum_title");
        local_title = bundle.getString("post_title");
        local_content = bundle.getString("post_content");
        local_video_url = bundle.getString("videoUrl");
        local_audio_url = bundle.getString("audioUrl");
        local_audio_duration = bundle.getString("duration");
        local_address = bundle.getString("address");
        local_pics = bundle.getStringArrayList("picUrlList");
        local_video_file = bundle.getString("video_file");
        local_is_have_title = bundle.getString("is_have_title");
    }

    /**
     * 初始化header
     */
    private void initHeader() {
        // Inflates the list header and runs Injection.init on it. Every later use of the
        // @InjectByName header fields depends on this call having run first.
        detailHeaderView = DDUIApplication.getView(mContext,
                R.layout.community_detail_header_layout);
        Injection.init(mContext, detailHeaderView);
        header_attention_margin_view.setBackgroundColor(Color
                .parseColor("#eeeeee"));
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Load-more starts off. onLoadData turns it on only after a full page arrives.
        mListView = (ListViewLayout) findViewById(R.id.listView);
        mListView.setListLoadCall(this);
        mListView.setHeaderView(detailHeaderView);
        // The adapter shares the database and sends audio and delete messages back through
        // record_handler.
        adapter = new CommunityNoteDetailAdapter(mContext, fdb, record_handler);
        mListView.getListView().setAdapter(adapter);
        mListView.getListView().setPullLoadEnable(false);

        coverLayer = (DDCoverLayer) findViewById(R.id.coverlayer_layout);
        // Shared by the empty, failure and reconnect states. It shows loading, hides the list, and
        // after one second reloads the detail together with the comments.
        View.OnClickListener reloadListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                coverLayer.showLoading();
                mListView.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromNet(true);
                    }
                }, 1000);
            }
        };
        coverLayer.setProgressColor(ConfigureUtils
                .getMainColor(moduleConfig));
        coverLayer.setEmptyClickListener(reloadListener);
        coverLayer.setFailureClickLisntener(reloadListener);
        coverLayer.setReConnectClickListener(reloadListener);

        communitynote_detail_footer_like_layout = (LinearLayout) findViewById(R.id.communitynote_detail_footer_like_layout);
        detailFooterLike = (ImageView) findViewById(R.id.communitynote_detail_footer_like);
        detailFooterComment = (DDTextView) findViewById(R.id.communitynote_detail_footer_comment);

        operateView = DDUIApplication.getView(mContext,
                R.layout.community_note_detail_more_operate);
        operateLayout = (LinearLayout) operateView
                .findViewById(R.id.communitynote_operate_layout);
        setlayout = (LinearLayout) operateView
                .findViewById(R.id.communitynote_operate_set_layout);
        faverlayout = (LinearLayout) operateView
                .findViewById(R.id.communitynote_operate_faver_layout);
        reportlayout = (LinearLayout) operateView
                .findViewById(R.id.communitynote_operate_report_layout);
        sharelayout = (LinearLayout) operateView
                .findViewById(R.id.communitynote_operate_share_layout);
        delLayout = (LinearLayout) operateView
                .findViewById(R.id.communitynote_operate_del_layout);


        faver = (ImageView) operateView
                .findViewById(R.id.communitynote_operate_faver);

        // The popup spans the full screen width. The empty ColorDrawable background together with
        // outside touch lets a tap outside dismiss it, and focusable lets it receive the back key.
        moreOperatePop = new PopupWindow(operateView, Variable.WIDTH,
                Util.toDip(70));

        moreOperatePop.setContentView(operateView);
        moreOperatePop.setOutsideTouchable(true);
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));
        moreOperatePop.setFocusable(true);

        // 判断详情的赞
        ArrayList<LikeBean> likes = CommunityDBUtil.getFooterLikeData(fdb,
                Variable.SETTING_USER_ID, postId);
        if (likes != null && likes.size() > 0) {
            DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_footer_like_active, detailFooterLike);
            isLike = true;
        } else {
            DDImageLoader.loadImage(mContext, R.drawable.post_detail_like_footer_seletor, detailFooterLike);
            isLike = false;
        }
        // currentJoinData is still the initial empty list here, so this call only clears and hides
        // the attention row and does not read detailBean.
        setJoinData(currentJoinData);//温暖的大佬
    }

    @Override
    protected void onPause() {
        // Pauses both the header audio and the comment player. onResume does not resume either
        // one.
        super.onPause();
        if (audio_layout != null) {
            audio_layout.pausePlayer();
        }
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the favorite row on every resume and sets the popup icon and isFavor to match
        // it.
        FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {
            @Override
            public void isFavorite() {
                if (FavoriteUtil.isFavor(fdb, postId, "community")) {
                    DDImageLoader.loadImage(mContext,R.drawable.community_note_detail_more_faver_active,faver);
                    isFavor = true;
                } else {
                    DDImageLoader.loadImage(mContext,R.drawable.post_detail_faver_seletor,faver);
                    isFavor = false;
                }
            }
        });

        // Manage permissions are fetched again only once a server detail exists, because the
        // response handler reads detailBean.
        if (detailBean != null) {
            getDataManage();
        }
        if (adapter != null) {
            adapter.resetState();
        }
        // Runs once after returning from the manage screen and reloads the detail without the
        // comments.
        if (toManage) {
            toManage = false;
            getDataFromNet(false);
        }
    }

    // Replaces any current player with a new one for url; an empty url does nothing. Exceptions
    // other than the three caught types propagate to record_handler, which discards them.
    private void playRecord(String url, final int position) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        player = new MediaPlayer();
        player.reset();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置要播放的文件
            player.setDataSource(url);
            // prepare() is synchronous. If it fails, the player is released and the item is
            // shown stopped again.
            player.prepare();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
            adapter.setPlayState(position);
            return;
        }
        // The prepared callback starts playback only if mp is still the current player, so a
        // player replaced by a later playRecord call does not start.
        player.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == player) {
                    player.start();
                }
            }
        });
        // On completion, the adapter's state for this position is reset through setPlayState, the
        // same call used on the failure path.
        player.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (adapter != null) {
                    adapter.setPlayState(position);
                }
            }
        });

    }

    /**
     * 评论音频的播放控制及评论刷新
     */
    private Handler record_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_PLAY:
                    // A null obj becomes the text "null". That text is not empty, so playRecord
                    // does not take its early return.
                    String url = "" + msg.obj;
                    int position = msg.arg1;
                    try {
                        playRecord(url, position);
                        play = "play";
                    } catch (Exception e) {

                    }
                    break;
                case STATE_PLAYING:
                    // Resumes the existing player. When no player exists, this case behaves like
                    // STATE_PLAY.
                    if (player != null) {
                        player.start();
                        play = "playing";
                    } else {
                        String playUrl = "" + msg.obj;
                        int playPosition = msg.arg1;
                        try {
                            playRecord(playUrl, playPosition);
                            play = "play";
                        } catch (Exception e) {

                        }
                    }
                    break;
                case STATE_PAUSE:
                    if (player != null) {
                        player.pause();
                        play = "pause";
                    }
                    break;
                case STATE_STOP:
                    // Stop is a pause followed by a rewind to the start, so the same player is
                    // kept for reuse.
                    if (player != null) {
                        player.pause();
                        player.seekTo(0);
                        play = "pause";
                    }
                    break;
                case DELETE_COMMENT:
                    // After a comment is deleted, the whole list reloads from offset 0.
                    mListView.onRefresh();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Builds the owner-only icon at the sizes given by Util.toDip(26) and Util.toDip(20), with
        // a right margin. It and the settings button are added as custom menus whose ids come back
        // in onMenuClick.
        just_lz = new ImageView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Util.toDip(26), Util.toDip(20));
        lp.setMargins(0, 0, Util.toDip(10), 0);
        just_lz.setLayoutParams(lp);
        DDImageLoader.loadImage(mContext,R.drawable.community_just_lz,just_lz);
        actionBar.addCustomerMenu(OWERN_OPERATE, just_lz);// 只看楼主
        View more = getActionView(R.drawable.navbar_setting_selector);
        actionBar.addCustomerMenu(MORE_OPERATE, more);

    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // Does nothing until the server detail exists. After that, the failed and ready checks
            // must pass before the popup toggles.
            case MORE_OPERATE:
                if (detailBean != null) {
                    if (failed) {
                        DDToast.showToast(mContext, "上传失败，请重试");
                        return;
                    }
                    if (!ready) {
                        DDToast.showToast(mContext, "帖子正在上传中，请稍后");
                        return;
                    }
                    if (moreOperatePop != null && moreOperatePop.isShowing()) {
                        moreOperatePop.dismiss();
                    } else {
                        moreOperatePop.showAsDropDown(actionBar);
                    }
                }

                break;
            case OWERN_OPERATE:
                // Requires an approved post. The filter flag flips before the refresh, so
                // onLoadData builds the new URL.
                if (isClickIn(status)) {
                    if (failed) {
                        DDToast.showToast(mContext, "上传失败，请重试");
                        return;
                    }
                    if (!ready) {
                        DDToast.showToast(mContext, "帖子正在上传中，请稍后");
                        return;
                    }
                    showAllReplies = !showAllReplies;
                    // The dialog opened here is closed by whichever onLoadData callback runs.
                    ownerFilterProgress = CommunityProgress.showProgress(
                            mContext, true);
                    // The tag matches the OWERN_OPERATE menu id used when the view was added.
                    just_lz = (ImageView) v.findViewWithTag(OWERN_OPERATE);
                    if (showAllReplies) {
                        just_lz.setBackgroundDrawable(mContext.getResources()
                                .getDrawable(R.drawable.community_just_lz));
                    } else {
                        just_lz.setBackgroundDrawable(mContext.getResources()
                                .getDrawable(R.drawable.community_just_lz_press));
                    }
                    // Once set it stays true, so later loads keep following showAllReplies.
                    isShowOwner = true;
                    mListView.onRefresh();
                }
                break;

            default:
                super.onMenuClick(mid, v);
                break;
        }
    }

    /**
     * 转义where条件中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside the quoted literal: ab'c becomes
        // ab''c. A null stays null, and string concatenation then writes the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 设置数据到页面
     */
    private void setDataToView() {
        // Fills the counts and attention row from detailBean and refreshes manage permissions. For
        // a logged-in user it also updates the browsing history, then hides the cover layer.
        if (detailBean == null) {
            return;
        }
        userId = detailBean.getUser_id();
        // The manage response reads detailBean and userId, both of which are set by this point.
        getDataManage();

        // 回复数和赞数
        header_commentNum.setText(TextUtils.isEmpty(detailBean
                .getComment_num()) ? "0" : detailBean.getComment_num());
        header_praise_tv
                .setText(TextUtils.isEmpty(detailBean.getClick_num()) ? "0"
                        : detailBean.getClick_num());

        // 温暖的大佬
        ArrayList<String> pics = detailBean.getFocusPics();
        // The row is shown only when focus pictures exist, but the names it lists come from
        // getFocusname.
        if (pics != null && pics.size() > 0) {
            Util.setVisibility(header_attention_ll, View.VISIBLE);
            setJoinData(detailBean.getFocusname());

        } else {
            Util.setVisibility(header_attention_ll, View.GONE);
        }
        // History is written only for a logged-in user, detected by a non-empty token.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            // Rows for this user and this post; a non-empty result means the post is already in
            // the history.
            List<BrowsingRecordBean> records = fdb.findAllByWhere(
                    BrowsingRecordBean.class, "userId='"
                            + escapeSql(Variable.SETTING_USER_ID) + "' and postId='"
                            + escapeSql(postId) + "'");

            BrowsingRecordBean bean = new BrowsingRecordBean();
            bean.setModule_id("community");
            bean.setTitle(detailBean.getTitle());
            bean.setSavetime(System.currentTimeMillis() + "");
            bean.setPostId(postId);
            bean.setForum_title(detailBean.getForum_title());
            bean.setUserId(Variable.SETTING_USER_ID);
            // All history rows for this user, used to enforce the cap of 50.
            List<BrowsingRecordBean> recordList = fdb.findAllByWhere(
                    BrowsingRecordBean.class, "userId='"
                            + escapeSql(Variable.SETTING_USER_ID) + "'");
            // The user's history is capped at 50 rows. Example: with 50 rows and a post not yet
            // recorded, the first row returned is deleted and this one is saved, leaving 50.
            if (records.size() == 0) {
                if (recordList != null && recordList.size() >= 50) {
                    BrowsingRecordBean rb = recordList.get(0);
                    fdb.deleteByWhere(BrowsingRecordBean.class, "userId='"
                            + escapeSql(Variable.SETTING_USER_ID) + "' and postId='"
                            + escapeSql(rb.getPostId()) + "'");
                    fdb.save(bean);
                } else {
                    fdb.save(bean);
                }
            } else {
                // For a post already in the history, its old row is removed and a new one saved,
                // so savetime becomes the current time. With 50 or more rows, the first row
                // returned is removed as well.
                if (recordList != null && recordList.size() >= 50) {
                    BrowsingRecordBean rb = recordList.get(0);
                    fdb.deleteByWhere(BrowsingRecordBean.class, "userId='"
                            + escapeSql(Variable.SETTING_USER_ID) + "' and postId='"
                            + escapeSql(rb.getPostId()) + "'");
                    fdb.deleteByWhere(BrowsingRecordBean.class, "userId='"
                            + escapeSql(Variable.SETTING_USER_ID) + "' and postId='"
                            + escapeSql(postId) + "'");
                    fdb.save(bean);
                } else {
                    fdb.deleteByWhere(BrowsingRecordBean.class, "userId='"
                            + escapeSql(Variable.SETTING_USER_ID) + "' and postId='"
                            + escapeSql(postId) + "'");
                    fdb.save(bean);
                }
            }
        }
        coverLayer.hideAll();
    }

    // Names last passed to setJoinData, kept so likeAction can redraw the row after the like icon
    // changes.
    private ArrayList<String> currentJoinData = new ArrayList<>();
    private List<Integer> colorList = new ArrayList<>();

    // Builds one clickable name per entry, and each name opens that user's home page. Entries
    // without a matching focus user id are skipped. A non-empty list requires detailBean, which
    // supplies the ids and the praise count.
    private void setJoinData(ArrayList<String> data) {
        currentJoinData = data;
        if (data != null && data.size() > 0) {
            header_attention_autoll.removeAllViews();
            int praiseNum = 0;
            // A missing or non-numeric praise count leaves praiseNum at 0. The last name then gets
            // the ending from the else branch.
            try {
                praiseNum = Integer.parseInt(detailBean.getPraise_num());
            } catch (Exception e) {
            }
            final int size = data.size();
            for (int i = 0; i < size; i++) {
                ArrayList<String> focusUserIds = detailBean.getFocusUserid();
                if (focusUserIds != null && focusUserIds.size() > i) {
                    final String userid = focusUserIds.get(i);
                    DDTextView tv = new DDTextView(mContext, null);
                // 第一个赞，添加一个图标，判断自己是否有赞
                    if (i == 0) {
                        Resources res = getResources();
                        Drawable img;
                        if (isLike) {
                            img = res.getDrawable(R.drawable.community_note_detail_like_active);
                        } else {
                            img = res.getDrawable(R.drawable.community_note_detail_like);
                        }

                        // The icon is scaled to four fifths of its minimum size; for example, a
                        // 40x40 minimum gives 32x32.
                        img.setBounds(0, 0, img.getMinimumWidth() * 4 / 5, img
                                .getMinimumHeight() * 4 / 5);
                        tv.setCompoundDrawables(img, null, null, null);
                        // A single name gets no trailing comma; any other first name ends with a
                        // black comma.
                        if (size == 1) {
                            tv.setText(Html.fromHtml("<font color=\"#22ade6\"> "
                                    + data.get(i) + "</font>"));
                        } else {
                            tv.setText(Html.fromHtml("<font color=\"#22ade6\"> "
                                    + data.get(i)
                                    + "</font><font color=\"#000000\">,</font>"));
                        }
                    } else {
                        tv.setText(Html
                                .fromHtml("<font color=\"#22ade6\">"
                                        + data.get(i)
                                        + "</font><font color=\"#000000\">,</font>"));
                    }
                    // Example with three names: a praise count of 15 shows the last as
                    // "name等15人觉得很赞". A count of 5 shows only the name, with no comma. A count of
                    // 3 goes to the else branch.
                    if (praiseNum > size) {
                // 添加多人赞模块,判断自己最后一位显示时，判断有多人
                        if (size - 1 == i) {
                            // 当大于十人时，显示多少人觉得很赞文字
                            if (ConvertUtils.toInt(detailBean.getPraise_num(),
                                    0) > 10) {
                                tv.setText(Html
                                        .fromHtml("<font color=\"#22ade6\">"
                                                + data.get(i)
                                                + "</font>等"
                                                + detailBean.getPraise_num()
                                                + "人觉得很赞"));
                            } else {
                                tv.setText(Html
                                        .fromHtml("<font color=\"#22ade6\">"
                                                + data.get(i) + "</font>"));
                            }

                        }
                        // 如果赞数和数据集合相同
                    } else {
                        // When the names cover every praise, the last name drops its comma. A
                        // single name already has none from the first branch.
                        if (size - 1 == i && size > 1) {
                            tv.setText(Html.fromHtml("<font color=\"#22ade6\">"
                                    + data.get(i) + "</font>"));
                        }
                    }
                    tv.setTextSize(12);
                    header_attention_autoll.addView(tv);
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
            header_attention_autoll.removeAllViews();
            Util.setVisibility(header_attention_ll, View.GONE);
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadCast() {
        // Registers only once. onDestroy unregisters the receiver and then sets the field to null.
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("CommunityNote_Updata");
            receiver = new CommunityNoteReceiver();
            registerReceiver(receiver, intentFilter);
        }

    }

    /**
     * 设置点击监听
     */
    private void setListeners() {
        // 点击温暖的大佬事件
        header_attention_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the attention list for this post, writing the flag and the post id into
                // the activity's own bundle.
                bundle.putBoolean("isfromNoteDe", true);
                bundle.putString("id", postId);
                Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyAttention"), null, null, bundle);
            }
        });
        // 分享
        sharelayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // 点击喜欢
        communitynote_detail_footer_like_layout
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Like requires a finished upload. Without a token it first goes through
                        // goLogin, whose success path calls likeAction.
                        if (failed) {
                            DDToast.showToast(mContext, "上传失败，请重试");
                            return;
                        }
                        if (!ready) {
                            DDToast.showToast(mContext, "帖子正在上传中，请稍后");
                            return;
                        }
                        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                            goLogin();
                        } else {
                            likeAction();
                        }
                    }
                });

        // 点击回复
        detailFooterComment.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                if (failed) {
                    DDToast.showToast(mContext, "上传失败，请重试");
                    return;
                }
                if (!ready) {
                    DDToast.showToast(mContext, "帖子正在上传中，请稍后");
                    return;
                }
                // Reply needs the server detail and an approved post, and it opens the edit screen
                // through the login helper.
                Bundle bundle = new Bundle();
                if (detailBean != null) {
                    if (isClickIn(status)) {
                        bundle.putString("id", postId);
                        bundle.putString("forumId", detailBean.getForum_id());
                        bundle.putString("title", detailBean.getForum_title());
                        MyLoginUtils.getInstance().goLoginGo2(mActivity,
                                "CommunityReplyEdit",
                                bundle);
                    }
                }

            }
        });

        // 点击设置
        setlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (moreOperatePop != null && moreOperatePop.isShowing()) {
                    moreOperatePop.dismiss();
                }
                // Makes onResume reload the detail after the manage screen closes.
                toManage = true;
                Bundle bundle = new Bundle();
                bundle.putString("id", postId);
                bundle.putString("forum_id", detailBean.getForum_id());
                bundle.putString("username", detailBean.getUsername());
                bundle.putString("userId", detailBean.getUser_id());
                bundle.putString("status", detailBean.getStatus());
                // isDeleteReplyPost 2 and the top, essence and hot flags are passed to the manage
                // screen as received.
                bundle.putInt("isDeleteReplyPost", 2);
                bundle.putString("top", top);
                bundle.putString("essence", essence);
                bundle.putString("hot", hot);

                MyLoginUtils.getInstance().goLoginGo2(mActivity,
                        "CommunityManage", bundle);

            }
        });

        // 点击删除
        delLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes only after the user confirms, passing postId and 2 to deletePostAction.
                MMAlert.showAlert(mContext, null, "确定删除该帖子?", "提示", null,
                        null, new MMAlert.OnDialogClick() {

                            @Override
                            public void onOkListener(String content) {
                                CommunityRequestUtil.deletePostAction(mContext,
                                        postId, 2);
                            }

                            @Override
                            public void onClickPreListener(EditText et) {

                            }

                            @Override
                            public void onCancelListener(EditText et) {

                            }
                        }, true);

            }
        });

        // 点击收藏
        faverlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // goFaver runs before the popup is dismissed; its callbacks update the favorite
                // icon and show a toast.
                goFaver();
                if (moreOperatePop != null && moreOperatePop.isShowing()) {
                    moreOperatePop.dismiss();
                }
            }
        });

        // 点击举报
        reportlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed first. The report screen opens only for an approved post
                // with a loaded detail.
                if (moreOperatePop != null && moreOperatePop.isShowing()) {
                    moreOperatePop.dismiss();
                }
                if (detailBean != null) {
                    if (isClickIn(status)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("forum", detailBean.getForum_title());
                        bundle.putString("content", detailBean.getContent());
                        bundle.putString("id", postId);
                        MyLoginUtils.getInstance().goLoginGo2(mActivity,
                                "CommunitySubmitReport", bundle);
                    }
                }
            }
        });
        // Opens the home page of the logged-in user, read from Variable.SETTING_USER_ID.
        header_user_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", Variable.SETTING_USER_ID);
                CommunityCommonUtil.goToHomePage(mContext, bundle);
            }
        });
    }

    /**
     * 根据帖子的状态判断是否可进入帖子
     *
     * @param state 帖子状态
     * @return 是否可进入
     */
    private boolean isClickIn(String state) {
	/* 判断帖子是否正在审核中 */
        boolean allowed = false;
        if (TextUtils.equals("1", state)) {
            allowed = true;
        } else if (TextUtils.equals("0", state)) {
            DDToast.showToast(mContext, "该帖正在审核中，请耐心等候");
        } else if (TextUtils.equals("2", state)) {
            DDToast.showToast(mContext, "该帖未通过审核");
        }
        return allowed;

    }

    /**
     * 喜欢处理
     */
    private void likeAction() {
        // Updates the local like table and footer icon first, then tells the server. A database
        // exception shows a toast and leaves isLike unchanged, since the flag is set after the
        // database call.
        if (isClickIn(status)) {
            if (isLike) {// 已经喜欢的详情，点击后取消喜欢该详情
                try {
                    CommunityDBUtil.deleteLikeData(fdb,
                            Variable.SETTING_USER_ID, postId);
                    DDImageLoader.loadImage(mContext, R.drawable.post_detail_like_footer_seletor, detailFooterLike);
                    isLike = false;
                    cancelLikeAction();
                } catch (Exception e) {
                    DDToast.showToast(mContext, "取消喜欢失败");
                }
            } else {// 没有喜欢的详情，点击后喜欢该详情
                try {
                    CommunityDBUtil.saveSupportData(fdb, postId,
                            Variable.SETTING_USER_ID);
                    DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_footer_like_active, detailFooterLike);
                    isLike = true;
                    clickLikeAction();
                } catch (Exception e) {
                    DDToast.showToast(mContext, "点击喜欢失败");
                }
            }
            // Redraws the names so the first one's icon matches the new isLike.
            setJoinData(currentJoinData);
        }
    }

    /**
     * 点击喜欢去登陆
     */
    private void goLogin() {
        // Waits 500 ms on the calling thread's looper before opening login. Success calls
        // likeAction again; cancel leaves the page through goBack.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MyLoginUtils.getInstance().goLogin(mActivity, new ILoginListener() {

                    @Override
                    public void onLoginSuccess() {
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.slide_in_left, R.anim.slide_out_right);
                        likeAction();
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

    /**
     * 收藏处理
     */
    private void goFaver() {
        // The map always carries the id and module. The title, the poster's username under pic1
        // and the comment count are added only for an approved post. For an unapproved post,
        // isClickIn's toast is the only effect.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", postId);
        map.put("module_id", "community");

        if (detailBean != null) {
            if (isClickIn(status)) {
                map.put("title", detailBean.getTitle());
                map.put("pic1", detailBean.getUsername());
                map.put("comment_count",
                        TextUtils.isEmpty(detailBean.getComment_num()) ? "0"
                                : detailBean.getComment_num());

                FavoriteUtil.handlerFavor(isFavor, fdb, map,
                        new FavoriteUtil.HandleFavor() {

                            @Override
                            public void removeFavorite() {
                                DDImageLoader.loadImage(mContext,R.drawable.post_detail_faver_seletor,faver);
                                isFavor = false;
                                DDToast.showToast(mContext,
                                        R.string.remove_favor_success);
                            }

                            @Override
                            public void addFavorite() {
                                DDImageLoader.loadImage(mContext,R.drawable.community_note_detail_more_faver_active,faver);
                                isFavor = true;
                                DDToast.showToast(mContext,
                                        R.string.add_favor_success);
                            }
                        });
            }
        } else {
            DDToast.showToast(mContext, R.string.add_favor_fail);
        }
    }

    /**
     * 再单击喜欢后，通知服务器做相应处理（点赞）
     */
    private void clickLikeAction() {
        // Praise endpoint plus post_id. A non-empty reply without ErrorCode reloads the detail but
        // not the comments, so the counts and names refresh.
        String url = ConfigureUtils.getUrl("bbs_post_praise") + "&post_id="
                + postId;
        mDataRequestUtil.request(url,
                new DataRequestUtil.SuccessResponseListener() {

                    @Override
                    public void successResponse(String response) {
                        if (TextUtils.isEmpty(response)
                                || response.contains("ErrorCode")) {
                            return;
                        }
                        getDataFromNet(false);
                    }
                }, new DataRequestUtil.ErrorResponseListener() {

                    @Override
                    public void errorResponse(String error) {
                        ValidateHelper.showFailureError((Activity) mContext,
                                error);
                    }
                });

    }

    /**
     * 再单击喜欢后，通知服务器做相应处理（取消点赞）
     */
    private void cancelLikeAction() {
        // The same endpoint with op=del withdraws the praise, with the same reply handling as
        // clickLikeAction.
        String url = ConfigureUtils.getUrl("bbs_post_praise") + "&post_id="
                + postId + "&op=del";
        mDataRequestUtil.request(url,
                new DataRequestUtil.SuccessResponseListener() {

                    @Override
                    public void successResponse(String response) {
                        if (TextUtils.isEmpty(response)
                                || response.contains("ErrorCode")) {
                            return;
                        }
                        getDataFromNet(false);
                    }
                }, new DataRequestUtil.ErrorResponseListener() {

                    @Override
                    public void errorResponse(String error) {
                        ValidateHelper.showFailureError((Activity) mContext,
                                error);
                    }
                });

    }

    /**
     * 获取当前用户能执行的权限list
     */
    private void getDataManage() {
        // No error listener is passed, so on failure this method leaves manageList and the entry
        // visibility as they were.
        String url = ConfigureUtils.getUrl("bbs_forum_ManageForums")
                + "&user_id=" + Variable.SETTING_USER_ID;
        mDataRequestUtil.request(url,
                new DataRequestUtil.SuccessResponseListener() {

                    @Override
                    public void successResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            manageList = CommunityDataParse
                                    .getBBSBeanList(response);
                            adapter.setManager(manageList);
                            // Decides from the manage list, forum title and poster id whether the
                            // settings and delete entries show.
                            CommunityRequestUtil.showVisibility(manageList,
                                    detailBean.getForum_title(), userId,
                                    setlayout, delLayout, null, null);
                        }

                    }
                }, null);
    }

    // refreshComment selects whether the comment list also reloads after the detail is applied.
    private void getDataFromNet(final boolean refreshComment) {
        final String url = ConfigureUtils.getUrl("bbs_post_detail") + "&post_id="
                + postId;
        mDataRequestUtil.request(url,
                new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        // A response that fails validation shows the empty cover and stops.
                        if (!ValidateHelper.isValidData(mActivity, response)) {
                            coverLayer.showEmpty();
                            return;
                        }
                        if (!TextUtils.isEmpty(response)) {
                            // Only a reply with both ErrorCode and ErrorText is treated as an
                            // error. Its text is shown and the page closes through goBackFI_SR.
                            if (response.contains("ErrorCode")
                                    && response.contains("ErrorText")) {
                                String errorText = DDJsonUtils.parseJsonBykey(
                                        response, "ErrorText");
                                DDToast.showToast(mContext, errorText);
                                goBackFI_SR();
                            } else {
                                // The raw response is cached under the request URL before parsing.
                                Util.save(fdb, DBDetailBean.class, response, url);
                                detailBean = CommunityDataParse
                                        .getCommunityDetailList(response);
                                // Copies the flags and status that the manage bundle and isClickIn
                                // read later.
                                top = detailBean.getIs_top();
                                hot = detailBean.getIs_hot();
                                essence = detailBean.getIs_essence();
                                status = detailBean.getStatus();
                                mListView.updateRefreshTime(System.currentTimeMillis()
                                        + "");
                                setDataToView();
                                if (refreshComment) {
                                    mListView.onRefresh();
                                }
                            }
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        // No connection shows the reconnect cover; any other error shows the
                        // failure cover.
                        if (!DDUtil.isConnected()) {
                            DDToast
                                    .showToast(mContext, R.string.no_connection);
                            coverLayer.showReConnect();
                        } else {
                            DDToast.showToast(mContext,
                                    R.string.error_connection);
                            coverLayer.showFailure();
                        }
                        // setDataToView ends by hiding the cover layer, so with an earlier detail
                        // the page stays visible after the toast.
                        if (detailBean != null) {
                            setDataToView();
                        }
                    }
                });
    }

    @Override
    public void onLoadData(final ListViewLayout listLayout,
                           final boolean isRefresh) {
        // A refresh starts at offset 0. Load-more uses the adapter's count, so 20 loaded comments
        // request offset=20.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        String url;
        // showAllReplies starts true and flips on each owner-only tap; show_orig_user_post=1 is sent only
        // while it is false, so the first tap shows only the owner's posts.
        if (isShowOwner) {
            if (showAllReplies) {
                url = ConfigureUtils.getUrl("bbs_post_index") + "&post_fid="
                        + postId + "&offset=" + offset;
            } else {
                url = ConfigureUtils.getUrl("bbs_post_index") + "&post_fid="
                        + postId + "&show_orig_user_post=1&offset=" + offset;
            }
        } else {
            url = ConfigureUtils.getUrl("bbs_post_index") + "&post_fid="
                    + postId + "&offset=" + offset;
        }
        //获取缓存
        if (isRefresh && adapter.getCount() == 0) {
            DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
            if (bean != null) {
                adapter.clearData();
                commentList = CommunityDataParse.getCommentList(bean.getData());
                mListView.updateRefreshTime(bean.getSave_time());
                adapter.appendData(commentList);
                adapter.setStates(commentList);
                listLayout.showData(false);
            }
        }
        // The refresh response is stored under this same URL, so cache entries are keyed by filter
        // and offset together.
        final String cacheUrl = url;
        mDataRequestUtil.request(url,
                new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        try {
                            if (!ValidateHelper.isValidData(mActivity,
                                    response, false)) {
                                // An invalid refresh reply clears the list. An invalid load-more
                                // reply leaves the loaded comments in place.
                                if (isRefresh) {
                                    adapter.clearData();
                                }
                                return;
                            } else {
                                if (isRefresh) {
                                    Util.save(fdb, DBDetailBean.class, response,
                                            cacheUrl);
                                }
                                commentList = CommunityDataParse
                                        .getCommentList(response);
                                // An empty page hides the comment heading. On load-more it shows
                                // the no-more-data toast instead of clearing.
                                if (commentList.size() == 0) {
                                    Util.setVisibility(header_postcomment,
                                            View.GONE);
                                    Util.setVisibility(
                                            header_postcomment_line, View.GONE);
                                    if (isRefresh) {
                                        adapter.clearData();
                                    }
                                    if (!isRefresh) {
                                        DDToast.showToast(mContext,
                                                "没有更多数据");
                                    }

                                } else {
                                    Util.setVisibility(header_postcomment,
                                            View.VISIBLE);
                                    Util.setVisibility(
                                            header_postcomment_line,
                                            View.VISIBLE);
                                    if (isRefresh) {
                                        adapter.clearData();
                                    }
                                    adapter.appendData(commentList);
                                    adapter.setStates(commentList);
                                    listLayout.updateRefreshTime(System
                                            .currentTimeMillis()
                                            + "");
                                }
                                // Load-more stays enabled only after a page of at least
                                // DETAULT_COUNT items.
                                mListView.getListView().setPullLoadEnable(commentList.size() >= DETAULT_COUNT);
                            }
                        } catch (Exception e) {

                        } finally {
                            // Runs on every success-callback path, including the early return and
                            // exceptions: ready turns true, the list shows, and the filter dialog
                            // closes.
                            ready = true;
                            mListView.showData(true);
                            if (ownerFilterProgress != null) {
                                ownerFilterProgress.dismiss();
                                ownerFilterProgress = null;
                            }
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        // The error path closes the filter dialog but leaves ready unchanged.
                        ValidateHelper.showFailureError(mActivity, error);
                        if (ownerFilterProgress != null) {
                            ownerFilterProgress.dismiss();
                            ownerFilterProgress = null;
                        }
                    }
                });
    }

    // Handles CommunityNote_Updata broadcasts, branching on the upload_state extra.
    private class CommunityNoteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CommunityNote_Updata")) {
                String state = intent.getStringExtra("upload_state");
                boolean from_setStatus = intent.getBooleanExtra("from_setStatus", false);
                if (TextUtils.equals(state, "success")) {
                    // A finished upload loads the detail and comments from the server and hides
                    // the action-bar loading indicator.
                    getDataFromNet(true);
                    actionBar.hideLoading();
                } else if (TextUtils.equals(state, "update")) {
                    intent.getIntExtra("progress", 0);
                    actionBar.showLoading();
                } else if (TextUtils.equals(state, "fail")) {
                    // After this, the failed flag blocks the gated actions for the rest of the
                    // page's life.
                    failed = true;
                    actionBar.hideLoading();
                } else if (TextUtils.equals(state, "finish")) {
                    goBackFI_SR();
                } else if (TextUtils.equals(state, "refreshPass") || TextUtils.equals(state, "refresh")) {
                    // A status change from the settings flow reloads only the detail; any other
                    // refresh also reloads the comments.
                    if (from_setStatus) {
                        getDataFromNet(false);
                    } else {
                        getDataFromNet(true);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack instead of the default handling, and the event is reported
        // as handled.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
