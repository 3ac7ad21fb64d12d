package dalnovex.xiaoli.jiarebang.device.shuibeng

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
 * 水泵: the pump's name and online status, and the entry of its custom mode periods.
 * ZiDingYiModeSetActivity reads the pump through App.deviceShuiBengUI.deviceDetailModel.
 */
class ShuiBengActivity : BaseActivity(), Observer {
    private var img_back: ImageView? = null
    private var txt_title: TextView? = null
    private var device_status: TextView? = null
    private var tv_zidingyi_mode: TextView? = null
    lateinit var deviceDetailModel: DeviceDetailModel
    private val userPresenter = UserPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shui_beng)
        App.getInstance().deviceShuiBengUI = this
        deviceDetailModel = intent.getSerializableExtra("detailModel") as DeviceDetailModel
        showDevice()
    }

    override fun onResume() {
        super.onResume()
        // Fetches the pump's fields again, e.g. the periods the custom mode screen just saved.
        userPresenter.getDeviceDetailInfo(deviceDetailModel.did, EmptyUtil.getSp("id"))
    }

    private fun showDevice() {
        txt_title!!.text = deviceDetailModel.device_nickname
        DeviceStatusShow.setDeviceStatus(this, device_status!!, deviceDetailModel.is_disconnect)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.tv_zidingyi_mode -> startActivity(Intent(this, ZiDingYiModeSetActivity::class.java)
                    .putExtra("title", tv_zidingyi_mode!!.text.toString()))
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
        if (App.getInstance().deviceShuiBengUI === this) App.getInstance().deviceShuiBengUI = null
        super.onDestroy()
    }
}
