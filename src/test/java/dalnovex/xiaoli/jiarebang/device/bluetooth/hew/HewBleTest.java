/*
 * Runs the Bluetooth fish bowl flow on Robolectric's Bluetooth shadows. open grants the scan and
 * connect permissions and plants a scannable device whose GATT connections FishBowl intercepts. It
 * then goes from launcher to search screen to bowl screen and waits for the first temperature.
 * FishBowl sits between the app's GATT callback and the link: it records every frame the app
 * writes and answers valid ones by calling the app's onCharacteristicChanged directly. It also
 * holds the bowl's state for the tests to set and check. idle advances the main looper clock so
 * the screen's timed status polls run.
 */
package dalnovex.xiaoli.jiarebang.device.bluetooth.hew;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.app.App;
import dalnovex.xiaoli.jiarebang.device.DeviceListActivity;
import dalnovex.xiaoli.jiarebang.utils.bluetooth_utils.DecodeStringHexUtil;

/** The Bluetooth fish bowl from the launcher: search, GATT link, the screen's frames and the device's replies. */
@RunWith(RobolectricTestRunner.class)
public class HewBleTest {
    private final FishBowl bowl = new FishBowl();
    /**
     * Kept so a test can destroy the bowl screen and check that the link is closed.
     */
    private ActivityController<HewBluetoothDeviceActivity> hew;

