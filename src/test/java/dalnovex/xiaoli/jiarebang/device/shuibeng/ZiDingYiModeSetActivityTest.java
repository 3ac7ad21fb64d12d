/*
 * Tests the pump's custom-mode screen for PU0001: each test opens the pump from launcher row 4,
 * taps its custom-mode entry and works on the screen that tap started. The default zone is fixed
 * to Asia/Shanghai (UTC+8), so the screen shows times 8 hours ahead of the four-digit HHmm UTC
 * strings stored in per. period() reads one field of entry i of per. reset() restores the default
 * periods and waits for the third period's start, 2300.
 */
package dalnovex.xiaoli.jiarebang.device.shuibeng;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static dalnovex.xiaoli.jiarebang.device.DeviceScreens.*;
import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import apistub.ApiServer;
import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;

@RunWith(RobolectricTestRunner.class)
public class ZiDingYiModeSetActivityTest {
    private final ApiServer api = AppTestSupport.api();
    /**
     * Captured when the test instance is built, before setUp changes the zone, and restored in
     * tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ZiDingYiModeSetActivity a;

    @Before
    public void setUp() {
        api.reset();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        ShuiBengActivity pump = open(4, ShuiBengActivity.class);
        pump.findViewById(R.id.tv_zidingyi_mode).performClick();
        a = next(pump, ZiDingYiModeSetActivity.class);
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
        TimeZone.setDefault(zone);
    }

    private String period(int i, String key) {
        return JsonParser.parseString(api.device("PU0001").get("per").getAsString()).getAsJsonArray()
                .get(i).getAsJsonObject().get(key).getAsString();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
    }

    private void pickTime(int button, int hour, int minute) {
        tap(button);
        ((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateTime(hour, minute);
        ok();
    }

    private void reset() {
        tap(R.id.btn_reset);
        // 2300 UTC is 07:00 in Shanghai, the value resetRestoresTheDefaults reads from
        // period_textView13.
        waitFor(() -> period(2, "st").equals("2300"));
    }

    @Test
    public void pickedStartIsStoredInUtcAndShown() {
        pickTime(R.id.period_button3, 8, 15);
        waitFor(() -> text(a, R.id.period_textView8).equals("08:15"));
        // 08:15 local minus 8 hours gives 0015, and 09:05 gives 0105.
        assertEquals("0015", period(1, "st"));
        pickTime(R.id.period_button4, 9, 5);
        waitFor(() -> text(a, R.id.period_textView10).equals("09:05"));
        assertEquals("0105", period(1, "et"));
    }

    @Test
    public void pickedGearIsStoredAndShown() {
        tap(R.id.btn_period_second_mode);
        pickOk(6);
        waitFor(() -> text(a, R.id.period_textView_second_mode_value).equals(a.getString(R.string.chonglang_middle)));
        // Gear picker value 6 shows chonglang_middle and stores m as 21.
        assertEquals("21", period(1, "m"));
    }

    @Test
    public void switchEnablesThePeriod() {
        tap(R.id.period_switch2);
        waitFor(() -> bg(a, R.id.period_switch2) == R.drawable.kai);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Enabling period 2 stores en 1, with the success toast shown.
        assertEquals("1", period(1, "en"));
        // the first period came on from the device: it turns off
        tap(R.id.period_switch1);
        waitFor(() -> bg(a, R.id.period_switch1) == R.drawable.guan);
        assertEquals("0", period(0, "en"));
    }

    @Test
    public void resetRestoresTheDefaults() {
        reset();
        assertEquals("07:00", text(a, R.id.period_textView13));
        // After reset, period 2 ends at 0300 UTC, 11:00 local, and is stored off.
        assertEquals("0300", period(1, "et"));
        assertEquals("0", period(1, "en"));
    }

    // The last enabled period stays on, a period equal to an enabled one stays off, a start equal to the end is refused.
    @Test
    public void periodRulesRefuse() {
        tap(R.id.period_switch1);
        // Period 1 is the only enabled period at the start, so switching it off is refused with
        // baoliu_open.
        assertEquals(a.getString(R.string.baoliu_open), ShadowToast.getTextOfLatestToast());
        pickTime(R.id.period_button1, 11, 0);
        // 11:00 equals the first period's end, so the start is refused with misc_open_close_same.
        assertEquals(a.getString(R.string.misc_open_close_same), ShadowToast.getTextOfLatestToast());
        reset();
        tap(R.id.period_switch2);
        // After reset, period 2 matches an enabled period, so enabling it is refused with
        // already_timeset, leaving the first period on and the second off.
        assertEquals(a.getString(R.string.already_timeset), ShadowToast.getTextOfLatestToast());
        assertEquals("1", period(0, "en"));
        assertEquals("0", period(1, "en"));
    }
}
