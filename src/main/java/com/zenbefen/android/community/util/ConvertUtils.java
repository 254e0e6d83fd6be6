package com.zenbefen.android.community.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String conversions.
 */
public class ConvertUtils {

    /**
     * Percent-encodes (UTF-8) every non-ASCII character of a url and leaves the ASCII ones as
     * they are, so a url already holding '&', '=' or '%' escapes keeps them.
     */
    public static String convertChinese(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // ASCII, '%' included, passes as is, so existing escapes are not encoded twice.
            if (c < 0x80) {
                sb.append(c);
            } else {
                // A surrogate pair is encoded as one character, giving four %XX bytes.
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                try {
                    // For example '中' gives %E4%B8%AD.
                    sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(url, i, end);
                }
                // Skips the low surrogate already encoded.
                i = end - 1;
            }
        }
        return sb.toString();
    }

    /**
     * "1" and "true" (any case) are true; anything else, null included, is false.
     */
    public static boolean toBoolean(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static int toInt(String value) {
        return toInt(value, 0);
    }

    /**
     * The number in value (surrounding spaces ignored), or defValue when there is none.
     */
    public static int toInt(String value, int defValue) {
        try {
            // Null, empty or non-numeric text, or a number beyond int range, gives defValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
