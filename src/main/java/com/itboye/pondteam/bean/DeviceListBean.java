package com.itboye.pondteam.bean;

import java.io.Serializable;

/**
 * A device of the user's list (getMyDeviceList) or a camera bound to a device (cameraQuery:
 * slave_did / slave_pwd are the camera's did and password). device_type is the name of a
 * dalnovex.xiaoli.jiarebang.utils.DeviceType constant.
 */
public class DeviceListBean implements Serializable {
    private String id;
    private String did;
    private String device_nickname;
    private String device_type;
    private String slave_did;
    private String slave_pwd;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }

    public String getDevice_nickname() { return device_nickname; }
    public void setDevice_nickname(String device_nickname) { this.device_nickname = device_nickname; }

    public String getDevice_type() { return device_type; }
    public void setDevice_type(String device_type) { this.device_type = device_type; }

    public String getSlave_did() { return slave_did; }
    public void setSlave_did(String slave_did) { this.slave_did = slave_did; }

    public String getSlave_pwd() { return slave_pwd; }
    public void setSlave_pwd(String slave_pwd) { this.slave_pwd = slave_pwd; }
}
