/*
 * Shows and controls a pond feeder and its linked camera. Device detail is fetched through
 * UserPresenter, both on a repeating poll and on pull-to-refresh; results come back to update() as
 * an Observer, which then refreshes the connection state, feed duration, push-tip bit and feeding
 * progress. A one-second Timer counts down to the next feed and posts to timerHandler, which
 * redraws the status line on the main thread; a second timer animates the progress bar after a
 * manual-feed command is accepted. Setting changes go out through deviceSet_pondFeeder, each
 * tagged with an event-type string so update() can tell the replies apart. The camera found by
 * cameraQuery is driven through VideoHelper and CHD_Client for streaming, snapshots, recording,
 * audio and push-to-talk, and onDestroy tears down the poll loop, the timers and the camera link.
 */
package dalnovex.xiaoli.jiarebang.device.pondfeeder

import ChirdSdk.Apis.st_DateInfo
import ChirdSdk.CHD_Client
import ChirdSdk.StreamView

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.itboye.pondteam.base.BaseTwoActivity
import com.itboye.pondteam.bean.DeviceDetailModel
import com.itboye.pondteam.bean.DeviceListBean
import com.itboye.pondteam.custom.ptr.BasePtr
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.Const
import com.itboye.pondteam.utils.DeviceStatusShow
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.MyTimeUtil
import com.itboye.pondteam.utils.loadingutil.MAlert

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import java.lang.reflect.Type
import java.util.Observable
import java.util.Observer
import java.util.Timer
import java.util.TimerTask

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.beans.FeederWeiShiModel
import dalnovex.xiaoli.jiarebang.custom.FeederProgress
import dalnovex.xiaoli.jiarebang.custom.LoweRelaLayout
import dalnovex.xiaoli.jiarebang.device.FeedbackActivity
import dalnovex.xiaoli.jiarebang.device.VersionUpdateActivity
import dalnovex.xiaoli.jiarebang.device.camera.CameraDeviceListActivity
import dalnovex.xiaoli.jiarebang.device.jinligang.VideoHelper
import dalnovex.xiaoli.jiarebang.device.jinligang.VideoInterface
import dalnovex.xiaoli.jiarebang.device.weishiqi.FeederCustomTime
import dalnovex.xiaoli.jiarebang.utils.DeviceType
import dalnovex.xiaoli.jiarebang.utils.FileOperateUtil
import dalnovex.xiaoli.jiarebang.utils.RequestUtil
import dalnovex.xiaoli.jiarebang.utils.loadingutil.CameraConsolePopupWindow

/**
 * Gets camera callbacks through VideoInterface, presenter results through Observer, and
 * press-and-hold events for the talk button through OnTouchListener.
 */
class PondFeederDetailActivity : BaseTwoActivity(), VideoInterface, Observer, View.OnTouchListener {
    /**
     * True only when the last device detail had is_disconnect equal to "0". It gates every
     * device-setting click through getIsConnect and picks the offline branch in timerTask.
     */
    var isConnect = false
    /**
     * Screen height divided by width, set in initScreen and again on each switch to landscape.
     */
    internal var ratioW2H = 1.5f
    /**
     * Repeat interval in milliseconds for timerTask, the countdown tick.
     */
    private var period: Long = 1000
    /**
     * Set when the screen is landscape. setDisplayMode reads it before the full-screen click flips
     * it, and onConfigurationChanged also sets it.
     */
    private var isLan = false
    /**
     * Seconds until the next automatic feed. It is seeded from deviceDetailModel.fcd and counted
     * down by timerTask; a value of -1 or less shows the "set feed period first" text instead of a
     * countdown.
     */
    private var feedTime: Int = 0
    /**
     * Id and password of the first camera returned by cameraQuery. They are passed to
     * VideoHelper.connectDevice, and chirdDid is also used for the audio-support check.
     */
    var chirdDid = ""
    var chirdPsw = ""
    internal var popupWindow: CameraConsolePopupWindow? = null
    internal var mTimer: Timer? = null
    var mClient: CHD_Client? = null
    var mVideoHelper: VideoHelper? = null
    var mStreamView: StreamView? = null

    internal var width: Float = 0f
    internal var height: Float = 0f
    private lateinit var mApp: App
    var deviceDetailModel = DeviceDetailModel()
    private var arrayList: ArrayList<DeviceListBean>? = null
    private var imagePath = ""
    var did = ""
    var userPresenter = UserPresenter(this)
    /**
     * These four tags go in as the last argument of deviceSet_pondFeeder and come back as
     * entity.eventType, which lets update() tell mode, duration, tip and manual-feed replies
     * apart.
     */
    private val FEEDER_PART_REQUEST = "feeder_part_request"
    private val FEEDER_MODE_REQUEST = "feeder_mode_request"
    private val FEEDER_DONGTAI_TIPS = "feeder_dongtaitishi_request"
    private val FEEDER_MANUAL_FEED = "feeder_manaual_feed"
    private var m: Int = 0
    private var push_cfg: Int = 0
    /**
     * Bit 0 holds the dynamic-tips switch. It is loaded from push_cfg on a full refresh and
     * flipped locally before the change is sent.
     */
    private var push_cfgTemp: Int = 0
    /**
     * requestTime is stamped whenever a setting change is accepted. update() compares it with the
     * next detail response to decide whether to skip the field refresh.
     */
    private var responseDataTime: Long = 0
    private var requestTime: Long = 0
    /**
     * Two progress views show the same state: the second is only visible in landscape. Both take
     * fc as their max.
     */
    var mProgressView: FeederProgress? = null
    var mProgressView2: FeederProgress? = null
    /**
     * 1 while a manual feed runs, 0 otherwise. It selects the branches in timerTask, setFeedStatus
     * and startTimerTask.
     */
    private var ws: Int = 0
    /**
     * Feed duration value from the device. The picker offers 0 to 20, and the value is also the
     * max of both progress views.
     */
    private var fc: Int = 0
    /**
     * Feeding plan parsed from deviceDetailModel.fp. It stays uninitialized when fp is empty or
     * cannot be parsed, until the custom-time row sets it to an empty list.
     */
    lateinit var arTemp: ArrayList<FeederWeiShiModel>

