/*
 * Carries one LAN device's details. s7Convert parses a device's JSON reply into a temporary
 * instance and copies fields from it, taking the IP from the caller. The remaining members are
 * plain getters and setters.
 */
package com.oblenix.programedu.model;

import com.oblenix.programedu.util.GsonUtil;

/**
 * 局域网设备信息
 */
public class DeviceInfoData {
    private String deviceId;
    private String deviceName;
    private String deviceIp;
    private int alive;
    private int type;
    private String module;
    private String modules;
    private String version;

    /**
     * 由S7设备回复的json和发送方的ip填充设备信息
     */
    public void s7Convert(String json, String ip) {
        // Only deviceId, deviceName, type, module, modules and version are taken from the parsed
        // object; any deviceIp or alive in the JSON is ignored.
        DeviceInfoData data = GsonUtil.instance().fromJson(json, DeviceInfoData.class);
        this.deviceId = data.deviceId;
        this.deviceName = data.deviceName;
        this.type = data.type;
        this.module = data.module;
        this.modules = data.modules;
        this.version = data.version;
        // alive is reset to 0 on every conversion, whatever the object held before.
        this.alive = 0;
        // The IP is the sender's address passed in by the caller, not a value from the reply.
        this.deviceIp = ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getAlive() {
        return alive;
    }

    public void setAlive(int alive) {
        this.alive = alive;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModules() {
        return modules;
    }

    public void setModules(String modules) {
        this.modules = modules;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
