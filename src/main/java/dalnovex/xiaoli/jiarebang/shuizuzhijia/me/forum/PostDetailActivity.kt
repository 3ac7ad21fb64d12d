/*
 * Shows one forum post, its paged comment list, a reply bar with an emoji panel, and sharing of
 * the post link to WeChat. onCreate reads the post id from the intent, builds the list header and
 * adapter, and asks LingShouPresenter for the detail and page 1 of replies. Results come back
 * through update(), which dispatches on eventType to fill the header, replace or append to
 * replyList, or reload after a reply is posted. The reply target (pid, rid, toUid) is set by a tap
 * on a comment icon or by replyToReply, and commitComment reads it. Paging state (page, isAtTop,
 * isAtBottom) is shared by the scroll listener and the pull handler.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.me.forum

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.TieZiModel
import com.itboye.pondteam.custom.ptr.BasePtr
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.Const
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.TimesUtils
import com.pobing.uilibs.extend.component.dialog.ImageViewerDialog

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler2

import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.CommentAdapter
import dalnovex.xiaoli.jiarebang.custom.FaceInputView
import dalnovex.xiaoli.jiarebang.custom.RatioImageView
import dalnovex.xiaoli.jiarebang.presenter.LingShouPresenter
import dalnovex.xiaoli.jiarebang.utils.FaceInputListener
import dalnovex.xiaoli.jiarebang.utils.ImageUtil
import dalnovex.xiaoli.jiarebang.utils.Spanned2String
import dalnovex.xiaoli.jiarebang.utils.WxShareUtil
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader
import dalnovex.xiaoli.jiarebang.utils.loadingutil.SharePopupWindow

/**
 * @包路径 dalnovex.xiaoli.jiarebang.shuizuzhijia.me.forum
 * * @描述 交流详情
 */
class PostDetailActivity : BaseActivity(), Observer {
    /**
     * Created in onCreate with this activity passed twice; onClick handles txt_right, which opens
     * it, and the ivShare_py and ivShare_pyq ids, which dismiss it after a share.
     */
    internal var popupWindow: SharePopupWindow? = null

    var ptr_framelayout_post_detail: PtrFrameLayout? = null
    var lv_post_detail: ListView? = null
    var ll_header_post_detail_speak_comment: LinearLayout? = null  //点击评论容器
    var headerView: View? = null
    var rl_bottom: LinearLayout? = null                             //底部效果
    var ll_header_post_detail_iv_Container: LinearLayout? = null   //帖子图片容器
    var iv_header_post_detail_author_head: ImageView? = null        //头像
    var addImg: ImageView? = null
    var tv_header_post_detail_title: TextView? = null
    var tv_header_post_detail_content: TextView? = null
    var tv_header_post_detail_author: TextView? = null              //名称
    var tv_header_post_detail_time: TextView? = null                //时间
    var txt_title: TextView? = null                                 //标题
    var img_back: ImageView? = null                                 //返回
    var et_input: EditText? = null                                 //输入框
    var txt_right: TextView? = null
    var addEmoj: ImageView? = null
    var btn_send: TextView? = null

    /**
     * Stays null until a detail success arrives, so the comment header and the share buttons check
     * it before using it.
     */
    var detailModel: TieZiModel.PostsAll? = null
    var replyModel: TieZiModel? = null
    /**
     * Backs the CommentAdapter directly, so it is changed in place and never reassigned after
     * onCreate; adapter.notifyDataSetChanged then shows the changes.
     */
    var replyList: ArrayList<TieZiModel.TieZiEntity>? = null

    /**
     * Post id from the "id" intent extra, or 0 when the extra is absent; used in every detail and
     * list request and in shareUrl.
     */
    var id: Int? = null
    /**
     * pid, rid and toUid hold the target of the next reply sent from the bottom bar; they are set
     * when a comment is tapped and read by commitComment.
     */
    var pid: String? = null
    var rid: String? = null
    var toUid: String? = null


    /**
     * Share thumbnail, kept once loaded, so downLoadBitmap returns true at once on later shares
     * without starting another download.
     */
    var bitmap: Bitmap? = null
    var icon_url = ""
    private lateinit var shareUrl: String
    private lateinit var downLoadtask: DownloadTask

