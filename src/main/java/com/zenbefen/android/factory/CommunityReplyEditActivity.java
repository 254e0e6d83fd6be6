/*
 * Lets the user write a reply to a forum post, made of text with emoji plus photos and either one
 * video or one voice recording, then submits it. onCreate reads the target post and forum from the
 * launching intent, and showView swaps a set of bottom panels by hiding the one in currentView.
 * The draft lives in static fields and in Bimp.drr, so it outlives the activity, and goBack either
 * saves or clears it. onSubmit posts the text to the create endpoint and, when attachments exist,
 * hands the returned order id and media paths to CommunityUploadService. Voice playback goes
 * through AudioService: handler messages drive it, and three broadcast receivers feed its state
 * back into the play controls.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.base.context.DDApplication;
import com.alsavo.base.executors.DDAsyncTask;
import com.alsavo.base.executors.TaskAdapter;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.constants.AudioService;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.images.Bimp;
import com.zenbefen.android.community.images.CameraConfig;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.community.util.ImagePathUtil;
import com.zenbefen.android.community.util.StorageUtils;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.community.views.emoji.EmojiSelectFaceHelper;
import com.zenbefen.android.factory.service.CommunityUploadService;
import com.zenbefen.android.factory.ui.views.CommunityProgress;
import com.zenbefen.android.factory.ui.views.CommunityVoiceImageView;
import com.zenbefen.android.factory.views.MMAlert;
import com.zenbefen.android.factory.views.NoScrollGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Single-instance editor screen; every panel, draft field and playback flag below belongs to it,
 * except the static draft fields that it shares with later instances.
 */
public class CommunityReplyEditActivity extends Activity {
    private Context mContext;
    private Activity mActivity;
    private Dialog upLoadDialog;
    @InjectByName
    private ImageView reply_add_menu, reply_emoji,
            reply_video, reply_voice, voice_micro, video_item_iv, video_item_delete, reply_pic, result_voice_left_iv, result_voice_center_iv, result_voice_right_iv;
    @InjectByName
    private CommunityVoiceImageView voice_iv;// 录音按钮
    @InjectByName
    private EditText reply_edit;
    @InjectByName
    private DDTextView reply_send;// 发送
    @InjectByName
    private DDTextView reply_pic_notice, reply_video_notice, reply_voice_notice;
    @InjectByName
    private RelativeLayout relpy_main_rl, reply_menu_rl, reply_menu_container, voice_rl, result_rl, result_voice_rl, result_video_rl, result_pic_rl, result_voice_center_rl, result_voice_left_rl, result_voice_right_rl;
    @InjectByName
    private LinearLayout reply_pic_rl, reply_video_rl, reply_voice_rl;
    @InjectByName
    private FrameLayout video_item_iv_fl;

    @InjectByName
    private View emoji_add_tool;
    @InjectByName
    private RelativeLayout reply_click_rl;
    @InjectByName
    private NoScrollGridView result_pic_gridview;
    @InjectByName
    private DDTextView result_voice_left_tv, result_voice_right_tv, result_voice_center_tv; // 播放条左按钮，右按钮，时间

    /**
     * Holds the extras read in onCreate; the same bundle is not read again afterwards.
     */
    private Bundle bundle;
    /**
     * post_id comes from the "id" extra and is sent as post_fid. order_id, notice and
     * copywriting_credit come from the create response, and order_id is what the upload service
     * receives as "id".
     */
    private String post_id, forum_id, forum_title, notice, copywriting_credit, order_id;

    /**
     * hasAttachment picks complete_status 0 or 1 and whether onPostCreated starts the upload
     * service. submitted tells goBack to clear the draft instead of saving it.
     */
    private boolean hasAttachment,
            submitted = false;

    /**
     * Tracks only the look of the play button; the playback stage reported to the service is kept
     * separately in state.
     */
    private boolean isPlaying = false;

    /**
     * Chooses how a gallery video's path and id are resolved in onActivityResult.
     */
    private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * The setup order matters. initVoice creates the AnimationDrawable that startAnim uses without
     * a null check, and it registers the receivers that onDestroy unregisters, so it must run
     * before any listener can start playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so Injection.init can look up the annotated views inside it.
        mContentView = DDUIApplication.getView(this, R.layout.community_replyedit_layout);
        setContentView(mContentView);
        Injection.init(this, mContentView);
        mContext = CommunityReplyEditActivity.this;
        mActivity = CommunityReplyEditActivity.this;
        // The launching intent must carry a Bundle under "extra". Otherwise bundle is null and the
        // getString calls below throw.
        bundle = getIntent().getBundleExtra("extra");
        // Used again later as the accent colour passed to the image selector and to the upload
        // service.
        buttonColor = ConfigureUtils.getButtonBg(ConfigureUtils.moduleConfig);
        post_id = bundle.getString("id");
        forum_id = bundle.getString("forumId");
        forum_title = bundle.getString("title");

