/*
 * Builds random strings of letters and digits from one shared SecureRandom, each character drawn
 * on its own from the 62-character alphabet.
 */
package com.zenbefen.android.community.util;

import java.security.SecureRandom;

/**
 * Random values for request signatures.
 */
public class SecurityUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * length random letters and digits.
     */
    public static String getRandomData(int length) {
        // A negative length makes this constructor throw; a length of 0 gives an empty string.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) returns 0 to 61, so every character of CHARS is equally likely.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
