/*
 * Shows and edits a plant wall device's light schedule: three daily periods, each with an open
 * time, a close time and an on/off flag, plus two alert switches kept as bits 0 and 1 of push_cfg.
 * Data comes from the device model held by App's plantWallUI. The periods JSON is parsed into
 * timer1 and each time is shown converted from UTC to local. Each tap changes timer1 or cfg,
 * reserializes timer1 into str and sends through UserPresenter with an event tag. update, as
 * Observer, redraws on success and on failure rolls changed values back to what the switches show.
 */
package dalnovex.xiaoli.jiarebang.device.plant_wall

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.DeviceDetailModel
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.TimesUtils
import java.util.ArrayList
import java.util.Observable
import java.util.Observer
import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.popwindow.CustomTimePickerDialog
import dalnovex.xiaoli.jiarebang.utils.GsonUtil
import dalnovex.xiaoli.jiarebang.utils.NumberUtils

/**
 * Acts as the Observer for the UserPresenter built from this, so each deviceSet_plantWall reply
 * comes back in update.
 */
class ActivityPlantWallLightPeriodSet : BaseActivity(), Observer {
    private lateinit var img_back: ImageView
    private lateinit var period_switch1: ImageView
    private lateinit var period_switch2: ImageView
    private lateinit var period_switch3: ImageView

    private lateinit var txt_title: TextView
    private lateinit var btn_reset: TextView
    private lateinit var switch_dongtaitishi: ImageView
    /**
     * Last confirmed state of bit 0 of push_cfg; it flips only when the device accepts a change,
     * and update uses it to roll cfg back on failure.
     */
    private var dongtaitishi: Boolean = false
    private lateinit var switch_yichangbaojing: ImageView
    /**
     * Last confirmed state of bit 1 of push_cfg, kept the same way as dongtaitishi.
     */
    private var yichangbaojing: Boolean = false

    /**
     * Entries 0, 1 and 2 are the three periods: h0/m0 is the open time and h1/m1 the close time,
     * both stored in UTC, and en is 1 when the period is on. Code below indexes up to 2, so at
     * least three entries are needed; setData falls back to the default list when fewer arrive.
     */
    private var timer1: ArrayList<DeviceDetailModel.TimePeriod>? = ArrayList()
    private lateinit var period_button1: Button
    private lateinit var tv_first_open_time: TextView
    private lateinit var period_button2: Button
    private lateinit var tv_first_close_time: TextView
    private lateinit var period_button3: Button
    private lateinit var tv_second_open_time: TextView
    private lateinit var period_button4: Button
    private lateinit var tv_second_close_time: TextView
    private lateinit var period_button5: Button
    private lateinit var tv_third_open_time: TextView
    private lateinit var period_button6: Button
    private lateinit var tv_third_close_time: TextView

    private var status1 = false
    private var status2 = false
    private var status3 = false
    /**
     * JSON text of timer1 that is sent to the device; parseJson rebuilds it, so it must run after
     * timer1 changes and before the send.
     */
    private var str: String? = null

    private var userPresenter = UserPresenter(this)
    /**
     * Working copy of push_cfg. Switch taps XOR it before the request, so it can run ahead of
     * dongtaitishi and yichangbaojing until the reply arrives.
     */
    private var cfg = 0
    /**
     * The same instance parses the period list in setData and serializes it in parseJson and
     * restoreFactorySettings.
     */
    internal var gson: Gson = GsonUtil.getSkipIdAndGroupIdGsonForAQ610()

