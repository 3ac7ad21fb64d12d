/*
 * Runs the screen for one plant wall device. It reads the device detail from the launch intent,
 * polls the server for fresh details on a handler loop, and draws light, watering, mode,
 * temperature and connection state from each reply. Taps on the toggles and mode buttons call
 * UserPresenter.deviceSet_plantWall with a string tag, and update(), acting as the presenter's
 * Observer, matches that tag to change local state only after the server answers. The activity
 * registers itself in App as plantWallUI on create and clears that slot on destroy. setData reads
 * its model through that slot and refreshes any temperature, watering or light-period screen
 * registered in App. A popup menu offers rename, upgrade, delete and feedback, and the header view
 * connects to the first camera bound to the device.
 */
package dalnovex.xiaoli.jiarebang.device.plant_wall

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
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

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import `in`.srain.cube.views.ptr.PtrFrameLayout

import java.lang.reflect.Type
import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.custom.ParamsAndVideoHeaderCommonView
import dalnovex.xiaoli.jiarebang.device.FeedbackActivity
import dalnovex.xiaoli.jiarebang.device.VersionUpdateActivity
import dalnovex.xiaoli.jiarebang.device.camera.CameraDeviceListActivity
import dalnovex.xiaoli.jiarebang.utils.ConfigStatusHelper
import dalnovex.xiaoli.jiarebang.utils.GsonUtil
import dalnovex.xiaoli.jiarebang.utils.loadingutil.CameraConsolePopupWindow

/**
 * Every presenter result reaches update() as an Observer callback and is told apart by its
 * eventType.
 */
class PlantWallActivity : BaseTwoActivity(), Observer {

