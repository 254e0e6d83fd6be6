/*
 * Turns link strings of the form module/Function?key=value&... into Activity launches. goTo picks
 * a link, parseOutLink splits off the query, parseParams turns the query into a map, and
 * parseModule takes the segment after the first slash as a function code. startDetailActivity
 * resolves that code to an Activity class by reflection and passes all parameters in a Bundle
 * under the extra key "extra". Failures there are logged, not thrown.
 */
package com.zenbefen.android.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.constants.Variable;

import java.util.HashMap;
import java.util.Map;

public class Go2Util {

    /**
     * A non-empty outLink wins; otherwise configOutLink serves as a template that inherits
     * sourceLink's query. With sourceLink "bbs/List?id=5", configOutLink "bbs/Detail?t=1" gives
     * "bbs/Detail?t=1&id=5", and "bbs/Detail" gives "bbs/Detail?id=5". sourceLink must be non-null
     * on that path.
     */
    public static void goTo(Context context, String sourceLink, String outLink, String configOutLink, Bundle extras) {
        LogUtil.d("defaulOutLink>>>" + sourceLink + "   outLink>>>" + outLink + "   configOutLink>>>" + configOutLink);
        String link;
        if (TextUtils.isEmpty(outLink)) {
            if (TextUtils.isEmpty(configOutLink)) {
                link = sourceLink;
            } else {
                String tempLink = configOutLink;
                String sourceParams = "";

                // A trailing ? with nothing after it counts as no query.
                if (sourceLink.contains("?") && !sourceLink.endsWith("?")) {
                    sourceParams = sourceLink.substring(sourceLink.indexOf("?") + 1);
                }
                // Three joins: a template ending in ? takes the query directly, one with its own
                // query gets an & between, and one without gets a new ?.
                if (tempLink.contains("?")) {
                    if (tempLink.endsWith("?")) {
                        tempLink += sourceParams;
                    } else if (!TextUtils.isEmpty(sourceParams)) {
                        tempLink += "&" + sourceParams;
                    }
                } else {
                    if (!TextUtils.isEmpty(sourceParams)) {
                        tempLink += "?" + sourceParams;
                    }
                }

                link = parseOldOutLink(tempLink);
            }
        } else {
            link = parseOldOutLink(outLink.trim());
        }

        if (!TextUtils.isEmpty(link)) {
            parseOutLink(context, link, extras);
        }
    }

    public static void parseOutLink(Context context, String outLink, Bundle extra) {
        if (outLink.contains("?")) {
            // Limit -1 keeps the empty part after a trailing ?, so "bbs/List?" splits into
            // "bbs/List" and ""; only the text up to any second ? reaches parseParams.
            String[] outLinkArray = outLink.split("\\?", -1);
            // An empty query with no extras takes the two-argument parseModule, which launches
            // with neither params nor extras.
            if (TextUtils.isEmpty(outLinkArray[1]) && extra == null) {
                parseModule(context, outLinkArray[0]);
            } else {
                parseModule(context, outLinkArray[0], parseParams(outLinkArray[1]), extra);
            }
        } else {
            parseModule(context, outLink, null, extra);
        }
    }

    /**
     * A module without a slash, or with nothing after it as in "apps/", launches nothing; segments
     * after a second slash are ignored.
     */
    public static void parseModule(Context context, String module) {
        if (module.contains("/")) {
            String[] moduleArray = module.split("/", -1);
            if (!TextUtils.isEmpty(moduleArray[1])) { //例如apps/weather  apps后的weather是功能
                startDetailActivity(context, moduleArray[1], null, null);
            }
        }
    }

    public static void parseModule(Context context, String module, Map<String, String> maps, Bundle extra) {
        // An index parameter is moved from the map into the Bundle, so it is removed from the
        // caller's map and not copied twice.
        if (maps != null && maps.containsKey("index")) {
            if (extra == null) {
                extra = new Bundle();
            }
            extra.putString("index", maps.get("index"));
            maps.remove("index");
        }
        if (module.contains("/")) {
            String[] moduleArray = module.split("/", -1);
            if (!TextUtils.isEmpty(moduleArray[1])) { //例如apps/weather  apps后的weather是功能
                startDetailActivity(context, moduleArray[1], maps, extra);
            }
        }
    }

