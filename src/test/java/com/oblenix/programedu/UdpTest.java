package com.oblenix.programedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.programedu.act.DeviceActivity;
import com.oblenix.programedu.fragment.UdpFragment;
import com.oblenix.programedu.mannager.DataManager;
import com.oblenix.programedu.model.DeviceInfoData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Device;

/**
 * Wi-Fi (UDP) devices, the device stand-in answering on 127.0.0.1.
 */
public class UdpTest extends AppTest {
    Device device;

    @After
    public void stopDevice() throws Exception {
        if (device != null) {
            device.stop();
        }
    }

    /** The phone joins the classroom Wi-Fi; the list shows its name. */
    static void assertWifiShown(DeviceActivity list) {
        // The info is set on the WifiManager and the broadcast carries none, so the list must read
        // the connection from the manager.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("classroom");
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);
        list.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
        assertEquals("当前WIFI:classroom", ((TextView) list.findViewById(R.id.tv_wifi)).getText().toString());
    }

    /** Opens the device list for the type, waits for its one answering device and picks it. */
    static DeviceInfoData chooseFromList(Activity screen, String type) throws Exception {
        js(screen, "chooseDevice", type);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Location is granted before the list starts, so it doesn't stop at its location request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class, started.intent).setup().get();
        assertWifiShown(list);
        ListView lv = list.findViewById(R.id.lv_common);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        // A short sleep and idle after the first entry let later answers land, so a second entry,
        // if any were added, would fail the count of 1.
        Thread.sleep(300);
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // The click sets result code 202 on the list, and the test then passes that result to the
        // screen with receiveResult.
        assertEquals(202, shadowOf(list).getResultCode());
        shadowOf(screen).receiveResult(started.intent, 202, new Intent());
        // The choice is read from DataManager, where the screen's result handling put it.
        return DataManager.getInstance().getDevice();
    }

    @Test
    public void gecoIsFoundChosenTalkedToAndForgotten() throws Exception {
        device = new Device("geco", "12345678", "GECO-1");
        device.start();
        Activity screen = ScreenTest.openWeb("file:///android_asset/build/index.html");
        webView(screen).getWebChromeClient().onProgressChanged(webView(screen), 100);
        DeviceInfoData saved = new DeviceInfoData();
        saved.setDeviceId("12345678");
        saved.setDeviceIp("127.0.0.1");
        // A device with this id and ip is saved in DataManager before the list opens.
        DataManager.getInstance().setDevices(screen, new ArrayList<>(Arrays.asList(saved)));
        js(screen, "setDeviceType", "geco");

        DeviceInfoData chosen = chooseFromList(screen, "geco");
        assertEquals("GECO-1", chosen.getDeviceName());
        assertEquals("127.0.0.1", chosen.getDeviceIp());
        assertEquals("1", chosen.getModule());
        // After the choice the page is told through connectUdp, with the device as JSON starting
        // with id, name and ip in that order.
        assertTrue(loaded(screen).get(loaded(screen).size() - 1).startsWith("javascript:connectUdp('{\"deviceId\":\"12345678\",\"deviceName\":\"GECO-1\",\"deviceIp\":\"127.0.0.1\""));

        js(screen, "sendMessage", "led on", "127.0.0.1");
        // Replies to both commands are expected as the command with an ok: prefix, passed to
        // dealMessage.
        waitFor(() -> loaded(screen).contains("javascript:dealMessage(\"ok:led on\")"));
        js(screen, "modifyName", "name GECO-2", "127.0.0.1");
        waitFor(() -> loaded(screen).contains("javascript:dealMessage(\"ok:name GECO-2\")"));

        // After disconnectDevice the choice is cleared, and a later send gets no reply within 500
        // ms.
        js(screen, "disconnectDevice");
        assertNull(DataManager.getInstance().getDevice());
        js(screen, "sendMessage", "led off", "127.0.0.1");
        Thread.sleep(500);
        assertFalse(loaded(screen).contains("javascript:dealMessage(\"ok:led off\")"));
    }

    @Test
    public void s7AnswersInJsonAndCubeInItsFixedPositions() throws Exception {
        device = new Device("s7", "S7000001", "S7-1");
        device.start();
        Activity screen = launch().get();
        js(screen, "setDeviceType", "s7");
        DeviceInfoData s7 = chooseFromList(screen, "s7");
        assertEquals("S7-1", s7.getDeviceName());
        // The chosen S7 is type 7.
        assertEquals(7, s7.getType());
        assertEquals("127.0.0.1", s7.getDeviceIp());
        webView(screen).getWebChromeClient().onProgressChanged(webView(screen), 100);
        js(screen, "sendMessage", "say \"hi\"", "127.0.0.1"); // a quote in the reply stays in the string
        waitFor(() -> loaded(screen).contains("javascript:dealMessage(\"ok:say \\\"hi\\\"\")"));
        device.stop();

        // The managers are reset before the second device, so the cube choice doesn't start from
        // the S7's.
        resetSingletons();
        device = new Device("cube", "C0000001", "CUBE-1");
        device.start();
        Activity other = launch().get();
        // The page names the cube's type s1; the chosen cube has type 1, version 10 and modules
        // 0000.
        js(other, "setDeviceType", "s1");
        DeviceInfoData cube = chooseFromList(other, "s1");
        assertEquals("C0000001", cube.getDeviceId());
        assertEquals("CUBE-1", cube.getDeviceName());
        assertEquals("10", cube.getVersion());
        assertEquals("0000", cube.getModules());
        assertEquals(1, cube.getType());
    }

    @Test
    public void locationGrantedInTheListShowsTheWifi() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra(DeviceActivity.COMMUNICATE_TYPE, "").putExtra(DeviceActivity.DEVICE_TYPE, "geco");
        DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        // 0xfe, that is 254, is the list's location request code.
        assertEquals(0xfe, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // After the grant and its result, the list shows the Wi-Fi without reopening.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertWifiShown(list);
    }

    @Test
    public void repliesAreParsedByTheirFormatsAndShortOnesDropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra(DeviceActivity.COMMUNICATE_TYPE, "").putExtra(DeviceActivity.DEVICE_TYPE, "geco");
        DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        UdpFragment fragment = (UdpFragment) list.getFragmentManager().findFragmentById(android.R.id.content);
        // The first reply parses as GECO1V, version 09, id 12345678, twelve module characters
        // ABCDEFGHIJKL, then the name GECO-V. The second stops after ABC, before all twelve module
        // characters are present, and is dropped.
        for (String reply : new String[]{"GECO1V0912345678ABCDEFGHIJKLGECO-V", "GECO1V0912345678ABC", "CUBE_2__111C0000002ABCDEFGHCUBE-2",
                "CUBE_2__111C0000003ABCD", "CUBE_x__111C0000004ABCDEFGH", "GECO1234", "hello"}) {
            // The ip given here becomes the device ip.
            fragment.notify.dealStr("127.0.0.9", reply);
        }
        idle();
        // Only two replies survive: truncated ones, the cube with x in place of a type digit,
        // GECO1234 and hello are all dropped, and the rest stay in arrival order.
        assertEquals(2, fragment.lanDevices.size());
        DeviceInfoData geco = fragment.lanDevices.get(0);
        assertEquals(Arrays.asList("12345678", "09", "ABCDEFGHIJKL", "GECO-V", "127.0.0.9"),
                Arrays.asList(geco.getDeviceId(), geco.getVersion(), geco.getModules(), geco.getDeviceName(), geco.getDeviceIp()));
        DeviceInfoData cube = fragment.lanDevices.get(1);
        // The cube reply parses as CUBE_, type 2, two underscores, version 11, module 1, id
        // C0000002, modules ABCDEFGH, then the name CUBE-2.
        assertEquals(Arrays.asList("C0000002", "11", "1", "ABCDEFGH", "CUBE-2"),
                Arrays.asList(cube.getDeviceId(), cube.getVersion(), cube.getModule(), cube.getModules(), cube.getDeviceName()));
        assertEquals(2, cube.getType());
    }
}
