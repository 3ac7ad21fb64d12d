/*
 * A settings screen for a device's schedule: five time periods, each with a start time, a duration
 * and an on/off flag, plus either a weekday mask or a repeat cycle of N days. Initial values come
 * from App.getInstance().plantWallUI.deviceDetailModel, and the periods are parsed from a JSON
 * string into the timer1 list. Each period edit follows the same order: change timer1,
 * re-serialize it into str with saveConfig, then send str through
 * UserPresenter.deviceSet_plantWall with an event tag. Results come back through update, which
 * uses that tag to choose which part of the display to redraw.
 */
package dalnovex.xiaoli.jiarebang.device.plant_wall

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.DeviceDetailModel.TimePeriod
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.TimesUtils

import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.popwindow.CustomTimePickerDialog
import dalnovex.xiaoli.jiarebang.utils.GsonUtil
import dalnovex.xiaoli.jiarebang.utils.NumberUtils

/**
 * Implements Observer so that results of the requests made through userPresenter arrive in update.
 */
class ActivityWateringSet : BaseActivity(), Observer {
    /**
     * Weekday bitmask: bit 0 is Monday and so on up to bit 6, Sunday. For example, 5 (binary 101)
     * means Monday and Wednesday are on.
     */
    var week = 0
    private var sw_cyc = 0
    /**
     * 0 means the cycle is off; any other value makes setCycDays show every weekday icon as off.
     */
    private var cd = 0 //周期补水天数
    /**
     * Position (0 to 4) of the period currently shown; also used as the timer1 index by the
     * interval dialog and the time picker.
     */
    private var index = 0
    private lateinit var img_back: ImageView
    private lateinit var txt_title: TextView
    private lateinit var re_watering_interval: RelativeLayout
    private lateinit var re_watering_start: RelativeLayout
    private lateinit var rl_cyc_days: RelativeLayout
    private lateinit var iv_monday_switch: ImageView
    private lateinit var iv_tuesday_switch: ImageView
    private lateinit var iv_wednesday_switch: ImageView
    private lateinit var iv_thursday_switch: ImageView
    private lateinit var iv_friday_switch: ImageView
    private lateinit var iv_saturday_switch: ImageView
    private lateinit var iv_sunday_switch: ImageView
    private lateinit var iv_dongtaitishi_switch: ImageView
    private lateinit var ll_1: LinearLayout
    private lateinit var iv_switch_1: ImageView
    private lateinit var ll_2: LinearLayout
    private lateinit var iv_switch_2: ImageView
    private lateinit var ll_3: LinearLayout
    private lateinit var iv_switch_3: ImageView
    private lateinit var ll_4: LinearLayout
    private lateinit var iv_switch_4: ImageView
    private lateinit var ll_5: LinearLayout
    private lateinit var iv_switch_5: ImageView
    /**
     * Event tags are passed as the last argument of deviceSet_plantWall and come back as eventType
     * in update, where they pick the branch.
     */
    private var TIME_SET_SUCCESS = "time_set_success"
    private var DONGTAI_SET_SUCCESS = "dongtai_set_success"
    private var WARN_SET_SUCCESS = "warn_set_success"
    private var WATER_COUNT_SET_SUCCESS = "clean_set_success"
    private var WATER_CYC_DAYS_SUCCESS = "water_cyc_days_set_success"
    private val DEVICE_SET_PERIOD_SUCCESS = "DEVICE_SET_PERIOD_SUCCESS"
    private val DEVICE_SET_WEEK_SUCCESS = "DEVICE_SET_WEEK_SUCCESS"
    /**
     * The presenter gets this activity; its results are handled in update.
     */
    private var userPresenter: UserPresenter = UserPresenter(this)
    /**
     * Compact JSON of the period list, the exact text sent to the device; saveConfig rewrites it
     * from timer1.
     */
    private var str = ""
    /**
     * Parsed periods; fields h and m hold the UTC start, d1 the duration in minutes, en the flag
     * (1 is on).
     */
    private var timer1: ArrayList<TimePeriod>? = ArrayList()
    /**
     * Used for both parsing str and writing it back in saveConfig, so both directions use the same
     * field rules.
     */
    internal var gson: Gson = GsonUtil.getSkipIdAndGroupIdGsonForPlantWallWatering()
    private val type1 = object : TypeToken<ArrayList<TimePeriod>>() {

    }.type
    /**
     * Holds the value picked in showAlert until update reads it, because the display changes only
     * after the request succeeds.
     */
    var tempValue: Int = 0
    /**
     * Filled in initSwitch in order P1 to P5, so list position i matches timer1[i] and index.
     */
    private var tvSwitchArr: ArrayList<TextView> = ArrayList()

