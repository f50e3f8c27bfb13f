/*
 * Hosts one device-search screen: initData reads the communication and device type extras, picks a
 * Bluetooth or a UDP search fragment and places it in the content root, and permission results are
 * passed on to that fragment.
 */
package com.oblenix.programedu.act;

import android.app.Fragment;
import android.text.TextUtils;

import com.oblenix.programedu.base.BaseActivity;
import com.oblenix.programedu.fragment.BleFragment;
import com.oblenix.programedu.fragment.UdpFragment;

/**
 * 选择设备：蓝牙设备由BleFragment搜索(结果201)，wifi设备由UdpFragment搜索(结果202)
 */
public class DeviceActivity extends BaseActivity {
    public static final String COMMUNICATE_TYPE = "communicateType";
    public static final String DEVICE_TYPE = "deviceType";

    /**
     * Left empty because the chosen fragment supplies the whole view in android.R.id.content.
     */
    @Override
    public void setLayout() {
    }

    @Override
    public void bindOnClick() {
    }

    @Override
    public void initData() {
        String communicateType = getIntent().getStringExtra(COMMUNICATE_TYPE);
        String deviceType = getIntent().getStringExtra(DEVICE_TYPE);
        Fragment fragment;
        // Example: no communicateType with deviceType "bot" gives the Bluetooth search, while
        // "wifi" with "bot" gives the UDP search.
        if ("ble".equals(communicateType) || (TextUtils.isEmpty(communicateType) && "bot".equals(deviceType))) {
            fragment = new BleFragment();
        } else {
            UdpFragment udpFragment = new UdpFragment();
            udpFragment.setDeviceType(deviceType);
            fragment = udpFragment;
        }
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to the fragment in the content root, which would not otherwise
        // receive results of requests made through the activity.
        getFragmentManager().findFragmentById(android.R.id.content).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
