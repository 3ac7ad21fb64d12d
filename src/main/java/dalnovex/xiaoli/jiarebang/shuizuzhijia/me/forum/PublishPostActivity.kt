/*
 * Lets a user write a forum post with a title, a body that can take emoji from a panel, and images
 * picked from a gallery, then submits it. Picked images go into two lists kept index for index:
 * path strings shown in the grid and File objects used for upload. Submitting checks that both
 * text fields are non-empty. With no images it posts at once; otherwise it uploads the files
 * first, and the upload callback builds the id string and then posts. The presenter's reply comes
 * back through update.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.me.forum

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.VolleyError
import com.itboye.pondteam.R
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.ResultEntity
import com.yancy.gallerypick.inter.IHandlerCallBack

import java.io.File
import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.ChooseImageAdapterNew
import dalnovex.xiaoli.jiarebang.beans.UploadImageBean
import dalnovex.xiaoli.jiarebang.custom.FaceInputView
import dalnovex.xiaoli.jiarebang.presenter.LingShouPresenter
import dalnovex.xiaoli.jiarebang.utils.FaceInputListener
import dalnovex.xiaoli.jiarebang.utils.GalleryUtil
import dalnovex.xiaoli.jiarebang.utils.Spanned2String
import dalnovex.xiaoli.jiarebang.utils.uploadmultipleimage.UploadImageUtils

/**
 * Observer receives the presenter's post result, and UploadImageUtils.UploadResult receives the
 * outcome of the image upload.
 */
class PublishPostActivity : BaseActivity(), Observer, UploadImageUtils.UploadResult {

    var tv_post_title_value: EditText? = null
    var tv_post_content_value: EditText? = null
    var gv_post_add: GridView? = null
    var btn_add_post: TextView? = null
    /**
     * The same list object is handed to the adapter in initImageGrid, so changing it and calling
     * notifyDataSetChanged refreshes the grid; position i here matches fileArray[i].
     */
    var imageArrayList: ArrayList<String>? = null
    var img: StringBuilder? = null
    /**
     * Set in initImageGrid to a third of the display width, e.g. 1080 px gives 360.
     */
    var itemWidth: Int = 0
    var imgIdArray: ArrayList<String>? = null
    private  lateinit var adapter: ChooseImageAdapterNew
    var txt_title: TextView? = null
    var txt_right: TextView? = null
    var faceInputView: FaceInputView? = null
    var iv_emoj: ImageView? = null
    var ll_emoj_container: LinearLayout? = null
    var img_back: ImageView? = null
    var content: String = ""
    var TAG: String = ""
    var userPresenter: LingShouPresenter? = null
    internal var iHandlerCallBack: IHandlerCallBack = object : IHandlerCallBack {
        override fun onStart() {
            LogUtils.v(TAG, "onStart: 开启")
        }

        // Paths are appended to both lists in the same order, which keeps the grid position and
        // the upload file at the same index.
        override fun onSuccess(photoList: List<String>) {
            LogUtils.v(TAG, "onSuccess: 返回数据")
            for (s in photoList) {
                LogUtils.v(TAG, s)
            }
            imageArrayList?.addAll(photoList)
            adapter.notifyDataSetChanged()
            photoList.forEach {
                fileArray.add(File(it))
            }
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
    var fileArray: ArrayList<File> = ArrayList()
    /**
     * handlerError turns the raw notification into a ResultEntity. The progress dialog is closed
     * before any branch, so it also closes on errors. A non-zero code shows the server message. On
     * success the activity finishes; on failure it stays open, so the user can submit again.
     */
    override fun update(o: Observable?, data: Any?) {
        val entity: ResultEntity? = this.handlerError(data)
        this.closeProgressDialog()
        entity?.let {
            if (it.code != 0) {
                MAlert.alert(it.msg)
            } else {
                val eventType = entity.eventType
                if (eventType == UserPresenter.By_Bbs_addPost_success) {
                    MAlert.alert(entity.data)
                    finish()
                } else if (eventType == UserPresenter.By_Bbs_addPost_fail) {
                    MAlert.alert(entity.data)
                }
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            dalnovex.xiaoli.jiarebang.R.id.txt_right -> submitPost()
            dalnovex.xiaoli.jiarebang.R.id.iv_delete_image -> {
                // The delete icon's tag carries the image's position. Removing that index from
                // both lists keeps them aligned: deleting position 1 of three moves the third
                // image to index 1 in each.
                var pos = Integer.parseInt(v.tag.toString())
                imageArrayList?.removeAt(pos)
                fileArray.removeAt(pos)
                adapter.notifyDataSetChanged()
            }
            dalnovex.xiaoli.jiarebang.R.id.iv_emoj -> showOrHideEmoj(v)
        }

    }

    private fun showOrHideEmoj(v: View) {
        // The selected state records whether the panel is open, so each click toggles it.
        v.isSelected = !v.isSelected
        // The panel is built once, added to the container, and wired to insert faces into the
        // content field.
        if (faceInputView == null) {
            faceInputView = FaceInputView(this)
            ll_emoj_container?.addView(faceInputView)
            faceInputView!!.setOnClickListener(FaceInputListener(this, tv_post_content_value!!))
        }

        if (v.isSelected) {
            val imm = v.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The soft keyboard is hidden so it does not cover the panel being shown.
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(tv_post_content_value!!.windowToken, 0)
            }
            faceInputView!!.visibility = View.VISIBLE
            ll_emoj_container?.visibility = View.VISIBLE
        } else {
            faceInputView!!.visibility = View.GONE
            ll_emoj_container?.visibility = View.GONE
        }
    }

    // Activity already has a final getTitle(), so the getter is renamed on the JVM
    @get:JvmName("getTitle_2")
    var title: String = ""
    /**
     * Text is not trimmed, so a title of only spaces passes the check. If title or content is
     * empty, only an alert is shown and nothing is sent.
     */
    private fun submitPost() {

        title = tv_post_title_value?.text.toString()
        content = tv_post_content_value?.text.toString()
        if (title.isNotEmpty() && content.isNotEmpty()) {
            showProgressDialog(getStringValue(dalnovex.xiaoli.jiarebang.R.string.requesting), true)
            // The list is only created in initImageGrid, so this relies on onCreate having run.
            if (imageArrayList!!.size <= 0) {
                // With no images, img is still empty and the post carries an empty id string.
                postContent()
            } else {
                // Here postContent is not called directly; uploadSuccess calls it once the ids are
                // known.
                uploadImage()
            }
        } else {
            MAlert.alert("标题或者内容不能为空哦！")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(dalnovex.xiaoli.jiarebang.R.layout.activity_post_publish)
        txt_title?.text = getString(dalnovex.xiaoli.jiarebang.R.string.publish_post)
        txt_right?.visibility = View.VISIBLE
        txt_right?.text = getString(dalnovex.xiaoli.jiarebang.R.string.publish)
        userPresenter = LingShouPresenter(this)
        // The adapter is lateinit and set in initImageGrid, so this must run before any picker
        // callback, delete click or submit uses it.
        initImageGrid()
    }

    private fun initImageGrid() {
        imageArrayList = ArrayList()
        imgIdArray = ArrayList()
        img = StringBuilder()
        adapter = ChooseImageAdapterNew(this, imageArrayList!!)
        gv_post_add!!.adapter = adapter
        var width = getWindowManager().getDefaultDisplay().width
        itemWidth = width / 3
        gv_post_add!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A click on the last cell opens the gallery picker; any other cell only shows an
                // alert.
                if (position == adapter.count - 1) {
                    openLibrary()
                } else {
                    MAlert.alert("查看图片")
                }
            }
        })
    }