    var userPresenter: LingShouPresenter? = null

    override fun update(o: Observable?, data: Any?) {
        val model = handlerError(data)
        // Runs before any check so the refresh or load-more indicator stops even when the response
        // is an error.
        ptr_framelayout_post_detail!!.refreshComplete()
        if (model != null) {
            // A non-zero code shows the server message and skips the eventType dispatch.
            if (model.code != 0) {
                MAlert.alert(model.msg)
            } else {
                when (model.eventType) {
                    UserPresenter.By_Bbs_detail_success -> {
                        //详情
                        detailModel = model.data as TieZiModel.PostsAll
                        setPostDetail()
                    }
                    UserPresenter.By_Bbs_detail_fail -> {
                        //详情
                        MAlert.alert(model.data)
                    }
                    UserPresenter.By_Bbs_listReply_success -> {
                        //获取评论列表
                        replyModel = model.data as TieZiModel
                        // Page 1 replaces the list and later pages append; for example, after a
                        // load-more request for page 2, the next 10 replies are added below the
                        // first 10.
                        if (page == 1) {
                            replyList!!.clear()
                        }
                        replyList!!.addAll(replyModel!!.list)
                        adapter.notifyDataSetChanged()
                    }
                    UserPresenter.By_Bbs_detail_fail -> {
                        //详情
                        MAlert.alert(model.data)
                    }
                    // After a reply is posted, the input bar is hidden and the list is fetched
                    // again from page 1.
                    UserPresenter.By_Bbs_addReply_success -> {
                        MAlert.alert(model.data)
                        rl_bottom?.visibility = View.GONE
                        page = 1
                        getReplyList()
                    }
                    UserPresenter.By_Bbs_addReply_fail -> MAlert.alert(model.data)
                }
            }
        }
    }

    private fun setPostDetail() {
        // The avatar URL is Const.IMAGE_HEAD followed by the author's uid, drawn as a circle.
        XGlideLoader.displayImageCircularForUser(this, "" + Const.IMAGE_HEAD + detailModel!!.uid, iv_header_post_detail_author_head)
        tv_header_post_detail_title!!.text = detailModel!!.title
        tv_header_post_detail_content!!.text = detailModel!!.content
        tv_header_post_detail_author!!.text = detailModel!!.uname
        tv_header_post_detail_time!!.text = TimesUtils.parseTime_1(detailModel!!.create_time)
        if (!detailModel!!.img.isEmpty()) {
            // Each image URL is Const.imgDalnovexUrl plus the stored path, and its index is passed
            // on so that index 0 clears old images first.
            for ((index, s) in detailModel!!.img.withIndex()) {
                addPostImage(index, Const.imgDalnovexUrl + s)
            }
        }
    }