    /**
     * Must run after setContentView and before setData, because setCurrentItem iterates over this
     * list to highlight the selected tab.
     */
    private fun initSwitch() {
        tvSwitchArr.add(findViewById(R.id.tv_water_per_1) as TextView)
        tvSwitchArr.add(findViewById(R.id.tv_water_per_2) as TextView)
        tvSwitchArr.add(findViewById(R.id.tv_water_per_3) as TextView)
        tvSwitchArr.add(findViewById(R.id.tv_water_per_4) as TextView)
        tvSwitchArr.add(findViewById(R.id.tv_water_per_5) as TextView)
    }

    /**
     * Order matters: the layout must exist before initSwitch looks up views, and initSwitch must
     * fill tvSwitchArr before setData draws the current item.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plant_wall_watering_set)
        // Publishes this activity on the App singleton; onDestroy clears the reference again.
        App.getInstance().plantWallWateringSetUI = this
        txt_title.text = getStringValue(R.string.title_watering_set)
        initSwitch()
        setData()
    }

    @SuppressLint("SetTextI18n")
    fun setData() {
        sw_cyc = App.getInstance().plantWallUI.deviceDetailModel.sw_cyc
        cd = App.getInstance().plantWallUI.deviceDetailModel.cd
        str = App.getInstance().plantWallUI.deviceDetailModel.w_per
        val length = str.length
        // When the device has no period list, a five-entry default is built, sent to the device,
        // and then used locally like a received list.
        if (length == 0) {
            str =
                    "[{\"h\":5,\"m\":34,\"d0\":11,\"d1\":0,\"en\":0},{\"h\":6,\"m\":23,\"d0\":11,\"d1\":0,\"en\":1},{\"h\":7,\"m\":0,\"d0\":11,\"d1\":0,\"en\":1},{\"h\":12,\"m\":0,\"d0\":17,\"d1\":0,\"en\":0},{\"h\":18,\"m\":0,\"d0\":21,\"d1\":0,\"en\":0}]"
            userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.did, -1, -1, null, -1, -1, -1, -1, str, -1, -1, -1, null)
        }
        // The code below reads entries 0 to 4 directly, so the list must have at least five
        // entries, or an IndexOutOfBoundsException is thrown.
        timer1 = gson.fromJson<ArrayList<TimePeriod>>(str, type1)
        // Each switch's tag records whether its period was enabled when the screen loaded.
        iv_switch_1.tag = timer1!![0].en == 1
        iv_switch_2.tag = timer1!![1].en == 1
        iv_switch_3.tag = timer1!![2].en == 1
        iv_switch_4.tag = timer1!![3].en == 1
        iv_switch_5.tag = timer1!![4].en == 1
        setPerSwitch()
        // setCurrentItem runs before setWeek. setWeek ends with setCycDays, so an active cycle
        // overrides the weekday icons.
        week = App.getInstance().plantWallUI.deviceDetailModel.ww
        setCurrentItem()
        setWeek()
    }

    /**
     * Redraws the five period switches from timer1's en flags; called again after each successful
     * period update.
     */
    private fun setPerSwitch() {
        iv_switch_1.setBackgroundResource(if (timer1!![0].en == 1) R.drawable.kai else R.drawable.guan)
        iv_switch_2.setBackgroundResource(if (timer1!![1].en == 1) R.drawable.kai else R.drawable.guan)
        iv_switch_3.setBackgroundResource(if (timer1!![2].en == 1) R.drawable.kai else R.drawable.guan)
        iv_switch_4.setBackgroundResource(if (timer1!![3].en == 1) R.drawable.kai else R.drawable.guan)
        iv_switch_5.setBackgroundResource(if (timer1!![4].en == 1) R.drawable.kai else R.drawable.guan)
    }

