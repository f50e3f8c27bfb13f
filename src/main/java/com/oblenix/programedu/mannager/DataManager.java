/*
 * Holds app-wide state in one lazily created instance: the connected device and its paired device,
 * a device list, code and block text, a device token, a counter, an ip-to-timestamp map and a lock
 * flag. Most members are plain in-memory getters and setters. The device list and the per-MAC
 * signal line names are also kept as JSON in SharedPreferences through GsonUtil, so they survive a
 * restart. getDevices, setDevices and getRedLineName take a Context because they may read or write
 * those preferences.
 */
package com.oblenix.programedu.mannager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.oblenix.programedu.model.DeviceInfoData;
import com.oblenix.programedu.util.GsonUtil;
import com.oblenix.programedu.util.SharedPreferencesUtil;
import com.oblenix.programedu.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局的临时数据
 */
public class DataManager {
    /**
     * Changed only through setDealLock and read only through isDealLock; the class itself never
     * acts on it.
     */
    private boolean dealLock;
    private static DataManager mInstance;
    private ArrayList<DeviceInfoData> devices = null;//连接的设备
    private DeviceInfoData device = null;//连接的设备
    private DeviceInfoData pairDevice = null;//配对设备
    private ArrayList<String> redLineName = null;//输入的信号线名字
    /**
     * Maps an ip string to a timestamp; adding the same ip again replaces its earlier time.
     */
    private HashMap<String, Long> hashMap = null;
    private Object obj = null;
    private Object testInfo = null;
    private String codeStr = null;
    private String blocklyStr = null;
    private String deviceToken = null;
    private int number = 0;
    /**
     * Preference key under which setDevices stores the device list as JSON and getDevices reads it
     * back.
     */
    private String DEVICES = "devices";
    private String RED_LINE_NAME = "redLineName";

    /**
     * codeStr, blocklyStr and deviceToken start as empty strings rather than null, so getString
     * and getDeviceToken return "" before anything is set.
     */
    private DataManager() {
        this.devices = null;
        this.device = null;
        this.pairDevice = null;
        this.obj = null;
        this.testInfo = null;
        this.codeStr = "";
        this.blocklyStr = "";
        this.deviceToken = "";
        this.number = 0;
        hashMap = new HashMap<>();
    }

    public void setDealLock(boolean dealLock) {
        this.dealLock = dealLock;
    }

    public boolean isDealLock() {
        return dealLock;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static DataManager getInstance() {
        if (mInstance == null)
            mInstance = new DataManager();
        return mInstance;
    }


    /**
     * The null check recreates the map if it is missing, so adding never fails on a null map.
     */
    public void addTime(String ip, Long timeStamp) {
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        hashMap.put(ip, timeStamp);
    }

    public HashMap<String, Long> getHashMap() {
        return hashMap;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * Type 1 selects the block text; every other value, including 0, selects the code text.
     * setString follows the same rule.
     */
    public String getString(int type) {
        if (type == 1) {
            return blocklyStr;
        } else {
            return codeStr;
        }
    }

    public int getNumber() {
        return number;
    }

    public void setString(String string, int type) {
        if (type == 1) {
            this.blocklyStr = string;
        } else {
            this.codeStr = string;
        }
    }

    public void setNumber(int number) {
        this.number = number;
    }


    public Object getTestInfo() {
        return testInfo;
    }

    public void setTestInfo(Object testInfo) {
        this.testInfo = testInfo;
    }


    public void setDevice(DeviceInfoData device) {
        this.device = device;
    }

    public void setPairDevice(DeviceInfoData pairDevice) {
        this.pairDevice = pairDevice;
    }

    public DeviceInfoData getDevice() {
        return device;
    }

    public DeviceInfoData getPairDevice() {
        return pairDevice;
    }

    /**
     * 保存设备连接状态信息
     */
    public void setDevices(Context context, ArrayList<DeviceInfoData> devices) {
        // A list that StringUtil.isNullCollect reports as empty is stored as "", which getDevices
        // treats as nothing saved.
        if (!StringUtil.isNullCollect(devices)) {
            SharedPreferencesUtil.saveString(context, DEVICES, GsonUtil.instance().toJson(devices));
        } else {
            SharedPreferencesUtil.saveString(context, DEVICES, "");
        }
        // The field is updated after the preference write, so the cached list and the stored JSON
        // hold the same devices.
        this.devices = devices;
    }

    /**
     * 获取设备连接状态信息
     */
    public ArrayList<DeviceInfoData> getDevices(Context context) {
        // Preferences are read only when the cached list is reported empty; a non-empty cached
        // list is returned as is. If nothing is stored either, the current field value comes back
        // unchanged.
        if (StringUtil.isNullCollect(devices)) {
            String strInfo = SharedPreferencesUtil.getString(context, DEVICES, "");
            if (!TextUtils.isEmpty(strInfo)) {
                devices = GsonUtil.instance().fromJson(strInfo, new TypeToken<ArrayList<DeviceInfoData>>() {
                }.getType());
            }
        }
        return devices;
    }

    /**
     * Builds a new list on each call: the connected device first, then the paired device. The
     * paired device is added only when a connected device exists, so device == null gives an empty
     * list even if pairDevice is set.
     */
    public ArrayList<DeviceInfoData> getInternetDevices() {
        ArrayList<DeviceInfoData> devices = new ArrayList<>();
        if (device != null) {
            devices.add(device);
            if (pairDevice != null) {
                devices.add(pairDevice);
            }
        }
        return devices;
    }

    /**
     * 获取电线的名稱
     */
    public ArrayList<String> getRedLineName(Context context, String mac) {
        // The MAC string itself is the preference key. The stored JSON is parsed on every call and
        // replaces the cached field.
        String strInfo = SharedPreferencesUtil.getString(context, mac, "");
        if (!TextUtils.isEmpty(strInfo)) {
            redLineName = GsonUtil.instance().fromJson(strInfo, new TypeToken<ArrayList<String>>() {
            }.getType());
        } else {
            // With nothing stored, five default names are created and saved at once, so later
            // calls for the same MAC read back this same list.
            redLineName = new ArrayList<>();
            redLineName.add("信号1");
            redLineName.add("信号2");
            redLineName.add("信号3");
            redLineName.add("信号4");
            redLineName.add("信号5");
            SharedPreferencesUtil.saveString(context, mac, GsonUtil.instance().toJson(redLineName));
        }

        return redLineName;
    }
}
