/*
 * Hosts the QR scan step of the air pump setup by placing a CaptureFragment with a custom layout
 * in the container. A code can come from the live camera or from a picked gallery image. A
 * successful live decode shows the text, starts SmartConfigPumpActivity, returns the text to the
 * caller and finishes. A successful image decode only shows a toast and starts that screen. A
 * failed decode from either source shows a failure dialog and keeps the scanner open.
 */
package dalnovex.xiaoli.jiarebang.device.electromagnetic_air_pump

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.txby.zxing.activity.AnalyzeCallback
import com.txby.zxing.activity.CameraInitCallBack
import com.txby.zxing.activity.CaptureFragment
import com.txby.zxing.utils.CodeUtils

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.utils.ImageUtil

class ElectromagneticAirPumpScanQRCode : BaseActivity() {
    var captureFragment: CaptureFragment? = null
    /*** 闪光灯  */
    var capture_flashlight: ImageView?=null
    /*** 右边图片 */
    var img_right: ImageView?=null
    /*** 左边图片 */
    var img_back: ImageView?=null
    var txt_title: TextView? = null
    var btn_scan_next: Button? = null

    /**
     * Request code for the gallery pick; onActivityResult decodes an image only when this code
     * comes back.
     */
    val RC_IMAGE_PICK = 0XC8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electromagnetic_air_pump_scan_qrcode)

        initView()

    }

    private fun initView() {
        img_right!!.setVisibility(View.VISIBLE)
        img_right!!.setImageResource(R.drawable.scan_image)
        txt_title!!.setText(getString(R.string.scan_top_hint))



        captureFragment = CaptureFragment()
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_cus_capture)

        // Callbacks are set before the commit below, so they are in place before the fragment is
        // attached.
        captureFragment!!.setAnalyzeCallback(analyzeCallback)
        captureFragment!!.setCameraInitCallBack(cameraInitCallBack)
        // Lets the fragment's clicks reach this activity's onClick below.
        captureFragment!!.setOnClickCallBack(this)
        // replace removes any fragment already in fl_my_container, so only one scanner is shown.
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment as Fragment).commit()
    }

    /**
     * The body is empty, so an exception reported on camera init leads to no action on this
     * screen.
     */
    private var cameraInitCallBack = object : CameraInitCallBack {
        override fun callBack(e: Exception?) {


        }
    }

    private val analyzeCallback: AnalyzeCallback = object : AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            // The caller gets result_type 1 and the decoded text under result_string with
            // RESULT_OK; SmartConfigPumpActivity is started before this screen finishes.
            val intent = Intent()
            val bundle = Bundle()
            bundle.putInt("result_type", 1)
            bundle.putString("result_string", result)
            MAlert.alert(result)
            beginSmartConfig()


            intent.putExtras(bundle)
            this@ElectromagneticAirPumpScanQRCode.setResult(Activity.RESULT_OK, intent)
            finish()

        }

        // Only shows the dialog and does not finish, so the scanner stays up for another try.
        override fun onAnalyzeFailed() {
            showFailDialog()
        }
    }


    /**
     * v is forced non-null; img_back is matched against the pondteam R, while the other ids come
     * from this app's R.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_scan_next ->{MAlert.alert("下一步")}
            com.itboye.pondteam.R.id.img_back ->{finish()}
            R.id.img_right -> {
                // The picked image returns to onActivityResult under RC_IMAGE_PICK.
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                startActivityForResult(intent, RC_IMAGE_PICK)
            }
        }
    }


    /**
     * 显示失败对话框
     */
    private fun showFailDialog() {

        // The dialog content is just the inflated layout; the builder adds no buttons.
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.dialog_define_code_fail, null)



        builder.setView(view)

        builder.show()

        // After each failure the fragment's next button is relabelled with the retry text.
        captureFragment!!.btn_scan_next!!.setText(getString(R.string.retry))
    }





    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; a pick that returns no data is ignored.
        if (requestCode == RC_IMAGE_PICK && data != null) {

            val uri = data.data
            // The URI is turned into a file path before decoding. Unlike the live scan, success
            // here sets no result and does not finish.
            CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), object : AnalyzeCallback {
                override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
                    Toast.makeText(this@ElectromagneticAirPumpScanQRCode, "解析结果:" + result, Toast.LENGTH_LONG).show()
                    beginSmartConfig()

                }

                override fun onAnalyzeFailed() {
                    showFailDialog()
                }
            })
        }




    }


    /**
     * Called from both decode success paths.
     */
    fun beginSmartConfig(){

        startActivity(Intent(this,SmartConfigPumpActivity::class.java))
    }
}