    /**
     * Each check tests bit k of week, since Math.pow(2.0, k).toInt() equals 1 shl k. For example,
     * week 64 lights only Sunday.
     */
    private fun setWeek() {
        if ((week and Math.pow(2.0, 0.0).toInt()) == Math.pow(2.0, 0.0).toInt()) {
            iv_monday_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_monday_switch.setBackgroundResource(R.drawable.guan)
        }
        if ((week and Math.pow(2.0, 1.0).toInt()) == Math.pow(2.0, 1.0).toInt()) {
            iv_tuesday_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_tuesday_switch.setBackgroundResource(R.drawable.guan)
        }
        if ((week and Math.pow(2.0, 2.0).toInt()) == Math.pow(2.0, 2.0).toInt()) {
            iv_wednesday_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_wednesday_switch.setBackgroundResource(R.drawable.guan)
        }
        if ((week and Math.pow(2.0, 3.0).toInt()) == Math.pow(2.0, 3.0).toInt()) {
            iv_thursday_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_thursday_switch.setBackgroundResource(R.drawable.guan)
        }
        if ((week and Math.pow(2.0, 4.0).toInt()) == Math.pow(2.0, 4.0).toInt()) {
            iv_friday_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_friday_switch.setBackgroundResource(R.drawable.guan)
        }
        if ((week and Math.pow(2.0, 5.0).toInt()) == Math.pow(2.0, 5.0).toInt()) {
            iv_saturday_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_saturday_switch.setBackgroundResource(R.drawable.guan)
        }
        if ((week and Math.pow(2.0, 6.0).toInt()) == Math.pow(2.0, 6.0).toInt()) {
            iv_sunday_switch.setBackgroundResource(R.drawable.kai)
        } else {
            iv_sunday_switch.setBackgroundResource(R.drawable.guan)
        }
        // Called last so that a non-zero cd overrides the weekday icons drawn above.
        setCycDays()
    }

    /**
     * cd 0 shows "OFF". Any other value shows the day count and forces all weekday icons off,
     * because the two modes are shown as exclusive.
     */
    private fun setCycDays() {
        if (cd == 0) {
            (findViewById(R.id.tv_cyc_days) as TextView).text = "OFF"
        } else {
            (findViewById(R.id.tv_cyc_days) as TextView).text = "$cd${getStringValue(R.string.days)}"
            setAllWeekClose()
        }
    }

    private fun setAllWeekClose() {
        iv_monday_switch.setBackgroundResource(R.drawable.guan)
        iv_tuesday_switch.setBackgroundResource(R.drawable.guan)
        iv_wednesday_switch.setBackgroundResource(R.drawable.guan)
        iv_thursday_switch.setBackgroundResource(R.drawable.guan)
        iv_friday_switch.setBackgroundResource(R.drawable.guan)
        iv_saturday_switch.setBackgroundResource(R.drawable.guan)
        iv_monday_switch.setBackgroundResource(R.drawable.guan)
        iv_sunday_switch.setBackgroundResource(R.drawable.guan)
    }