        setFullScreen();
        initViewSize();
        initVoice();
        initGridView();
        setListener();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        reply_edit.setFocusable(true);
        reply_edit.setFocusableInTouchMode(true);
        reply_edit.requestFocus();
        // editContent is the trimmed text that goBack saved when the screen was last left without
        // sending. Putting it back and moving the cursor to its end restores the unsent draft.
        if (!TextUtils.isEmpty(editContent)) {
            reply_edit.setText(editContent);
            reply_edit.setSelection(editContent.length());
        }
    }

    /**
     * 设置回帖各种按钮的监听
     */
    private void setListener() {
        reply_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the colour of the send label changes here. The text is not trimmed, so
                // whitespace-only input shows the active colour, yet onSubmit still rejects it
                // when there are no attachments.
                String text = reply_edit.getText().toString();
                if (text.length() > 0) {
                    reply_send.setTextColor(0xff007aff);
                } else {
                    reply_send.setTextColor(0xff999999);
                }
            }
        });

        // 头部点击回退
        reply_click_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before finishing so it does not stay on screen over the
                // previous activity.
                hideInput();
                goBack();
            }
        });
        // 编辑框的点击
        reply_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text box hides whichever panel is open, so the keyboard and a panel
                // are not shown together.
                stopAnimation();
                Util.setVisibility(currentView, View.GONE);
                Util.showSoftInput(v);
            }
        });
        // 菜单按钮的显示
        reply_add_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInput();
                // Does nothing if the menu is already the visible panel. Otherwise showMenu
                // recomputes the badge counts before showing it.
                if (!(reply_menu_container == currentView && reply_menu_container.getVisibility() == View.VISIBLE)) {
                    showMenu();
                }
            }
        });

        // 表情按钮的点击
        reply_emoji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInput();
                if (!(emoji_add_tool == currentView && emoji_add_tool.getVisibility() == View.VISIBLE)) {
                    // The face helper is built once, on the first emoji tap, and reused for the
                    // rest of the activity's life.
                    if (mFaceHelper == null) {
                        mFaceHelper = new EmojiSelectFaceHelper(CommunityReplyEditActivity.this,
                                emoji_add_tool);
                        mFaceHelper.setFaceOperateListener(mOnFaceOperateListener);
                    }

                    showView(emoji_add_tool);
                }
            }
        });

        // 回复
        reply_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        // 图片附件的点击
        reply_pic_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInput();
                // With at least one picture already chosen, the grid opens directly, and new
                // pictures are added through its trailing add cell. With none, the picker dialog
                // opens first.
                if (Bimp.drr.size() > 0) {
                    showView(result_pic_rl);
                } else {
                    showChoice();
                }
            }
        });

        // 视频附件的点击
        reply_video_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInput();
                // Video and voice exclude each other. An existing video reopens its preview, an
                // existing voice recording only shows a toast, and with neither the video picker
                // opens.
                if (!TextUtils.isEmpty(videoUrl)) {
                    Util.setVisibility(video_item_iv_fl, View.VISIBLE);
                    if (!TextUtils.isEmpty(video_filepath)) {
                        ImageLoaderUtil.loadingImg(mContext, new File(video_filepath), video_item_iv, ImageLoaderUtil.loading_50);
                    }
                    showView(result_video_rl);
                } else if (!TextUtils.isEmpty(audioUrl)) {
                    DDToast.showToast(mContext, "为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
                } else
                    onUploadVideoAction();
            }
        });

        // 删除视频附件
        video_item_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing both the source path and the thumbnail path drops the video from the
                // draft. showMenu then hides the video badge, because videoUrl is empty.
                videoUrl = "";
                video_filepath = "";
                showMenu();
            }
        });

        // 音频附件的点击
        reply_voice_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInput();
                if (!TextUtils.isEmpty(audioUrl)) {
                    // duration holds milliseconds as text, so "65000" becomes 65 seconds for
                    // getAudioTime. Text that is not a number blanks the label instead of failing.
                    if (!TextUtils.isEmpty(duration)) {
                        try {
                            result_voice_center_tv.setText(DataConvertUtil.getAudioTime(Long.parseLong(duration) / 1000));
                        } catch (NumberFormatException e) {
                            result_voice_center_tv.setText("");
                            e.printStackTrace();
                        }
                    }
                    showView(result_voice_rl);
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    DDToast.showToast(mContext, "为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
                } else {
                    // No media attached yet, so the recorder panel opens.
                    showView(voice_rl);
                }
            }
        });

        // 按住录音
        voice_iv.setOnStartListener(new CommunityVoiceImageView.OnStartListener() {

            @Override
            public void onStartRecord() {
                // Shows the microphone overlay and spins the record button with mRotateAnim until
                // cancel, touch-up or finish clears it.
                Util.setVisibility(voice_micro, View.VISIBLE);
                voice_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.community_reply_recording));
                voice_iv.startAnimation(mRotateAnim);
            }
        });

        voice_iv.setOnCancelListener(new CommunityVoiceImageView.OnCancelListener() {

            @Override
            public void onCancel() {
                voice_iv.clearAnimation();
                Util.setVisibility(voice_micro, View.GONE);
                voice_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.community_reply_record));
            }
        });

        voice_iv.setOnTouchUpListener(new CommunityVoiceImageView.OnTouchUpListener() {

            @Override
            public void onTouchUp() {
                voice_iv.clearAnimation();
                Util.setVisibility(voice_micro, View.GONE);
                voice_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.community_reply_record));
            }
        });

        // 录音结束
        voice_iv.setOnFinishedRecordListener(new CommunityVoiceImageView.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath) {
                voice_iv.clearAnimation();
                Util.setVisibility(voice_micro, View.GONE);
                voice_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.community_reply_record));
                // The finished file's path goes into audioUrl, the same field used for upload,
                // playback and the menu badge.
                audioUrl = audioPath;
                // The raw record time is stored as text and divided by 1000 for the label. For
                // example, 12500 is stored as "12500" and shown as 12 seconds.
                duration = voice_iv.getRecordTime() + "";
                result_voice_center_tv.setText(DataConvertUtil.getAudioTime(voice_iv.getRecordTime() / 1000));
                showView(result_voice_rl);
            }
        });

        // Returning true reports the long press as handled, so nothing else reacts to it.
        voice_iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // 播放
        result_voice_left_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button look is flipped from isPlaying first, and playRecord then picks the
                // service command from state. The two flags are updated separately.
                if (isPlaying) {
                    renewPlaybtForPause();
                } else {
                    renewPlaybtForStart();
                }
                playRecord();
            }
        });

        // 删除音频
        result_voice_right_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A sound that is playing is paused through the STOP message before the recording
                // is dropped. The draft's audio fields are then emptied and the recorder panel
                // shown again.
                if ("play".equals(state) || "playing".equals(state)) {
                    handler.sendEmptyMessage(STOP);
                }
                voice_iv.clearAnimation();
                Util.setVisibility(voice_micro, View.GONE);
                voice_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.community_reply_record));
                audioUrl = "";
                duration = "";
                result_voice_center_tv.setText("");
                renewVoiceIv();
                showView(voice_rl);
            }
        });
    }

    /**
     * Shows the playing look: it sets isPlaying, starts the frame animation in the center image
     * and switches both icons and the label to the pause version.
     */
    private void renewPlaybtForStart() {
        isPlaying = true;
        startAnim();
        DDImageLoader.loadImage(mContext, R.drawable.community_reply_stop, result_voice_left_iv);
        DDImageLoader.loadImage(mContext, R.drawable.community_reply_recording, voice_iv);
        result_voice_left_tv.setText("暂停");
    }

    /**
     * Opposite of renewPlaybtForStart: it clears isPlaying, stops the frames and restores the play
     * icon and label. It does not change the center image.
     */
    private void renewPlaybtForPause() {
        isPlaying = false;
        stopAnimation();
        DDImageLoader.loadImage(mContext, R.drawable.community_reply_play, result_voice_left_iv);
        result_voice_left_tv.setText("播放");
    }

    /**
     * 展示菜单
     */
    private void showMenu() {
        // Badges use INVISIBLE rather than GONE, so the badge views keep their place in the
        // layout. Pictures show their count, for example "3", while video and voice can only ever
        // show "1".
        if (Bimp.drr.size() > 0) {
            reply_pic_notice.setText(Bimp.drr.size() + "");
            Util.setVisibility(reply_pic_notice, View.VISIBLE);
        } else {
            Util.setVisibility(reply_pic_notice, View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            reply_video_notice.setText("1");
            Util.setVisibility(reply_video_notice, View.VISIBLE);
        } else {
            Util.setVisibility(reply_video_notice, View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(audioUrl)) {
            reply_voice_notice.setText("1");
            Util.setVisibility(reply_voice_notice, View.VISIBLE);
        } else {
            Util.setVisibility(reply_voice_notice, View.INVISIBLE);
        }

        showView(reply_menu_container);
    }

    /**
     * The null check lets showView and renewVoiceIv run safely before initVoice has created the
     * drawable.
     */
    private void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * The three frames are added to the same drawable on each call, so after n calls it holds 3n
     * frames of 500 ms each. With one-shot off, it loops until stopAnimation.
     */
    private void startAnim() {
        stopAnimation();
        for (int i = 0; i < res.length; i++) {
            animation.addFrame(mContext.getResources().getDrawable(res[i]), 500);
        }
        animation.setOneShot(false);
        result_voice_center_iv.setImageDrawable(animation);
        animation.start();
    }

    /**
     * Stops the frame loop and puts back the static recorded image. It is used whenever playback
     * ends, pauses or the recording is deleted.
     */
    private void renewVoiceIv() {
        stopAnimation();
        DDImageLoader.loadImage(mContext, R.drawable.community_reply_recorded, result_voice_center_iv);
    }

    /**
     * The one panel currently shown through showView, or null before the first call.
     */
    private View currentView;

    /**
     * Every panel switch goes through here, so at most one tracked panel is visible at a time. Any
     * playing frame animation is stopped on each switch.
     */
    private void showView(View view) {
        stopAnimation();
        Util.setVisibility(currentView, View.GONE);
        Util.setVisibility(view, View.VISIBLE);
        currentView = view;
    }

    /**
     * The trimmed text captured by onSubmit and read by requestFirst, so both see the same value.
     */
    private String content;

    /**
     * Text is required only when nothing is attached, so empty text with one picture still goes
     * ahead. The isUploading check blocks a second submit while a request is running, and the
     * connectivity check runs before the progress dialog opens.
     */
    private void onSubmit() {
        content = reply_edit.getText().toString().trim();
        if (Bimp.drr.size() > 0 || !TextUtils.isEmpty(audioUrl) || !TextUtils.isEmpty(videoUrl)) {
            hasAttachment = true;
        } else {
            hasAttachment = false;
            if (TextUtils.isEmpty(content)) {
                DDToast.showToast(mContext, "内容不能为空");
                return;
            }
        }
        // isUploading is reset only on the failure paths. On success the activity finishes, and
        // the flag goes with it.
        if (isUploading) {
            DDToast.showToast(mContext, "正在上传,请稍后...");
            return;
        } else if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.no_connection);
            return;
        }
        isUploading = true;
        upLoadDialog = CommunityProgress.showProgress(mContext, true);
        requestFirst();
    }


    /**
     * Builds the create URL by appending forum_id and complete_status as query text. Status 0
     * tells the server that attachments will follow in a later update, and 1 marks the post
     * complete.
     */
    private void requestFirst() {
        String status = "";
        if (hasAttachment)
            status = "&complete_status=0";
        else
            status = "&complete_status=1";
        String postNewURL = ConfigureUtils.getUrl("bbs_post_create") + "&forum_id=" + forum_id + status;
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(post_id)) {
            // post_fid links this post as a reply to the original post; it is left out when no id
            // was passed.
            mHashMap.put("post_fid", post_id);
        }

        // Location and content are sent only when non-empty, so an attachment-only reply has no
        // content field at all.
        String baidu_latitude = Variable.LAT;
        if (!TextUtils.isEmpty(baidu_latitude)) {
            mHashMap.put("baidu_latitude", baidu_latitude);
        }
        String baidu_longitude = Variable.LNG;
        if (!TextUtils.isEmpty(baidu_longitude)) {
            mHashMap.put("baidu_longitude", baidu_longitude);
        }
        if (!TextUtils.isEmpty(content)) {
            mHashMap.put("content", content);
        }
        DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(mContext);
        mDataRequestUtil.post(postNewURL, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // On a valid response, the order id needed by the later update is saved before
                // onPostCreated uses it. The dialog is dismissed after onPostCreated has already
                // called finish.
                if (ValidateHelper.isHogeValidData(mContext, response)) {
                    order_id = DDJsonUtils.parseJsonBykey(response, "order_id");
                    notice = DDJsonUtils.parseJsonBykey(response, "notice");
                    copywriting_credit = DDJsonUtils.parseJsonBykey(response, "copywriting_credit");
                    onPostCreated();
                    if (upLoadDialog != null) {
                        upLoadDialog.dismiss();
                        upLoadDialog = null;
                    }
                } else {
                    // An invalid response releases the submit lock so the user can try again.
                    isUploading = false;
                    if (upLoadDialog != null) {
                        upLoadDialog.dismiss();
                        upLoadDialog = null;
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A transport error shows the failure, closes the dialog and releases the submit
                // lock.
                ValidateHelper.showFailureError(mActivity, error);
                if (upLoadDialog != null) {
                    upLoadDialog.dismiss();
                    upLoadDialog = null;
                }
                isUploading = false;
            }
        }, mHashMap);
    }

    /**
     * With attachments, the upload service finishes the post and text-only feedback is skipped
     * here. Without attachments, the toast joins notice and credit, so "A" and "B" give "A，B", and
     * an empty notice with "B" gives "，B".
     */
    protected void onPostCreated() {
        if (hasAttachment) {
            requestUpdate();
        } else {
            String showText = "";
            if (!TextUtils.isEmpty(notice)) {
                showText = notice;
            }
            if (!TextUtils.isEmpty(copywriting_credit)) {
                showText += "，" + copywriting_credit;
            }
            DDToast.showToast(mContext, showText);
            Intent uploadIntent = new Intent();
            // Listeners for this action are told that a text-only reply succeeded, with an empty
            // backstr and type -1.
            uploadIntent.setAction("CommunityNote_Updata");
            uploadIntent.putExtra("upload_state", "success");
            uploadIntent.putExtra("backstr", "");
            uploadIntent.putExtra("type", -1);
            sendBroadcast(uploadIntent);
        }
        // submitted must be set before goBack so the draft is cleared rather than saved back into
        // editContent.
        submitted = true;
        goBack();
    }

    private void requestUpdate() {
        // The update URL reuses the forum id, and the service receives the same order_id the
        // create call returned, so it attaches media to that post.
        String postUpdateURL = ConfigureUtils.getUrl("bbs_post_update") + "&forum_id=" + forum_id;
        Intent intent = new Intent(CommunityReplyEditActivity.this, CommunityUploadService.class);
        intent.putExtra("id", order_id);
        intent.putExtra("uploadUrl", postUpdateURL);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("audioUrl", audioUrl);
        intent.putExtra("duration", duration);
        intent.putExtra("post_fid", post_id);
        intent.putExtra("forum_id", forum_id);
        // The shared Bimp.drr list itself is passed as the picture list rather than a copy.
        ArrayList<String> picUrlList = Bimp.drr;
        intent.putStringArrayListExtra("picUrlList", picUrlList);
        intent.putExtra("buttonColor", buttonColor);
        // isMainPost false marks this upload as a reply, not a new thread.
        intent.putExtra("isMainPost", false);
        // The service is started right before the activity finishes, so the upload carries on
        // without this screen.
        startService(intent);
    }

    /**
     * Submit lock; see onSubmit and the response handlers for when it is set and cleared.
     */
    private boolean isUploading = false;

    /**
     * Option 0 opens the camera, writing to a file named from the current time to the second.
     * Option 1 opens the multi-image selector with a cap of 10, the same cap the grid's add cell
     * uses. Both switch to the picture grid at once, before any result arrives.
     */
    @SuppressLint("SimpleDateFormat")
    protected void showChoice() {
        MMAlert.showAlert(mContext, "选择图片", getResources().getStringArray(R.array.select_img_item), null, new MMAlert.OnAlertSelectId() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        // imgPath is static and is read back in onActivityResult when the camera
                        // returns, which adds this exact path to Bimp.drr.
                        imgPath = StorageUtils.getPath(DDApplication.getApp()) + df.format(new Date()) + ".jpg";
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                        startActivityForResult(intent, IMAGE_CAPTURE_CODE);
                        showView(result_pic_rl);
                        break;
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putInt(CameraConfig.camera_button_color, buttonColor);
                        bundle.putInt(CameraConfig.camera_image_max_num, 10);
                        Go2Util.go2ImagesSelection(mContext, bundle);
                        showView(result_pic_rl);
                        break;
                }

            }
        });
    }

    /**
     * Request codes matched in onActivityResult. IMAGE_CODE is accepted there but does nothing.
     */
    private final static int IMAGE_CAPTURE_CODE = 11;
    private final static int VIDEO_CAPTURE_CODE = 12;
    private final static int IMAGE_CODE = 21;
    private final static int VIDEO_CODE = 22;


    private void onUploadVideoAction() {
        MMAlert.showAlert(mContext, "选择视频", getResources().getStringArray(R.array.select_img_item), null, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(intent, VIDEO_CAPTURE_CODE);
                        } catch (Exception e) {
                            DDToast.showToast(mContext, "该设备没有相机");
                        }
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("video/*");
                        intent.putExtra("return-data", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, VIDEO_CODE);
                        break;
                }
            }
        });
    }

    /**
     * Static, so the path chosen before launching the camera is still there when the result comes
     * back.
     */
    private static String imgPath;
    private EmojiSelectFaceHelper mFaceHelper;

    /**
     * Selected emoji text is always appended at the end, wherever the cursor was, and the cursor
     * is then moved to the end. Deleting a face does nothing here.
     */
    EmojiSelectFaceHelper.OnFaceOperateListener mOnFaceOperateListener = new EmojiSelectFaceHelper.OnFaceOperateListener() {
        @Override
        public void onFaceSelected(String parseEmojiStr) {
            reply_edit.setText(reply_edit.getText() + parseEmojiStr);
            reply_edit.setSelection(reply_edit.length());
        }

        @Override
        public void onFaceDeleted() {

        }
    };

    /**
     * The thumbnail is written to disk on a background task; SavePicTask then shows the video
     * preview.
     */
    private void savePic(Bitmap mBitmap) {
        DDAsyncTask.with(CommunityReplyEditActivity.this).params(mBitmap).submit(new SavePicTask());
    }

    // 处理拍照及视频选择的返回结果
    @SuppressLint("InlinedApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled or failed camera or picker leaves the draft
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case IMAGE_CAPTURE_CODE:
                        // Depends on showChoice having set imgPath before the camera opened. The
                        // grid is refreshed so the new photo shows at once.
                        Bimp.drr.add(imgPath);
                        gridViewAdapter.update();
                        break;
                    case IMAGE_CODE:
                        break;
                    case VIDEO_CAPTURE_CODE:
                        if (data == null) {
                            return;
                        }
                        Bitmap mBitmap = null;
                        try {
                            // Save the video file path to videoUrl
                            String[] proj = new String[]{MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DATA};
                            // The capture URI is resolved to its media id and file path. Any
                            // failure here, a null cursor, or an id that is not a number lands in
                            // the catch, which clears videoUrl.
                            Cursor cursor = cr.query(data.getData(), proj, null, null, null);
                            cursor.moveToFirst();
                            String _id = cursor.getString(cursor.getColumnIndex(proj[0]));
                            videoUrl = cursor.getString(cursor.getColumnIndex(proj[1]));
                            cursor.close();
                            long videoId = Long.parseLong(_id);
                            // A video is accepted only if a thumbnail can be made. Without one,
                            // videoUrl is reset so no half-set attachment stays in the draft.
                            mBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                            if (mBitmap != null)
                                savePic(mBitmap);
                            else
                                videoUrl = "";
                        } catch (Exception e) {
                            DDToast.showToast(mContext, "视频资源错误，请进入媒体库选择");
                            videoUrl = "";
                        }
                        break;
                    case VIDEO_CODE:

                        if (data != null) {
                            try {

                                String[] proj = new String[]{MediaStore.Video.Media._ID,
                                        MediaStore.Video.Media.DATA};
                                Bitmap mVideoBitmap = null;
                                if (data.getData() != null && data.getData().toString().startsWith("file:///")) {
                                    videoUrl = data.getData().toString().split("///")[1];
                                    mVideoBitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

                                } else {
                                    String _id = "";
                                    Cursor cursor = cr.query(data.getData(),
                                            proj, null, null, null);
                                    // From KitKat on, the path and id come from ImagePathUtil, and
                                    // the id falls back to the cursor's _ID when empty. The path
                                    // from ImagePathUtil is kept either way.
                                    if (mIsKitKat) {
                                        videoUrl = ImagePathUtil.getPath(mContext, data.getData());
                                        _id = ImagePathUtil.getSelectionId();
                                        if (TextUtils.isEmpty(_id)) {
                                            if (cursor == null) {
                                                DDToast.showToast(mContext, "视频选择不正确");
                                                return;
                                            } else {
                                                cursor.moveToFirst();
                                                _id = cursor.getString(cursor.getColumnIndex(proj[0]));
                                                cursor.close();
                                            }
                                        }

                                    } else {
                                        // Before KitKat, both id and path come only from the
                                        // content resolver, and a null cursor ends the selection
                                        // with a toast.
                                        if (cursor == null) {
                                            DDToast.showToast(mContext, "视频选择不正确");
                                            return;
                                        }
                                        cursor.moveToFirst();
                                        _id = cursor.getString(cursor.getColumnIndex(proj[0]));
                                        videoUrl = cursor.getString(cursor.getColumnIndex(proj[1]));
                                        cursor.close();
                                    }
                                    // Without an id no thumbnail is requested, so the check below
                                    // rejects the selection.
                                    if (!TextUtils.isEmpty(_id)) {
                                        long videoId = Long.parseLong(_id);
                                        mVideoBitmap = MediaStore.Video.Thumbnails.getThumbnail(
                                                cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND,
                                                null);


                                    }
                                }
                                // As with capture, a missing thumbnail means the video is refused
                                // and videoUrl cleared.
                                if (mVideoBitmap != null)
                                    savePic(mVideoBitmap);
                                else {
                                    DDToast.showToast(mContext, "视频选择不正确");
                                    videoUrl = "";
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                videoUrl = "";
                            }
                        }
                        break;
                }
                break;
        }
    }

    private GridViewAdapter gridViewAdapter;

    /**
     * Saves the video thumbnail as a JPEG at quality 100 under fileDir, named by the time to the
     * second. It sets the static video_filepath from the worker thread, before onPostExecute reads
     * it on the main thread.
     */
    class SavePicTask extends TaskAdapter<String> {

        @Override
        public String doInBackground(Object... params) {
            String result = "";
            Bitmap mBitmap = (Bitmap) params[0];
            video_filepath = fileDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
            File file = new File(video_filepath);
            try {
                FileOutputStream fout = new FileOutputStream(file.getPath());
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
                result = "Handler Success";
            } catch (Exception e) {
                e.printStackTrace();
                result = "Handler Fail";
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            showView(result_video_rl);
            ImageLoaderUtil.loadingImg(mContext, new File(video_filepath), video_item_iv, ImageLoaderUtil.loading_50);
        }
    }

    /**
     * The grid's item positions map straight onto Bimp.drr indexes. Any position at or past the
     * list size is the trailing add cell and opens the picker, while other positions open the
     * preview with the full path array and the tapped index.
     */
    private void initGridView() {
        gridViewAdapter = new GridViewAdapter(CommunityReplyEditActivity.this);
        gridViewAdapter.update();
        result_pic_gridview.setAdapter(gridViewAdapter);
        result_pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position >= Bimp.drr.size()) {
                    showChoice();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(CameraConfig.camera_current_position, position);
                    bundle.putSerializable("urls", Bimp.drr.toArray(new String[Bimp.drr.size()]));
                    bundle.putInt("position", position);
                    Go2Util.go2ImagesPreview(mContext, bundle);
                }
            }
        });
    }

    /**
     * Reads Bimp.drr directly on each call instead of keeping its own copy, so update() is enough
     * after any change to that list.
     */
    private class GridViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public GridViewAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void update() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One cell more than the number of pictures, so the last position is always the add
            // cell; for example, 3 pictures give 4 cells.
            return Bimp.drr.size() + 1;
        }

        /**
         * Items and ids are not used; the click handler and getView work from the position alone.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.community_replyedit_pic_item, parent, false);
                holder = new ViewHolder();
                holder.grid_item_image = (ImageView) convertView.findViewById(R.id.grid_item_image);
                // Each cell is a square 0.222 of Variable.WIDTH wide. initViewSize makes the grid
                // panel tall enough for three such rows.
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams((int) (Variable.WIDTH * 0.222), (int) (Variable.WIDTH * 0.222));
                holder.grid_item_image.setLayoutParams(params);
                holder.grid_item_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.grid_item_isselected = (ImageView) convertView.findViewById(R.id.grid_item_isselected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A picture cell shows the image and its delete badge. The add cell shows the add icon
            // only while fewer than 10 pictures exist, so with 10 pictures the cell at position 10
            // has its image hidden.
            if (position < Bimp.drr.size() && position >= 0) {
                Util.setVisibility(holder.grid_item_image, View.VISIBLE);
                Util.setVisibility(holder.grid_item_isselected, View.VISIBLE);
                ImageLoaderUtil.loadingImg(context, new File(Bimp.drr.get(position)), holder.grid_item_image, ImageLoaderUtil.loading_50);
            } else {
                Util.setVisibility(holder.grid_item_isselected, View.GONE);
                if (position == Bimp.drr.size() && Bimp.drr.size() < 10) {
                    Util.setVisibility(holder.grid_item_image, View.VISIBLE);
                    ImageLoaderUtil.loadingImg(context, R.drawable.community_reply_pic_add, holder.grid_item_image, R.drawable.community_reply_pic_add);
                } else {
                    Util.setVisibility(holder.grid_item_image, View.GONE);
                }
            }

            // The listener is re-bound on each getView with that call's position, so a recycled
            // view deletes the index it now shows. Removing shifts the later pictures down one,
            // and update redraws them.
            holder.grid_item_isselected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bimp.drr.remove(position);
                    gridViewAdapter.update();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public ImageView grid_item_image;
            public ImageView grid_item_isselected;
        }
    }

    /**
     * Frames for the playback animation, played in this order by startAnim.
     */
    private int[] res = { // 播放动画的帧
            R.drawable.community_voice01, R.drawable.community_voice02, R.drawable.community_reply_recorded};

    private void initVoice() {
        // fileDir receives saved thumbnails, and dir receives the recording. Both resolve to the
        // same StorageUtils path, and both are created if missing.
        fileDir = StorageUtils.getPath(mContext);
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        dir = new File(StorageUtils.getPath(this));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (dir != null) {
            // The file name is fixed from the time at setup, so every recording in one activity
            // instance uses this one path.
            voice_iv.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".aac");
        }
        voice_iv.setRecordType(CommunityVoiceImageView.AAC);
        voice_iv.setShowDialog(false);
        voice_iv.setLongClickable(true);
        animation = new AnimationDrawable();
        // The record button spins a full turn about its own center every 2 seconds at constant
        // speed.
        mRotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setDuration(2000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        // It repeats without end, and the spin stops only when clearAnimation() is called at the
        // end of a recording or on cancel.
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setFillAfter(true);
        // The receivers are registered here and unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver();
    }

    // 初始化布局大小
    private void initViewSize() {
        // Sizes are fractions of Variable.WIDTH, cut down to whole pixels. With 720 they give 58,
        // 28, 120, 193 and 662.
        int size_008125 = (int) (Variable.WIDTH * 0.08125);
        int size_004 = (int) (Variable.WIDTH * 0.04);
        int size_0168 = (int) (Variable.WIDTH * 0.168);
        int size_0269 = (int) (Variable.WIDTH * 0.269);
        int size_092 = (int) (Variable.WIDTH * 0.92);
        android.widget.RelativeLayout.LayoutParams add_params = (android.widget.RelativeLayout.LayoutParams) reply_add_menu.getLayoutParams();
        add_params.width = size_008125;
        add_params.height = size_008125;
        reply_add_menu.setLayoutParams(add_params);
        android.widget.RelativeLayout.LayoutParams emoji_params = (android.widget.RelativeLayout.LayoutParams) reply_emoji.getLayoutParams();
        emoji_params.width = size_008125;
        emoji_params.height = size_008125;
        reply_emoji.setLayoutParams(emoji_params);
        android.widget.LinearLayout.LayoutParams size_params = new android.widget.LinearLayout.LayoutParams(size_0168, size_0168);
        reply_pic.setLayoutParams(size_params);
        reply_pic_rl.getLayoutParams().width = size_0168;
        Util.setVisibility(reply_pic_rl, View.VISIBLE);
        // Only the picture entry is shown in the attachment menu; the video and voice entries are
        // hidden here.
        Util.setVisibility(reply_video_rl, View.GONE);
        Util.setVisibility(reply_voice_rl, View.GONE);

        // Each badge sits at the top right of its menu icon, shifted left by half its own size.
        // Each next badge is 28dp plus one icon width further right.
        int margin_left01 = Util.dip2px(10) + size_0168 - size_004 / 2;
        int margin_left02 = Util.dip2px(28) + margin_left01 + size_0168;
        int margin_left03 = Util.dip2px(28) + margin_left02 + size_0168;
        int margin_top = Util.dip2px(25) - size_004 / 2;
        android.widget.RelativeLayout.LayoutParams pic_notice_params = (android.widget.RelativeLayout.LayoutParams) reply_pic_notice.getLayoutParams();
        pic_notice_params.width = size_004;
        pic_notice_params.height = size_004;
        pic_notice_params.setMargins(margin_left01, margin_top, 0, 0);
        reply_pic_notice.setLayoutParams(pic_notice_params);
        android.widget.RelativeLayout.LayoutParams video_notice_params = (android.widget.RelativeLayout.LayoutParams) reply_video_notice.getLayoutParams();
        video_notice_params.width = size_004;
        video_notice_params.height = size_004;
        video_notice_params.setMargins(margin_left02, margin_top, 0, 0);
        reply_video_notice.setLayoutParams(video_notice_params);
        android.widget.RelativeLayout.LayoutParams voice_notice_params = (android.widget.RelativeLayout.LayoutParams) reply_voice_notice.getLayoutParams();
        voice_notice_params.width = size_004;
        voice_notice_params.height = size_004;
        voice_notice_params.setMargins(margin_left03, margin_top, 0, 0);
        reply_voice_notice.setLayoutParams(voice_notice_params);

        android.widget.RelativeLayout.LayoutParams voice_iv_params = (android.widget.RelativeLayout.LayoutParams) voice_iv.getLayoutParams();
        voice_iv_params.height = size_0269;
        voice_iv_params.width = size_0269;
        voice_iv.setLayoutParams(voice_iv_params);

        android.widget.RelativeLayout.LayoutParams result_voice_params = (android.widget.RelativeLayout.LayoutParams) result_voice_center_iv.getLayoutParams();
        result_voice_params.height = size_0269;
        result_voice_params.width = size_0269;
        result_voice_center_iv.setLayoutParams(result_voice_params);
        // The microphone overlay keeps a 53 by 92 shape scaled to the 258 base of the record
        // button. For 193, that gives 39 by 68.
        int size_micro_width = size_0269 * 53 / 258;
        int size_micro_height = size_0269 * 92 / 258;
        voice_micro.getLayoutParams().height = size_micro_height;
        voice_micro.getLayoutParams().width = size_micro_width;
        video_item_iv_fl.getLayoutParams().width = size_092;
        // The video preview frame is 16:9, so a width of 662 gives a height of 372.
        video_item_iv_fl.getLayoutParams().height = size_092 * 9 / 16;
        // Three rows of grid cells plus 20dp. With a width of 720 that is 159 times 3, or 477
        // pixels, plus the padding.
        result_pic_rl.getLayoutParams().height = (int) (Variable.WIDTH * 0.222) * 3 + Util.dip2px(20);
    }

    /**
     * An unsent reply keeps its trimmed text in editContent, and its attachments stay in the
     * static fields and Bimp.drr for the next visit. After a submit, everything is wiped through
     * clearData. It finishes with no transition animation.
     */
    public void goBack() {

        stopAnimation();
        if (!submitted) {
            editContent = reply_edit.getText().toString().trim();
        } else {
            clearData();
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Static draft state shared by every instance of this screen for the life of the process.
     * duration starts as null rather than empty, which the TextUtils.isEmpty checks accept.
     */
    static String editContent = "";
    static String videoUrl = "";
    static String video_filepath = "";
    static String audioUrl = "";
    static String duration;

    /**
     * Resets every static draft field and empties the shared picture list through
     * Bimp.clearContainer.
     */
    static void clearData() {
        editContent = "";
        videoUrl = "";
        video_filepath = "";
        audioUrl = "";
        duration = "";
        Bimp.clearContainer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pictures picked in the selector activity are added to Bimp.drr while this screen is
        // paused, so the grid is redrawn on return if it is the open panel.
        if (currentView == result_pic_rl) {
            gridViewAdapter.update();
        }
    }

    @Override
    protected void onStop() {
        // Asks for the keyboard to be hidden when the window comes back, instead of reopening it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void hideInput() {
        // peekDecorView returns null if the window has no decor yet, and then there is no keyboard
        // to hide.
        final View v = mActivity.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack so the draft is saved or cleared. Every key returns true, so no
        // key event reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return true;
    }

    private void setFullScreen() {
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only the window width is set, to the display width; the height keeps its current value.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        // Passing false stops AudioService, so playback does not go on after this screen is gone.
        unregisterReceiver(false);
        super.onDestroy();
    }

    /**
     * Chooses the service command from state. Empty or null starts playback, play or playing
     * pauses, and pause or stop resumes. Any other value, or a missing audio path, resets the
     * button and shows a toast.
     */
    private void playRecord(){
        if (!TextUtils.isEmpty(audioUrl)) {
            if (TextUtils.isEmpty(state)) {
                handler.sendEmptyMessage(PLAY);
            } else if ("play".equals(state) || "playing".equals(state)) {
                handler.sendEmptyMessage(PAUSE);
            } else if ("pause".equals(state) || "stop".equals(state)) {
                handler.sendEmptyMessage(PLAYING);
            } else {

                renewPlaybtForStart();
                DDToast.showToast(mContext, "请选择要播放的音频");
            }
        } else {
            renewPlaybtForStart();
            DDToast.showToast(mContext, "播放地址不存在");
        }
    }

    /**
     * The last known playback stage, either set by the handler or copied from the service's state
     * broadcast.
     */
    private String state;

    /**
     * Every command starts AudioService with a "state" extra. Only play and resume also send the
     * file path, since pause acts on what is already loaded.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:
                    Intent play_intent = new Intent(mContext, AudioService.class);
                    play_intent.putExtra("state", "play");
                    play_intent.putExtra("url", audioUrl);
                    mContext.startService(play_intent);
                    state = "play";
                    break;
                case PLAYING:
                    Intent playing_intent = new Intent(mContext, AudioService.class);
                    playing_intent.putExtra("state", "playing");
                    playing_intent.putExtra("url", audioUrl);
                    mContext.startService(playing_intent);
                    state = "playing";
                    break;
                case PAUSE:
                    Intent pause_intent = new Intent(mContext, AudioService.class);
                    pause_intent.putExtra("state", "pause");
                    mContext.startService(pause_intent);
                    state = "pause";
                    break;
                case STOP:
                    Intent stop_intent = new Intent(mContext, AudioService.class);
                    // STOP sends the same "pause" command as PAUSE and leaves state at "pause", so
                    // a later play resumes instead of starting again.
                    stop_intent.putExtra("state", "pause");
                    mContext.startService(stop_intent);
                    state = "pause";
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Message codes for the handler, and nothing else uses them.
     */
    private static final int PLAY = 0;
    private static final int PLAYING = 1;
    private static final int PAUSE = 2;
    private static final int STOP = 3;

    private MediaStateBroadcastReceiver stateReceiver;
    private TelephoneBroadcastReceiver telReceiver;
    private CompleteBroadCastReceiver completeReceiver;

    /**
     * Each action string is the app's package name plus a suffix, so only broadcasts sent with
     * that exact action arrive. All three are registered on this activity's context.
     */
    public void registerReceiver() {
        telReceiver = new TelephoneBroadcastReceiver();
        IntentFilter filter2 = new IntentFilter(mContext.getPackageName() + ".telephone");
        mContext.registerReceiver(telReceiver, filter2);

        stateReceiver = new MediaStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter(mContext.getPackageName() + ".media.state");
        mContext.registerReceiver(stateReceiver, filter);

        completeReceiver = new CompleteBroadCastReceiver();
        IntentFilter filter3 = new IntentFilter(mContext.getPackageName() + ".complete");
        mContext.registerReceiver(completeReceiver, filter3);
    }

    /**
     * true keeps playback running and only warns when playing off Wi-Fi, while false stops the
     * audio service outright.
     */
    public void unregisterReceiver(boolean needPlayBack) {
        if (telReceiver != null) {
            mContext.unregisterReceiver(telReceiver);
        }
        if (stateReceiver != null) {
            mContext.unregisterReceiver(stateReceiver);
        }
        if (completeReceiver != null) {
            mContext.unregisterReceiver(completeReceiver);
        }
        if (!needPlayBack) {
            mContext.stopService(new Intent(mContext, AudioService.class));
        } else {
            if (!Util.isWifiActive(mContext) && AudioService.playing) {
                DDToast.showToast(mContext, R.string.audio_playing_tip);
            }
        }
    }

    /**
     * When a sound ends, state is cleared so the next tap sends PLAY and starts it from the
     * beginning.
     */
    private class CompleteBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            state = "";
            renewVoiceIv();
            renewPlaybtForPause();
        }
    }

    /**
     * The broadcast must carry a "state" extra. A missing one leaves state null, and the first
     * equals call then throws.
     */
    private class MediaStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            state = intent.getStringExtra("state");
            // Pause and stop both restore the idle look, while playing restores the playing look.
            if (state.equals("pause")) {
                renewVoiceIv();
                renewPlaybtForPause();
            }
            if (state.equals("playing")) {
                renewPlaybtForStart();
            }
            if (state.equals("stop")) {
                renewVoiceIv();
                renewPlaybtForPause();
            }
        }
    }

    /**
     * Only the center image and state change here, while isPlaying and the play button keep their
     * values. If isPlaying is still true, the next tap first runs renewPlaybtForPause and then
     * playRecord sends PLAYING.
     */
    private class TelephoneBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            renewVoiceIv();
            state = "pause";
        }

    }

    /**
     * Built once in initVoice. The same AnimationDrawable is reused on every play and gains frames
     * on each startAnim call.
     */
    private Animation mRotateAnim; // 录音时按钮的旋转动画
    private AnimationDrawable animation;//语音动画Drawable

    /**
     * Accent colour read from the module config in onCreate and passed on to the image selector
     * and the upload service.
     */
    private int buttonColor;
    private View mContentView;
    private File dir;
    protected String fileDir;
}
