package dalnovex.xiaoli.jiarebang.utils;

import android.app.Activity;

import com.yancy.gallerypick.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

/** Opens the image picker; the picked paths come back through the callback. */
public class GalleryUtil {

    /** How many images may be picked when the caller sets no limit. */
    public static final int DEFAULT_MAX = 9;

    public static void galleryConfig(Activity activity, IHandlerCallBack callBack) {
        galleryConfig(activity, callBack, DEFAULT_MAX);
    }

    public static void galleryConfig(Activity activity, IHandlerCallBack callBack, int maxCount) {
        GalleryPick.open(activity, callBack, maxCount);
    }
}
