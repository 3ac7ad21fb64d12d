/*
 * First pump setup screen: shows its layout, opens the QR scanner through scanNext, and finishes
 * on back.
 */
package dalnovex.xiaoli.jiarebang.device.electromagnetic_air_pump

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.itboye.pondteam.R
import com.itboye.pondteam.base.BaseActivity

class ElectromagneticAirPumpStepOne : BaseActivity() {

    var img_back: ImageView? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            // This id comes from the pondteam R, not this app's R.
            R.id.img_back ->{ finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(dalnovex.xiaoli.jiarebang.R.layout.activity_electromagnetic_air_pump_step_one)
    }

    /**
     * The View parameter gives it the signature of a layout onClick handler.
     */
    fun scanNext(v: View) {
        startActivity(Intent(this,ElectromagneticAirPumpScanQRCode::class.java))
    }
}
