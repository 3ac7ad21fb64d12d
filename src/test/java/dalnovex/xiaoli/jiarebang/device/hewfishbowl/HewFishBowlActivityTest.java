/*
 * Drives the fish bowl screen for device FB0001 under Robolectric and checks both what it shows
 * and what the API server stores. Each test starts from a reset server and the screen opened from
 * launcher row 3, and waits for the loaded high limit before any click. Actions go through views,
 * menu items and dialogs. Results are read back through fb() and extra(), which parse the stored
 * device and its nested extra JSON string. tearDown cancels pending requests before resetting, so
 * no reply still in flight lands on the next test's server.
 */
package dalnovex.xiaoli.jiarebang.device.hewfishbowl;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static dalnovex.xiaoli.jiarebang.device.DeviceScreens.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.device.ActivityTemperature;
import dalnovex.xiaoli.jiarebang.device.FeedbackActivity;
import dalnovex.xiaoli.jiarebang.device.VersionUpdateActivity;

@RunWith(RobolectricTestRunner.class)
public class HewFishBowlActivityTest {
    private final ApiServer api = AppTestSupport.api();
    private HewFishBowlActivity a;

    @Before
    public void setUp() {
        api.reset();
        a = open(3, HewFishBowlActivity.class);
        // The stored temp_h is 300 in tenths of a degree. Waiting for it to read 30.0°C means the
        // device reply has reached the screen.
        waitFor(() -> text(a, R.id.txt_wendu_sheding_high).equals("30.0°C"));
    }

    @After
    public void tearDown() {
        // Requests are cancelled before the reset so a late request cannot write into the freshly
        // reset server.
        AppTestSupport.cancelRequests();
        api.reset();
    }

    private JsonObject fb() {
        // Returns the stored JSON for FB0001, or null once the device is deleted, as
        // deleteRemovesTheDevice asserts.
        return api.device("FB0001");
    }

    private int extra(String key) {
        // extra is stored as a JSON string, so it is parsed a second time before the integer under
        // key is read; limits are in tenths, so 32.0°C reads as 320.
        return JsonParser.parseString(fb().get("extra").getAsString()).getAsJsonObject().get(key).getAsInt();
    }

    private void rename(String name) {
        // Opens the rename dialog from the menu, types into its text field and confirms; nothing
        // is sent before the positive button.
        menu(a, R.id.tvUpdate);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editIntPart)).setText(name);
        ok();
    }

    @Test
    public void lightSwitchTurnsTheLightOff() {
        a.findViewById(R.id.img_light_switch).performClick();
        waitFor(() -> text(a, R.id.txt_light_switch_status).equals(a.getString(R.string.fish_bowl_light_off)));
        // Turning the light off stores sw as 0.
        assertEquals(0, fb().get("sw").getAsInt());
    }

    @Test
    public void manualButtonSetsManualMode() {
        a.findViewById(R.id.img_open).performClick();
        waitFor(() -> text(a, R.id.txt_moshistatus).endsWith(a.getString(R.string.manual)));
        // For this device manual mode is stored as m 0.
        assertEquals(0, fb().get("m").getAsInt());
    }

    @Test
    public void volumeKeyIsLeftToTheSystem() {
        // Returning false passes the volume key on to the default handling instead of consuming
        // it.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void highLimitIsStoredAndShown() {
        a.findViewById(R.id.re_gaowen_sheding).performClick();
        // Picker value 32 becomes 32.0°C on screen and 32 × 10 = 320 in temp_h.
        pickOk(32);
        waitFor(() -> text(a, R.id.txt_wendu_sheding_high).equals("32.0°C"));
        assertEquals(320, extra("temp_h"));
    }

    @Test
    public void alarmSwitchTurnsOff() {
        a.findViewById(R.id.wendu_baojing).performClick();
        // The off switch is drawn with the guan background, and temp_on is stored as 0.
        waitFor(() -> bg(a, R.id.wendu_baojing) == R.drawable.guan);
        assertEquals(0, extra("temp_on"));
    }

    // A high limit not above the low one, or a low limit not below the high one, is refused and the picker stays.
    @Test
    public void limitsOutOfOrderAreRefused() {
        a.findViewById(R.id.re_gaowen_sheding).performClick();
        // 22 equals the current low limit of 22.0°C, so the high limit is refused with a toast and
        // the picker stays open.
        pickOk(22);
        assertEquals(a.getString(R.string.high_tem_error), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        a.findViewById(R.id.re_diwen_sheding).performClick();
        // 30 equals the current high limit, so the low limit is refused as well; the stored 300
        // and 220 stay unchanged.
        pickOk(30);
        assertEquals(a.getString(R.string.low_tem_error), ShadowToast.getTextOfLatestToast());
        assertEquals(300, extra("temp_h"));
        assertEquals(220, extra("temp_l"));
    }

    @Test
    public void renameShowsInTheLauncher() {
        rename("卧室鱼缸");
        // Row 3 of the launcher list is this device, so the new nickname shows there once the
        // write lands.
        waitFor(() -> "卧室鱼缸".equals(launcherList().getItemAtPosition(3)));
        assertEquals("卧室鱼缸", fb().get("device_nickname").getAsString());
    }

    // An empty name is refused on the screen; a blank one is sent and the API's refusal is shown.
    @Test
    public void blankNamesAreRefused() {
        // Counts the requests already logged, so the test can show that the empty name never
        // reaches the API.
        int sent = api.list("requests").size();
        rename("");
        assertEquals(a.getString(R.string.device_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, api.list("requests").size());
        rename(" ");
        // Two toasts in all: the local refusal of the empty name and the API's refusal of the
        // blank one.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, api.list("requests").size());
        // Both refusals leave the initial nickname in place.
        assertEquals("书房鱼缸", fb().get("device_nickname").getAsString());
    }

    @Test
    public void deleteRemovesTheDevice() {
        menu(a, R.id.pick_Delete);
        ok();
        // The launcher list drops to 14 rows once the deletion lands; the screen is finishing and
        // the stored device is gone.
        waitFor(() -> launcherList().getCount() == 14);
        assertTrue(a.isFinishing());
        assertNull(fb());
    }

    @Test
    public void periodAndHistoryOpenTheirScreens() {
        a.findViewById(R.id.re_shiduan).performClick();
        // The period screen's tv_info shows the did it was handed, FB0001.
        assertEquals("did: FB0001", text(next(a, HewFishBowlPeriodActivity.class), R.id.tv_info));
        a.findViewById(R.id.re_wendu_history).performClick();
        String shown = text(next(a, ActivityTemperature.class), R.id.tv_info);
        // History receives the limits as 22.0 and 30.0, the stored 220 and 300 divided by ten.
        assertTrue(shown.startsWith("bottomValue: 22.0") && shown.endsWith("topValue: 30.0"));
    }

    @Test
    public void upgradeAndFeedbackOpenTheirScreens() {
        menu(a, R.id.pick_upgrade);
        // The upgrade screen gets device type S03, the did and firmware version 1.1, and the
        // feedback screen gets device_type 3.
        assertTrue(text(next(a, VersionUpdateActivity.class), R.id.tv_info).contains("deviceType: S03\ndid: FB0001\nversion: 1.1"));
        menu(a, R.id.pick_feedback);
        assertEquals("device_type: 3", text(next(a, FeedbackActivity.class), R.id.tv_info));
    }
}
