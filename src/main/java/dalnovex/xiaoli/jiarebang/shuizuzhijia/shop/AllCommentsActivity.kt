/*
 * Shows a paged list of comments on one goods item, with a row of tabs to filter them and a way to
 * like a comment. onCreate reads the goods id, wires up the tabs and the RecyclerView, then asks
 * ShopPresenter for page 1. The presenter answers through the Observer callback update, which
 * branches on eventType. The fields order, level and page are shared state: tab clicks set order
 * and level, and every request reads all three. A successful like triggers a fresh list request so
 * that the counts refresh.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.ResultEntity

import java.util.Observable
import java.util.Observer

import kotlinx.android.synthetic.main.activity_all_comments.*

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.GoodsAllCommentsAdapter
import dalnovex.xiaoli.jiarebang.beans.GoodsCommentBean
import dalnovex.xiaoli.jiarebang.interfaces.IRecycleviewClick
import dalnovex.xiaoli.jiarebang.shopapi.presenter.ShopPresenter
import dalnovex.xiaoli.jiarebang.sunsunlingshou.activity.home.GoodDetailActivity

class AllCommentsActivity : BaseActivity(), Observer {
    /**
     * Read from the "id" intent extra; it is 0 when the extra is absent.
     */
    var goodsId: Int = 0
    /**
     * Set to 1 when the tab at index 1 is chosen and 0 otherwise; sent as the sort argument.
     */
    var order: Int = 0
    /**
     * Rating filter: 0 means no filter, and 1 to 3 come from the tabs at index 2 to 4.
     */
    var level: Int = 0
    /**
     * Page number sent with each request; when it is 1, a result replaces the list instead of
     * adding to it. Nothing shown here moves it off 1.
     */
    var page: Int = 1
    private lateinit var goodsCommentBean: GoodsCommentBean
    private lateinit var txt_title: TextView
    private var img_back: ImageView? = null
    private var arrayTag = java.util.ArrayList<TextView>()
    /**
     * The adapter holds this same list, so it is changed in place and the adapter is notified
     * rather than replaced.
     */
    var commentlist: ArrayList<GoodsCommentBean.ListBean> = ArrayList()
    private lateinit var adapter: GoodsAllCommentsAdapter
    internal var shopPresenter: ShopPresenter = ShopPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_comments)
        txt_title.text = "全部评价"
        goodsId = intent.getIntExtra("id", 0)
        initCommentType()
        initAdapter()
        getGoodsComment()
    }

    /**
     * Each child of ll_comment_type must be a TextView, or the cast throws. The child's index
     * becomes its tag, and the click handler maps that tag to order and level.
     */
    private fun initCommentType() {
        val childCount = ll_comment_type.childCount
        for (i in 0 until childCount) {
            arrayTag.add(ll_comment_type.getChildAt(i) as TextView)
            arrayTag[i].setTag(i)
            arrayTag[i].setBackgroundResource(R.drawable.select_comment_head)
            arrayTag[i].setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    for (view in arrayTag) {
                        view.isSelected = false
                        // order and level are reset before the tag is matched, so one tab never
                        // combines a sort with a rating filter; for example, tag 3 gives order 0
                        // and level 2.
                        order = 0
                        level = 0
                        // Tag 1 switches the order, tags 2-4 filter by rating level
                        when (p0!!.tag as Int) {
                            1 -> {
                                order = 1
                            }
                            2 -> {
                                level = 1
                            }
                            3 -> {
                                level = 2
                            }
                            4 -> {
                                level = 3
                            }
                        }
                    }
                    // The clicked tab is selected only after every tab was cleared, and then the
                    // list is requested with the new filter.
                    p0!!.isSelected = true
                    getGoodsComment()
                }
            })
            // Marks the first tab (index 0: no sort, no filter) as the starting selection.
            arrayTag[0].isSelected = true
        }
    }

    private fun getGoodsComment() {
        // Asks for 20 comments per page; the reply arrives later in update.
        shopPresenter.goodsCommentList(goodsId, level, order, page, 20)
    }

    private fun initAdapter() {
        rv_comments.layoutManager = LinearLayoutManager(this)
        var decoration: DividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        rv_comments.addItemDecoration(decoration)
        adapter = GoodsAllCommentsAdapter(this, commentlist, R.layout.item__goods_all_comments)
        adapter.setType(1)
        adapter.setOnItemClickListener(object : IRecycleviewClick {

            override fun onItemClick(position: Int) {
                startActivity(Intent(this@AllCommentsActivity, GoodDetailActivity::class.java))
            }

            override fun onItemLongClick(position: Int) {

            }
        })
        rv_comments.adapter = adapter
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            R.id.tv_comment_dianzan_count -> {
                // The view's tag must be an Int position into commentlist, which picks the comment
                // id to like.
                var intValue = p0.tag as Int
                shopPresenter.goodsCommentLike(commentlist[intValue].id, 1)
            }
        }
    }

    override fun update(p0: Observable?, data: Any?) {
        // If handlerError returns null, the callback does nothing.
        var resultEntity: ResultEntity? = handlerError(data)
        if (resultEntity != null) {
            // A nonzero code is shown as an alert whatever the event type.
            if (resultEntity.code != 0) {
                MAlert.alert(resultEntity.msg)
            } else {
                if (resultEntity.eventType == shopPresenter.goodsCommentList_success) {
                    goodsCommentBean = resultEntity.data as GoodsCommentBean
                    if (goodsCommentBean != null) {
                        setGoodsCommentdata()
                    }
                } else if (resultEntity.eventType == shopPresenter.goodsCommentList_fail) {
                    MAlert.alert(resultEntity.msg)
                } else if (resultEntity.eventType == shopPresenter.goodsCommentLike_success) {
                    // Shows the server's data and reloads the current page so the like counts
                    // update.
                    MAlert.alert(resultEntity.data)
                    getGoodsComment()
                } else if (resultEntity.eventType == shopPresenter.goodsCommentLike_fail) {
                    MAlert.alert(resultEntity.msg)
                }
            }
        }
    }

    private fun setGoodsCommentdata() {
        if (page == 1)
            commentlist.clear()
        commentlist.addAll(goodsCommentBean.list)
        adapter.notifyDataSetChanged()
        // Tab labels carry the per-rating counts from the response; for example, perfect_count 12
        // gives "好评(12)".
        tv_perfect.text = "好评(" + goodsCommentBean.perfect_count + ')'
        tv_good.text = "中评(" + goodsCommentBean.good_count + ')'
        tv_low.text = "差评(" + goodsCommentBean.low_count + ')'
    }

    companion object {
        /**
         * The intent carries no "id" extra, so goodsId stays 0 unless the caller adds one.
         */
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, AllCommentsActivity::class.java)
    }
}
