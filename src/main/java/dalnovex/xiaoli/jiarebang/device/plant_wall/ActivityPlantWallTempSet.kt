/*
 * Lets the user view and change a plant wall device's temperature alarm: the current reading, a
 * high and a low limit, and an on/off switch. setData reads these values from the device detail
 * held by App's plantWallUI. Temperatures there are kept in tenths of a degree and shown as whole
 * degrees. A click opens a number-picker dialog for one limit, toggles the switch, or opens the
 * temperature history screen. Every change goes out through UserPresenter.devicePlantWallExtra,
 * and the presenter reports back through update, which on success makes plantWallUI request fresh
 * device data.
 */
package dalnovex.xiaoli.jiarebang.device.plant_wall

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
import com.itboye.pondteam.volley.ResultEntity
import java.util.Observable
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject
import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.device.ActivityTemperature

class ActivityPlantWallTempSet : BaseActivity(), Observer {

    /**
     * Created with this activity as its observer, so the results of its requests arrive in update.
     */
    private var userPresenter = UserPresenter(this)
    private var TEMP_WARN_SET_SUCCESS = "temp_warn_set_success"
    private lateinit var img_back: ImageView
    private lateinit var re_wendu_history: RelativeLayout
    private lateinit var txt_wendu: TextView
    private lateinit var txt_wendu_sheding_high: TextView
    private lateinit var txt_wendu_sheding_low: TextView
    private lateinit var wendu_baojing: ImageView
    private lateinit var re_gaowen_sheding: RelativeLayout
    private lateinit var re_diwen_sheding: RelativeLayout
    private lateinit var txt_title: TextView


