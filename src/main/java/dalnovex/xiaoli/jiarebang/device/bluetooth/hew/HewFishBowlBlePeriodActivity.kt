/*
 * Shows the fish bowl's data as text: the hex of the status frame it was opened with, and, while
 * registered in App.mFishbowlBlePeriodUi from onCreate until onDestroy, each pushed period frame
 * and light usage time.
 */
package dalnovex.xiaoli.jiarebang.device.bluetooth.hew

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.utils.bluetooth_utils.DecodeStringHexUtil

/**
 * 灯光时段 of the Bluetooth fish bowl. Opened with the device's last status frame ("data");
 * while it is open HewBluetoothDeviceActivity forwards period frames (setPeriodData) and the light
 * usage time of each status frame (setLightUseTime).
 */
class HewFishBowlBlePeriodActivity : BaseActivity() {
    private var img_back: ImageView? = null
    private var txt_title: TextView? = null
    private var tv_ble_data: TextView? = null
    private var tv_period_data: TextView? = null
    private var tv_light_use_time: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hew_fish_bowl_ble_period)
        // Registers this screen so the sender can reach setPeriodData and setLightUseTime.
        App.getInstance().mFishbowlBlePeriodUi = this
        txt_title!!.text = intent.getStringExtra("title")
        val data = intent.getByteArrayExtra("data")
        // Without a "data" extra, the readout keeps the layout's own text.
        if (data != null) {
            tv_ble_data!!.text = getString(R.string.scr_ble_device_data, DecodeStringHexUtil.byte2HexStr(data))
        }
    }

    /**
     * Each frame replaces the previous readout; only the latest is shown.
     */
    fun setPeriodData(data: ByteArray) {
        tv_period_data!!.text = getString(R.string.scr_ble_period_data, DecodeStringHexUtil.byte2HexStr(data))
    }

    fun setLightUseTime(time: Int) {
        tv_light_use_time!!.text = getString(R.string.scr_ble_light_use_time, time)
    }

    override fun onClick(v: View?) {
        // Any other click is ignored.
        if (v?.id == R.id.img_back) finish()
    }

    override fun onDestroy() {
        // Clears the registration only if it still points here, so a newer instance that
        // registered meanwhile stays reachable.
        if (App.getInstance().mFishbowlBlePeriodUi === this) App.getInstance().mFishbowlBlePeriodUi = null
        super.onDestroy()
    }
}