    @SuppressLint("SetTextI18n")
    private fun setCurrentItem() {
        val s = NumberUtils.getHHmmddStr(timer1!![index].h.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![index].m.toString(), 2)
        // Stored hours and minutes are UTC; the converted local HH:mm is what the user sees.
        val str = TimesUtils.utc2Local(s, "HH:mm", "HH:mm")
        (findViewById(R.id.tv_watering_start) as TextView).text = str

        // Durations up to 50 are shown in minutes, longer ones in whole hours by integer division.
        // For example, 30 shows as 30 minutes and 120 as 2 hours.
        val d1 = timer1!![index].d1
        (findViewById(R.id.tv_time_water_interval) as TextView).text = if (d1 <= 50) "$d1${getStringValue(R.string.minute)}" else "${d1 / 60}${getStringValue(R.string.hour)}"
        var i = 0
        // The selected tab gets the green border and text; the others get gray.
        tvSwitchArr.forEach {
            if (index == i) {
                tvSwitchArr[i].setBackgroundResource(R.drawable.water_set_round_bg_none_border_green)
                tvSwitchArr[i].setTextColor(ContextCompat.getColor(this, R.color.main_green))
            } else {
                tvSwitchArr[i].setTextColor(ContextCompat.getColor(this, R.color.gray_6B6B6B))
                tvSwitchArr[i].setBackgroundResource(R.drawable.water_set_round_bg_none_border_gray)
            }
            i++
        }

        (findViewById(R.id.tv_water_start_head) as TextView).text = "P${index + 1}"
        (findViewById(R.id.tv_water_interval_head) as TextView).text = "P${index + 1}"

    }

