package com.zenbefen.android.community.theme;

import android.content.Context;

import com.zenbefen.android.community.util.LogUtil;
import com.zenbefen.android.community.util.ThemeUtil;

import java.io.File;

/**
 * The skin is the per-module colour and string JSON files under ThemeUtil.SKIN_DIR, which ThemeUtil
 * reads when a value is asked for. load() looks whether such files exist; without them the app's
 * own resources are the skin.
 */
public class SkinManager {
    private static SkinManager mInstance;
    private Context mContext;
    /**
     * True until load() finds a skin folder.
     */
    private boolean isDefaultSkin = true;

    public static synchronized SkinManager getInstance() {
        if (mInstance == null) {
            mInstance = new SkinManager();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void load() {
        // Either folder alone is enough to leave the default skin.
        isDefaultSkin = !new File(ThemeUtil.SKIN_DIR + ThemeUtil.COLOR_DIR).isDirectory()
                && !new File(ThemeUtil.SKIN_DIR + ThemeUtil.STRING_DIR).isDirectory();
        // init must run before load, since mContext is read here.
        LogUtil.d("skin of " + mContext.getPackageName() + ": " + (isDefaultSkin ? "default" : ThemeUtil.SKIN_DIR));
    }
}
