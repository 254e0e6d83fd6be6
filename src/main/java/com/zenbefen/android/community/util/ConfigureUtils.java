/*
 * Static helpers that read settings from string maps, where a value may itself be JSON text for a
 * nested object, and turn them into strings, colors, numbers and request URLs. Slash-separated
 * keys are resolved by the three-argument getMultiValue, which parses each level with toMap and
 * finishes in getSingleValue; setMultiValue walks the same path to write and then turns each
 * changed level back into JSON text. The two-map overloads try one map, then the other, then the
 * default. getUrl looks a name up in the static apiMap and appends account and device parameters.
 * Nothing here assigns the static fields, so they must hold their values before these methods are
 * called.
 */
package com.zenbefen.android.community.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.alsavo.base.context.DDApplication;
import com.alsavo.commons.config.DDModule;
import com.zenbefen.android.community.constants.CommunityConfig;
import com.zenbefen.android.community.constants.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureUtils {

    public static CommunityConfig communityConfig;
    public static DDModule moduleConfig;
    public static Map<String, String> apiMap;
    protected static Context mContext;

    /**
     * A non-null module is used alone, so if its mainColor is null the result is red without
     * trying moduleConfig; only a null module consults moduleConfig.
     */
    public static int getButtonBg(DDModule module) {
        if (module != null) {
            if (module.mainColor != null)
                return module.mainColor.getColor();
        } else {
            if (moduleConfig != null && moduleConfig.mainColor != null)
                return moduleConfig.mainColor.getColor();
        }
        return Color.RED;
    }

    /**
     * Same lookup and red fallback as getButtonBg.
     */
    public static final int getMainColor(DDModule module) {
        if (module != null) {
            if (module.mainColor != null)
                return module.mainColor.getColor();
        } else {
            if (moduleConfig != null && moduleConfig.mainColor != null)
                return moduleConfig.mainColor.getColor();
        }
        return Color.RED;
    }

    /**
     * Checks mainmap before modulemap, the reverse of the overload below, and an empty value
     * counts as absent; for example mainmap {"color":""} and modulemap {"color":"#fff"} give
     * "#fff".
     */
    public static String getMultiValue(Map<String, String> modulemap, Map<String, String> mainmap, String key, String defaultValue) {
        String value = getMultiValue(mainmap, key, "");
        if (TextUtils.isEmpty(value)) {
            value = getMultiValue(modulemap, key, "");
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        }
        return value;
    }

    public static String getMultiValue(Map<String, String> modulemap, Map<String, String> mainmap, String modulekey, String mainkey, String defaultValue) {
        String value = getMultiValue(modulemap, modulekey, "");
        if (TextUtils.isEmpty(value)) {
            value = getMultiValue(mainmap, mainkey, "");
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        }
        return value;
    }

    /**
     * Any text that Color.parseColor rejects, including an empty default, makes the result black.
     */
    public static int getMultiColor(Map<String, String> modulemap, Map<String, String> mainmap, String modulekey, String mainkey, String defaultValue) {
        int color = Color.BLACK;
        try {
            color = Color.parseColor(getMultiValue(modulemap,mainmap,modulekey,mainkey,defaultValue));
        } catch (Exception e) {
        }
        return color;
    }

    public static int getMultiNum(Map<String, String> modulemap, Map<String, String> mainmap, String modulekey, String mainkey, int defaultValue) {
        int num = Color.BLACK;
        try {
            // The inner lookup gets an empty default, so only text found in the maps reaches
            // ConvertUtils.toInt, which receives defaultValue; an exception leaves num at its
            // starting value.
            num = ConvertUtils.toInt(getMultiValue(modulemap,mainmap,modulekey,mainkey,""),defaultValue);
        } catch (Exception e) {
        }
        return num;
    }

    // Keys like "a/b/c" walk nested JSON objects stored as string values
    public static String getMultiValue(Map<String, String> map, String key, String defaultValue) {
        // A null map or a plain key skips the walk and becomes a single lookup.
        if (map == null || !key.contains("/")) {
            return getSingleValue(map, key, defaultValue);
        }
        Map<String, String> resultmap = map;
        String[] keys = key.split("/");
        try {
            // Walks every segment but the last; for "a/b/c" the value under "a" is parsed, then
            // the value under "b" inside it, and "c" is read from that map.
            for (int i = 0, j = keys.length - 1; i < j; i++) {
                // toMap gives null for empty or non-JSON text; a null before the last step makes
                // the next get throw, which is caught and yields defaultValue, while a null from
                // the last step reaches getSingleValue, which returns the default.
                resultmap = toMap(resultmap.get(keys[i]));
            }
            return getSingleValue(resultmap, keys[keys.length - 1], defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static int getMultiColor(Map<String, String> map, String key, String defaultValue) {
        int color = Color.WHITE;
        try {
            color = Color.parseColor(getMultiValue(map, key, defaultValue));
        } catch (Exception e) {
        }
        return color;
    }

    public static int getMultiNum(Map<String, String> map, String key, int defaultValue) {
        int num = 0;
        try {
            // A stored value that is not an integer makes the result 0, not defaultValue; for
            // example "abc" gives 0.
            num = Integer.valueOf(getMultiValue(map, key, String.valueOf(defaultValue)));
        } catch (Exception e) {
        }
        return num;
    }

    public static Map<String, String> setMultiValue(Map<String, String> map, String key, String setvalue) {
        // Only slash keys are written, and the returned map is the innermost one, not the caller's
        // map.
        if (map == null || !key.contains("/")) {
            return null;
        }
        if (key.contains("/")) {
            Map<String, String> resultmap = map;
            String[] keys = key.split("/");
            List<Map<String, String>> parents = new ArrayList<>();

            for (int i = 0, j = keys.length - 1; i < j; i++) {
                // The walk stops at the parent map of the last segment, where the last segment is
                // stored.
                parents.add(resultmap);
                resultmap = toMap(resultmap.get(keys[i]));
            }

            // If the innermost level is null, setSingleValue returns null and the write-back loop
            // below does not run.
            Map<String, String> result = setSingleValue(resultmap, keys[keys.length - 1], setvalue);
            // toMap builds fresh maps, so each changed map is written back as JSON text under its
            // key in the map above it, up to the caller's map.
            for (int i = parents.size() - 1; result != null && i >= 0; i--) {
                // For "a/b/c" set to v, the inner map gets c=v, is stored as JSON text under "b"
                // in the map of "a", and that map is stored as text under "a" in the caller's map.
                parents.get(i).put(keys[i], new JSONObject(resultmap).toString());
                resultmap = parents.get(i);
            }
            return result;
        }

        return null;
    }

    /**
     * An empty key leaves the map as it was but still returns it, and setMultiValue reads any
     * non-null return as success.
     */
    public static Map<String, String> setSingleValue(Map<String, String> map, String key, String setvalue) {
        if (map == null) {
            return null;
        } else {
            if (!TextUtils.isEmpty(key)) {
                map.put(key, setvalue);
            }
            return map;
        }
    }

    /**
     * Never returns null: a missing or empty value yields the default, or "" when the default is
     * empty too.
     */
    public static String getSingleValue(Map<String, String> map, String key, String defaultValue) {
        if (map == null || TextUtils.isEmpty(key)) {
            return TextUtils.isEmpty(defaultValue)?"":defaultValue;
        } else {
            String value = "";
            if (!TextUtils.isEmpty(map.get(key))) {
                value = map.get(key);
            } else {
                if (TextUtils.isEmpty(defaultValue)) {
                    value = "";
                } else {
                    value = defaultValue;
                }
            }
            return value;
        }
    }

    /**
     * Each value is taken with getString, so nested objects and numbers come back as text for a
     * later toMap or number parse.
     */
    public static Map<String,String> toMap(String args) {
        if (Util.isEmpty(args)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(args);
            Iterator iterator = object.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = object.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            map = null;
            LogUtil.e(e.getMessage() + "======" + args);
        }
        return map;
    }

    /**
     * The extra parameters are appended after the ones getUrl(url) adds.
     */
    public static String getUrl(String url,Map<String,String> params) {
        StringBuilder urlsb = new StringBuilder();
        urlsb.append(getUrl(url));
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                // Values are URL-encoded; keys are appended as they are.
                urlsb.append("&").append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
            }
        }
        return urlsb.toString();
    }

    public static String getUrl(String url) {
        StringBuilder urlsb = new StringBuilder();
        // url is a key, possibly a slash path, into apiMap, not the address itself.
        urlsb.append(ConfigureUtils.getMultiValue(ConfigureUtils.apiMap,url,""));
        // An unknown key returns "" at once, without any parameters.
        if (TextUtils.isEmpty(urlsb.toString()))
            return "";
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))
            urlsb.append("&access_token=" + Variable.SETTING_USER_TOKEN);

        // Each parameter starts with "&", so it joins whatever query the stored address already
        // ends with.
        urlsb.append("&device_token=" + Util.getDeviceToken(mContext))
             .append("&version=" + Variable.APP_VERSION_NAME)
             .append("&app_version=" + Util.getVersionName(DDApplication.getApp()))
             .append("&package_name=" + DDApplication.getApp().getPackageName())
             .append("&system_version=" + android.os.Build.VERSION.RELEASE)
             .append("&phone_models=" + android.os.Build.MODEL)
             .append("&_member_id=" + Variable.SETTING_USER_ID);
        // Removes every space, in the address and in the values alike; a model name "X 7" becomes
        // "X7".
        return urlsb.toString().replace(" ", "");
    }

    /**
     * A null or unparseable string gives white.
     */
    public static int parseColor(String colorstr) {
        int color = Color.WHITE;
        try {
            color = Color.parseColor(colorstr);
        } catch (Exception e) {

        }
        return color;
    }

    public static ColorStateList getTabTextColor(DDModule module) {
        // These colors apply when the module or its mainColor is null.
        int mainColor = Color.parseColor("#3d9ac6");
        int gray = Color.parseColor("#757575");
        if (module != null && module.mainColor != null) {
            mainColor = module.mainColor.getColor();
        }
        ColorStateList colorStateList = null;
        try {
            // ColorStateList uses the first state set that matches, and the empty set matches
            // everything, so gray covers views that are neither pressed nor checked.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };
            int[] colors = new int[]{mainColor, mainColor, gray};
            colorStateList = new ColorStateList(states, colors);

        }catch (Exception e){

        }
        return colorStateList;
    }
}
