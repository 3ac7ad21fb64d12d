/*
 * Robolectric test of playback comment search: a search fills ll_playback_list with comment rows,
 * and swipe gestures on the pull-to-refresh scroll view load the next page or reload the first.
 * pull() scrolls the inner view to the matching end, then sends a down, move and up sequence and
 * checks the resulting row count once refreshing stops. For example, pull(-300, 11) drags 300
 * pixels up at the bottom, adding page 2's single row to ten.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.zhibo;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.api;
import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.yinglan.swiperefresh.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;

@RunWith(RobolectricTestRunner.class)
public class PlaybackSearchActivityTest {
    /**
     * Set by each test before the helpers, which all read views from it.
     */
    private PlaybackSearchActivity a;

    private void search(String s) {
        EditText et = a.findViewById(R.id.et_search_content);
        et.setText(s);
        // Firing the IME search action on the field starts the search, just as the keyboard's
        // search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private String row(int i, int id) {
        // Reads a text view inside the i-th row of the plain LinearLayout list, which holds every
        // loaded row.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.ll_playback_list)).getChildAt(i).findViewById(id)).getText().toString();
    }

    private void pull(float dy, int rows) {
        PullToRefreshScrollView p = a.findViewById(R.id.ptr_framelayout);
        // A downward drag (dy > 0) needs the content at its top; 99999 lies beyond any content
        // height, so the view clamps to its bottom for an upward drag.
        p.getRefreshableView().scrollTo(0, dy > 0 ? 0 : 99999);
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The finger goes down at y 200 and then moves and lifts at 200 + dy, at a fixed x of
            // 50.
            p.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 50, act == MotionEvent.ACTION_DOWN ? 200 : 200 + dy, 0));
        }
        waitFor(() -> !p.isRefreshing());
        assertEquals(rows, ((ViewGroup) a.findViewById(R.id.ll_playback_list)).getChildCount());
    }

    @Before
    public void setUp() {
        api().reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    @Test
    public void searchShowsCommentRowsAndPullsPage() {
        a = Robolectric.buildActivity(PlaybackSearchActivity.class).setup().get();
        search("漂亮");
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.ll_playback_list)).getChildCount() == 2);
        assertEquals("小鱼 @老王 确实漂亮，是红白吗", row(0, R.id.tv_item_comment_user_nick) + " " + row(0, R.id.tv_item_comment_content));
        assertEquals("这条锦鲤真漂亮", row(1, R.id.tv_item_comment_content));
        assertTrue(row(0, R.id.tv_item_comment_time).startsWith("2024-06-01"));
        search("锦鲤");
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.ll_playback_list)).getChildCount() == 10);
        pull(-300, 11);
        // A second pull up finds no more pages: the count stays at eleven and the no-more toast is
        // shown.
        pull(-300, 11);
        assertEquals(a.getString(R.string.scr_no_more), ShadowToast.getTextOfLatestToast());
        // Pulling down reloads page 1, leaving ten rows with the newest match first.
        pull(300, 10);
        assertEquals("锦鲤分池饲养", row(0, R.id.tv_item_comment_content));
    }
}
