package com.itboye.pondteam.utils.loadingutil;

import android.widget.Toast;

import dalnovex.xiaoli.jiarebang.app.App;

/**
 * Short messages to the user.
 */
public class MAlert {

    /** Shows the text of the given object as a short Toast; null shows nothing. */
    public static void alert(Object message) {
        if (message == null) {
            return;
        }
        Toast.makeText(App.getInstance(), message.toString(), Toast.LENGTH_SHORT).show();
    }
}
