/*
 * Drives the AQ610 device screen and the timer, interval and thermostat settings screens it opens.
 * Each test checks both the labels shown and the fields the test API stores for device AQ0001.
 * setUp resets that data and tearDown cancels pending requests, so every test starts from the same
 * device state. open builds the screen and keeps it in aq, which modeScreen and poll then read.
 * modeScreen opens the main screen, switches mode if asked and builds the settings screen started
 * by the detail row. Stored values are checked by calling dev() anew at each check.
 */
package dalnovex.xiaoli.jiarebang.device.aq610;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.itboye.pondteam.bean.DeviceDetailModel;
import com.itboye.pondteam.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.device.ActivityTemperature;
import dalnovex.xiaoli.jiarebang.device.DeviceScreens;

/** The AQ610 screen and its mode screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AQ610ActivityTest {
    private AQ610Activity aq;

    @Before
    public void setUp() {
        AppTestSupport.api().reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    private static JsonObject dev() {
        // Returns null once the device has been removed, as the delete test relies on.
        return AppTestSupport.api().device("AQ0001");
    }

    private AQ610Activity open(String did) {
        // The detail model always comes from AQ0001's stored JSON, and only the did extra follows
        // the argument, so the unknown-device test can pass AQ9999 with a valid model.
        DeviceDetailModel m = new Gson().fromJson(dev(), DeviceDetailModel.class);
        Intent i = AQ610Activity.createIntent(RuntimeEnvironment.getApplication());
        i.putExtra("did", did).putExtra("id", m.getId()).putExtra("detailModel", m);
        aq = Robolectric.buildActivity(AQ610Activity.class, i).setup().get();
        return aq;
    }

    private <T extends Activity> T modeScreen(Class<T> c, int modeView, int m) {
        open("AQ0001");
        // A non-empty mode label means the first device state has been shown.
        waitFor(() -> text(aq, R.id.txt_moshi).length() > 0);
        // A modeView of 0 keeps the device's current mode and leaves m unchecked.
        if (modeView != 0) {
            aq.findViewById(modeView).performClick();
            waitFor(() -> aq.getM() == m);
        }
        aq.findViewById(R.id.re_mode_detail_set).performClick();
        // getNextStartedActivity consumes the intent, so a second call would see nothing.
        Intent i = shadowOf(aq).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private void poll() throws InterruptedException {
        // Waits for any toast, lets the real interval Const.updateUITimeInterval pass, then clears
        // the temperature text. Only a refresh that runs while the looper is moved six seconds
        // forward can fill the text again.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Thread.sleep(Const.updateUITimeInterval);
        TextView t = aq.findViewById(R.id.txt_wendu);
        t.setText("");
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitFor(() -> t.length() > 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int bg(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Unlike DeviceScreens.pickOk, this sets the value without notifying the picker's change
     * listener and does not idle the looper after OK.
     */
    private static void pick(int value) {
        ((NumberPicker) shadowOf(dialog()).getView()).setValue(value);
        dialog().getButton(BUTTON_POSITIVE).performClick();
    }

    private static int tzHours() {
        // Whole hours of the default zone's current offset, truncated toward zero: UTC+8 gives 8,
        // UTC+5:30 gives 5 and UTC-3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    private static int num(String key) {
        // Throws if the device has been deleted or lacks the key.
        return dev().get(key).getAsInt();
    }

    @Test
    public void thermostatModeIsStoredShownAndPolled() throws Exception {
        open("AQ0001");
        // The device starts in the timer mode, and then the thermostat row switches it.
        waitFor(() -> text(aq, R.id.txt_moshi).endsWith("定时模式"));
        aq.findViewById(R.id.re_mode_wenkong).performClick();
        waitFor(() -> text(aq, R.id.txt_moshi).endsWith("温控模式"));
        assertEquals(4, num("m"));
        poll();
        assertEquals("当前状态：温控模式", text(aq, R.id.txt_moshi));
        // The stored time zone is the hour offset times 100, so UTC+8 is expected as 800.
        assertEquals(tzHours() * 100, num("time_zone"));
    }

    @Test
    public void manualModeKeepsThenTogglesTheSocket() {
        open("AQ0001");
        waitFor(() -> aq.getM() == 1);
        aq.findViewById(R.id.re_mode_shoudong).performClick();
        // Entering manual mode leaves the socket on; only a second tap on the same row switches it
        // off.
        waitFor(() -> aq.getM() == 0);
        assertEquals(1, num("sw"));
        assertEquals(0, num("m"));
        aq.findViewById(R.id.re_mode_shoudong).performClick();
        waitFor(() -> text(aq, R.id.tv_socket_status).equals("插座状态：电源关闭"));
        assertEquals(0, num("sw"));
        aq.findViewById(R.id.re_mode_detail_set).performClick();
        // In manual mode the detail row starts no settings screen.
        assertNull(shadowOf(aq).getNextStartedActivity());
    }

    @Test
    public void lockIsStoredAndShown() {
        open("AQ0001");
        waitFor(() -> bg(aq, R.id.img_shebeisuoding) == R.drawable.guan);
        aq.findViewById(R.id.img_shebeisuoding).performClick();
        waitFor(() -> bg(aq, R.id.img_shebeisuoding) == R.drawable.kai);
        assertEquals(1, num("dev_lock"));
    }

    /** Menu, 删除, 确定: the stand-in drops the device, the screen closes and the launcher no longer lists it. */
    @Test
    public void deleteClosesTheScreenAndLeavesTheLauncher() {
        // Opening through the launcher leaves a launcher whose list can be checked after the
        // delete.
        aq = DeviceScreens.open(0, AQ610Activity.class);
        DeviceScreens.menu(aq, R.id.pick_Delete);
        DeviceScreens.ok();
        ListView list = DeviceScreens.launcherList();
        // The fifteen launcher rows drop to fourteen once the device is gone.
        waitFor(() -> list.getCount() == 14);
        assertTrue(aq.isFinishing());
        assertNull(dev());
        assertFalse("客厅鱼缸".equals(list.getItemAtPosition(0)));
    }

    @Test
    public void unknownDeviceShowsTheRefusal() {
        open("AQ9999");
        waitFor(() -> "设备不存在：AQ9999".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timerPeriodPickedLocalIsStoredInUtcAndPolledBack() throws Exception {
        ActivityDingShiModeSet ds = modeScreen(ActivityDingShiModeSet.class, 0, 1);
        ds.findViewById(R.id.period_button1).performClick();
        ((TimePickerDialog) dialog()).updateTime(8, 15);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        // floorMod keeps the UTC hour within 0 to 23: UTC+8 gives 0, UTC+9 gives 23 and UTC-5
        // gives 13.
        int h = Math.floorMod(8 - tzHours(), 24);
        waitFor(() -> dev().get("per").getAsString().startsWith("[{\"h0\":" + h + ",\"m0\":10,\"h1\":3,"));
        // After the poll the screen reads the stored UTC period back and shows it in local time.
        poll();
        assertEquals("08:10", text(ds, R.id.tv_first_open_time));
    }

    @Test
    public void timerPeriodSwitchIsStored() {
        ActivityDingShiModeSet ds = modeScreen(ActivityDingShiModeSet.class, 0, 1);
        ds.findViewById(R.id.period_switch2).performClick();
        // Turning on the second period's switch stores that period from 4:00 to 9:00 with en 1.
        waitFor(() -> dev().get("per").getAsString().contains("{\"h0\":4,\"m0\":0,\"h1\":9,\"m1\":0,\"en\":1}"));
        assertEquals(R.drawable.kai, bg(ds, R.id.period_switch2));
    }

    /** A device with no periods: the screen sends the default three and its switches work on them. */
    @Test
    public void timerScreenWithoutPeriodsTakesTheDefaults() {
        open("AQ0001");
        waitFor(() -> text(aq, R.id.txt_moshi).length() > 0);
        // Clearing per on the screen's model makes the settings screen act as if the device had no
        // periods.
        aq.getDeviceDetailModel().setPer("");
        aq.findViewById(R.id.re_mode_detail_set).performClick();
        ActivityDingShiModeSet ds = Robolectric.buildActivity(ActivityDingShiModeSet.class,
                shadowOf(aq).getNextStartedActivity()).setup().get();
        waitFor(() -> dev().get("per").getAsString().startsWith("[{\"h0\":7,"));
        ds.findViewById(R.id.period_switch1).performClick();
        // The first default period runs from 7:00 to 11:00, and its switch sets its en to 0.
        waitFor(() -> dev().get("per").getAsString().startsWith("[{\"h0\":7,\"m0\":0,\"h1\":11,\"m1\":0,\"en\":0}"));
    }

    @Test
    public void timerTipsSwitchFlipsOnlyItsBit() {
        // push_cfg 3: turning the tips off keeps the alarm bit
        ActivityDingShiModeSet ds = modeScreen(ActivityDingShiModeSet.class, 0, 1);
        ds.findViewById(R.id.switch_dongtaitishi).performClick();
        waitFor(() -> bg(ds, R.id.switch_dongtaitishi) == R.drawable.guan);
        // 3 becomes 2, so the tips switch cleared only the value-1 bit of push_cfg.
        assertEquals(2, num("push_cfg"));
    }

    @Test
    public void timerUsageTimeIsCleared() {
        ActivityDingShiModeSet ds = modeScreen(ActivityDingShiModeSet.class, 0, 1);
        ds.findViewById(R.id.switch_qingling).performClick();
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> text(ds, R.id.tv_use_time).equals("已使用：0小时"));
        assertEquals(0, num("wh"));
    }

    @Test
    public void timePickerRefusesOpenEqualToClose() {
        ActivityDingShiModeSet ds = modeScreen(ActivityDingShiModeSet.class, 0, 1);
        // per is saved to show that the refused pick stores nothing.
        String per = dev().get("per").getAsString();
        String open = text(ds, R.id.tv_first_open_time);
        ds.findViewById(R.id.tv_first_close_time).performClick();
        ((TimePickerDialog) dialog()).updateTime(Integer.parseInt(open.substring(0, 2)), 0);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> "开启和关闭时间不能相同".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(per, dev().get("per").getAsString());
    }

    @Test
    public void intervalIsStoredAndShown() {
        ActivityJianGeModeSet jg = modeScreen(ActivityJianGeModeSet.class, R.id.re_mode_jiange, 3);
        jg.findViewById(R.id.rl_jiange_time).performClick();
        // Picker value 6 is shown as 2 hours and stored as 120 in sw_cyc.
        pick(6);
        waitFor(() -> text(jg, R.id.tv_jiange_time_value).equals("2小时"));
        assertEquals(120, num("sw_cyc"));
    }

    @Test
    public void intervalWarnSwitchAndClear() {
        ActivityJianGeModeSet jg = modeScreen(ActivityJianGeModeSet.class, R.id.re_mode_jiange, 3);
        jg.findViewById(R.id.iv_warn_switch).performClick();
        waitFor(() -> bg(jg, R.id.iv_warn_switch) == R.drawable.guan);
        // Turning the warning off leaves push_cfg at 1.
        assertEquals(1, num("push_cfg"));
        jg.findViewById(R.id.iv_clear_switch).performClick();
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> text(jg, R.id.tv_whole_time).equals("已使用：0小时"));
        assertEquals(0, num("wh"));
    }

    @Test
    public void thermostatTemperatureIsStoredAndShown() {
        ActivityWenKongModeSet wk = modeScreen(ActivityWenKongModeSet.class, R.id.re_mode_wenkong, 4);
        wk.findViewById(R.id.re_settemperature).performClick();
        pick(28);
        waitFor(() -> text(wk, R.id.txt_wendu_setting).equals("28℃"));
        // The setpoint is stored in tenths of a degree: 28 becomes 280.
        assertEquals(280, num("cfg_t"));
    }

    @Test
    public void thermostatLimitAndAlarmGoThroughExtra() {
        ActivityWenKongModeSet wk = modeScreen(ActivityWenKongModeSet.class, R.id.re_mode_wenkong, 4);
        wk.findViewById(R.id.txt_wendu_sheding_high).performClick();
        pick(32);
        waitFor(() -> text(wk, R.id.txt_wendu_sheding_high).equals("32℃"));
        wk.findViewById(R.id.wendu_baojing).performClick();
        waitFor(() -> bg(wk, R.id.wendu_baojing) == R.drawable.guan);
        // The high limit and the alarm switch are both kept in the extra JSON string, in tenths,
        // while the low limit stays at 200.
        assertEquals("{\"temp_switch\":0,\"temp_h\":320,\"temp_l\":200}", dev().get("extra").getAsString());
    }

    @Test
    public void thermostatWarnSwitchAndHistory() {
        ActivityWenKongModeSet wk = modeScreen(ActivityWenKongModeSet.class, R.id.re_mode_wenkong, 4);
        wk.findViewById(R.id.toggle_exception_warn).performClick();
        waitFor(() -> bg(wk, R.id.toggle_exception_warn) == R.drawable.guan);
        assertEquals(1, num("push_cfg"));
        // toggled back before the next poll: the bit goes back on
        wk.findViewById(R.id.toggle_exception_warn).performClick();
        waitFor(() -> bg(wk, R.id.toggle_exception_warn) == R.drawable.kai);
        assertEquals(3, num("push_cfg"));
        wk.findViewById(R.id.re_wendu_history).performClick();
        Intent i = shadowOf(wk).getNextStartedActivity();
        assertEquals(ActivityTemperature.class.getName(), i.getComponent().getClassName());
        // The history screen receives the stored limits 300 and 200 as strings.
        assertEquals("300", i.getStringExtra("topValue"));
        assertEquals("200", i.getStringExtra("bottomValue"));
    }

    @Test
    public void limitPickersRefuseCrossedLimits() {
        ActivityWenKongModeSet wk = modeScreen(ActivityWenKongModeSet.class, R.id.re_mode_wenkong, 4);
        wk.findViewById(R.id.re_gaowen_sheding).performClick();
        // 15 is below the low limit of 20, so the pick is refused and its dialog stays open.
        pick(15);
        waitFor(() -> "高温设置错误：高温须高于低温".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog().isShowing());
        wk.findViewById(R.id.re_diwen_sheding).performClick();
        // 31 is above the high limit of 30. dialog() now returns the low-limit dialog.
        pick(31);
        waitFor(() -> "低温设置错误：低温须低于高温".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused pick changed the stored limits or the alarm switch.
        assertEquals("{\"temp_switch\":1,\"temp_h\":300,\"temp_l\":200}", dev().get("extra").getAsString());
    }
}
