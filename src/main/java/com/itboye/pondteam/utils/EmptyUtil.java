package com.itboye.pondteam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import dalnovex.xiaoli.jiarebang.app.App;

/**
 * Reads the app's stored values (SharedPreferences "app").
 */
public class EmptyUtil {

    /**
     * The value stored under key, or "" when none is stored; for "id" (the logged-in user) the
     * default is the user id setting Const.USER_ID.
     */
    public static String getSp(String key) {
        SharedPreferences sp = App.getInstance().getSharedPreferences("app", Context.MODE_PRIVATE);
        return sp.getString(key, "id".equals(key) ? Const.USER_ID : "");
    }
}
