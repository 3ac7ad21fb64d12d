/*
 * Lets the user set a pond feeder's distance as a percentage with a seek bar. onCreate takes the
 * title and a DeviceDetailModel from the intent, and setData places the model's v on the bar,
 * offset by difference. Moving the bar only updates the percentage label. OK sends the value
 * through deviceSet_pondFeeder, and update shows the result and, on success, makes App's
 * pondFeederUI reload.
 */
package dalnovex.xiaoli.jiarebang.device.pondfeeder

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.DeviceDetailModel
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.loadingutil.MAlert
import java.util.Observable
import java.util.Observer
import kotlinx.android.synthetic.main.activity_toushi_distance.*
import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App

@SuppressLint("SetTextI18n")
class ToushiDistanceActivity : BaseActivity(), Observer {
    var img_back: ImageView? = null
    var tv_cancel: TextView? = null
    var tv_ok: TextView? = null
    var txt_title: TextView? = null
    var did:String ="";

    private var deviceDetailModel = DeviceDetailModel()

    var userPresenter = UserPresenter(this)

    /**
     * Offset between bar progress and shown value: progress is v minus difference and the shown
     * value is progress plus difference, so the value comes back unchanged. At 0 the two are
     * equal; with 5, a v of 40 gives progress 35, which is shown as 40%.
     */
    var difference:Int=0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toushi_distance)



        this.txt_title!!.text = intent.getStringExtra("title")
        // The intent must carry a DeviceDetailModel under the key deviceDetail, or this cast
        // throws.
        this.deviceDetailModel = intent.getSerializableExtra("deviceDetail") as DeviceDetailModel
        this.did = deviceDetailModel.did
        setData()
        seek_toushi_distance.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                // Updates the label live while dragging; nothing is sent until OK is pressed.
                tv_distance_percent.text = "${progress.plus(difference)}%"
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {

            }
        })
    }

    private fun setData() {

        seek_toushi_distance.progress = deviceDetailModel.v.minus(difference)
        tv_distance_percent.text = "${seek_toushi_distance.progress.plus(difference)}%"


    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            R.id.tv_cancel -> finish()
            R.id.tv_ok -> {
                // The percentage shown on the label, not the raw bar progress, is what gets sent.
                var distance =   seek_toushi_distance!!.progress+difference
                // Only the distance argument carries a value; -1 and null fill the other slots.
                userPresenter.deviceSet_pondFeeder(did, -1, -1, -1, -1, -1, -1, null,distance,null)
            }
        }
    }


    override fun update(p0: Observable?, p1: Any?) {
        // A nonzero code shows the server message; on a success event the device screen reloads,
        // and other event types are ignored.
        val resultEntity =    handlerError(p1)
        if (resultEntity != null) {
            if (resultEntity.code != 0) {
                MAlert.alert(resultEntity.msg)
            } else {
                if (resultEntity.eventType == UserPresenter.deviceSet_pond_feeder_success) {
                    MAlert.alert(resultEntity.data)
                    App.getInstance().pondFeederUI.beginRequest()
                } else if (resultEntity.eventType == UserPresenter.deviceSet_pond_feeder_fail) {
                    MAlert.alert(resultEntity.msg)
                }
            }
        }
    }
}
