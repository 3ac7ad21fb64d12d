/*
 * Shows a paged list of forum posts with pull-to-refresh and pull-up load-more. getForumList asks
 * LingShouPresenter for page `page` of `size` posts, and the reply arrives asynchronously in
 * update(), since the activity is an Observer. update either replaces or extends the shared list
 * `ar` and then notifies the adapter. A scroll listener keeps isAtTop and isAtBottom current, and
 * the pull handler reads them to decide whether a refresh or load-more gesture may start.
 * initListView must run before the first reply, because update uses ar and adapter.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.me.forum

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.TieZiModel
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.Const
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.ResultEntity

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler2

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.ForumListAdapter
import dalnovex.xiaoli.jiarebang.presenter.LingShouPresenter
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader

/**
 * 水族论坛
 */
class ForumListActivity : BaseActivity(), Observer {
    /**
     * size is the page length sent with each request. page is 1-based, and a reply while page is 1
     * replaces the list instead of appending.
     */
    var size: Int = 10
    var page: Int = 1
    var img_back: ImageView? = null
    var txt_title: TextView? = null
    var ptr_framelayout_post_list: PtrFrameLayout? = null
    var lv_artical: ListView? = null
    var tv_add_new_artical: TextView? = null
    /**
     * The adapter holds this same list instance, so it is changed in place rather than reassigned;
     * a new list would no longer be shown.
     */
    var ar: ArrayList<TieZiModel.PostsAll>? = null
    private lateinit var adapter: ForumListAdapter
    var userPresenter: LingShouPresenter? = null
    var iv_forum_list_user_head: ImageView? = null
    /**
     * These flags are written only by the scroll listener and read by the pull checks. The list
     * starts at the top, so refresh is allowed and load-more is not.
     */
    internal var isAtBottom = false
    internal var isAtTop = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum_list)

        // The presenter must exist before onResume, because getForumList dereferences it with !!.
        userPresenter = LingShouPresenter(this)
        initTitle()
        initListView()

    }

    private fun initTitle() {
        txt_title?.setText(getString(R.string.aq_forum))
        XGlideLoader.displayImageCircularForUser(this, "" + Const.IMAGE_HEAD + EmptyUtil.getSp("id"), iv_forum_list_user_head)
    }

    override fun onResume() {
        super.onResume()
        // The request uses the current page, not page 1. After two load-mores page is 3, so coming
        // back to this screen requests page 3 again and its posts are appended.
        getForumList()
    }

    private fun getForumList() {
        userPresenter!!.getForumListIndex(size, page)
    }

    override fun update(o: Observable?, arg: Any?) {
        val entity: ResultEntity = handlerError(arg)
        // The pull indicator is stopped before the result is checked, so it ends on both success
        // and error.
        ptr_framelayout_post_list?.refreshComplete()
        if (entity != null) {
            when {
                // A nonzero code shows the server message, and the branches below are then
                // skipped.
                entity.code != 0 -> MAlert.alert(entity.msg)
                entity.eventType == UserPresenter.getForumListIndex_success -> {
                    MAlert.alert("成功")
                    // A reply while page is 1 replaces the whole list; a reply for page 2 or later
                    // is appended after the posts already shown.
                    if (page == 1) {
                        ar!!.clear()
                    }
                    // This assumes the payload of a success event is a TieZiModel.
                    ar!!.addAll((entity.data as TieZiModel).posts_all)
                    adapter.notifyDataSetChanged()
                }
                entity.eventType == UserPresenter.getForumListIndex_fail -> {
                    MAlert.alert(entity.data)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // This throws if it is called with a null view.
        when (v!!.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            R.id.tv_add_new_artical -> startActivity(Intent(this, PublishPostActivity::class.java))
            R.id.iv_forum_list_user_head -> startActivity(Intent(this, PersonForumListActivity::class.java))
        }
    }

    private fun initListView() {
        ar = java.util.ArrayList()
        adapter = ForumListAdapter(this, ar!!, intArrayOf(R.layout.item_lv_artical))
        lv_artical?.adapter = adapter
        // The tapped position is used directly as the index into ar to get the post id.
        lv_artical?.setOnItemClickListener { parent, view, position, id ->
            startActivity(Intent(this@ForumListActivity, PostDetailActivity::class.java).putExtra("id", ar!![position].id))
        }
        ptr_framelayout_post_list!!.setPtrHandler(object : PtrHandler2() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // The list is cleared when page 1 results arrive.
                page = 1
                getForumList()
            }

            override fun onLoadMoreBegin(frame: PtrFrameLayout?) {
                // page is raised before the request, so the reply is appended as the next page.
                page++
                getForumList()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return isAtTop
            }

            override fun checkCanDoLoadMore(frame: PtrFrameLayout?, content: View?, footer: View?): Boolean {
                return isAtBottom
            }

        })

        //添加事件监听器
        lv_artical!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                // The list counts as at the top only when item 0 is visible and its top edge is at
                // 0 px. When the first item is only partly scrolled off, both gestures are
                // blocked.
                if (firstVisibleItem == 0) {
                    val childAt = lv_artical!!.getChildAt(0)
                    if (childAt != null && childAt.top == 0) {
                        LogUtils.v("ListView", "##### 滚动到顶部 #####")
                        isAtTop = true
                        isAtBottom = false
                    } else {
                        isAtTop = false
                        isAtBottom = false
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    val v = lv_artical!!.getChildAt(lv_artical!!.childCount - 1)
                    if (v != null && v.bottom == lv_artical!!.height) {
                        LogUtils.v("ListView", "##### 滚动到底部 ######")
                        isAtBottom = true
                        isAtTop = false
                    } else {
                        isAtBottom = false
                        isAtTop = false
                    }
                }
            }
        })
    }
}
