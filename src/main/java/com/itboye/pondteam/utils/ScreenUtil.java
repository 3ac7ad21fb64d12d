package com.itboye.pondteam.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {

    /** Keeps the screen on while the activity's window shows (true) or lets it sleep (false). */
    public static void keepScreenOn(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
