/*
 * Decides whether a server response string counts as usable data and can show a toast explaining
 * why not. Every isValidData and isHogeValidData overload passes to the four-argument
 * isHogeValidData, filling in a null error and isShow true where they are not given.
 * showFailureError picks a toast for a failed request from the connection state and the message.
 */
package com.zenbefen.android.community.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.Variable;

/**
 * 数据验证工具类
 */
public class ValidateHelper {

    /**
     * 验证数据有效性
     */
    public static boolean isValidData(final Context mContext, String data) {
        return isHogeValidData(mContext, data, null, true);
    }

    /**
     * 验证数据有效性
     */
    public static boolean isValidData(final Context mContext, String data, boolean isShow) {
        return isHogeValidData(mContext, data, null, isShow);
    }

    /**
     * 验证数据有效性(HOGE)
     */
    public static boolean isHogeValidData(final Context c, String data) {
        return isHogeValidData(c, data, null, true);
    }

    /**
     * 验证数据有效性(HOGE)
     */
    public static boolean isHogeValidData(final Context c, String data, String error) {
        return isHogeValidData(c, data, error, true);
    }

    /**
     * 验证数据有效性(HOGE)
     */
    public static boolean isHogeValidData(final Context c, String data, boolean isShow) {
        return isHogeValidData(c, data, null, isShow);
    }

    /**
     * 验证数据有效性(HOGE)
     */
    public static boolean isHogeValidData(final Context c, String data, String error, boolean isShow) {
        // A null context returns false without a toast.
        if (c != null) {
            if (TextUtils.isEmpty(error)) {
                error = "数据异常，请稍后重试";
            }
            // Rejects empty text, "[]", a quoted empty string and "null" in any case. For these
            // the toast appears only in debug builds.
            if (!TextUtils.isEmpty(data) && !data.equals("[]") && !data.equals("\"\"") && !data.equalsIgnoreCase("null")) {
                // Any occurrence of ErrorText or ErrorCode makes the data invalid. ErrorText is
                // shown if present, then ErrorCode, otherwise the caller's or the default message.
                // For example, {"ErrorCode":"NO_ACCESS_TOKEN"} shows the localized no_access_token
                // string.
                if (data.contains("ErrorText") || data.contains("ErrorCode")) {
                    String eText = DDJsonUtils.parseJsonBykey(data, "ErrorText");
                    String eCode = DDJsonUtils.parseJsonBykey(data, "ErrorCode");
                    //解析错误码 错误信息
                    if (!TextUtils.isEmpty(eText) && !TextUtils.equals(eText, "null")) {
                        error = eText;
                    } else if (!TextUtils.isEmpty(eCode) && !TextUtils.equals(eCode, "null")) {
                        error = eCode;
                    }

                    if (error.equalsIgnoreCase("NO_ACCESS_TOKEN")) {
                        error = c.getString(R.string.no_access_token);
                    }
                    if (isShow) {
                        DDToast.showToast(c, error);
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                if (isShow && Variable.IS_DEBUG) {
                    DDToast.showToast(c, error);
                }
            }
        }
        return false;
    }

    /**
     * 提示数据请求出错
     */
    public static void showFailureError(Activity activity, String msg) {
        // Does nothing for a missing or finishing activity or a message of "null". Without a
        // connection, or with an empty message, the toast shows the connection error string;
        // otherwise it shows msg.
        if (activity == null || activity.isFinishing() || "null".equalsIgnoreCase(msg))
            return;
        if (!DDUtil.isConnected())
            DDToast.showToast(activity, R.string.error_connection);
        else if (TextUtils.isEmpty(msg))
            DDToast.showToast(activity, R.string.error_connection);
        else
            DDToast.showToast(activity, msg);
    }

}
