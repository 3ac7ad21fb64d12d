// Stand-in for the WeChat share SDK. WeChat is a separate app that the SDK hands the share to; it is not
// on this device, so nothing can be shared. The last request is kept so callers' behaviour can be seen.
package wx;

import android.app.Activity;
import android.graphics.Bitmap;

public class WxApi {
    public static String lastUrl;
    public static String lastTitle;
    public static int lastScene;

    /** Records the request; returns false because no WeChat app is installed here to take it. */
    public static boolean share(Activity activity, String url, String title, String desc, Bitmap thumb, int scene) {
        lastUrl = url;
        lastTitle = title;
        lastScene = scene;
        return false;
    }
}
