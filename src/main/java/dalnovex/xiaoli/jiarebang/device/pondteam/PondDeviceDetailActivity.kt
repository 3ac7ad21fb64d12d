package dalnovex.xiaoli.jiarebang.device.pondteam

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.DeviceDetailModel
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.DeviceStatusShow
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.loadingutil.MAlert

import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App

/**
 * 池塘过滤器: the filter's name and online status, and the entry of its clean records.
 * PondCleanLogActivity reads the firmware version through App.pondDeviceDetailUI.deviceDetailModel.
 */
class PondDeviceDetailActivity : BaseActivity(), Observer {
    private var img_back: ImageView? = null
    private var txt_title: TextView? = null
    private var device_status: TextView? = null
    private var tv_clean_log: TextView? = null
    lateinit var deviceDetailModel: DeviceDetailModel
    private val userPresenter = UserPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pond_device_detail)
        App.getInstance().pondDeviceDetailUI = this
        deviceDetailModel = intent.getSerializableExtra("detailModel") as DeviceDetailModel
        showDevice()
    }

    override fun onResume() {
        super.onResume()
        userPresenter.getDeviceDetailInfo(deviceDetailModel.did, EmptyUtil.getSp("id"))
    }

    private fun showDevice() {
        txt_title!!.text = deviceDetailModel.device_nickname
        DeviceStatusShow.setDeviceStatus(this, device_status!!, deviceDetailModel.is_disconnect)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.tv_clean_log -> startActivity(Intent(this, PondCleanLogActivity::class.java)
                    .putExtra("title", tv_clean_log!!.text.toString())
                    .putExtra("did", deviceDetailModel.did))
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        val entity = handlerError(arg) ?: return
        if (entity.code != 0) {
            MAlert.alert(entity.msg)
        } else if (entity.eventType == UserPresenter.getdeviceinfosuccess) {
            deviceDetailModel = entity.data as DeviceDetailModel
            showDevice()
        }
    }

    override fun onDestroy() {
        if (App.getInstance().pondDeviceDetailUI === this) App.getInstance().pondDeviceDetailUI = null
        super.onDestroy()
    }
}
