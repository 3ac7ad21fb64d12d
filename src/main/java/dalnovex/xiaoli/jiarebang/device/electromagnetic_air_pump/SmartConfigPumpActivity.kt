/*
 * Shows the pump's smart config progress on a circle driven by a Handler loop. startThread marks
 * the view CONFIGING and sends message 0x110. Each handled message bumps progress_, pushes it to
 * the view and reposts itself one second later. onCreate starts the loop at once, and onDestroy
 * removes pending messages.
 */
package dalnovex.xiaoli.jiarebang.device.electromagnetic_air_pump

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.utils.loadingutil.MAlert

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.custom.PumpConfigCircleProgress

class SmartConfigPumpActivity : BaseActivity() {

    var img_back: ImageView? = null
    var btn_next: Button? = null
    internal var circleProgress: PumpConfigCircleProgress? = null
    /**
     * For example, the first message is handled immediately and gives 1, so about 5 s later the
     * value is 6; no upper bound is applied here.
     */
    var progress_: Int = 0

    override fun onClick(v: View?) {
        when (v!!.id) {
            // While configuring, this only shows the smartconfiging notice.
            R.id.btn_next -> {
                startThread()

            }
            com.itboye.pondteam.R.id.img_back -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_config_pump)
        testProgress(0)
    }





    fun startThread(){

        // Guards against a second chain, since each start sends its own 0x110 and two chains would
        // count twice per second.
        if(circleProgress!!.status== PumpConfigCircleProgress.PumpConfigStatus.CONFIGING){
            MAlert.alert(getString(R.string.smartconfiging))
        }else{
            circleProgress!!.status=PumpConfigCircleProgress.PumpConfigStatus.CONFIGING
            handler.sendEmptyMessage(0x110)
        }


    }

    /**
     * Handler() binds to the Looper of the thread that creates the activity; msg.what is not
     * checked.
     */
    var handler: Handler = object:Handler(){
        override fun handleMessage(msg: Message) {
            progress_++
            circleProgress!!.setProgress(progress_)
            sendEmptyMessageDelayed(0x110,1000)
        }
    }
    /**
     * The argument is unused; this only calls startThread.
     */
    fun testProgress(progress: Int){


        startThread()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the self-reposting 0x110 chain with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
