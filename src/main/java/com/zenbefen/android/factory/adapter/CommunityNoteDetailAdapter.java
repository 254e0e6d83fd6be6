/*
 * Renders each comment under a forum post as a list row with avatar, name, date, text, pictures,
 * audio clips or a video thumbnail, and up to the loaded replies, and handles taps on every part
 * of the row. getView builds a row from the CommunityCommentBean at its position, and its click
 * listeners lead to playAudio, addAllReply's reply spans or initOperatePop's popup menu. Audio
 * play state lives in the states list, indexed by row position, and every change is reported to
 * the caller's record_handler with message codes 0 to 4, so setStates must run before any audio
 * tap. setManager supplies the moderator list that decides which menu entries and delete options
 * appear.
 */
package com.zenbefen.android.factory.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alsavo.base.db.DDSqlite;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.AudioService;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityCommentBean;
import com.zenbefen.android.factory.bean.CommunityReplyBean;
import com.zenbefen.android.factory.bean.LikeBean;
import com.zenbefen.android.factory.bean.VideoBean;
import com.zenbefen.android.factory.bean.audioPlayBean;
import com.zenbefen.android.factory.constants.CommunityConstants;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDBUtil;
import com.zenbefen.android.factory.util.CommunityRequestUtil;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.CircleImageView;
import com.zenbefen.android.factory.views.MMAlert;

import java.util.ArrayList;

/**
 * List adapter for post comments; rows come from DataAdapter's getItem and getCount, and each row
 * is a CommunityCommentBean.
 */
@SuppressLint({"ShowToast", "InflateParams"})
public class CommunityNoteDetailAdapter extends DataAdapter {
    // Used for inflation, resources and navigation; several paths cast it to Activity, so it must
    // be an Activity when errors, reports, reply or manage actions run.
    private Context mContext;
    private LayoutInflater mInflater;
    // Like state of the comment whose popup was opened last; initOperatePop sets it from the local
    // database and the like listener reads and flips it, so it is shared by all rows.
    private boolean isLike = false;
    // Local database holding like records, read when a popup opens and written when the like entry
    // is tapped.
    private DDSqlite fdb;
    // Caller's handler that performs playback and list refreshes; it receives what 0 (switch
    // clip), 1 (play), 2 (stop), 3 (reset, arg1 = index) and 4 (comment deleted).
    private Handler record_handler;

    // Moderator entries checked against a comment's forum title; until setManager runs this is
    // null.
    private ArrayList<CommunityBBSBean> manageList;

    // One play flag per row, same index as the adapter position; getView and playAudio skip rows
    // beyond its size.
    private ArrayList<audioPlayBean> states = new ArrayList<>();
    // Position of the last audio tap, or -1 before any tap; playAudio compares it with the new
    // position to pick message 0 or 1.
    private int play_position = -1;

    // The handler must be non-null because resetState, playAudio and deletePostComment send to it
    // without a check.
    public CommunityNoteDetailAdapter(Context context, DDSqlite fdb, Handler record_handler) {
        super(null);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.fdb = fdb;
        this.record_handler = record_handler;
    }

