/*
 * Helpers that drive the app's screens under Robolectric for the device tests. open builds the
 * launcher, waits for its device list and taps a row. next turns the activity that a tapped screen
 * asked to start into a built screen of the expected class. The other helpers read a view's text
 * or background resource, or press the top-right menu, a dialog's OK button or a NumberPicker
 * value. They act on the popup or dialog Robolectric recorded last, so each must follow the tap
 * that opened it.
 */
package dalnovex.xiaoli.jiarebang.device;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.app.App;

/** Steps the device screen tests share. */
public final class DeviceScreens {
    /** Taps the launcher's row of a device and builds the screen the launcher starts. */
    public static <T extends Activity> T open(int row, Class<T> screen) {
        DeviceListActivity launcher = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.lv_device);
        // Waits for more than nine rows so the list is filled before the tap; row serves as both
        // position and id.
        waitFor(() -> list.getCount() > 9);
        list.performItemClick(null, row, row);
        return next(launcher, screen);
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Peeking leaves the intent in place. Once it exists it is taken, checked against the
        // expected class and used to build the screen, so its extras reach that screen.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The device list of the launcher that is open. */
    public static ListView launcherList() {
        return App.getInstance().mDeviceUi.findViewById(R.id.lv_device);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static int bg(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    public static void menu(Activity a, int item) {
        a.findViewById(R.id.img_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    public static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the latest dialog's NumberPicker to value as a user would, then taps OK. */
    public static void pickOk(int value) {
        NumberPicker p = (NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with 0 as the old value.
        p.setValue(value);
        if (shadowOf(p).getOnValueChangeListener() != null) {
            shadowOf(p).getOnValueChangeListener().onValueChange(p, 0, value);
        }
        ok();
    }
}
