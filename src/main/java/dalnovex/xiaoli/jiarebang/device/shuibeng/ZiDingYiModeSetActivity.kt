/*
 * Edits three timed periods of a device held in App.deviceShuiBengUI. Each period has a start and
 * end time stored as UTC "HHmm", a mode code and an en flag. onCreate parses the period JSON into
 * timer1, and setPeriod pads it to three entries and paints the labels and switch icons. Every
 * edit changes timer1 in place, then saveConfig sends the whole list through UserPresenter with an
 * event-type string, and the Observer callback update handles the reply. Before each request,
 * tvLabel, tvValue and imageSwitch are set so that update can show the new text or flip a switch
 * icon, and the switch tags mirror en so that a refused change can be rolled back.
 */
package dalnovex.xiaoli.jiarebang.device.shuibeng

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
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
import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.popwindow.CustomTimePickerDialogForShuiBeng

/**
 * update is the Observer callback for replies to requests made through userPresenter, which
 * initPresenter builds with this activity.
 */
class ZiDingYiModeSetActivity : BaseActivity(), Observer {
    var userPresenter: UserPresenter? = null
    /**
     * Period slots by index 0, 1 and 2, replaced in initPeriod by the parsed device JSON, which
     * may be null until setPeriod runs.
     */
    private var timer1: ArrayList<DeviceDetailModel.TimePeriod>? = ArrayList()
    private var type: Type? = null
    /**
     * Index of the switch being toggled: 0 to 2 for period slots, 3 for switch_dongtaitishi, and
     * -1 after restoreSet.
     */
    private var position: Int = 0
    private lateinit var mApp: App
    /**
     * Pending text and its target view: update writes tvValue into tvLabel only when a
     * REQUEST_PERIOD_SUCCESS reply succeeds.
     */
    var tvValue: String? = null
    var tvLabel: TextView? = null
    /**
     * Switch whose icon update flips on a REQUEST_SWITCH_SUCCESS reply; its tag is true while it
     * is shown as on.
     */
    var imageSwitch: ImageView? = null
    internal var img_back: ImageView? = null
    internal var txt_title: TextView? = null
    internal var period_textView_first_mode_value: TextView? = null
    internal var period_textView_second_mode_value: TextView? = null
    internal var period_textView_third_mode_value: TextView? = null
    internal var period_textView3: TextView? = null
    internal var btn_period_first_mode: Button? = null
    internal var btn_period_second_mode: Button? = null
    internal var btn_period_third_mode: Button? = null
    internal var period_textView5: TextView? = null
    internal var period_textView8: TextView? = null
    internal var period_textView10: TextView? = null
    internal var period_textView13: TextView? = null
    internal var period_textView15: TextView? = null
    internal var period_button1: Button? = null
    internal var period_button2: Button? = null
    internal var period_button3: Button? = null
    internal var period_button4: Button? = null
    internal var period_button5: Button? = null
    internal var period_button6: Button? = null
    internal var period_switch1: ImageView? = null
    internal var period_switch2: ImageView? = null
    internal var period_switch3: ImageView? = null
    internal var switch_dongtaitishi: ImageView? = null
    internal var btn_reset: TextView? = null
    /**
     * Eight picker labels filled by initArray: indexes 0 to 4 are levels, and 5 to 7 stand for
     * mode codes 20 to 22.
     */
    var args = arrayOfNulls<String>(8)
    /**
     * Passed with each request and compared with the reply's eventType so that update knows which
     * edit it answers.
     */
    var REQUEST_PERIOD_SUCCESS = "request_period_success"
    var REQUEST_SWITCH_SUCCESS = "request_switch_success"
    /**
     * Device id read in initPeriod and sent with every request.
     */
    var did = ""