    /**
     * Handles every click on the screen. Period changes send the whole period list; weekday
     * changes send only the mask.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.itboye.pondteam.R.id.img_back -> {
                finish()
            }
            R.id.re_watering_interval -> {
                var intervalIndex: Int
                // 28 choices: positions 0 to 4 are 10 to 50 minutes, and positions 5 to 27 are 1
                // to 23 hours.
                val arr = arrayOfNulls<String>(28)
                (0 until arr.size).forEach { i ->
                    if (i < 5) {
                        arr[i] = "${(i + 1) * 10}" + getStringValue(R.string.minute)
                    } else {
                        arr[i] = "${i - 4}" + getStringValue(R.string.hour)
                    }
                }
                // Maps the stored duration back to a picker position, the inverse of the mapping
                // in showAlert. For example, d1 40 gives 40/10-1 = 3, and d1 180 gives 180/60+4 =
                // 7, which displays "3" hours. A d1 of 0 opens at position 0.
                if (timer1!![index].d1 == 0) {
                    intervalIndex = 0
                } else {
                    if (timer1!![index].d1 <= 50) {//不超过50分钟
                        intervalIndex = timer1!![index].d1 / 10 - 1
                    } else {//超过50分钟，按小时计
                        intervalIndex = (timer1!![index].d1 / 60 + 4)
                    }
                }
                // Type 0 makes showAlert write the chosen duration into timer1[index].d1.
                showAlert(intervalIndex, arr, 0)
            }
            R.id.re_watering_start -> {
                val s = findViewById(R.id.tv_watering_start) as TextView
                setTimePicker(s, index, true)
            }
            R.id.rl_cyc_days -> {//周期补水
                // Choices "1" to "100"; position p means p+1 days.
                val arr = arrayOfNulls<String>(100)
                var j = 0
                (0 until arr.size).forEach { i ->
                    arr[i] = "${++j}"
                }
                // Opens on the current cycle length: cd 7 selects position 6. When the cycle is
                // off it opens on 1 day.
                showAlert(if (cd != 0) cd - 1 else 0, arr, 1)
            }
            // Tapping a tab only changes which period is shown; nothing is sent.
            R.id.ll_1 -> {
                index = 0
                setCurrentItem()
            }
            R.id.ll_2 -> {
                index = 1
                setCurrentItem()
            }
            R.id.ll_3 -> {
                index = 2
                setCurrentItem()
            }
            R.id.ll_4 -> {
                index = 3
                setCurrentItem()
            }
            R.id.ll_5 -> {
                index = 4
                setCurrentItem()
            }
            R.id.iv_switch_1 -> {
                // The switch also makes this period the selected one, so later duration or start
                // edits act on it.
                index = 0
                // Refuses to turn off the only enabled period, so at least one period stays on.
                if (isAllClose(index)) {
                    MAlert.alert("至少保留一个为开启状态")
                } else {
                    // timer1 is changed before the request; the switch icons are redrawn only when
                    // DEVICE_SET_PERIOD_SUCCESS arrives in update.
                    timer1!![index].en = if (timer1!![index].en == 0)
                        1
                    else
                        0
                    saveConfig()
                    userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, -1, -1, str, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)
                }
            }
            R.id.iv_switch_2 -> {
                index = 1
                if (isAllClose(index)) {
                    MAlert.alert("至少保留一个为开启状态")
                } else {
                    timer1!![index].en = if (timer1!![index].en == 0)
                        1
                    else
                        0
                    saveConfig()
                    userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, -1, -1, str, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)
                }
            }
            R.id.iv_switch_3 -> {
                index = 2
                if (isAllClose(index)) {
                    MAlert.alert("至少保留一个为开启状态")
                } else {
                    timer1!![index].en = if (timer1!![index].en == 0)
                        1
                    else
                        0
                    saveConfig()
                    userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, -1, -1, str, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)
                }
            }
            R.id.iv_switch_4 -> {
                index = 3
                if (isAllClose(index)) {
                    MAlert.alert("至少保留一个为开启状态")
                } else {
                    timer1!![index].en = if (timer1!![index].en == 0)
                        1
                    else
                        0
                    saveConfig()
                    userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, -1, -1, str, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)
                }
            }
            R.id.iv_switch_5 -> {
                index = 4
                if (isAllClose(index)) {
                    MAlert.alert("至少保留一个为开启状态")
                } else {
                    timer1!![index].en = if (timer1!![index].en == 0)
                        1
                    else
                        0
                    saveConfig()
                    userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, -1, -1, str, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)
                }
            }
            R.id.iv_monday_switch -> {
                // XOR flips one bit. For example, week 3 becomes 2 when Monday is tapped. The new
                // mask goes out with 0 in the slot where the cycle request puts its day count, and
                // update clears cd on success.
                week = week xor Math.pow(2.0, 0.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, week, 0, null, -1, -1, -1, DEVICE_SET_WEEK_SUCCESS
                )
            }
            R.id.iv_tuesday_switch -> {
                week = week xor Math.pow(2.0, 1.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, week, 0, null, -1, -1, -1, DEVICE_SET_WEEK_SUCCESS
                )
            }
            R.id.iv_wednesday_switch -> {
                week = week xor Math.pow(2.0, 2.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, week, 0, null, -1, -1, -1, DEVICE_SET_WEEK_SUCCESS
                )
            }
            R.id.iv_thursday_switch -> {
                week = week xor Math.pow(2.0, 3.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, week, 0, null, -1, -1, -1, DEVICE_SET_WEEK_SUCCESS
                )
            }
            R.id.iv_friday_switch -> {
                week = week xor Math.pow(2.0, 4.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, week, 0, null, -1, -1, -1, DEVICE_SET_WEEK_SUCCESS
                )
            }
            R.id.iv_saturday_switch -> {
                week = week xor Math.pow(2.0, 5.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, week, 0, null, -1, -1, -1, DEVICE_SET_WEEK_SUCCESS
                )
            }
            R.id.iv_sunday_switch -> {
                week = week xor Math.pow(2.0, 6.0).toInt()
                userPresenter.deviceSet_plantWall(
                        App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, week, 0, null, -1, -1, -1, DEVICE_SET_WEEK_SUCCESS
                )
            }
        }

    }

    /**
     * Returns true only when the given period is on and no other period is on. For flags
     * [1,0,0,0,0] and index 0 it returns true; for [1,1,0,0,0] it returns false; for an off period
     * it returns false at once.
     */
    private fun isAllClose(index: Int): Boolean {
        if (timer1!![index].en == 0) {
            return false
        }
        var i = 0
        timer1!!.forEach { t ->
            if (t.en == 1 && index != i) {
                return false
            }
            i++
        }
        return true
    }

