package dalnovex.xiaoli.jiarebang.device.shuibeng

import android.content.Intent
import android.view.View
import android.widget.TextView

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.device.SimpleDeviceActivity

/**
 * 水泵: the pump's name and online status, and the entry of its custom mode periods.
 * ZiDingYiModeSetActivity reads the pump through App.deviceShuiBengUI.deviceDetailModel.
 */
class ShuiBengActivity : SimpleDeviceActivity(R.layout.activity_shui_beng) {
    private var tv_zidingyi_mode: TextView? = null

    override fun register(on: Boolean) {
        val app = App.getInstance()
        if (on) app.deviceShuiBengUI = this else if (app.deviceShuiBengUI === this) app.deviceShuiBengUI = null
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_zidingyi_mode) startActivity(Intent(this, ZiDingYiModeSetActivity::class.java)
                .putExtra("title", tv_zidingyi_mode!!.text.toString()))
        else super.onClick(v)
    }
}
