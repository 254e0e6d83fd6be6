package com.zenbefen.android.community.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked media Uri into a file path.
 */
public class ImagePathUtil {
    /**
     * This is shared by all callers and reset by each getPath, so it only describes the latest
     * call.
     */
    private static String selectionId;

    /**
     * The file path of a file:, content: or media document Uri, or null when none is found. For a
     * media document the media id is kept for getSelectionId().
     */
    public static String getPath(Context context, Uri uri) {
        // It is cleared first, so a content or file Uri leaves getSelectionId() null instead of an
        // earlier id.
        selectionId = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id reads "type:id", e.g. "image:42" gives type "image" and id "42".
            // Any type but video or audio is looked up among images.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            Uri contentUri;
            if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            selectionId = split[1];
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Any other content Uri is queried directly for its DATA column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The media id of the last document Uri given to getPath, or null.
     */
    public static String getSelectionId() {
        return selectionId;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // With no row the result is null; only the first row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
