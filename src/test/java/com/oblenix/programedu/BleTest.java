/*
 * Robolectric tests of the Bluetooth LE flow driven through the web page's control bridge, with
 * the shadow adapter and GATT acting as radio and device. The helpers are used in order:
 * chooseFromList opens DeviceActivity from the screen, feeds it scan results, picks the device and
 * returns the result. linkUp then makes the device connect and expose its service. deviceSends
 * delivers a notification through the app's GATT callback. The tests check the bytes written to
 * the device and the javascript: calls the page receives. They cover sending, the type query for
 * device type c, disconnecting, renaming, retries stopped on destroy, and missing Bluetooth
 * support.
 */
package com.oblenix.programedu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.oblenix.programedu.act.DeviceActivity;
import com.oblenix.programedu.act.FullWebDetailActivity;
import com.oblenix.programedu.ble.BluetoothLeClass;
import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.mannager.DataManager;
import com.oblenix.programedu.widget.EsptouchDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Bluetooth LE devices, Robolectric's Bluetooth standing in for the radio and the device.
 */
public class BleTest extends AppTest {
    /**
     * The one address that is scanned, picked and connected to.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    BluetoothAdapter adapter;
    /**
     * Set by linkUp and reused by deviceSends, so a device can only send after linkUp.
     */
    BluetoothGattCharacteristic notifyChar;

    @Before
    public void enableBluetooth() {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        // The app and the tests use the same adapter from the application's BluetoothManager; it
        // is switched on before every test.
        shadowOf(adapter).setEnabled(true);
    }

