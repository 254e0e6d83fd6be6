package com.zenbefen.android.community.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own storage directory.
 */
public class StorageUtils {

    /**
     * The app's external files directory (its internal files directory when there is no external
     * storage), ending with a separator so callers can append file names.
     */
    public static String getPath(Context context) {
        // This is null when external storage is unavailable; then the internal files directory is
        // used.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The result ends in a separator, e.g. ".../files/", so a name can be appended directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
