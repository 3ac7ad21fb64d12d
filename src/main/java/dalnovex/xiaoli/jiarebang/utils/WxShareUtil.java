package dalnovex.xiaoli.jiarebang.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.itboye.pondteam.utils.Const;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import dalnovex.xiaoli.jiarebang.R;

/** Shares a web page to WeChat through the WeChat SDK, which hands it to the WeChat app. */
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
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Const.WX_APP_ID, true);
        api.registerApp(Const.WX_APP_ID);
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        if (small != null) {
            message.setThumbImage(small);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        Toast.makeText(activity, sent ? R.string.misc_share_sent : R.string.misc_share_failed, Toast.LENGTH_SHORT).show();
    }
}