    /**
     * The TypeToken keeps the generic element type, so Gson builds a list of TimePeriod rather
     * than untyped maps.
     */
    private val type1 = object : TypeToken<ArrayList<DeviceDetailModel.TimePeriod>>() {

    }.type

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ActivityPlantWallLightPeriodSet::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mode_dingshi_period)
        // Registers this screen on App; onDestroy sets the field back to null.
        App.getInstance().plantWallLightSet=this
        // Odd-numbered icons get the selected drawable and even-numbered ones the unselected
        // drawable.
        findViewById<ImageView>(R.id.period_imageView1).setBackgroundResource(R.drawable.ic_plant_wall_light_select)
        findViewById<ImageView>(R.id.period_imageView2).setBackgroundResource(R.drawable.ic_plant_wall_light_unselect)
        findViewById<ImageView>(R.id.period_imageView3).setBackgroundResource(R.drawable.ic_plant_wall_light_select)
        findViewById<ImageView>(R.id.period_imageView4).setBackgroundResource(R.drawable.ic_plant_wall_light_unselect)
        findViewById<ImageView>(R.id.period_imageView5).setBackgroundResource(R.drawable.ic_plant_wall_light_select)
        findViewById<ImageView>(R.id.period_imageView6).setBackgroundResource(R.drawable.ic_plant_wall_light_unselect)
        // initView runs first, so the default switch images it sets are then replaced by the
        // device's values in setData.
        initView()
        setData()
    }

    fun setData() {
        // Bit tests: push_cfg and 2 equal to 2 turns yichangbaojing on, and push_cfg and 1 equal
        // to 1 turns dongtaitishi on. For example, push_cfg 3 turns both on, 1 turns on only
        // dongtaitishi, and 0 neither.
        cfg = App.getInstance().plantWallUI.deviceDetailModel.push_cfg
        if ((App.getInstance().plantWallUI.deviceDetailModel.push_cfg and Math.pow(2.0, 1.0).toInt()).toDouble() == Math.pow(2.0, 1.0)) {
            yichangbaojing = true
        } else {
            yichangbaojing = false
        }
        setYiChangBaojing()
        if ((App.getInstance().plantWallUI.deviceDetailModel.push_cfg and Math.pow(2.0, 0.0).toInt()).toDouble() == Math.pow(2.0, 0.0)) {
            dongtaitishi = true
        } else {
            dongtaitishi = false
        }
        setDongTaiTishi()
        str = App.getInstance().plantWallUI.deviceDetailModel.per
        // An empty or missing per string, or one that parses to fewer than three periods, is
        // replaced by the JSON from plantWallUI.setLight().
        if(str.isNullOrEmpty())
            str = App.getInstance().plantWallUI.setLight()
        timer1 = gson.fromJson(str, type1)
        if(timer1!!.size<3){
            str = App.getInstance().plantWallUI.setLight()
            timer1 = gson.fromJson(str, type1)
        }
        setCurrentItem()
    }

    private fun setCurrentItem() {
        val timer1 = this.timer1!!
        // Does nothing unless three entries exist. Each stored UTC hour and minute is joined as
        // text like "07:00", converted to local time and shown. Each switch tag records whether en
        // is 1, and update reads that tag back as the last confirmed state when a request fails.
        if (timer1.isNotEmpty() && timer1.size >= 3) {
            var firstOpen: String
            firstOpen = TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1[0].h0.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1[0].m0.toString(), 2), "HH:mm", "HH:mm")
            var firstClose: String
            firstClose = TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1[0].h1.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1[0].m1.toString(), 2), "HH:mm", "HH:mm")
            var secondOpen: String
            secondOpen = TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1[1].h0.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1[1].m0.toString(), 2), "HH:mm", "HH:mm")
            var secondClose: String
            secondClose = TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1[1].h1.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1[1].m1.toString(), 2), "HH:mm", "HH:mm")
            var thirdOpen: String
            thirdOpen = TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1[2].h0.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1[2].m0.toString(), 2), "HH:mm", "HH:mm")
            var thirdClose: String
            thirdClose = TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1[2].h1.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1[2].m1.toString(), 2), "HH:mm", "HH:mm")
            tv_first_open_time.text = firstOpen
            tv_first_close_time.text = firstClose
            tv_second_open_time.text = secondOpen
            tv_second_close_time.text = secondClose
            tv_third_open_time.text = thirdOpen
            tv_third_close_time.text = thirdClose

            period_switch1.tag = timer1[0].en == 1
            period_switch2.tag = timer1[1].en == 1
            period_switch3.tag = timer1[2].en == 1
            period_switch1.setBackgroundResource(if ((timer1[0].en == 1)) R.drawable.kai else R.drawable.guan)
            period_switch2.setBackgroundResource(if ((timer1[1].en == 1)) R.drawable.kai else R.drawable.guan)
            period_switch3.setBackgroundResource(if ((timer1[2].en == 1)) R.drawable.kai else R.drawable.guan)
        }

    }

    /**
     * Hides ll_top, line2 and re_qingling, sets the title and shows btn_reset with its
     * factory-setting text; the switch images set here are only defaults.
     */
    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_top).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.line2).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.re_qingling).visibility = View.GONE
        txt_title.text = getStringValue(R.string.light_set)
        period_switch1.setBackgroundResource(R.drawable.kai)
        period_switch2.setBackgroundResource(R.drawable.guan)
        period_switch3.setBackgroundResource(R.drawable.guan)
        switch_dongtaitishi.setBackgroundResource(R.drawable.guan)
        switch_yichangbaojing.setBackgroundResource(R.drawable.guan)
        btn_reset.text = getStringValue(R.string.txt_chuchangshezhi)
        btn_reset.visibility = View.VISIBLE
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            // The flag is flipped in timer1 before sending and the switch image is left alone.
            // setCurrentItem redraws it only after DEVICE_SET_PERIOD_SUCCESS, and a failure
            // restores en from the switch tag.
            R.id.period_switch1 -> {
                timer1!![0].en = if (timer1!![0].en == 0) 1 else 0
                parseJson()
                // Period requests fill only the did, the str argument and the event tag; every
                // other argument gets -1 or null.
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, str, -1, -1, -1, -1, null, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS
                )
            }
            R.id.period_switch2 -> {
                timer1!![1].en = if (timer1!![1].en == 0) 1 else 0
                parseJson()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, str, -1, -1, -1, -1, null, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS
                )
            }
            R.id.period_switch3 -> {
                timer1!![2].en = if (timer1!![2].en == 0) 1 else 0
                parseJson()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, str, -1, -1, -1, -1, null, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS
                )
            }
            R.id.switch_dongtaitishi -> {
                // XOR with 1 flips bit 0 only, so cfg 3 becomes 2. The whole cfg goes in the
                // twelfth argument, with the periods argument null.
                cfg = cfg xor Math.pow(2.0, 0.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did,
                        -1, -1,
                        null,
                        -1, -1, -1, -1,
                        null,
                        -1, -1,
                        cfg, DEVICE_SET_DONGTAITISHI_SUCCESS)
            }
            R.id.switch_yichangbaojing -> {
                // XOR with 2 flips bit 1 only: cfg 1 becomes 3, and cfg 3 becomes 1.
                cfg = cfg xor Math.pow(2.0, 1.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did,
                        -1, -1,
                        null,
                        -1, -1, -1, -1,
                        null,
                        -1, -1,
                        cfg, DEVICE_SET_YICHANGBAOJING_SUCCESS)
            }
            // The button and the time label open the same picker. The index picks the period, and
            // true edits the open time while false edits the close time.
            R.id.period_button1, R.id.tv_first_open_time -> setTimePicker(tv_first_open_time, 0, true)
            R.id.period_button2, R.id.tv_first_close_time -> setTimePicker(tv_first_close_time, 0, false)
            R.id.period_button3, R.id.tv_second_open_time -> setTimePicker(tv_second_open_time, 1, true)
            R.id.period_button4, R.id.tv_second_close_time -> setTimePicker(tv_second_close_time, 1, false)
            R.id.period_button5, R.id.tv_third_open_time -> setTimePicker(tv_third_open_time, 2, true)
            R.id.period_button6, R.id.tv_third_close_time -> setTimePicker(tv_third_close_time, 2, false)
            R.id.btn_reset -> {
                showSaveDialog(3)
            }
        }
    }

    /**
     * Asks for confirmation; only the positive button triggers restoreFactorySettings.
     */
    private fun showSaveDialog(code: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.tips))
        builder.setMessage(getString(R.string.chuchangshezhi))
        builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
            restoreFactorySettings()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
        }
        builder.create()
        builder.show()
    }

    /**
     * 还原出厂设置
     */
    private fun restoreFactorySettings() {
        // Writes the default schedule straight into the stored fields with no localToUTC step:
        // period 0 runs 07:00–11:00 and is on, period 1 runs 12:00–17:00 and is off, period 2 runs
        // 18:00–21:00 and is off.
        val timer1 = this.timer1!!
        timer1[0].h0 = 7
        timer1[0].en = 1
        timer1[0].h1 = 11
        timer1[0].m0 = 0
        timer1[0].m1 = 0
        timer1[1].h0 = 12
        timer1[1].h1 = 17
        timer1[1].m0 = 0
        timer1[1].m1 = 0
        timer1[1].en = 0
        timer1[2].h0 = 18
        timer1[2].h1 = 21
        timer1[2].m0 = 0
        timer1[2].m1 = 0
        timer1[2].en = 0
        // Same serialization as parseJson, with spaces removed.
        str = gson.toJson(timer1)
        str = str!!.replace(Regex(" "), "")
        // Differs from the other period requests only by passing 0 instead of -1 in the sixth
        // argument.
        userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1,
                str, -1, 0, -1,
                -1, null, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)

    }

    /**
     * Event tags passed with each request; update matches entity.eventType against them to know
     * which change succeeded.
     */
    private val DEVICE_SET_PERIOD_SUCCESS = "DEVICE_SET_PERIOD_SUCCESS"
    private val DEVICE_RESET_SUCCESS = "DEVICE_RESET_SUCCESS"
    private val DEVICE_SET_DONGTAITISHI_SUCCESS = "DEVICE_SET_DONGTAITISHI_SUCCESS"
    private val DEVICE_SET_YICHANGBAOJING_SUCCESS = "DEVICE_SET_YICHANGBAOJING_SUCCESS"

    //选择时间
    @SuppressLint("SetTextI18n")
    private fun setTimePicker(text: TextView, position: Int, isOpen: Boolean) {
        // The local time text must be "HH:mm" with a two-digit hour, because the picker's start
        // values are read with substring(0, 2) and substring(3).
        var localTime: String? = ""
        if (isOpen) {
            // The picker opens on the stored time converted from UTC to local, hour and minute
            // together as setCurrentItem shows them.
            localTime = TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1!![position].h0.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![position].m0.toString(), 2), "HH:mm", "HH:mm")
        } else {
            localTime = TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1!![position].h1.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![position].m1.toString(), 2), "HH:mm", "HH:mm")
        }
        val dialog = CustomTimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, { view, hourOfDay, minute ->
            val utcTime = TimesUtils.localToUTC(NumberUtils.getHHmmddStr(hourOfDay.toString(), 2) + ":" + NumberUtils.getHHmmddStr(minute.toString(), 2), "HH:mm", "HH:mm")
            if (isOpen) {
                timer1?.get(position)?.h0 = Integer.parseInt(utcTime.substring(0, 2))
                timer1?.get(position)?.m0 = Integer.parseInt(utcTime.substring(3))
            } else {
                timer1?.get(position)?.h1 = Integer.parseInt(utcTime.substring(0, 2))
                timer1?.get(position)?.m1 = Integer.parseInt(utcTime.substring(3))
            }
            // saveConfig must run before the send so that str carries the new time.
            saveConfig()
            userPresenter.deviceSet_plantWall(
                    App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, str, -1, -1, -1, -1, null, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS
            )
            // The label shows the picked local time at once, before the reply; a success then
            // redraws all labels from timer1 in setCurrentItem.
            text.text = NumberUtils.getHHmmddStr(hourOfDay.toString(), 2) + ":" + NumberUtils.getHHmmddStr(minute.toString(), 2)
        }, Integer.parseInt(localTime!!.substring(0, 2)), Integer.parseInt(localTime.substring(3)), true, "", 1)
        dialog.setTitle(null)
        dialog.setTimerOtherTwo(timer1, position, isOpen)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    //将参数保存起来
    private fun saveConfig() {
        // Only reserializes timer1 into str.
        parseJson()
    }

    private fun setCancelTime(index: Int, otherIndex: Int) {
        timer1?.get(index)?.h0 = timer1!![otherIndex].h0
        timer1?.get(index)?.m0 = timer1!![otherIndex].m0
        timer1?.get(index)?.m1 = timer1!![otherIndex].m1
        timer1?.get(index)?.h1 = timer1!![otherIndex].h1
        parseJson()
    }

    private fun parseJson() {
        // Every space character is removed, wherever it appears in the text.
        str = gson.toJson(timer1)
        str = str!!.replace(Regex(" "), "")
    }

    override fun update(observable: Observable?, data: Any?) {
        // Any non-zero code shows msg, and the alert bits of cfg and the period en values go back
        // to what the switches show, so the next tap flips the device's state again.
        val entity = handlerError(data)
        if (entity.code != 0) {
            MAlert.alert(entity.msg)
            // Clears bits 0 and 1, sets them again from the confirmed booleans and keeps higher
            // bits. For example, with dongtaitishi true, yichangbaojing false and cfg flipped to 0
            // by a tap, cfg returns to 1.
            cfg = (cfg and 3.inv()) or (if (dongtaitishi) 1 else 0) or (if (yichangbaojing) 2 else 0)
            timer1!![0].en = if (period_switch1.tag == true) 1 else 0
            timer1!![1].en = if (period_switch2.tag == true) 1 else 0
            timer1!![2].en = if (period_switch3.tag == true) 1 else 0
            return
        }
        // deviceSet_aq610_success and deviceSet_aq610_fail are event names on the presenter; the
        // three tags below come from this screen's requests.
        when (entity.eventType) {
            userPresenter.deviceSet_aq610_success -> MAlert.alert(entity.data)
            userPresenter.deviceSet_aq610_fail -> MAlert.alert(entity.msg)
            DEVICE_SET_PERIOD_SUCCESS -> {
                MAlert.alert(entity.data)
                // Sets plantWallUI.requestTime to the current time after any accepted change.
                App.getInstance().plantWallUI.requestTime=System.currentTimeMillis()
                setCurrentItem()
            }
            DEVICE_SET_DONGTAITISHI_SUCCESS -> {
                MAlert.alert(entity.data)
                App.getInstance().plantWallUI.requestTime=System.currentTimeMillis()
                // The boolean flips only here, so it follows the device's accepted state, while
                // cfg already holds the new bit from onClick.
                dongtaitishi = !dongtaitishi
                setDongTaiTishi()
            }
            DEVICE_SET_YICHANGBAOJING_SUCCESS -> {
                MAlert.alert(entity.data)
                App.getInstance().plantWallUI.requestTime=System.currentTimeMillis()
                yichangbaojing = !yichangbaojing
                setYiChangBaojing()
            }
        }
    }

    /**
     * Shows kai when on and guan when off; setYiChangBaojing does the same for the other switch.
     */
    private fun setDongTaiTishi() {
        if (!dongtaitishi) {
            switch_dongtaitishi.setBackgroundResource(R.drawable.guan)
        } else {
            switch_dongtaitishi.setBackgroundResource(R.drawable.kai)
        }
    }

    private fun setYiChangBaojing() {
        if (!yichangbaojing) {
            switch_yichangbaojing.setBackgroundResource(R.drawable.guan)
        } else {
            switch_yichangbaojing.setBackgroundResource(R.drawable.kai)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clears the registration made in onCreate.
        App.getInstance().plantWallLightSet=null
    }
}
