// Stand-in for Espressif's EspTouch library (com.espressif.iot.esptouch), which no registry here serves.
package com.espressif.iot.esptouch.util;

public class TouchNetUtil {

    /**
     * "aa:bb:cc:dd:ee:ff" to its 6 bytes.
     */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }
}
