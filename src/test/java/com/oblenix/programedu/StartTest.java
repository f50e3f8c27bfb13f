/*
 * Launches the start screen and checks that it loaded the built index page from the assets,
 * registered the JavaScript interface named control, and listens for Wi-Fi network changes.
 */
package com.oblenix.programedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.oblenix.programedu.act.FullWebDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: README's start command runs this test and prints what the screen loaded.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherLoadsThePageWithTheBridge() {
        FullWebDetailActivity activity = launch().get();
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        // Printed so a run shows the loaded url even when the assertion passes.
        System.out.println("launcher loaded: " + url);
        assertEquals("file:///android_asset/build/index.html", url);
        assertNotNull(shadowOf(webView(activity)).getJavascriptInterface("control"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
    }
}
