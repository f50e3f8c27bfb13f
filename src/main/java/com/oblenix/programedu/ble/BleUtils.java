/*
 * Converts between hex strings and bytes for Bluetooth traffic and checks a device's reply against
 * a type prefix.
 */
package com.oblenix.programedu.ble;

import java.nio.charset.StandardCharsets;

/**
 * 蓝牙数据工具
 */
public class BleUtils {

    /**
     * 设备对"getDeviceInfo"的回复(十六进制)以设备类型开头时，才是该类型的产品
     */
    public static boolean CheckDeviceIsProduct(String deviceType, String hex) {
        String reply = new String(hexToBytes(hex), StandardCharsets.UTF_8);
        return reply.toLowerCase().startsWith(deviceType.toLowerCase());
    }

    public static byte[] hexToBytes(String hex) {
        // Two hex characters make one byte, so an odd trailing character is dropped; "0aff" gives
        // bytes 10 and -1.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two lowercase digits, so -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