    fun openLibrary() {
        GalleryUtil.galleryConfig(this, iHandlerCallBack)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Sends every file in fileArray under the "image[]" field, together with the stored user id
     * and "bbs". The result arrives in uploadSuccess or uploadFail.
     */
    fun uploadImage() {
        showProgressDialog(getString(dalnovex.xiaoli.jiarebang.R.string.upload_ing), true)
        UploadImageUtils(EmptyUtil.getSp("id"), "bbs").beginUpload(
                "image[]",
                fileArray,
                this
        )
    }

    /**
     * The body is sent as Spanned2String.parse of the editable text, not as the content string.
     * img supplies the image ids, and the presenter's reply arrives in update.
     */
    fun postContent() {
        userPresenter?.By_Bbs_addPost(
                EmptyUtil.getSp("id"),
                title,
                Spanned2String.parse(tv_post_content_value?.text),
                img.toString(),
                "android"
        )
    }

    override fun uploadSuccess(response: UploadImageBean?) {
        MAlert.alert("上传成功")
        // Closing the dialog is wrapped so that an exception here cannot stop the post that
        // follows.
        try {
            closeProgressDialog()
        } catch (e: Exception) {
        }
        // Each uploaded id is followed by a comma, so ids 12 and 15 give "12,15,"; postContent
        // sends this string, which stays empty when no images were chosen. Ids of an earlier
        // upload whose post failed are dropped first.
        img!!.setLength(0)
        response!!.data.forEach {
            imgIdArray!!.add(it.id.toString())
            img!!.append(it.id.toString() + ",")
        }
        // This sends the post, now carrying the ids that were just appended.
        postContent()
        LogUtils.v("request_params", response.toString())
    }

    /**
     * No post is sent after a failed upload, and the chosen images stay in place, so the user can
     * submit again.
     */
    override fun uploadFail(error: VolleyError?) {
        try {
            closeProgressDialog()
        } catch (e: Exception) {
        }
        MAlert.alert(error?.message)
        LogUtils.v("request_params", error.toString())
    }

}
