/*
 * Edits an aq610 device's three timed periods, two push-notification bits and its accumulated
 * usage time. setData reads the device model held by App.getInstance().aq610UI, parses its per
 * JSON into timer1, shows each period passed through TimesUtils.utc2Local as HH:mm, and paints the
 * switches. Each user change edits timer1 or cfg, rebuilds str through parseJson when periods
 * changed, and sends one deviceSet_aq610 request tagged with an event string. update receives the
 * replies, alerts them, stamps aq610UI.requestTime and, for the notification switches, flips the
 * local flag only after a success reply. onCreate registers the activity as App.aq610DingShiUI and
 * onDestroy clears it.
 */
package dalnovex.xiaoli.jiarebang.device.aq610

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.DeviceDetailModel
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.TimesUtils

import java.lang.reflect.Type
import java.util.Observable
import java.util.Observer

import kotlin.math.pow

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.popwindow.CustomTimePickerDialog
import dalnovex.xiaoli.jiarebang.utils.GsonUtil
import dalnovex.xiaoli.jiarebang.utils.NumberUtils

class ActivityDingShiModeSet : BaseActivity(), Observer {
    /**
     * This is the push-config bit mask: bit 0 is dongtaitishi and bit 1 is yichangbaojing. setData
     * loads it from push_cfg, and the XORs in onClick flip one bit of it.
     */
    private var cfg: Int = 0
    /**
     * Periods parsed from the device's per JSON. setData and every handler index it at 0, 1 and 2,
     * so it must hold at least three entries. Handlers change its elements in place, and parseJson
     * then serialises them.
     */
    private var timer1: ArrayList<DeviceDetailModel.TimePeriod>? = ArrayList()

    private lateinit var img_back: ImageView
    private lateinit var txt_title: TextView


    private lateinit var period_button1: Button
    private lateinit var period_button2: Button
    private lateinit var period_button3: Button
    private lateinit var period_button4: Button
    private lateinit var period_button5: Button
    private lateinit var period_button6: Button

    private lateinit var tv_first_open_time: TextView
    private lateinit var tv_first_close_time: TextView
    private lateinit var tv_second_open_time: TextView
    private lateinit var tv_second_close_time: TextView
    private lateinit var tv_third_open_time: TextView
    private lateinit var tv_third_close_time: TextView

    private lateinit var period_switch1: ImageView
    private lateinit var period_switch2: ImageView
    private lateinit var period_switch3: ImageView


    private lateinit var switch_dongtaitishi: ImageView
    private lateinit var switch_yichangbaojing: ImageView
    private lateinit var switch_qingling: ImageView
    private var dongtaitishi: Boolean = false
    private var yichangbaojing: Boolean = false

    /**
     * The period JSON last loaded in setData or rebuilt by parseJson. The period requests send
     * this string, so parseJson must run after each change to timer1 and before the send.
     */
    private var str: String? = null


    private var userPresenter = UserPresenter(this@ActivityDingShiModeSet)

    internal var gson: Gson = GsonUtil.getSkipIdAndGroupIdGsonForAQ610()//自定义gson

