package dalnovex.xiaoli.jiarebang.shopapi.presenter;

import com.google.gson.reflect.TypeToken;
import com.itboye.pondteam.presenter.BasePresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Observer;

import dalnovex.xiaoli.jiarebang.beans.GoodsCommentBean;
import dalnovex.xiaoli.jiarebang.beans.ShopGoodsListBean;
import dalnovex.xiaoli.jiarebang.beans.StoreListBean;

/**
 * The shop requests. Each method sends one request to Const.API_URL (see XRequest) and reports to the
 * observer with a ResultEntity under the event names below (read through the presenter object).
 */
public class ShopPresenter extends BasePresenter {

    public final String goodsCommentList_success = "goodsCommentList_success";
    public final String goodsCommentList_fail = "goodsCommentList_fail";
    public final String goodsCommentLike_success = "goodsCommentLike_success";
    public final String goodsCommentLike_fail = "goodsCommentLike_fail";
    public final String shopNearby_success = "shopNearby_success";
    public final String shopNearby_fail = "shopNearby_fail";
    public final String goodsList_success = "goodsList_success";
    public final String goodsList_fail = "goodsList_fail";
    public final String orderEvaluate_success = "orderEvaluate_success";
    public final String orderEvaluate_fail = "orderEvaluate_fail";

    public ShopPresenter(Observer observer) {
        super(observer);
    }

    /**
     * One page of a goods' comments of one level (0 = all) in one order; data GoodsCommentBean (list and
     * the good, middle and bad counts).
     */
    public void goodsCommentList(int goodsId, int level, int order, int page, int size) {
        request("goodsCommentList").param("goods_id", goodsId).param("level", level).param("order", order)
                .param("page", page).param("size", size)
                .send(GoodsCommentBean.class, null, goodsCommentList_success, goodsCommentList_fail, this::deliver);
    }

    /** Likes a comment (like = 1); data is the server's message. */
    public void goodsCommentLike(Object commentId, int like) {
        request("goodsCommentLike").param("comment_id", commentId).param("like", like)
                .send(null, null, goodsCommentLike_success, goodsCommentLike_fail, this::deliver);
    }

    /** Up to count stores of the city nearest the place; data ArrayList&lt;StoreListBean.ListEntity&gt;. */
    public void shopNearby(String uid, double lat, double lng, String cityNo, int count) {
        Type type = new TypeToken<ArrayList<StoreListBean.ListEntity>>() {
        }.getType();
        request("shopNearby").param("uid", uid).param("lat", lat).param("lng", lng).param("city_no", cityNo)
                .param("count", count)
                .send(type, null, shopNearby_success, shopNearby_fail, this::deliver);
    }

    /** One page of goods of a category (0 = any), name filter and order; data ShopGoodsListBean. */
    public void goodsList(String uid, int topCateId, int cateId, String name, int order, int page, int size) {
        request("goodsList").param("uid", uid).param("top_cate_id", topCateId).param("cate_id", cateId)
                .param("name", name).param("order", order).param("page", page).param("size", size)
                .send(ShopGoodsListBean.class, null, goodsList_success, goodsList_fail, this::deliver);
    }

    /**
     * Stores the evaluation of an order: comments is a JSON array with one {"level","text","imgs"} per
     * item; data is the server's message.
     */
    public void orderEvaluate(String orderCode, String comments) {
        request("orderEvaluate").param("order_code", orderCode).param("comments", comments)
                .send(null, null, orderEvaluate_success, orderEvaluate_fail, this::deliver);
    }
}
