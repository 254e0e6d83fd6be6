/*
 * Shows a screen that slides in from the bottom where the user types a reply to a post, or to one
 * comment on it, and sends it to the bbs_post_comment address. The "extra" bundle supplies the
 * post id, whether this is a reply to a comment, the target reply id and the username. initViews
 * wires close, submit and a text watcher; submit needs non-empty text and a connection, then
 * createComment posts through DataRequestUtil. On success the screen sets a result and broadcasts
 * "CommunityNote_Updata" so the earlier page can update; every response path closes the screen.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.ValidateHelper;

import java.util.HashMap;

/**
 * 评论回复
 */
public class CommunityReplyActivity extends Activity {
    private EditText mContent;
    private DDTextView mSubmitTv;
    private DDTextView mCloseView;
    //关闭
    private LinearLayout mCloseLayout;

    //提交评论
    private LinearLayout mSubmitLayout;
    private DDTextView mTitle;
    private Context mContext;
    private DataRequestUtil mDataRequestUtil;
    private String content;
    private String post_id;
    private String reply_id;
    private boolean sendReply;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.community_reply);
        // Must run before initViews, which reads username to build the title.
        getIntentData();
        initViews();
        // Set after the listeners exist; it is used only on submit and in onDestroy, both of which
        // come later.
        mDataRequestUtil = DataRequestUtil.getInstance(mContext);
    }

    private void getIntentData() {
        // The launching intent must carry a Bundle under "extra"; if it is missing, bundle is null
        // and the next line throws.
        Bundle bundle = getIntent().getBundleExtra("extra");
        post_id = bundle.getString("id");
        // Is false when the key is absent, which sends a plain comment on the post.
        sendReply = bundle.getBoolean("sendReply");
        reply_id = bundle.getString("reply_id");
        username = bundle.getString("username");

    }

    /**
     * 
     * (通知前一个页面更新)
     */
    private void sendBroad(String state, boolean isAddNum) {
        // Receivers of this action read upload_state and isAddComnum; the only call here passes
        // "success" and true after a reply is sent.
        Intent uploadIntent = new Intent();
        uploadIntent.setAction("CommunityNote_Updata");
        uploadIntent.putExtra("upload_state", state);
        uploadIntent.putExtra("isAddComnum", isAddNum);
        sendBroadcast(uploadIntent);
    }

    private void initViews() {
        mSubmitTv = (DDTextView) findViewById(R.id.comment_submit_to);
        mSubmitTv.setEnabled(true);
        mCloseView = (DDTextView) findViewById(R.id.comment_cancle_btn);
        mSubmitLayout = (LinearLayout) findViewById(R.id.comment_submit_to_layout);
        mCloseLayout = (LinearLayout) findViewById(R.id.comment_cancle_btn_layout);
        mTitle = (DDTextView) findViewById(R.id.share_title);
        // With a username the title reads "回复" followed by the name; without one it is just "回复".
        if (!TextUtils.isEmpty(username)) {        //区分回复主楼与子楼
            mTitle.setText("回复" + username);
        } else {
            mTitle.setText("回复");
        }
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();

            }
        });
        mSubmitLayout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // An empty input makes the tap do nothing, and offline input shows a toast without
                // sending.
                if (!TextUtils.isEmpty(mContent.getText().toString())) {
                    if (!DDUtil.isConnected()){
                        DDToast.showToast(mContext, R.string.no_connection);
                        return;
                    }
                    createComment();
                }
            }
        });

        mContent = (EditText) findViewById(R.id.comment_edit_input);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps content in step with the input; the submit label turns #696969 while there
                // is text and #acacac when empty.
                content = mContent.getText().toString();
                if (content != null && content.length() > 0) {
                    mSubmitTv.setTextColor(Color.parseColor("#696969"));
                } else {
                    mSubmitTv.setTextColor(Color.parseColor("#acacac"));
                }

            }
        });
    }

    public void goBack() {
        finish();
        // Plays the entry animation pair in reverse so the screen slides back down.
        overridePendingTransition(R.anim.push_bottom_out, R.anim.push_bottom_in);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view consumes, such as one outside the input area, closes the screen
        // without the slide-out animation.
        finish();
        return true;
    }

    /**
     * 
     * (回复)
     */
    private void createComment() {
        content = mContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            DDToast.showToast(mContext, R.string.create_comment_content);
        } else {
            // Both submit views stay disabled so repeat taps cannot send twice; they are never
            // re-enabled because every response closes the screen.
            mSubmitTv.setEnabled(false);
            mSubmitLayout.setEnabled(false);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("post_id", post_id);
            params.put("content", content);

            // Location comes from the shared Variable values; address is always sent empty.
            params.put("baidu_longitude", Variable.LNG);
            params.put("baidu_latitude", Variable.LAT);
            params.put("address", "");

            // Only a reply to a comment carries reply_id; without it the server receives a
            // top-level comment on post_id.
            if (sendReply) {//如果存在sendReply字段，则说明回复评论
                params.put("reply_id", reply_id);
            }
            String url = ConfigureUtils.getUrl("bbs_post_comment");
            mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    if (ValidateHelper.isHogeValidData(mContext, response)) {
                        DDToast.showToast(mContext, "发送成功");
                        // Gives the caller CommunityPostDetailActivity.POSTCREATECALLBACK as the
                        // result code.
                        setResult(CommunityPostDetailActivity.POSTCREATECALLBACK);
                        sendBroad("success", true);
                    } else {
                        // ErrorText is shown first and ErrorCode only as a fallback, with the text
                        // "null" treated as missing: ErrorText "null" and ErrorCode "401" show
                        // "401".
                        if (response.contains("ErrorText") || response.contains("ErrorCode")) {//错误信息
                            String eText = DDJsonUtils.parseJsonBykey(response, "ErrorText");
                            String eCode = DDJsonUtils.parseJsonBykey(response, "ErrorCode");
                            if (!TextUtils.isEmpty(eText) && !TextUtils.equals(eText, "null")) {
                                DDToast.showToast(mContext, eText);
                            } else if (!TextUtils.isEmpty(eCode) && !TextUtils.equals(eCode, "null")) {
                                DDToast.showToast(mContext, eCode);
                            }
                        }
                    }
                    // Runs whether or not the response was valid.
                    goBack();
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    ValidateHelper.showFailureError(CommunityReplyActivity.this, error);
                    DDToast.showToast(mContext, "发送失败");
                    goBack();
                }
            }, params);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataRequestUtil != null) {
            // Cancels requests made for this context, so a pending reply is dropped when the
            // screen goes away.
            mDataRequestUtil.cancel(mContext);
        }
    }


}
