/*
 * Runs the control screen for one fish-bowl device. It takes the device detail from the launching
 * Intent, then polls the server for fresh detail at a fixed interval and shows the light switch,
 * light mode, water temperature, alarm bounds and push status. Taps send set requests through the
 * presenter, and every response comes back into update, which branches on its eventType. Fields
 * such as sw, m, pushCfg, th and tl mirror the device. They are flipped locally when a set
 * succeeds, and requestTime stops a poll that arrives soon afterwards from overwriting them.
 * Polling starts in initData and ends in onDestroy, and the camera query runs on every onResume.
 */
package dalnovex.xiaoli.jiarebang.device.hewfishbowl

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.itboye.pondteam.base.BaseTwoActivity
import com.itboye.pondteam.bean.DeviceDetailModel
import com.itboye.pondteam.bean.DeviceListBean
import com.itboye.pondteam.custom.ptr.BasePtr
import com.itboye.pondteam.enums.VideoValueStatus
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.Const
import com.itboye.pondteam.utils.DeviceStatusShow
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.MyTimeUtil
import com.itboye.pondteam.utils.StatisticalDataType
import com.itboye.pondteam.utils.loadingutil.MAlert

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import org.json.JSONObject

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.custom.ParamsAndVideoHeaderCommonView
import dalnovex.xiaoli.jiarebang.device.ActivityTemperature
import dalnovex.xiaoli.jiarebang.device.FeedbackActivity
import dalnovex.xiaoli.jiarebang.device.VersionUpdateActivity
import dalnovex.xiaoli.jiarebang.device.camera.CameraDeviceListActivity
import dalnovex.xiaoli.jiarebang.utils.ConfigStatusHelper
import dalnovex.xiaoli.jiarebang.utils.RequestUtil
import dalnovex.xiaoli.jiarebang.utils.loadingutil.CameraConsolePopupWindow

/**
 * As an Observer, update is where the results of every presenter request made below are handled.
 */
class HewFishBowlActivity : BaseTwoActivity(), Observer {

    /**
     * Comes first from the launching Intent, then is replaced by each successful detail response;
     * the get* helpers read from it.
     */
    var deviceDetailModel: DeviceDetailModel = DeviceDetailModel()
    private var mApp: App? = null
    /**
     * True only when is_disconnect is exactly the string "0"; it is recomputed on every detail
     * response.
     */
    var isConnect: Boolean = false
    private var img_right: ImageView? = null
    /**
     * Assigned only when a camera query succeeds, so it must not be read before then.
     */
    private lateinit var arrayList: ArrayList<DeviceListBean>
    private var did: String = ""
    /**
     * Slave did and password of the first camera in the camera query result.
     */
    private var chirdDid: String = ""
    private var pass: String = ""
    /**
     * From the "id" extra; used for extra settings, renaming and deletion, while did is used for
     * device sets and detail or camera queries.
     */
    private var deviceId: String = ""

    /**
     * Light mode as rendered by setIsOpen: 0 manual, 1 auto, 2 manual and auto.
     */
    private var m: Int = 0

    var txt_title: TextView? = null//标题

    var device_status: TextView? = null//设备状态
    var img_back: ImageView? = null
    internal var popupWindow: CameraConsolePopupWindow? = null
    internal var head_params_video: ParamsAndVideoHeaderCommonView? = null
    var txt_shipin_status: TextView? = null
    var line_wendu_ph: View? = null
    var re_wendu_history: RelativeLayout? = null
    var re_shipinguankan: RelativeLayout? = null
    var re_shiduan: RelativeLayout? = null
    var txt_wendu: TextView? = null
    var img_light_switch: ImageView? = null
    var txt_moshistatus: TextView? = null
    var img_open: TextView? = null
    var img_close: TextView? = null
    var re_gaowen_sheding: RelativeLayout? = null
    var re_diwen_sheding: RelativeLayout? = null

    var li: LinearLayout? = null
    var ptr: PtrFrameLayout? = null
    var loading: ImageView? = null
    var other_view: LinearLayout? = null
    var li_title: LinearLayout? = null

    var wendu_baojing: ImageView? = null

