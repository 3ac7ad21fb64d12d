package dalnovex.xiaoli.jiarebang.device.pondteam

import android.content.Intent
import android.view.View
import android.widget.TextView

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.device.SimpleDeviceActivity

/**
 * 池塘过滤器: the filter's name and online status, and the entry of its clean records.
 * PondCleanLogActivity reads the firmware version through App.pondDeviceDetailUI.deviceDetailModel.
 */
class PondDeviceDetailActivity : SimpleDeviceActivity(R.layout.activity_pond_device_detail) {
    private var tv_clean_log: TextView? = null

    override fun register(on: Boolean) {
        val app = App.getInstance()
        if (on) app.pondDeviceDetailUI = this else if (app.pondDeviceDetailUI === this) app.pondDeviceDetailUI = null
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_clean_log) startActivity(Intent(this, PondCleanLogActivity::class.java)
                .putExtra("title", tv_clean_log!!.text.toString())
                .putExtra("did", deviceDetailModel.did))
        else super.onClick(v)
    }
}
