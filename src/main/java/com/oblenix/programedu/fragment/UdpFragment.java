/*
 * Finds devices on the local network over UDP, lists them, and hands the picked one to DataManager
 * before finishing the host activity with result 202. setDeviceType must run before onResume,
 * which uses deviceType to pick the UdpUtil instance and to decide whether a repeating search
 * timer runs. onResume registers notify, starts receiving and sends searches through showDevices.
 * Each reply reaches notify.dealStr, which parses it and appends it to lanDevices unless its id is
 * already listed. A broadcast receiver, registered once location permission is settled, keeps the
 * WiFi name in tv_wifi current.
 */
package com.oblenix.programedu.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.oblenix.programedu.R;
import com.oblenix.programedu.base.BaseFragment;
import com.oblenix.programedu.base.BaseHolder;
import com.oblenix.programedu.base.LBaseAdapter;
import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.log.LogUtil;
import com.oblenix.programedu.mannager.DataManager;
import com.oblenix.programedu.model.DeviceInfoData;
import com.oblenix.programedu.util.StringUtil;
import com.oblenix.programedu.util.UdpUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UdpFragment extends BaseFragment {

    private View layout = null;

    public UdpUtil udpUtil = null;
    /**
     * Rows of the list, in arrival order; the adapter renders it and the click listener indexes it
     * by position. init replaces this initial instance before building the adapter.
     */
    public ArrayList<DeviceInfoData> lanDevices = new ArrayList<DeviceInfoData>();
    private ListView lv_common = null;

    public Handler handler = new Handler();
    public String SOFTWARE_VERSION = "10";
    public String HARDWARE_VERSION = "10";

    private TextView tv_wifi = null;
    /**
     * Last WiFi name seen by onWifiChanged, null until the first report; used to detect a network
     * switch.
     */
    public String ssid;

    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * Set in onDestroy and cleared in onResume; a permission grant that arrives after destroy
     * skips receiver registration.
     */
    public boolean isDestroy = false;

    private ConnectAdapter connectAdapter;
    /**
     * Guards unregisterReceiver in onDestroy, since registration never happens if location
     * permission is refused.
     */
    private boolean mReceiverRegistered = false;

    private String deviceType;
    private String findDevice;

    /**
     * Chooses the search message: "s1" and "geco" send "getDeviceInfo", "s7" sends "searchS7". Any
     * other value leaves findDevice as it was, null if never set. deviceType must not be null,
     * since a switch on a null string throws NullPointerException, and onResume also calls equals
     * on it.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        switch (deviceType){
            case "s1":
            case "geco":
                findDevice = "getDeviceInfo";
                break;
            case "s7":
                findDevice = "searchS7";
                break;
        }
    }

    /**
     * Both actions refresh the WiFi name. Network-state broadcasts prefer the WifiInfo extra and
     * fall back to WifiManager's current connection; provider-change broadcasts, subscribed only
     * on Android P and later, re-read the current connection. Exceptions are logged instead of
     * propagating.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                context = context.getApplicationContext();

                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                switch (action) {
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        WifiInfo info;
                        if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                            info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        } else {
                            info = wm.getConnectionInfo();
                        }
                        onWifiChanged(info);
                        break;
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        onWifiChanged(wm.getConnectionInfo());
                        onLocationChanged();
                        break;
                }
            } catch (Exception e) {
                LogUtil.e("onReceive:" + e.getMessage());
            }
        }
    };

    @Override
    protected View getContentView(LayoutInflater inflater) {
        layout = inflater.inflate(R.layout.activity_device_list, null);

        return layout;
    }

    @Override
    protected void init() {
        lanDevices = new ArrayList<DeviceInfoData>();
        tv_wifi = layout.findViewById(R.id.tv_wifi);
        lv_common = layout.findViewById(R.id.lv_common);
        tv_wifi.setVisibility(View.VISIBLE);

        connectAdapter = new ConnectAdapter(this.getContext());
        lv_common.setAdapter(connectAdapter);
        setAnimation(lv_common, 0.2f, R.anim.layout_zero_animation);
        lv_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfoData deviceInfoData = lanDevices.get(position);
                LogUtil.e(deviceInfoData.getDeviceName());
                DataManager.getInstance().setDevice(deviceInfoData);

                getActivity().setResult(202, new Intent());
                getActivity().finish();
            }
        });

        // On Android P and later the receiver is registered only once coarse location is granted;
        // otherwise the request is made with code 0xfe and onRequestPermissionsResult registers it
        // when granted. Earlier versions register at once.
        if (isSDKAtLeastP()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(getActivity(), permission, 0xfe);
            } else {
                registerBroadcastReceiver();
            }
        } else {
            registerBroadcastReceiver();
        }
    }

    /**
     * Strips one pair of surrounding quotes, so "\"Lab\"" becomes Lab. A name containing
     * "<unknown" is replaced by the active network's extra info, and an empty value, "3gnet", or
     * no active network yields Config.UNCONNECT_WIFI. A null info skips the label update and
     * leaves newWifi null.
     */
    private void onWifiChanged(WifiInfo info) {
        String newWifi = null;

        if (info != null) {
            String wifiSSID = info.getSSID();
            newWifi = wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"") ? wifiSSID.substring(1, wifiSSID.length() - 1) : wifiSSID;
            if (newWifi.contains("<unknown")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    newWifi = activeNetInfo.getExtraInfo();
                    if (TextUtils.isEmpty(newWifi) || newWifi.equals("3gnet")) {
                        newWifi = Config.UNCONNECT_WIFI;
                    }
                } else {
                    newWifi = Config.UNCONNECT_WIFI;
                }
            }
            tv_wifi.setText("当前WIFI:" + newWifi);
        }
        // The first report only records the name, because ssid starts null; afterwards any change,
        // including losing the WifiInfo, calls showChangeWifiDialog. ssid is overwritten either
        // way.
        if (ssid != null && (newWifi == null || !ssid.equals(newWifi))) {
            showChangeWifiDialog(newWifi);

        }
        ssid = newWifi;
    }

    private void onLocationChanged() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Adds the location provider action only on P and later, matching the branch that requested
     * permission there, and marks the receiver registered for onDestroy.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        getActivity().registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isDestroy = false;
        // Runs on every resume, re-binding notify and the receive loop to the UdpUtil chosen for
        // deviceType, then sending a fresh round of searches.
        udpUtil = UdpUtil.getInstance(getContext(), deviceType);
        udpUtil.setNotify(notify);
        udpUtil.receiveMsg();
        showDevices();
        // Only "s7" keeps searching on a timer; stopping first ensures a resume never leaves two
        // timers sending, and onPause stops it again.
        if (deviceType.equals("s7")) {
            stopTimer();
            startTimer();
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


    /**
     * Sends findDevice without a target address 2000 ms after start and then every 1000 ms, on the
     * Timer's own thread, until stopTimer cancels it.
     */
    private void startTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                udpUtil.sendMsg(findDevice);
            }
        };

        mTimer.schedule(mTimerTask, 2000, 1000);

    }


    /**
     * Addresses each device saved by DataManager directly first, then 100 ms later sends the
     * search without a target address, and 300 ms after that hides the loading indicator, so it
     * shows for about 400 ms whatever replies arrive. With no saved devices only the untargeted
     * send happens.
     */
    public void showDevices() {


        showLoading();
        ArrayList<DeviceInfoData> devices = DataManager.getInstance().getDevices(getActivity());
        if (!StringUtil.isNullCollect(devices)) {
            for (DeviceInfoData dd : devices) {
                udpUtil.sendMsg(dd.getDeviceIp(), findDevice);
            }
        }

        // Then send the search message without a target address
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                udpUtil.sendMsg(findDevice);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        cancelLoading();
                    }
                }, 300);

            }
        }, 100);

    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    /**
     * Unregisters only if registration happened; exceptions during teardown are logged rather than
     * thrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopTimer();
            isDestroy = true;
            if (mReceiverRegistered)
                getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    public UdpUtil.Notify notify = new UdpUtil.Notify() {

        @Override
        public void dealStr(final String ip, final String msg) {
            try {
                // Parsing and list updates run on the UI thread because lanDevices and the adapter
                // are shared with the list view. Replies matching none of the three shapes leave
                // device null and are ignored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceInfoData device = null;

                        // Replies are parsed by fixed character positions
                        if (msg.startsWith("CUBE") && msg.length() > 23) {
                            int type;
                            try {
                                type = Integer.parseInt(msg.substring(5, 6));
                            } catch (NumberFormatException e) {
                                LogUtil.e("dealStr: " + e.getMessage());
                                return;
                            }
                            if (type != 1 && msg.length() < 27) {
                                return;
                            }
                            device = new DeviceInfoData();
                            String deviceVersion = msg.substring(8, 10);
                            String sdkType = msg.substring(10, 11);
                            String deviceId = msg.substring(11, 19);
                            String deviceModules = "";
                            String deviceName = "";

                            device.setDeviceId(deviceId);
                            device.setAlive(0);
                            device.setDeviceIp(ip);
                            device.setType(type);
                            device.setModule(sdkType);
                            device.setVersion(deviceVersion);

                            // Type 1 has a 4-character module field at 19–22 with the name from
                            // 23; other types have 8 characters at 19–26 with the name from 27.
                            // For a 30-character type-1 reply, modules are characters 19–22 and
                            // the name is the last 7 characters.
                            if (device.getType() == 1) {
                                deviceModules = msg.substring(19, 23);
                                deviceName = msg.substring(23, msg.length());
                            } else {
                                deviceModules = msg.substring(19, 27);
                                deviceName = msg.substring(27, msg.length());
                            }

                            device.setModules(deviceModules);
                            device.setDeviceName(deviceName);
                        } else if (msg.startsWith("GECO") && msg.length() > 13) {
                            if (msg.substring(5, 6).equalsIgnoreCase("V") && msg.length() < 28) {
                                return;
                            }
                            device = new DeviceInfoData();
                            String sdkType = msg.substring(4, 5);
                            String deviceId = "";
                            String deviceName = "";
                            String deviceVersion = "";
                            device.setModule(sdkType);
                            device.setType(1);
                            device.setAlive(0);
                            device.setDeviceIp(ip);

                            if (msg.substring(5, 6).equalsIgnoreCase("V")) {
                                deviceVersion = msg.substring(6, 8);
                                deviceId = msg.substring(8, 16);
                                device.setVersion(deviceVersion);
                                device.setDeviceId(deviceId);
                                device.setModules(msg.substring(16, 28));
                                deviceName = msg.substring(28, msg.length());
                            } else {
                                deviceVersion = "12";
                                deviceId = msg.substring(5, 13);
                                device.setVersion(deviceVersion);
                                device.setDeviceId(deviceId);
                                deviceName = msg.substring(13, msg.length());
                            }
                            device.setDeviceName(deviceName);
                        } else if (msg.startsWith("{") && msg.endsWith("}")) {
                            device = new DeviceInfoData();
                            device.s7Convert(msg, ip);
                        }

                        // Deduplication is by device id only, so the first reply for an id wins;
                        // later replies with a new IP or name do not update the row. Every listed
                        // entry needs a non-null id for the equals call.
                        if (device != null) {
                            boolean isSame = false;
                            if (!StringUtil.isNullCollect(lanDevices)) {
                                for (DeviceInfoData dd : lanDevices) {
                                    if (dd.getDeviceId().equals(device.getDeviceId())) {
                                        isSame = true;
                                    }
                                }
                            }
                            if (!isSame) {
                                lanDevices.add(device);
                                connectAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }

        @Override
        public void dealView(String ip,
                             int type) {
        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Registers only for the request code used in init, a granted first result, and a fragment
        // not yet destroyed.
        if (requestCode == 0xfe && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !isDestroy) {
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Renders lanDevices with layout_wifi_device_item rows; MyHolder shows each device's name, id
     * and IP.
     */
    class ConnectAdapter extends LBaseAdapter<DeviceInfoData> {

        public ConnectAdapter(Context context) {
            super(context, lanDevices, R.layout.layout_wifi_device_item);
        }

        @Override
        public BaseHolder getBaseHolder() {
            return new MyHolder();
        }
    }

    class MyHolder implements BaseHolder<DeviceInfoData> {

        private TextView tv_name, tv_id, tv_ip;

        @Override
        public void initView(View convertView) {
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_id = convertView.findViewById(R.id.tv_id);
            tv_ip = convertView.findViewById(R.id.tv_ip);
        }

        @Override
        public void initData(DeviceInfoData deviceInfoData) {
            tv_name.setText(deviceInfoData.getDeviceName());
            tv_id.setText(deviceInfoData.getDeviceId());
            tv_ip.setText(deviceInfoData.getDeviceIp());
        }

        @Override
        public void bindComponentEvent(final int position) {
        }
    }


    private void showChangeWifiDialog(String newWifi) {
    }
}