    /**
     * Generic list type handed to gson.fromJson, so that the per string is read as an ArrayList of
     * TimePeriod instead of untyped maps.
     */
    private val type1: Type = object : TypeToken<ArrayList<DeviceDetailModel.TimePeriod>>() {

    }.type

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ActivityDingShiModeSet::class.java)
        }
    }


    /**
     * Event tags passed as the last argument of deviceSet_aq610 in this class. update compares
     * entity.eventType with each of them to choose how to handle a reply.
     */
    private val DEVICE_SET_PERIOD_SUCCESS = "DEVICE_SET_PERIOD_SUCCESS"
    private val DEVICE_SET_CLEAR_SUCCESS = "DEVICE_SET_CLEAR_SUCCESS"
    private val DEVICE_SET_DONGTAITISHI_SUCCESS = "DEVICE_SET_DONGTAITISHI_SUCCESS"
    private val DEVICE_SET_YICHANGBAOJING_SUCCESS = "DEVICE_SET_YICHANGBAOJING_SUCCESS"


    /**
     * initView runs before setData. The default backgrounds that initView sets on the period and
     * notification switches are then replaced by values read from the device model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mode_dingshi_period)
        App.getInstance().aq610DingShiUI = this

        initView()



        setData()
    }

    /**
     * Copies the device model onto the screen. The usage time wh goes into a format string,
     * push_cfg into cfg and the two flags, and the per periods into timer1 and the six time
     * labels.
     */
    fun setData() {
        findViewById<TextView>(R.id.tv_use_time).text = String.format(getStringValue(R.string.aq610_whole_time), App.getInstance().aq610UI.deviceDetailModel.wh)
        cfg = App.getInstance().aq610UI.deviceDetailModel.push_cfg
        // 2.0.pow(1).toInt() is 2, so this tests bit 1 of push_cfg; the dongtaitishi line below
        // tests bit 0 (mask 1). For push_cfg 2, yichangbaojing is true and dongtaitishi is false;
        // for push_cfg 3, both are true.
        yichangbaojing = App.getInstance().aq610UI.deviceDetailModel.push_cfg.and(2.0.pow(1).toInt()).toDouble() == 2.0.pow(1)
        setYiChangBaojing()
        dongtaitishi = App.getInstance().aq610UI.deviceDetailModel.push_cfg.and(2.0.pow(0).toInt()).toDouble() == 2.0.pow(0)
        setDongTaiTishi()

        str = App.getInstance().aq610UI.deviceDetailModel.per

        // On this path the default string is sent and then parsed below like a stored one, so the
        // list, the times and the switch tags hold its three periods.
        if (str.isNullOrEmpty()) {
            // 没有时段配置时写入默认的三个时段
            str = "[{\"h0\":7,\"m0\":0,\"h1\":11,\"m1\":0,\"en\":1},{\"h0\":12,\"m0\":0,\"h1\":17,\"m1\":0,\"en\":0},{\"h0\":18,\"m0\":0,\"h1\":21,\"m1\":0,\"en\":0}]"
            userPresenter.deviceSet_aq610(App.getInstance().aq610UI.did, -1, -1,
                    str, -1, -1, -1, -1, -1, -1, -1, -1, -1, null)
        }

        // Parsing expects str to be a JSON array of at least three periods. With fewer entries,
        // the timer1!![2] reads below throw.
        timer1 = gson.fromJson(str, type1)


        period_switch1.tag = timer1!![0].en
        period_switch2.tag = timer1!![1].en
        period_switch3.tag = timer1!![2].en


        // Each label joins the padded hour and minute as h:m and passes the result through
        // TimesUtils.utc2Local, with HH:mm as both the input and the output pattern.
        val h1_1 = NumberUtils.getHHmmddStr(timer1!![0].h0.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![0].m0.toString(), 2)
        val format = "HH:mm"
        var first_open_start = TimesUtils.utc2Local(h1_1, format, format)

        val h2_1 = NumberUtils.getHHmmddStr(timer1!![0].h1.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![0].m1.toString(), 2)
        var first_open_end = TimesUtils.utc2Local(h2_1, format, format)

        val h1_2 = NumberUtils.getHHmmddStr(timer1!![1].h0.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![1].m0.toString(), 2)
        var second_open_start = TimesUtils.utc2Local(h1_2, format, format)

        val h2_2 = NumberUtils.getHHmmddStr(timer1!![1].h1.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![1].m1.toString(), 2)
        var second_open_end = TimesUtils.utc2Local(h2_2, format, format)

        val h1_3 = NumberUtils.getHHmmddStr(timer1!![2].h0.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![2].m0.toString(), 2)
        var third_open_start = TimesUtils.utc2Local(h1_3, format, format)

        val h2_3 = NumberUtils.getHHmmddStr(timer1!![2].h1.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![2].m1.toString(), 2)
        var third_open_end = TimesUtils.utc2Local(h2_3, format, format)


        tv_first_open_time.text = first_open_start
        tv_first_close_time.text = first_open_end

        tv_second_open_time.text = second_open_start
        tv_second_close_time.text = second_open_end

        tv_third_open_time.text = third_open_start
        tv_third_close_time.text = third_open_end


        // These Boolean tags replace the Int en values assigned just after parsing. onClick casts
        // each tag to Boolean, so the tag must be a Boolean before any switch is tapped.
        period_switch1.tag = timer1!![0].en == 1
        period_switch2.tag = timer1!![1].en == 1
        period_switch3.tag = timer1!![2].en == 1

        period_switch1.setBackgroundResource(if (timer1!![0].en == 1) R.drawable.kai else R.drawable.guan)
        period_switch2.setBackgroundResource(if (timer1!![1].en == 1) R.drawable.kai else R.drawable.guan)
        period_switch3.setBackgroundResource(if (timer1!![2].en == 1) R.drawable.kai else R.drawable.guan)
    }

    /**
     * Hides the top bar, sets the title and gives every switch a starting background. Only
     * switch_qingling keeps this value, because setData repaints the other switches.
     */
    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_top).visibility = View.GONE
        txt_title.text = getStringValue(R.string.title_mode_dingshi_set_detail)

        period_switch1.setBackgroundResource(R.drawable.kai)
        period_switch2.setBackgroundResource(R.drawable.guan)
        period_switch3.setBackgroundResource(R.drawable.guan)

        switch_dongtaitishi.setBackgroundResource(R.drawable.guan)
        switch_yichangbaojing.setBackgroundResource(R.drawable.guan)
        switch_qingling.setBackgroundResource(R.drawable.guan)
    }

    /**
     * Each start or end label and its button open the same picker. The index picks period 0, 1 or
     * 2. The Boolean picks the start fields h0/m0 (true) or the end fields h1/m1 (false).
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.itboye.pondteam.R.id.img_back -> finish()

            R.id.period_button1, R.id.tv_first_open_time -> setTimePicker(tv_first_open_time, 0, true)

            R.id.period_button2, R.id.tv_first_close_time -> setTimePicker(tv_first_close_time, 0, false)

            R.id.period_button3, R.id.tv_second_open_time -> setTimePicker(tv_second_open_time, 1, true)

            R.id.period_button4, R.id.tv_second_close_time -> setTimePicker(tv_second_close_time, 1, false)

            R.id.period_button5, R.id.tv_third_open_time -> setTimePicker(tv_third_open_time, 2, true)

            R.id.period_button6, R.id.tv_third_close_time -> setTimePicker(tv_third_close_time, 2, false)

            // A period switch changes its icon, en and tag at once, before any reply arrives. It
            // then rebuilds str and sends the whole period list. On a failure reply, update only
            // alerts and leaves these values as they are.
            R.id.period_switch1 -> {
                if (period_switch1.tag as Boolean) {
                    period_switch1.setBackgroundResource(R.drawable.guan)
                    timer1!![0].en = 0
                } else {
                    timer1!![0].en = 1
                    period_switch1.setBackgroundResource(R.drawable.kai)
                }
                period_switch1.tag = !(period_switch1.tag as Boolean)
                parseJson()

                userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1,
                        str, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                        DEVICE_SET_PERIOD_SUCCESS)

            }

            R.id.period_switch2 -> {
                if (period_switch2.tag as Boolean) {
                    period_switch2.setBackgroundResource(R.drawable.guan)
                    timer1!![1].en = 0
                } else {
                    period_switch2.setBackgroundResource(R.drawable.kai)
                    timer1!![1].en = 1
                }
                period_switch2.tag = !(period_switch2.tag as Boolean)
                parseJson()

                userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1,
                        str, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                        DEVICE_SET_PERIOD_SUCCESS)

            }

            R.id.period_switch3 -> {
                if (period_switch3.tag as Boolean) {
                    period_switch3.setBackgroundResource(R.drawable.guan)
                    timer1!![2].en = 0
                } else {
                    period_switch3.setBackgroundResource(R.drawable.kai)
                    timer1!![2].en = 1
                }
                period_switch3.tag = !(period_switch3.tag as Boolean)
                parseJson()

                userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1,
                        str, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                        DEVICE_SET_PERIOD_SUCCESS)


            }

            // The bit is flipped in cfg right away and the full mask is sent. dongtaitishi and its
            // icon change only when update sees DEVICE_SET_DONGTAITISHI_SUCCESS. Example: cfg 2
            // xor 1 gives 3, which sets bit 0 and keeps bit 1.
            R.id.switch_dongtaitishi -> {
                cfg = cfg.xor(2.0.pow(0).toInt())
                userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1,
                        null, -1, -1, -1, -1, -1, -1, -1, cfg, -1,
                        DEVICE_SET_DONGTAITISHI_SUCCESS)
            }

            R.id.switch_yichangbaojing -> {
                // Works like the switch above, but for bit 1. Example: cfg 3 xor 2 gives 1.
                // yichangbaojing changes only on DEVICE_SET_YICHANGBAOJING_SUCCESS.
                cfg = cfg.xor(2.0.pow(1).toInt())
                userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1,
                        null, -1, -1, -1, -1, -1, -1, -1, cfg, -1,
                        DEVICE_SET_YICHANGBAOJING_SUCCESS)
            }

            R.id.switch_qingling -> {
                qingLing()
            }


        }
    }


    private fun qingLing() {
        showSaveDialog(4)
    }


    /**
     * Confirmation dialog keyed by type. Types 3 and 4 choose the message, but only type 4 sends
     * anything when OK is pressed. Cancel does nothing.
     */
    private fun showSaveDialog(type: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.tips))
        if (type == 3) {
            builder.setMessage(getString(R.string.chuchangshezhi))
        }else if (type == 4){
            builder.setMessage(getString(R.string.clear_wh_time))
        }
        builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->

            if (type == 4) {
                // Only this call passes 0 in the sixth argument, with every other numeric slot at
                // -1 and no period string. The icon shows kai while the request is pending. update
                // sets it back to guan and shows a usage time of 0 once DEVICE_SET_CLEAR_SUCCESS
                // arrives.
                userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1,
                        null, -1, 0, -1, -1, -1, -1, -1, -1, -1, DEVICE_SET_CLEAR_SUCCESS)
                switch_qingling.setBackgroundResource(R.drawable.kai)
            }
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->

        }
        builder.create()
        builder.show()
    }


    /**
     * Opens a 24-hour picker for one boundary of one period. On OK, it writes the converted hour
     * and the rounded minute into timer1[position], rebuilds str through saveConfig, sends str and
     * then updates text.
     */
    @SuppressLint("SetTextI18n")
    private fun setTimePicker(text: TextView, position: Int, isOpen: Boolean) {

        var format = "HH"
        // The stored hour goes through utc2Local to set the picker's starting hour. The starting
        // minute is passed as stored, without conversion.
        val localHour = if (isOpen) {
            TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1!![position].h0.toString(), 2), "HH", format)
        } else {
            TimesUtils.utc2Local(NumberUtils.getHHmmddStr(timer1!![position].h1.toString(), 2), "HH", format)
        }


        val listener = object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {

                var h = NumberUtils.getHHmmddStr(hourOfDay.toString(), 2)
                var format = "HH"
                var utcHour = TimesUtils.localToUTC(h, format, "HH")

                // 分钟按10分钟取整
                if (isOpen) {
                    // The picked hour is passed through localToUTC before it is stored. The minute
                    // is rounded down to a multiple of ten, so a pick of 8:37 stores minute 30 and
                    // a pick of 8:09 stores minute 0.
                    timer1?.get(position)?.h0 = Integer.parseInt(utcHour)
                    timer1?.get(position)?.m0 = minute / 10 * 10
                } else {
                    timer1?.get(position)?.h1 = Integer.parseInt(utcHour)
                    timer1?.get(position)?.m1 = minute / 10 * 10
                }

                saveConfig()
                userPresenter.deviceSet_aq610(App.getInstance().aq610UI.deviceDetailModel.did, -1, -1,
                        str, -1, -1, -1, -1, -1, -1, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)

                // The label shows the hour as picked, not the stored converted hour, with the same
                // rounded minute. For example, a pick of 8:37 shows 08:30.
                text.setText(NumberUtils.getHHmmddStr(hourOfDay.toString(), 2) + ":" + NumberUtils.getHHmmddStr((minute / 10 * 10).toString(), 2))

            }
        }



        // The dialog opens at the converted hour and the stored minute. setTimerOtherTwo also
        // gives it timer1, position and isOpen. Touching outside the dialog does not dismiss it.
        var alert = CustomTimePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, listener, Integer.parseInt(localHour), if (isOpen) timer1!![position].m0 else timer1!![position].m1, true, "")

        alert.setTitle(null)
        alert.setTimerOtherTwo(timer1, position, isOpen)
        alert.setCanceledOnTouchOutside(false)
        alert.show()


    }


    /**
     * Only rebuilds str. The caller sends the period request itself.
     */
    private fun saveConfig() {
        parseJson()
    }

    /**
     * 把第 position 个时段的时间复制到第 i 个时段
     */
    private fun setCancelTime(i: Int, position: Int) {

        // Copies the four time fields of period position into period i, then rebuilds str. The en
        // flag of period i is left as it was, and nothing is sent.
        timer1?.get(i)?.h0 = timer1?.get(position)!!.h0
        timer1?.get(i)?.m0 = timer1?.get(position)!!.m0
        timer1?.get(i)?.m1 = timer1?.get(position)!!.m1
        timer1?.get(i)?.h1 = timer1?.get(position)!!.h1

        parseJson()
    }


    /**
     * json转字符串发送
     */
    private fun parseJson() {
        // Removes every space from the Gson output before storing it as str, the string that the
        // period requests send.
        str = gson.toJson(timer1)
        str = str!!.replace(Regex(" "), "")
    }


    /**
     * Handles presenter replies. A non-zero code alerts msg and stops; otherwise eventType selects
     * the branch. The presenter's own success and fail types only alert. The period tag also
     * stamps requestTime, and the clear and notification tags also update their views or flags.
     */
    override fun update(o: Observable?, arg: Any?) {
        val entity = handlerError(arg)
        if (entity.code != 0) {
            MAlert.alert(entity.msg)
            return
        }
        val eventType = entity.eventType
        if (eventType == userPresenter.deviceSet_aq610_success) {

            MAlert.alert(entity.data)

        } else if (eventType == userPresenter.deviceSet_aq610_fail) {
            MAlert.alert(entity.msg)

        } else if (DEVICE_SET_PERIOD_SUCCESS == eventType) {
            MAlert.alert(entity.data)
            App.getInstance().aq610UI.requestTime = System.currentTimeMillis()

        } else if (DEVICE_SET_CLEAR_SUCCESS == eventType) {
            MAlert.alert(entity.data)
            App.getInstance().aq610UI.requestTime = System.currentTimeMillis()
            findViewById<TextView>(R.id.tv_use_time).text = String.format(getStringValue(R.string.aq610_whole_time), 0)
            switch_qingling.setBackgroundResource(R.drawable.guan)

        } else if (DEVICE_SET_DONGTAITISHI_SUCCESS == eventType) {
            MAlert.alert(entity.data)
            App.getInstance().aq610UI.requestTime = System.currentTimeMillis()
            // The flag is toggled, not read back from cfg. It stays in step with cfg only if each
            // tap, which flipped cfg once when sent, gets exactly one success reply.
            dongtaitishi = !dongtaitishi
            setDongTaiTishi()

        } else if (DEVICE_SET_YICHANGBAOJING_SUCCESS == eventType) {
            MAlert.alert(entity.data)
            App.getInstance().aq610UI.requestTime = System.currentTimeMillis()
            yichangbaojing = !yichangbaojing
            setYiChangBaojing()

        }

    }

    /**
     * Paints switch_dongtaitishi from dongtaitishi: kai when the flag is true, guan otherwise.
     * setYiChangBaojing does the same for yichangbaojing.
     */
    private fun setDongTaiTishi() {
        if (!dongtaitishi)
            switch_dongtaitishi.setBackgroundResource(R.drawable.guan)
        else
            switch_dongtaitishi.setBackgroundResource(R.drawable.kai)
    }

    private fun setYiChangBaojing() {
        if (!yichangbaojing)
            switch_yichangbaojing.setBackgroundResource(R.drawable.guan)
        else
            switch_yichangbaojing.setBackgroundResource(R.drawable.kai)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Setting the App field to null means App no longer references this finished activity.
        App.getInstance().aq610DingShiUI = null
    }

}
