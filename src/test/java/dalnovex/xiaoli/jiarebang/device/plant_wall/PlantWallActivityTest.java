/*
 * Checks the plant wall screen for PW0001 and the light period, temperature and watering screens
 * it opens, against what the API server stores. setUp resets the server and fixes the default zone
 * to GMT+8. It then builds the screen from the stored device parsed into a DeviceDetailModel and
 * waits for the title and for the screen's write of time_zone. Sub-screens are reached through
 * open(), which clicks an entry on the wall and builds the activity that click started. Times are
 * stored in UTC and shown in local time, so the tests trace the zone offset; tearDown cancels
 * requests and drops the zone override.
 */
package dalnovex.xiaoli.jiarebang.device.plant_wall;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itboye.pondteam.bean.DeviceDetailModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import apistub.ApiServer;
import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.device.DeviceScreens;

/** The plant wall opened as the launcher opens it, and its light period, temperature and watering screens. */
@RunWith(RobolectricTestRunner.class)
public class PlantWallActivityTest {
    private ApiServer api;
    private PlantWallActivity wall;

    @Before
    public void setUp() {
        api = AppTestSupport.api();
        api.reset();
        // Set before the screen is built, so the screen reads GMT+8 from the start: time_zone is
        // stored as 800, and local times run 8 hours ahead of stored UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        DeviceDetailModel m = new Gson().fromJson(api.device("PW0001"), DeviceDetailModel.class);
        // The extras carry did, id and the whole model, the way the launcher passes them.
        wall = Robolectric.buildActivity(PlantWallActivity.class, PlantWallActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("did", m.getDid()).putExtra("id", m.getId()).putExtra("detailModel", m)).setup().get();
        // Waiting for time_zone as well ensures the screen's first write has landed before any
        // test reads the device.
        waitFor(() -> text(wall, R.id.txt_title).equals("阳台植物墙") && api.device("PW0001").has("time_zone"));
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
        // setDefault(null) removes the override, so the next read of the default zone falls back
        // to the system zone.
        TimeZone.setDefault(null);
    }

