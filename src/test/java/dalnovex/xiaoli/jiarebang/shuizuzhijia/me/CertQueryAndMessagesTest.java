/*
 * Robolectric tests for three screens: the cert-query screen, the system-message list and the
 * clipboard helper. Each test starts from the API stub's reset data and cancels its pending
 * requests afterwards. Most checks build an activity, drive its views and read the toast, the next
 * started intent or the rows the adapter produces.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.me;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.api;
import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itboye.pondteam.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.device.SystemMessageActivity;
import dalnovex.xiaoli.jiarebang.sunsunlingshou.activity.web.WebActivity;
import dalnovex.xiaoli.jiarebang.utils.ClipUtil;

@RunWith(RobolectricTestRunner.class)
public class CertQueryAndMessagesTest {
    @Before
    public void setUp() {
        // Returns the API stub to its reset data so counts such as the five messages below don't
        // depend on what an earlier test changed.
        api().reset();
    }

    @After
    public void tearDown() {
        // Cancels requests still in flight so a late reply from this test can't land in the next
        // one's screens.
        AppTestSupport.cancelRequests();
    }

    /**
     * Reads a view's text by id; the view must be a TextView, or the cast throws.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void certQueryOpensTheQueryPageAndRefusesAnEmptyCode() {
        CertQueryActivity a = Robolectric.buildActivity(CertQueryActivity.class).setup().get();
        // The code field is still empty here, so the click must show the input prompt and start
        // nothing.
        a.findViewById(R.id.btn_cert_query).performClick();
        assertEquals(a.getString(R.string.input_chip_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.edit_chip_code)).setText("900115000123456");
        a.findViewById(R.id.btn_cert_query).performClick();
        // The second click's intent is fed to a new WebActivity to check that the loaded URL is
        // Const.CERT_QUERY_URL formatted with the code.
        Intent i = shadowOf(a).getNextStartedActivity();
        WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertEquals(String.format(Const.CERT_QUERY_URL, "900115000123456"), shadowOf((WebView) w.findViewById(R.id.web_content)).getLastLoadedUrl());
        assertEquals("查询结果", text(w.getWindow().getDecorView(), R.id.txt_title));
    }

    @Test
    public void systemMessagesListNewestFirst() {
        SystemMessageActivity a = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_message);
        // Messages arrive asynchronously, so the test polls until the adapter holds all five
        // before reading row 0.
        waitFor(() -> lv.getCount() == 5);
        // Building row 0 through the adapter checks that the newest message is first without
        // depending on the list's own layout.
        View r = lv.getAdapter().getView(0, null, lv);
        assertEquals("固件更新 AQ610固件1.3已发布。", text(r, R.id.content) + " " + text(r, R.id.tv_summary));
        // Only the year is asserted, so the exact time format is not pinned.
        assertTrue(text(r, R.id.time).contains("2024"));
    }

    @Test
    public void clipCopiesTheText() {
        CertQueryActivity a = Robolectric.buildActivity(CertQueryActivity.class).setup().get();
        // The activity serves as the Context, both for the clipboard service and for the success
        // toast read below.
        new ClipUtil().clip(a, "900115000123456");
        assertEquals("900115000123456", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(a.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }
}
