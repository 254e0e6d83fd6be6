package com.zenbefen.android.community.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app package (0 when there is none).
 */
public class ReflectResourceUtil {

    public static int getColorId(Context context, String name) {
        // The lookup is limited to the context's own package, so system resources of that name are
        // not found.
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        // The name carries no type prefix, e.g. "app_name", not "string/app_name".
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
