/*
 * Robolectric tests for the forum screens: the post list, my posts, post detail with replies and
 * sharing, and publishing replies and posts with images, all served by the ApiServer stub.
 * Requests in flight are read from the Volley queue's private set. The set captured in setUp lets
 * detail() wait until every request a new screen started has finished. pick() feeds a screen's
 * gallery through a temporary directory named in a system property. Assertions then read the
 * stub's lists ("posts", "replies", "uploads") to see what the screens sent.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.me.forum;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.itboye.pondteam.bean.MyPostListModel;
import com.itboye.pondteam.bean.TieZiModel;
import com.itboye.pondteam.volley.TimesUtils;
import com.itboye.pondteam.volley.XRequest;
import com.pobing.uilibs.extend.component.dialog.ImageViewerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;
import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private ApiServer api;
    /**
     * Requests already queued before the test starts; once the live set is a subset of this
     * snapshot, every request started since has finished.
     */
    private Set<Object> stale;

    @Before
    public void setUp() {
        api = AppTestSupport.api();
        api.reset();
        stale = new HashSet<>(requests());
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    /**
     * Returns the queue's own mCurrentRequests set through reflection, not a copy, which is why
     * setUp copies it into a HashSet before comparing.
     */
    private static Set<?> requests() {
        return ReflectionHelpers.getField(XRequest.getQueue(), "mCurrentRequests");
    }

    /**
     * setup() runs create, start and resume, so the returned activity has already fired its first
     * loads; the intent may be null.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Each call consumes one started intent; it returns null when nothing was started.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Gives the last entry of a stub list, which is the record the screen most recently added; an
     * empty list makes get(-1) throw.
     */
    private JsonObject last(String list) {
        JsonArray a = api.list(list);
        return a.get(a.size() - 1).getAsJsonObject();
    }

    /**
     * Calls the pull handler's load-more directly, skipping touch gestures, so the next page is
     * requested at once.
     */
    private static void pullUp(PtrFrameLayout f) {
        ((PtrHandler2) ReflectionHelpers.getField(f, "ptrHandler")).onLoadMoreBegin(f);
    }

    private PostDetailActivity detail(int id) {
        PostDetailActivity a = open(PostDetailActivity.class, new Intent().putExtra("id", id));
        // The detail screen loads the post and its replies asynchronously; waiting on the request
        // set means no row count has to be known in advance.
        waitFor(() -> stale.containsAll(requests()));
        return a;
    }

    /**
     * Creates a fresh temp directory holding a.png, points the gallery.dir property at it and taps
     * the grid's last cell. It returns the file so a caller can delete it to make the upload fail.
     */
    private static File pick(GridView grid) throws Exception {
        File dir = Files.createTempDirectory("gallery").toFile();
        System.setProperty("gallery.dir", dir.getPath());
        File png = new File(dir, "a.png");
        Files.write(png.toPath(), android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        // The property is set only around this click and is cleared right after it.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        System.clearProperty("gallery.dir");
        // Runs the work the pick posted to the main looper before the caller goes on to type and
        // send.
        ShadowLooper.idleMainLooper();
        return png;
    }

    /** Lists ten posts newest first; a list just off its top or bottom starts no pull; pull up adds the next page, pull down shows page 1; taps open the screens. */
    @Test
    public void forumListPagesAndOpensScreens() {
        ForumListActivity a = open(ForumListActivity.class, null);
        ListView lv = a.getLv_artical();
        // The first page holds ten posts.
        waitFor(() -> lv.getCount() == 10);
        PtrFrameLayout f = a.getPtr_framelayout_post_list();
        PtrHandler2 h = ReflectionHelpers.getField(f, "ptrHandler");
        // A negative offset puts row 0 five pixels above the top: the list is near its top but not
        // at its bottom, so load-more must not start.
        lv.setSelectionFromTop(0, -5);
        // Layout must run for the new scroll position before the handler's checks read it.
        ShadowLooper.idleMainLooper();
        assertFalse(h.checkCanDoLoadMore(f, lv, null));
        // Row 9's top sits five pixels above the bottom edge, so the row runs past it and the list
        // is not at its top, so refresh must not start.
        lv.setSelectionFromTop(9, lv.getHeight() - 5);
        ShadowLooper.idleMainLooper();
        assertFalse(h.checkCanDoRefresh(f, lv, null));
        pullUp(f);
        // Ten plus a second page of two gives twelve rows.
        waitFor(() -> lv.getCount() == 12);
        f.autoRefresh();
        // The refresh reloads page 1, so the count drops back to ten; the wait also requires the
        // refresh to finish so later taps don't race it.
        waitFor(() -> lv.getCount() == 10 && !f.isRefreshing());
        assertEquals("硝化细菌", ((TieZiModel.PostsAll) lv.getItemAtPosition(0)).getTitle());
        lv.performItemClick(null, 1, 0);
        // The row tapped at position 1 must open the post with id 11.
        assertEquals(11, next(a).getIntExtra("id", 0));
        a.getTv_add_new_artical().performClick();
        assertEquals(PublishPostActivity.class.getName(), next(a).getComponent().getClassName());
        a.getIv_forum_list_user_head().performClick();
        assertEquals(PersonForumListActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** My posts grouped by day; long press and OK delete the post in the stand-in and in the list. */
    @Test
    public void myPostsGroupedAndDeleted() {
        PersonForumListActivity a = open(PersonForumListActivity.class, null);
        ListView lv = a.getLv_artical();
        waitFor(() -> lv.getCount() == 5);
        String prev = "";
        for (int i = 0; i < 5; i++) {
            MyPostListModel m = (MyPostListModel) lv.getItemAtPosition(i);
            String day = TimesUtils.parseTime_1(m.getCreate_time()).substring(0, 10);
            // A row dated the same day as the row above it must have display_type 101, and a row
            // that starts a new day must have 0; the first ten characters of the formatted time
            // are the date compared.
            assertEquals(day.equals(prev) ? 101 : 0, m.getDisplay_type());
            prev = day;
        }
        // Long-press on row 0 through the listener, with no view, opens the confirm dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> lv.getCount() == 4);
        assertFalse(api.list("posts").toString().contains("水泵噪音"));
        // The same dialog's message is replaced by the success text instead of a new dialog
        // appearing.
        assertEquals(a.getString(R.string.delete_success), shadowOf(d).getMessage().toString());
        // Advances the clock one second so the delayed dismiss runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(d.isShowing());
    }

    /** Replies page by page, page 1 again on return; a reply with an emoji and a reply to a reply reach the stand-in; share to Moments. */
    @Test
    public void postRepliesPagedAnsweredAndShared() {
        PostDetailActivity a = detail(12);
        ListView lv = a.getLv_post_detail();
        // Post 12 shows eleven rows on first load and thirteen after one pull up.
        assertEquals(11, lv.getCount());
        assertEquals("硝化细菌", a.getTv_header_post_detail_title().getText().toString());
        PtrFrameLayout f = a.getPtr_framelayout_post_detail();
        pullUp(f);
        waitFor(() -> lv.getCount() == 13);
        // Calling onResume directly reloads page 1; the wait is on the request set because the
        // count passes through other values.
        a.onResume();
        waitFor(() -> stale.containsAll(requests()));
        assertEquals(11, lv.getCount());
        pullUp(f);
        waitFor(() -> lv.getCount() == 13);
        f.autoRefresh();
        waitFor(() -> lv.getCount() == 11);
        // The reply icon on adapter row 2 targets that comment, which gives rid 2 and to_uid 2 in
        // the stored reply.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_item_lv_post_detail_comment).performClick();
        a.getAddEmoj().performClick();
        ((ViewGroup) a.getFaceInputView().getChildAt(0)).getChildAt(0).performClick();
        a.getEt_input().append("好");
        a.getBtn_send().performClick();
        // The bottom input bar hides once the reply has been sent.
        waitFor(() -> a.getRl_bottom().getVisibility() == View.GONE);
        JsonObject r = last("replies");
        // The escape is the emoji's surrogate pair, followed by the typed text.
        assertEquals("\uD83D\uDE00好|2|2", r.get("content").getAsString() + "|" + r.get("rid") + "|" + r.get("to_uid").getAsString());
        ((ViewGroup) lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_comment_replys)).getChildAt(1).performClick();
        a.getEt_input().setText("同意");
        a.getBtn_send().performClick();
        waitFor(() -> ((TieZiModel.TieZiEntity) lv.getItemAtPosition(1)).getReplys_info().size() == 3);
        r = last("replies");
        assertEquals("同意|1|2", r.get("content").getAsString() + "|" + r.get("rid") + "|" + r.get("to_uid").getAsString());
        a.getTxt_right().performClick();
        // Sharing to Moments fails in the test environment; the failure toast is shown and the
        // popup still closes.
        PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ivShare_pyq).performClick();
        assertEquals(a.getString(R.string.misc_share_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(pop.isShowing());
    }

    /** The post's images load into the header, a tap opens the viewer; sharing to a friend downloads the first. */
    @Test
    public void postImagesShownAndShared() {
        PostDetailActivity a = detail(2);
        ViewGroup images = a.getLl_header_post_detail_iv_Container();
        // Post 2 has two images, loaded into the header asynchronously.
        waitFor(() -> images.getChildCount() == 2);
        images.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageViewerDialog);
        a.getTxt_right().performClick();
        // Clears earlier toasts so the wait below matches only the share's result.
        ShadowToast.reset();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ivShare_py).performClick();
        // The first image is downloaded before sharing, so the failure toast arrives later and
        // must be waited for.
        waitFor(() -> a.getString(R.string.misc_share_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A post that failed to load: a touch on the list, the header's reply and sharing to Moments ask to reload. */
    @Test
    public void postNotLoaded() {
        // Post 999 fails to load, so the screen has no data for the actions below.
        PostDetailActivity a = detail(999);
        a.getLv_post_detail().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.getLl_header_post_detail_speak_comment().performClick();
        // The header's reply action must start no screen while the post is not loaded.
        assertNull(next(a));
        a.getTxt_right().performClick();
        // Clears toasts so the assertion reads only the one the Moments share shows.
        ShadowToast.reset();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ivShare_pyq).performClick();
        assertEquals(a.getString(R.string.data_error_reload_please), toast());
    }

    /** A reply or post refused after its upload and sent again carries only the new upload's id. */
    @Test
    public void refusedSendRetriedWithNewIds() throws Exception {
        // Opened directly with a string rid "0" and numeric pid and to_uid extras, as the header
        // would pass them.
        PublishCommentActivity c = open(PublishCommentActivity.class, new Intent().putExtra("pid", 12).putExtra("rid", "0").putExtra("to_uid", 2));
        pick(c.getGv_comment_add());
        // A blank comment is refused only after the image has been uploaded.
        c.getTv_comment_content_value().setText(" ");
        c.getTxt_right().performClick();
        waitFor(() -> "评论内容不能为空".equals(toast()));
        c.getTv_comment_content_value().setText("赞");
        c.getTxt_right().performClick();
        waitFor(c::isFinishing);
        // After the retry the reply's img array holds exactly one id, the newest upload's, never
        // the one from the refused attempt.
        assertEquals("[\"" + last("uploads").get("id").getAsString() + "\"]", last("replies").get("img").toString());

        PublishPostActivity p = open(PublishPostActivity.class, null);
        pick(p.getGv_post_add());
        p.getTv_post_title_value().setText(" ");
        p.getTv_post_content_value().setText("内容");
        p.getTxt_right().performClick();
        waitFor(() -> "标题不能为空".equals(toast()));
        p.getTv_post_title_value().setText("标题");
        p.getTxt_right().performClick();
        waitFor(p::isFinishing);
        // The post's img array likewise holds only the upload from the accepted send.
        assertEquals("[\"" + last("uploads").get("id").getAsString() + "\"]", last("posts").get("img").toString());
    }

    /** From the post's header: a reply with a picked image uploads it and posts the reply with its id. */
    @Test
    public void publishCommentWithImage() throws Exception {
        PostDetailActivity d = detail(2);
        d.getLl_header_post_detail_speak_comment().performClick();
        // The intent produced by the header's reply action opens the comment screen, so the stored
        // reply gets rid 0 and to_uid 3.
        PublishCommentActivity a = open(PublishCommentActivity.class, next(d));
        pick(a.getGv_comment_add());
        a.getTv_comment_content_value().setText("赞");
        a.getTxt_right().performClick();
        waitFor(a::isFinishing);
        JsonObject r = last("replies");
        assertEquals("赞|0|3|[\"" + last("uploads").get("id") + "\"]",
                r.get("content").getAsString() + "|" + r.get("rid") + "|" + r.get("to_uid").getAsString() + "|" + r.get("img"));
        assertEquals("评论成功", toast());
    }

    /** Two picks upload two images, and the new post holds both. */
    @Test
    public void publishPostWithImages() throws Exception {
        PublishPostActivity a = open(PublishPostActivity.class, null);
        pick(a.getGv_post_add());
        // Each pick uploads one image, and the reset leaves the uploads list empty, so exactly two
        // uploads exist.
        pick(a.getGv_post_add());
        a.getTv_post_title_value().setText("新缸");
        a.getTv_post_content_value().setText("开缸了");
        a.getTxt_right().performClick();
        waitFor(a::isFinishing);
        JsonObject p = last("posts");
        // The post stores uid 1 and both image ids.
        assertEquals("新缸|1|2", p.get("title").getAsString() + "|" + p.get("uid").getAsString() + "|" + p.getAsJsonArray("img").size());
        assertEquals(2, api.list("uploads").size());
        assertEquals("发布成功", toast());
    }

    /** Empty text or title refused, then sent without images; a failed upload is reported; another's post is not deleted. */
    @Test
    public void publishAndDeleteRules() throws Exception {
        PublishCommentActivity c = open(PublishCommentActivity.class, new Intent().putExtra("pid", 12).putExtra("rid", "0").putExtra("to_uid", 2));
        c.getTxt_right().performClick();
        // An empty comment is refused at once, with no request, so no wait is needed.
        assertEquals("内容不能为空哦！", toast());
        c.getTv_comment_content_value().setText("顶");
        c.getTxt_right().performClick();
        waitFor(c::isFinishing);
        assertEquals("顶", last("replies").get("content").getAsString());

        PublishPostActivity p = open(PublishPostActivity.class, null);
        p.getTv_post_content_value().setText("内容");
        p.getTxt_right().performClick();
        assertEquals("标题或者内容不能为空哦！", toast());
        // Deleting the picked file before sending makes the upload fail; the toast names the file,
        // and the post count stays at 12.
        pick(p.getGv_post_add()).delete();
        p.getTv_post_title_value().setText("标题");
        p.getTxt_right().performClick();
        waitFor(() -> toast().contains("a.png"));
        assertEquals(12, api.list("posts").size());
        // Removes the broken image through its grid cell's delete icon, so the next send goes
        // through with an empty img array.
        p.getGv_post_add().getAdapter().getView(0, null, null).findViewById(R.id.iv_delete_image).performClick();
        p.getTxt_right().performClick();
        waitFor(p::isFinishing);
        assertEquals("标题|[]", last("posts").get("title").getAsString() + "|" + last("posts").get("img"));

        PersonForumListActivity m = open(PersonForumListActivity.class, null);
        // Six rows: the five seeded posts plus the one just published.
        waitFor(() -> m.getLv_artical().getCount() == 6);
        // Changing the stored user id to "2" makes row 0 someone else's post, so the delete is
        // refused and the count stays 13.
        m.getSharedPreferences("app", 0).edit().putString("id", "2").commit();
        m.getLv_artical().getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> "只能删除自己的帖子".equals(toast()));
        assertEquals(13, api.list("posts").size());
    }
}