    /**
     * 重置状态
     */
    public void resetState() {
        // Clears only the first playing entry found, tells the handler its index with message 3,
        // then redraws; with nothing playing it still redraws.
        if (states != null && states.size() > 0) {
            for (int i = 0, size = states.size(); i < size; i++) {
                if (states.get(i).isPlay_state()) {
                    states.get(i).setPlay_state(false);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = i;
                    record_handler.sendMessage(msg);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    // Stores the moderator list used by reply menus and the operate popup; the list is kept as
    // given, not copied.
    public void setManager(ArrayList<CommunityBBSBean> manageList) {
        this.manageList = manageList;
    }

    // Appends one stopped entry per comment in alist to the existing states; earlier entries are
    // kept, so positions match rows only while alist follows the already covered comments.
    public void setStates(ArrayList<CommunityCommentBean> alist) {
        for (int i = 0, size = alist.size(); i < size; i++) {
            audioPlayBean bean = new audioPlayBean();
            bean.setPlay_state(false);
            states.add(bean);
        }
    }

    // Marks one row as stopped and redraws, so its animated icon returns to the still one; a
    // position outside states throws IndexOutOfBoundsException.
    public void setPlayState(int position) {
        states.get(position).setPlay_state(false);
        notifyDataSetChanged();
    }

    // Reuses the ViewHolder stored in the tag of a recycled row, then resets every view whose
    // content depends on the bean, because a recycled row still shows the previous item.
    @SuppressLint("UseSparseArrays")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // New rows inflate the item layout and cache every child view in a holder set as the tag;
        // the user type label is hidden once here and never shown later.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_note_detail_item, null);
            holder.detail_layout = (RelativeLayout) convertView.findViewById(R.id.detail_layout);
            holder.detail_head_img = (CircleImageView) convertView.findViewById(R.id.detail_head_img);
            holder.detial_content_layout = (RelativeLayout) convertView.findViewById(R.id.detial_content_layout);
            holder.detial_content_top = (RelativeLayout) convertView.findViewById(R.id.detial_content_top);
            holder.detial_content_top_layout = (LinearLayout) convertView.findViewById(R.id.detial_content_top_layout);
            holder.detail_tv_username = (DDTextView) convertView.findViewById(R.id.detail_tv_username);
            holder.detail_user_type = (DDTextView) convertView.findViewById(R.id.detail_user_type);
            Util.setVisibility(holder.detail_user_type, View.GONE);
            holder.detail_tv_time = (DDTextView) convertView.findViewById(R.id.detail_tv_time);
            holder.detail_right_menu = (ImageView) convertView.findViewById(R.id.detail_right_menu);

            holder.detail_tv_main = (DDTextView) convertView.findViewById(R.id.detail_tv_main);

            holder.detial_content_divider = convertView.findViewById(R.id.detial_content_divider);
            holder.detial_content_divider2 = convertView.findViewById(R.id.detial_content_divider2);
            holder.post_content_liearlayout = (LinearLayout) convertView.findViewById(R.id.post_content_liearlayout);
            holder.operateLayout = (RelativeLayout) convertView.findViewById(R.id.item_operate);

            // 图片视频布局
            holder.mPicsLayout = (LinearLayout) convertView.findViewById(R.id.detail_pic_layout);
            holder.mVideoLayout = (LinearLayout) convertView.findViewById(R.id.detail_video_layout);
            holder.mAudioLayout = convertView.findViewById(R.id.detail_audio_layout);
            holder.video_item_iv = (ImageView) convertView.findViewById(R.id.video_item_iv);
            holder.video_item_iv_fl = convertView.findViewById(R.id.video_item_iv_fl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last row hides the lower divider; with 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        if (getCount() != 0 && position == getCount() - 1) {
            Util.setVisibility(holder.detial_content_divider2, View.GONE);
        } else {
            Util.setVisibility(holder.detial_content_divider2, View.VISIBLE);
        }

        // Both spacings are fixed at 10 units and scaled by parseSize320, giving left, top and
        // right margins with no bottom margin.
        int card_horizontal_space = 10;
        int card_vertical_space = 10;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (card_horizontal_space > 0 || card_vertical_space > 0) {
            lp.setMargins(Util.parseSize320(card_horizontal_space),
                    Util.parseSize320(card_vertical_space),
                    Util.parseSize320(card_horizontal_space),
                    0);
            holder.detail_layout.setLayoutParams(lp);
        }

        // The first row drops its top margin and keeps the scaled side margins.
        if (position == 0 && card_vertical_space > 0) {
            // Reuses the same LayoutParams object, overwriting the top margin with 0 while keeping
            // both side margins.
            lp.setMargins(Util.parseSize320(card_horizontal_space), 0, Util.parseSize320(card_horizontal_space), 0);
            holder.detail_layout.setLayoutParams(lp);
        }

        holder.detail_layout.setBackgroundColor(Color.WHITE);

        // The item must be a CommunityCommentBean, since the cast fails for any other type.
        final CommunityCommentBean bean = (CommunityCommentBean) getItem(position);

        // Avatar is a square of one tenth of the screen width; at a width of 1080 it is 108 by 108
        // pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (Variable.WIDTH * 0.1), (int) (Variable.WIDTH * 0.1));
        holder.detail_head_img.setLayoutParams(params);
        CommunityCommonUtil.loadImage(mContext, bean.getAvatar(),
                holder.detail_head_img, R.drawable.community_default_user_2x);
        // A trailing space separates the name from the badge drawable added after it.
        String userName = bean.getUsername() + " ";
        // When the commenter is also the post owner, the badge drawable is drawn at half its
        // natural size, e.g. 60 by 30 becomes 30 by 15.
        if (bean.getOuser_id().equals(bean.getUserid())) {
            Drawable lz = mContext.getResources().getDrawable(R.drawable.community_reply_lz);
            lz.setBounds(0, 0, lz.getIntrinsicWidth() / 2, lz.getIntrinsicHeight() / 2);
            SpannableString sbs = SpannableStringUtil.addDrawable(mContext, userName, userName.length(), lz);
            holder.detail_tv_username.setText(sbs);
        } else {
            holder.detail_tv_username.setText(userName);
        }

        // create_time holds whole seconds and is multiplied by 1000 for milliseconds before
        // formatting as a date; it must be numeric, since parseLong throws otherwise.
        if (!TextUtils.isEmpty(bean.getCreate_time())) {
            holder.detail_tv_time.setText(DataConvertUtil.getRefrshTime(Long.parseLong(bean.getCreate_time()) * 1000,
                    "yyyy-MM-dd"));
        }

        // Empty content hides the text view so the row shrinks instead of leaving a blank line.
        if (!TextUtils.isEmpty(bean.getContent())) {
            Util.setVisibility(holder.detail_tv_main, View.VISIBLE);
            holder.detail_tv_main.setText(bean.getContent());
        } else {
            Util.setVisibility(holder.detail_tv_main, View.GONE);
        }

        // 图片
        ArrayList<ImageData> pics = bean.getPicList();
        // Old thumbnails are removed first because a recycled row may hold another comment's
        // pictures; the available width is the screen width minus the avatar and 32 dp.
        if (pics != null && pics.size() > 0) {
            Util.setVisibility(holder.mPicsLayout, View.VISIBLE);
            holder.mPicsLayout.removeAllViews();
            CommunityCommonUtil.setImgView(pics,
                    Variable.WIDTH - (int) (Variable.WIDTH * 0.1) - Util.dip2px(32), mContext, holder.mPicsLayout);
        } else {
            Util.setVisibility(holder.mPicsLayout, View.GONE);
        }
        // Fetched once here and captured by the audio views so their icon reflects this row's play
        // state.
        audioPlayBean audiobean = null;
        if (states.size() > position) { // 确保不越界
            audiobean = states.get(position);
        }
        // 视频
        final ArrayList<VideoBean> videoList = bean.getVideoList();
        // Each VideoBean is either audio (is_audio "1"), which is inflated into the audio row, or
        // video. A video hides the audio row and an audio hides the video frame, and the single
        // shared video frame shows the last video in the list. Because visibility is set per
        // element, a mixed list leaves the state from the last element.
        if (videoList != null && videoList.size() > 0) {
            // Clears audio rows left over from a recycled view before the clips of this comment
            // are added.
            holder.mAudioLayout.removeAllViews();
            for (int i = 0; i < videoList.size(); i++) {
                final VideoBean vbean = videoList.get(i);
                // Only an is_audio value of exactly "1" counts as audio; any other value, empty
                // included, goes to the video branch.
                if (!TextUtils.isEmpty(vbean.getIs_audio()) && "1".equals(vbean.getIs_audio())) {
                    Util.setVisibility(holder.mAudioLayout, View.VISIBLE);
                    Util.setVisibility(holder.mVideoLayout, View.GONE);
                    // An audio item without a source still shows the audio area but adds no clip
                    // view.
                    if (!TextUtils.isEmpty(vbean.getSource())) {
                        View audioView = LayoutInflater.from(mContext).inflate(R.layout.community_audio_layout, null);
                        RelativeLayout audioLayout = (RelativeLayout) audioView.findViewById(R.id.community_audio_layout);
                        final ImageView audioImg = (ImageView) audioView.findViewById(R.id.community_audio_btn);
                        final DDTextView audioTime = (DDTextView) audioView.findViewById(R.id.community_audio_time);
                        // Each clip button is a fixed 120 by 30 dip box.
                        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(Util.toDip(120), Util.toDip(30));
                        audioLayout.setLayoutParams(pm);
                        // A playing row gets the looping frame animation; otherwise the still
                        // player icon is loaded.
                        if (audiobean != null && audiobean.isPlay_state()) {
                            startAnim(audioImg);
                        } else {
                            DDImageLoader.loadImage(mContext,
                                    R.drawable.audio_player_icon, audioImg);
                        }

                        // The tap uses the row position, so playAudio looks up the same states
                        // entry that chose the icon.
                        audioView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playAudio(vbean, v, position);
                            }
                        });
                        // time is parsed as seconds, possibly fractional, rounded to whole seconds
                        // before formatting; 12.6 becomes 13, and a value that fails to parse
                        // leaves the label blank.
                        if (!TextUtils.isEmpty(vbean.getTime())) {
                            try {
                                String vtime = DataConvertUtil.getAudioTime(Math.round(Double.parseDouble(vbean.getTime())));
                                audioTime.setText(vtime);
                            } catch (Exception e) {
                                e.printStackTrace();
                                audioTime.setText("");
                            }
                        }
                        holder.mAudioLayout.addView(audioView);
                    }

                } else {
                    Util.setVisibility(holder.mAudioLayout, View.GONE);
                    // Same width as the picture area; if dip2px(32) gives 96 on a 1080-wide
                    // screen, the width is 1080 - 108 - 96 = 876.
                    int videoWidth = Variable.WIDTH - (int) (Variable.WIDTH * 0.1) - Util.dip2px(32);
                    int videoHeight = 0;
                    int h = vbean.getVideoImg().getHeight();
                    int w = vbean.getVideoImg().getWidth();
                    // With a 1280 by 720 cover the height is 876 * 720 / 1280 = 492 after integer
                    // division; without a size, 876 * 9 / 16 also gives 492.
                    if (h > 0 && w > 0) {// 有宽高按图片比计算，否则按16:9
                        videoHeight = videoWidth * h / w;
                    } else {
                        videoHeight = videoWidth * 9 / 16;
                    }
                    // The frame's existing LayoutParams are changed in place, so the new size
                    // shows at the next layout pass.
                    holder.video_item_iv_fl.getLayoutParams().width = videoWidth;
                    holder.video_item_iv_fl.getLayoutParams().height = videoHeight;
                    CommunityCommonUtil.loadImage(mContext, vbean.getVideoImg(), holder.video_item_iv, 0);
                    Util.setVisibility(holder.mVideoLayout, View.VISIBLE);

                    // Tapping the cover opens the video player route with the clip source under
                    // the key url.
                    holder.video_item_iv.setOnClickListener(new View.OnClickListener() {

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
            // With no media both areas are hidden, so a recycled row does not keep an earlier
            // comment's clips.
            Util.setVisibility(holder.mAudioLayout, View.GONE);
            Util.setVisibility(holder.mVideoLayout, View.GONE);
        }

        // The operate area opens the popup menu anchored at the tapped view.
        holder.operateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initOperatePop(bean, v);
            }
        });

        // Old reply lines are removed before adding, otherwise a recycled row would show the
        // previous comment's replies as well.
        if (bean.getReplyList() != null && bean.getReplyList().size() > 0) {
            holder.post_content_liearlayout.removeAllViews();
            Util.setVisibility(holder.post_content_liearlayout, View.VISIBLE);
            Util.setVisibility(holder.detial_content_divider, View.VISIBLE);
            addAllReply(holder.post_content_liearlayout, bean);
        } else {
            Util.setVisibility(holder.post_content_liearlayout, View.GONE);
            Util.setVisibility(holder.detial_content_divider, View.GONE);
        }

        // The avatar opens the commenter's home page with their user id.
        holder.detail_head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", bean.getUserid());
                CommunityCommonUtil.goToHomePage(mContext, bundle);
            }
        });

