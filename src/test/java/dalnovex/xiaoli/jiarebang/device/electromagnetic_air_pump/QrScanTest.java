/*
 * Tests QR code scanning from a picked image. pick draws the text as a QR code into a PNG, taps
 * the screen's right-hand button and answers the image pick with that file. The tests cover the
 * plain ScanQRCode result, the air pump flow through SmartConfigPumpActivity's once-a-second
 * progress, and the failure dialog for an image with no code.
 */
package dalnovex.xiaoli.jiarebang.device.electromagnetic_air_pump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.custom.PumpConfigCircleProgress;
import dalnovex.xiaoli.jiarebang.device.ScanQRCode;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Before
    public void setUp() {
        AppTestSupport.api().reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    private static void pick(Activity screen, String text) throws Exception {
        // A null text leaves every pixel white, giving an image without any code.
        int[] px = new int[240 * 240];
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int i = 0; i < px.length; i++) {
            // Pixel i lies at column i % 240 and row i / 240, so i = 241 is (1, 1).
            px[i] = m != null && m.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        // The same cache file is rewritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.img_right).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The button must ask to pick an image. The file is then delivered to the screen as the
        // picker's result.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** ScanQRCode hands back the text of the QR code in a picked image. */
    @Test
    public void scanReturnsTheCodeOfAPickedImage() throws Exception {
        ScanQRCode scan = Robolectric.buildActivity(ScanQRCode.class, new Intent()).setup().get();
        pick(scan, "WIFI:AQ-12");
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // result_type 1, with the decoded text in result_string.
        assertEquals(1, shadowOf(scan).getResultIntent().getIntExtra("result_type", 0));
        assertEquals("WIFI:AQ-12", shadowOf(scan).getResultIntent().getStringExtra("result_string"));
    }

    /** Air pump setup: step one opens the scan, the picked code goes on to the setup, whose progress runs until it closes. */
    @Test
    public void airPumpSetupScansAndConfigures() throws Exception {
        Activity one = Robolectric.buildActivity(ElectromagneticAirPumpStepOne.class, new Intent()).setup().get();
        one.findViewById(R.id.btn_scan_qrcode).performClick();
        Intent next = shadowOf(one).getNextStartedActivity();
        Activity scan = Robolectric.buildActivity(ElectromagneticAirPumpScanQRCode.class, next).setup().get();
        pick(scan, "PUMP-0042");
        // The pump scan toasts the decoded text and then starts the setup screen with it.
        assertEquals("解析结果:PUMP-0042", ShadowToast.getTextOfLatestToast());
        next = shadowOf(scan).getNextStartedActivity();
        ActivityController<SmartConfigPumpActivity> c = Robolectric.buildActivity(SmartConfigPumpActivity.class, next).setup();
        SmartConfigPumpActivity config = c.get();
        PumpConfigCircleProgress circle = config.findViewById(R.id.circleProgress);
        assertEquals(PumpConfigCircleProgress.PumpConfigStatus.CONFIGING, circle.getStatus());
        // Progress starts at 1 and gains one per second of main looper time, so it is 4 after
        // three seconds.
        assertEquals(1, config.getProgress_());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, config.getProgress_());
        config.findViewById(R.id.btn_next).performClick();
        // Next during configuration only shows the in-progress toast.
        assertEquals(config.getString(R.string.smartconfiging), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, config.getProgress_());
        c.destroy();
        // After destroy, three more seconds leave progress at 5, so the ticking has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, config.getProgress_());
    }

    /** An image without a code shows the failure dialog on both scans; the air pump's button turns to retry. */
    @Test
    public void imageWithoutCodeShowsTheFailure() throws Exception {
        ScanQRCode scan = Robolectric.buildActivity(ScanQRCode.class, new Intent()).setup().get();
        pick(scan, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(scan.isFinishing());
        ElectromagneticAirPumpScanQRCode pump = Robolectric.buildActivity(ElectromagneticAirPumpScanQRCode.class, new Intent()).setup().get();
        // Clearing the recorded dialogs makes the next check see the pump's dialog, not the one
        // ScanQRCode left open.
        ShadowAlertDialog.reset();
        pick(pump, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The pump's scan button now reads retry, and no setup screen was started.
        assertEquals(pump.getString(R.string.retry), pump.getCaptureFragment().btn_scan_next.getText().toString());
        assertNull(shadowOf(pump).getNextStartedActivity());
    }
}
