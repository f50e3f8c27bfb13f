/*
 * Scans for Bluetooth Low Energy devices and lets the user pick one from a list, handing the
 * chosen device to the shared DataManager and finishing the host activity with result 201. init
 * wires the list and adapter, then open() either asks the system to turn Bluetooth on or goes
 * straight to search(). An enable request that returns RESULT_OK re-enters search() through
 * onActivityResult. Each scan runs for SCAN_PERIOD and feeds mLeScanCallback, which appends new
 * named devices to deviceList, the same list the adapter renders.
 */
package com.oblenix.programedu.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.programedu.R;
import com.oblenix.programedu.base.BaseFragment;
import com.oblenix.programedu.base.BaseHolder;
import com.oblenix.programedu.base.LBaseAdapter;
import com.oblenix.programedu.log.LogUtil;
import com.oblenix.programedu.mannager.DataManager;

import java.util.ArrayList;
import java.util.List;

public class BleFragment extends BaseFragment {
    private static final int RESULT_CODE = 20;
    private static final String TAG = "DeviceActivity";

    private View layout = null;
    public final int REQUEST_ENABLE_BT = 110;
    private Context _context;

    private ListView lv_common;
    /**
     * Shared by the scan callback, which appends to it, ConnectAdapter, which renders it, and the
     * click listener, which indexes it by row position; all three touch it on the UI thread.
     */
    private List<BluetoothDevice> deviceList;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler = null;

    private ConnectAdapter connectAdapter;

    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;
    private String title;

    public BleFragment() {
        mHandler = null;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        layout = inflater.inflate(R.layout.activity_device_list, null);

        return layout;
    }

    @Override
    protected void init() {
        _context = getContext();
        lv_common = layout.findViewById(R.id.lv_common);

        deviceList = new ArrayList<BluetoothDevice>();
        mHandler = new Handler();

        setAnimation(lv_common, 0.2f, R.anim.layout_zero_animation);
        lv_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position equals the index into deviceList because ConnectAdapter is built on
                // this list and entries are only ever appended.
                BluetoothDevice device = deviceList.get(position);
                LogUtil.e(device.getName());
                DataManager.getInstance().setObj(device);

                getActivity().setResult(201, new Intent());
                getActivity().finish();
            }
        });
        // Both checks only show a toast and let init continue; with a null adapter, open() returns
        // at once, so no scan starts.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast("您的手机不支持ble功能");
        }
        BluetoothManager BLEManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = BLEManager.getAdapter();
        if (null == mBluetoothAdapter) {
            showToast("您的手机不支持ble功能");
        }

        connectAdapter = new ConnectAdapter(_context);
        lv_common.setAdapter(connectAdapter);

        open();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Result handling runs on the UI thread so deviceList and the adapter are only changed
            // there; the first result also dismisses the loading indicator that search() showed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelLoading();
                    // A device is listed only when no entry already has the same address, compared
                    // ignoring case, and its name is non-null and non-empty; repeated
                    // advertisements from one device therefore give one row, and unnamed devices
                    // never show.
                    boolean match = false;
                    for (BluetoothDevice bluetoothDevice : deviceList) {
                        if (bluetoothDevice.getAddress().equalsIgnoreCase(device.getAddress())) match = true;
                    }
                    if (!match && !TextUtils.isEmpty(device.getName())) {
                        deviceList.add(device);
                        connectAdapter.notifyDataSetChanged();
                    }
                }
            });

        }
    };

    /**
     * Does nothing without an adapter. If Bluetooth is off, it starts the system enable request
     * with REQUEST_ENABLE_BT and leaves scanning to onActivityResult; otherwise it scans
     * immediately.
     */
    private void open() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            search();
        }
    }

    /**
     * The stop is queued before the scan starts, so every scan started here ends SCAN_PERIOD
     * (10000 ms) later by stopping mLeScanCallback and dismissing the loading indicator, even when
     * no device answered.
     */
    private void search() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelLoading();
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }, SCAN_PERIOD);
        mScanning = true;
        if (null == mBluetoothAdapter) {
            BluetoothManager BLEManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = BLEManager.getAdapter();
        }
        mBluetoothAdapter.startLeScan(mLeScanCallback);

        showLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful enable request starts a scan; a refusal leaves the list empty.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            search();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setAnimation(ViewGroup viewGroup, float time, int res) {
        //设置动画
        Animation animation = AnimationUtils.loadAnimation(_context, res);
        // setDelay takes a fraction of the animation duration, so with the 0.2 that init passes,
        // each row starts its animation one fifth of a duration after the previous row, in child
        // order.
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(time);//设置动画间隔时间
        viewGroup.setLayoutAnimation(controller);
    }

    /**
     * Built on deviceList itself, with one layout_connect_item row per device, filled by MyHolder.
     */
    class ConnectAdapter extends LBaseAdapter<BluetoothDevice> {

        public ConnectAdapter(Context context) {
            super(context, deviceList, R.layout.layout_connect_item);
        }

        @Override
        public BaseHolder getBaseHolder() {
            return new MyHolder();
        }
    }

    class MyHolder implements BaseHolder<BluetoothDevice> {
        private TextView tv_name, tv_address;

        @Override
        public void initView(View convertView) {
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_address = convertView.findViewById(R.id.tv_address);
        }

        /**
         * Fills a row with the device name and its hardware address.
         */
        @Override
        public void initData(BluetoothDevice bluetoothDevice) {
            tv_name.setText(bluetoothDevice.getName());
            tv_address.setText(bluetoothDevice.getAddress());
        }

        @Override
        public void bindComponentEvent(final int position) {
        }
    }


}
