package com.itboye.pondteam.presenter;

import com.google.gson.reflect.TypeToken;
import com.itboye.pondteam.bean.DeviceDetailModel;
import com.itboye.pondteam.bean.DeviceListBean;
import com.itboye.pondteam.bean.MessageBean;
import com.itboye.pondteam.bean.PondCleanRecords;
import com.itboye.pondteam.bean.VideoVisitBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Observer;

/**
 * The device and user requests of the app. Each method sends one request (see XRequest: POST form with
 * method = the method's name and the named arguments; -1, null and "" mean "leave unchanged") and
 * reports to the observer given to the constructor, on the main thread, with a ResultEntity. Setting
 * calls report success under the caller's own event name when it passes a non-empty one, else under
 * the method's success name; failures always come under the method's fail name.
 */
public class UserPresenter extends BasePresenter {

    // Event names read through the class (UserPresenter.X).
    public static final String getMyDeviceList_success = "getMyDeviceList_success";
    public static final String getMyDeviceList_fail = "getMyDeviceList_fail";
    public static final String getdeviceinfosuccess = "getdeviceinfosuccess";
    public static final String getdeviceinfofail = "getdeviceinfofail";
    public static final String update_devicename_success = "update_devicename_success";
    public static final String update_devicename_fail = "update_devicename_fail";
    public static final String cameraQuery_success = "cameraQuery_success";
    public static final String cameraQuery_fail = "cameraQuery_fail";
    public static final String deleteDevice_success = "deleteDevice_success";
    public static final String deleteDevice_fail = "deleteDevice_fail";
    public static final String deviceSet_pond_feeder_success = "deviceSet_pond_feeder_success";
    public static final String deviceSet_pond_feeder_fail = "deviceSet_pond_feeder_fail";
    public static final String deviceSet_shuiBengsuccess = "deviceSet_shuiBengsuccess";
    public static final String deviceSet_shuiBengfail = "deviceSet_shuiBengfail";
    public static final String pondCleanRecords_success = "pondCleanRecords_success";
    public static final String pondCleanRecords_fail = "pondCleanRecords_fail";
    public static final String messageList_success = "messageList_success";
    public static final String messageList_fail = "messageList_fail";
    public static final String playbackSearch_success = "playbackSearch_success";
    public static final String playbackSearch_fail = "playbackSearch_fail";

    // Forum event names: LingShouPresenter sends the forum requests and reports under these.
    public static final String getForumListIndex_success = "getForumListIndex_success";
    public static final String getForumListIndex_fail = "getForumListIndex_fail";
    public static final String By_Bbs_myPost_success = "By_Bbs_myPost_success";
    public static final String By_Bbs_myPost_fail = "By_Bbs_myPost_fail";
    public static final String By_Bbs_delPost_success = "By_Bbs_delPost_success";
    public static final String By_Bbs_delPost_fail = "By_Bbs_delPost_fail";
    public static final String By_Bbs_detail_success = "By_Bbs_detail_success";
    public static final String By_Bbs_detail_fail = "By_Bbs_detail_fail";
    public static final String By_Bbs_listReply_success = "By_Bbs_listReply_success";
    public static final String By_Bbs_listReply_fail = "By_Bbs_listReply_fail";
    public static final String By_Bbs_addReply_success = "By_Bbs_addReply_success";
    public static final String By_Bbs_addReply_fail = "By_Bbs_addReply_fail";
    public static final String By_Bbs_addPost_success = "By_Bbs_addPost_success";
    public static final String By_Bbs_addPost_fail = "By_Bbs_addPost_fail";

    // Event names read through the presenter object (userPresenter.X).
    public final String deviceSet_aq610_success = "deviceSet_aq610_success";
    public final String deviceSet_aq610_fail = "deviceSet_aq610_fail";
    public final String deviceAQ610Extra_success = "deviceAQ610Extra_success";
    public final String deviceAQ610Extra_fail = "deviceAQ610Extra_fail";
    public final String devicePlantWallExtra_success = "devicePlantWallExtra_success";
    public final String deviceSet_plantWall_success = "deviceSet_plantWall_success";
    public final String deviceSet_plantWall_fail = "deviceSet_plantWall_fail";
    public final String deviceSet_hew_fishbowl_success = "deviceSet_hew_fishbowl_success";
    public final String deviceSet_hew_fishbowl_fail = "deviceSet_hew_fishbowl_fail";
    public final String setHewFishbowlExtra_SUCEESS = "setHewFishbowlExtra_SUCEESS";
    public final String setHewFishbowlExtra_FAIL = "setHewFishbowlExtra_FAIL";

    public UserPresenter(Observer observer) {
        super(observer);
    }

