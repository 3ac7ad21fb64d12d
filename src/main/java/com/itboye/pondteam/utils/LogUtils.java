/*
 * Writes verbose log lines; String.valueOf turns a null message into the text "null".
 */
package com.itboye.pondteam.utils;

import android.util.Log;

public class LogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