        // Tapping anywhere else on the row opens the post detail for this comment's id, with
        // isshow true and its forum title.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", bean.getId());
                bundle.putBoolean("isshow", true);
                bundle.putString("Ftitle", bean.getForum_title());
                Go2Util.goTo(mContext,
                        CommunityCommonUtil.join("CommunityPostDetail"),
                        "", "", bundle);
            }
        });

        return convertView;
    }

    /**
     * 启动动画
     *
     * @param img
     */
    public void startAnim(ImageView img) {
        // Three frames of 500 ms each loop without end, so a full cycle takes 1.5 seconds until
        // the icon is replaced.
        AnimationDrawable animation = new AnimationDrawable();
        int res[] = new int[]{R.drawable.audio_player_one_icon, R.drawable.audio_player_two_icon,
                R.drawable.audio_player_three_icon};
        for (int i = 0; i < res.length; i++) {
            animation.addFrame(mContext.getResources().getDrawable(res[i]), 500);
        }
        animation.setOneShot(false);
        img.setImageDrawable(animation);
        animation.start();
    }

    // states is indexed by list position, so it must already hold one entry per item, filled by
    // setStates. Without an entry the tap is ignored.
    private void playAudio(final VideoBean vbean, View view, final int position) {
        // Same bounds check as getView, so a tap on a row without a states entry does nothing.
        audioPlayBean audiobean = null;
        if (states.size() > position) { // 确保不越界
            audiobean = states.get(position);
        }
        if (audiobean == null) {
            return;
        }
        // Tapping a playing row stops it and sends message 2 with no data; the handler is expected
        // to stop playback.
        if (audiobean.isPlay_state()) {
            audiobean.setPlay_state(false);
            record_handler.sendEmptyMessage(2);
        } else {
            audiobean.setPlay_state(true);
            // 如果直播开着 就先暂停直播
            Intent intent = new Intent(mContext, AudioService.class);
            intent.putExtra("state", "pause");
            intent.putExtra("mode", "live");
            mContext.startService(intent);
            // When another row played before, its flag is cleared and message 0 carries the new
            // source and position; otherwise message 1 does, also when the same row is restarted.
            if (play_position != position && play_position > -1) {
                states.get(play_position).setPlay_state(false);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = vbean.getSource();
                msg.arg1 = position;
                record_handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = vbean.getSource();
                msg.arg1 = position;
                record_handler.sendMessage(msg);

            }
        }
        // Recorded after both stop and play, so the next tap compares against this row even if it
        // was just stopped.
        play_position = position;
        notifyDataSetChanged();
    }

    /**
     * 添加回复布局
     */
    private void addAllReply(LinearLayout replyLayout, final CommunityCommentBean bean) {
        // Builds one styled text line per reply and appends it to replyLayout; the caller clears
        // the layout first.
        final ArrayList<CommunityReplyBean> replyList = bean.getReplyList();

        if ((replyList != null) && (replyList.size() > 0)) {
            for (int i = 0; i < replyList.size(); i++) {
                DDTextView replyTv = new DDTextView(mContext, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, Util.toDip(4));
                replyTv.setLayoutParams(params);
                // reply_name1 is the replier, reply_name2 the person answered, reply_id their user
                // id and user_id the replier's user id.
                final String reply_name1 = replyList.get(i).getUsername();
                final String reply_name2 = replyList.get(i).getReply_uname();
                final String reply_id = replyList.get(i).getReply_uid();
                final String user_id = replyList.get(i).getUserid();
                final String replyId = replyList.get(i).getId();
                String reply = "";
                String reply_name1_type = "";
                // The reply marker is added only when the reply is directed at someone, so a plain
                // reply reads as name, colon and content.
                if (!TextUtils.isEmpty(reply_name2)) {
                    reply = "回复";
                }
                // The owner badge text is added when the replier is the post owner; the span
                // further down draws a drawable over it.
                if (bean.getOuser_id().equals(user_id)) {
                    reply_name1_type = " 楼主 ";
                }
                String content = replyList.get(i).getContent();
                // Example: names Ann and Bo, badge " 楼主 " and marker 回复 give Ann 楼主 回复Bo: hi, with
                // Ann at 0 to 3, the badge at 3 to 7, the marker at 7 to 9, Bo at 9 to 11 and ":
                // hi" from 11 to the end.
                SpannableString ss = new SpannableString(reply_name1 + reply_name1_type + reply + reply_name2 + ": " + content);
                // 设置评论人名字颜色
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#7e7e7e")), 0,
                        reply_name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Tapping the replier's name opens that user's home page; the underline that
                // ClickableSpan draws by default is turned off.
                ClickableSpan cs = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", user_id);
                        CommunityCommonUtil.goToHomePage(mContext, bundle);
                    }
                };

                ss.setSpan(cs, 0, reply_name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置楼主背景
                Drawable lz = mContext.getResources().getDrawable(R.drawable.community_reply_lz);
                lz.setBounds(0, 0, lz.getIntrinsicWidth() / 2, lz.getIntrinsicHeight() / 2);
                // The drawable replaces the badge characters; when the replier is not the owner
                // the range has zero length.
                ImageSpan lzImg = new ImageSpan(lz, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(lzImg, reply_name1.length(), reply_name1.length()
                        + reply_name1_type.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // Colors the name of the person answered, from the end of the marker to the end of
                // reply_name2; it has zero length when there is no such name.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#7e7e7e")),
                        reply_name1.length() + reply_name1_type.length() + reply.length(),
                        reply_name1.length() + reply_name1_type.length()
                                + reply.length() + reply_name2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Tapping the answered person's name opens their home page using reply_id.
                ClickableSpan cs2 = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", reply_id);
                        CommunityCommonUtil.goToHomePage(mContext, bundle);
                    }
                };

                ss.setSpan(cs2, reply_name1.length() + reply_name1_type.length()
                                + reply.length(),
                        reply_name1.length() + reply_name1_type.length()
                                + reply.length() + reply_name2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				/* 设置点击评论的时候 */
                ClickableSpan commentClick = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View v) {

                        // An empty token means no user is logged in, so the login screen opens
                        // instead.
                        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                            MyLoginUtils.goLogin(mContext);
                        } else {
                            // Moderators of this forum get a menu where entry 0 opens the reply
                            // page and entry 1 asks to confirm deleting the reply.
                            if (CommunityRequestUtil.isManager(manageList, bean.getForum_title())) {
                                MMAlert.showAlert(
                                        mContext,
                                        null,
                                        mContext.getResources().getStringArray(
                                                R.array.select_statu_item), null,
                                        new MMAlert.OnAlertSelectId() {

                                            @Override
                                            public void onClick(int whichButton) {
                                                switch (whichButton) {
                                                    case 0:
                                                        goCommunityPostDetail(bean.getId(), reply_name1, replyId,
                                                                bean.getForum_title());
                                                        break;
                                                    case 1:
                                                        MMAlert.showAlert(mContext, null, "确定删除该评论?",
                                                                "提示", null, null, new MMAlert.OnDialogClick() {

                                                                    @Override
                                                                    public void onOkListener(String content) {
                                                                        // Deletes by the post id of the comment and the id
                                                                        // of this reply.
                                                                        deletePostComment(mContext, bean.getId(), replyId);
                                                                    }

                                                                    @Override
                                                                    public void onClickPreListener(EditText et) {

                                                                    }

                                                                    @Override
                                                                    public void onCancelListener(EditText et) {

                                                                    }
                                                                }, true);
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                // A user tapping their own reply gets the same menu only when
                                // CAN_DELETE_MY_COMMENT is "1"; otherwise they go straight to the
                                // reply page.
                                if (Variable.SETTING_USER_ID.equals(user_id)) {
                                    if (TextUtils.equals("1", CommunityConstants.CAN_DELETE_MY_COMMENT)) {
                                        MMAlert.showAlert(
                                                mContext,
                                                null,
                                                mContext.getResources().getStringArray(
                                                        R.array.select_statu_item), null,
                                                new MMAlert.OnAlertSelectId() {

                                                    @Override
                                                    public void onClick(int whichButton) {
                                                        switch (whichButton) {
                                                            case 0:
                                                                goCommunityPostDetail(bean.getId(), reply_name1, replyId,
                                                                        bean.getForum_title());
                                                                break;
                                                            case 1:
                                                                MMAlert.showAlert(mContext, null, "确定删除该评论?",
                                                                        "提示", null, null, new MMAlert.OnDialogClick() {

                                                                            @Override
                                                                            public void onOkListener(String content) {
                                                                                deletePostComment(mContext, bean.getId(), replyId);
                                                                            }

                                                                            @Override
                                                                            public void onClickPreListener(EditText et) {

                                                                            }

                                                                            @Override
                                                                            public void onCancelListener(EditText et) {

                                                                            }
                                                                        }, true);

                                                                break;
                                                        }
                                                    }
                                                });
                                    } else {
                                        goCommunityPostDetail(bean.getId(), reply_name1, replyId,
                                                bean.getForum_title());
                                    }
                                } else {
                                    // Replies by other users always open the reply page addressed
                                    // to the replier.
                                    goCommunityPostDetail(bean.getId(), reply_name1, replyId,
                                            bean.getForum_title());
                                }
                            }
                        }


                    }
                };
                // Both spans start after the answered name, so they cover the colon and the
                // content.
                ss.setSpan(commentClick, reply_name1.length() + reply_name1_type.length()
                                + reply.length() + reply_name2.length(), ss.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(0xff333333),
                        reply_name1.length() + reply_name1_type.length()
                                + reply.length() + reply_name2.length(),
                        ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A transparent highlight stops the text flashing a color when a span is pressed.
                replyTv.setHighlightColor(Color.TRANSPARENT); // 透明
                replyTv.setText(ss);
                // LinkMovementMethod is needed for the ClickableSpans to receive taps.
                replyTv.setMovementMethod(LinkMovementMethod.getInstance());
                replyLayout.addView(replyTv);
            } // end for

            // comment_num is parsed as an integer; only counts above 3 add the see all replies
            // line, e.g. 5 shows it and 3 does not.
            if (!TextUtils.isEmpty(bean.getComment_num()) && Integer.parseInt(bean.getComment_num()) > 3) {
                addMoreReplyLayout(replyLayout, bean.getComment_num());
            }
        }
    }

    /**
     * 删除帖子评论
     *
     * @param mContext
     * @param postId
     * @param id
     */
    public void deletePostComment(final Context mContext, String postId, String id) {
        // Appends post_id and id to the configured delete endpoint as query parameters, without
        // encoding.
        String url = ConfigureUtils.getUrl("bbs_post_delete_comment")
                + "&post_id=" + postId + "&id=" + id;
        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String string) {
                // A response that fails ValidateHelper's check ends processing here.
                if (!ValidateHelper.isHogeValidData(mContext, string)) {
                    return;
                }
                // Only responses containing error are handled; the message is shown only when
                // error equals "0", but message 4 and a redraw follow for any error value.
                if (!TextUtils.isEmpty(string) && string.contains("error")) {
                    String error = DDJsonUtils.parseJsonBykey(string, "error");
                    String msg = DDJsonUtils.parseJsonBykey(string, "message");
                    if (error.equals("0")) {
                        DDToast.showToast(mContext, msg);
                    }
                    Message msg2 = new Message();
                    msg2.what = 4;
                    record_handler.sendMessage(msg2);
                    notifyDataSetChanged();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // The context is cast to Activity to show the failure.
                ValidateHelper.showFailureError((Activity) mContext, error);
            }
        });
    }

    /**
     * 点击评论
     *
     * @param postId
     * @param reply_name1
     * @param replyId
     * @param Ftitle
     */
    private void goCommunityPostDetail(String postId, String reply_name1, String replyId, String Ftitle) {
        // Flags tell the post detail screen it was opened from a reply click, with the replier's
        // name and reply id so the new reply is addressed to them.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshow", true);
        bundle.putString("id", postId);
        bundle.putBoolean("isFromDetailClick", true);
        bundle.putBoolean("isClickReply", true);
        bundle.putString("username", reply_name1);
        bundle.putString("Ftitle", Ftitle);
        bundle.putString("reply_id", replyId);
        Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostDetail"),
                "", "", bundle);
    }

    /**
     * 添加更多回复布局
     *
     * @param replyLayout
     */
    private void addMoreReplyLayout(LinearLayout replyLayout, String total) {
        // Adds a right-aligned 12 sp line showing the total count, e.g. 查看全部5条回复, colored by an
        // HTML font tag; it has no click listener of its own.
        DDTextView tv = new DDTextView(mContext, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, Util.toDip(6));
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.RIGHT);
        tv.setTextSize(12);
        tv.setText(Html.fromHtml("<font color=\"#0aa1df\">查看全部" + total + "条回复" + "</font>"));
        replyLayout.addView(tv);
    }

    // Builds a new popup for each tap; showVisibility decides from the moderator list and the
    // commenter's id which of the set and delete entries and dividers appear.
    private void initOperatePop(final CommunityCommentBean bean, View view) {
        // 弹出菜单的布局
        View itemPop = mInflater.inflate(R.layout.community_note_detail_item_operate, null);
        LinearLayout layout1 = (LinearLayout) itemPop.findViewById(R.id.item_operate_layout);
        LinearLayout reportlayout = (LinearLayout) itemPop.findViewById(R.id.item_report_layout);
        LinearLayout faverlayout = (LinearLayout) itemPop.findViewById(R.id.item_faver_layout);
        LinearLayout replylayout = (LinearLayout) itemPop.findViewById(R.id.item_reply_layout);
        LinearLayout setLayout = (LinearLayout) itemPop.findViewById(R.id.item_set_layout);
        LinearLayout delLayout = (LinearLayout) itemPop.findViewById(R.id.item_del_layout);
        View view1 = itemPop.findViewById(R.id.view1);
        View view2 = itemPop.findViewById(R.id.view2);
        ImageView imgtop = (ImageView) itemPop.findViewById(R.id.communitynote_item_pop_img);
        ImageView imgbom = (ImageView) itemPop.findViewById(R.id.communitynote_item_pop_img2);
        CommunityRequestUtil.showVisibility(manageList, bean.getForum_title(), bean.getUserid(), setLayout, delLayout, view1, view2);

        ImageView item_faver = (ImageView) itemPop.findViewById(R.id.item_faver);

        // The popup is 100 dip wide; being focusable and touchable outside with a background lets
        // it close on an outside touch or back press.
        final PopupWindow itemOperatePop = new PopupWindow(itemPop, Util.toDip(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        itemOperatePop.setContentView(itemPop);
        itemOperatePop.setOutsideTouchable(true);
        itemOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        itemOperatePop.setFocusable(true);
        // 点开popupWindow 动画
        itemOperatePop.setAnimationStyle(R.style.popAnimationFade);

        // Screen height minus 80 dp is the lowest point a popup below the anchor may reach.
        int emptyHeight = Variable.HEIGHT - Util.dip2px(80);

        if (itemOperatePop != null && itemOperatePop.isShowing()) {
            itemOperatePop.dismiss();
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int popHeight = 0;
            // Owners and moderators see more entries, so the popup is reckoned as 170 dp tall
            // instead of 130 dp.
            if (Variable.SETTING_USER_ID.equals(bean.getUserid()) || CommunityRequestUtil.isManager(manageList, bean.getForum_title())) {
                popHeight = Util.dip2px(170);
            } else {
                popHeight = Util.dip2px(130);
            }

            // Example: height 1920 and density 3 give a limit of 1680; a 130 dp popup (390 px)
            // under an anchor at y 1400 would reach 1790, so it opens above at y 1010 with the
            // flipped arrow.
            if (location[1] + popHeight > emptyHeight) {
                Util.setVisibility(imgtop, View.GONE);
                Util.setVisibility(imgbom, View.VISIBLE);
                handleImg(imgbom);
                itemOperatePop.showAtLocation(view, Gravity.TOP, location[0] + view.getWidth(),
                        location[1] - popHeight);
            } else {
                // Below the anchor the popup opens 20 dp lower than the anchor's top, to the right
                // of it, with the upward arrow.
                itemOperatePop.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(),
                        location[1] + Util.dip2px(20));
                Util.setVisibility(imgtop, View.VISIBLE);
                Util.setVisibility(imgbom, View.GONE);
            }
        }

        // Any stored like record for this user and comment marks it liked, setting both the icon
        // and the shared isLike flag.
        ArrayList<LikeBean> likes = CommunityDBUtil.getFooterLikeData(
                        fdb, Variable.SETTING_USER_ID, bean.getId());
        if (likes != null && likes.size() > 0) {
            DDImageLoader.loadImage(mContext,
                    R.drawable.community_note_detail_like_active, item_faver);
            isLike = true;
        } else {
            DDImageLoader.loadImage(mContext,
                    R.drawable.post_detail_like_content_seletor, item_faver);
            isLike = false;
        }

        // Listeners are attached after the popup is shown and capture it, so each one can dismiss
        // it before acting.
        clickLikeAction(bean, faverlayout, item_faver, itemOperatePop);
        clickReplyAction(bean, replylayout, itemOperatePop);
        clickSetAction(bean, setLayout, itemOperatePop);

        delLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemOperatePop != null && itemOperatePop.isShowing()) {
                    itemOperatePop.dismiss();
                }

                MMAlert.showAlert(mContext, null, "确定删除该帖子?", "提示", null, null, new MMAlert.OnDialogClick() {

                    @Override
                    public void onOkListener(String content) {
                        // Deletes this comment by its id; the third argument is passed as 1.
                        CommunityRequestUtil.deletePostAction(mContext, bean.getId(), 1);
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

        // Reporting goes through goLoginGo2 with the forum title, the comment's title as content
        // and its id.
        reportlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemOperatePop != null && itemOperatePop.isShowing()) {
                    itemOperatePop.dismiss();
                }

                Bundle bundle = new Bundle();
                bundle.putString("forum", bean.getForum_title());
                bundle.putString("content", bean.getTitle());
                bundle.putString("id", bean.getId());
                MyLoginUtils.getInstance().goLoginGo2((Activity) mContext,
                        "CommunitySubmitReport", bundle);

            }
        });
    }

    // Builds the downward arrow by drawing the popup arrow image rotated 180 degrees about its
    // centre into a new bitmap of the same size and config.
    private void handleImg(ImageView imgbom) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.community_note_item_pop_img);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bitmap2);

        Matrix matrix = new Matrix();
        matrix.setRotate(180, bitmap2.getWidth() / 2, bitmap2.getHeight() / 2);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawBitmap(bitmap, matrix, paint);
        imgbom.setImageBitmap(bitmap2);
    }

    // The set entry opens the manage screen with the comment's id, user id, forum id, status,
    // username and isDeleteReplyPost 1.
    private void clickSetAction(final CommunityCommentBean bean, LinearLayout setLayout,
                                final PopupWindow itemOperatePop) {
        setLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemOperatePop != null && itemOperatePop.isShowing()) {
                    itemOperatePop.dismiss();
                }

                Bundle bundle = new Bundle();
                bundle.putString("id", bean.getId());
                bundle.putString("userId", bean.getUserid());
                bundle.putString("forum_id", bean.getForum_id());
                bundle.putString("status", bean.getStatus());
                bundle.putInt("isDeleteReplyPost", 1);
                bundle.putString("username", bean.getUsername());
                MyLoginUtils.getInstance().goLoginGo2((Activity) mContext,
                        "CommunityManage", bundle);
            }
        });
    }

    // Each tap flips the like: the local database is updated first, then the icon, the flag and
    // finally the network request.
    private void clickLikeAction(final CommunityCommentBean bean,
                                 LinearLayout faverlayout, final ImageView item_faver, final PopupWindow itemOperatePop) {
        faverlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (itemOperatePop != null && itemOperatePop.isShowing()) {
                    itemOperatePop.dismiss();
                }
                // Without a login token the popup closes and the login screen opens; nothing is
                // changed.
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    MyLoginUtils.goLogin(mContext);
                } else {
                    // If the database call throws, the toast is shown and neither the icon, the
                    // flag nor the server is updated.
                    if (isLike) {
                        try {
                            CommunityDBUtil.deleteLikeData(fdb, Variable.SETTING_USER_ID, bean.getId());
                            DDImageLoader.loadImage(mContext, R.drawable.post_detail_like_content_seletor,
                                    item_faver);
                            isLike = false;
                            cancelLikeAction(bean.getId());
                        } catch (Exception e) {
                            DDToast.showToast(mContext, "取消喜欢失败");
                        }
                    } else {
                        try {
                            CommunityDBUtil.saveSupportData(fdb, bean.getId(), Variable.SETTING_USER_ID);

                            DDImageLoader.loadImage(mContext,
                                    R.drawable.community_note_detail_like_active, item_faver);
                            isLike = true;
                            clickLikeFromNet(bean.getId());
                        } catch (Exception e) {
                            DDToast.showToast(mContext, "点击喜欢失败");
                        }
                    }
                }
            }
        });
    }

    // 取消点赞
    private void cancelLikeAction(String id) {
        // Same praise endpoint as a like, with op=del added to remove it.
        String url = ConfigureUtils.getUrl("bbs_post_praise")
                + "&post_id=" + id + "&op=del";

        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String string) {
                // Success is assumed when the response is not empty and lacks ErrorCode; otherwise
                // nothing is shown.
                if ((!TextUtils.isEmpty(string)) && (!string.contains("ErrorCode"))) {
                    DDToast.showToast(mContext, "取消点赞");
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError((Activity) mContext, error);
            }
        });
    }

    // 网络开始点赞
    private void clickLikeFromNet(final String id) {
        // Without op the praise endpoint adds a like for the given post id.
        String url = ConfigureUtils.getUrl("bbs_post_praise") + "&post_id=" + id;

        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String string) {
                if ((!TextUtils.isEmpty(string)) && (!string.contains("ErrorCode"))) {
                    DDToast.showToast(mContext, "点赞成功");
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError((Activity) mContext, error);
            }

        });
    }

    // The reply entry opens the post detail via goLoginGo2 with the comment's id, forum title,
    // isshow and isFromDetailClick.
    private void clickReplyAction(final CommunityCommentBean bean,
                                  LinearLayout replyLayout, final PopupWindow itemOperatePop) {
        replyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemOperatePop != null && itemOperatePop.isShowing()) {
                    itemOperatePop.dismiss();
                }

                Bundle bundle = new Bundle();
                bundle.putString("id", bean.getId());
                bundle.putString("Ftitle", bean.getForum_title());
                bundle.putBoolean("isshow", true);
                bundle.putBoolean("isFromDetailClick", true);
                MyLoginUtils.getInstance().goLoginGo2((Activity) mContext,
                        "CommunityPostDetail", bundle);
            }
        });
    }

    // Caches a row's child views so a recycled row skips findViewById; getView fills every field
    // except detail_tv_where.
    public class ViewHolder {
        RelativeLayout detail_layout;
        CircleImageView detail_head_img;
        RelativeLayout detial_content_layout;
        RelativeLayout detial_content_top;
        LinearLayout detial_content_top_layout;
        DDTextView detail_tv_username;
        DDTextView detail_user_type;
        DDTextView detail_tv_time;
        ImageView detail_right_menu;
        RelativeLayout operateLayout;
        DDTextView detail_tv_where;

        DDTextView detail_tv_main;

        /**
         * 一级分隔线
         */
        View detial_content_divider;
        /**
         * 二级分隔线
         */
        View detial_content_divider2;
        /**
         * 回复布局
         */
        LinearLayout post_content_liearlayout;

        LinearLayout mPicsLayout;
        LinearLayout mVideoLayout;
        LinearLayout mAudioLayout;
        ImageView video_item_iv;
        /**
         * Frame around the video cover whose width and height getView sets from the cover's aspect
         * ratio.
         */
        FrameLayout video_item_iv_fl;
    }
}
