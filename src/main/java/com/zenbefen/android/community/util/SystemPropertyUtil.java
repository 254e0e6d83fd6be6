package com.zenbefen.android.community.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenbefen.android.community.constants.SharedPreferenceService;
import com.zenbefen.android.community.constants.Variable;

/**
 * Fills Variable with the properties of the installed app and the device.
 */
public class SystemPropertyUtil {

    /**
     * Package name, version name and code, SDK level, the picture save directory and (while unset)
     * the database name "<package>.db". The preferences are not needed for any of these.
     */
    public static void initSystemProperties(Context context, SharedPreferenceService sf) {
        Variable.PACKAGE_NAME = context.getPackageName();
        Variable.SDK_VERSION = Build.VERSION.SDK_INT;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null version name keeps whatever APP_VERSION_NAME already held.
            if (info.versionName != null) {
                Variable.APP_VERSION_NAME = info.versionName;
            }
            // The version code is stored as a String, e.g. 12 becomes "12".
            Variable.APP_VERSION_CODE = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Variable.FILE_PATH = StorageUtils.getPath(context);
        // A database name set before this call is kept; only an empty or null name gets the
        // default.
        if (TextUtils.isEmpty(Variable.DATABASE_NAME)) {
            Variable.DATABASE_NAME = context.getPackageName() + ".db";
        }
    }
}
