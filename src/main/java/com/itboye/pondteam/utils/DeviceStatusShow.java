/*
 * Sets a TextView to a green online label or a grey offline label, depending on the device's
 * disconnect flag.
 */
package com.itboye.pondteam.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Shows a device's online state ("0" = online, anything else offline) in a TextView.
 */
public class DeviceStatusShow {

    public static void setDeviceStatus(Context context, TextView textView, String isDisconnect) {
        // When the view is null, the call does nothing.
        if (textView == null) {
            return;
        }
        // The literal is on the left, so a null flag does not throw; null, "1" or any other text
        // shows offline.
        if ("0".equals(isDisconnect)) {
            textView.setText("在线");
            textView.setTextColor(Color.parseColor("#4CAF50"));
        } else {
            textView.setText("离线");
            textView.setTextColor(Color.parseColor("#9E9E9E"));
        }
    }
}