    @Before
    public void setUp() {
        AppTestSupport.api().reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    @Test
    public void searchFindsConnectsAndOpensTheBowlThenClosingDisconnects() {
        HewBluetoothDeviceActivity a = open();
        assertEquals("HEW-FB", text(a, R.id.txt_title));
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // clock holds bytes 2 to 7 of the 0xFB frame, so its entries 1 to 3 are frame bytes 3 to
        // 5, compared here with the UTC month, day and hour.
        assertEquals(utc.getMonthValue() + "," + utc.getDayOfMonth() + "," + utc.getHour(),
                bowl.clock[1] + "," + bowl.clock[2] + "," + bowl.clock[3]);
        assertEquals(a.getString(R.string.oper_success), ShadowToast.getTextOfLatestToast());
        hew.destroy();
        // Any frame written after destroy would appear in got. Three idle seconds with no new
        // frame mean polling stopped.
        int sent = bowl.got.size();
        idle(3);
        assertEquals(sent, bowl.got.size());
        assertFalse(bowl.linked);
        assertTrue(shadowOf(bowl.gatt).isClosed());
        assertFalse(App.getInstance().bleSearchUI.connect);
    }

    @Test
    public void pollEverySecondShowsTheStatusFrame() {
        HewBluetoothDeviceActivity a = open();
        bowl.temp = 255;
        bowl.mode = 2;
        // Polls are counted before and after two seconds; exactly two more means one poll per
        // second.
        int polls = polls();
        idle(2);
        assertEquals(polls + 2, polls());
        // temp is in tenths, so 255 shows as 25.5℃, and the limits 300 and 200 show as 30.0°C and
        // 20.0°C.
        waitFor(() -> text(a, R.id.txt_wendu).equals("25.5℃"));
        assertEquals("30.0°C|20.0°C|" + a.getString(R.string.current_mode) + a.getString(R.string.manual_and_auto)
                        + "|" + a.getString(R.string.fish_bowl_light_off),
                text(a, R.id.txt_wendu_sheding_high) + "|" + text(a, R.id.txt_wendu_sheding_low) + "|"
                        + text(a, R.id.txt_moshistatus) + "|" + text(a, R.id.txt_light_switch_status));
    }

    @Test
    public void lightSwitchWritesTheFrameAndTheBowlTurnsOn() {
        HewBluetoothDeviceActivity a = open();
        a.findViewById(R.id.img_light_switch).performClick();
        waitFor(() -> text(a, R.id.txt_light_switch_status).equals(a.getString(R.string.fish_bowl_light_open)));
        // The light frame is code 0x11 with data 01 and checksum 0xAA + 0x11 + 0x01 = 0xBC. The
        // frame checked is the one before the last one written.
        assertEquals("AA 11 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 BC", DecodeStringHexUtil.byte2HexStr(bowl.got.get(bowl.got.size() - 2)));
        assertEquals(1, bowl.light);
    }

    @Test
    public void modeButtonsSetAutoThenManual() {
        HewBluetoothDeviceActivity a = open();
        // img_close is the auto button; its top drawable becomes mode_zidong_kai while auto is on.
        TextView auto = a.findViewById(R.id.img_close);
        auto.performClick();
        waitFor(() -> text(a, R.id.txt_moshistatus).endsWith(a.getString(R.string.auto)));
        assertEquals(1, bowl.mode);
        assertEquals(R.drawable.mode_zidong_kai, shadowOf(auto.getCompoundDrawables()[1]).getCreatedFromResId());
        a.findViewById(R.id.img_open).performClick();
        waitFor(() -> text(a, R.id.txt_moshistatus).endsWith(a.getString(R.string.manual)));
        assertEquals(0, bowl.mode);
    }

    @Test
    public void highAndLowAlarmPickersSetTheLimits() {
        HewBluetoothDeviceActivity a = open();
        pick(a, R.id.re_gaowen_sheding, 32);
        waitFor(() -> text(a, R.id.txt_wendu_sheding_high).equals("32.0°C"));
        pick(a, R.id.re_diwen_sheding, 18);
        waitFor(() -> text(a, R.id.txt_wendu_sheding_low).equals("18.0°C"));
        // Limits arrive as big-endian byte pairs in tenths: 32 is stored as 320 and 18 as 180.
        assertEquals(320, bowl.high);
        assertEquals(180, bowl.low);
    }

    @Test
    public void rawSendAsksThePeriodsThatReachThePeriodScreen() {
        HewBluetoothDeviceActivity a = open();
        a.findViewById(R.id.re_shiduan).performClick();
        HewFishBowlBlePeriodActivity p = Robolectric.buildActivity(HewFishBowlBlePeriodActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(a.getString(R.string.lightshiduan), text(p, R.id.txt_title));
        ((TextView) a.findViewById(R.id.et_sendBlu)).setText("AA 02");
        a.findViewById(R.id.btn_send).performClick();
        waitFor(() -> text(p, R.id.tv_period_data).contains("AA 02 07 00 13 1E"));
        // One more second brings a status poll, whose use time of 90 reaches the period screen.
        idle(1);
        waitFor(() -> text(p, R.id.tv_light_use_time).endsWith("90"));
    }

    @Test
    public void shortFramesAreIgnoredAndTheLightIsRefusedOutsideManualMode() {
        HewBluetoothDeviceActivity a = open();
        bowl.temp = 999;
        // A 17-byte copy of a status frame carrying 99.9℃ is pushed to the app.
        bowl.send(Arrays.copyOf(bowl.status(), 17));
        // 17 bytes as space-separated hex pairs give 17 × 3 − 1 = 50 characters. The raw frame
        // arrived, yet the temperature still reads 27.1℃.
        waitFor(() -> text(a, R.id.et_getData).length() == 50);
        assertEquals("27.1℃", text(a, R.id.txt_wendu));
        bowl.mode = 1;
        // The next poll reports auto mode, in which the light tap must show a toast and write
        // nothing.
        idle(1);
        waitFor(() -> text(a, R.id.txt_moshistatus).endsWith(a.getString(R.string.auto)));
        int sent = bowl.got.size();
        a.findViewById(R.id.img_light_switch).performClick();
        assertEquals(a.getString(R.string.changeshodongatfirst), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, bowl.got.size());
        assertEquals(0, bowl.light);
    }

    /** From the launcher's Bluetooth entry: the search finds the bowl, connects and opens its screen. */
    private HewBluetoothDeviceActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device is named HEW-FB, hands its GATT connections to bowl and is returned by the LE
        // scanner with signal -50.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName("HEW-FB");
        shadow.setGattConnectionInterceptor(bowl);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        DeviceListActivity launcher = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.lv_device);
        // The last launcher row opens the Bluetooth search.
        shadowOf(list).performItemClick(list.getCount() - 1);
        BleSearchActivity search = Robolectric.buildActivity(BleSearchActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf((ListView) search.findViewById(R.id.lv_ble)).performItemClick(0);
        // The bowl screen's intent appears only later, after the connection attempt, hence the
        // wait.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        hew = Robolectric.buildActivity(HewBluetoothDeviceActivity.class, shadowOf(search).getNextStartedActivity());
        HewBluetoothDeviceActivity a = hew.setup().get();
        // 27.1℃ is the bowl's starting temp of 271, so the first status frame has been shown.
        waitFor(() -> text(a, R.id.txt_wendu).equals("27.1℃"));
        return a;
    }

    private void pick(HewBluetoothDeviceActivity a, int row, int value) {
        a.findViewById(row).performClick();
        // As with AQ610's pick, the value is set without notifying the picker's listener.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void idle(int seconds) {
        // Advances the main looper's clock, running every task delayed up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int polls() {
        // Counts written frames whose code byte is 0x01, valid or not.
        return (int) bowl.got.stream().filter(f -> f[1] == 0x01).count();
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The fish bowl, a Bluetooth LE device: a plain stand-in. It serves the serial service over GATT, takes the
     * app's 18-byte frames (0xAA, code, data, checksum), keeps its state and notifies its answers.
     */
    static class FishBowl extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        /**
         * Temperatures and limits are in tenths of a degree, and useTime 90 is reported in status
         * frames. clock stays null until the app writes a 0xFB frame.
         */
        int mode, light, temp = 271, high = 300, low = 200, useTime = 90;
        byte[] clock;
        boolean linked;
        /**
         * Every frame the app wrote, in order, including invalid or unanswered ones.
         */
        final List<byte[]> got = new ArrayList<>();
        BluetoothGatt gatt;
        /**
         * The app's own callback, to which the bowl forwards events and sends its answers.
         */
        BluetoothGattCallback app;
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(BleSearchActivity.CHARACTERISTIC_UUID,
                PROPERTY_WRITE | PROPERTY_NOTIFY, 0);

        /**
         * Replaces the app's callback with the bowl so writes reach onCharacteristicWrite. It
         * serves the serial service with its CCCD descriptor and allows notifications on it. The
         * connection is posted to the main looper, so it starts on the next idle.
         */
        @Override
        public void onNewGattConnection(BluetoothGatt g) {
            gatt = g;
            ShadowBluetoothGatt s = shadowOf(g);
            app = s.getGattCallback();
            s.setGattCallback(this);
            BluetoothGattService service = new BluetoothGattService(BleSearchActivity.SERVICE_UUID, 0);
            serial.addDescriptor(new BluetoothGattDescriptor(BleSearchActivity.CCCD_UUID, 0));
            service.addCharacteristic(serial);
            s.addDiscoverableService(service);
            s.allowCharacteristicNotification(serial);
            new Handler(Looper.getMainLooper()).post(g::connect);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            // linked follows the latest state change, so it turns false when the app disconnects.
            linked = state == BluetoothGatt.STATE_CONNECTED;
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Cloned so later writes to the characteristic cannot change recorded frames.
            byte[] f = c.getValue().clone();
            got.add(f);
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += f[i] & 255;
            }
            // A frame with the wrong length or header, or whose byte 17 is not the low byte of the
            // first 17 bytes' sum, is recorded but gets no answer.
            if (f.length != 18 || f[0] != (byte) 0xAA || (byte) sum != f[17]) {
                return;
            }
            // Bytes 2 and 3 read big-endian: 0x01 0x40 gives 320.
            int value = (f[2] & 255) << 8 | f[3] & 255;
            // Polls and period requests get their own reply frames. The setters below change state
            // and then answer with the code and 1 as acknowledgement.
            switch (f[1]) {
                case 0x01:
                    send(status());
                    return;
                case 0x02:
                    send(0x02, 7, 0, 19, 30);
                    return;
                case 0x11:
                    light = f[2];
                    break;
                case 0x12:
                    mode = f[2];
                    break;
                case 0x14:
                    high = value;
                    break;
                case 0x15:
                    low = value;
                    break;
                // f[1] is a signed byte, so 0xFB must be cast to match.
                case (byte) 0xFB:
                    clock = Arrays.copyOfRange(f, 2, 8);
                    break;
                default:
                    return;
            }
            send(f[1], 1);
        }

        byte[] status() {
            // Status layout is code 1, light and mode, then useTime, temp, high and low as
            // high/low byte pairs. frame keeps the low 8 bits, so temp 999 goes out as 0x03 0xE7.
            return frame(1, light, mode, useTime >> 8, useTime, temp >> 8, temp, high >> 8, high, low >> 8, low);
        }

        void send(int... b) {
            send(frame(b));
        }

        void send(byte[] frame) {
            // Calls the app's callback directly on the calling thread, so the app handles the
            // frame without any looper idle.
            app.onCharacteristicChanged(gatt, serial, frame);
        }

        static byte[] frame(int... b) {
            // Bytes after the given values stay 0; more than 16 values would run past the frame.
            byte[] f = new byte[18];
            f[0] = (byte) 0xAA;
            for (int i = 0; i < b.length; i++) {
                f[i + 1] = (byte) b[i];
            }
            for (int i = 0; i < 17; i++) {
                // Byte addition wraps, so the checksum byte holds the sum modulo 256: a light
                // frame sums 0xAA + 0x11 + 0x01 = 0xBC.
                f[17] += f[i];
            }
            return f;
        }
    }
}
