/*
 * Sets up the community module for the app process. Each call to init refreshes the signed-in user
 * id and token. Only the first call also loads skins, sets the HTTP connect timeout, copies the
 * API key and secret, and reads system and screen properties. That first call also loads module
 * settings from the API map in the app config and from a raw resource named after the module id,
 * decoded and parsed into a CommunityConfig. The results are left in shared static fields for
 * other community code to read.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;

import com.alsavo.base.log.MLog;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.base.utils.DDSafeUtil;
import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.zenbefen.android.community.constants.CommunityConfig;
import com.zenbefen.android.community.constants.SharedPreferenceService;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.theme.SkinManager;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.ScreenUtil;
import com.zenbefen.android.community.util.SystemPropertyUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

public class CommunityInitUtils extends ConfigureUtils {
    private static boolean isInit = false;
    public static final String MODULE_UI = "community";
    public static final boolean SHOW_PIC_BUTTON = true;
    public static final boolean SHOW_VIDEO_BUTTON = false;
    public static final boolean SHOW_AUDIO_BUTTON = false;

    /**
     * 初始化
     */
    public static void init(Context context, DDModule moduleConfig) {
        mContext = context;
        // Both variables are written on every call, so signing out resets them to empty strings.
        if (DDMemberManager.isLogin()) {
            Variable.SETTING_USER_ID = DDMemberManager.getMemberId();
            Variable.SETTING_USER_TOKEN = DDMemberManager.getMemberId();
        } else {
            Variable.SETTING_USER_TOKEN = "";
            Variable.SETTING_USER_ID = "";
        }
        // Base and config setup run once per process; later calls only refresh the user fields
        // above.
        if (!isInit) {
            initBase();
            initConfigData(moduleConfig);
        }
        isInit = true;
    }

    private static void initBase() {
        initSkinLoader();
        initOkHttp();
        initVariable();
        SharedPreferenceService sf = SharedPreferenceService.getInstance(mContext);
        SystemPropertyUtil.initSystemProperties(mContext, sf);
        ScreenUtil.initScreenProperties(mContext);
    }

    private static void initConfigData(DDModule moduleConfig) {
        // apiMap is replaced only when the community section holds a non-empty api string;
        // otherwise it keeps its earlier value.
        if (DDConfig.appConfig != null && DDConfig.community != null) {
            String apiString = DDConfig.community.api;
            if (!TextUtils.isEmpty(apiString)) {
                apiMap = toMap(apiString);
            }
        }

        // A module passed in is used as given. With null, the first module in the app config whose
        // ui is "community" is used, and if there is none no style file is read.
        if (moduleConfig != null) {
            CommunityInitUtils.moduleConfig = moduleConfig;
        } else {
            CommunityInitUtils.moduleConfig = getModuleConfig();
        }

        if (CommunityInitUtils.moduleConfig != null) {
            // For a module with id 12 this gives "module_12_style", looked up among the raw
            // resources.
            String cfgName = "module_" + CommunityInitUtils.moduleConfig.id + "_style";

            // getIdentifier returns 0 when no such resource exists; openRawResource then throws,
            // which the catch below logs, leaving communityConfig unset.
            int id = mContext.getResources().getIdentifier(cfgName, "raw", mContext.getPackageName());
            try {
                // The raw text's bytes pass through DDSafeUtil.dd before being read as JSON.
                String json = new String(DDSafeUtil.dd(mContext,
                        DDStreamUtil.readStream(mContext.getResources().openRawResource(id)).getBytes()));
                communityConfig = DDJsonUtils.parseBean(json, CommunityConfig.class);
                MLog.log("community config:%0", communityConfig);
            } catch (Exception e) {
                e.printStackTrace();
                MLog.logE("community配置文件解析异常" + cfgName);
            }
        }
    }

    /**
     * Returns the first match in list order, or null when the list is absent or has no community
     * module.
     */
    private static DDModule getModuleConfig() {
        if (DDConfig.moduleList != null) {
            for (int i = 0; i < DDConfig.moduleList.size(); i++) {
                DDModule module = DDConfig.moduleList.get(i);
                if (module.ui.equals(MODULE_UI)) {
                    return module;
                }
            }
        }
        return null;
    }

    private static void initOkHttp() {
        // 30000 ms gives a 30-second connect timeout on the shared OkHttpUtils instance.
        OkHttpUtils.getInstance()
                .setConnectTimeout(30000, TimeUnit.MILLISECONDS);
    }

    private static void initSkinLoader() {
        SkinManager.getInstance().init(mContext);
        SkinManager.getInstance().load();
    }

    // 初始化接口key、secret等变量
    private static void initVariable() {
        // An app config without a community section leaves the key and secret as they are.
        if (DDConfig.community != null) {
            Variable.API_KEY = DDConfig.community.app_key;
            Variable.API_SECREATE = DDConfig.community.app_secret;
        }
        Variable.APISECRET = false;
        // Copied from the system property of that name, so it is null when the property is unset.
        Variable.APP_PROPERT = System.getProperty("http.agent");
    }
}