    companion object {
        /**
         * initData reads the "did", "id" and serialized "detailModel" extras, so callers must add
         * them to this intent.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, PlantWallActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any request goes out, because setData later reads deviceDetailModel
        // through this App slot rather than through this.
        App.getInstance().plantWallUI = this
        setContentView(R.layout.activity_plant_wall)
        initData()
    }

    private fun initData() {
        val window: Window = getWindow()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(-0x232223)
        }
        did = intent.getStringExtra("did")
        id = intent.getStringExtra("id")
        // The cast is non-null, so the extra must be present and must be a DeviceDetailModel.
        deviceDetailModel = intent.getSerializableExtra("detailModel") as DeviceDetailModel
        userPresenter = UserPresenter(this)
        // On open, the time zone is sent multiplied by 100, so a zone value of 8 goes out as 800.
        // The other arguments are -1, null or empty, as in the toggle calls below.
        userPresenter.deviceSet_plantWall(did, -1, -1, null, -1, -1, -1, -1, null, MyTimeUtil.getTimeZone() * 100, -1, -1, "")
        val metrics: DisplayMetrics = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both sides are scaled by the same density, so the ratio equals the pixel ratio: a
        // 1080×1920 screen at density 3 gives 3240 and 5760, and ratioW2H is about 1.78.
        width = metrics.widthPixels * metrics.density
        height = metrics.heightPixels * metrics.density
        ratioW2H = height / width

        setLoadingIsVisible(true)
        // The runnable only posts message 1 to handler. handler was created on the main thread, so
        // the first poll and every later one run there.
        Thread(runnable).start()

        popupWindow = CameraConsolePopupWindow(this, this)
        img_right.setBackgroundResource(R.drawable.menu)
    }


    fun setLoadingIsVisible(visible: Boolean) {
        if (visible) {
            loading.setVisibility(View.VISIBLE)
        } else {
            loading.setVisibility(View.GONE)
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The back button id comes from the pondteam library's R, not from this app's R.
            com.itboye.pondteam.R.id.img_back -> finish()


            R.id.img_right -> showPopupwindow(v)
            R.id.re_dengguangzhaoming, R.id.img_dengguang -> {
                // Sends the opposite of the current light state (0 when on, 1 when off). The flag
                // itself flips only in update() when MODESET_LIGHT_SUCCESS returns.
                if (zhaomingdeng_status) {
                    userPresenter.deviceSet_plantWall(did, -1, 0, null, -1, -1, -1, -1, null, -1, -1, -1, MODESET_LIGHT_SUCCESS)
                } else {
                    userPresenter.deviceSet_plantWall(did, -1, 1, null, -1, -1, -1, -1, null, -1, -1, -1, MODESET_LIGHT_SUCCESS)
                }
            }

            R.id.re_manual_water, R.id.img_manual_water -> {
                // Same pattern as the light, but through the sixth argument. manual_water_status
                // flips only when MODESET_WATER_SUCCESS comes back.
                if (manual_water_status) {
                    userPresenter.deviceSet_plantWall(did, -1, -1, null, -1, 0, -1, -1, null, -1, -1, -1, MODESET_WATER_SUCCESS)
                } else {
                    userPresenter.deviceSet_plantWall(did, -1, -1, null, -1, 1, -1, -1, null, -1, -1, -1, MODESET_WATER_SUCCESS)
                }

            }
            R.id.img_open -> {
                // Sends 1 in both the fifth and the sixth argument. The success tag sets m to 1 in
                // update().
                userPresenter.deviceSet_plantWall(did, -1, -1, null, 1, 1, -1, -1, null, -1, -1, -1, MODESET_AUTO_SUCCESS)

            }
            R.id.img_close -> {
                // Sends 0 in the fifth argument only. The success tag sets m to 0.
                userPresenter.deviceSet_plantWall(did, -1, -1, null, 0, -1, -1, -1, null, -1, -1, -1, MODESET_MANUAL_SUCCESS)

            }

            R.id.tvUpdate -> {
                // Rename and upgrade are refused while isConnect is false. The popup stays open in
                // that case because the return comes before dismiss.
                if (!isConnect) {
                    MAlert.alert(getString(R.string.disconnect))
                    return
                }
                popupWindow.dismiss()
                val view: View = LayoutInflater.from(this).inflate(R.layout.edit_view, null);
                val editText: EditText = view.findViewById<View>(R.id.editIntPart) as EditText
                showAlertDialog(getString(R.string.nickname), view, 3, editText)
            }
            R.id.pick_upgrade -> {
                if (!isConnect) {
                    MAlert.alert(getString(R.string.disconnect))
                    return
                }
                popupWindow.dismiss()

                // Assigning intent calls setIntent, so this activity's own intent is replaced.
                // initData has already read its extras in onCreate.
                intent = Intent(this, VersionUpdateActivity::class.java)
                intent.putExtra("version", deviceDetailModel.ver)
                intent.putExtra("did", did)
                startActivity(intent)
            }
            R.id.pick_Delete -> {
                popupWindow.dismiss()
                showAlertDialog(getString(R.string.tips), null, 4, null)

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

            R.id.re_shipinguankan -> {
                intent = Intent(this, CameraDeviceListActivity::class.java)
                intent.putExtra("title", getString(R.string.shipinguankan))
                intent.putExtra("did", did)
                startActivity(intent)
            }

            R.id.re_wendushezhi -> {
                intent = ActivityPlantWallTempSet.createIntent(this)
                startActivity(intent)
            }


            R.id.re_time_set_watering -> {
                intent = ActivityWateringSet.createIntent(this)
                startActivity(intent)
            }
            R.id.re_shiduan -> {
                intent = ActivityPlantWallLightPeriodSet.createIntent(this)
                startActivity(intent)
            }


        }
    }

    var li_title: LinearLayout? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // ConfigStatusHelper receives the pull-to-refresh layout, the video header and the
        // surrounding containers, and rearranges them for the new orientation.
        val statusHelper = ConfigStatusHelper(findViewById<PtrFrameLayout>(R.id.ptr), findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video), li_title, findViewById<LinearLayout>(R.id.other_view), findViewById<LinearLayout>(R.id.li))

        statusHelper.viewStatusSet(newConfig.orientation)
    }

    private fun showPopupwindow(view: View?) {
        // Shows the menu anchored to the bottom centre of the window that holds the tapped view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }


    /**
     * type chooses the dialog body. Types 1–3 need a non-null edit, whose hint becomes the title.
     * Type 4 shows the delete warning. Types 5 and 6 show only the view. Only types 3 and 4 act on
     * OK.
     */
    fun showAlertDialog(title: String, view: View?, type: Int, edit: EditText?) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        when (type) {
            1, 2, 3 -> {
                edit!!.setHint(title)
                builder.setView(view)
            }
            4 -> {
                builder.setMessage(getString(R.string.make_sure_delete))
            }
            5, 6 -> {
                builder.setView(view)
            }
        }

        builder.setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
            when (type) {
                3 -> {
                    if (edit!!.getText().toString() == "") {
                        MAlert.alert(getString(R.string.device_name_empty))
                        return@OnClickListener
                    }
                    // Rename and delete use id, the record id from the intent, not did.
                    // deleteDevice also sends the stored user id from shared preferences.
                    userPresenter.updateDeviceName(id, edit.getText().toString(), "", "", "", "", -1, -1)
                }
                4 -> {
                    userPresenter.deleteDevice(id, EmptyUtil.getSp("id"))
                }

            }

        })
        // The cancel listener is empty, so cancel only closes the dialog.
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
        builder.create()
        builder.show()
    }

    lateinit var deviceDetailModel: DeviceDetailModel
    private lateinit var userPresenter: UserPresenter
    /**
     * Set only when a light or water toggle succeeds. The poll branch in update() measures against
     * it.
     */
    internal var requestTime: Long = 0
    internal var responseDataTime: Long = 0

    override fun update(observable: Observable?, arg: Any?) {
        // handlerError returns null for results it does not turn into an entity, and those are
        // ignored. A non-zero code shows the server message and stops.
        val entity = handlerError(arg)
        if (null != entity) {
            if (entity.code != 0) {
                MAlert.alert(entity.msg)
                return
            } else {
                when (entity.eventType) {

                    UserPresenter.getdeviceinfosuccess -> {
                        deviceDetailModel = entity.data as DeviceDetailModel
                        responseDataTime = System.currentTimeMillis()
                        // requestTime starts at 0, so until a toggle succeeds this interval is the
                        // whole current epoch time in milliseconds.
                        val responseInterval = responseDataTime - requestTime
                        LogUtils.v("response", "get Data time" + responseInterval)
                        // After a light or water toggle succeeds, requestTime is stamped. Polled
                        // details that arrive within Const.updateUITimeInterval are not drawn, so
                        // a reply with the pre-toggle state cannot undo the flipped icon.
                        // deviceDetailModel is still replaced with that reply.
                        if (responseInterval < Const.updateUITimeInterval) {
                            LogUtils.v("response", "get Data time:" + responseInterval + "_dont need update")
                        } else {
                            LogUtils.v("response", "get Data time:" + responseInterval + "_is updating")
                            getModeValue()
                            setData()

                        }
                    }
                    UserPresenter.getdeviceinfofail -> MAlert.alert(entity.msg)

                    UserPresenter.deleteDevice_success -> {
                        MAlert.alert(entity.data)
                        // Lists on other registered screens are reloaded before this screen
                        // closes, so the removed device disappears there.
                        refreshDeviceList()
                        finish()
                    }

                    UserPresenter.update_devicename_success -> {
                        MAlert.alert(entity.data)
                        refreshDeviceList()
                        // Polls at once so the title shows the new name without waiting for the
                        // next scheduled poll.
                        beginRequest()
                    }

                    MODESET_LIGHT_SUCCESS -> {
                        // The stamp opens the window in which poll replies are not drawn. The mode
                        // branches below set no stamp, so a later poll reply can redraw m.
                        requestTime = System.currentTimeMillis()
                        MAlert.alert(entity.data)
                        zhaomingdeng_status = !zhaomingdeng_status
                        setSelect()
                    }

                    MODESET_WATER_SUCCESS -> {
                        MAlert.alert(entity.data)
                        requestTime = System.currentTimeMillis()
                        manual_water_status = !manual_water_status
                        setSelect()
                    }
                    // This tag is read through the presenter instance, unlike the UserPresenter
                    // constants above.
                    userPresenter.deviceSet_plantWall_fail -> {
                        MAlert.alert(entity.msg)
                    }
                    MODESET_AUTO_SUCCESS -> {
                        MAlert.alert(entity.data)
                        m = 1
                        isOpen()
                    }

                    MODESET_MANUAL_SUCCESS -> {
                        MAlert.alert(entity.data)
                        m = 0
                        isOpen()
                    }
                    UserPresenter.cameraQuery_success -> {
                        // Only the first bound camera is used. An entry with an empty slave_did is
                        // reported as a failed connection, and an empty list closes the video and
                        // reports that no camera is bound.
                        arrayList = entity.data as ArrayList<DeviceListBean>
                        if (arrayList.size > 0) {
                            chirdDid = arrayList[0].slave_did
                            pass = arrayList[0].slave_pwd
                            if (chirdDid != "") {
                                val view = findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video)
                                view.setCameraDidAndPassword(chirdDid, pass)
                                findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video).setDisConnect(VideoValueStatus.VIDEO_CONNECT_ING)
                                findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video).connectCamera()
                            } else {
                                findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video).setDisConnect(VideoValueStatus.VIDEO_CONNECT_FAIL)
                            }

                        } else {
                            findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video).closeVideo()
                            findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video).setDisConnect(VideoValueStatus.VIDEO_NO_CAMERA)
                        }
                    }

                }
            }
        }

    }

    fun beginRequest() {
        // The detail reply comes back through update() as getdeviceinfosuccess or
        // getdeviceinfofail.
        userPresenter.getDeviceDetailInfo(did, EmptyUtil.getSp("id"))

    }

    /**
     * img_open always gets the mode_shoudong label and img_close the mode_zidong label. m selects
     * the icons: 0 shows the R.string.auto status text, any other value shows R.string.manual.
     */
    fun isOpen() {
        img_open.text = getString(R.string.mode_shoudong)
        img_close.text = getString(R.string.mode_zidong)

        if (m == 0) {
            val drawable: Drawable? = getResources().getDrawable(R.drawable.mode_zidong_kai)
            val drawable_kai: Drawable? = getResources().getDrawable(R.drawable.mode_shoudong_guan)
            drawable!!.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            drawable_kai!!.setBounds(0, 0, drawable_kai.getMinimumWidth(), drawable_kai.getMinimumHeight())
            img_open.setCompoundDrawables(null, drawable_kai, null, null)
            img_close.setCompoundDrawables(null, drawable, null, null);
            txt_moshistatus.text = getString(R.string.current_mode) + getString(R.string.auto)
        } else {
            val drawable: Drawable? = getResources().getDrawable(R.drawable.mode_zidong_guan)
            val drawable_kai: Drawable? = getResources().getDrawable(R.drawable.mode_shoudong_kai)
            drawable!!.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            drawable_kai!!.setBounds(0, 0, drawable_kai.getMinimumWidth(), drawable_kai.getMinimumHeight())
            img_open.setCompoundDrawables(null, drawable_kai, null, null)
            img_close.setCompoundDrawables(null, drawable, null, null);
            txt_moshistatus.text = getString(R.string.current_mode) + getString(R.string.manual)
        }
    }

    private fun setDeviceName(device_nickname: String) {
        txt_title.text = device_nickname
    }

    private var arrayList = ArrayList<DeviceListBean>()
    private var chirdDid = ""
    private var pass = ""

    /**
     * The header needs this activity and the status text view before cameraQuery's reply reaches
     * update().
     */
    fun getDeviceList() {
        var view = findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video)
        view.setActivity(this, txt_shipin_status)
        userPresenter.cameraQuery(EmptyUtil.getSp("id"), did, null)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the camera binding is queried again each time.
        getDeviceList()
    }

    private lateinit var loading: ImageView
    private lateinit var img_back: ImageView
    private lateinit var txt_title: TextView

    /**
     * Mode as last reported or confirmed. Only 0 is tested in isOpen.
     */
    var m = 0
    var sw = 0
    /**
     * Derived from is_disconnect in setData. It starts true, so the menu works before the first
     * reply.
     */
    var isConnect = true
    var zhaomingdeng_status = false
    var manual_water_status = false
    var temp = 0

    override fun onDestroy() {
        // Removing the runnable and a queued message 1 stops the 6-second chain, because each poll
        // is only rescheduled from handleMessage.
        handler.removeCallbacksAndMessages(null)
        // Closes the video stream and drops the keep-screen-on flag before the activity goes away.
        findViewById<ParamsAndVideoHeaderCommonView>(R.id.head_params_video).closeVideo()
        ScreenUtil.keepScreenOn(this, false)
        // Clears the App slot so other screens stop calling into this finished activity.
        App.getInstance().plantWallUI = null
        super.onDestroy()
    }

    private fun getModeValue() {
        sw = deviceDetailModel.sw
    }

    private lateinit var img_open: TextView
    private lateinit var img_close: TextView
    private lateinit var img_dengguang: ImageView
    private lateinit var img_manual_water: ImageView
    private lateinit var re_dengguangzhaoming: RelativeLayout
    private lateinit var re_manual_water: RelativeLayout


    private lateinit var txt_moshistatus: TextView
    private lateinit var device_status: TextView


    @SuppressLint("SetTextI18n")
    private fun setData() {
        // Reads this activity's own model through App.plantWallUI, which onCreate set to this.
        var parr_str: String? = App.getInstance().plantWallUI.deviceDetailModel.per
        // Without stored light periods, the device gets the default schedule
        if (parr_str == null || parr_str.isEmpty()) {
            parr_str  = setLight()
        }
        val gson: Gson = GsonUtil.getSkipIdAndGroupIdGsonForAQ610()
        val type: Type = object : TypeToken<ArrayList<DeviceDetailModel.TimePeriod>>() {}.getType()
        // The reply's period list is parsed only to count its entries. A list of two periods, for
        // example, makes setLight push the default three again.
        var timePeriodArray = gson.fromJson<Any>(parr_str, type) as ArrayList<*>?
        if (timePeriodArray?.size!!<3){
            setLight()
        }
        sw = deviceDetailModel.sw
        m = deviceDetailModel.m
        isOpen()
        // The light flag follows sw, where 1 means on and any other value means off.
        zhaomingdeng_status = sw == 1

        setDeviceName(deviceDetailModel.device_nickname)

        // Only the exact string "0" counts as connected. Any other value, including null, disables
        // rename and upgrade.
        isConnect = deviceDetailModel.is_disconnect == "0"

        DeviceStatusShow.setDeviceStatus(this, device_status, deviceDetailModel.is_disconnect)

        // The raw value is treated as tenths of a degree: 253 is shown as "25.3℃" and 250 as
        // "25.0℃".
        txt_wendu.text = (deviceDetailModel.t.toInt() / 10.0).toString() + "℃"

        setSelect()

        // Each sub-screen registered in App redraws from the model that was just replaced.
        if (App.getInstance().plantWallTempSetUI != null) {
            App.getInstance().plantWallTempSetUI.setData()
        }
        if (App.getInstance().plantWallWateringSetUI != null) {
            App.getInstance().plantWallWateringSetUI.setData()
        }
        if (App.getInstance().plantWallLightSet!= null) {
            App.getInstance().plantWallLightSet.setData()
        }
    }

    // Sends the default three light periods to the device and returns them
    fun setLight() :String  {
        // Only the first of the three periods has en set to 1.
        val str: String =  "[{\"h0\":7,\"m0\":0,\"h1\":11,\"m1\":0,\"en\":1},{\"h0\":12,\"m0\":0,\"h1\":17,\"m1\":0,\"en\":0},{\"h0\":18,\"m0\":0,\"h1\":21,\"m1\":0,\"en\":0}]"
        // The event tag is null, so no MODESET branch in update() reacts to this call.
        userPresenter.deviceSet_plantWall(did, -1, -1, str, -1, -1, -1, -1, null, -1, -1, -1, null)
        return str
    }

    private lateinit var re_wendushezhi: RelativeLayout
    private lateinit var re_time_set_watering: RelativeLayout
    private lateinit var re_shiduan: RelativeLayout
    private lateinit var re_shipinguankan: RelativeLayout

    private lateinit var popupWindow: CameraConsolePopupWindow
    private lateinit var img_right: ImageView
    private lateinit var txt_wendu: TextView
    private lateinit var txt_shipin_status: TextView

    /**
     * Redraws both toggle icons from the two flags. It is called after each confirmed toggle and
     * after every drawn poll reply.
     */
    private fun setSelect() {

        if (zhaomingdeng_status) {
            img_dengguang.setBackgroundResource(R.drawable.ic_plant_wall_light_select)
        } else {
            img_dengguang.setBackgroundResource(R.drawable.ic_plant_wall_light_unselect)
        }

        if (manual_water_status) {
            img_manual_water.setBackgroundResource(R.drawable.ic_water_manual_select)
        } else {
            img_manual_water.setBackgroundResource(R.drawable.ic_water_manual_unselect)
        }

    }

    /**
     * These strings go out as the presenter's last argument and come back as eventType, letting
     * update() tell which command succeeded.
     */
    private var MODESET_AUTO_SUCCESS = "mode_auto_success"
    private var MODESET_MANUAL_SUCCESS = "mode_manual_success"
    private var MODESET_LIGHT_SUCCESS = "mode_light_success"
    private var MODESET_WATER_SUCCESS = "mode_water_success"

    /**
     * Filled once in initData from the display metrics scaled by density.
     */
    private var width: Float = 0F
    private var height: Float = 0F
    private var ratioW2H: Float = 0F


    /**
     * Each device list screen registered in App reloads, so renames and deletes show up there.
     */
    private fun refreshDeviceList() {
        if (App.getInstance().mXiaoLiUi != null) {
            App.getInstance().mXiaoLiUi.getDeviceList()
        }
        if (App.getInstance().mDeviceUi != null) {
            App.getInstance().mDeviceUi.getDeviceList()
        }
    }

    var id = ""
    var did = ""

    // Polls the device details every 6 seconds
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            // Posting instead of calling beginRequest directly moves the request onto the
            // handler's main-thread looper, even when the first run happens on the thread started
            // in initData.
            handler.sendEmptyMessage(1)
        }
    }
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            beginRequest()
            // Each poll schedules the next one, so the loop goes on until onDestroy removes the
            // callbacks and messages.
            postDelayed(runnable, Const.onlineStateIntervalTime)
        }
    }

}
