package dalnovex.xiaoli.jiarebang.utils;

import android.os.Handler;

public class RequestUtil {

    /**
     * Starts a screen's polling loop: the runnable runs at once on the handler's thread; it sends the
     * handler the message that requests and re-posts the runnable. handler.removeCallbacks(runnable)
     * stops it.
     */
    public static void threadStart(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }
}
