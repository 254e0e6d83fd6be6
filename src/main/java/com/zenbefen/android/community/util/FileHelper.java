package com.zenbefen.android.community.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files from storage.
 */
public class FileHelper {

    /**
     * The UTF-8 text of the file at path, or null when it does not exist or cannot be read.
     */
    public static String readFromSDCard(String path) {
        File file = new File(path);
        // A directory or a missing path returns null before any stream is opened, so there is
        // nothing to close.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The bytes are decoded only after the whole file is read, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored, because the result has already been read.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