    /** The user's devices; data ArrayList&lt;DeviceListBean&gt;. */
    public void getMyDeviceList(String uid) {
        Type type = new TypeToken<ArrayList<DeviceListBean>>() {
        }.getType();
        request("getMyDeviceList").param("uid", uid)
                .send(type, null, getMyDeviceList_success, getMyDeviceList_fail, this::deliver);
    }

    /** The current state of one device; data DeviceDetailModel. */
    public void getDeviceDetailInfo(String did, String uid) {
        request("getDeviceDetailInfo").param("did", did).param("uid", uid)
                .send(DeviceDetailModel.class, null, getdeviceinfosuccess, getdeviceinfofail, this::deliver);
    }

    /**
     * The cameras bound to a device; data ArrayList&lt;DeviceListBean&gt; (slave_did, slave_pwd).
     * slaveDid narrows the answer to one camera; null asks for all.
     */
    public void cameraQuery(String uid, String did, String slaveDid) {
        Type type = new TypeToken<ArrayList<DeviceListBean>>() {
        }.getType();
        request("cameraQuery").param("uid", uid).param("did", did).param("slave_did", slaveDid)
                .send(type, null, cameraQuery_success, cameraQuery_fail, this::deliver);
    }

    /**
     * Renames a device (id = the device's record id). The callers send "" and -1 for the six further
     * slots, which are sent as arg3..arg8.
     */
    public void updateDeviceName(String id, String name, String arg3, String arg4, String arg5, String arg6,
                                 int arg7, int arg8) {
        request("updateDeviceName").param("id", id).param("device_nickname", name)
                .param("arg3", arg3).param("arg4", arg4).param("arg5", arg5).param("arg6", arg6)
                .param("arg7", arg7).param("arg8", arg8)
                .send(null, null, update_devicename_success, update_devicename_fail, this::deliver);
    }

    /** Removes a device (id = the device's record id) from the user's list. */
    public void deleteDevice(String id, String uid) {
        request("deleteDevice").param("id", id).param("uid", uid)
                .send(null, null, deleteDevice_success, deleteDevice_fail, this::deliver);
    }

    /**
     * AQ610 settings. Field names are those of DeviceDetailModel where the callers show the slot's
     * meaning: dev_lock, sw, per (periods JSON), m (mode), wh (0 clears the used hours), sw_cyc
     * (interval minutes), cfg_t (set temperature x10), push_cfg (push bit mask), time_zone (x100);
     * the slots no caller gives a value are sent as arg7, arg8 and arg11.
     */
    public void deviceSet_aq610(String did, int devLock, int sw, String per, int m, int wh, int arg7, int arg8,
                                int swCyc, int cfgT, int arg11, int pushCfg, int timeZone, String eventType) {
        request("deviceSet_aq610").param("did", did).param("dev_lock", devLock).param("sw", sw)
                .param("per", per).param("m", m).param("wh", wh).param("arg7", arg7).param("arg8", arg8)
                .param("sw_cyc", swCyc).param("cfg_t", cfgT).param("arg11", arg11).param("push_cfg", pushCfg)
                .param("time_zone", timeZone)
                .send(null, eventType, deviceSet_aq610_success, deviceSet_aq610_fail, this::deliver);
    }

    /** AQ610 temperature alarm (the device's extra JSON; temperatures x10; id = record id). */
    public void deviceAQ610Extra(String id, int tempL, int tempH, int tempSwitch) {
        request("deviceAQ610Extra").param("id", id).param("temp_l", tempL).param("temp_h", tempH)
                .param("temp_switch", tempSwitch)
                .send(null, null, deviceAQ610Extra_success, deviceAQ610Extra_fail, this::deliver);
    }

    /**
     * Plant wall settings: sw (light), per (light periods JSON), m (mode), water (manual watering 0/1),
     * ww (week mask), cd (cycle days), w_per (watering periods JSON), time_zone (x100), push_cfg; the
     * slots no caller gives a value are sent as arg2 and arg11.
     */
    public void deviceSet_plantWall(String did, int arg2, int sw, String per, int m, int water, int ww, int cd,
                                    String wPer, int timeZone, int arg11, int pushCfg, String eventType) {
        request("deviceSet_plantWall").param("did", did).param("arg2", arg2).param("sw", sw).param("per", per)
                .param("m", m).param("water", water).param("ww", ww).param("cd", cd).param("w_per", wPer)
                .param("time_zone", timeZone).param("arg11", arg11).param("push_cfg", pushCfg)
                .send(null, eventType, deviceSet_plantWall_success, deviceSet_plantWall_fail, this::deliver);
    }

