/*
 * Exercises bridge calls that both screens answer: FullWebDetailActivity from launch() and
 * FullWebActivity from openWeb(). It also checks what DataManager and UserManager give back after
 * resetSingletons(). Several tests run the same call on both screens in a loop to show they behave
 * alike. webController builds a FullWebActivity for a url, and openWeb returns just the activity
 * when the controller isn't needed.
 */
package com.oblenix.programedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.oblenix.programedu.act.FullWebActivity;
import com.oblenix.programedu.act.FullWebDetailActivity;
import com.oblenix.programedu.mannager.DataManager;
import com.oblenix.programedu.mannager.UserManager;
import com.oblenix.programedu.model.DeviceInfoData;
import com.oblenix.programedu.model.User;
import com.oblenix.programedu.util.GsonUtil;
import com.oblenix.programedu.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The two screens' own bridge calls and what the managers keep.
 */
public class ScreenTest extends AppTest {

    /**
     * The url travels in the WEB_URL extra; setup() runs create through resume, so the page is
     * loaded before the test calls into it.
     */
    static ActivityController<FullWebActivity> webController(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullWebActivity.class).putExtra(FullWebActivity.WEB_URL, url);
        return Robolectric.buildActivity(FullWebActivity.class, intent).setup();
    }

    static FullWebActivity openWeb(String url) {
        return webController(url).get();
    }

    @Test
    public void changeLocationHrefOpensFullWebActivityWithThatUrl() throws Exception {
        for (Activity screen : new Activity[]{launch().get(), openWeb("file:///android_asset/build/index.html")}) {
            js(screen, "changeLocationHref", "file:///android_asset/build/index.html#lesson");
            // The started screen is only captured, not run, so it is built below from that intent
            // to check that the url arrived and was loaded.
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(FullWebActivity.class.getName(), started.getComponent().getClassName());
            FullWebActivity web = Robolectric.buildActivity(FullWebActivity.class, started).setup().get();
            assertEquals("file:///android_asset/build/index.html#lesson", shadowOf(webView(web)).getLastLoadedUrl());
        }
    }

    @Test
    public void userIdAndRoleComeFromTheSavedUserOnBothScreens() throws Exception {
        // Controllers are kept rather than activities so each screen can be paused and resumed
        // later.
        ActivityController<?>[] screens = {launch(), webController("file:///android_asset/build/index.html")};
        for (ActivityController<?> screen : screens) {
            // With no saved user the userid is null and the role id is -1.
            assertNull(js(screen.get(), "getUserid"));
            assertEquals(-1, js(screen.get(), "getRoleId"));
        }
        // The login JSON is saved straight under user_login, and the ids are checked after a pause
        // and resume of each screen, with no relaunch.
        SharedPreferencesUtil.saveString(screens[0].get(), "user_login", "{\"userid\":\"u7\",\"roleId\":3,\"id\":7,\"token\":\"t\"}");
        for (ActivityController<?> screen : screens) {
            screen.pause().resume();
            assertEquals("u7", js(screen.get(), "getUserid"));
            assertEquals(3, js(screen.get(), "getRoleId"));
        }
    }

    @Test
    public void softwareVersionAndInternetAreAnsweredToThePage() throws Exception {
        Activity screen = launch().get();
        js(screen, "getSoftwareVersion");
        // With the default network the answer is '1'; once the active network info is null it
        // becomes '0'.
        js(screen, "checkInternetAvailable");
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        js(screen, "checkInternetAvailable");
        // containsAll proves all three answers were loaded, and the next line checks that '0' came
        // last.
        assertTrue(loaded(screen).containsAll(Arrays.asList("javascript:onSoftwareVersion('1.0')",
                "javascript:internetAvailable('1')", "javascript:internetAvailable('0')")));
        assertEquals("javascript:internetAvailable('0')", shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void messagesLoadingBackQuitAndDestroy() throws Exception {
        Activity screen = launch().get();
        js(screen, "showMessage", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        // Back is handed to the page as goback() rather than closing the screen.
        assertEquals("javascript:goback()", shadowOf(webView(screen)).getLastLoadedUrl());
        js(screen, "quit");
        // quit only shows the press-again toast here; destory is what finishes the screen.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        js(screen, "destory");
        assertTrue(screen.isFinishing());

        FullWebActivity web = openWeb("file:///android_asset/build/index.html");
        // showLoading is called directly, and hideLoading from the page dismisses the same dialog.
        web.showLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js(web, "hideLoading");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void managersKeepWhatTheySaveForTheNextInstance() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfoData device = new DeviceInfoData();
        device.setDeviceId("12345678");
        device.setDeviceIp("127.0.0.1");
        DataManager.getInstance().setDevices(context, new ArrayList<>(Arrays.asList(device)));
        ArrayList<String> names = DataManager.getInstance().getRedLineName(context, "aa:bb");
        // With no names saved for the key, getRedLineName gives five default names.
        assertEquals(Arrays.asList("信号1", "信号2", "信号3", "信号4", "信号5"), names);
        // Names saved as a JSON array under that same key replace the defaults.
        SharedPreferencesUtil.saveString(context, "aa:bb", "[\"左\",\"右\"]");
        UserManager.getInstance(context).setUser(GsonUtil.instance().fromJson("{\"userid\":\"u1\",\"id\":9}", User.class));

        // The values checked next come after resetSingletons(), so they must be read back from
        // what was saved.
        resetSingletons();
        assertEquals("12345678", DataManager.getInstance().getDevices(context).get(0).getDeviceId());
        assertEquals(Arrays.asList("左", "右"), DataManager.getInstance().getRedLineName(context, "aa:bb"));
        assertEquals("u1", UserManager.getInstance(context).getUid());
        assertEquals(9, UserManager.getInstance(context).getID());
        // Setting a null user logs out; after another reset, login is 0 and the uid is the empty
        // string.
        UserManager.getInstance(context).setUser(null);
        resetSingletons();
        assertEquals(0, UserManager.getInstance(context).getIsLogin());
        assertEquals("", UserManager.getInstance(context).getUid());
    }
}
