/*
 * Builds the launcher against a freshly reset test API. It checks that the launcher registers
 * itself as App's mDeviceUi and lists fifteen rows, one of them the forum entry. tearDown cancels
 * pending requests so they cannot run into the next test.
 */
package dalnovex.xiaoli.jiarebang.device;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.app.App;

/** The start: the launcher opens and lists the user's devices by name, then the other screens. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    @Test
    public void launcherListsTheDevicesOfTheUser() {
        AppTestSupport.api().reset();
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertSame(activity, App.getInstance().mDeviceUi);
        ListView list = activity.findViewById(R.id.lv_device);
        // More than nine rows only shows that the list has loaded; the exact count of fifteen is
        // asserted below.
        waitFor(() -> list.getCount() > 9);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            shown.append(list.getItemAtPosition(i)).append('\n');
        }
        // Prints every row to the test output, which shows what the list held when an assertion
        // fails.
        System.out.print(shown);
        assertEquals(15, list.getCount());
        assertTrue(shown.toString().contains(activity.getString(R.string.scr_entry_forum)));
    }
}
