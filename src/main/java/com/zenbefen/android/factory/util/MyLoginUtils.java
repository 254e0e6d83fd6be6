/*
 * Sends users to the login screen and, once the app broadcasts updated user info, copies the
 * member id into the community user variables and runs one pending callback. A single instance
 * from getInstance owns the receiver and the pending listener. A screen must call register before
 * the broadcast arrives and unregister when it is done. The static goLogin overloads only show a
 * prompt and open login, with no callback.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.R;

public class MyLoginUtils {
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.equals(action, DDConstants.ACTION_USER_INFO)) {
                // The variables are refreshed only when the user is signed in, but the pending
                // listener below runs on any user-info broadcast.
                if (DDMemberManager.isLogin()) {
                    Variable.SETTING_USER_TOKEN = DDMemberManager.getMemberId();
                    Variable.SETTING_USER_ID = DDMemberManager.getMemberId();
                }

                // The listener is taken before it runs, so it runs once for one sign-in however
                // many screens registered the receiver.
                ILoginListener pending = listener;
                listener = null;
                if (pending != null) {
                    pending.onLoginSuccess();
                }
            }
        }
    };

    private static MyLoginUtils mInstance;

    public static MyLoginUtils getInstance() {
        // Created on first use and shared after that.
        if (mInstance == null) {
            mInstance = new MyLoginUtils();
        }
        return mInstance;
    }

    public static void goLogin(Context mContext) {
        DDToast.showToast(mContext, "请先登录");
        DDController.goToLogin(mContext);
    }

    public static void goLogin(Activity activity) {
        DDToast.showToast(activity, "请先登录");
        DDController.goToLogin(activity);
    }

    public void goLogin(Activity activity, ILoginListener listener) {
        goLogin(activity, listener, true);
    }

    /**
     * Stores the listener for the next user-info broadcast, replacing any earlier one that has not
     * run yet.
     */
    public void goLogin(Activity activity, ILoginListener listener, boolean needToast) {
        this.listener = listener;
        if (needToast)
            DDToast.showToast(activity, "请先登录");
        DDController.goToLogin(activity);
    }

    public void goLoginGo2(final Activity activity, final String classname, final Bundle bundle) {
        // An empty token is treated as signed out, and the destination then opens only after login
        // succeeds.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            DDToast.showToast(activity, "请先登录");
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the main thread.
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    goLogin(activity, new ILoginListener() {

                        @Override
                        public void onLoginSuccess() {
                            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            Go2Util.goTo(activity, CommunityCommonUtil.join(classname), "", "", bundle);
                        }
                    });
                }

            };
            // Login opens 500 ms after the prompt toast.
            handler.sendEmptyMessageDelayed(0, 500);
        } else {
            Go2Util.goTo(activity, CommunityCommonUtil.join(classname), "", "", bundle);
        }


    }

    private ILoginListener listener;

    public void register(Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DDConstants.ACTION_USER_INFO);
        activity.registerReceiver(userInfoReceiver, filter);
    }

    public void unregister(Activity activity) {
        // Android throws IllegalArgumentException if this receiver is not registered with the
        // given Activity, so each call must pair with register.
        activity.unregisterReceiver(userInfoReceiver);
    }
}
