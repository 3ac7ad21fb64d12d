package dalnovex.xiaoli.jiarebang.device;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ChirdSdk.CHD_Client;
import ChirdSdk.StreamView;
import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.device.aq610.AQ610Activity;
import dalnovex.xiaoli.jiarebang.device.camera.CameraDeviceListActivity;
import dalnovex.xiaoli.jiarebang.device.hewfishbowl.HewFishBowlActivity;
import dalnovex.xiaoli.jiarebang.device.plant_wall.PlantWallActivity;
import dalnovex.xiaoli.jiarebang.device.pondfeeder.PondFeederDetailActivity;
import dalnovex.xiaoli.jiarebang.utils.FileOperateUtil;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Before
    public void setUp() {
        AppTestSupport.api().reset();
    }

    @After
    public void tearDown() {
        // As an @After method, this also runs when a test fails, so replies from a failed test
        // cannot reach the next one either.
        AppTestSupport.cancelRequests();
    }

    /**
     * Returns the controller after setup() has run create, start and resume on the screen, so a
     * test can still drive configuration changes through it.
     */
    private <T extends Activity> ActivityController<T> open(String name, Class<T> screen) {
        DeviceListActivity launcher = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.lv_device);
        waitFor(() -> list.getCount() > 9);
        int i = 0;
        // The list's items are compared directly with the device name strings.
        while (!name.equals(list.getItemAtPosition(i))) {
            i++;
        }
        // A null view with position i and id 0 is enough to trigger the list's item click
        // handling.
        list.performItemClick(null, i, 0);
        // The screen may start only after a reply arrives, so the test waits for the started
        // intent.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        return Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The entry click starts the video list at once. The checks are that the list shows the video
     * title and that tv_info names the camera's did.
     */
    private static void openList(Activity a, int entry, String did) {
        a.findViewById(entry).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(CameraDeviceListActivity.class, next).setup().get();
        assertEquals(a.getString(R.string.shipinguankan), text(list, R.id.txt_title));
        assertTrue(text(list, R.id.tv_info).contains("did: " + did));
    }

    /** The AQ610 connects the camera that cameraQuery finds and shows its picture; the video entry opens the list. */
    @Test
    public void headerConnectsTheBoundCamera() {
        AQ610Activity aq = open("客厅鱼缸", AQ610Activity.class).get();
        String connected = aq.getString(R.string.misc_video_connected);
        waitFor(() -> text(aq, R.id.txt_shipin_status).equals(connected));
        ViewGroup header = aq.findViewById(R.id.head_params_video);
        // The header's first child is the StreamView; a non-null bitmap means a frame has been
        // drawn.
        assertNotNull(((StreamView) header.getChildAt(0)).getBitmap());
        openList(aq, R.id.re_shipinguankan, "AQ0001");
    }

    /** A camera that refuses the connection and a device without a camera show their texts. */
    @Test
    public void headerShowsFailedConnectAndNoCamera() {
        PlantWallActivity wall = open("阳台植物墙", PlantWallActivity.class).get();
        String failed = wall.getString(R.string.misc_video_connect_fail);
        // The plant wall's camera refuses the connection, while the fish bowl has no camera, so
        // each screen ends on its own status text.
        waitFor(() -> text(wall, R.id.txt_shipin_status).equals(failed));
        HewFishBowlActivity bowl = open("书房鱼缸", HewFishBowlActivity.class).get();
        String none = bowl.getString(R.string.misc_video_no_camera);
        waitFor(() -> text(bowl, R.id.txt_shipin_status).equals(none));
    }

    /** The feeder's camera: snapshot, recording, listening, push-to-talk, full screen and the video list. */
    @Test
    public void feederCameraControls() {
        ActivityController<PondFeederDetailActivity> controller = open("池塘喂食器", PondFeederDetailActivity.class);
        PondFeederDetailActivity f = controller.get();
        CHD_Client client = f.getMClient();
        String connected = f.getString(R.string.misc_video_connected);
        // The test waits for both the status text and the client, because the text alone could
        // change before the client reports the connection.
        waitFor(() -> text(f, R.id.txt_shipin).contains(connected) && client.isConnect());
        assertEquals(View.VISIBLE, f.findViewById(R.id.mVideoLayout).getVisibility());

        f.findViewById(R.id.img_camera).performClick();
        String shot = f.getString(R.string.caturesuccess);
        // The toast text is the success string followed by the saved file's path; the next line
        // takes that path and checks that the file is not empty.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(shot));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(shot.length())).length() > 0);

        f.findViewById(R.id.img_video).performClick();
        assertTrue(client.isRecord());
        // Exactly one file in the record folder shows that the first click started a recording
        // file; the second click stops it.
        assertEquals(1, new File(FileOperateUtil.getRecordFileSavePath()).list().length);
        f.findViewById(R.id.img_video).performClick();
        assertFalse(client.isRecord());

        f.findViewById(R.id.img_voice).performClick();
        assertTrue(client.isOpenAudio());
        // Listening is checked through both the client and the button background switching to the
        // open icon.
        assertEquals(R.drawable.ic_voice_open_s, shadowOf(f.findViewById(R.id.img_voice).getBackground()).getCreatedFromResId());

        View talk = f.findViewById(R.id.img_audio);
        // Talk lasts only while the button is pressed: ACTION_DOWN starts it and ACTION_UP stops
        // it.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(client.isTalk());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(client.isTalk());

        f.findViewById(R.id.img_quanping).performClick();
        // Robolectric does not rotate the screen by itself, so the test sets the qualifiers and
        // calls configurationChange to reach landscape and then portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, f.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape, the other controls are hidden and the progress area is shown; portrait
        // brings the controls back.
        assertEquals(View.GONE, f.findViewById(R.id.other_view).getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(R.id.rl_progress).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, f.findViewById(R.id.other_view).getVisibility());

        openList(f, R.id.re_feeder_shipinguankan, "PF0001");
    }
}
