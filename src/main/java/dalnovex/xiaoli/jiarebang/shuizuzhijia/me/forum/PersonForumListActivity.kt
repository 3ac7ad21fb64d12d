/*
 * Shows the forum posts stored for the "id" preference in a pull-to-refresh list, and deletes a
 * post after a long press and confirmation. Requests go out through a LingShouPresenter built with
 * this activity, and results come back to update, which switches on the ResultEntity event type. A
 * fetch runs on every onResume, on pull-down (page reset to 1) and on load-more (page
 * incremented). The scroll listener decides which of those two gestures is allowed. Parsed posts
 * are collected in arTemp and appended to ar, and the click handlers read posts from ar by list
 * position.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.me.forum

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.MyPostListModel
import com.itboye.pondteam.custom.ptr.BasePtr
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.ResultEntity
import com.itboye.pondteam.volley.String2Spanned

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler2

import java.util.Observable
import java.util.Observer

import org.json.JSONArray
import org.json.JSONObject

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.PersonalForumListAdapter
import dalnovex.xiaoli.jiarebang.popwindow.SureDeleteDialog
import dalnovex.xiaoli.jiarebang.presenter.LingShouPresenter

/**
 * Description:个人论坛Activity
 */
class PersonForumListActivity : BaseActivity(), Observer {
    /**
     * Set by the scroll listener and returned from checkCanDoLoadMore, so load-more only starts
     * once the last row sits flush with the list bottom.
     */
    private var isAtBottom: Boolean = false
    /**
     * Starts true so pull-down refresh works before any scroll event has arrived.
     */
    private var isAtTop: Boolean = true
    /**
     * Sent to By_Bbs_myPost together with size; when it is 1, update clears both lists before
     * adding new posts.
     */
    var page = 1
    var size = 100000
    var ptr_framelayout_post_list: PtrFrameLayout? = null
    var userPresenter: LingShouPresenter? = null
    var img_back: ImageView? = null
    var txt_title: TextView? = null
    var rl_top: RelativeLayout? = null
    var lv_artical: ListView? = null
    var iv_forum_list_user_head: ImageView? = null
    var ar: ArrayList<MyPostListModel>? = null//全部数据
    var arTemp: ArrayList<MyPostListModel>? = ArrayList()//当前数据
    private lateinit var adapter: PersonalForumListAdapter
    private lateinit var loadingDialogDelete: SureDeleteDialog
    /**
     * Set by the long-press handler, which also passes the same index straight to
     * showDeleteDialog.
     */
    private var position: Int = 0

    override fun onClick(v: View?) {
        // Only the back image is handled; clicks from any other view are ignored.
        when (v!!.id) {
            com.itboye.pondteam.R.id.img_back ->
                finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum_list)
        userPresenter = LingShouPresenter(this)
        initPtrFrameLayout()
        initTitle()
        initListView()
    }

