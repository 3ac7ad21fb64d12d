package dalnovex.xiaoli.jiarebang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.itboye.pondteam.volley.XRequest;

import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/** Starts the API stand-in where Const points and runs the main looper until a reply has arrived. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static ApiServer api() {
        return ApiServer.start(8099);
    }

    /**
     * Cancels every request still in the app's one queue. A test ends this way: a reply that came after it would
     * reach its screens, which act on the App of the test that runs then (a set screen stamps its device screen's
     * requestTime, so that screen skips its first poll) or toast while no App is there.
     */
    public static void cancelRequests() {
        XRequest.getQueue().cancelAll(request -> true);
    }

    /** Idles the main looper until the condition holds (the app's replies arrive there), or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
