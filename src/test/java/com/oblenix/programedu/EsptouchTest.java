package com.oblenix.programedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.oblenix.programedu.widget.EspFailDialog;
import com.oblenix.programedu.widget.EspSuccessDialog;
import com.oblenix.programedu.widget.EsptouchDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import standin.Device;

/**
 * Wi-Fi provisioning through the EspTouch stand-in, the device stand-in answering on 127.0.0.1.
 */
public class EsptouchTest extends AppTest {
    Device device;

    @After
    public void stopDevice() throws Exception {
        if (device != null) {
            device.stop();
        }
    }

    /**
     * Builds a WifiInfo with a fixed SSID and BSSID and the given frequency in MHz, broadcasts it
     * with the network-state-changed action, then runs idle() so receivers handle it before the
     * caller asserts. The frequency picks the band: 2412 is a 2.4 GHz channel and 5180 a 5 GHz
     * one, which fiveGigahertzWifiSendsNothing relies on.
     */
    static void wifi(Activity screen, int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("classroom");
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(info).setFrequency(frequency);
        screen.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        idle();
    }

    static Dialog provisioned(Activity screen, String count) throws Exception {
        js(screen, "sendWifiMsg", count, "classroom", "secret");
        // The progress dialog must already be the latest dialog right after the call, before any
        // device can answer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EsptouchDialog);
        // The screen's private mTask is read by reflection, so renaming that field breaks these
        // tests.
        Field task = screen.getClass().getDeclaredField("mTask");
        task.setAccessible(true);
        // The wait ends on whichever comes first: mTask back to null, the latest dialog no longer
        // being the progress dialog, or the progress dialog's rl_fail panel turning visible.
        waitFor(() -> task.get(screen) == null || !(ShadowDialog.getLatestDialog() instanceof EsptouchDialog)
                || ShadowDialog.getLatestDialog().findViewById(R.id.rl_fail).getVisibility() == View.VISIBLE);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The cast is unchecked, so id must name a TextView inside the dialog.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiNameIsAnsweredAndPushed() throws Exception {
        Activity detail = launch().get();
        Activity web = ScreenTest.openWeb("file:///android_asset/build/index.html");
        // Before any broadcast both screens answer with an empty name.
        js(detail, "getWifiName");
        assertEquals("javascript:onWiFiName(\"\")", shadowOf(webView(detail)).getLastLoadedUrl());
        js(web, "getWifiName");
        assertEquals("javascript:onWiFiName(\"\")", shadowOf(webView(web)).getLastLoadedUrl());
        // One broadcast sent from detail reaches both screens, and each pushes the new name to its
        // own page without being asked.
        wifi(detail, 2412);
        assertEquals("javascript:onWiFiName(\"classroom\")", shadowOf(webView(detail)).getLastLoadedUrl());
        assertEquals("javascript:onWiFiName(\"classroom\")", shadowOf(webView(web)).getLastLoadedUrl());
        js(detail, "getWifiName");
        assertEquals("javascript:onWiFiName(\"classroom\")", shadowOf(webView(detail)).getLastLoadedUrl());
        // This info is sent without wifi(), so only the SSID is set.
        WifiInfo quoted = ShadowWifiInfo.newInstance();
        shadowOf(quoted).setSSID("Tom's \"Wi-Fi\"");
        detail.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, quoted));
        idle(); // a quote in the name stays in the string
        // The single quote stays as it is, since the JavaScript literal is delimited by double
        // quotes.
        assertEquals("javascript:onWiFiName(\"Tom's \\\"Wi-Fi\\\"\")", shadowOf(webView(detail)).getLastLoadedUrl());
    }

    @Test
    public void asManyDevicesAsAskedShowSuccess() throws Exception {
        device = new Device("geco", "12345678", "GECO-1");
        device.start();
        Activity screen = launch().get();
        wifi(screen, 2412);
        // One device asked for and one answering gives the success dialog, whose text carries the
        // count 1.
        Dialog dialog = provisioned(screen, "1");
        assertTrue(dialog instanceof EspSuccessDialog);
        assertEquals("成功配网1台设备", text(dialog, R.id.tv_show));
    }

    @Test
    public void fewerDevicesShowHowManyAreMissing() throws Exception {
        device = new Device("geco", "12345678", "GECO-1");
        device.start();
        // Runs on FullWebActivity rather than the launch screen, so both screens are shown to take
        // this path.
        Activity screen = ScreenTest.openWeb("file:///android_asset/build/index.html");
        wifi(screen, 2412);
        Dialog dialog = provisioned(screen, "3");
        assertTrue(dialog instanceof EspFailDialog);
        // The fail text carries the shortfall: 3 asked minus 1 provisioned is 2.
        assertEquals("有2台设备配网失败", text(dialog, R.id.tv_content));
    }

    @Test
    public void noDeviceShowsTheFailState() throws Exception {
        Activity screen = launch().get();
        wifi(screen, 2412);
        // No device is started, so nothing answers.
        Dialog dialog = provisioned(screen, "1");
        // The run ends with the progress dialog still latest and its fail panel showing, not with
        // a separate fail dialog.
        assertTrue(dialog instanceof EsptouchDialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_fail).getVisibility());
    }

    @Test
    public void closingTheDialogInterruptsTheTask() throws Exception {
        Activity screen = launch().get();
        wifi(screen, 2412);
        js(screen, "sendWifiMsg", "1", "classroom", "secret");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Field task = screen.getClass().getDeclaredField("mTask");
        task.setAccessible(true);
        Object running = task.get(screen);
        Field espTask = running.getClass().getDeclaredField("mEsptouchTask");
        espTask.setAccessible(true);
        // Waits until the running task's own mEsptouchTask is set, so the close hits a started run
        // rather than one still being set up.
        waitFor(() -> espTask.get(running) != null);
        dialog.findViewById(R.id.iv_delete).performClick();
        assertFalse(dialog.isShowing());
        long start = System.currentTimeMillis();
        waitFor(() -> task.get(screen) == null);
        // The task must clear within 2000 ms of the close, which shows the run was interrupted
        // rather than left to run on.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // No result dialog opens after the interrupt; the closed progress dialog stays the latest.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void fiveGigahertzWifiSendsNothing() throws Exception {
        Activity screen = launch().get();
        wifi(screen, 5180);
        js(screen, "sendWifiMsg", "1", "classroom", "secret");
        // The send is refused with a toast before any dialog is created.
        assertEquals("5G Wi-Fi不支持Wi-Fi配网，请切换蓝牙配网", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