    /**
     * Plant wall temperature alarm (extra JSON; temperatures x10; id = record id). Its caller
     * (ActivityPlantWallTempSet) reads a failure under deviceAQ610Extra_fail, so that is its fail name.
     */
    public void devicePlantWallExtra(String id, int tempH, int tempL, int tempSwitch) {
        request("devicePlantWallExtra").param("id", id).param("temp_h", tempH).param("temp_l", tempL)
                .param("temp_switch", tempSwitch)
                .send(null, null, devicePlantWallExtra_success, deviceAQ610Extra_fail, this::deliver);
    }

    /**
     * Wi-Fi fish bowl settings: m (light mode), sw (light switch), per, time_zone (x100); the slots no
     * caller gives a value are sent as arg2, arg3, arg4 and arg7.
     */
    public void deviceSet_hew_fishbowl(String did, int arg2, int arg3, int arg4, int m, int sw, int arg7,
                                       String per, int timeZone, String eventType) {
        request("deviceSet_hew_fishbowl").param("did", did).param("arg2", arg2).param("arg3", arg3)
                .param("arg4", arg4).param("m", m).param("sw", sw).param("arg7", arg7).param("per", per)
                .param("time_zone", timeZone)
                .send(null, eventType, deviceSet_hew_fishbowl_success, deviceSet_hew_fishbowl_fail, this::deliver);
    }

    /** Wi-Fi fish bowl temperature alarm (extra JSON: temp_l, temp_h x10, temp_on; id = record id). */
    public void setHewFishbowlExtra(String id, double tempL, double tempH, int tempOn) {
        request("setHewFishbowlExtra").param("id", id).param("temp_l", tempL).param("temp_h", tempH)
                .param("temp_on", tempOn)
                .send(null, null, setHewFishbowlExtra_SUCEESS, setHewFishbowlExtra_FAIL, this::deliver);
    }

    /**
     * Pump settings: per (the custom mode's periods JSON); the eleven int slots no caller gives a value
     * are sent as arg2..arg12.
     */
    public void deviceSet_shuiBeng(String did, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7,
                                   int arg8, int arg9, int arg10, int arg11, int arg12, String per,
                                   String eventType) {
        request("deviceSet_shuiBeng").param("did", did).param("arg2", arg2).param("arg3", arg3)
                .param("arg4", arg4).param("arg5", arg5).param("arg6", arg6).param("arg7", arg7)
                .param("arg8", arg8).param("arg9", arg9).param("arg10", arg10).param("arg11", arg11)
                .param("arg12", arg12).param("per", per)
                .send(null, eventType, deviceSet_shuiBengsuccess, deviceSet_shuiBengfail, this::deliver);
    }

    /**
     * Pond feeder settings: push_cfg, m (delay hours mode), ws (manual feeding 0/1), fc (single feed
     * duration), fp (feeding plan JSON), v (throw distance); arg2 and arg5 are slots no caller gives a
     * value. With a null or empty eventType success comes as deviceSet_pond_feeder_success.
     */
    public void deviceSet_pondFeeder(String did, int arg2, int pushCfg, int m, int arg5, int ws, int fc,
                                     String fp, int v, String eventType) {
        request("deviceSet_pondFeeder").param("did", did).param("arg2", arg2).param("push_cfg", pushCfg)
                .param("m", m).param("arg5", arg5).param("ws", ws).param("fc", fc).param("fp", fp)
                .param("v", v)
                .send(null, eventType, deviceSet_pond_feeder_success, deviceSet_pond_feeder_fail, this::deliver);
    }

    /** One page (1-based) of a pond filter's clean records; data ArrayList&lt;PondCleanRecords&gt;. */
    public void pondCleanRecords(String did, int page) {
        Type type = new TypeToken<ArrayList<PondCleanRecords>>() {
        }.getType();
        request("pondCleanRecords").param("did", did).param("page", page)
                .send(type, null, pondCleanRecords_success, pondCleanRecords_fail, this::deliver);
    }

    /** One page of the system messages; data MessageBean. */
    public void messageList(String uid, int page, int size) {
        request("messageList").param("uid", uid).param("page", page).param("size", size)
                .send(MessageBean.class, null, messageList_success, messageList_fail, this::deliver);
    }

    /** One page of the playback videos whose text holds content; data ArrayList&lt;VideoVisitBean&gt;. */
    public void playbackSearch(String content, int page, int size) {
        Type type = new TypeToken<ArrayList<VideoVisitBean>>() {
        }.getType();
        request("playbackSearch").param("content", content).param("page", page).param("size", size)
                .send(type, null, playbackSearch_success, playbackSearch_fail, this::deliver);
    }
}