    /**
     * 手动 显示/隐藏  软键盘
     *
     * @param isShow
     * @param editText
     */
    fun showOrHideSoftInput(isShow: Boolean, editText: EditText) {
        if (isShow) {
            editText.isFocusable = true
            editText.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard state, so this shows the keyboard only if it was
            // hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        } else {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager //隐藏键盘
            // Uses the focused view's window token; with no focused view the token is null.
            imm.hideSoftInputFromWindow(currentFocus?.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            R.id.iv_item_lv_post_detail_comment -> {
                // A second tap while the bar is open closes the bar and the keyboard instead of
                // retargeting the reply.
                if (rl_bottom != null && rl_bottom!!.visibility == View.VISIBLE) {
                    rl_bottom?.visibility = View.GONE
                    showOrHideSoftInput(false, et_input!!)
                } else {
                    // The icon's tag holds the comment's index in replyList, so the reply goes to
                    // that comment (rid) and its author (toUid) under this post (pid).
                    val index = v.tag.toString().toInt()
                    rid = replyList!![index].id
                    toUid = replyList!![index].uid
                    pid = id.toString()

                    rl_bottom?.visibility = View.VISIBLE
                    showOrHideSoftInput(true, et_input!!)
                }
            }
            R.id.ll_header_post_detail_speak_comment -> {
                if (detailModel == null) {
                    MAlert.alert(getString(R.string.data_error_reload_please))
                    return
                }
                // A top-level comment is written in PublishCommentActivity with rid "0", the same
                // value getReplyList sends.
                startActivity(Intent(this, PublishCommentActivity::class.java).putExtra("pid", detailModel!!.id).putExtra("rid", "0").putExtra("to_uid", detailModel!!.uid))
            }
            R.id.addEmoj -> showOrHideEmoj(v)
            R.id.btn_send -> {
                // The empty check reads the raw text; Spanned2String then turns the editable,
                // which may carry spans, into the string that is sent.
                if (et_input!!.text.toString().isEmpty()) {
                    MAlert.alert("请输入评论内容")
                    return
                }
                val content = Spanned2String.parse(et_input!!.text)
                commitComment(content)
            }
            R.id.txt_right -> popupWindow!!.showAtLocation(v, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            R.id.ivShare_py, R.id.ivShare_pyq -> {
                if (detailModel == null) {
                    MAlert.alert(getString(R.string.data_error_reload_please))
                    return
                }
                // 1 shares to a friend, 2 to Moments.
                val scene = if (v.id == R.id.ivShare_py) 1 else 2
                // A false result means the thumbnail is still downloading;
                // DownloadTask.onPostExecute then shares and the popup stays open.
                if (downLoadBitmap(scene)) {
                    WxShareUtil.shareUrl(this@PostDetailActivity, shareUrl, detailModel!!.title, "", bitmap, scene)
                    popupWindow!!.dismiss()
                }
            }
        }
    }

    /**
     * If the post has images, the first one becomes icon_url; otherwise the bundled logo is
     * decoded into bitmap, so a post without images never starts a download.
     */
    internal fun downLoadBitmap(sharePosition: Int): Boolean {
        if (detailModel!!.img.size > 0) {
            icon_url = "" + Const.imgDalnovexUrl + detailModel!!.img[0]
        } else {
            //默认图片
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.lingshou_logo)
        }
        if (bitmap == null) {
            showProgressDialog(getString(R.string.download_image_ing), true)
            downLoadtask = DownloadTask()
            downLoadtask.needShare = true
            downLoadtask.sharePosition = sharePosition
            downLoadtask.execute(icon_url)
            return false
        }
        return true
    }

    /**
     * Downloads the share thumbnail off the UI thread, then shares to the scene held in
     * sharePosition.
     */
    internal inner class DownloadTask : AsyncTask<String, Any, Bitmap>() {
        var sharePosition = 1
        var needShare = true
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): Bitmap {
            // Reads the activity's icon_url field rather than params, and stores the result in
            // bitmap as well as returning it.
            bitmap = ImageUtil.getMyBitmap(this@PostDetailActivity, icon_url)
            return bitmap!!
        }

        override fun onPostExecute(result: Bitmap) {
            super.onPostExecute(result)
            bitmap = result
            // An exception while closing the progress dialog is ignored so the share call below
            // still runs.
            try {
                closeProgressDialog()
            } catch (e: Exception) {
            }
            WxShareUtil.shareUrl(this@PostDetailActivity, shareUrl, detailModel!!.title, "", result, sharePosition)
        }
    }

    private fun commitComment(content: String) {
        // The sender id comes from the shared-preference value "id"; the target fields must
        // already be set by a comment tap or replyToReply.
        userPresenter!!.By_Bbs_addReply(EmptyUtil.getSp("id"), pid, rid, toUid, content, "", "android")
    }

    var faceInputView: FaceInputView? = null


