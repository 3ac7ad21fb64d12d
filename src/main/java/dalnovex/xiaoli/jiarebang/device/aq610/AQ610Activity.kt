/*
 * Drives the control screen of one AQ610 device: it switches modes, toggles the socket and the
 * lock, renames and deletes the device, and shows an attached camera. initData reads the device
 * ids and detail model from the intent, sends the time zone and, if needed, a default schedule,
 * then starts a Handler loop that requests device details at a fixed interval. Results come back
 * in update, keyed by event type. Detail responses refresh the shared fields m, sw and lockStatus
 * and redraw the screen. Set commands are tagged with private event strings, so their successes
 * copy the pending values temp and temSw into the live state. The activity registers itself as
 * App.aq610UI so the mode setting screens can reach it.
 */
package dalnovex.xiaoli.jiarebang.device.aq610

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.itboye.pondteam.base.BaseTwoActivity
import com.itboye.pondteam.bean.DeviceDetailModel
import com.itboye.pondteam.bean.DeviceListBean
import com.itboye.pondteam.enums.VideoValueStatus
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.Const
import com.itboye.pondteam.utils.DeviceStatusShow
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.MyTimeUtil
import com.itboye.pondteam.utils.ScreenUtil
import com.itboye.pondteam.utils.loadingutil.MAlert

import `in`.srain.cube.views.ptr.PtrFrameLayout

import java.util.Observable
import java.util.Observer

import kotlin.jvm.JvmStatic

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.custom.ParamsAndVideoHeaderCommonView
import dalnovex.xiaoli.jiarebang.device.FeedbackActivity
import dalnovex.xiaoli.jiarebang.device.VersionUpdateActivity
import dalnovex.xiaoli.jiarebang.device.camera.CameraDeviceListActivity
import dalnovex.xiaoli.jiarebang.utils.ConfigStatusHelper
import dalnovex.xiaoli.jiarebang.utils.loadingutil.CameraConsolePopupWindow

class AQ610Activity : BaseTwoActivity(), Observer {
    /**
     * Time the latest detail response arrived; update subtracts requestTime from it to decide
     * whether to redraw.
     */
    internal var responseDataTime: Long = 0
    /**
     * Socket switch value sent with a pending shoudong command; copied into sw only when
     * MODESET_SHOUDONG_SUCCESS arrives.
     */
    var temSw: Int = 0
    /**
     * Mirrors the device lock flag: true when dev_lock is 1. The lock click sends the opposite
     * value, and it is flipped again on success.
     */
    var lockStatus: Boolean = false
    /**
     * Current socket switch state from the device: 0 is shown as off and any other value as on.
     */
    var sw: Int = 0
    /**
     * Mode requested by the last mode click; copied into m only when that command's success event
     * arrives, so a failed command leaves m unchanged.
     */
    var temp: Int = 0
    private var ratioW2H: Float = 0f
    private var height: Float = 0f
    private var width: Float = 0f
    /**
     * Current mode as handled here: 0 shoudong, 1 dingshi, 3 jiange, 4 wenkong. Other values
     * select no mode icon.
     */
    var m: Int = 0
    lateinit var deviceDetailModel: DeviceDetailModel
    var li_title:LinearLayout?=null
    /**
     * Event tags passed to deviceSet_aq610, so update can tell which set command succeeded. The
     * four mode tags and the lock tag each trigger their own state change.
     */
    private val MODESET_DINGSHI_SUCCESS: String = "mode_dingshi_success"
    private val MODESET_JIANGE_SUCCESS: String = "mode_jiange_success"
    private val MODESET_WENKONG_SUCCESS: String = "mode_wenkong_success"
    private val MODESET_SHOUDONG_SUCCESS: String = "mode_shoudong_success"
    private val DEVICE_LOCK_SUCCESS: String = "device_lock_success"
    var id: String = ""
    var did: String = ""
    /**
     * Starts true so rename and upgrade work before the first detail response; setData then sets
     * it from is_disconnect.
     */
    var isConnect: Boolean = true
    private lateinit var txt_moshi: TextView
    private lateinit var txt_wendu: TextView
    private lateinit var tv_socket_status: TextView
    private lateinit var img_shebeisuoding: ImageView
    private lateinit var device_status: TextView
    private lateinit var img_right: ImageView
    private lateinit var userPresenter: UserPresenter
    private lateinit var loading: ImageView
    private var re_mode_jiange: RelativeLayout? = null
    private var re_mode_dingshi: RelativeLayout? = null
    private var re_mode_wenkong: RelativeLayout? = null
    private var re_mode_shoudong: RelativeLayout? = null
    private var re_shipinguankan: RelativeLayout? = null
    private var re_mode_detail_set: RelativeLayout? = null
    private var img_back: ImageView? = null
    private lateinit var txt_title: TextView
    private lateinit var popupWindow: CameraConsolePopupWindow
    /**
     * Camera entries from the latest cameraQuery; only the first entry is used to connect video.
     */
    private var arrayList: ArrayList<DeviceListBean> = ArrayList()
    private lateinit var txt_shipin_status: TextView

