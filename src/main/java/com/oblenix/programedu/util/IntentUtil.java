/*
 * Starts the web page screen and the device selection screen with their extras.
 */
package com.oblenix.programedu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblenix.programedu.act.DeviceActivity;
import com.oblenix.programedu.act.FullWebActivity;

public class IntentUtil {

    public static void startWebDetailActivity(Context context, String url) {
        Intent intent = new Intent(context, FullWebActivity.class);
        intent.putExtra(FullWebActivity.WEB_URL, url);
        context.startActivity(intent);
    }

    //选择设备，结果由页面的onActivityResult(101)处理
    public static void startDeviceActivity(Context context, String communicateType, String deviceType) {
        // The context must be an Activity, since it is cast to start for result; any other Context
        // throws ClassCastException.
        Intent intent = new Intent(context, DeviceActivity.class);
        intent.putExtra(DeviceActivity.COMMUNICATE_TYPE, communicateType);
        // An empty or null communicateType with deviceType "bot" makes DeviceActivity search by
        // Bluetooth.
        intent.putExtra(DeviceActivity.DEVICE_TYPE, deviceType);
        ((Activity) context).startActivityForResult(intent, 101);
    }
}