    /**
     * 初始化下拉刷新控件
     */
    private fun initPtrFrameLayout() {
        // Sets the refresh style, then the handler below sends both refresh and load-more through
        // getPersonPostList with a different page value.
        BasePtr.setRefreshOnlyStyle(ptr_framelayout_post_list)
        ptr_framelayout_post_list!!.setPtrHandler(object : PtrHandler2() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {//下拉刷新
                page = 1
                getPersonPostList()
            }

            override fun onLoadMoreBegin(frame: PtrFrameLayout?) {//加载更多
                page++
                getPersonPostList()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {

                // Only allows pull-down while the scroll listener reports the first row flush with
                // the top.
                return isAtTop
            }

            override fun checkCanDoLoadMore(frame: PtrFrameLayout?, content: View?, footer: View?): Boolean {
                return isAtBottom
            }
        })
        lv_artical!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                // The top case counts only when row 0 is visible and its top is at 0; a partly
                // scrolled first row clears isAtTop.
                if (firstVisibleItem == 0) {
                    val firstVisibleItemView = lv_artical!!.getChildAt(0)
                    if (firstVisibleItemView != null && firstVisibleItemView.top == 0) {
                        LogUtils.v("ListView", "##### 滚动到顶部 #####")
                        isAtTop = true
                        isAtBottom =false;
                    } else {
                        isAtTop = false
                    }

                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    val lastVisibleItemView = lv_artical!!.getChildAt(lv_artical!!.childCount - 1)
                    if (lastVisibleItemView != null && lastVisibleItemView.bottom == lv_artical!!.height) {
                        LogUtils.v("ListView", "##### 滚动到底部 ######")
                        isAtBottom = true
                        isAtTop = false
                    } else {
                        isAtBottom = false
                    }


                }
            }
        })

    }

    /**
     * 初始化标题
     */
    private fun initTitle() {
        // The top bar is hidden, so the title text set next is not on screen while it stays
        // hidden.
        rl_top?.visibility = View.GONE
        txt_title?.text = getString(R.string.my_post)
        lv_artical?.dividerHeight = 0
    }

    /**
     * 初始化列表
     */
    private fun initListView() {
        ar = ArrayList()
        arTemp = ArrayList()
        // The first adapter is backed by arTemp; update replaces it with one backed by ar after
        // every successful fetch.
        adapter = PersonalForumListAdapter(this, arTemp!!, intArrayOf(R.layout.item_lv_personal_artical))
        lv_artical?.adapter = adapter
        // Opens PostDetailActivity, passing the post's id from ar under the "id" extra.
        lv_artical?.setOnItemClickListener { parent, view, position, id ->
            startActivity(Intent(this, PostDetailActivity::class.java).putExtra("id", ar!![position].id))
        }
        lv_artical?.setOnItemLongClickListener(AdapterView.OnItemLongClickListener { parent, view, position, id ->
            this@PersonForumListActivity.position = position

            showDeleteDialog(position)
            // Returning true marks the long press as consumed, so the item click listener is not
            // also fired.
            return@OnItemLongClickListener true
        })
    }

    /**
     * 显示删除的对话框
     */
    private fun showDeleteDialog(position: Int) {
        // A new dialog is built on every long press; the delete result handlers in update act on
        // whichever one was built last.
        loadingDialogDelete = SureDeleteDialog(
                this@PersonForumListActivity,
                getString(R.string.tips),
                getString(R.string.make_sure_delete_post),
                getString(R.string.cancel), getString(R.string.ok), 0
        )
        loadingDialogDelete.setCanceledOnTouchOutside(false)
        loadingDialogDelete.show()
        // Pressing OK switches the message to a progress text and hides the button, so the dialog
        // stays open with no second OK until update handles the delete result.
        loadingDialogDelete.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            loadingDialogDelete.setMessage(getString(R.string.delete_ing))
            //隐藏确定按钮
            loadingDialogDelete.getButton(DialogInterface.BUTTON_POSITIVE).visibility = View.GONE
            // The post id comes from ar at the long-pressed position; the user id is read from the
            // "id" preference.
            userPresenter!!.By_Bbs_delPost(EmptyUtil.getSp("id"), ar!!.get(position).id.toString())
        }
        loadingDialogDelete.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { loadingDialogDelete.dismiss() }
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume using the current page value, which is not reset here.
        getPersonPostList()
    }

    /**
     * 获取个人发帖
     */
    private fun getPersonPostList() {
        userPresenter?.By_Bbs_myPost(EmptyUtil.getSp("id"), page, size)
    }

    override fun update(o: Observable?, arg: Any?) {
        val entity: ResultEntity = handlerError(arg)
        // Ends the refresh or load-more animation for every result, including failures.
        ptr_framelayout_post_list!!.refreshComplete()
        if (entity != null) {
            if (entity.code == 0) {//code==0 请求成功
                when (entity.eventType) {
                    UserPresenter.By_Bbs_myPost_success -> {
                        // entity.data is turned back into JSON text so org.json can check whether
                        // "list" is an object or an array.
                        val jsonData = Gson().toJson(entity.data)
                        val jb = JSONObject(jsonData)
                        val obj = jb.get("list")
                        // An object maps group keys to arrays of posts, for example
                        // {"a":[p1,p2],"b":[p3]}.
                        if (obj is JSONObject) {
                            //data是JSONObject
                            val keys: Iterator<*> = obj.keys()
                            // Underscored JSON field names are mapped to the model's camel-case
                            // fields, and Spanned fields are built with String2Spanned.
                            val gson = GsonBuilder()
                                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                    .registerTypeAdapter(Spanned::class.java, String2Spanned())
                                    .create()
                            if (page == 1) {
                                ar!!.clear()
                                arTemp!!.clear()
                            }
                            // Every post already in ar is set to display type 101, so only newly
                            // added posts can carry type 0.
                            var i = 0
                            //全部数据
                            for (score: MyPostListModel in ar!!) {
                                ar!![i++].setDisplay_type(101)
                            }
                            while (keys.hasNext()) {
                                val key = keys.next() as String
                                LogUtils.v("request_params", "key：$key")
                                val type = object : TypeToken<MyPostListModel>() {

                                }.type
                                val jsonArray = obj.getJSONArray(key)
                                val size = jsonArray.length()
                                var i = 0
                                while (i < size) {
                                    val model = gson.fromJson<MyPostListModel>(jsonArray.get(i).toString(), type)
                                    // The first post in each group gets type 0 and the rest get
                                    // 101; in the example, p1 and p3 get 0 and p2 gets 101.
                                    if (i == 0)
                                        model.setDisplay_type(0)
                                    else
                                        model.setDisplay_type(101)
                                    arTemp!!.add(model)
                                    ++i
                                }
                            }
                            // Everything in arTemp is appended to ar; arTemp is cleared only when
                            // page is 1.
                            ar!!.addAll(arTemp!!)
                        } else if (obj is JSONArray) {
                            // A "list" that is an array is treated as no posts, so ar is emptied.
                            ar!!.clear()
                        }
                        // A new adapter over ar is set on the list, so the rows always match what
                        // the click handlers index.
                        adapter = PersonalForumListAdapter(this, ar!!, intArrayOf(R.layout.item_lv_personal_artical))
                        if (lv_artical != null) {
                            lv_artical?.adapter = this.adapter
                        }
                    }

                    UserPresenter.By_Bbs_myPost_fail -> MAlert.alert(entity.data)

                    // Refetches the list with the current page, shows the success text, and closes
                    // the dialog after 1000 ms.
                    UserPresenter.By_Bbs_delPost_success -> {
                        getPersonPostList()
                        loadingDialogDelete.setMessage(getString(R.string.delete_success))
                        android.os.Handler().postDelayed({
                            if (loadingDialogDelete != null) {
                                loadingDialogDelete.dismiss()
                            }
                        }, 1000)
                    }

                    // Shows the failure data and closes the dialog at once.
                    UserPresenter.By_Bbs_delPost_fail -> {
                        MAlert.alert(entity.getData())
                        if (loadingDialogDelete != null) {
                            loadingDialogDelete.dismiss()
                        }
                    }
                }
            } else {
                // A nonzero code shows the server message for any event type.
                MAlert.alert(entity.msg)
            }
        }
    }
}