    /**
     * 显示/隐藏 表情

     * @param v
     */
    private fun showOrHideEmoj(v: View) {
        // The emoji button's selected state stores whether the panel should be open, flipping on
        // each tap.
        v.isSelected = !v.isSelected
        // The panel is created once, on first use, and appended as the last child of rl_bottom.
        if (faceInputView == null) {
            faceInputView = FaceInputView(this)
            rl_bottom?.addView(faceInputView)
            faceInputView!!.setOnClickListener(FaceInputListener(this, et_input!!))
        }
        if (v.isSelected) {
            // With two children, index 1 is hidden; with three, indexes 1 and 2 are hidden; any
            // other count hides nothing here.
            if (rl_bottom != null && rl_bottom!!.childCount == 2) {
                rl_bottom?.getChildAt(1)?.visibility = View.GONE
            } else {
                if (rl_bottom != null && rl_bottom!!.childCount == 3) {
                    rl_bottom?.getChildAt(1)?.visibility = View.GONE
                    rl_bottom?.getChildAt(2)?.visibility = View.GONE
                }
            }

            //检查系统键盘状态
            val imm = v.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //如果打开就隐藏
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(et_input!!.windowToken, 0)
            }
            // Set visible after the child hiding above, so the panel shows even when it is itself
            // one of those children.
            faceInputView!!.visibility = View.VISIBLE
        } else {
            faceInputView!!.visibility = View.GONE
        }
    }

    /**
     * Assigned in setReplyList during onCreate, before any reply-list result can reach update().
     */
    private lateinit var adapter: CommentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        txt_title?.text = "详情"
        txt_right!!.visibility = View.VISIBLE
        txt_right!!.text = getString(R.string.share)
        id = intent.getIntExtra("id", 0)
        // Const.SHARE_POST_DETAIL is a format string filled with the post id.
        shareUrl = String.format(Const.SHARE_POST_DETAIL, id)
        popupWindow = SharePopupWindow(this, this)
        BasePtr.setPagedPtrStyle(ptr_framelayout_post_detail)
        // Must exist before initMyView, because setReplyList passes it to the adapter with !!.
        replyList = ArrayList()
        headerView = View.inflate(this, R.layout.lv_header_post_detail, null)
        ll_header_post_detail_iv_Container = headerView!!.findViewById(R.id.ll_header_post_detail_iv_Container) as LinearLayout
        // The header is added before setReplyList sets the adapter, the order ListView requires on
        // older Android versions.
        lv_post_detail?.addHeaderView(headerView)
        initMyView()
        // The presenter is created after the views so that responses to the two requests below
        // find the header and adapter ready.
        userPresenter = LingShouPresenter(this)
        getPostDetail()
        getReplyList()
    }

    private fun getPostDetail() {
        userPresenter!!.By_Bbs_detail(this.id!!, EmptyUtil.getSp("id"))
    }

    private var page = 1
    /**
     * Page size sent with every reply-list request; page is 1-based and reset to 1 by refresh, by
     * onResume and after a reply is posted.
     */
    private var size = 10
    fun getReplyList() {
        userPresenter!!.By_Bbs_listReply(EmptyUtil.getSp("id"), this.id!!.toString(), "0", page, size)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initMyView() {
        //初始化header内部view
        iv_header_post_detail_author_head = headerView!!.findViewById(R.id.iv_header_post_detail_author_head) as ImageView
        tv_header_post_detail_author = headerView!!.findViewById(R.id.tv_header_post_detail_author) as TextView
        tv_header_post_detail_time = headerView!!.findViewById(R.id.tv_header_post_detail_time) as TextView
        tv_header_post_detail_title = headerView!!.findViewById(R.id.tv_header_post_detail_title) as TextView
        tv_header_post_detail_content = headerView!!.findViewById(R.id.tv_header_post_detail_content) as TextView

        ll_header_post_detail_speak_comment = headerView!!.findViewById(R.id.ll_header_post_detail_speak_comment) as LinearLayout
        ll_header_post_detail_speak_comment!!.setOnClickListener(this)
        addImg!!.visibility = View.GONE
        //setListener
        ptr_framelayout_post_detail!!.setPtrHandler(object : PtrHandler2() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                page = 1
                getReplyList()
            }

            override fun onLoadMoreBegin(frame: PtrFrameLayout?) {
                page++
                getReplyList()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return isAtTop
            }

            override fun checkCanDoLoadMore(frame: PtrFrameLayout?, content: View?, footer: View?): Boolean {
                return isAtBottom
            }
        })
        /* 如果list有滚动条，则需要调用下面的方法 */
        lv_post_detail!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Top means item 0 is first and its view starts at the list's top edge.
                if (firstVisibleItem == 0) {
                    val firstVisibleItemView = lv_post_detail!!.getChildAt(0)
                    if (firstVisibleItemView != null && firstVisibleItemView.top == 0) {
                        LogUtils.v("ListView", "##### 滚动到顶部 #####")
                        isAtTop = true
                        isAtBottom = false;
                    } else {
                        isAtTop = false
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    val lastVisibleItemView = lv_post_detail!!.getChildAt(lv_post_detail!!.childCount - 1)
                    if (lastVisibleItemView != null && lastVisibleItemView.bottom == lv_post_detail!!.height) {
                        LogUtils.v("ListView", "##### 滚动到底部 ######")
                        isAtBottom = true
                        isAtTop = false;
                    } else {
                        isAtBottom = false
                    }
                }
            }
        })
        rl_bottom?.visibility = View.GONE
        // Any touch on the list closes the reply bar and keyboard; returning false lets the list
        // still scroll and handle clicks.
        lv_post_detail!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                rl_bottom?.visibility = View.GONE
                showOrHideSoftInput(false, et_input!!)
                return false
            }
        })

        setReplyList()
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 every time the screen returns to the foreground, so comments added
        // elsewhere appear.
        page = 1
        getReplyList()
    }

    private fun setReplyList() {
        adapter = CommentAdapter(this@PostDetailActivity, replyList!!, R.layout.item_lv_post_detail_comment)
        lv_post_detail?.adapter = adapter
    }

    private fun addPostImage(position: Int, url: String) {
        // only the first image clears the container, so the others stay
        if (position == 0) {
            ll_header_post_detail_iv_Container?.removeAllViews()
        }
        // The tag keeps the image's index in the post, because views are added in the order their
        // loads finish, not in index order.
        val ivPost = RatioImageView(this)
        ivPost.setTag(R.id.tag_first, position)
        Glide.with(this).load(url).asBitmap().placeholder(R.drawable.lingshou_logo).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                val width = bitmap.width.toFloat()
                val height = bitmap.height.toFloat()
                ivPost.scaleType = ImageView.ScaleType.CENTER_CROP

                // Each image is laid out as a square as wide as the screen, with a 1 px margin on
                // every side.
                val lp = LinearLayout.LayoutParams(windowManager.defaultDisplay.width, windowManager.defaultDisplay.width)
                lp.setMargins(1, 1, 1, 1)
                ivPost.setmRatio(1f, windowManager.defaultDisplay.width, windowManager.defaultDisplay.width)
                // The image is loaded a second time through XGlideLoader into the view, which is
                // added only after the first load succeeds.
                XGlideLoader.displayImage(this@PostDetailActivity, url, ivPost)
                ll_header_post_detail_iv_Container?.addView(ivPost, lp)
            }
        })
        // Opens the viewer with all of the post's image URLs, starting at the tapped image's
        // index.
        ivPost.setOnClickListener { v ->
            val index = v.getTag(R.id.tag_first).toString().toInt()
            val dialog = ImageViewerDialog(this@PostDetailActivity)
            dialog.setImageUrls(
                    Array(detailModel!!.img!!.size) { Const.imgDalnovexUrl + detailModel!!.img!![it] })
            dialog.show(index)
        }
    }

    /**
     * 点击评论
     */
    fun replyToReply(v: View?) {
        //点击评论获取数据
        val index = v!!.getTag(R.id.tag_first).toString().toInt()
        //点击每条评论中的评论找到对应子评论
        val index2 = v.getTag(R.id.tag_second).toString().toInt()
        // tag_first indexes the comment in replyList and tag_second the nested reply; rid stays
        // the parent comment's id, while toUid and pid come from the nested reply.
        toUid = replyList!![index].replys_info[index2].uid
        rid = replyList!![index].id
        pid = replyList!![index].replys_info[index2].pid

        rl_bottom?.visibility = View.VISIBLE
    }

    //上滑底部上划标识
    internal var isAtBottom = false
    //是否滑动到顶部
    internal var isAtTop = true
}