    /** Opens the device list from the screen as the page does, and picks the scanned device. */
    BluetoothDevice chooseFromList(Activity screen, String type) throws Exception {
        // The screen must start DeviceActivity for a result with request code 101.
        js(screen, "chooseDevice", type);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class, started.intent).setup();
        DeviceActivity list = controller.get();
        // Robolectric's getSingleLeScanCallback expects exactly one LE scan to be running.
        BluetoothAdapter.LeScanCallback scan = ((ShadowBluetoothAdapter) shadowOf(adapter)).getSingleLeScanCallback();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("bot'1"); // a quote in the name stays in the string
        // The same device is reported twice and another address once; the later check of one row
        // shows neither adds a row.
        scan.onLeScan(device, -40, new byte[0]);
        scan.onLeScan(device, -40, new byte[0]);
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:66"), -40, new byte[0]);
        idle();
        ListView lv = list.findViewById(R.id.lv_common);
        assertEquals(1, lv.getAdapter().getCount());
        // Clicking the row must store the device in DataManager and finish the list with result
        // 201.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(device, DataManager.getInstance().getObj());
        assertTrue(list.isFinishing());
        assertEquals(201, shadowOf(list).getResultCode());
        // the list closes; a late scan result and its scan timer come after it
        controller.pause().stop().destroy();
        // The late result must not fail. After 10 s of looper time no scan callback may remain,
        // showing that the scan was stopped.
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:77"), -40, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(((ShadowBluetoothAdapter) shadowOf(adapter)).getLeScanCallbacks().isEmpty());
        // The result is delivered by hand, since the two activities are driven separately.
        shadowOf(screen).receiveResult(started.intent, 201, new Intent());
        return device;
    }

    /** The device side: its service, then the link comes up. */
    BluetoothGatt linkUp() throws Exception {
        idle();
        // The GATT object the app's singleton opened for the chosen device is read by reflection,
        // so the test can act as the device on it.
        Field field = BluetoothLeClass.class.getDeclaredField("mBluetoothGatt");
        field.setAccessible(true);
        BluetoothGatt gatt = (BluetoothGatt) field.get(BluetoothLeClass.getInstance(RuntimeEnvironment.getApplication()));
        BluetoothGattService service = new BluetoothGattService(Config.BLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(Config.BLE_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        notifyChar = new BluetoothGattCharacteristic(Config.BLE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(notifyChar);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // Connection is reported before any service exists; isConnect must still be false, so the
        // app waits for service discovery.
        shadow.notifyConnection(ADDRESS);
        assertFalse(BluetoothLeClass.getInstance(RuntimeEnvironment.getApplication()).isConnect());
        shadow.addDiscoverableService(service);
        // Discovery runs the app's callback with the service holding the write and notify
        // characteristics.
        gatt.discoverServices(); // the services are known
        idle();
        return gatt;
    }

    void deviceSends(BluetoothGatt gatt, String text) {
        notifyChar.setValue(text.getBytes(StandardCharsets.UTF_8));
        // The app's own GATT callback is called directly, as a notification from the device would
        // arrive.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar);
        idle();
    }

    @Test
    public void botIsChosenConnectedTalkedToAndDropped() throws Exception {
        Activity screen = ScreenTest.openWeb("file:///android_asset/build/index.html");
        // Progress 100 reports the page as fully loaded before the bridge is used.
        webView(screen).getWebChromeClient().onProgressChanged(webView(screen), 100);
        js(screen, "setDeviceType", "bot");
        js(screen, "sendMessage", "a1b2");
        // Sending before any device is chosen must only show the not-connected toast.
        waitFor(() -> "您未连接硬件设备".equals(ShadowToast.getTextOfLatestToast()));

        chooseFromList(screen, "bot");
        // The quote in the name passes unchanged inside the double-quoted JavaScript string.
        assertEquals("javascript:connecting(\"bot'1\")", shadowOf(webView(screen)).getLastLoadedUrl());
        BluetoothGatt gatt = linkUp();
        assertTrue(loaded(screen).contains("javascript:connectSuccess(\"bot'1\")"));

        js(screen, "sendMessage", "a1b2");
        waitFor(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        // The hex text "a1b2" must reach the device as the two bytes 0xa1 and 0xb2.
        assertArrayEquals(new byte[]{(byte) 0xa1, (byte) 0xb2}, shadowOf(gatt).getLatestWrittenBytes());
        deviceSends(gatt, "ok");
        // The reply bytes of "ok" come back to the page as lowercase hex, 6f6b.
        assertEquals("javascript:dealMessage(\"6f6b\")", shadowOf(webView(screen)).getLastLoadedUrl());

        js(screen, "disconnectDevice");
        idle();
        // Disconnecting clears the chosen device, drops the link and calls disconnect() on the
        // page.
        assertNull(DataManager.getInstance().getObj());
        assertFalse(BluetoothLeClass.getInstance(screen).isConnect());
        assertEquals("javascript:disconnect()", shadowOf(webView(screen)).getLastLoadedUrl());
    }

    /** FullWebDetailActivity with a device of type "c": the link is up, the device asked what it is. */
    BluetoothGatt productAsked(Activity screen) throws Exception {
        // For type c over BLE, the app writes "getDeviceInfo" once the link is up; connectSuccess
        // must not be sent before the device answers.
        js(screen, "setDeviceType", "c");
        js(screen, "setCommunicateType", "ble");
        chooseFromList(screen, "c");
        BluetoothGatt gatt = linkUp();
        waitFor(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        assertEquals("getDeviceInfo", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));
        assertFalse(loaded(screen).contains("javascript:connectSuccess(\"bot'1\")"));
        return gatt;
    }

    @Test
    public void productReplyGivesConnectSuccess() throws Exception {
        Activity screen = launch().get();
        // A reply of "CUBE_1__101" is accepted as the right product.
        deviceSends(productAsked(screen), "CUBE_1__101");
        assertEquals("javascript:connectSuccess(\"bot'1\")", shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void closingTheScreenStopsTheConnectRetries() throws Exception {
        ActivityController<FullWebDetailActivity> controller = launch();
        js(controller.get(), "setDeviceType", "c");
        js(controller.get(), "setCommunicateType", "ble");
        chooseFromList(controller.get(), "c");
        // Private fields of the activity are read by reflection; after one second of looper time
        // the connect retry must be queued.
        Handler handler = ReflectionHelpers.getField(controller.get(), "handler");
        Runnable connectRun = ReflectionHelpers.getField(controller.get(), "connectRun");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(handler.hasCallbacks(connectRun));
        controller.pause().stop().destroy();
        // Destroying the screen must remove the queued retry.
        assertFalse(handler.hasCallbacks(connectRun));
    }

    @Test
    public void otherReplyGivesConnectTypeErrorAndDropsTheLink() throws Exception {
        Activity screen = launch().get();
        // A reply of "GECO1" is rejected: the page gets connectTypeError() and the link is
        // dropped.
        deviceSends(productAsked(screen), "GECO1");
        assertTrue(loaded(screen).contains("javascript:connectTypeError()"));
        assertFalse(BluetoothLeClass.getInstance(screen).isConnect());
    }

    @Test
    public void modifyNameWritesThenDropsTheLink() throws Exception {
        Activity screen = launch().get();
        js(screen, "setDeviceType", "bot");
        chooseFromList(screen, "bot");
        BluetoothGatt gatt = linkUp();
        // The hex name is written to the device as four bytes. The link is then dropped, an
        // EsptouchDialog is shown and the page is told disconnect().
        js(screen, "modifyName", "c56a3c01");
        waitFor(() -> !BluetoothLeClass.getInstance(screen).isConnect());
        assertArrayEquals(new byte[]{(byte) 0xc5, 0x6a, 0x3c, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(ShadowDialog.getLatestDialog() instanceof EsptouchDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("javascript:disconnect()", shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void withoutBluetoothResumeToasts() {
        // With no Bluetooth support, launching the screen shows the Bluetooth initialisation
        // failure toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch();
        assertEquals("初始化蓝牙失败", ShadowToast.getTextOfLatestToast());
    }
}
