package com.zenbefen.android.community.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for lists and players.
 */
public class DataConvertUtil {

    /**
     * How long ago a time (milliseconds) was: "刚刚" under a minute, "N分钟前" under an hour,
     * "N小时前" under a day; older (or future) times are formatted with pattern.
     */
    public static String getRefrshTime(long time, String pattern) {
        // A time later than now gives a negative diff, which fails every branch below and falls
        // through to the date pattern.
        long diff = System.currentTimeMillis() - time;
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff >= 0 && diff < 60 * 60 * 1000L) {
            // Whole minutes, rounded down: a diff of 150000 ms gives 150000 / 60000 = 2, so
            // "2分钟前".
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff >= 0 && diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * A duration in seconds as mm:ss, e.g. 75 gives "01:15".
     */
    public static String getAudioTime(long seconds) {
        // Minutes are not capped at 59: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
