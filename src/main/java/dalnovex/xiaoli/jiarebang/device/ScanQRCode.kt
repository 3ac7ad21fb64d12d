/*
 * Hosts a QR-code capture fragment and returns the first decoded text to the caller. A code can
 * come from the camera through analyzeCallback or from a gallery image picked with the right title
 * button, which is decoded in onActivityResult. Both paths end in setScanResult, which sets
 * RESULT_OK with result_type 1 and result_string and then finishes. A failed decode keeps the
 * activity open and shows a dialog.
 */
package dalnovex.xiaoli.jiarebang.device

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.txby.zxing.activity.AnalyzeCallback
import com.txby.zxing.activity.CameraInitCallBack
import com.txby.zxing.activity.CaptureFragment
import com.txby.zxing.utils.CodeUtils

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.utils.ImageUtil

class ScanQRCode : BaseActivity() {
    var txt_title: TextView? = null
    var img_back: ImageView? = null
    var img_right: ImageView? = null
    var btn_scan_next: Button? = null
    var capture_flashlight: ImageView? = null
    /**
     * onActivityResult compares against this request code to recognise the gallery pick.
     */
    val RC_IMAGE_PICK = 200
    var captureFragment: CaptureFragment? = null
    var arrayList = arrayOf("", "")
    private val analyzeCallback = object : AnalyzeCallback {

        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            setScanResult(result)
        }

        override fun onAnalyzeFailed() {
            showFailDialog()
        }
    }

    private var cameraInitCallBack = object : CameraInitCallBack {

        // Camera initialisation errors are ignored here.
        override fun callBack(e: Exception?) {}
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_scan_next -> MAlert.alert("下一步")
            R.id.img_right -> {
                val innerIntent = Intent(Intent.ACTION_PICK)
                innerIntent.type = "image/*"
                startActivityForResult(innerIntent, RC_IMAGE_PICK)
            }
            // The back button's id comes from the library module's R class, not from this app's.
            com.itboye.pondteam.R.id.img_back -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electromagnetic_air_pump_scan_qrcode)
        initView();
    }


    /**
     * Must run after setContentView. It fills the title views and then puts the capture fragment
     * into fl_my_container.
     */
    private fun initView() {
        img_right!!.visibility = View.VISIBLE
        img_right!!.setImageResource(R.drawable.alivc_screen_shot)
        txt_title!!.text = getString(R.string.scan_top_hint)
        captureFragment = CaptureFragment()
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_cus_capture)
        captureFragment!!.setAnalyzeCallback(analyzeCallback)
        captureFragment!!.setCameraInitCallBack(cameraInitCallBack)
        // The fragment's clicks are routed to this activity's onClick.
        captureFragment!!.setOnClickCallBack(this)
        captureFragment!!.setTextValue(arrayList)
        captureFragment!!.visibility = View.GONE
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment).commit()
    }

    /**
     * Callers read result_type and result_string from the returned extras. The activity closes
     * right after, so only one result is delivered.
     */
    private fun setScanResult(result: String?) {
        LogUtils.v("test", "扫描结果" + result)
        val resultIntent = Intent()
        val bundle = Bundle()
        bundle.putInt("result_type", 1)
        bundle.putString("result_string", result)
        resultIntent.putExtras(bundle)
        this.setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * No buttons are set on this dialog; it relies on the default cancel behaviour of AlertDialog
     * to be dismissed.
     */
    private fun showFailDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setView(View.inflate(this, R.layout.dialog_define_code_fail, null))
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns no data, so nothing is decoded; resultCode itself is not
        // checked.
        if (requestCode == RC_IMAGE_PICK && data != null) {
            val uri = data.data
            // The picked content URI is resolved to a file path before decoding. The outcome
            // reuses the same success and failure handling as the camera path.
            CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), object : AnalyzeCallback {

                override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
                    setScanResult(result)
                }

                override fun onAnalyzeFailed() {
                    showFailDialog()
                }
            })

        }
    }


}
