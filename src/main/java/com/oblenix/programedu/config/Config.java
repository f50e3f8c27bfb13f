/*
 * Holds app-wide constants; the server, download, broadcast and port values can be overridden by
 * Java system properties, with the built-in default used when the property is unset.
 */
package com.oblenix.programedu.config;

import android.os.Environment;

import java.util.UUID;

/**
 * 全局配置
 * 手机上访问的地址各由一个系统属性设置(programedu.*)，默认值是手机上的地址
 */
public class Config {
    public static final String TAG = "programedu";
    public static final String UNCONNECT_WIFI = "未连接WiFi";
    public static final String APP_TYPE = "programedu";
    public static final String CHROME_VERSION = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.106 Mobile Safari/537.36";
    //代码文件保存目录
    public static final String DIR_CODE_SAVE = Environment.getExternalStorageDirectory().getPath() + "/programedu/code/";

    //版本服务器
    public static final String VERSION_URL = System.getProperty("programedu.server", "https://api.app-server.example") + "/version/getAPP";
    //课程文件下载地址
    public static final String VIDEO_DOWNLOAD_URL = System.getProperty("programedu.download", "https://res.app-server.example/");
    //udp广播地址和端口
    public static final String UDP_BROADCAST = System.getProperty("programedu.udp.host", "255.255.255.255");
    /**
     * Integer.getInteger falls back to the default when the property is missing or not a valid
     * integer.
     */
    public static final int UDP_PORT = Integer.getInteger("programedu.udp.port", 8266);
    //S7设备ftp端口
    public static final int FTP_PORT = Integer.getInteger("programedu.ftp.port", 21);

    //蓝牙服务和特征值
    public static final UUID BLE_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * BluetoothLeClass sends its writes to this characteristic in the service above.
     */
    public static final UUID BLE_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Incoming data arrives as notifications from this characteristic.
     */
    public static final UUID BLE_NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * BluetoothLeClass writes the notification-enable value to this descriptor of the notify
     * characteristic.
     */
    public static final UUID BLE_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
