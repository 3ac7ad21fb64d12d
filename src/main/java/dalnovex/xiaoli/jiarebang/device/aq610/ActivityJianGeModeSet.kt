/*
 * Screen for reading and changing a device's interval setting (sw_cyc), two push flags kept as
 * bits of push_cfg, and a reset of the whole-time counter (wh). It reads starting values from
 * App.getInstance().aq610UI.deviceDetailModel, so that model must be filled before this activity
 * opens. Every change is sent through userPresenter.deviceSet_aq610 with an event tag string. The
 * result comes back through update(), which matches the tag and only then changes local state and
 * the views. While alive, the activity is stored as aq610JianGeUI on the App singleton.
 */
package dalnovex.xiaoli.jiarebang.device.aq610

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.loadingutil.MAlert

import java.util.Observable
import java.util.Observer

import kotlin.math.pow

import kotlinx.android.synthetic.main.activity_jian_ge_mode_set.*

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App

class ActivityJianGeModeSet : BaseActivity(), Observer {
    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ActivityJianGeModeSet::class.java)
        }
    }

    /**
     * These tag strings go with each deviceSet_aq610 call and come back as eventType, which
     * update() uses to pick the success branch.
     */
    private var TIME_SET_SUCCESS = "time_set_success"
    private var DONGTAI_SET_SUCCESS = "dongtai_set_success"
    private var WARN_SET_SUCCESS = "warn_set_success"
    private var CLEAR_SET_SUCCESS = "clean_set_success"
    private var userPresenter = UserPresenter(this)
    /**
     * Interval in minutes: values up to 50 are shown as minutes, larger values as whole hours
     * (value / 60).
     */
    private var sw_cyc = 0
    private lateinit var iv_warn_switch: ImageView
    private lateinit var iv_dongtaitishi_switch: ImageView
    private lateinit var iv_clear_switch: ImageView
    private lateinit var txt_title: TextView
    private lateinit var img_back: ImageView
    private lateinit var rl_jiange_time: RelativeLayout
    /**
     * Mirrors bit 1 of push_cfg; dongtaitishi below mirrors bit 0.
     */
    var yichangbaojing: Boolean = false
    var dongtaitishi: Boolean = false
    /**
     * Minutes chosen in the picker, held until TIME_SET_SUCCESS arrives and copied into sw_cyc.
     */
    var tempValue = 0
    var cfg = 0


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jian_ge_mode_set)
        // onDestroy sets this back to null.
        App.getInstance().aq610JianGeUI = this

        txt_title.text = getStringValue(R.string.title_mode_jiange_set_detail)
        setData()
    }

    @SuppressLint("SetTextI18n")
    fun setData() {
        sw_cyc = App.getInstance().aq610UI.deviceDetailModel.sw_cyc
        cfg=App.getInstance().aq610UI.deviceDetailModel.push_cfg
        // 2.0.pow(1.0).toInt() is 2, so this tests bit 1; with push_cfg = 3, 3 and 2 = 2 gives
        // true, and with push_cfg = 1 it gives false.
        if ((App.getInstance().aq610UI.deviceDetailModel.push_cfg and 2.0.pow(1.0).toInt()).toDouble() == 2.0.pow(1.0)) {
            yichangbaojing = true
        } else {
            yichangbaojing = false
        }
        // 2.0.pow(0.0) is 1, so this tests bit 0; with push_cfg = 2, 2 and 1 = 0 gives false.
        if ((App.getInstance().aq610UI.deviceDetailModel.push_cfg and 2.0.pow(0.0).toInt()).toDouble() == 2.0.pow(0.0)) {
            dongtaitishi = true
        } else {
            dongtaitishi = false
        }



        tv_whole_time.text = String.format(getStringValue(R.string.aq610_whole_time), App.getInstance().aq610UI.deviceDetailModel.wh)
        setTimeValue()
        setYiChangWarn()
        setDongTaiTips()

    }

    private fun setDongTaiTips() {
        if (dongtaitishi) {
            iv_dongtaitishi_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_dongtaitishi_switch.setBackgroundResource(R.drawable.guan)
        }
    }

    private fun setYiChangWarn() {
        if (yichangbaojing) {
            iv_warn_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_warn_switch.setBackgroundResource(R.drawable.guan)
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.img_back) {
            finish()

        } else if (id == R.id.rl_jiange_time) {
            // 27 labels: indexes 0..4 are 10..50 minutes and indexes 5..26 are 1..22 hours.
            var jiangelist = Array(27, { "" })
            for (x in 0 until jiangelist.size) {
                if (x < 5) {
                    jiangelist[x] = ((x + 1) * 10).toString() + getStringValue(R.string.minute)
                } else {
                    jiangelist[x] = (x - 4).toString() + getStringValue(R.string.hour)
                }
            }
            var item = 0
            // Inverse of the label mapping, giving the preselected index: sw_cyc 30 gives (30 /
            // 10) - 1 = 2, and sw_cyc 120 gives (120 / 60) + 4 = 6, the "2 hours" label; integer
            // division truncates values that fall between steps.
            if (sw_cyc <= 50) {
                item = (sw_cyc / 10) - 1
            } else {
                item = (sw_cyc / 60) + 4
            }
            showAlert(item, jiangelist)

        } else if (id == R.id.iv_clear_switch) {
            showSaveDialog(0)

        } else if (id == R.id.iv_warn_switch) {


            // XOR flips only bit 1 of the model's push_cfg, e.g. 3 xor 2 = 1. The yichangbaojing
            // switch is not changed here but in update() after the server reports success.
            cfg = (App.getInstance().aq610UI.deviceDetailModel.push_cfg xor 2.0.pow(1.0).toInt())
            userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1, null,
                    -1, -1, -1, -1, -1, -1, -1, cfg, -1, WARN_SET_SUCCESS)
        } else if (id == R.id.iv_dongtaitishi_switch) {
            // Same as above for bit 0, e.g. 2 xor 1 = 3.
            cfg = App.getInstance().aq610UI.deviceDetailModel.push_cfg xor 2.0.pow(0.0).toInt()
            userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1, null,
                    -1, -1, -1, -1, -1, -1, -1, cfg, -1, DONGTAI_SET_SUCCESS)
        }

    }


    /**
     * Shows a wheel of the given labels, starting at index select, with no wraparound; OK sends
     * the chosen interval to the device.
     */
    private fun showAlert(select: Int, msg: Array<String>) {
        val builder = AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
        val numberPicker = NumberPicker(this)
        numberPicker.displayedValues = msg  //数组中的值将显示出来
        numberPicker.minValue = 0 //设置数字范围（最小值）
        numberPicker.maxValue = msg.size - 1
        numberPicker.value = select //设置默认选中项
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        numberPicker.wrapSelectorWheel = false //设置不能循环滚动
        builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                tempValue = numberPicker.value
                // Turns the picker index back into minutes: index 3 gives (3 + 1) * 10 = 40, and
                // index 7 gives (7 - 4) * 60 = 180.
                if (numberPicker.value < 5) {
                    tempValue = (numberPicker.value + 1) * 10
                } else {
                    tempValue = (numberPicker.value - 4) * 60
                }
                userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1, null,
                        -1, -1, -1, -1, tempValue, -1, 1, -1, -1, TIME_SET_SUCCESS)
            }
        })
        builder.setNegativeButton(R.string.cancel, null)
        builder.setView(numberPicker)
        builder.show()

    }

    /**
     * Asks for confirmation before sending the request that clears the whole-time counter; Cancel
     * does nothing.
     */
    private fun showSaveDialog(switchStatus: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.tips))
        builder.setMessage(getString(R.string.clear_wh_time))
        builder.setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
           userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1, null,
                    -1, 0, -1, -1, -1, -1, -1, -1, -1, CLEAR_SET_SUCCESS)
        })
        builder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> })
        builder.create()
        builder.show()
    }


    /**
     * handlerError gives null or a result entity; a non-zero code shows msg and leaves all state
     * untouched.
     */
    override fun update(o: Observable?, arg: Any?) {

        var resultEntity = handlerError(arg)
        resultEntity?.apply {
            if (code != 0) {
                MAlert.alert(msg)
            } else {
                when (eventType) {
                    CLEAR_SET_SUCCESS -> {
                        // Each success branch stamps aq610UI.requestTime with the current time.
                        App.getInstance().aq610UI.requestTime =System.currentTimeMillis()
                        MAlert.alert(data)
                        // Shows zero hours locally instead of reading the value again from the
                        // model.
                        tv_whole_time.text= String.format(getStringValue(R.string.aq610_whole_time),0)
                        iv_clear_switch.setBackgroundResource(R.drawable.guan)
                    }
                    DONGTAI_SET_SUCCESS -> {
                        App.getInstance().aq610UI.requestTime =System.currentTimeMillis()
                        MAlert.alert(data)
                        // Flips the local flag instead of reading push_cfg again, so the switch
                        // image follows the confirmed change.
                        dongtaitishi = !dongtaitishi
                        setDongTaiTips()
                    }
                    WARN_SET_SUCCESS -> {
                        App.getInstance().aq610UI.requestTime =System.currentTimeMillis()
                        MAlert.alert(data)
                        yichangbaojing = !yichangbaojing
                        setYiChangWarn()
                    }
                    TIME_SET_SUCCESS -> {
                        MAlert.alert(data)
                        App.getInstance().aq610UI.requestTime =System.currentTimeMillis()
                        // tempValue is the last picker choice, so this assumes the reply matches
                        // the most recent OK press.
                        sw_cyc = tempValue
                        setTimeValue()
                    }
                    else -> {
                        MAlert.alert(msg)
                    }
                }
            }
        }
    }

    private fun setTimeValue() {
        // 40 shows as "40" plus the minute label; 180 shows as 180 / 60 = "3" plus the hour label.
        if (sw_cyc <= 50) {
            tv_jiange_time_value.text = sw_cyc.toString() + getStringValue(R.string.minute)
        } else {
            tv_jiange_time_value.text = (sw_cyc / 60).toString() + getStringValue(R.string.hour)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getInstance().aq610JianGeUI = null
    }
}