    private <T extends Activity> T open(int entry, Class<T> c) {
        click(wall, entry);
        // getNextStartedActivity consumes the intent the click started, and the activity is built
        // and set up from it; each call therefore needs a click that starts a screen.
        return Robolectric.buildActivity(c, shadowOf(wall).getNextStartedActivity()).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int bg(Activity a, int id) {
        // Identifies a view's state by the drawable resource its background was created from, such
        // as kai, guan or a select/unselect icon.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int field(String key) {
        return api.device("PW0001").get(key).getAsInt();
    }

    private JsonObject item(String key, int i) {
        // Parses a stored JSON-array string such as per or w_per and returns entry i.
        return JsonParser.parseString(api.device("PW0001").get(key).getAsString()).getAsJsonArray().get(i).getAsJsonObject();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void pick(int value) {
        ((NumberPicker) shadowOf(dialog()).getView()).setValue(value);
        ok();
    }

    private static void pickTime(int hour, int minute) {
        ((TimePickerDialog) dialog()).updateTime(hour, minute);
        ok();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void lightSwitchTurnsTheLightOff() {
        // GMT+8 is stored as 800, the hours times 100.
        assertEquals(800, field("time_zone"));
        click(wall, R.id.img_dengguang);
        waitFor(() -> bg(wall, R.id.img_dengguang) == R.drawable.ic_plant_wall_light_unselect);
        assertEquals(0, field("sw"));
    }

    @Test
    public void modeButtonsSetTheMode() {
        click(wall, R.id.img_open);
        waitFor(() -> text(wall, R.id.txt_moshistatus).equals("当前模式：手动"));
        // On this device manual is stored as m 1 and automatic as m 0.
        assertEquals(1, field("m"));
        click(wall, R.id.img_close);
        waitFor(() -> text(wall, R.id.txt_moshistatus).equals("当前模式：自动"));
        assertEquals(0, field("m"));
    }

    @Test
    public void manualWaterStartsWatering() {
        click(wall, R.id.re_manual_water);
        waitFor(() -> bg(wall, R.id.img_manual_water) == R.drawable.ic_water_manual_select);
        assertEquals(1, field("water"));
    }

    /**
     * Menu, 删除, 确定 on the screen the launcher opens: the stand-in drops the device, the screen closes and the
     * launcher no longer lists it. A screen still open on it gets the API's refusal (code != 0) shown, icon kept.
     */
    @Test
    public void deleteClosesTheScreenAndLaterWritesAreRefused() {
        // A second screen for the same device, opened from launcher row 1, while wall stays open
        // on the device that is about to be deleted.
        PlantWallActivity w = DeviceScreens.open(1, PlantWallActivity.class);
        DeviceScreens.menu(w, R.id.pick_Delete);
        DeviceScreens.ok();
        ListView list = DeviceScreens.launcherList();
        waitFor(() -> list.getCount() == 14);
        assertTrue(w.isFinishing());
        assertNull(api.device("PW0001"));
        assertFalse("阳台植物墙".equals(list.getItemAtPosition(1)));
        // The still-open screen writes to a device the server no longer has; the server's refusal
        // text becomes the toast and the light icon keeps its select state.
        click(wall, R.id.img_dengguang);
        waitFor(() -> "设备不存在：PW0001".equals(toast()));
        assertEquals(R.drawable.ic_plant_wall_light_select, bg(wall, R.id.img_dengguang));
    }

    @Test
    public void lightPeriodSwitchAndTimeReachTheDevice() {
        ActivityPlantWallLightPeriodSet s = open(R.id.re_shiduan, ActivityPlantWallLightPeriodSet.class);
        // 07:30 is the stored first open time shifted by +8 hours.
        assertEquals("07:30", text(s, R.id.tv_first_open_time));
        click(s, R.id.period_switch2);
        waitFor(() -> bg(s, R.id.period_switch2) == R.drawable.kai);
        // Turning period 2 on stores en 1 in entry 1 of per.
        assertEquals(1, item("per", 1).get("en").getAsInt());
        click(s, R.id.tv_first_open_time);
        // 08:15 local minus 8 hours is 00:15 UTC, stored as h0 0 and m0 15, while the screen keeps
        // showing 08:15.
        pickTime(8, 15);
        waitFor(() -> item("per", 0).get("m0").getAsInt() == 15);
        assertEquals(0, item("per", 0).get("h0").getAsInt());
        assertEquals("08:15", text(s, R.id.tv_first_open_time));
    }

    @Test
    public void pushSwitchKeepsTheOtherOne() {
        ActivityPlantWallLightPeriodSet s = open(R.id.re_shiduan, ActivityPlantWallLightPeriodSet.class);
        click(s, R.id.switch_dongtaitishi);
        waitFor(() -> bg(s, R.id.switch_dongtaitishi) == R.drawable.guan);
        // push_cfg holds both push switches: with dynamic tips off, the value left by the alarm
        // switch is 2, and that switch still shows kai.
        assertEquals(2, field("push_cfg"));
        assertEquals(R.drawable.kai, bg(s, R.id.switch_yichangbaojing));
    }

    @Test
    public void factoryResetStoresTheDefaultPeriods() {
        ActivityPlantWallLightPeriodSet s = open(R.id.re_shiduan, ActivityPlantWallLightPeriodSet.class);
        click(s, R.id.btn_reset);
        ok();
        // The defaults are stored in UTC with the first period 7:00 to 11:00 enabled; 7:00 + 8
        // hours shows as 15:00.
        waitFor(() -> "15:00".equals(text(s, R.id.tv_first_open_time)));
        assertEquals("[{\"h0\":7,\"m0\":0,\"h1\":11,\"m1\":0,\"en\":1},{\"h0\":12,\"m0\":0,\"h1\":17,\"m1\":0,\"en\":0},"
                + "{\"h0\":18,\"m0\":0,\"h1\":21,\"m1\":0,\"en\":0}]", api.device("PW0001").get("per").getAsString());
    }

    @Test
    public void alarmSwitchAndHighLimitReachTheDevice() {
        ActivityPlantWallTempSet s = open(R.id.re_wendushezhi, ActivityPlantWallTempSet.class);
        click(s, R.id.wendu_baojing);
        waitFor(() -> bg(s, R.id.wendu_baojing) == R.drawable.kai);
        click(s, R.id.re_gaowen_sheding);
        pick(30);
        waitFor(() -> text(s, R.id.txt_wendu_sheding_high).equals("30℃"));
        // extra is written as one JSON string: alarm on, high 30℃ as 300 and low as 50, both in
        // tenths.
        assertEquals("{\"temp_switch\":1,\"temp_h\":300,\"temp_l\":50}", api.device("PW0001").get("extra").getAsString());
    }

    @Test
    public void wateringPeriodReachesTheDevice() {
        ActivityWateringSet s = open(R.id.re_time_set_watering, ActivityWateringSet.class);
        click(s, R.id.iv_switch_2);
        waitFor(() -> bg(s, R.id.iv_switch_2) == R.drawable.kai);
        click(s, R.id.re_watering_interval);
        // Picker value 6 shows a 2-hour interval, which is stored as d1 120 minutes.
        pick(6);
        waitFor(() -> text(s, R.id.tv_time_water_interval).equals("2小时"));
        click(s, R.id.re_watering_start);
        // 08:15 local is 00:15 UTC, stored as m 15 and h 0, while d0 stays 30.
        pickTime(8, 15);
        waitFor(() -> item("w_per", 1).get("m").getAsInt() == 15);
        assertEquals("{\"m\":15,\"h\":0,\"d0\":30,\"d1\":120,\"en\":1}", item("w_per", 1).toString());
        assertEquals("08:15", text(s, R.id.tv_watering_start));
    }

    /** At UTC+5:30 the pickers open on the time shown, store and check the whole picked time in UTC, minute too. */
    @Test
    public void pickedTimesKeepTheirMinuteInAHalfHourZone() {
        // Asia/Kolkata is UTC+5:30, so the half-hour offset has to carry into the minute.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ActivityWateringSet w = open(R.id.re_time_set_watering, ActivityWateringSet.class);
        click(w, R.id.re_watering_start);
        // The picker opens on 05:30, the stored start of 00:00 UTC shifted by +5:30; 10:00 local
        // is then stored as 04:30, h 4 and m 30.
        assertEquals("05:30", opened());
        pickTime(10, 0);
        waitFor(() -> "设置成功".equals(toast()));
        assertEquals("{\"m\":30,\"h\":4,\"d0\":30,\"d1\":0,\"en\":1}", item("w_per", 0).toString());
        assertEquals("10:00", text(w, R.id.tv_watering_start));
        ActivityPlantWallLightPeriodSet l = open(R.id.re_shiduan, ActivityPlantWallLightPeriodSet.class);
        click(l, R.id.tv_first_open_time);
        // The stored open time of 23:30 UTC (07:30 in GMT+8) shows here as 05:00; 08:15 local
        // becomes 02:45 UTC, h0 2 and m0 45.
        assertEquals("05:00", opened());
        pickTime(8, 15);
        waitFor(() -> item("per", 0).get("h0").getAsInt() == 2);
        assertEquals(45, item("per", 0).get("m0").getAsInt());
        // the same local time as its close is refused: the check converts the minute too
        click(l, R.id.tv_first_close_time);
        pickTime(8, 15);
        assertEquals(l.getString(R.string.misc_open_close_same), toast());
    }

    private static String opened() {
        ShadowTimePickerDialog d = shadowOf((TimePickerDialog) dialog());
        // Reads the hour and minute the time dialog opened on and formats them as HH:mm.
        return String.format("%02d:%02d", d.getHourOfDay(), d.getMinute());
    }

    @Test
    public void weekDaysAndCycleDaysExcludeEachOther() {
        ActivityWateringSet s = open(R.id.re_time_set_watering, ActivityWateringSet.class);
        // Weekdays and cycle days clear each other. Monday on turns cycle days to OFF and stores
        // ww 1. A cycle pick of value 6 (7天) clears the weekday to ww 0. Tuesday alone then stores
        // ww 2 and cd 0.
        assertEquals("2天", text(s, R.id.tv_cyc_days));
        click(s, R.id.iv_monday_switch);
        waitFor(() -> text(s, R.id.tv_cyc_days).equals("OFF"));
        assertEquals(R.drawable.kai, bg(s, R.id.iv_monday_switch));
        assertEquals(1, field("ww"));
        click(s, R.id.rl_cyc_days);
        pick(6);
        waitFor(() -> text(s, R.id.tv_cyc_days).equals("7天"));
        assertEquals(R.drawable.guan, bg(s, R.id.iv_monday_switch));
        assertEquals(0, field("ww"));
        click(s, R.id.iv_tuesday_switch);
        waitFor(() -> text(s, R.id.tv_cyc_days).equals("OFF"));
        assertEquals(2, field("ww"));
        assertEquals(0, field("cd"));
    }

    @Test
    public void pickersRefuseWhatTheirChecksForbid() {
        // A snapshot, so the end of the test can show that none of the refused picks reached the
        // device.
        JsonObject before = api.device("PW0001");
        ActivityPlantWallTempSet t = open(R.id.re_wendushezhi, ActivityPlantWallTempSet.class);
        click(t, R.id.re_gaowen_sheding);
        // A high limit of 5 equals the stored low of 50 tenths, so it is refused with
        // low_tem_error and the picker stays open.
        pick(5);
        assertEquals(t.getString(R.string.low_tem_error), toast());
        assertTrue(dialog().isShowing());
        click(t, R.id.re_diwen_sheding);
        // A low limit of 35 is refused with high_tem_error.
        pick(35);
        assertEquals(t.getString(R.string.high_tem_error), toast());
        ActivityPlantWallLightPeriodSet l = open(R.id.re_shiduan, ActivityPlantWallLightPeriodSet.class);
        click(l, R.id.tv_first_open_time);
        // 17:30 equals the first period's close time, so the open time is refused.
        pickTime(17, 30);
        assertEquals(l.getString(R.string.misc_open_close_same), toast());
        ActivityWateringSet w = open(R.id.re_time_set_watering, ActivityWateringSet.class);
        // Period 2 starts off, as the watering test shows by turning it on, so period 1 is the
        // only one on and switching it off is refused.
        click(w, R.id.iv_switch_1);
        assertEquals("至少保留一个为开启状态", toast());
        assertEquals(before, api.device("PW0001"));
    }
}
