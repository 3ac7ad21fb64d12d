package com.itboye.pondteam.utils;

import java.util.Locale;
import java.util.TimeZone;

public class MyTimeUtil {

    /**
     * The phone's current offset from UTC in whole hours (e.g. 8 for UTC+8, -5 for UTC-5).
     */
    public static int getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    /**
     * Formats a number of seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String calculateSeconds(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }
}
