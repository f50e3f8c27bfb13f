/*
 * Keeps one app-wide BLE connection: connect opens a GATT link, the callback discovers services
 * and turns on notifications, and only then are writes accepted. Connection changes and incoming
 * data go to the one registered Notify. Text and hex code are both sent as bytes to the write
 * characteristic in 20-byte pieces, and received values are handed on as hex.
 */
package com.oblenix.programedu.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.log.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 蓝牙BLE连接：连接状态和收到的数据交给Notify
 */
public class BluetoothLeClass {
    /**
     * Largest chunk per characteristic write; 45 bytes go out as 20, 20 and 5.
     */
    private static final int PACKAGE_SIZE = 20;
    private static BluetoothLeClass mInstance;
    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private Notify notify;
    /**
     * Set true only after service discovery and false on disconnect; getCharacteristic returns
     * null while it is false.
     */
    private boolean isConnect = false;
    private String deviceType = "";

    public interface Notify {
        //1: 连接状态改变, 4: 发送失败
        void dealView(int type);

        //收到的数据(十六进制)
        void dealStr(String hex);
    }

    /**
     * Holds the application context, not the caller's, so the singleton does not keep a screen
     * alive.
     */
    public static synchronized BluetoothLeClass getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BluetoothLeClass(context.getApplicationContext());
        }
        return mInstance;
    }

    private BluetoothLeClass(Context context) {
        this.context = context;
    }

    /**
     * One listener at a time; a later call replaces the earlier one.
     */
    public void setNotify(Notify notify) {
        this.notify = notify;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Must succeed before connect, which returns false while no adapter is set.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public BluetoothDevice getConnectDevice() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getDevice();
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Any earlier link is closed first so the field holds only the new client.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, so this is a direct attempt; the outcome arrives later in
        // gattCallback, and true here only means the attempt started.
        mBluetoothGatt = device.connectGatt(context, false, gattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    //发送文字
    public void sendQuick(String msg) {
        write(msg.getBytes(StandardCharsets.UTF_8));
    }

    //发送十六进制的代码
    public void sendBotCode(String hex) {
        write(BleUtils.hexToBytes(hex));
    }

    //按20字节分包写入
    private synchronized void write(byte[] data) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(Config.BLE_WRITE);
        if (characteristic == null) {
            notifyView(4);
            return;
        }
        // Each chunk must be accepted by writeCharacteristic, with a 20 ms pause between chunks; a
        // refused chunk stops the rest and reports type 4.
        for (int i = 0; i < data.length; i += PACKAGE_SIZE) {
            characteristic.setValue(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKAGE_SIZE)));
            if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
                notifyView(4);
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the send silently with the remaining chunks unsent.
                return;
            }
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(java.util.UUID uuid) {
        if (!isConnect || mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(Config.BLE_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void notifyView(int type) {
        if (notify != null) {
            notify.dealView(type);
        }
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.i("BluetoothLeClass " + deviceType + " 连接状态 " + newState);
            // On connect, services are discovered first and the listener hears nothing until
            // onServicesDiscovered; every other state, including disconnect, notifies type 1 at
            // once.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                return;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnect = false;
                // A closed gatt object cannot be used again, so a new connect is needed.
                gatt.close();
            }
            notifyView(1);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Set before looking up the notify characteristic because getCharacteristic returns
            // null while isConnect is false.
            isConnect = true;
            BluetoothGattCharacteristic characteristic = getCharacteristic(Config.BLE_NOTIFY);
            if (characteristic != null) {
                // Both the local flag and the descriptor write are needed for the device to push
                // values to onCharacteristicChanged.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Config.BLE_DESCRIPTOR);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            notifyView(1);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (notify != null) {
                // Every received value reaches the listener as lowercase hex.
                notify.dealStr(BleUtils.bytesToHex(characteristic.getValue()));
            }
        }
    };
}