    /**
     * Sets up state that every later step depends on, so it runs once from onCreate after the
     * layout is set.
     */
    private fun initData() {
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = -0x232223
        }
        // The intent must carry did, id and detailModel extras; createIntent adds none, so callers
        // put them in themselves.
        did = intent.getStringExtra("did")
        id = intent.getStringExtra("id")
        deviceDetailModel = intent.getSerializableExtra("detailModel") as DeviceDetailModel

        // The presenter is created before any request; every deviceSet_aq610, detail and camera
        // call below goes through it.
        userPresenter = UserPresenter(this)
        // Sends only the time zone, scaled by 100, with -1 and null in the other positions. Here
        // the event tag is an empty string, so no case in update matches its success.
        userPresenter.deviceSet_aq610(did, -1, -1, null, -1, -1, -1, -1, -1, -1, -1, -1, MyTimeUtil.getTimeZone() * 100, "")

        // Without a stored schedule, send the default periods
        val detailModel = App.getInstance().aq610UI.deviceDetailModel
        // Reads the model through App.aq610UI, which onCreate set to this activity before calling
        // initData; without that order this lookup would not reach the current model.
        val per = detailModel.per
        if (per == null || per.length == 0) {
            // When no schedule is stored, sends three periods: 7:00–11:00 with en 1, then
            // 12:00–17:00 and 18:00–21:00 with en 0. A null tag means update matches no case for
            // it.
            userPresenter.deviceSet_aq610(App.getInstance().aq610UI.did, -1, -1, "[{\"h0\":7,\"m0\":0,\"h1\":11,\"m1\":0,\"en\":1},{\"h0\":12,\"m0\":0,\"h1\":17,\"m1\":0,\"en\":0},{\"h0\":18,\"m0\":0,\"h1\":21,\"m1\":0,\"en\":0}]", -1, -1, -1, -1, -1, -1, -1, -1, -1, null)
        }

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels * dm.density
        height = dm.heightPixels * dm.density
        ratioW2H = height / width
        setLoadingIsVisible(true)
        // The thread only posts message 1 to handler; handleMessage then runs on the main looper
        // and keeps polling by itself, so the thread ends at once.
        Thread(runnable).start()
        // Built here because onClick dismisses this popup in several branches and showPopupwindow
        // expects it ready.
        popupWindow = CameraConsolePopupWindow(this, this@AQ610Activity)
        img_right.setBackgroundResource(R.drawable.menu)
    }

    /**
     * Shows or hides the loading image; initData turns it on, and nothing shown here turns it off.
     */
    fun setLoadingIsVisible(visible: Boolean) {
        if (visible) {
            loading.visibility = View.VISIBLE
        } else
            loading.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before setContentView and initData, because initData reads its own model back
        // through App.getInstance().aq610UI.
        App.getInstance().aq610UI = this
        setContentView(R.layout.activity_aq610)
        initData()
    }

    /**
     * Time of the last confirmed set command. update() skips UI refresh for detail responses that
     * arrive within Const.updateUITimeInterval of it, so a poll answered just after a change does
     * not redraw the screen from that response.
     */
    internal var requestTime: Long = 0
    /**
     * Mode, switch and lock clicks send commands; menu items open the popup, dialogs or other
     * screens. State changes only when update gets the matching success event.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.img_right -> showPopupwindow(v)
            R.id.re_mode_dingshi, R.id.txt_mode_dingshi, R.id.img_mode_dingshi -> {

                // Skips the request when the device is already in this mode. The same guard on
                // modes 3 and 4 keeps a command from repeating the current mode.
                if (m != 1) {
                    temp = 1
                    userPresenter.deviceSet_aq610(did, -1, -1, null, 1, -1, -1, -1, -1, -1, -1, -1, -1, MODESET_DINGSHI_SUCCESS)
                }
            }
            R.id.re_mode_jiange, R.id.txt_mode_jiange, R.id.img_mode_jiange -> {
                if (m != 3) {
                    temp = 3
                    userPresenter.deviceSet_aq610(did, -1, -1, null, 3, -1, -1, -1, -1, -1, -1, -1, -1, MODESET_JIANGE_SUCCESS)
                }
            }
            R.id.re_mode_wenkong, R.id.txt_mode_wenkong, R.id.img_mode_wenkong -> {
                if (m != 4) {
                    temp = 4
                    userPresenter.deviceSet_aq610(did, -1, -1, null, 4, -1, -1, -1, -1, -1, -1, -1, -1, MODESET_WENKONG_SUCCESS)
                }
            }
            // Shoudong has no guard: a click while already in mode 0 flips the switch; from
            // another mode it enters mode 0 and keeps the switch. For example, m=0 and sw=1 sends
            // temSw 0, while m=3 and sw=1 sends temSw 1 with mode 0.
            R.id.re_mode_shoudong, R.id.tv_mode_shoudong, R.id.iv_mode_shoudong -> {
                temp = 0
                temSw = sw
                if (m == 0) {
                    if (sw == 0) {
                        temSw = 1
                    } else {
                        temSw = 0
                    }
                }
                userPresenter.deviceSet_aq610(did, -1, temSw, null, temp, -1, -1, -1, -1, -1, -1, -1, -1, MODESET_SHOUDONG_SUCCESS)
            }
            R.id.img_shebeisuoding -> {
                // Sends the lock value opposite to lockStatus: 0 when locked, 1 when unlocked;
                // lockStatus itself flips in update on DEVICE_LOCK_SUCCESS.
                if (lockStatus) {
                    userPresenter.deviceSet_aq610(did, 0, -1, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, DEVICE_LOCK_SUCCESS)
                } else {
                    userPresenter.deviceSet_aq610(did, 1, -1, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, DEVICE_LOCK_SUCCESS)
                }
            }
            // Only modes 1, 3 and 4 have a settings screen; in mode 0 the click does nothing,
            // which matches the grayed detail icon set by setModeSelectStatus.
            R.id.re_mode_detail_set -> {
                when (m) {
                    1 -> {
                        startActivity(ActivityDingShiModeSet.createIntent(this))
                    }
                    3 -> {
                        startActivity(ActivityJianGeModeSet.createIntent(this))
                    }
                    4 -> {
                        startActivity(ActivityWenKongModeSet.createIntent(this))
                    }
                }
            }
            // Rename and upgrade are blocked while isConnect is false, so they need a detail
            // response with is_disconnect "0" or the initial default.
            R.id.tvUpdate -> {
                if (!isConnect) {
                    MAlert.alert(getString(R.string.disconnect))
                    return
                }
                popupWindow.dismiss()
                val editview = LayoutInflater.from(this).inflate(R.layout.edit_view, null)
                val editText = editview.findViewById(R.id.editIntPart) as EditText
                // Type 3 makes showAlertDialog use the edit view and send updateDeviceName with
                // the entered text.
                showAlertDialog(getString(R.string.nickname), editview, 3, editText)

            }
            R.id.pick_upgrade -> {
                if (!isConnect) {
                    MAlert.alert(getString(R.string.disconnect))
                    return
                }
                popupWindow.dismiss()
                // Reassigns the activity's own intent property before starting the new screen; the
                // same happens for feedback and camera list.
                intent = Intent(this, VersionUpdateActivity::class.java)
                intent.putExtra("version", deviceDetailModel.ver)
                intent.putExtra("did", did)
                intent.putExtra("deviceType", "S03")
                startActivity(intent)
            }
            // Type 4 dialog asks for confirmation and then calls deleteDevice; the delete success
            // in update closes this screen.
            R.id.pick_Delete -> {
                popupWindow.dismiss()
                val title = getString(R.string.tips)
                showAlertDialog(title, null, 4, null)
            }
            R.id.pick_share -> {
                popupWindow.dismiss()
            }
            R.id.pick_feedback -> {
                popupWindow.dismiss()
                intent = Intent(this, FeedbackActivity::class.java)
                intent.putExtra("did", did)
                startActivity(intent)
            }
            R.id.camera_cancel -> {
                popupWindow.dismiss()
            }
            // Opens the camera list for this device; on return onResume queries cameras again
            // through getDeviceList.
            R.id.re_shipinguankan -> {
                intent = Intent(this, CameraDeviceListActivity::class.java)
                intent.putExtra("title", getString(R.string.shipinguankan))
                intent.putExtra("did", did)
                startActivity(intent)
            }
        }

    }

    /**
     * Rearranges the header, refresh and content views for the new orientation through
     * ConfigStatusHelper.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ConfigStatusHelper(findViewById(R.id.ptr) as PtrFrameLayout?, findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView?, li_title, findViewById(R.id.other_view) as LinearLayout?, findViewById(R.id.li) as LinearLayout?)
                .viewStatusSet(newConfig.orientation)
    }

    private fun showPopupwindow(view: View?) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    /**
     * Builds the dialog from type: 1–3 need a non-null editText, since its hint is set through !!;
     * 4 shows a delete confirmation; 5 and 6 only set the view. The OK button acts on types 3 and
     * 4 only.
     */
    fun showAlertDialog(title: String, view: View?, type: Int, editText: EditText?) {
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setTitle(title)
        when (type) {
            1, 2, 3 -> {
                editText!!.setHint(title)
                alertBuilder.setView(view)
            }
            4 -> {
                alertBuilder.setMessage(getString(R.string.make_sure_delete))
            }
            5, 6 -> alertBuilder.setView(view)
        }

        alertBuilder.setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
            when (type) {
                3 -> {

                    // An empty name shows an alert and returns before updateDeviceName, so no
                    // request is sent.
                    if (editText!!.text.toString() == "") {
                        MAlert.alert(this@AQ610Activity.getString(R.string.device_name_empty))
                        return@OnClickListener
                    }
                    userPresenter.updateDeviceName(id, editText.text.toString(), "", "", "", "", -1, -1)
                }

                4 -> {
                    userPresenter.deleteDevice(id, EmptyUtil.getSp("id"))
                }
            }
        })
        // Cancel has an empty listener, so it only closes the dialog.
        alertBuilder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> })
        alertBuilder.create()
        alertBuilder.show()
    }


    /**
     * Each message triggers one detail request and re-posts runnable after
     * Const.onlineStateIntervalTime, forming the polling loop that onDestroy stops.
     */
    internal var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            beginRequest()
            super.handleMessage(msg)
            postDelayed(runnable, Const.onlineStateIntervalTime)

        }
    }
    /**
     * Sends message 1, so the next poll always goes through handleMessage on the handler's thread,
     * whichever thread runs this runnable.
     */
    internal var runnable: Runnable = Runnable {
        handler.sendEmptyMessage(1)
    }

    /**
     * Results from the presenter's requests arrive here. A result handlerError turns into null is
     * dropped, a non-zero code only shows its message, and code 0 is dispatched by eventType.
     */
    override fun update(o: Observable?, arg: Any?) {

        // A null result from handlerError returns from update at once, before any code check or
        // dispatch.
        val result = handlerError(arg) ?: return
        if (result.code != 0) {
            MAlert.alert(result.msg)
        } else {
            when (result.eventType) {
                // Stores every detail response but redraws only when enough time has passed since
                // the last set command. requestTime starts at 0, so before any command the gap is
                // the full current time in milliseconds and the screen is redrawn.
                UserPresenter.getdeviceinfosuccess -> {
                    deviceDetailModel = result.data as DeviceDetailModel
                    responseDataTime = System.currentTimeMillis()
                    var timeInterval: Long = responseDataTime - requestTime
                    LogUtils.v("response", "get Data time" + timeInterval)
                    if (timeInterval < Const.updateUITimeInterval) {
                        LogUtils.v("response", "get Data time:" + timeInterval + "_dont need update")
                    } else {
                        LogUtils.v("response", "get Data time:" + timeInterval + "_is updating")
                        getModeValue()
                        getDeviceLockStatus()
                        setData()
                    }
                }
                UserPresenter.getdeviceinfofail -> {
                    MAlert.alert(result.msg)
                }
                // After a delete, the device list screens refresh and this activity closes.
                UserPresenter.deleteDevice_success -> {
                    MAlert.alert(result.data)
                    refreshDeviceList()
                    finish()
                }
                // After a rename, a detail request is started at once so the new nickname reaches
                // the title through setData.
                UserPresenter.update_devicename_success -> {
                    MAlert.alert(result.data)
                    refreshDeviceList()
                    beginRequest()
                }
                // Each mode success stamps requestTime, so detail polls already under way cannot
                // redraw the old mode, then copies temp into m and redraws the selection.
                MODESET_DINGSHI_SUCCESS -> {
                    requestTime = System.currentTimeMillis()
                    MAlert.alert(result.data)
                    m = temp
                    setModeSelectStatus(m)
                }
                MODESET_JIANGE_SUCCESS -> {
                    requestTime = System.currentTimeMillis()
                    MAlert.alert(result.data)
                    m = temp
                    setModeSelectStatus(m)
                }
                MODESET_WENKONG_SUCCESS -> {
                    requestTime = System.currentTimeMillis()
                    MAlert.alert(result.data)
                    m = temp
                    setModeSelectStatus(m)
                }
                // Shoudong success also copies temSw into sw before the redraw, so the mode 0 icon
                // and the socket text show the new switch state.
                MODESET_SHOUDONG_SUCCESS -> {
                    MAlert.alert(result.data)
                    requestTime = System.currentTimeMillis()
                    m = temp
                    sw = temSw
                    setModeSelectStatus(m)
                }
                // Flips the local flag instead of waiting for a poll; a later detail response past
                // the interval sets it from dev_lock again.
                DEVICE_LOCK_SUCCESS -> {
                    requestTime = System.currentTimeMillis()
                    MAlert.alert(result.data)
                    lockStatus = !lockStatus
                    setDeviceLockStatus()
                }
                // Only the first camera entry is used. A non-empty slave_did connects the header
                // video with that id and password; an empty id shows a failed connection; an empty
                // list closes the video and shows the no-camera status.
                UserPresenter.cameraQuery_success -> {
                    arrayList = result.data as ArrayList<DeviceListBean>
                    if (arrayList.size > 0) {

                        chirdDid = arrayList[0].slave_did
                        pass = arrayList[0].slave_pwd

                        if (chirdDid != "") {
                            (findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView)
                                    .setCameraDidAndPassword(chirdDid, pass)
                            (findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView)
                                    .setDisConnect(VideoValueStatus.VIDEO_CONNECT_ING)
                            (findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView)
                                    .connectCamera()
                        } else {
                            (findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView).setDisConnect(VideoValueStatus.VIDEO_CONNECT_FAIL)
                        }
                    } else {
                        (findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView).closeVideo()
                        (findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView)
                                .setDisConnect(VideoValueStatus.VIDEO_NO_CAMERA)
                    }
                }
            }
        }
    }

    /**
     * 开始请求数据
     */
    fun beginRequest() {
        // One detail request for this device and the stored user id; its result comes back as
        // getdeviceinfosuccess or getdeviceinfofail.
        userPresenter.getDeviceDetailInfo(did, EmptyUtil.getSp("id"))
    }

    /**
     * Shows the lock image from lockStatus: kai when locked, guan when not.
     */
    private fun setDeviceLockStatus() {
        if (lockStatus) {
            img_shebeisuoding.setBackgroundResource(R.drawable.kai)

        } else {
            img_shebeisuoding.setBackgroundResource(R.drawable.guan)
        }
    }

    private fun setDeviceName(device_nickname: String) {
        txt_title.text = device_nickname
    }

    /**
     * First resets all four mode icons and the detail label to their unselected look, then
     * highlights only the mode given. In mode 0 the icon also shows sw, and the detail-set icon
     * and label are grayed.
     */
    private fun setModeSelectStatus(mode: Int) {
        (findViewById(R.id.img_mode_dingshi) as ImageView).setImageResource(R.drawable.dingshi_unselect)
        (findViewById(R.id.img_mode_jiange) as ImageView).setImageResource(R.drawable.jiange_unselect)
        (findViewById(R.id.img_mode_wenkong) as ImageView).setImageResource(R.drawable.wenkong_unselect)
        (findViewById(R.id.iv_mode_shoudong) as ImageView).setImageResource(R.drawable.aq610_shoudong_unselect)
        (findViewById(R.id.icon_open_time) as ImageView).setBackgroundResource(R.drawable.ic_mode_detail_green)
        (findViewById(R.id.tv_mode_detail_set_label) as TextView).setTextColor(ContextCompat.getColor(this, R.color.gray_8888))
        when (mode) {
            1 -> {
                (findViewById(R.id.img_mode_dingshi) as ImageView).setImageResource(R.drawable.dingshi_select)
                txt_moshi.text = getStringValue(R.string.current_status) + getStringValue(R.string.mode_dingshi)
            }
            3 -> {
                (findViewById(R.id.img_mode_jiange) as ImageView).setImageResource(R.drawable.jiange_select)
                txt_moshi.text = getStringValue(R.string.current_status) + getStringValue(R.string.jiange_mode)
            }

            4 -> {
                (findViewById(R.id.img_mode_wenkong) as ImageView).setImageResource(R.drawable.wenkong_select)
                txt_moshi.text = getStringValue(R.string.current_status) + getStringValue(R.string.mode_wenkong)
            }

            // In mode 0 the shoudong icon has two looks: a green unselected image when sw is 0 and
            // a selected image otherwise.
            0 -> {
                if (sw == 0) {
                    (findViewById(R.id.iv_mode_shoudong) as ImageView).setImageResource(R.drawable.aq610_shoudong_unselect_green)
                } else {
                    (findViewById(R.id.iv_mode_shoudong) as ImageView).setImageResource(R.drawable.aq610_shoudong_select)
                }
                setLightSwitchStatus()
                txt_moshi.text = getStringValue(R.string.current_status) + getStringValue(R.string.mode_shoudong)
                (findViewById(R.id.icon_open_time) as ImageView).setBackgroundResource(R.drawable.ic_mode_detail_gray)
                (findViewById(R.id.tv_mode_detail_set_label) as TextView).setTextColor(ContextCompat.getColor(this, R.color.gray_eee))
            }
        }
    }

    /**
     * Gives the header video view this activity and the status text before the camera query, whose
     * result is handled in update under cameraQuery_success.
     */
    fun getDeviceList() {
        val viewById = findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView
        viewById.setActivity(this@AQ610Activity, txt_shipin_status)
        userPresenter.cameraQuery(EmptyUtil.getSp("id"), did, null)
    }

    /**
     * Queries cameras on every resume, so a camera added in another screen is picked up on return.
     */
    override fun onResume() {
        super.onResume()
        getDeviceList()
    }

    private var chirdDid: String = ""
    private var pass: String = ""
    /**
     * Copies the mode from the latest detail model; called only after the interval check passes,
     * together with getDeviceLockStatus and before setData.
     */
    private fun getModeValue() {
        m = deviceDetailModel.m
    }

    private fun getDeviceLockStatus() {
        // Any dev_lock other than 1 counts as unlocked.
        lockStatus = deviceDetailModel.dev_lock == 1
    }

    @SuppressLint("SetTextI18n")
    private fun setData() {
//        设置插座开关
        sw = deviceDetailModel.sw
        // setModeSelectStatus reads sw, so sw must be set first.
        setModeSelectStatus(m)
//        设置设备名称
        setDeviceName(deviceDetailModel.device_nickname)
        // Only the string "0" means online; any other value, null included, sets isConnect to
        // false and blocks rename and upgrade.
        var device_is_disconnect: String? = deviceDetailModel.is_disconnect
        if (device_is_disconnect == "0") {//0是在线
            isConnect = true
        } else {
            isConnect = false
        }
        DeviceStatusShow.setDeviceStatus(this, device_status, deviceDetailModel.is_disconnect)
        // Divides the integer value of t by 10 and drops the remainder, so a t of 265 is shown as
        // 26℃.
        txt_wendu.text = (deviceDetailModel.t.toInt() / 10).toString() + "℃"

        setLightSwitchStatus()

//        设备锁定状态
        setDeviceLockStatus()

        // Whichever of the three mode setting screens are registered in App also run their
        // setData, so they redraw after this detail response.
        if (App.getInstance().aq610TempUI != null) {
            App.getInstance().aq610TempUI.setData()
        }
        if (App.getInstance().aq610JianGeUI != null) {
            App.getInstance().aq610JianGeUI.setData()
        }
        if (App.getInstance().aq610DingShiUI != null) {
            App.getInstance().aq610DingShiUI.setData()
        }

    }

    /**
     * Fills the socket_status format with the close text when sw is 0 and the open text for any
     * other value.
     */
    private fun setLightSwitchStatus() {
        tv_socket_status.text = String.format(getStringValue(R.string.socket_status), getStringValue(if (sw == 0) R.string.power_close else R.string.power_open))
    }

    /**
     * 刷新设备列表
     */
    private fun refreshDeviceList() {
        // Asks whichever device list screens are registered in App to reload, so a rename or
        // delete appears there.
        if (App.getInstance().mXiaoLiUi != null) {
            App.getInstance().mXiaoLiUi.getDeviceList()
        }
        if (App.getInstance().mDeviceUi != null) {
            App.getInstance().mDeviceUi.getDeviceList()
        }
    }

    /**
     * Ends the poll, closes the video, turns off keep-screen-on, and unregisters from App, so App
     * no longer points at this finished activity.
     */
    override fun onDestroy() {
        // Removes both pending runnable posts and queued messages, which breaks the
        // handleMessage/postDelayed loop.
        handler.removeCallbacksAndMessages(null)
        (findViewById(R.id.head_params_video) as ParamsAndVideoHeaderCommonView).closeVideo()
        ScreenUtil.keepScreenOn(this, false)
        App.getInstance().aq610UI = null
        super.onDestroy()
    }

    companion object {

        /**
         * Returns a bare intent without extras; initData needs did, id and detailModel, so callers
         * add them before starting the activity.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, AQ610Activity::class.java)
        }
    }
}
