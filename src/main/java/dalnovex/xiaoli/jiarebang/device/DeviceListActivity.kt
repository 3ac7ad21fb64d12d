/*
 * Runs the device list: one ListView holding the user's devices first and the fixed entry screens
 * after them. onResume asks userPresenter for the device list, and update replaces devices and
 * rebuilds the adapter when it arrives. A device tap stores the bean in tappedDevice and requests
 * its details; when those arrive, update hands them to openDevice, which picks the screen from the
 * stored bean's device_type. The activity registers itself in two App fields and clears them in
 * onDestroy.
 */
package dalnovex.xiaoli.jiarebang.device

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.DeviceDetailModel
import com.itboye.pondteam.bean.DeviceListBean
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.loadingutil.MAlert

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.device.aq610.AQ610Activity
import dalnovex.xiaoli.jiarebang.device.bluetooth.hew.BleSearchActivity
import dalnovex.xiaoli.jiarebang.device.electromagnetic_air_pump.ElectromagneticAirPumpStepOne
import dalnovex.xiaoli.jiarebang.device.hewfishbowl.HewFishBowlActivity
import dalnovex.xiaoli.jiarebang.device.plant_wall.PlantWallActivity
import dalnovex.xiaoli.jiarebang.device.pondfeeder.PondFeederDetailActivity
import dalnovex.xiaoli.jiarebang.device.pondteam.PondDeviceDetailActivity
import dalnovex.xiaoli.jiarebang.device.shuibeng.ShuiBengActivity
import dalnovex.xiaoli.jiarebang.shuizuzhijia.me.CertQueryActivity
import dalnovex.xiaoli.jiarebang.shuizuzhijia.me.forum.ForumListActivity
import dalnovex.xiaoli.jiarebang.shuizuzhijia.shop.NearStoreActivity
import dalnovex.xiaoli.jiarebang.shuizuzhijia.shop.NewShelvesActivity
import dalnovex.xiaoli.jiarebang.shuizuzhijia.zhibo.PlaybackSearchActivity
import dalnovex.xiaoli.jiarebang.utils.DeviceType

/**
 * 我的设备: the launcher. Lists the user's devices by name; a tap fetches the device's details and
 * opens the screen of its kind. Below the devices it lists the screens that nothing else opens.
 * The device screens call getDeviceList() through App after a rename or a delete.
 */
class DeviceListActivity : BaseActivity(), Observer {
    private var txt_title: TextView? = null
    private var lv_device: ListView? = null
    /**
     * Constructed with this activity; its answers arrive in update, told apart by eventType.
     */
    private val userPresenter = UserPresenter(this)
    private val devices = ArrayList<DeviceListBean>()
    /** The device tapped last; its device_type picks the screen once its details arrive. */
    private var tappedDevice: DeviceListBean? = null

