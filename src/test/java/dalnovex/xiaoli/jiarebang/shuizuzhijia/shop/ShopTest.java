/*
 * Robolectric tests for the shop screens: goods comments with filter chips and likes, searching
 * and sorting new goods, nearby stores by the located city, and submitting an order comment with
 * stars, text and an image. Every test starts from the API stub's reset data. locate() fixes the
 * device position and the geocoder's answer before a store screen opens. row() and names() read
 * only the RecyclerView rows that have been laid out, waiting until the wanted row exists.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.shop;

import static dalnovex.xiaoli.jiarebang.AppTestSupport.api;
import static dalnovex.xiaoli.jiarebang.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;

import dalnovex.xiaoli.jiarebang.AppTestSupport;
import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.app.App;
import dalnovex.xiaoli.jiarebang.beans.OrderBean;
import dalnovex.xiaoli.jiarebang.sunsunlingshou.activity.home.GoodDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Before
    public void setUp() {
        api().reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.cancelRequests();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Sets the target class on the given intent, so callers must pass a non-null intent; the
        // application context is used as the package source.
        return Robolectric.buildActivity(c, i.setClass(App.getInstance(), c)).setup().get();
    }

    private static Intent order() {
        // Parses the stub's second order into the bean the submit screen expects under the "model"
        // extra.
        return new Intent().putExtra("model", new Gson().fromJson(api().list("orders").get(1), OrderBean.ListEntity.class));
    }

    /**
     * The coordinates are fixed; only the city the geocoder reports varies, so a test chooses the
     * store list by city name.
     */
    private static void locate(String city) {
        Location l = new Location("gps");
        l.setLatitude(30.27);
        l.setLongitude(120.15);
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        shadowOf(App.getInstance().getGeocoder()).setFromLocation(Collections.singletonList(a));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Waits until at least i + 1 rows are laid out; row 0 needs one child.
     */
    private static View row(Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        waitFor(() -> rv.getChildCount() > i);
        return rv.getChildAt(i);
    }

    /**
     * Joins the laid-out rows' names, each followed by a comma, so three rows read like "a,b,c,".
     */
    private static String names(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_goodlist);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            s.append(text(rv.getChildAt(i).findViewById(R.id.tv_goods_name))).append(',');
        }
        return s.toString();
    }

    private static void waitToast(String t) {
        // String.valueOf turns a missing toast into the text "null", so contains() can't throw
        // before any toast is shown.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(t));
    }

    @Test
    public void allCommentsChipsAndLike() {
        AllCommentsActivity a = open(AllCommentsActivity.class, new Intent().putExtra("id", 1));
        // Goods 1 has eight comments, four of them in the first chip's count.
        waitFor(() -> a.getCommentlist().size() == 8);
        assertEquals("好评(4)", text(a.findViewById(R.id.tv_perfect)));
        ((ViewGroup) a.findViewById(R.id.ll_comment_type)).getChildAt(1).performClick();
        waitFor(() -> a.getCommentlist().get(0).getId() == 8);
        a.findViewById(R.id.tv_low).performClick();
        waitFor(() -> a.getCommentlist().size() == 2);
        // Likes the first low-rated comment; its count moves to two, both on screen and in the
        // stub's sixth comment.
        row(a, R.id.rv_comments, 0).findViewById(R.id.tv_comment_dianzan_count).performClick();
        waitToast("点赞成功");
        waitFor(() -> "赞(2)".equals(text(row(a, R.id.rv_comments, 0).findViewById(R.id.tv_comment_dianzan_count))));
        assertEquals(2, api().list("goods_comments").get(5).getAsJsonObject().get("like_count").getAsInt());
    }

    @Test
    public void newShelvesSearchSortsAndOpen() {
        NewShelvesActivity a = open(NewShelvesActivity.class, new Intent().putExtra("title", "新品上架"));
        EditText et = a.findViewById(R.id.et_search);
        // the first page's reply comes before the search, else it could replace the search's rows
        waitFor(() -> !names(a).isEmpty());
        et.setText("饲料");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String n = "小型鱼颗粒饲料,热带鱼薄片饲料,锦鲤扬色饲料,";
        waitFor(() -> names(a).equals(n));
        // Each tap is paired with the order expected at the same index in shown: sales first, then
        // price twice, the second price tap reversing the order, then back to the default order.
        int[] taps = {R.id.tv_sales_count, R.id.rl_sales_price, R.id.rl_sales_price, R.id.tv_complex};
        String[] shown = {"热带鱼薄片饲料,锦鲤扬色饲料,小型鱼颗粒饲料,", n, "锦鲤扬色饲料,热带鱼薄片饲料,小型鱼颗粒饲料,", n};
        for (int i = 0; i < 4; i++) {
            a.findViewById(taps[i]).performClick();
            // Copied to a local so the lambda captures a fixed value for this round.
            String s = shown[i];
            waitFor(() -> names(a).equals(s));
        }
        row(a, R.id.rv_goodlist, 0).performClick();
        Activity d = Robolectric.buildActivity(GoodDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(text(d.findViewById(R.id.tv_info)).contains("小型鱼颗粒饲料"));
    }

    @Test
    public void nearStoreListsTheCityAndOpensWeChat() {
        locate("杭州市");
        NearStoreActivity a = open(NearStoreActivity.class, new Intent());
        View r = row(a, R.id.rv_store_list, 0);
        // The located city has four stores, with the West Lake shop first.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rv_store_list)).getAdapter().getItemCount());
        assertEquals("西湖水族馆", text(r.findViewById(R.id.tv_store_name)));
        r.findViewById(R.id.tv_store_contact).performClick();
        Activity w = Robolectric.buildActivity(SellerWxCodeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("storeName: 西湖水族馆\nwx: xihu_aqua", text(w.findViewById(R.id.tv_info)));
    }

    @Test
    public void orderCommentSubmitsStarsTextAndImage() throws Exception {
        OrderCommentSubmitActivity a = open(OrderCommentSubmitActivity.class, order());
        // An empty a.png in the gallery directory is what the image slot will pick.
        new File(a.getExternalFilesDir("gallery"), "a.png").createNewFile();
        View r = row(a, R.id.rv_comments, 0);
        RatingBar rb = r.findViewById(R.id.rb_comment_star);
        // Calls the listener directly with fromUser true, as a user's four-star rating would.
        rb.getOnRatingBarChangeListener().onRatingChanged(rb, 4, true);
        ((EditText) r.findViewById(R.id.et_comment_input)).setText("很亮");
        r.findViewById(R.id.iv_comment_image_0).performClick();
        // The upload id for item "0" appears only after the image upload returns.
        waitFor(() -> a.getHashImgId().get("0") != null);
        a.findViewById(R.id.txt_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("1件商品评价成功", ShadowToast.getTextOfLatestToast());
        JsonObject c = api().list("goods_comments").get(12).getAsJsonObject();
        String img = api().list("uploads").get(0).getAsJsonObject().get("id").getAsString();
        // Numbers come out as JSON text, the content through getAsString without quotes, and imgs
        // as a JSON array holding the upload's id.
        assertEquals("2 4 很亮 [\"" + img + "\"]", c.get("goods_id") + " " + c.get("level") + " " + c.get("content").getAsString() + " " + c.get("imgs"));
    }

    @Test
    public void refusals() throws Exception {
        // Goods 99 doesn't exist, so the screen shows an error toast.
        open(AllCommentsActivity.class, new Intent().putExtra("id", 99));
        waitToast("商品不存在");
        // A city with no stores is reported as undetermined.
        locate("火星市");
        NearStoreActivity n = open(NearStoreActivity.class, new Intent());
        waitToast("未能确定所在城市");
        locate("杭州市");
        n = open(NearStoreActivity.class, new Intent());
        // Row 1's store has no WeChat id, so the tap shows a toast and starts nothing.
        row(n, R.id.rv_store_list, 1).findViewById(R.id.tv_store_contact).performClick();
        assertEquals("没有可用微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(n).getNextStartedActivity());
        OrderCommentSubmitActivity o = open(OrderCommentSubmitActivity.class, order());
        // With no stars set, submit is refused before any request, so the stub's request log shows
        // no evaluate call.
        o.findViewById(R.id.txt_right).performClick();
        assertEquals("评分至少一颗小行星", ShadowToast.getTextOfLatestToast());
        assertFalse(api().list("requests").toString().contains("orderEvaluate"));
        new File(o.getExternalFilesDir("gallery"), "a.png").createNewFile();
        // An unknown user id makes the image upload fail, so no image id is stored.
        o.getSharedPreferences("app", 0).edit().putString("id", "99").commit();
        row(o, R.id.rv_comments, 0).findViewById(R.id.iv_comment_image_0).performClick();
        waitToast("用户不存在");
        assertTrue(o.getHashImgId().isEmpty());
    }
}
