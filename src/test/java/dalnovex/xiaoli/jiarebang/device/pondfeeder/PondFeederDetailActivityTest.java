/*
 * Exercises the pond feeder screen for PF0001, opened from launcher row 2, and checks the stored
 * fields after manual feeding, push, feed duration and throw distance changes. Each test first
 * waits for the title, so the device data has arrived. Two tests use real sleeps followed by
 * idling the main looper, to see whether the progress timer repeats and whether the countdown
 * stops once the screen is destroyed. feed() clears earlier toasts, so each call waits for its own
 * success toast.
 */
package dalnovex.xiaoli.jiarebang.device.pondfeeder;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static dalnovex.xiaoli.jiarebang.device.DeviceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.device.weishiqi.FeederCustomTime;
import dalnovex.xiaoli.jiarebang.utils.DeviceType;

@RunWith(RobolectricTestRunner.class)
public class PondFeederDetailActivityTest {
    private final ApiServer api = AppTestSupport.api();
    private PondFeederDetailActivity a;

    @Before
    public void setUp() {
        api.reset();
        a = open(2, PondFeederDetailActivity.class);
        waitFor(() -> text(a, R.id.txt_title).equals("池塘喂食器"));
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    private int stored(String field) {
        return api.device("PF0001").get(field).getAsInt();
    }

    @Test
    public void manualFeedStarts() {
        a.findViewById(R.id.mProgressView).performClick();
        waitFor(() -> text(a, R.id.txt_feeder_status).contains(a.getString(R.string.toushi_manual_ing)));
        // Starting a manual feed stores ws 1.
        assertEquals(1, stored("ws"));
    }

    private void feed() {
        // Without this reset, an earlier success toast would satisfy the wait before this tap's
        // reply arrives.
        ShadowToast.reset();
        a.findViewById(R.id.mProgressView).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Start, stop and start again: one progress timer runs, one step a second. */
    @Test
    public void manualFeedAgainRunsOneProgressTimer() throws Exception {
        feed();
        // The first feed starts, the second stops, and the third starts again after 500 ms, so a
        // timer left over from the first start would run half a second ahead.
        feed();
        Thread.sleep(500);
        feed();
        Thread.sleep(1200);
        // Runs the looper tasks due after the 1.2 s sleep. One timer at one step a second has
        // advanced 1 or 2 steps; an extra timer would push the progress past 2.
        shadowOf(Looper.getMainLooper()).idle();
        float p = a.getMProgressView().getProgress();
        assertTrue("progress " + p, p >= 1 && p <= 2);
    }

    /** Once the screen is gone its countdown stops. */
    @Test
    public void leavingStopsTheCountdown() throws Exception {
        // A separate screen from the same intent, kept under a controller so the test can destroy
        // it.
        ActivityController<PondFeederDetailActivity> c = Robolectric.buildActivity(PondFeederDetailActivity.class, a.getIntent()).setup();
        waitFor(() -> text(c.get(), R.id.txt_feeder_status).startsWith("距下次投喂"));
        c.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The countdown text right after destroy is the baseline; 1.5 s later, with the looper
        // idled, it must be unchanged.
        String shown = text(c.get(), R.id.txt_feeder_status);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(c.get(), R.id.txt_feeder_status));
    }

    @Test
    public void dynamicTipsTurnOff() {
        a.findViewById(R.id.img_dongtaitishi).performClick();
        waitFor(() -> bg(a, R.id.img_dongtaitishi) == R.drawable.guan);
        // Turning dynamic tips off stores push_cfg 0.
        assertEquals(0, stored("push_cfg"));
    }

    @Test
    public void singleFeedDurationIsStoredAndShown() {
        a.findViewById(R.id.re_weishi_single).performClick();
        // Picking 8 shows 8秒 and stores fc 8.
        pickOk(8);
        waitFor(() -> text(a, R.id.txt_weishi_single_value).equals("8秒"));
        assertEquals(8, stored("fc"));
    }

    @Test
    public void customPlanOpensFeederCustomTime() {
        a.findViewById(R.id.re_zidingyisetting).performClick();
        // The custom plan screen receives the pond feeder device type.
        assertEquals("deviceType: " + DeviceType.DEVICE_POND_FEEDER, text(next(a, FeederCustomTime.class), R.id.tv_info));
    }

    @Test
    public void throwDistanceIsStored() {
        a.findViewById(R.id.re_toushi_distance).performClick();
        ToushiDistanceActivity t = next(a, ToushiDistanceActivity.class);
        // The slider starts at 60%. Moving it to 75 updates the label at once, and v is stored as
        // 75 after tv_ok.
        assertEquals("60%", text(t, R.id.tv_distance_percent));
        ((SeekBar) t.findViewById(R.id.seek_toushi_distance)).setProgress(75);
        assertEquals("75%", text(t, R.id.tv_distance_percent));
        t.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(75, stored("v"));
    }
}