    private lateinit var timerBtnProgress: Timer
    private lateinit var timerTaskBtnPro: TimerTask

    var img_right: ImageView? = null
    var img_back: ImageView? = null
    var txt_title: TextView? = null
    var device_status: TextView? = null
    var txt_weishimode_choose_value: TextView? = null
    var txt_weishi_single_value: TextView? = null
    internal var li_title: LinearLayout? = null
    internal var img_voice: ImageView? = null
    internal var img_video: ImageView? = null
    internal var img_camera: ImageView? = null
    var img_quanping: ImageView? = null
    var img_dongtaitishi: ImageView? = null
    internal var img_audio: ImageView? = null
    var video_progress: ProgressBar? = null
    var re_weishi_single:RelativeLayout? = null
    var re_weishimode_choose:RelativeLayout? = null
    var re_zidingyisetting:RelativeLayout? = null
    var re_feeder_shipinguankan: RelativeLayout? = null
    var re_toushi_distance: RelativeLayout? = null

    /**
     * Created anew by every showAlert call. update() reads its value when the duration reply
     * arrives, so it holds whatever the last dialog left.
     */
    private lateinit var numberPicker: NumberPicker
    /**
     * Manual-feed progress step, raised by 1 each second by timerBtnProgress and reset to 0 when
     * the feed ends.
     */
    internal var fi: Float = 0f
    var loading: ImageView? = null

    /**
     * Pull-to-refresh shows the loading image and requests device detail. update() completes the
     * refresh and hides the image for every result.
     */
    internal var ptrHandler: PtrDefaultHandler = object : PtrDefaultHandler() {
        override fun onRefreshBegin(frame: PtrFrameLayout) {
            if (deviceDetailModel == null) {
                return
            }
            setLoadingIsVisible(true)
            beginRequest()
        }
    }

    /**
     * Runs on the Timer's background thread and touches no views; it only updates feedTime and
     * passes ws, or -1 when offline, to timerHandler. With ws 0 and fcd 3600, feedTime goes 3599,
     * 3598 and so on down to 0, then reloads to 3600. While ws is 1 the countdown is held at fcd.
     */
    internal var timerTask: TimerTask = object : TimerTask() {
        override fun run() {
            val message = Message()

            if (isConnect) {
                message.arg1 = ws
                when (ws) {
                    0 -> if (--feedTime <= 0)
                        feedTime = deviceDetailModel.fcd
                    1 -> feedTime = deviceDetailModel.fcd
                }
            } else {
                message.arg1 = -1
            }
            timerHandler.sendMessage(message)
        }
    }