    @SuppressLint("SetTextI18n")
    private fun setTimePicker(text: TextView, position: Int, isOpen: Boolean) {
        var str = NumberUtils.getHHmmddStr(timer1!![position].h.toString(), 2) + ":" + NumberUtils.getHHmmddStr(timer1!![position].m.toString(), 2)
        // The picker opens on the local time. Hour and minute go through UTC conversion together,
        // as setCurrentItem shows them, so a half-hour zone moves the minute too.
        str = TimesUtils.utc2Local(str, "HH:mm", "HH:mm")
        val timeSetListener = object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                var str = NumberUtils.getHHmmddStr(hourOfDay.toString(), 2) + ":" + NumberUtils.getHHmmddStr(minute.toString(), 2)
                // The chosen local time is stored back in UTC, the same form the device list
                // holds.
                str = TimesUtils.localToUTC(str, "HH:mm", "HH:mm")
                // The UTC result is in HH:mm form, so characters 0 to 1 are the hour and
                // everything from index 3 on is the minute.
                val h = Integer.parseInt(str.substring(0, 2))
                timer1?.apply {
                    this[position].apply {
                        this.h = h
                    }
                }
                timer1?.apply {
                    this[position].apply {
                        this.m = Integer.parseInt(str.substring(3))
                    }
                }

                // Sends the outer str; the str declared in this listener is the local time string.
                saveConfig()
                userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, -1, -1, this@ActivityWateringSet.str, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)
                // The label shows the picked local time right away, before the request result
                // arrives.
                text.text = NumberUtils.getHHmmddStr(hourOfDay.toString(), 2) + ":" + NumberUtils.getHHmmddStr(minute.toString(), 2)
            }
        }
        // The picker is seeded with the local hour and minute parsed from the converted string.
        val customTimePickerDialog = CustomTimePickerDialog(
                this,
                AlertDialog.THEME_HOLO_LIGHT,
                timeSetListener,
                Integer.parseInt(str.substring(0, 2)),
                Integer.parseInt(str.substring(3)), true, "", 1
        )
        customTimePickerDialog.setTitle(null)
        // Gives the dialog the period list and the edited position.
        customTimePickerDialog.setTimerOtherTwo(timer1, position, isOpen)
        // The dialog closes only through its own buttons.
        customTimePickerDialog.setCanceledOnTouchOutside(false)
        customTimePickerDialog.show()
    }

    /**
     * Rewrites str from timer1 with all spaces removed; every period request sends str, so this
     * must run after timer1 changes.
     */
    private fun saveConfig() {
        str = gson.toJson(timer1)
        str = str.replace(" ".toRegex(), "")
    }

    /**
     * Shows a number picker over msg and sends a request on OK. Type 1 sets the cycle days, and
     * any other type sets the selected period's duration.
     */
    private fun showAlert(select: Int, msg: Array<String?>, type: Int) {
        //type 1：周期的天数，type 0:循环时长
        val builder = AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
        val np = NumberPicker(this)
        np.displayedValues = msg
        np.minValue = 0
        np.maxValue = msg.size - 1
        np.value = select
        // Keeps the picker's text field from taking focus, so values can only be chosen by
        // scrolling.
        np.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // Turning off wrapping stops a scroll from jumping between the first and last choices.
        np.wrapSelectorWheel = false
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            tempValue = np.value
            if (type != 0) {//如果是周期补水的天数才进入，type 1：周期补水的天数
                tempValue = np.value
                // Sends position+1 as the day count, so position 6 sends 7. Here 0 is passed in
                // the weekday-mask slot, and update clears week on success.
                userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, 0, tempValue + 1, null, -1, -1, -1, WATER_CYC_DAYS_SUCCESS)
            } else {

                // Position to minutes: position 2 gives 30 and position 6 gives (6-4)*60 = 120.
                // This matches the display rule in setCurrentItem.
                if (np.value < 5) {
                    tempValue = (np.value + 1) * 10
                } else {
                    tempValue = (np.value - 4) * 60
                }
                timer1!![index].d1 = tempValue
                saveConfig()
                userPresenter.deviceSet_plantWall(App.getInstance().plantWallUI.deviceDetailModel.did, -1, -1, null, -1, -1, -1, -1, str, -1, -1, -1, DEVICE_SET_PERIOD_SUCCESS)
            }
        }
        // Cancel sends nothing and leaves all state unchanged.
        builder.setNegativeButton(R.string.cancel, null)
        builder.setView(np)
        builder.show()
    }

    /**
     * Runs for each presenter result. A non-zero code shows its message, and code 0 is routed by
     * eventType to redraw the matching part of the screen.
     */
    override fun update(o: Observable?, arg: Any?) {
        // When handlerError returns null, nothing further happens.
        val entity = handlerError(arg)
        entity?.run {
            if (code != 0) {
                MAlert.alert(entity.msg)
            } else {

                when (eventType) {
                    userPresenter.deviceSet_plantWall_success//设置周
                    -> {
                        // Each success branch stamps plantWallUI.requestTime with the current
                        // time.
                        App.getInstance().plantWallUI.requestTime = System.currentTimeMillis()
                        MAlert.alert(data)
                        setWeek()
                    }
                    userPresenter.deviceSet_plantWall_fail -> MAlert.alert(entity.msg)
                //设置各时段
                    DEVICE_SET_PERIOD_SUCCESS -> {
                        App.getInstance().plantWallUI.requestTime = System.currentTimeMillis()
                        MAlert.alert(data)
                        // Redraws the selected period's times and the five switches from the
                        // timer1 values already changed before the request.
                        setCurrentItem()
                        setPerSwitch()
                    }
                    WATER_COUNT_SET_SUCCESS -> {
                        App.getInstance().plantWallUI.requestTime = System.currentTimeMillis()
                        MAlert.alert(data)
                        (findViewById(R.id.tv_whole_time) as TextView).text = String.format(getStringValue(R.string.aq610_whole_time), 0)
                        (findViewById(R.id.iv_clear_switch) as ImageView).setBackgroundResource(R.drawable.guan)
                    }
                    WATER_CYC_DAYS_SUCCESS -> {// 周期补水
                        App.getInstance().plantWallUI.requestTime = System.currentTimeMillis()
                        MAlert.alert(data)
                        // Matches the value sent in showAlert (position + 1). Clearing week keeps
                        // the local state to one active mode.
                        cd = tempValue + 1
                        week = 0
                        setCycDays()
                    }
                    DONGTAI_SET_SUCCESS -> {
                        App.getInstance().plantWallUI.requestTime = System.currentTimeMillis()
                        MAlert.alert(data)
                    }
                    WARN_SET_SUCCESS -> {
                        App.getInstance().plantWallUI.requestTime = System.currentTimeMillis()
                        MAlert.alert(data)
                    }
                    TIME_SET_SUCCESS -> {
                        MAlert.alert(data)
                        App.getInstance().plantWallUI.requestTime = System.currentTimeMillis()
                        // Copies the picker value into sw_cyc.
                        sw_cyc = tempValue
                        setTimeValue()
                    }
                //设置周工作天数
                    DEVICE_SET_WEEK_SUCCESS -> {
                        MAlert.alert(data)
                        App.getInstance().plantWallUI.requestTime = System.currentTimeMillis()
                        // A successful weekday change ends the cycle mode, so setWeek now draws
                        // the mask without setCycDays blanking it.
                        cd = 0
                        setWeek()
                    }
                    else -> MAlert.alert(entity.msg)
                }
            }
        }
    }

    private fun setTimeValue() {
    }

    /**
     * Removes the App reference set in onCreate so the finished activity is no longer reachable
     * through the singleton.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.getInstance().plantWallWateringSetUI=null
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ActivityWateringSet::class.java)
        }
    }
}