    /**
     * Read from temp_switch in the device's extra JSON; 1 shows the on icon and any other value
     * shows the off icon.
     */
    private var temp_switch = 0       //     温度报警开关
    /**
     * th and tl hold the high and low limits in tenths of a degree as read from extra, and they
     * keep their previous values when a key is missing.
     */
    var th = 0;
    private var tl = 0;

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, ActivityPlantWallTempSet::class.java)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plant_wall_temp_set)
        // Registers this screen on the App singleton; onDestroy clears the reference again.
        App.getInstance().plantWallTempSetUI = this
        txt_title.text = getStringValue(R.string.wendu)
        setData()
    }

    @SuppressLint("SetTextI18n")
    fun setData() {
        // t is parsed as tenths and divided with integer division, so 256 is shown as 25℃.
        txt_wendu.text = "${Integer.parseInt(App.getInstance().plantWallUI.deviceDetailModel.t) / 10}℃"

        val extra = App.getInstance().plantWallUI.deviceDetailModel.extra;

        // Reset first so that a missing temp_switch key shows the alarm as off.
        temp_switch = 0;
        try {
            val obj = JSONObject(extra)
            if (obj.has("temp_switch"))
                temp_switch = obj.getInt("temp_switch")
            if (obj.has("temp_h"))
                th = obj.getInt("temp_h")
            if (obj.has("temp_l"))
                tl = obj.getInt("temp_l")

            txt_wendu_sheding_high.text = "" + th / 10 + "℃"
            txt_wendu_sheding_low.text = "" + tl / 10 + "℃"

            if (temp_switch == 1)
                wendu_baojing.setBackgroundResource(R.drawable.kai)
            else
                wendu_baojing.setBackgroundResource(R.drawable.guan)
        } catch (e: JSONException) {
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            com.itboye.pondteam.R.id.img_back -> finish()

            // The dialog starts at the current limit in whole degrees; type 1 means the high limit
            // and type 2 the low limit.
            R.id.re_gaowen_sheding, com.itboye.xiaomianyang.R.id.txt_wendu_sheding_high -> setWenDu(getString(R.string.wendu_high), 1, th / 10)

            R.id.re_diwen_sheding, com.itboye.xiaomianyang.R.id.txt_wendu_sheding_low -> setWenDu(getString(R.string.wendu_low), 2, tl / 10)

            // Sends the opposite switch state with -1 in both limit slots; temp_switch itself is
            // not changed here.
            R.id.wendu_baojing -> when (temp_switch) {
                0 -> userPresenter.devicePlantWallExtra(App.getInstance().plantWallUI.id, -1, -1, 1)
                else -> userPresenter.devicePlantWallExtra(App.getInstance().plantWallUI.id, -1, -1, 0)
            }
            R.id.re_wendu_history -> {
                intent = Intent(this@ActivityPlantWallTempSet, ActivityTemperature::class.java)
                intent.putExtra("isPh", false)
                intent.putExtra("did", App.getInstance().plantWallUI.deviceDetailModel.did)
                // The limits are passed as raw tenths, not as the whole degrees shown on screen.
                intent.putExtra("topValue", th.toString())
                intent.putExtra("bottomValue", tl.toString())
                intent.putExtra("dataType", StatisticalDataType.STATISTICAL_DATA_TYPE_TEMPERATURE)
                intent.putExtra("title", getString(R.string.lishishuiwen))
                startActivity(intent)

            }
        }
    }

    /**
     * Last value chosen in a dialog, in tenths of a degree.
     */
    var temp = 0

    private fun setWenDu(title: String, type: Int, mNewTempValue: Int) {
        val picker = NumberPicker(this)
        picker.minValue = 0
        // The picker works in whole degrees from 0 to 35.
        picker.maxValue = 35
        picker.value = mNewTempValue

        val dialog = AlertDialog.Builder(this).setTitle(title)
                .setView(picker)
                .setPositiveButton(getString(R.string.ok), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()

        dialog.show()
        // Blocking descendant focus keeps the number from being typed in, so it can only be
        // scrolled.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // The listener is set after show because getButton returns the button only once the dialog
        // is shown, and a listener set this way stops the dialog from closing on its own, so a
        // rejected value keeps it open.
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            // Example: picking 28 gives 280, which is rejected as a high limit when tl is 280 or
            // more; picking 30 for the low limit gives 300, which is rejected when th is 300 or
            // less.
            temp = picker.value * 10
            when (type) {
                1 -> {
                    if (temp <= tl) {
                        MAlert.alert(getString(R.string.low_tem_error))
                        return@setOnClickListener
                    }
                }
                2 -> {
                    if (temp >= th) {
                        MAlert.alert(getString(R.string.high_tem_error))
                        return@setOnClickListener
                    }
                }
            }
            setHighOrLow(type == 1, temp)
            dialog.dismiss()
        }

    }


    /**
     * Sends one limit in tenths and -1 in the other two argument slots.
     */
    private fun setHighOrLow(isHigh: Boolean, temp: Int) {

        if (isHigh)
            userPresenter.devicePlantWallExtra(App.getInstance().plantWallUI.id, temp, -1, -1)
        else {
            userPresenter.devicePlantWallExtra(App.getInstance().plantWallUI.id, -1, temp, -1)
        }


    }

    /**
     * A nonzero code shows the server message and stops; the warning-set and extra-success events
     * both reset plantWallUI's requestTime to 0 and call beginRequest to reload the device.
     */
    override fun update(observable: Observable?, o: Any?) {
        val resultEntity: ResultEntity = handlerError(o)
        if (resultEntity.code != 0) {
            MAlert.alert(resultEntity.msg)
            return
        }
        val eventType = resultEntity.eventType
        if (eventType == TEMP_WARN_SET_SUCCESS) {
            MAlert.alert(resultEntity.data)
            App.getInstance().plantWallUI.requestTime = 0
            App.getInstance().plantWallUI.beginRequest()
            return
        }
        if (eventType == userPresenter.devicePlantWallExtra_success) {
            App.getInstance().plantWallUI.requestTime = 0
            App.getInstance().plantWallUI.beginRequest()
            MAlert.alert(resultEntity.data)
            return
        }
        // A failure shows its message, and any other event type is ignored.
        if (eventType == userPresenter.deviceAQ610Extra_fail) {
            MAlert.alert(resultEntity.msg)
            return
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        App.getInstance().plantWallTempSetUI = null
    }
}
