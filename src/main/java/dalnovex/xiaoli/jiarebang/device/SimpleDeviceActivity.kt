package dalnovex.xiaoli.jiarebang.device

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

/**
 * A device screen that shows the device's name and online status, fetches its fields again on each resume
 * and keeps them in deviceDetailModel, which other screens read through the App field register sets.
 */
abstract class SimpleDeviceActivity(private val layout: Int) : BaseActivity(), Observer {
    private var img_back: ImageView? = null
    private var txt_title: TextView? = null
    private var device_status: TextView? = null
    lateinit var deviceDetailModel: DeviceDetailModel
    private val userPresenter = UserPresenter(this)

    /** Sets the App field to this screen (on), or clears it while it still holds this screen (off). */
    abstract fun register(on: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        register(true)
        deviceDetailModel = intent.getSerializableExtra("detailModel") as DeviceDetailModel
        showDevice()
    }

    override fun onResume() {
        super.onResume()
        // Fetches the device's fields again, e.g. what a screen opened from here just saved.
        userPresenter.getDeviceDetailInfo(deviceDetailModel.did, EmptyUtil.getSp("id"))
    }

    private fun showDevice() {
        txt_title!!.text = deviceDetailModel.device_nickname
        DeviceStatusShow.setDeviceStatus(this, device_status!!, deviceDetailModel.is_disconnect)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.img_back) finish()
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
        register(false)
        super.onDestroy()
    }
}