    override fun update(observable: Observable?, arg: Any?) {
        // A null entity from handlerError leaves the screen unchanged.
        val entity = handlerError(arg)
        if (entity != null) {
            // A nonzero code means the call failed: only the message is shown, and labels and
            // icons keep their old state.
            if (entity.code != 0) {
                MAlert.alert(entity.msg)
                // A refused switch keeps its icon and tag, so each en flag goes back to its tag.
                listOf(period_switch1, period_switch2, period_switch3).forEachIndexed { i, s -> timer1!![i].setEn(if (s!!.tag == true) 1 else 0) }
            } else {
                val eventType = entity.eventType
                if (eventType == UserPresenter.deviceSet_shuiBengsuccess) {
                    MAlert.alert(entity.data)
                } else if (eventType == UserPresenter.deviceSet_shuiBengfail) {
                    MAlert.alert(entity.data)
                } else if (eventType == REQUEST_PERIOD_SUCCESS) {
                    MAlert.alert(entity.data)
                    // tvLabel is null after restoreSet, so a reset only shows the alert, because
                    // setPeriod has already repainted the labels.
                    if (null != tvLabel) tvLabel!!.text = tvValue
                } else if (eventType == REQUEST_SWITCH_SUCCESS) {
                    if (null != imageSwitch) {
                        // A true tag means the switch is shown as on, so it gets the off icon and
                        // a false tag, and the reverse.
                        val en = imageSwitch!!.tag == true
                        if (en)
                            imageSwitch!!.setBackgroundResource(R.drawable.guan)
                        else
                            imageSwitch!!.setBackgroundResource(R.drawable.kai)
                        imageSwitch!!.tag = !en
                    }
                    MAlert.alert(entity.data)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_reset -> restoreSet()
            com.itboye.pondteam.R.id.img_back -> finish()
            // mode
            R.id.btn_period_first_mode -> showAlert(period_textView_first_mode_value!!, "", args)
            R.id.btn_period_second_mode -> showAlert(period_textView_second_mode_value!!, "", args)
            R.id.btn_period_third_mode -> showAlert(period_textView_third_mode_value!!, "", args)
            // time
            R.id.period_button1 -> setTimePicker(period_textView3!!, 0, arrayOf(1, 2), true)
            R.id.period_button2 -> setTimePicker(period_textView5!!, 0, arrayOf(1, 2), false)
            R.id.period_button3 -> setTimePicker(period_textView8!!, 1, arrayOf(0, 2), true)
            R.id.period_button4 -> setTimePicker(period_textView10!!, 1, arrayOf(0, 2), false)
            R.id.period_button5 -> setTimePicker(period_textView13!!, 2, arrayOf(0, 1), true)
            R.id.period_button6 -> setTimePicker(period_textView15!!, 2, arrayOf(1, 0), false)
            // switch
            R.id.period_switch1 -> {
                // imageSwitch and position are read later by setIsSelect, judgeCompare and update.
                imageSwitch = period_switch1
                position = 0
                setIsSelect()
            }
            R.id.period_switch2 -> {
                imageSwitch = period_switch2
                position = 1
                setIsSelect()
            }
            R.id.period_switch3 -> {
                imageSwitch = period_switch3
                position = 2
                setIsSelect()
            }
            // Position 3 is not a period slot, so setIsSelect takes its separate branch.
            R.id.switch_dongtaitishi -> {
                imageSwitch = switch_dongtaitishi
                position = 3
                setIsSelect()
            }
        }
    }

    private fun restoreSet() {
        // Emptying the list makes setPeriod rebuild three defaults from 07:00 to 11:00 local time
        // with only the first one enabled, and then the whole list is sent.
        timer1!!.clear()
        tvLabel = null
        tvValue = ""
        imageSwitch = null
        position = -1
        setPeriod()
        saveConfig(REQUEST_PERIOD_SUCCESS)
    }

    private fun setIsSelect() {
        // Positions 0 to 2 toggle a slot in timer1, while position 3 only sends a request.
        if (position != 3) {
            // enNow is true when the slot is off and is being switched on.
            val enNow = timer1!![position].getEn() == 0
            timer1!![position].setEn(if (enNow) 1 else 0)
            // At least one slot must stay enabled. For example, with en [1,0,0] a tap on the first
            // switch gives [0,0,0], so the flag is set back to 1 and nothing is sent.
            var allBaoLiu = true
            for (item in timer1!!) {
                if (item.getEn() != 0) {
                    allBaoLiu = false
                    break
                }
            }
            if (allBaoLiu) {
                timer1!![position].setEn(if (enNow) 0 else 1)
                MAlert.alert(getString(R.string.baoliu_open))
                return
            }
            // en from 0 -->1
            if (enNow) {
                // Switching on a slot whose start and end equal those of another enabled slot is
                // refused and rolled back in the same way.
                var isCompare = false
                when (position) {
                    0 -> isCompare = judgeCompare(1, 2)
                    1 -> isCompare = judgeCompare(0, 2)
                    2 -> isCompare = judgeCompare(0, 1)
                }
                if (isCompare) {
                    timer1!![position].setEn(if (enNow) 0 else 1)
                    MAlert.alert(getString(R.string.already_timeset))
                    return
                }
            }
            // The en change is already in timer1 before the reply arrives, and a refusal in update
            // resets it from the switch tags.
            saveConfig(REQUEST_SWITCH_SUCCESS)
        } else {
            // Sends null instead of a period list, so timer1 is untouched and only the icon flips
            // when the reply succeeds.
            userPresenter!!.deviceSet_shuiBeng(did, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, REQUEST_SWITCH_SUCCESS)
        }
    }

    fun connectStatus(): Boolean {
        val bean = mApp.deviceShuiBengUI.deviceDetailModel
        // Only the string "0" counts as connected.
        return bean.getIs_disconnect() == "0"
    }

    /**
     * Opens a 24-hour picker set to the label's current time, and on confirmation writes the new
     * UTC time into the matching slot and saves.
     */
    fun setTimePicker(text: TextView, position: Int, otherIndex: Array<Int>, isKaiQi: Boolean) {
        if (!connectStatus()) {
            MAlert.alert(getString(R.string.disconnect))
            return
        }
        val value = text.text.toString()
        // The label reads "HH:mm", so "07:30" splits into 7 and 30 to seed the dialog.
        val arr = value.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val beng = CustomTimePickerDialogForShuiBeng(this, android.app.AlertDialog.THEME_HOLO_LIGHT,
                { view, hourOfDay, minute ->
                    var hour = hourOfDay.toString()
                    // Zero-pads both parts, so 7 and 5 become tvValue "07:05".
                    if (hourOfDay < 10)
                        hour = "0$hourOfDay"
                    var min = minute.toString()
                    if (minute < 10) {
                        min = "0$minute"
                    }
                    tvValue = "$hour:$min"
                    // Stored times are UTC "HHmm", so "07:30" at UTC+8 is stored as "2330".
                    val utc = TimesUtils.localToUTC(hour + min, "HHmm", "HHmm")
                    // The label's id picks both the slot and whether st or et is written.
                    when (text.id) {
                        R.id.period_textView3 -> timer1!![0].setSt(utc)
                        R.id.period_textView5 -> timer1!![0].setEt(utc)
                        R.id.period_textView8 -> timer1!![1].setSt(utc)
                        R.id.period_textView10 -> timer1!![1].setEt(utc)
                        R.id.period_textView13 -> timer1!![2].setSt(utc)
                        R.id.period_textView15 -> timer1!![2].setEt(utc)
                    }
                    saveConfig(REQUEST_PERIOD_SUCCESS)
                    tvLabel = text
                }, Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), true, "")
        beng.setTitle(null)
        // Passes the dialog the whole list together with this slot's index and the start-or-end
        // flag.
        beng.setTimerOtherTwo(timer1, position, isKaiQi)
        beng.setCanceledOnTouchOutside(false)
        beng.show()

    }

    /**
     * Compares the slot being toggled, the field position, with position2 first and then
     * position1. A match needs the other slot to be enabled and both st and et to be equal as UTC
     * strings. For example, slot 0 at 2300–0300 against an enabled slot 2 at 2300–0300 returns
     * true, but a different end time returns false.
     */
    private fun judgeCompare(position1: Int, position2: Int): Boolean {
        var start = timer1!![position].getSt()
        val end = timer1!![position2].getSt()
        if (start == end && timer1!![position2].getEn() == 1) {
            start = timer1!![position].getEt()
            val end2 = timer1!![position2].getEt()
            if (start == end2) {
                return true
            }
        }
        start = timer1!![position].getSt()
        val end3 = timer1!![position1].getSt()
        if (start == end3 && timer1!![position1].getEn() == 1) {
            start = timer1!![position].getEt()
            val end4 = timer1!![position1].getEt()
            if (start == end4) {
                return true
            }
        }
        return false
    }

    /**
     * Serializes all of timer1, including changes the device has not yet confirmed, and passes -1
     * for every other device setting. The type string is the tag that update matches against
     * eventType.
     */
    private fun saveConfig(type: String) {
        val gson = Gson()
        val gsonList = gson.toJson(timer1)
        userPresenter!!.deviceSet_shuiBeng(did, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, gsonList, type)
    }

    private fun showAlert(txt_choose: TextView, message: String, args: Array<String?>) {
        if (!connectStatus()) {
            MAlert.alert(getString(R.string.disconnect))
            return
        }
        // Set before the dialog opens so that update can write the picked text into this label.
        tvLabel = txt_choose
        val builder = android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT)
        val picker = NumberPicker(this)
        picker.displayedValues = args
        picker.minValue = 0
        // With eight labels the picker indexes run from 0 to 7.
        picker.maxValue = args.size - 1
        //来禁止在EditText中填写文字，属性描述如下：
        //blocksDescendants 在子视图获得焦点后，NumberPickerr视图也不可以获得焦点
        //beforeDescendants 在子视图之前，NumberPicker视图要优先于子视图获得焦点
        //afterDescendants 只有当子层次结构中没有可聚焦视图时才应获取焦点
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            val i = picker.value
            tvValue = args[i]
            // The chosen label's place among the three mode labels picks the slot. Indexes 0 to 4
            // are stored as they are and 5 to 7 as 20 to 22, so index 6 becomes 21, which
            // getModeValue shows as chonglang_middle.
            timer1!![listOf(period_textView_first_mode_value, period_textView_second_mode_value, period_textView_third_mode_value).indexOf(txt_choose)].setM(if (i < 5) i else i + 15)
            saveConfig(REQUEST_PERIOD_SUCCESS)
        }
        builder.setNegativeButton(R.string.cancel) { dialog, which -> }
        builder.setView(picker)
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zi_ding_yi_mode_set)
        mApp = application as App
        initTitle()
        initPresenter()
        // initArray fills args before any mode dialog can use it, and initPeriod then reads the
        // device model from App.deviceShuiBengUI.
        initArray()
        initPeriod()
    }

    private fun initPeriod() {
        val bean = mApp.deviceShuiBengUI.deviceDetailModel
        val periodStr = bean.getPer()
        did = mApp.deviceShuiBengUI.deviceDetailModel.getDid()
        type = object : TypeToken<ArrayList<DeviceDetailModel.TimePeriod>>() {

        }.type
        // Gson returns null for null or empty input, and setPeriod replaces a null list.
        timer1 = Gson().fromJson<ArrayList<DeviceDetailModel.TimePeriod>>(periodStr, type)
        setPeriod()
    }

    private fun setPeriod() {
        if (timer1 == null)
            timer1 = ArrayList()
        // Pads the list to three entries whatever its starting size.
        while (timer1!!.size < 3)
            if (timer1!!.size == 0) {
                // Only an empty list gets this first entry, whose last argument is 1 instead of 0,
                // together with a true tag. Every later padded entry is off.
                timer1!!.add(DeviceDetailModel.TimePeriod(TimesUtils.localToUTC("0700", "HHmm", "HHmm"), TimesUtils.localToUTC("1100", "HHmm", "HHmm"), 0, 1))
                period_switch1!!.tag = true
            } else
                timer1!!.add(DeviceDetailModel.TimePeriod(TimesUtils.localToUTC("0700", "HHmm", "HHmm"), TimesUtils.localToUTC("1100", "HHmm", "HHmm"), 0, 0))
        // Only indexes 0 to 2 have views, so entries beyond them stay in timer1 and in the saved
        // JSON but are not shown.
        for (i in timer1!!.indices) {
            val item = timer1!![i]
            when (i) {
                0 -> {
                    period_textView3!!.setText(getTimeValue(item.getSt()))
                    period_textView5!!.setText(getTimeValue(item.getEt()))
                    period_textView_first_mode_value!!.setText(getModeValue(item))
                    period_switch1!!.setBackgroundResource(getResource(item.getEn()))
                }
                1 -> {
                    period_textView8!!.setText(getTimeValue(item.getSt()))
                    period_textView10!!.setText(getTimeValue(item.getEt()))
                    period_textView_second_mode_value!!.setText(getModeValue(item))
                    period_switch2!!.setBackgroundResource(getResource(item.getEn()))
                }
                2 -> {
                    period_textView13!!.setText(getTimeValue(item.getSt()))
                    period_textView15!!.setText(getTimeValue(item.getEt()))
                    period_textView_third_mode_value!!.setText(getModeValue(item))
                    period_switch3!!.setBackgroundResource(getResource(item.getEn()))
                }
            }
        }
        // Switch tags mirror en, which update uses both to flip icons and to roll back a refusal.
        listOf(period_switch1, period_switch2, period_switch3).forEachIndexed { i, s -> s!!.tag = timer1!![i].getEn() != 0 }
    }

    private fun getTimeValue(time: String): CharSequence {
        // Turns a stored UTC "HHmm" value into local "HH:mm" for display, the reverse of the
        // conversion in setTimePicker.
        return TimesUtils.utc2Local(time, "HHmm", "HH:mm")
    }

    private fun getModeValue(bean: DeviceDetailModel.TimePeriod): String {
        // Mode codes 0 to 4 show as levels 1 to 5, codes 20 to 22 have their own strings, and any
        // other code shows as an empty string.
        when (bean.getM()) {
            0, 1, 2, 3, 4 -> return String.format(getString(R.string.dang), bean.getM() + 1)
            20 -> return getString(R.string.chonglang_high)
            21 -> return getString(R.string.chonglang_middle)
            22 -> return getString(R.string.chonglang_low)
        }
        return ""
    }

    private fun initPresenter() {
        userPresenter = UserPresenter(this)
    }

    private fun initArray() {
        // Fills indexes 0 to 4 with levels 1 to 5 in the order that showAlert maps back to mode
        // codes.
        for (i in 0..4) {
            args[i] = String.format(getString(R.string.dang), i + 1)
        }
        args[5] = getString(R.string.chonglang_high)
        args[6] = getString(R.string.chonglang_middle)
        args[7] = getString(R.string.chonglang_low)
    }

    private fun initTitle() {
        txt_title!!.text = intent.getStringExtra("title")
    }

    private fun getResource(en: Int): Int {
        // Any nonzero en shows the kai icon, and zero shows guan.
        return if (en != 0)
            R.drawable.kai
        else
            R.drawable.guan
    }
}
