/*
 * Collects a star rating, text and up to four photos for each item of one order, then posts them
 * as a JSON array of evaluations. The order arrives as a serialized extra, and initArray seeds
 * per-item maps keyed by the item index as a string, which the adapter reads for its photo grid.
 * Picking photos runs through openLibrary, the gallery callback, uploadImage and then
 * uploadSuccess, which stores the returned image ids under the same key. The publish button builds
 * one JSON object per item from that item's star and input fields plus those ids, and update
 * handles the presenter's reply.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.android.volley.VolleyError
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.yancy.gallerypick.inter.IHandlerCallBack

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import java.util.Observer

import kotlinx.android.synthetic.main.activity_order_comment_submit.*

import org.json.JSONArray
import org.json.JSONObject

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.MyOrderCommentSubmitAdapter
import dalnovex.xiaoli.jiarebang.beans.OrderBean
import dalnovex.xiaoli.jiarebang.beans.UploadImageBean
import dalnovex.xiaoli.jiarebang.shopapi.presenter.ShopPresenter
import dalnovex.xiaoli.jiarebang.utils.GalleryUtil
import dalnovex.xiaoli.jiarebang.utils.uploadmultipleimage.UploadImageUtils

/**
 * Acts as the upload listener and as the Observer that ShopPresenter notifies with the evaluation
 * result.
 */
class OrderCommentSubmitActivity : BaseActivity(),UploadImageUtils.UploadResult, Observer {