    /** The entries under the devices: the text each is listed under and the screen it opens. */
    private val entries = listOf(
            R.string.scr_entry_forum to ForumListActivity::class.java,
            R.string.scr_entry_near_store to NearStoreActivity::class.java,
            R.string.scr_entry_new_shelves to NewShelvesActivity::class.java,
            R.string.scr_entry_cert_query to CertQueryActivity::class.java,
            R.string.scr_entry_playback to PlaybackSearchActivity::class.java,
            R.string.scr_entry_system_message to SystemMessageActivity::class.java,
            R.string.scr_entry_scan to ScanQRCode::class.java,
            R.string.scr_entry_air_pump to ElectromagneticAirPumpStepOne::class.java,
            R.string.scr_entry_ble_fish_bowl to BleSearchActivity::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_list)
        // Both App fields point here until onDestroy clears them, so other screens can refresh
        // this list.
        App.getInstance().mDeviceUi = this
        App.getInstance().mXiaoLiUi = this
        txt_title!!.text = getString(R.string.scr_device_list_title)
        lv_device!!.setOnItemClickListener { _, _, position, _ ->
            if (position < devices.size) {
                tappedDevice = devices[position]
                // The request uses the did of the tapped bean and the value stored under "id".
                userPresenter.getDeviceDetailInfo(devices[position].did, EmptyUtil.getSp("id"))
            } else {
                openEntry(entries[position - devices.size])
            }
        }
        // Shows the entries at once; the devices join them when the first list answer comes.
        showList()
    }

    override fun onResume() {
        super.onResume()
        // Refetched on every resume, so a rename or delete made in a device screen shows on
        // return.
        getDeviceList()
    }

    fun getDeviceList() {
        userPresenter.getMyDeviceList(EmptyUtil.getSp("id"))
    }

    private fun showList() {
        // A device without a nickname is listed by its did.
        val labels = devices.map { it.device_nickname ?: it.did } + entries.map { getString(it.first) }
        lv_device!!.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, labels)
    }

    private fun openEntry(entry: Pair<Int, Class<*>>) {
        // NewShelvesActivity shows the "title" it is given; the other screens set their own.
        val intent = Intent(this, entry.second).putExtra("title", getString(entry.first))
        // Only the scan screen returns a result, matched by REQUEST_SCAN in onActivityResult.
        if (entry.second == ScanQRCode::class.java) {
            startActivityForResult(intent, REQUEST_SCAN)
        } else {
            startActivity(intent)
        }
    }

    /**
     * Opens the screen of the tapped device's kind with the extras it reads: did, id and the
     * details as "detailModel".
     */
    private fun openDevice(model: DeviceDetailModel) {
        // A details answer opens a screen only after a tap, and clearing tappedDevice stops a
        // later answer from opening another one.
        val device = tappedDevice ?: return
        tappedDevice = null
        // device_type is matched to a DeviceType constant by name; a string that matches none
        // gives null and falls to the alert.
        val intent: Intent = when (DeviceType.values().firstOrNull { it.name == device.device_type }) {
            DeviceType.DEVICE_AQ610 -> AQ610Activity.createIntent(this)
            DeviceType.DEVICE_PLANT_WALL -> PlantWallActivity.createIntent(this)
            DeviceType.DEVICE_POND_FEEDER -> PondFeederDetailActivity.createIntent(this)!!
            DeviceType.DEVICE_FISH_BOWL -> HewFishBowlActivity.createIntent(this)!!
            DeviceType.DEVICE_PUMP -> Intent(this, ShuiBengActivity::class.java)
            DeviceType.DEVICE_POND_FILTER -> Intent(this, PondDeviceDetailActivity::class.java)
            else -> {
                MAlert.alert(getString(R.string.scr_unknown_device_type))
                return
            }
        }
        // The extras come from the fetched details, not from the list bean.
        intent.putExtra("did", model.did).putExtra("id", model.id).putExtra("detailModel", model)
        startActivity(intent)
    }

    override fun update(o: Observable?, arg: Any?) {
        // A null from handlerError ends here; a nonzero code shows the server's msg and leaves the
        // list and tappedDevice as they were.
        val entity = handlerError(arg) ?: return
        if (entity.code != 0) {
            MAlert.alert(entity.msg)
            return
        }
        when (entity.eventType) {
            UserPresenter.getMyDeviceList_success -> {
                // Cleared first so each answer replaces the list; data that is not a List leaves
                // it empty.
                devices.clear()
                @Suppress("UNCHECKED_CAST")
                (entity.data as? List<DeviceListBean>)?.let { devices.addAll(it) }
                showList()
            }
            UserPresenter.getdeviceinfosuccess -> openDevice(entity.data as DeviceDetailModel)
        }
    }

    /**
     * Shows the text that the QR scan hands back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan, or a result without data, shows nothing.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.scr_scan_result)
                    .setMessage(data.getStringExtra("result_string"))
                    .setPositiveButton(R.string.ok, null)
                    .show()
        }
    }

    /** The launcher has no clickable views of its own; taps on the list arrive as item clicks. */
    override fun onClick(v: View?) {
    }

    override fun onDestroy() {
        // Identity checks, so a newer instance that has already registered itself keeps its place.
        if (App.getInstance().mDeviceUi === this) App.getInstance().mDeviceUi = null
        if (App.getInstance().mXiaoLiUi === this) App.getInstance().mXiaoLiUi = null
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_SCAN = 1
    }
}