    /**
     * Created while the activity is built, so it handles messages on the main thread. arg1 -1
     * shows offline, 0 shows the countdown, 2 redraws the progress and 3 marks the end of a manual
     * feed before redrawing.
     */
    internal var timerHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.arg1) {
                -1 -> {
                    val txt_feeder_status = findViewById(R.id.txt_feeder_status) as TextView
                    txt_feeder_status.text = Html.fromHtml(this@PondFeederDetailActivity.getString(R.string.current_status) + "<font color='" + resources.getColor(R.color.main_green) + "'>" + getString(R.string.connect_device_offline) + "</font>")
                }
                // A feedTime of -1 or below means the device reported no feed period, so a prompt
                // replaces the countdown.
                0 -> if (feedTime <= -1) {
                    val txt_feeder_status = findViewById(R.id.txt_feeder_status) as TextView
                    txt_feeder_status.text = getString(R.string.set_feed_timeperiod_at_first)
                } else {
                    val txt_feeder_status = findViewById(R.id.txt_feeder_status) as TextView
                    // The countdown text is feedTime formatted by MyTimeUtil.calculateSeconds and
                    // inserted into the feeder_will_ template.
                    txt_feeder_status.text = Html.fromHtml(String.format(getString(R.string.feeder_will_), MyTimeUtil.calculateSeconds(feedTime)))
                }

                2 -> setFeedStatus()
                3 -> {
                    responseDataTime = System.currentTimeMillis()
                    setFeedStatus()
                }
            }
        }
    }
    /**
     * Together with handler this forms the poll loop. The runnable posts an empty message, handler
     * requests detail and posts the runnable again; threadStart hands both to RequestUtil to start
     * it.
     */
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            println(Const.intervalTime.toString() + "间隔时间")
            handler.sendMessage(Message())
        }
    }
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Polling loop: each message fetches device details and schedules the next run after
            // Const.onlineStateIntervalTime. onDestroy removes the pending runnable and message
            // to stop it.
            beginRequest()
            postDelayed(this@PondFeederDetailActivity.runnable, Const.onlineStateIntervalTime)
        }
    }

    /**
     * Every presenter result lands here. The refresh and the loading image are finished first,
     * whatever the outcome, and then a zero code is dispatched on eventType.
     */
    override fun update(observable: Observable?, data: Any?) {
        val entity = handlerError(data)
        val ptr = findViewById(R.id.ptr) as PtrFrameLayout
        ptr.refreshComplete()
        setLoadingIsVisible(false)
        if (!isEmpty(entity)) {
            if (entity!!.code != 0) {
                MAlert.alert(entity.msg)
            } else {
                val eventType = entity.eventType
                if (eventType == UserPresenter.getdeviceinfosuccess) {
                    deviceDetailModel = entity.data as DeviceDetailModel
                    // Only "0" counts as online; any other value, null included, leaves the device
                    // treated as offline.
                    isConnect = deviceDetailModel.is_disconnect == "0"
                    DeviceStatusShow.setDeviceStatus(this@PondFeederDetailActivity, device_status, deviceDetailModel.is_disconnect)
                    setDeviceNickName()
                    responseDataTime = System.currentTimeMillis()
                    val responseTime = responseDataTime - requestTime
                    LogUtils.v("response", "get Data time$responseTime")
                    // A response arriving within Const.updateUITimeInterval of the last accepted
                    // setting change skips the field refresh. This keeps the values just applied
                    // locally (m, fc, ws, push_cfgTemp) from being replaced by this response.
                    // Connection state, status and nickname above are still updated.
                    if (responseTime < Const.updateUITimeInterval) {
                        LogUtils.v("response", "get Data time:$responseTime" + "_dont need update")
                        return
                    }
                    // Order matters: getNextFeedTime reseeds the countdown, getFeedStatus loads ws
                    // and fc before setSinglePiece and setFeedStatus draw them, and getDynamicTips
                    // loads the bit that setDynamicTips shows.
                    if (deviceDetailModel != null) {
                        getNextFeedTime()
                        getSelfPeriodData()
                        setMode()
                        getFeedStatus()
                        setSinglePiece()
                        getDynamicTips()
                        setDynamicTips()
                        setFeedStatus()
                    }
                } else if (eventType == UserPresenter.getdeviceinfofail) {
                    MAlert.alert(entity.msg)
                } else if (eventType == UserPresenter.deviceSet_pond_feeder_success) {
                    MAlert.alert(entity.data)
                } else if (eventType == UserPresenter.deviceSet_pond_feeder_fail) {
                    MAlert.alert(entity.msg)
                } else if (eventType == FEEDER_MODE_REQUEST) {
                    MAlert.alert(entity.data)
                    requestTime = System.currentTimeMillis()
                    m = delayHours
                    setMode()
                } else if (eventType == FEEDER_PART_REQUEST) {
                    // fc takes the picker's value as it is when the reply arrives, not the value
                    // read when the request was sent.
                    requestTime = System.currentTimeMillis()
                    fc = numberPicker.value
                    MAlert.alert(entity.data)
                    setSinglePiece()
                } else if (eventType == FEEDER_DONGTAI_TIPS) {
                    // push_cfgTemp was already flipped in onClick before sending, so the switch
                    // icon is only redrawn once the device confirms.
                    MAlert.alert(entity.data)
                    requestTime = System.currentTimeMillis()
                    setDynamicTips()
                } else if (eventType == UserPresenter.update_devicename_success) {
                    beginRequest()
                } else if (eventType == UserPresenter.deleteDevice_success) {
                    this@PondFeederDetailActivity.finish()
                } else if (eventType == UserPresenter.cameraQuery_success) {
                    // Only the first camera is used. It connects only if the client is not yet
                    // connected; an empty list or an already connected client both fall through to
                    // disconnect and show the video as closed.
                    arrayList = entity.data as java.util.ArrayList<DeviceListBean>
                    if (arrayList!!.size > 0) {
                        if (!mVideoHelper!!.mClient!!.isConnect()) {
                            chirdDid = arrayList!![0].slave_did!!
                            chirdPsw = arrayList!![0].slave_pwd!!
                            connectChirdCamera()
                            return
                        }
                    }
                    mVideoHelper!!.mClient!!.disconnectDevice()
                    setCameraOpen(false)
                    setVideoCurrentTextStatus(getString(R.string.video_disconnect))
                } else if (eventType == UserPresenter.cameraQuery_fail) {
                    MAlert.alert(entity.data)
                } else if (eventType == FEEDER_MANUAL_FEED) {
                    // ws flips only on the server's confirmation. The progress timer then counts
                    // fi up while ws is 1, or winds it down once ws is 0.
                    requestTime = System.currentTimeMillis()
                    MAlert.alert(entity.data)
                    ws = if (ws == 0) 1 else 0
                    // Each accepted command replaces timerBtnProgress with a new one and its own task.
                    startTimerTask()
                }
            }
        }
    }

    /**
     * Loads the feed state and duration from the latest detail and resizes both progress views to
     * the new duration.
     */
    private fun getFeedStatus() {
        ws = deviceDetailModel.ws
        fc = deviceDetailModel.fc
        mProgressView!!.max = fc
        mProgressView2!!.max = fc
    }

    /**
     * ws 0 resets both bars to 0 with state type 0. ws 1 shows the manual-feeding text and draws
     * fi with state type 2; other ws values draw nothing.
     */
    private fun setFeedStatus() {

        when (ws) {
            0 -> setProgressStatus(0f, 0)
            1 -> {
                val txt_feeder_status = findViewById(R.id.txt_feeder_status) as TextView
                txt_feeder_status.text = Html.fromHtml(this@PondFeederDetailActivity.getString(R.string.current_status) + "<font color='" + resources.getColor(R.color.main_green) + "'>" + getString(R.string.toushi_manual_ing) + "</font>")
                setProgressStatus(fi, 2)
            }

        }
    }

    /**
     * A view is only updated when progress does not exceed its max. With max 10, a progress of 11
     * leaves that view unchanged.
     */
    private fun setProgressStatus(progress: Float, stateType: Int) {

        if (mProgressView!!.max >= progress) {
            mProgressView!!.progress = progress
            mProgressView!!.setStateType(stateType)
        }
        if (mProgressView2!!.max >= progress) {
            mProgressView2!!.progress = progress
            mProgressView2!!.setStateType(stateType)
        }


    }

    /**
     * Reseeds the countdown from the device's fcd on every full refresh.
     */
    private fun getNextFeedTime() {
        feedTime = deviceDetailModel.fcd
    }

    private fun getDynamicTips() {
        push_cfgTemp = deviceDetailModel.push_cfg
    }

    //解析设备返回的喂食计划
    private fun getSelfPeriodData() {
        // Empty or missing fp keeps the old arTemp, and a parse failure is swallowed the same way.
        // A plan is only replaced after a successful parse.
        if (deviceDetailModel.fp == null || "" == deviceDetailModel.fp) {
            return
        }
        val type: Type = object : TypeToken<ArrayList<FeederWeiShiModel>>() {}.type
        try {
            arTemp = Gson().fromJson(deviceDetailModel.fp, type) as ArrayList<FeederWeiShiModel>
        } catch (e: Exception) {
        }

    }

    /**
     * Posts to the UI thread so the video callbacks can call it. The current_status label is
     * prefixed only when value does not already contain it.
     */
    private fun setVideoCurrentTextStatus(value: String) {
        runOnUiThread {
            if (value.contains(getString(R.string.current_status))) {
                val txt_shipin = findViewById(R.id.txt_shipin) as TextView
                txt_shipin.text = Html.fromHtml(this@PondFeederDetailActivity.getString(R.string.shipinguankan)
                        + "<br/><font color='#F49636'>"
                        + "$value</font>")
            } else {
                val txt_shipin = findViewById(R.id.txt_shipin) as TextView
                txt_shipin.text = Html.fromHtml(this@PondFeederDetailActivity.getString(R.string.shipinguankan)
                        + "<br/><font color='#F49636'>"
                        + getString(R.string.current_status) + "$value</font>")
            }
        }


    }

    private fun setDeviceNickName() {
        txt_title!!.text = deviceDetailModel.device_nickname
    }

    /**
     * Math.pow(2.0, 0.0) is 1, so this tests bit 0 of push_cfgTemp: 5 gives 1 and shows kai, 4
     * gives 0 and shows guan.
     */
    private fun setDynamicTips() {

        if ((push_cfgTemp and Math.pow(2.0, 0.0).toInt()).toDouble() == Math.pow(2.0, 0.0)) {
            img_dongtaitishi!!.setBackgroundResource(R.drawable.kai)
        } else {
            img_dongtaitishi!!.setBackgroundResource(R.drawable.guan)
        }
    }


    /**
     * Always shows the custom mode label and enables the custom-time and duration rows, whatever m
     * holds.
     */
    private fun setMode() {
        txt_weishimode_choose_value!!.text = getString(R.string.feeder_custom)
        (findViewById(R.id.txt_zidingyisetting) as TextView).setTextColor(resources.getColor(R.color.gray_6c7bb))
        re_zidingyisetting!!.isEnabled = true
        (findViewById(R.id.txt_zidingyisetting) as TextView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.weishiqizidingyi_green,0,0,0)
        re_weishi_single!!.isEnabled = true
        (findViewById(R.id.txt_weishi_single) as TextView).setTextColor(resources.getColor(R.color.gray_6c7bb))
        (findViewById(R.id.txt_weishi_single) as TextView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.weishicount_single,0,0,0)
    }

    /**
     * Shows fc in the feeder_duration text and makes fc the max of both progress bars, so progress
     * beyond it is ignored by setProgressStatus.
     */
    private fun setSinglePiece() {
        txt_weishi_single_value!!.text = String.format(getString(R.string.feeder_duration), fc)
        mProgressView!!.max = fc
        mProgressView2!!.max = fc
    }

    /**
     * initIntentData must run first: it sets deviceDetailModel and did, which initData uses to
     * seed feedTime and query the camera. mApp.pondFeederUI holds this activity until onDestroy
     * clears it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pond_feeder_detail)
        mApp = application as App
        mApp.pondFeederUI = this
        initIntentData()
        initView()
        initData()
    }


    /**
     * The views dereferenced with !! here must already be bound when this runs, or it throws.
     */
    private fun initView() {
        img_right!!.setBackgroundResource(R.drawable.menu)
        img_right!!.visibility = View.VISIBLE

        // The stream view is built in code and added to mVideoLayout, and every frame from
        // videoStreamBitmapCallBack is drawn into it.
        mStreamView = StreamView(this, null)
        mStreamView!!.setShowMode(8)
        val mVideoLayout = findViewById(R.id.mVideoLayout) as FrameLayout
        mVideoLayout.addView(mStreamView)

        BasePtr.setRefreshOnlyStyle(findViewById(R.id.ptr) as PtrFrameLayout)
        // The talk button uses touch events rather than clicks so talking lasts only while it is
        // held.
        img_audio!!.setOnTouchListener(this)
    }

    private fun connectChirdCamera() {
        mVideoHelper!!.connectDevice(chirdDid, chirdPsw)
    }


    /**
     * mClient must exist before VideoHelper is built around it. Timer(true) uses a daemon thread;
     * its first tick comes after 1000 ms and then every period, and the poll loop starts after
     * that.
     */
    private fun initData() {
        initScreen()
        mProgressView!!.setDeviceType(DeviceType.DEVICE_POND_FEEDER)
        mProgressView2!!.setDeviceType(DeviceType.DEVICE_POND_FEEDER)
        popupWindow = CameraConsolePopupWindow(this, this)
        mClient = CHD_Client()

        mVideoHelper = VideoHelper(this, mClient!!, this)
        queryChildCamera()
        mTimer = Timer(true)
        feedTime = deviceDetailModel.fcd
        mTimer!!.schedule(timerTask, 1000, period)
        threadStart()

        (findViewById(R.id.ptr) as PtrFrameLayout).setPtrHandler(ptrHandler)
    }

    /**
     * Cancels any earlier progress timer so only one runs. Ticks start after 100 ms and repeat
     * every 1000 ms until replaced or cancelled in onDestroy.
     */
    private fun startTimerTask() {
        if (::timerBtnProgress.isInitialized) timerBtnProgress.cancel()
        timerBtnProgress = Timer(true)
        timerTaskBtnPro = object : TimerTask() {
            override fun run() {
                val message = Message()
                // With max 3 and ws 1, fi goes 1, 2, 3, 4. At 4 the next branch resets ws to 0 and
                // fi to 0, and from then on each tick sends arg1 3 until the timer is replaced.
                if (fi <= mProgressView!!.max && ws == 1) {
                    ++fi
                    message.arg1 = 2
                    message.obj = fi
                } else {
                    if (fi >= mProgressView!!.max) {
                        ws = 0
                        fi = 0f
                        message.arg1 = 2
                        message.obj = fi
                    } else {
                        if (ws == 0) {
                            fi = 0f
                            message.arg1 = 3
                        } else {
                            fi = mProgressView!!.max.toFloat()
                            message.arg1 = 2
                            message.obj = fi
                        }
                    }
                }
                timerHandler.sendMessage(message)
                LogUtils.v("request_params", "fi:$fi ws:$ws")
            }
        }
        timerBtnProgress.schedule(timerTaskBtnPro, 100, 1000)
    }


    /**
     * Looks up cameras tied to this feeder for the stored user id. The reply is handled under
     * cameraQuery_success or cameraQuery_fail.
     */
    private fun queryChildCamera() {
        userPresenter.cameraQuery(EmptyUtil.getSp("id"), did, null)
    }

    fun setLoadingIsVisible(visible: Boolean) {
        if (visible) {
            loading!!.visibility = View.VISIBLE
        } else {
            loading!!.visibility = View.GONE
        }
    }

    fun threadStart() {
        RequestUtil.threadStart(handler, runnable)
    }


    /**
     * Requires a "detailModel" extra; without it the cast throws and the activity cannot start.
     */
    private fun initIntentData() {
        deviceDetailModel = intent.getSerializableExtra("detailModel") as DeviceDetailModel
        did = deviceDetailModel.did
    }

    /**
     * Pixel sizes are multiplied by density. A 1080 by 1920 screen at density 3 gives 3240 by 5760
     * and a ratio of about 1.78.
     */
    private fun initScreen() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels * dm.density
        height = dm.heightPixels * dm.density
        ratioW2H = height / width
    }

    /**
     * Device settings check getIsConnect first and return early when offline. Camera actions use
     * mClient directly.
     */
    override fun onClick(view: View?) {
        val intent = Intent()
        when (view!!.getId()) {
            R.id.img_camera -> {
                imagePath = FileOperateUtil.getFileSavePath() + FileOperateUtil.getTimesString() + ".jpg"
                mClient!!.snapShot(imagePath)

            }
            R.id.img_dongtaitishi -> {
                if (!getIsConnect()) {
                    return
                }
                // xor with 1 flips bit 0, turning 1 into 0 and 0 into 1. The new value is sent
                // with -1 in the other slots, and the icon waits for the reply.
                push_cfgTemp = push_cfgTemp xor Math.pow(2.0, 0.0).toInt()
                userPresenter.deviceSet_pondFeeder(did, -1, push_cfgTemp, -1, -1, -1, -1, "", -1, FEEDER_DONGTAI_TIPS)
            }

            R.id.img_voice -> {
                var rn = -1
                // Audio is toggled only when the camera reports support; otherwise rn stays -1 and
                // is only logged.
                if (mClient!!.isSupportAudio(chirdDid)) {
                    if (mClient!!.isOpenAudio()) {
                        rn = mClient!!.closeAudioStream()
                        img_voice!!.setBackgroundResource(R.drawable.img_jingyin)
                    } else {
                        rn = mClient!!.openAudioStream()
                        img_voice!!.setBackgroundResource(R.drawable.ic_voice_open_s)
                    }
                }
                LogUtils.v("test", "open audio stream rn = $rn")
            }
            R.id.img_video -> {
                val videoPath = FileOperateUtil.getRecordFileSavePath() + FileOperateUtil.getTimesString()
                if (mClient!!.isRecord()) {
                    mClient!!.stopRecord()
                } else {
                    if (mClient!!.isSupport()) {
                        // A negative result from startRecord is reported as an unsupported camera.
                        if (mClient!!.startRecord(videoPath) < 0) {
                            MAlert.alert(getString(R.string.camera_unsupport))
                        }
                    }
                }
            }
            R.id.img_quanping -> {
                // setDisplayMode reads isLan before it is flipped, so a portrait screen goes
                // full-screen landscape.
                setDisplayMode()
                isLan = !isLan
            }
            R.id.re_toushi_distance -> {
                if (!getIsConnect()) {
                    return
                }
                intent.setClass(this@PondFeederDetailActivity, ToushiDistanceActivity::class.java)
                intent.putExtra("did",did).putExtra("deviceDetail", deviceDetailModel)
                startActivity(intent.putExtra("title", (findViewById(R.id.txt_toushi_distance) as TextView).text.toString()))

            }
            com.itboye.pondteam.R.id.img_back -> finish()
            R.id.img_right -> popupWindow!!.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            R.id.camera_cancel -> popupWindow?.dismiss()
            R.id.pick_share -> popupWindow?.dismiss()
            R.id.pick_upgrade -> {
                if (!getIsConnect()) {
                    return
                }
                popupWindow?.dismiss()
                intent.setClass(this, VersionUpdateActivity::class.java)
                intent.putExtra("version", deviceDetailModel.ver)
                intent.putExtra("did", did)
                intent.putExtra("deviceType", "S11")
                startActivity(intent)
            }
            R.id.pick_Delete -> {
                popupWindow?.dismiss()
                showAlertDialog(getString(R.string.tips), null, 4, null)
            }
            R.id.tvUpdate -> {
                popupWindow?.dismiss()
                val editView = LayoutInflater.from(this).inflate(R.layout.edit_view, null)
                val editIntPart = editView.findViewById(R.id.editIntPart) as EditText
                showAlertDialog(getString(R.string.nickname), editView, 3, editIntPart)
            }
            R.id.pick_feedback -> {
                popupWindow?.dismiss()
                intent.setClass(this, FeedbackActivity::class.java)
                intent.putExtra("device_type", 3)
                startActivity(intent)
            }
            R.id.re_zidingyisetting -> {
                if (!getIsConnect()) {
                    return
                }
                // Makes sure arTemp is initialized, as an empty list, when no plan was ever parsed
                // before the custom-time screen opens.
                if (!this::arTemp.isInitialized) {
                    arTemp = ArrayList(0)
                }
                intent.setClass(this@PondFeederDetailActivity, FeederCustomTime::class.java)
                startActivity(intent.putExtra("title", (findViewById(R.id.txt_zidingyisetting) as TextView).text.toString()).putExtra("deviceType", DeviceType.DEVICE_POND_FEEDER))

            }
            R.id.re_weishi_single -> {
                if (!getIsConnect()) {
                    return
                }
                // Labels "0" to "20" match their indices, so the picker value is sent straight
                // through as the duration, and the current fc is preselected.
                val ss = Array<String>(21, { i -> "" + i })
                showAlert(ss, 2, fc)
            }
            R.id.re_feeder_shipinguankan -> {
                intent.setClass(this@PondFeederDetailActivity, CameraDeviceListActivity::class.java)
                intent.putExtra("title", getString(R.string.shipinguankan))
                intent.putExtra("did", did)
                startActivity(intent)
            }
            R.id.mProgressView, R.id.mProgressView2 -> {
                if (!getIsConnect()) {
                    return
                }
                // Sends 1 to start feeding when ws is 0 and 0 to stop it otherwise. ws itself only
                // changes when the FEEDER_MANUAL_FEED reply arrives.
                userPresenter.deviceSet_pondFeeder(did, -1, -1, -1, -1, if (ws == 0) 1 else 0, -1, null, -1, FEEDER_MANUAL_FEED)
            }
        }
    }

    /**
     * Alerts the offline message and returns false when the last detail showed the device
     * disconnected.
     */
    private fun getIsConnect(): Boolean {
        if (!isConnect) {
            MAlert.alert(getString(R.string.connect_device_offline))
            return false
        }
        return true
    }

    /**
     * Delay chosen in the type 1 picker, mapped from index 0 to 3 to 0, 8, 12 or 24 hours.
     */
    internal var delayHours: Int = 0

    /**
     * Type 3 is rename and type 4 is delete. Types 1 to 3 need a non-null edit or the hint line
     * throws, and types 5 and 6 only attach the view.
     */
    fun showAlertDialog(title: String, view: View?, type: Int, edit: EditText?) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)

        if (type == 1 || type == 2 || type == 3) {
            edit!!.hint = title
            alertDialogBuilder.setView(view)
        } else if (type == 4) {
            alertDialogBuilder.setMessage(getString(R.string.make_sure_delete))
        } else if (type == 5 || type == 6) {
            alertDialogBuilder.setView(view)
        }
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (type) {
                    3 -> {
                        // An empty name is rejected with an alert and nothing is sent; the dialog
                        // still closes.
                        if (edit!!.text.toString() == "") {
                            MAlert.alert(getString(R.string.device_name_empty))
                            return
                        }
                        userPresenter.updateDeviceName(deviceDetailModel.id, edit.text.toString(), "", "", "", "", -1, -1)
                    }
                    4 -> userPresenter.deleteDevice(deviceDetailModel.id, EmptyUtil.getSp("id"))
                }
            }
        })
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), { dialog, which -> dialog.dismiss() })
        alertDialogBuilder.create()
        alertDialogBuilder.show()
    }

    /**
     * Type 1 sends a mode delay and type 2 sends a feed duration, each through
     * deviceSet_pondFeeder with its own tag. A selectIndex of -1 leaves the picker at its minimum.
     */
    private fun showAlert(ss: Array<String>, type: Int, selectIndex: Int) {
        val builder = AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
        numberPicker = NumberPicker(this)
        numberPicker.displayedValues = ss
        numberPicker.minValue = 0
        numberPicker.maxValue = ss.size - 1
        if (selectIndex != -1) {
            numberPicker.value = selectIndex
        }
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        builder.setView(numberPicker)
        builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (type == 1) {
                    // Index maps to hours, for example index 2 gives 12. Any other index keeps the
                    // previous delayHours.
                    when (numberPicker.value) {
                        0 -> delayHours = 0
                        1 -> delayHours = 8
                        2 -> delayHours = 12
                        3 -> delayHours = 24
                    }
                    userPresenter.deviceSet_pondFeeder(did, -1, -1, delayHours, -1, -1, -1, null, -1, FEEDER_MODE_REQUEST)
                } else if (type == 2) {
                    userPresenter.deviceSet_pondFeeder(did, -1, -1, -1, -1, -1, numberPicker.value, null, -1, FEEDER_PART_REQUEST)
                }
            }
        })
        builder.setNegativeButton(getString(R.string.cancel), { dialog, which -> dialog.dismiss() })
        builder.show()
    }

    /**
     * Only the window flag and the requested orientation change here. The layout itself is
     * reworked in onConfigurationChanged.
     */
    private fun setDisplayMode() {
        if (!isLan) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)//全屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE//横屏
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)//不使用全屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Hides the add prompt and shows the spinner while the camera connection starts.
     */
    override fun videoConnectInit() {
        (findViewById(R.id.add) as TextView).visibility = View.GONE
        video_progress!!.visibility = View.VISIBLE
        setVideoCurrentTextStatus(getString(R.string.video_connecting))

    }


    /**
     * A result of 0 means connected. Any other result closes the video view and offers a retry
     * message unless the status text still reads as connecting.
     */
    override fun videoConnectStatus(result: Int) {
        val value = mVideoHelper!!.getVideoStatus(result)
        setVideoCurrentTextStatus(value)
        if (result == 0) {
            setCameraOpen(true)
        } else {
            setCameraOpen(false)
            val msg = getString(R.string.video) + value
            runOnUiThread {
                if (!value.contains(getString(R.string.video_connecting)))
                    mVideoHelper!!.showVideoMessage(this@PondFeederDetailActivity, msg + "," + getString(R.string.makesure_retry))
            }
        }
    }

    override fun videoConnecting() {}
    /**
     * Called for each frame, so setCameraOpen(true) also refreshes the frame-rate text on every
     * frame.
     */
    override fun videoStreamBitmapCallBack(bitmap: Bitmap) {
        mStreamView!!.showBitmap(bitmap)
        setCameraOpen(true)
    }

    override fun playbackStreamBitmapCallBack(date: st_DateInfo?, bitmap: Bitmap?) {}
    override fun paramChangeCallBack(changeType: Int) {}
    /**
     * imagePath was set in onClick just before snapShot, so the message names the file just saved.
     */
    override fun snapBitmapCallBack(bitmap: Bitmap) {
        MAlert.alert(getString(R.string.caturesuccess) + imagePath)
    }

    override fun disConnectCallBack() {}

    /**
     * Posts to the UI thread because the video callbacks call it. Record and audio icons are
     * refreshed from the client state in both cases.
     */
    private fun setCameraOpen(open: Boolean) {
        runOnUiThread {
            video_progress!!.visibility = View.GONE
            if (open) {
                (findViewById(R.id.mVideoLayout) as FrameLayout).visibility = View.VISIBLE
                (findViewById(R.id.txt_wangsu) as TextView).visibility = View.VISIBLE
                (findViewById(R.id.txt_wangsu) as TextView).text = mClient!!.getVideoFrameBps()
                img_camera!!.visibility = View.VISIBLE
                (findViewById(R.id.add) as TextView).visibility = View.GONE
                img_quanping!!.visibility = View.VISIBLE
                (findViewById(R.id.ll_bottom) as LinearLayout).visibility = View.VISIBLE
            } else {
                (findViewById(R.id.mVideoLayout) as FrameLayout).setBackgroundColor(Color.parseColor("#000000"))
                (findViewById(R.id.txt_wangsu) as TextView).visibility = View.GONE
                (findViewById(R.id.add) as TextView).visibility = View.VISIBLE
                (findViewById(R.id.mVideoLayout) as FrameLayout).visibility = View.GONE
                img_camera!!.visibility = View.GONE
                img_quanping!!.visibility = View.GONE
                (findViewById(R.id.ll_bottom) as LinearLayout).visibility = View.GONE
                (findViewById(R.id.rl_horizontal_title) as RelativeLayout).visibility = View.GONE
            }

            if (mClient!!.isRecord()) {
                (findViewById(R.id.iv_video_white) as ImageView).setBackgroundResource(R.drawable.ic_video_open_b)
                img_video!!.setBackgroundResource(R.drawable.ic_video_open_s)
            } else {
                (findViewById(R.id.iv_video_white) as ImageView).setBackgroundResource(R.drawable.video_bg_white)
                img_video!!.setBackgroundResource(R.drawable.img_video)
            }
            img_voice!!.setBackgroundResource(if (mClient!!.isOpenAudio()) R.drawable.ic_voice_open_s else R.drawable.img_jingyin)
        }
    }

    /**
     * Landscape turns off pull-to-refresh, hides the other panels and the title, shows the second
     * progress bar and pins the camera button to the bottom. Portrait restores these.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig!!.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BasePtr.setNone(findViewById(R.id.ptr) as PtrFrameLayout?)
            ratioW2H = height / width
            (findViewById(R.id.li_shipin) as LoweRelaLayout).setmRatio(ratioW2H, height.toInt(), width.toInt())
            // The stream surface is fixed to half the display's width and height in landscape.
            val halfWidth = windowManager.defaultDisplay.width / 2
            val halfHeight = windowManager.defaultDisplay.height / 2
            if (mStreamView != null) {
                mStreamView!!.holder.setFixedSize(halfWidth, halfHeight)
            }
            (findViewById(R.id.other_view) as LinearLayout).visibility = View.GONE

            img_quanping!!.visibility = View.VISIBLE
            img_quanping!!.setBackgroundResource(R.drawable.xiaoping)
            val cameraWidth = img_camera!!.width
            val cameraHeight = img_camera!!.height
            val layoutParams = RelativeLayout.LayoutParams(cameraWidth, cameraHeight)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.setMargins(5, 5, 5, 5)
            img_camera!!.layoutParams = layoutParams
            isLan = true
            li_title!!.visibility = View.GONE
            (findViewById(R.id.re_status) as RelativeLayout).visibility = View.GONE
            mProgressView2!!.visibility = View.VISIBLE
            (findViewById(R.id.rl_progress) as RelativeLayout).visibility = View.VISIBLE
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            (findViewById(R.id.li_shipin) as LoweRelaLayout).setmRatio(VideoHelper.ratio, height.toInt(), width.toInt())
            (findViewById(R.id.rl_progress) as RelativeLayout).visibility = View.GONE
            BasePtr.setRefreshOnlyStyle(findViewById(R.id.ptr) as PtrFrameLayout?)
            isLan = false
            li_title!!.visibility = View.VISIBLE
            (findViewById(R.id.other_view) as LinearLayout).visibility = View.VISIBLE
            img_quanping!!.visibility = View.VISIBLE
            val cameraWidth = img_camera!!.width
            val cameraHeight = img_camera!!.height
            val layoutParams = RelativeLayout.LayoutParams(cameraWidth, cameraHeight)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.setMargins(5, 5, 5, 5)
            img_camera!!.layoutParams = layoutParams
            (findViewById(R.id.li) as LinearLayout).systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            img_quanping!!.setBackgroundResource(R.drawable.quanping)
            (findViewById(R.id.re_status) as RelativeLayout).visibility = View.VISIBLE
            mProgressView2!!.visibility = View.GONE

        }
    }

    /**
     * Querying the camera again on each resume re-checks the link, for example after coming back
     * from the camera list.
     */
    override fun onResume() {
        super.onResume()
        queryChildCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling loop, a queued poll message included, and the timers before the
        // activity goes away.
        handler.removeCallbacksAndMessages(null)
        mTimer?.cancel()
        if (::timerBtnProgress.isInitialized) timerBtnProgress.cancel()
        mApp.pondFeederUI = null
        mClient?.disconnectDevice()
    }

    companion object {
        /**
         * Cached after the first call, so every caller gets the same Intent, bound to the first
         * context passed in.
         */
        internal var intent: Intent? = null

        fun createIntent(context: Context): Intent? {
            if (intent == null) {
                intent = Intent(context, PondFeederDetailActivity::class.java)
            }
            return intent
        }
    }

    /**
     * Requests detail for this device and the stored user id; the result arrives in update() as
     * getdeviceinfosuccess or getdeviceinfofail.
     */
    fun beginRequest() {
        userPresenter.getDeviceDetailInfo(did, EmptyUtil.getSp("id"))
    }

    /**
     * Down starts talking if the camera supports it and up stops it. Returning true consumes the
     * down event, so the matching up event is delivered here.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                img_audio!!.setBackgroundResource(R.drawable.voice_press_s)
                if (mClient!!.isSupport()) {
                    mClient!!.startAudioTalk()
                }
            }
            MotionEvent.ACTION_UP -> {
                img_audio!!.setBackgroundResource(R.drawable.img_audio)
                mClient!!.stopAudioTalk()
            }
        }
        return true
    }
}