    /**
     * Whole degrees chosen in the picker; it is multiplied by 10 before sending.
     */
    internal var temp: Float = 0f//记录温度设置


    private var mode_status: Boolean = false


    /**
     * Polling loop: each message fetches device detail and reposts runnable after
     * Const.onlineStateIntervalTime. The loop runs until onDestroy removes the pending runnable.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            beginRequest()

            // Reposts the runnable, which sends the next message, so each tick schedules the one
            // after it.
            postDelayed(runnable,
                    Const.onlineStateIntervalTime)
        }
    }
    /**
     * Sends an empty message so that every tick runs through handleMessage on the handler's
     * thread.
     */
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            handler.sendMessage(Message())
        }
    }
    private var userPresenter: UserPresenter = UserPresenter(this)
    /**
     * These tags are passed as the last argument of deviceSet_hew_fishbowl and compared with
     * eventType in update, so a response can be matched to the set that caused it.
     */
    private var DEVICESET_LIGHT_SWITCH = "deviceSet_light_switch_success"//打开关闭灯状态
    private var DEVICESET_TEMPERATURE_WARN = "deviceSet_temperature_warn_success"//温度报警设置返回
    private var DEVICESET_LIGHT_MODE = "deviceSet_light_mode_success"//鱼缸灯光模式返回


    /**
     * 0 means off and any other value means on; it is read from the model and flipped locally
     * after a successful switch.
     */
    private var sw: Int = 0//是否是开灯
    private var tempOn: Int = 0
    /**
     * Mirrors temp_on from the device extra JSON; only the value 1 is shown as on.
     */
    private var pushCfg: Int = 0
    /**
     * Alarm bounds in degrees, after dividing the raw extra value by 10, e.g. raw 285 gives 28.5.
     */
    private var th: Double = 0.0
    private var tl: Double = 0.0
    /**
     * Time of the last successful light set; update skips redrawing the controls for responses
     * that come soon after it. Starting at 0 lets the first response redraw.
     */
    private var requestTime: Long = 0
    private var responseDataTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hew_fish_bowl)
        mApp = application as App
        // Registers this screen with the application; onDestroy clears it again.
        mApp!!.hewFishBowlUI = this
        // Must run before initData, because initData and the requests it starts use did.
        initIntentData()
        initView()
        initData()
    }

    private fun initData() {
        // Sends only the time zone (getTimeZone() times 100, e.g. 8 becomes 800) with an empty
        // tag, filling every other slot with -1 as the single-field calls below do.
        userPresenter.deviceSet_hew_fishbowl(did, -1, -1, -1, -1, -1, -1, null, MyTimeUtil.getTimeZone() * 100, "")
        threadStart()//开启线程
    }

    fun threadStart() {
        RequestUtil.threadStart(handler, runnable)
    }


    fun beginRequest() {
        // The result comes back in update as getdeviceinfosuccess or getdeviceinfofail; the user
        // id comes from shared preferences.
        userPresenter.getDeviceDetailInfo(did, EmptyUtil.getSp("id"))
    }

    private fun initView() {
        popupWindow = CameraConsolePopupWindow(this, this)

        // The animated loading image stays until the first response, when update hides it.
        Glide.with(applicationContext).load(R.drawable.smartconfig_loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(loading);

        img_right!!.setBackgroundResource(R.drawable.menu)
        img_right!!.visibility = View.VISIBLE
        line_wendu_ph!!.visibility=View.GONE

        BasePtr.setRefreshOnlyStyle(ptr)//设置只允许下拉刷新

        // Pull-to-refresh sends the same detail request as polling; update calls refreshComplete
        // on any response.
        ptr!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                beginRequest()
            }
        })


    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rearranges the header, title and content views for the new orientation.
        var statusHelper = ConfigStatusHelper(ptr, head_params_video, li_title, other_view, li)
        statusHelper.viewStatusSet(newConfig.orientation)
    }


    private fun initIntentData() {
        // The launcher must put a DeviceDetailModel under "detailModel"; if it is missing, the
        // cast of null to a non-null type throws.
        deviceDetailModel = intent.getSerializableExtra("detailModel") as DeviceDetailModel

        did = deviceDetailModel.did
        // The "id" extra is required too; a null from getStringExtra cannot be stored in this
        // non-null String.
        deviceId = intent.getStringExtra("id")
    }

    companion object {
        internal var intent: Intent? = null


        /**
         * Caches one Intent in the companion object, so every call after the first returns the
         * same object, built with the first caller's context.
         */
        fun createIntent(context: Context): Intent? {
            if (intent == null)
                intent = Intent(context, HewFishBowlActivity::class.java)

            return intent
        }
    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.img_back -> {
                this@HewFishBowlActivity.finish()
            }

            R.id.img_right -> {//菜单
                popupWindow!!.showAtLocation(p0, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            }

            //灯光开关
            R.id.img_light_switch -> {

                // Requests the opposite of the current state: sw 0 sends 1, anything else sends 0.
                // Local sw flips only when the DEVICESET_LIGHT_SWITCH response arrives.
                var tag = if (sw == 0) 1 else 0
                userPresenter.deviceSet_hew_fishbowl(did, -1, -1, -1, -1, tag, -1, null, -1, DEVICESET_LIGHT_SWITCH)

            }

            //时段设置
            R.id.re_shiduan -> {
                var intent = Intent(this, HewFishBowlPeriodActivity::class.java)
                intent.putExtra("title", getStringValue(R.string.lightshiduan))
                intent.putExtra("did", did)
                startActivity(intent)
            }

            //视频监控
            R.id.re_shipinguankan -> {
                var intent = Intent(this, CameraDeviceListActivity::class.java)
                intent.putExtra("title", getString(R.string.shipinguankan))
                intent.putExtra("did", did)
                startActivity(intent)
            }

            //温度历史
            R.id.re_wendu_history -> {
                var intent = Intent(this, ActivityTemperature::class.java)
                intent.putExtra("title", getStringValue(R.string.lishishuiwen))
                intent.putExtra("isPh", false)
                intent.putExtra("topValue", th.toString())
                intent.putExtra("bottomValue", tl.toString())
                intent.putExtra("dataType", StatisticalDataType.STATISTICAL_DATA_TYPE_TEMPERATURE)
                intent.putExtra("did", did)
                startActivity(intent)
            }

            //高温设置
            R.id.re_gaowen_sheding -> {
                // Opens the picker at the current high bound with an empty title; the text view's
                // id tells setWenDu which bound it is editing.
                this@HewFishBowlActivity.setWenDu("", this.findViewById(R.id.txt_wendu_sheding_high) as TextView
                        , th)
            }
            R.id.re_diwen_sheding -> {
                this@HewFishBowlActivity.setWenDu("", this.findViewById(R.id.txt_wendu_sheding_low) as TextView
                        , tl)
            }
            //温度推送
            R.id.wendu_baojing -> {
                // pushCfg 1 sends 0 and any other value sends 1; both bound slots get -1.0, and
                // success leads to a re-fetch in update.
                var tag = if (pushCfg == 1) 0 else 1

                userPresenter.setHewFishbowlExtra(deviceId, -1.0, -1.0, tag)
            }


            R.id.pick_Delete -> {//删除设备
                popupWindow?.dismiss()
                // Type 4 shows the delete confirmation; its OK button calls deleteDevice.
                showAlertDialog(getString(R.string.tips), null, 4, null)
            }
            R.id.pick_share -> {//分享

                popupWindow?.dismiss()
            }
            R.id.pick_upgrade -> {//固件更新
                if (deviceDetailModel == null)
                    return
                popupWindow?.dismiss()
                var intent = Intent(this, VersionUpdateActivity::class.java)
                intent.putExtra("version", deviceDetailModel.ver)
                intent.putExtra("did", did)
                // Fixed device type passed to the firmware update screen along with the current
                // version.
                intent.putExtra("deviceType", "S03")
                startActivity(intent);
            }
            R.id.tvUpdate -> {//重命名
                if (deviceDetailModel == null)
                    return
                popupWindow?.dismiss()
                var view = LayoutInflater.from(this).inflate(R.layout.edit_view, null)
                var text = view.findViewById(R.id.editIntPart) as EditText
                val title = getString(R.string.nickname)
                // Type 3 is the rename dialog; the EditText is passed in so the OK handler can
                // read it.
                showAlertDialog(title, view, 3, text)
            }

            R.id.pick_feedback -> {
                popupWindow?.dismiss()
                var intent = Intent(this, FeedbackActivity::class.java)
                intent.putExtra("device_type", 3)
                startActivity(intent)
            }

            R.id.camera_cancel -> {//取消caremro操作视图
                popupWindow?.dismiss()
            }
            R.id.img_open, R.id.img_close -> {//开自动/手动...
                // m 0 requests 1, while 1 or 2 requests 0; the success branch in update then flips
                // m locally.
                var tag = if (m == 0) 1 else 0
                userPresenter.deviceSet_hew_fishbowl(did, -1, -1, -1, tag, -1, -1, null, -1, DEVICESET_LIGHT_MODE)
            }

        }
    }

    /**
     * 设置温度
     */
    private fun setWenDu(title: String, textView: TextView, mNewTempValue: Double) {
        // Seeded with the full current bound while the picker shows it truncated. For example, th
        // 28.5 shows as 28, but pressing OK without moving the picker sends 285.
        this@HewFishBowlActivity.temp = mNewTempValue.toFloat()
        var context: Context = this
        val mNumberPickerTemp = NumberPicker(context)


        mNumberPickerTemp.minValue = 0
        // The picker only offers whole degrees from 0 to 35.
        mNumberPickerTemp.maxValue = 35
        mNumberPickerTemp.value = mNewTempValue.toInt()
        mNumberPickerTemp.setOnValueChangedListener { numberPicker, i, i1 -> this@HewFishBowlActivity.temp = i1.toFloat() }


        val alertDialog = AlertDialog.Builder(context).setTitle(title)
                .setView(mNumberPickerTemp).setPositiveButton(getString(R.string.ok), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
        alertDialog.show()


        // The listener is set after show() and replaces the builder's null one, so the dialog
        // stays open when validation fails and closes only through dismiss below.
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)


        positiveButton.setOnClickListener {
            // The high bound must be strictly above tl and the low bound strictly below th. For
            // example, with tl at 20, choosing 20 as high is rejected.
            when (textView.id) {
                R.id.txt_wendu_sheding_high,
                R.id.re_gaowen_sheding ->


                    if (temp <= tl) {
                        MAlert.alert(this@HewFishBowlActivity.getString(R.string.high_tem_error))
                        return@setOnClickListener
                    }

                R.id.txt_wendu_sheding_low,
                R.id.re_diwen_sheding ->
                    if (temp >= th) {
                        MAlert.alert(this@HewFishBowlActivity.getString(R.string.low_tem_error))
                        return@setOnClickListener
                    }
            }
            // Converts to the device's tenths, e.g. 26 becomes 260.
            when (textView.id) {
                R.id.txt_wendu_sheding_high,
                R.id.re_gaowen_sheding ->
                    setHighOrLow(true, temp * 10)

                R.id.txt_wendu_sheding_low,
                R.id.re_diwen_sheding ->
                    setHighOrLow(false, temp * 10)
            }

            alertDialog.dismiss()
        }

    }

    /**
     * The low bound goes in the second slot and the high bound in the third, with -1 filling the
     * rest as in the push toggle.
     */
    private fun setHighOrLow(isHigh: Boolean, temp: Float) {
        if (isHigh)
            userPresenter.setHewFishbowlExtra(deviceId, -1.0, temp.toDouble(), -1)
        else
            userPresenter.setHewFishbowlExtra(deviceId, temp.toDouble(), -1.0, -1)
    }


    /**
     * 弹出提示窗口
     *
     * @param title
     * @param view
     * @param type
     * @param edit
     */
    @SuppressLint("HandlerLeak", "WrongViewCast")
    fun showAlertDialog(title: String, view: View?, type: Int, edit: EditText?) {


        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)

        // Types 1 to 3 require a non-null edit, because edit!! throws otherwise.
        if (type == 1 || type == 2 || type == 3) {
            edit!!.hint = title
            builder.setView(view)
        } else if (type == 4) {//删除设备
            builder.setMessage(getString(R.string.make_sure_delete))

        } else if (type == 5 || type == 6) {
            builder.setView(view)
        }


        // Only types 4 (delete) and 3 (rename) act on OK; other types just close.
        builder.setPositiveButton(getString(R.string.ok)) { di, i ->

            when (type) {

                4 -> userPresenter.deleteDevice(deviceId, EmptyUtil.getSp("id"))
                3 ->//修改名字
                    if (edit!!.text.toString() == "") {
                        MAlert.alert(getString(R.string.device_name_empty))
                    } else {
                        userPresenter.updateDeviceName(deviceId, edit.text.toString(), "", "", "", "", -1, -1)
                    }

            }
        }


        builder.setNegativeButton(getString(R.string.cancel)) { di, i -> }.create()
        builder.show()

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the camera state refreshes after returning from other screens.
        queryChildCamera()
    }


    private fun queryChildCamera() {
        head_params_video!!.setActivity(this, txt_shipin_status)
        userPresenter.cameraQuery(EmptyUtil.getSp("id"), did, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending runnable and messages, which ends the polling loop; without this it
        // would keep running after the screen closes.
        handler.removeCallbacksAndMessages(null)
        mApp!!.hewFishBowlUI = null
    }


    /**
     * 防止全屏下按返回键关闭应用
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape (full-screen video), back returns to portrait instead of closing;
            // returning false means the base handler never sees this key.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横屏时切回竖屏
                head_params_video!!.setPortrait()
            } else {
                finish()
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun update(p0: Observable?, data: Any?) {
        // The refresh and loading indicators are reset for every response, even one that turns out
        // empty.
        var entity = handlerError(data)
        ptr!!.refreshComplete()
        setLoadingIsVisible(false)

        if (isEmpty(entity))
            return

        if (entity.code != 0) {
            MAlert.alert(entity.msg)
        } else {
            val eventType = entity.eventType
            if (eventType == UserPresenter.getdeviceinfosuccess) {

                deviceDetailModel = entity.data as DeviceDetailModel
                isConnect = "0" == deviceDetailModel.is_disconnect
                DeviceStatusShow.setDeviceStatus(this, device_status, deviceDetailModel.is_disconnect)

                setDeviceNickName()
                responseDataTime = System.currentTimeMillis()
                // Measured from the last local light set. If a poll lands within
                // Const.updateUITimeInterval of that set, only the title and status refresh, so
                // the fresh local state is not replaced by older device data.
                var responseTime = responseDataTime - requestTime
                LogUtils.v("response", "get Data time" + responseTime)
                //距上次设置请求的时间小于所设间隔则不更新,否则更新
                if (responseTime < Const.updateUITimeInterval) {
                    LogUtils.v("response", "get Data time:" + responseTime + "_dont need update")
                } else {

                    // Each pair first copies a value from the model into its field and then
                    // renders it, so the order within each pair matters.
                    getLightMode()//模式
                    setIsOpen()

                    getLightSwitch()//打开关闭灯状态
                    setLightSwitch()

                    getTemperaturePushStatus()//温度报警是否设置
                    setTemperaturePushStatus()

                    getTemTh()
                    setTemTh()

                    getTemTl()
                    setTemTl()

                    setData()//页面需要展示数据
                }


            } else if (eventType == UserPresenter.getdeviceinfofail) {
                //获取失败时不处理
            } else if (eventType == DEVICESET_LIGHT_MODE) {
                // The device accepted the change, so the mode flips locally and requestTime holds
                // off the next poll.
                MAlert.alert(entity.data)
                requestTime = System.currentTimeMillis()
                m = if (m == 0) 1 else 0
                setIsOpen()

            } else if (eventType == UserPresenter.cameraQuery_success) {
                // Cast to a camera list; only its first entry is used.
                arrayList = entity.data as ArrayList<DeviceListBean>
                if (arrayList.size > 0) {
                    chirdDid = arrayList[0].slave_did
                    pass = arrayList[0].slave_pwd
                    if (chirdDid != null) {

                        // A camera record with an empty did is shown as a failed connection rather
                        // than as no camera.
                        if (chirdDid != "") {
                            head_params_video!!.setCameraDidAndPassword(chirdDid, pass)
                            head_params_video!!.setDisConnect(VideoValueStatus.VIDEO_CONNECT_ING)
                            head_params_video!!.connectCamera()
                        } else {
                            head_params_video!!.setDisConnect(VideoValueStatus.VIDEO_CONNECT_FAIL)
                        }
                    } else {
                        head_params_video!!.setDisConnect(VideoValueStatus.VIDEO_NO_CAMERA)
                    }
                } else {
                    // With no linked camera, any open video is closed.
                    head_params_video!!.closeVideo()
                    head_params_video!!.setDisConnect(VideoValueStatus.VIDEO_NO_CAMERA)
                }
            } else if (eventType == UserPresenter.cameraQuery_fail) {
                head_params_video!!.setDisConnect(VideoValueStatus.VIDEO_NO_CAMERA)
                MAlert.alert(entity.msg)
            } else if (eventType == UserPresenter.deleteDevice_success) {
                MAlert.alert(entity.data)
                // Refreshes the device lists on other screens before this one closes.
                refreshDeviceList()
                this@HewFishBowlActivity.finish()

            } else if (eventType == UserPresenter.update_devicename_success) {
                MAlert.alert(entity.data)
                refreshDeviceList()
                // Re-fetches detail so the title shows the new name.
                beginRequest()
            } else if (eventType == DEVICESET_LIGHT_SWITCH) {

                MAlert.alert(entity.data)
                requestTime = System.currentTimeMillis()
                // Flipped only after the device confirms, matching the request sent in onClick.
                sw = if (sw == 1) 0 else 1
                setLightSwitch()

            } else if (eventType == DEVICESET_TEMPERATURE_WARN) {
                //翻转推送配置的第1位
                pushCfg = pushCfg xor Math.pow(2.0, 1.0).toInt()
                setTemperaturePushStatus()
            } else if (eventType == userPresenter.setHewFishbowlExtra_SUCEESS) {

                MAlert.alert(entity.data)
                // Re-fetches so th, tl and pushCfg are read back from the device extra;
                // requestTime is not touched here, so this response redraws the controls.
                beginRequest()
            } else if (eventType == userPresenter.setHewFishbowlExtra_FAIL) {
                MAlert.alert(entity.msg)
            }
        }
    }


    private fun getLightMode() {
        //模式
        m = deviceDetailModel.m

    }


    //低温
    private fun setTemTl() {
        val txt_wendu_sheding_low = this.findViewById(R.id.txt_wendu_sheding_low) as TextView
        txt_wendu_sheding_low.text = tl.toString() + "°C"
    }

    //高温
    private fun setTemTh() {
        val txt_wendu_sheding_high = this.findViewById(R.id.txt_wendu_sheding_high) as TextView
        txt_wendu_sheding_high.text = th.toString() + "°C"
    }

    //低温
    private fun getTemTl() {
        // extra must be a JSON string, or JSONObject throws. A missing key leaves the previous
        // value in place.
        val json = JSONObject(deviceDetailModel.extra)
        if (json.has("temp_l")) {
            tl = json.getDouble("temp_l") / 10.0
        }
    }

    //高温
    private fun getTemTh() {
        val json = JSONObject(deviceDetailModel.extra)
        if (json.has("temp_h")) {
            th = json.getDouble("temp_h") / 10.0
        }
    }

    private fun setTemperaturePushStatus() {//设置温度推送
        // Only exactly 1 shows the on icon; every other value shows off.
        if (pushCfg == 1) {
            wendu_baojing!!.setBackgroundResource(R.drawable.kai)
        } else {
            wendu_baojing!!.setBackgroundResource(R.drawable.guan)
        }
    }

    private fun getTemperaturePushStatus() {//获取温度推送状态
        val json = JSONObject(deviceDetailModel.extra)
        if (json.has("temp_on")) {
            pushCfg = json.getInt("temp_on")
        }
    }

    private fun setLightSwitch() {
        if (sw == 0) {
            img_light_switch!!.setBackgroundResource(R.drawable.guan)
            val txt_light_switch_status = this.findViewById(R.id.txt_light_switch_status) as TextView
            txt_light_switch_status.text = getStringValue(R.string.fish_bowl_light_off)
        } else {
            img_light_switch!!.setBackgroundResource(R.drawable.kai)
            val txt_light_switch_status = this.findViewById(R.id.txt_light_switch_status) as TextView
            txt_light_switch_status.text = getStringValue(R.string.fish_bowl_light_open)
        }

    }

    private fun getLightSwitch() {
        //是否是开灯
        sw = deviceDetailModel.sw
    }

    private fun refreshDeviceList() {
        // Refreshes whichever device-list screens are currently registered with the application.
        if (mApp!!.mXiaoLiUi != null)
            mApp!!.mXiaoLiUi.getDeviceList()
        if (mApp!!.mDeviceUi != null)
            mApp!!.mDeviceUi.getDeviceList()
    }

    fun setData() {
        isConnect = "0" == deviceDetailModel.is_disconnect
        DeviceStatusShow.setDeviceStatus(this, device_status, deviceDetailModel.is_disconnect)
        //温度
        txt_wendu!!.text = "" + java.lang.Double.parseDouble(deviceDetailModel.t) / 10 +
                "℃"

    }


    @SuppressLint("SetTextI18n")
    private fun setIsOpen() {
        // Tags mark the button whose mode is active; both are reset first, so with m 2 neither is
        // tagged.
        mode_status = this.m == 1
        img_open!!.tag = false
        img_close!!.tag = false
        img_open!!.text = getString(R.string.mode_shoudong)
        img_close!!.text = getString(R.string.mode_zidong)

        // img_open carries the manual label and img_close the auto label. In auto mode the auto
        // drawable is on, the manual one off, and img_close is tagged.
        if (m == 1) {//自动模式
            val nav_up = resources.getDrawable(R.drawable.mode_zidong_kai)
            val nav_up1 = resources.getDrawable(R.drawable.mode_shoudong_guan)
            nav_up.setBounds(0, 0, nav_up.minimumWidth, nav_up.minimumHeight)
            nav_up1.setBounds(0, 0, nav_up1.minimumWidth, nav_up1.minimumHeight)
            img_open!!.setCompoundDrawables(null, nav_up1, null, null)//只使用上方图片
            img_close!!.setCompoundDrawables(null, nav_up, null, null)
            img_close!!.tag = true
            txt_moshistatus!!.text = getString(R.string.current_mode) + getString(R.string.auto)
        } else if (m == 0) {
            img_open!!.tag = true
            val nav_up = resources.getDrawable(R.drawable.mode_zidong_guan)
            val nav_up1 = resources.getDrawable(R.drawable.mode_shoudong_kai)
            nav_up.setBounds(0, 0, nav_up.minimumWidth, nav_up.minimumHeight)
            nav_up1.setBounds(0, 0, nav_up1.minimumWidth, nav_up1.minimumHeight)
            img_open!!.setCompoundDrawables(null, nav_up1, null, null)
            img_close!!.setCompoundDrawables(null, nav_up, null, null)
            txt_moshistatus!!.text = getString(R.string.current_mode) + getString(R.string.manual)
        } else if (m == 2) {


            val nav_up = resources.getDrawable(R.drawable.mode_zidong_kai)
            val nav_up1 = resources.getDrawable(R.drawable.mode_shoudong_kai)

            nav_up.setBounds(0, 0, nav_up.minimumWidth, nav_up.minimumHeight)
            nav_up1.setBounds(0, 0, nav_up1.minimumWidth, nav_up1.minimumHeight)

            img_open!!.setCompoundDrawables(null, nav_up1, null, null)
            img_close!!.setCompoundDrawables(null, nav_up, null, null)

            txt_moshistatus!!.text = getString(R.string.current_mode) + getString(R.string.manual_and_auto)
        }
    }

    private fun setDeviceNickName() {
        // Runs for every detail response, including ones that skip the rest of the redraw.
        txt_title!!.text = deviceDetailModel.device_nickname
    }

    /**
     * update calls this with false on every response to hide the loading image.
     */
    fun setLoadingIsVisible(isVisible: Boolean) {
        if (isVisible) {
            loading!!.visibility = View.VISIBLE
        } else {
            loading!!.visibility = View.GONE
        }
    }

}
