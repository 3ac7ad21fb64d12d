/*
 * Tests the pond's clean log, opened from the pond screen at launcher row 5: rows come in pages of
 * 10, newest first, and more are loaded by pull gestures. openLog clicks the log entry and waits
 * for the first page. pull() fakes a drag with down, move and up events at two y positions. id()
 * reads a row's record id.
 */
package dalnovex.xiaoli.jiarebang.device.pondteam;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.itboye.pondteam.bean.PondCleanRecords;
import com.itboye.pondteam.presenter.UserPresenter;
import com.itboye.pondteam.volley.ResultEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.device.DeviceScreens;

@RunWith(RobolectricTestRunner.class)
public class PondCleanLogActivityTest {
    private final ApiServer api = AppTestSupport.api();
    private PondDeviceDetailActivity pond;

    @Before
    public void setUp() {
        api.reset();
        pond = DeviceScreens.open(5, PondDeviceDetailActivity.class);
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    private ListView openLog() {
        pond.findViewById(R.id.tv_clean_log).performClick();
        ListView list = DeviceScreens.next(pond, PondCleanLogActivity.class).findViewById(R.id.pull_refresh_lv);
        // The first page holds 10 rows.
        waitFor(() -> list.getCount() == 10);
        return list;
    }

    private static void pull(ListView list, int from, int to) {
        // Idles the main looper so posted work, such as the selection, is applied before the
        // gesture.
        shadowOf(Looper.getMainLooper()).idle();
        // The events go to the list's parent, which handles the pull.
        View v = (View) list.getParent();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            // x stays 0 and only y changes: 300 to 20 drags upward and 20 to 300 drags downward.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
        }
    }

    private static String id(ListView list, int row) {
        return ((PondCleanRecords) list.getItemAtPosition(row)).getId();
    }

    // Newest first; a pull up at the bottom appends the next page, a pull down at the top reloads page 1.
    @Test
    public void pullsPageAndRefresh() {
        ListView list = openLog();
        // Ids count down one per row: 124 at row 0, and 114 at row 10, the first row of page 2.
        assertEquals("124", id(list, 0));
        list.setSelection(9);
        pull(list, 300, 20);
        waitFor(() -> list.getCount() == 20);
        assertEquals("114", id(list, 10));
        list.setSelection(0);
        pull(list, 20, 300);
        waitFor(() -> list.getCount() == 10);
    }

    // A page answered with success and no data (null) leaves the rows as they are.
    @Test
    public void pageWithoutDataKeepsTheRows() {
        ListView list = openLog();
        ((PondCleanLogActivity) list.getContext()).update(null, new ResultEntity(0, "成功", null, UserPresenter.pondCleanRecords_success));
        assertEquals(10, list.getCount());
    }

    @Test
    public void oldFirmwareAsksTheOldAddress() {
        Object first = pond.getIntent().getSerializableExtra("detailModel");
        // Waits until the screen's model is no longer the one from the intent, that is, until the
        // fetched one has arrived; the version is then set on that model.
        waitFor(() -> pond.getDeviceDetailModel() != first);
        pond.getDeviceDetailModel().setVer("1.9");
        openLog();
        JsonArray r = api.list("requests");
        // With version 1.9, the log request goes to /api_old, checked on the last logged request.
        assertEquals("/api_old", r.get(r.size() - 1).getAsJsonObject().get("path").getAsString());
    }
}
