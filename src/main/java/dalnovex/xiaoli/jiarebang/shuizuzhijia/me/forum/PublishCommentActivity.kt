/*
 * Lets the user write a forum reply, attach pictures picked from the gallery and insert emoji,
 * then publish it. onCreate reads the pid, to_uid and rid extras and sets up the image grid. The
 * gallery callback appends picked paths to imageArrayList and matching File objects to fileArray,
 * so the two lists stay index-aligned. Publishing either sends the text at once or first uploads
 * fileArray and sends the reply from uploadSuccess with the returned image ids. The presenter's
 * answer comes back through update, which closes the screen on success.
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
import com.yancy.gallerypick.inter.IHandlerCallBack

import java.io.File
import java.util.ArrayList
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

class PublishCommentActivity : BaseActivity(), Observer, UploadImageUtils.UploadResult {
    /**
     * handlerError is called first; when it returns null nothing happens. A non-zero code shows
     * the server message and stops. The success event closes the screen, while the fail event only
     * shows its text, so the user can try again.
     */
    override fun update(o: Observable?, data: Any?) {
        val entity = handlerError(data)
        if (entity != null) {
            if (entity.code != 0) {
                MAlert.alert(entity.msg)
                return
            }
            val eventType = entity.eventType
            if (eventType == UserPresenter.By_Bbs_addReply_success) {
                MAlert.alert(entity.data)
                finish()
            } else if (eventType == UserPresenter.By_Bbs_addReply_fail) {
                MAlert.alert(entity.data)
            }
        }
    }

    var txt_title: TextView? = null
    var txt_right: TextView? = null
    var img_back: ImageView? = null
    var btn_add_comment: TextView? = null
    var gv_comment_add: GridView? = null
    var tv_comment_content_value: EditText? = null
    var pid: String? = null
    var toUid: String? = null
    var rid: String? = null
    private lateinit var adapter: ChooseImageAdapterNew
    var itemWidth: Int = 0
    var imageArrayList: ArrayList<String>? = null
    var imgIdArray: ArrayList<String>? = null
    var userPresenter: LingShouPresenter? = null
    var content: String? = null
    var img: StringBuilder? = null
    var iv_emoj: ImageView? = null
    var faceInputView: FaceInputView? = null
    var ll_emoj_container: LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(dalnovex.xiaoli.jiarebang.R.layout.activity_comment_publish)
        txt_title?.text = getString(dalnovex.xiaoli.jiarebang.R.string.comment_post)
        txt_right?.visibility = View.VISIBLE
        txt_right?.text = getString(dalnovex.xiaoli.jiarebang.R.string.publish)
        // getIntExtra falls back to 0, so a missing pid or to_uid becomes the string "0". rid
        // comes from getStringExtra and stays null when absent.
        pid = intent.getIntExtra("pid", 0).toString()
        toUid = intent.getIntExtra("to_uid", 0).toString()
        rid = intent.getStringExtra("rid")
        userPresenter = LingShouPresenter(this)
        initImageGrid()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            dalnovex.xiaoli.jiarebang.R.id.txt_right -> submitPost()
            dalnovex.xiaoli.jiarebang.R.id.iv_delete_image -> {
                // The delete icon's tag holds the cell position as text. The same index is removed
                // from both lists so they stay aligned.
                val position = v.tag.toString().toInt()
                imageArrayList?.removeAt(position)
                fileArray?.removeAt(position)
                adapter.notifyDataSetChanged()
            }
            dalnovex.xiaoli.jiarebang.R.id.iv_emoj -> showOrHideEmoj(v)
        }
    }

    private fun showOrHideEmoj(v: View) {
        // Toggling the selected state makes each tap alternate between showing and hiding the
        // panel. The FaceInputView is built on the first tap only and then reused.
        v.setSelected(!v.isSelected())
        if (faceInputView == null) {
            faceInputView = FaceInputView(this)
            ll_emoj_container?.addView(faceInputView)
            faceInputView!!.setOnClickListener(FaceInputListener(this, tv_comment_content_value!!))
        }
        if (v.isSelected()) {
            // The soft keyboard is hidden so the emoji panel takes its place instead of both
            // showing at once.
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(tv_comment_content_value!!.windowToken, 0)
            }
            faceInputView!!.visibility = View.VISIBLE
            ll_emoj_container?.visibility = View.VISIBLE
        } else {
            faceInputView!!.visibility = View.GONE
            ll_emoj_container?.visibility = View.GONE
        }

    }

    private fun submitPost() {
        content = tv_comment_content_value?.text.toString()
        // An empty text is rejected even when pictures are attached.
        if (content!!.isEmpty()) {
            MAlert.alert("内容不能为空哦！")
            return
        }
        // Without pictures the reply goes out at once with an empty image string. Otherwise
        // postContent is deferred until uploadSuccess has the image ids.
        if (imageArrayList!!.size <= 0) {
            postContent()
        } else {
            uploadImage()
        }
    }

    var TAG = ""
    internal var iHandlerCallBack: IHandlerCallBack = object : IHandlerCallBack {
        override fun onStart() {
            LogUtils.v(TAG, "onStart: 开启")
        }

        // The picked paths are added to the list the adapter shows, then the grid is refreshed.
        override fun onSuccess(photoList: List<String>) {
            LogUtils.v(TAG, "onSuccess: 返回数据")
            for (s in photoList) {
                LogUtils.v(TAG, s)
            }
            imageArrayList?.addAll(photoList)
            adapter.notifyDataSetChanged()
            // only the newly picked photos, so fileArray stays parallel to imageArrayList
            photoList.forEach({ s -> fileArray.add(File(s)) })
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

    private fun initImageGrid() {
        imageArrayList = ArrayList<String>()
        imgIdArray = ArrayList<String>()
        img = StringBuilder()
        adapter = ChooseImageAdapterNew(this, imageArrayList!!)
        gv_comment_add!!.adapter = adapter
        val m = windowManager
        val d = m.defaultDisplay  //为获取屏幕宽、高
        // For example, a 1080-pixel-wide display gives itemWidth = 360.
        itemWidth = (d.width / 3.0).toInt()
        gv_comment_add!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // the last cell opens the gallery picker
                if (position == adapter.count - 1) {
                    openLibrary()
                } else {
                    // Any cell other than the last one only shows an alert.
                    MAlert.alert("查看图片")
                }
            }
        }
    }

    fun openLibrary() {
        GalleryUtil.galleryConfig(this, iHandlerCallBack)
    }

    /**
     * Index-aligned with imageArrayList. It holds the File objects that uploadImage sends.
     */
    var fileArray: ArrayList<File> = ArrayList<File>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun uploadImage() {
        showProgressDialog(getString(dalnovex.xiaoli.jiarebang.R.string.upload_ing), true)

        // Every file in fileArray is sent under the field "image[]". The outcome arrives through
        // uploadSuccess or uploadFail on this activity.
        UploadImageUtils(EmptyUtil.getSp("id"), "bbs").beginUpload("image[]", fileArray, this)

    }

    fun postContent() {
        // The text goes through Spanned2String.parse, so emoji spans are turned into a string. img
        // holds the uploaded ids with a trailing comma, e.g. ids 12 and 15 give "12,15,". It is
        // empty when no pictures were attached.
        userPresenter?.By_Bbs_addReply(EmptyUtil.getSp("id"), pid, rid, toUid, Spanned2String.parse(tv_comment_content_value!!.text), img.toString(), "android")
    }

    override fun uploadSuccess(response: UploadImageBean?) {
        MAlert.alert("上传成功")
        try {
            // Any exception from closing the dialog is swallowed, so the reply is still posted.
            closeProgressDialog()
        } catch (e: Exception) {
        }

        // Only this upload's ids are sent, not those of an earlier upload whose reply failed.
        img!!.setLength(0)
        // Each returned id is appended followed by a comma. response and every entry are
        // force-unwrapped, so a null throws before anything is posted.
        response!!.data.forEach { dataEntity ->
            imgIdArray!!.add(dataEntity!!.id.toString())
            img!!.append("${dataEntity.id},")
        }
        // The reply is sent only after all ids are collected, so its result again reaches update.
        postContent()
        LogUtils.v("request_params", response.toString())
    }

    override fun uploadFail(error: VolleyError?) {
        // No reply is posted after a failed upload. fileArray is kept, so publishing again uploads
        // the same files.
        MAlert.alert(error?.toString())
        try {
            closeProgressDialog()
        } catch (e: Exception) {
        }
        LogUtils.v("request_params", error.toString())
    }
}
