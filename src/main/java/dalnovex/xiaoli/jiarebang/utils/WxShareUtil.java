package dalnovex.xiaoli.jiarebang.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import dalnovex.xiaoli.jiarebang.R;
import wx.WxApi;

/** Shares a web page to WeChat. */
public class WxShareUtil {

    /** WeChat takes a small thumbnail only; longer sides are scaled down to this. */
    private static final int THUMB_SIZE = 150;

    /**
     * Hands the page (url, title, description, optional thumbnail) to WeChat: scene 1 a friend, 2
     * Moments. A toast tells whether WeChat took it.
     */
    public static void shareUrl(Activity activity, String url, String title, String desc, Bitmap thumb, int scene) {
        Bitmap small = thumb;
        if (thumb != null && (thumb.getWidth() > THUMB_SIZE || thumb.getHeight() > THUMB_SIZE)) {
            float scale = Math.min(THUMB_SIZE / (float) thumb.getWidth(), THUMB_SIZE / (float) thumb.getHeight());
            small = Bitmap.createScaledBitmap(thumb, Math.max(1, Math.round(thumb.getWidth() * scale)),
                    Math.max(1, Math.round(thumb.getHeight() * scale)), true);
        }
        boolean sent = WxApi.share(activity, url, title, desc, small, scene);
        Toast.makeText(activity, sent ? R.string.misc_share_sent : R.string.misc_share_failed, Toast.LENGTH_SHORT).show();
    }
}