    /**
     * Splits on & and then =, keeping only pairs with a non-empty value: "a=1&b&c=" gives {a=1}.
     * Only the text before the second = is kept, so "u=x=y" stores u as x. A repeated key keeps
     * its last value, and any exception, including null input, yields null instead of a map.
     */
    public static Map<String, String> parseParams(String params) {
        Map<String, String> map = null;
        try {
            map = new HashMap<String, String>();
            if (params.contains("&")) {
                String pairs[] = params.split("&");
                for (String str : pairs) {
                    String keyValue[] = str.split("=");
                    if (keyValue != null && keyValue.length > 1) {
                        map.put(keyValue[0], keyValue[1]);
                    }
                }
            } else {
                String keyValue[] = params.split("=");
                if (keyValue != null && keyValue.length > 1) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            map = null;
        }

        return map;
    }

    /**
     * Any exception, such as a missing class, a failed cast or a failed launch, is caught and
     * logged under this method's name. Parameters are copied into the Bundle as strings,
     * overwriting same-named entries already in extra.
     */
    public static void startDetailActivity(Context context, String functionCode, Map<String, String> params, Bundle extra) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) ReflectUtil.getClass(getActivityName(functionCode));
            Intent intent = new Intent(context, cls);
            if (extra == null) {
                extra = new Bundle();
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    extra.putString(key, params.get(key));
                }
            }
            intent.putExtra("extra", extra);

            // Android requires a new-task flag when starting an Activity from a non-Activity
            // context such as the application.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            Util.log("startDetailActivity", e.getMessage() + "");
        }
    }

    public static void startDetailActivityForResult(Context context, Fragment fragment, String functionCode, Map<String, String> params, Bundle extra, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) ReflectUtil.getClass(getActivityName(functionCode));
            Intent intent = new Intent(context, cls);
            if (extra == null) {
                extra = new Bundle();
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    extra.putString(key, params.get(key));
                }
            }

            intent.putExtra("extra", extra);
            // A BaseActionBarFragment routes the launch through startActivityForResultByChild;
            // otherwise context must be an Activity, or the cast throws and the failure is logged.
            if (fragment != null && fragment instanceof BaseActionBarFragment) {
                   ((BaseActionBarFragment) fragment).startActivityForResultByChild(intent, requestCode);
            } else {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            Util.log("startDetailActivityForResult", e.getMessage() + "");
        }
    }

    public static String parseOldOutLink(String outLink) {
        if (!outLink.startsWith("http://")) {
            if (outLink.startsWith("https://")) {

            }
        }

        return outLink;
    }

    public static String getActivityName(String functionCode) {
        // "bbs/ImageViewer" is the module's image viewer, which lives in the images package.
        if ("ImageViewer".equals(functionCode)) return "com.zenbefen.android.community.images.ImageViewerActivity";
        // GENERAL_PACKAGE_NAME is prepended as is, so "Weather" gives that prefix followed
        // directly by WeatherActivity.
        return Variable.GENERAL_PACKAGE_NAME + functionCode + "Activity";
    }

    public static void go2ImagesSelection(Context context, Bundle bundle) {
        Intent it = new Intent();
        Class<? extends Activity> cls = (Class<? extends Activity>) ReflectUtil.getClass("com.zenbefen.android.community.images.ImagesSelectionActivity");
        // A null class from the lookup ends the call with nothing launched; no new-task flag is
        // set here, unlike startDetailActivity.
        if (cls == null) return;

        it.setClass(context, cls);
        if (bundle != null) {
            it.putExtra("extra", bundle);
        }
        context.startActivity(it);
    }

    public static void go2ImagesPreview(Context context, Bundle bundle) {
        Intent it = new Intent();
        Class<? extends Activity> cls = (Class<? extends Activity>) ReflectUtil.getClass("com.zenbefen.android.community.images.ImageViewerActivity");
        if (cls == null) return;

        it.setClass(context, cls);
        if (bundle != null) {
            it.putExtra("extra", bundle);
        }
        context.startActivity(it);
    }
}
