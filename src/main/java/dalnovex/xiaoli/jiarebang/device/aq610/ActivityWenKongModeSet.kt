/*
 * Shows and edits the temperature settings of the device held in App.getInstance().aq610UI: the
 * set temperature, the high and low alarm limits, the alarm switch and one bit of push_cfg.
 * setData copies the current values from the shared deviceDetailModel into fields and views,
 * dividing the stored numbers by 10 for display. Clicks either open a NumberPicker dialog or send
 * a request through UserPresenter. Replies arrive in update, are matched by eventType, and then
 * either refresh local state or set requestTime and call beginRequest on the shared device object.
 * The activity registers itself as aq610TempUI in onCreate and clears that reference in onDestroy.
 */
package dalnovex.xiaoli.jiarebang.device.aq610

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.StatisticalDataType
import com.itboye.pondteam.utils.loadingutil.MAlert
import java.util.Observable
import java.util.Observer
import kotlin.math.pow
import org.json.JSONException
import org.json.JSONObject
import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.device.ActivityTemperature

/** 温控模式设置页 */
class ActivityWenKongModeSet : BaseActivity(), Observer {
    /**
     * The presenter is given this activity, which implements Observer; update tells replies apart
     * by the event strings below.
     */
    private var userPresenter = UserPresenter(this)
    /**
     * These tags are passed to deviceSet_aq610 and compared against result.eventType in update.
     */
    private var TEMP_SET_SUCCESS = "temp_set_success"
    private var TEMP_WARN_SET_SUCCESS = "temp_warn_set_success"
    private var YICHANG_WARN_SET_SUCCESS = "yichang_warn_set_success"
    /**
     * Holds the last dialog pick times 10, so it is on the same scale as th, tl and cfg_t. The
     * TEMP_SET_SUCCESS branch of update copies it into tempSet.
     */
    var temp: Int = 0
    /**
     * th and tl hold the raw alarm limits from the extra JSON. setData leaves them at their
     * previous values when a key is missing.
     */
    var th: Int = 0
    private var tl: Int = 0
    private var tempSet: Int = 0
    private lateinit var txt_wendu_setting: TextView
    private lateinit var re_settemperature: RelativeLayout
    private lateinit var txt_wendu_sheding_high: TextView
    private lateinit var txt_wendu_sheding_low: TextView
    private lateinit var wendu_baojing: ImageView
    /**
     * A value of 1 shows the alarm as on, and a click then sends 0; any other value shows it as
     * off, and a click sends 1.
     */
    private var temp_switch: Int = 0
    private lateinit var re_gaowen_sheding: RelativeLayout
    private lateinit var re_diwen_sheding: RelativeLayout
    private lateinit var toggle_exception_warn: ImageView
    private var yichangbaojing: Boolean = false
    /**
     * Holds the push_cfg mask sent by the last toggle. It is written into the model only after a
     * success reply.
     */
    private var cfg: Int = 0
    private lateinit var wendu: TextView
    private lateinit var txt_dianyuan_status: TextView

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(
            context,
            ActivityWenKongModeSet::class.java
        )
    }

    private lateinit var img_back: ImageView
    private lateinit var txt_title: TextView
    private lateinit var re_wendu_history: RelativeLayout
    private lateinit var tv_jiange_time_value: TextView
    private lateinit var rl_jiange_time: RelativeLayout
    private lateinit var iv_clear_switch: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wenkong_mode_set)
        // Set before setData runs and cleared in onDestroy, so the reference lives exactly as long
        // as this screen.
        App.getInstance().aq610TempUI = this
        txt_title.setText(getStringValue(R.string.title_mode_wenkong_set_detail))
        setData()
    }

    @SuppressLint("SetTextI18n")
    fun setData() {
        getTempSet()
        setTempSet()
        getYiChangBaoJing()
        setYiChangBaoJing()
        // The model value is parsed and then divided as an integer, so "253" shows as 25. Text
        // that is not a number makes parseInt throw.
        wendu.text = "${Integer.parseInt(
            App.getInstance().aq610UI.deviceDetailModel.getT()
        ) / 10}"
        // This text is replaced by the sw-based string at the end of this method.
        txt_dianyuan_status.text = "电源开启中"

        // 报警设置和提醒

        val extra = App.getInstance().aq610UI.deviceDetailModel.getExtra()

        // Reset on every call so that a missing key reads as off; th and tl get no such reset.
        temp_switch = 0
        // Malformed extra throws JSONException, which is swallowed. The labels and alarm image
        // then keep their old state, and any keys read before the failure keep their new values.
        try {
            val json = JSONObject(extra)
            if (json.has("temp_switch")) {
                temp_switch = json.getInt("temp_switch")
            }
            if (json.has("temp_h")) {
                th = json.getInt("temp_h")
            }
            if (json.has("temp_l")) {
                tl = json.getInt("temp_l")
            }
            // For example, temp_h 305 shows "30℃", because the tenth is dropped.
            txt_wendu_sheding_high.setText((th / 10).toString() + "℃")
            txt_wendu_sheding_low.setText((tl / 10).toString() + "℃")
            if (temp_switch == 1) {
                wendu_baojing.setBackgroundResource(R.drawable.kai)
            } else {
                wendu_baojing.setBackgroundResource(R.drawable.guan)
            }
        } catch (e: JSONException) {
        }
        // A sw of 0 selects power_close, and any other value selects power_open.
        txt_dianyuan_status.setText(
            getStringValue(
                if (App.getInstance().aq610UI
                        .deviceDetailModel.sw == 0
                ) R.string.power_close else R.string.power_open
            )
        )
    }

    private fun setYiChangBaoJing() {
        if (yichangbaojing) {
            toggle_exception_warn.setBackgroundResource(R.drawable.kai)
        } else {
            toggle_exception_warn.setBackgroundResource(R.drawable.guan)
        }
    }

    private fun getYiChangBaoJing() {
        // 2.0.pow(1.0).toInt() is 2, so this tests bit 1. A push_cfg of 3 gives 3 and 2 = 2, which
        // is true; a push_cfg of 5 gives 0, which is false.
        yichangbaojing = if (App.getInstance().aq610UI
                .deviceDetailModel
                .push_cfg.and(2.0.pow(1.0).toInt()).toDouble()
            == 2.0.pow(1.0)
        ) true else false
    }

    private fun getTempSet() {
        tempSet = App.getInstance().aq610UI.deviceDetailModel.cfg_t
    }


    @SuppressLint("SetTextI18n")
    private fun setTempSet() {
        // For example, a cfg_t of 265 shows "26℃".
        txt_wendu_setting.text = (tempSet / 10).toString() + "℃"
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            R.id.txt_wendu_setting, R.id.re_settemperature -> {
                // Each branch passes the dialog its current value in whole degrees, along with the
                // type code that setWenDu switches on.
                setWenDu(getString(R.string.wendu), 0, tempSet / 10)
            }
            com.itboye.xiaomianyang.R.id.txt_wendu_sheding_high, R.id.re_gaowen_sheding -> {
                setWenDu(getString(R.string.wendu_high), 2, th / 10)
            }
            com.itboye.xiaomianyang.R.id.txt_wendu_sheding_low, R.id.re_diwen_sheding -> {
                setWenDu(getString(R.string.wendu_low), 1, tl / 10)
            }

            // temp_switch is not changed here; only setData updates it, so repeated clicks before
            // a refresh send the same value.
            R.id.wendu_baojing -> {
                if (temp_switch == 0) {
                    userPresenter.deviceAQ610Extra(App.getInstance().aq610UI.id, -1, -1, 1)
                } else {
                    userPresenter.deviceAQ610Extra(App.getInstance().aq610UI.id, -1, -1, 0)
                }
            }

            R.id.re_wendu_history -> {
                intent = Intent(this, ActivityTemperature::class.java)
                intent.putExtra("isPh", false)
                // topValue and bottomValue are passed unscaled, for example "300", not "30".
                intent.putExtra(
                    "did",
                    App.getInstance().aq610UI.deviceDetailModel.getDid()
                )
                intent.putExtra("topValue", th.toString())
                intent.putExtra("bottomValue", tl.toString())
                intent.putExtra(
                    "dataType",
                    StatisticalDataType.STATISTICAL_DATA_TYPE_TEMPERATURE
                )
                intent.putExtra("title", getString(R.string.lishishuiwen))
                startActivity(intent)
            }
            R.id.toggle_exception_warn -> {
                // XOR with 2 flips only bit 1, so 3 becomes 1 and 1 becomes 3. The model keeps its
                // old push_cfg until the success reply arrives.
                cfg = App.getInstance().aq610UI
                    .deviceDetailModel.push_cfg.xor(2.0.pow(1.0).toInt())
                // Only the push_cfg position carries a value; every other argument is -1 or null.
                userPresenter.deviceSet_aq610(
                    App.getInstance().aq610UI
                        .deviceDetailModel.did,
                    -1,
                    -1,
                    null,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    cfg, // push_cfg
                    -1,
                    YICHANG_WARN_SET_SUCCESS
                )
            }
        }
    }

    // type 0=温度 1=低温 2=高温
    private fun setWenDu(title: String, type: Int, newTempValue: Int) {

        // The picker offers whole degrees from 0 to 35. The pick is scaled by 10 before it is
        // sent.
        var numberPicker = NumberPicker(this)
        numberPicker.minValue = 0
        numberPicker.maxValue = 35
        numberPicker.setValue(newTempValue)

        // The positive button gets a null listener here and is wired only after show(), because
        // getButton needs a shown dialog. Handling the click this way also lets a rejected value
        // keep the dialog open.
        var dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setView(numberPicker)
            .setPositiveButton(getString(R.string.ok), null)
            .setNegativeButton(getString(R.string.cancel), null)
            .create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // For example, a pick of 28 becomes 280.
            temp = numberPicker.getValue() * 10
            when (type) {
                0 -> {
                    userPresenter.deviceSet_aq610(
                        App.getInstance().aq610UI.deviceDetailModel.getDid(),
                        -1,
                        -1,
                        null,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        temp,
                        -1,
                        -1,
                        -1, // push_cfg
                        TEMP_SET_SUCCESS
                    )
                }
                1 -> {
                    // Equal values pass. With th 300, a pick of 31 (310) is rejected: the alert
                    // shows and the dialog stays open.
                    if (temp > th) {
                        MAlert.alert(getString(R.string.low_tem_error));
                        return@setOnClickListener
                    } else {
                        setHighOrLow(false, temp)
                    }
                }
                2 -> {
                    // The mirror check: with tl 200, a pick of 19 (190) is rejected.
                    if (temp < tl) {
                        MAlert.alert(getString(R.string.high_tem_error));
                        return@setOnClickListener
                    } else {
                        setHighOrLow(true, temp)
                    }
                }
            }
            // Reached only when the value was accepted and its request was sent.
            dialog.dismiss()
        }
    }

    /**
     * As the callers in this class pass them, the second argument of deviceAQ610Extra is the low
     * limit, the third the high, and the fourth the switch. The remaining argument positions are
     * -1.
     */
    private fun setHighOrLow(isHigh: Boolean, temp: Int) {
        if (isHigh) {
            userPresenter.deviceAQ610Extra(App.getInstance().aq610UI.id, -1, temp, -1)
        } else {
            userPresenter.deviceAQ610Extra(App.getInstance().aq610UI.id, temp, -1, -1)
        }
    }

    override fun update(observable: Observable?, arg: Any?) {
        val result = handlerError(arg)
        // Any non-zero code shows msg and stops, so no branch below runs for a failed result.
        if (result.code != 0) {
            MAlert.alert(result.msg)
            return
        }
        val eventType = result.eventType
        if (eventType == TEMP_SET_SUCCESS) {
            MAlert.alert(result.data)
            // Unlike the alarm replies, this branch stamps requestTime with the current time and
            // does not call beginRequest.
            App.getInstance().aq610UI.requestTime = System.currentTimeMillis()
            // tempSet comes from temp, the value picked in the dialog, not from the reply.
            tempSet = temp
            setTempSet()
        } else if (eventType == TEMP_WARN_SET_SUCCESS) {
            MAlert.alert(result.data)
            // requestTime is set to 0 before beginRequest is called.
            App.getInstance().aq610UI.requestTime = 0
            App.getInstance().aq610UI.beginRequest()
        } else if (eventType == YICHANG_WARN_SET_SUCCESS) {
            MAlert.alert(result.data)
            App.getInstance().aq610UI.requestTime = System.currentTimeMillis()
            // The sent mask becomes the model's push_cfg, so a second toggle before the next poll
            // flips the bit back. The flag is flipped locally rather than re-read from push_cfg,
            // so it stays in step only while each toggle gets exactly one success reply.
            App.getInstance().aq610UI.deviceDetailModel.push_cfg = cfg
            yichangbaojing = !yichangbaojing
            setYiChangBaoJing()
        } else if (eventType == userPresenter.deviceAQ610Extra_success) {
            // th, tl and temp_switch on this screen change only when setData runs again.
            App.getInstance().aq610UI.requestTime = 0
            App.getInstance().aq610UI.beginRequest()
            MAlert.alert(result.data)
        } else if (eventType == userPresenter.deviceAQ610Extra_fail) {
            MAlert.alert(result.msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that App no longer holds this destroyed activity.
        App.getInstance().aq610TempUI = null
    }
}