    lateinit var img_back: ImageView
    lateinit var txt_title: TextView
    lateinit var txt_right: TextView
    /**
     * Replaced in initView by the "model" extra; its items list drives both the list rows and the
     * per-index map keys.
     */
    var bean = OrderBean.ListEntity()
    //对应item索引所保存的对应组位置
    var hashImage = HashMap<String, ArrayList<String>>()
    /**
     * Seeded with "" and 1 for every item by initArray; onClick reads star and input from the
     * items themselves, not from these maps.
     */
    var hashContent = HashMap<String, String>()
    var hashStar = HashMap<String, Int>()
    var shopPresenter = ShopPresenter(this)
    var TAG = ""
    lateinit private var adapter: MyOrderCommentSubmitAdapter
    /**
     * The group whose photos were picked last; the gallery callback and uploadSuccess both use it
     * to choose their map key.
     */
    var parentPosition = 0
    //以文件的形式传递上去
    var fileArray = ArrayList<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_comment_submit)
        initView()
        initAdapter()
    }

    private fun initView() {
        txt_title.setText("评价")
        txt_right.setText("发布")
        txt_right.setTextColor(ContextCompat.getColor(this, R.color.red500))
        txt_right.visibility = View.VISIBLE
        // The cast throws if the extra is absent, and this must run before initAdapter, which
        // reads bean.items.
        bean = intent.getSerializableExtra("model") as OrderBean.ListEntity
    }

    internal var iHandlerCallBack: IHandlerCallBack = object : IHandlerCallBack {
        override fun onStart() {
            LogUtils.v(TAG, "onStart: 开启")
        }

        override fun onSuccess(photoList: MutableList<String>) {
            LogUtils.v(TAG, "onSuccess: 返回数据")
            for (s in photoList) {
                LogUtils.v(TAG, s)
            }
            // The !! relies on initArray having created a list for every item index.
            hashImage[parentPosition.toString()]!!.addAll(photoList)
            adapter.notifyDataSetChanged()
            // Only the current group's images are uploaded
            fileArray.clear()
            // Every image of the group, earlier ones included, goes into fileArray, so each upload
            // resends the group's earlier images along with the new ones.
            hashImage[parentPosition.toString()]!!.forEach {
                fileArray.add(File(it))
            }
            //上传图片
            uploadImage()
        }

        override fun onCancel() {
            LogUtils.v(TAG, "onCancel: 取消")
        }

        override fun onFinish() {
            LogUtils.v(TAG, "onFinish: 结束")
        }

        override fun onError() {
            LogUtils.v(TAG, "onError: 出错")
        }

    }

    //对应组的索引以及对应上传的图片id
    var hashImgId = HashMap<String, ArrayList<String>>()

    private fun initAdapter() {
        rv_comments.layoutManager = LinearLayoutManager(this)
        var divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        divider.setDrawable(resources.getDrawable(R.drawable.shape_divider_item))
        rv_comments.addItemDecoration(divider)
        rv_comments.layoutManager = LinearLayoutManager(this)

        // Must run before setImageArray so the adapter finds a list for each row index.
        initArray()
        adapter = MyOrderCommentSubmitAdapter(this, R.layout.item_order_comment_submit, bean.items)
        rv_comments.adapter = adapter
        adapter.setImageArray(hashImage)

        // Closes the soft keyboard of the focused view as soon as the user starts dragging the
        // list; other scroll states do nothing.
        rv_comments.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        currentFocus?.let {
                            imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        }
                    }
                }
            }
        })
    }

    /**
     * Keys run "0", "1", ... up to items.size - 1, the same string form that openLibrary and the
     * callbacks build from parentPosition.
     */
    private fun initArray() {
        var index = 0
        bean.items.forEach {
            hashImage.put(index.toString(), ArrayList<String>())
            hashStar.put(index.toString(), 1)
            hashContent.put(index.toString(), "")
            index++
        }
    }

    private fun testArray() {
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
        bean.items.add(OrderBean.ListEntity.ItemsEntity())
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, OrderCommentSubmitActivity::class.java)
    }

    /**
     * Opens the gallery only when position equals the group's photo count, the slot after the last
     * photo; with one photo, position 1 opens it allowing 4 - 1 = 3 more, while position 0 does
     * nothing.
     */
    fun openLibrary(parentPosition: Int, position: Int) {
        this.parentPosition = parentPosition
        if (position == hashImage[this.parentPosition.toString()]!!.size) {
            GalleryUtil.galleryConfig(this, iHandlerCallBack, 4 - hashImage[this.parentPosition.toString()]!!.size)
        }
    }

    fun uploadImage() {
        showProgressDialog(getString(R.string.upload_ing), true)
        // Uploads fileArray under the field "image[]", reporting back to uploadSuccess or
        // uploadFail on this activity.
        UploadImageUtils(EmptyUtil.getSp("id"), "other").beginUpload("image[]", fileArray, this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            R.id.txt_right -> {
                val commentArray = JSONArray()
                for ((index, value) in bean.items.withIndex()) {
                    // A zero star on any item aborts the whole submit, so nothing is sent until
                    // every item is rated.
                    if (value.star == 0) {
                        MAlert.alert("评分至少一颗小行星")
                        return
                    }
                    val text = value.input
                    val imgs = hashImgId[index.toString()]
                    val stringJSONObject = JSONObject()
                    stringJSONObject.put("level", value.star)
                    stringJSONObject.put("text", text)
                    // Ids are joined with commas and the trailing comma cut: ["12","15"] gives
                    // "12,15," and then "12,15"; a group with no uploaded ids gives "".
                    val imgBuffer = StringBuffer()
                    imgs?.forEach {
                        imgBuffer.append(it + ",")
                    }
                    val imgStr = imgBuffer.toString()
                    stringJSONObject.put("imgs", (if (imgStr.isEmpty()) imgBuffer else StringBuffer(imgBuffer.substring(0, imgBuffer.length - 1))).toString())
                    commentArray.put(stringJSONObject)
                }
                Log.v("CommentImage", commentArray.toString())
                showProgressDialog("正在发布中", false)
                shopPresenter.orderEvaluate(bean.order_code, commentArray.toString())
            }
        }
    }

    override fun update(p0: Observable?, p1: Any?) {
        val entity = handlerError(p1)
        closeProgressDialog()
        // Any nonzero code shows the message and stops, leaving the page open.
        if (entity.code != 0) {
            MAlert.alert(entity.msg)
            return
        }
        if (entity.eventType == shopPresenter.orderEvaluate_success) {
            MAlert.alert("${entity.data}评价成功")
            // Sent before finishing so receivers registered for the "order_change" action learn
            // that the order changed.
            sendBroadcast(Intent("order_change"))
            finish()
        } else if (entity.eventType == shopPresenter.orderEvaluate_fail) {
            MAlert.alert(entity.msg)
        }
    }

    /**
     * Replaces, rather than appends to, the id list for parentPosition; since the upload resent
     * the whole group, the new list is built from that full upload's reply.
     */
    override fun uploadSuccess(response: UploadImageBean?) {
        closeProgressDialog()
        val imgs = ArrayList<String>()
        response!!.data.forEach {
            imgs.add(it.id.toString())
        }
        hashImgId.put(parentPosition.toString(), imgs)
    }

    /**
     * The dialog closes and the error text shows; any earlier ids for the group stay in hashImgId.
     */
    override fun uploadFail(error: VolleyError?) {
        closeProgressDialog()
        MAlert.alert(error.toString())
    }


}
