package com.oblenix.programedu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.oblenix.programedu.act.FullWebDetailActivity;
import com.oblenix.programedu.ble.BluetoothLeClass;
import com.oblenix.programedu.mannager.DataManager;
import com.oblenix.programedu.mannager.UserManager;
import com.oblenix.programedu.net.BaseNetAgent;
import com.oblenix.programedu.net.NetRequestUtil;
import com.oblenix.programedu.util.UdpUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Helpers for the tests: the app's singletons start anew in each test, the page's bridge is
 * called as the page would, and the javascript: calls the app made are read back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Field names must match the classes exactly. A renamed field makes every test fail here with
     * NoSuchFieldException.
     */
    @Before
    public void resetSingletons() throws Exception {
        clear(DataManager.class, "mInstance");
        clear(UserManager.class, "userManager");
        clear(BluetoothLeClass.class, "mInstance");
        clear(UdpUtil.class, "udpUtil");
        clear(NetRequestUtil.class, "item");
        clear(BaseNetAgent.class, "item");
        // FileProvider keeps the roots of the first test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because these are static fields.
        field.set(null, null);
    }

    public static ActivityController<FullWebDetailActivity> launch() {
        return Robolectric.buildActivity(FullWebDetailActivity.class).setup();
    }

    public static WebView webView(android.app.Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The control bridge the page sees, its method called by name. */
    public static Object js(android.app.Activity activity, String method, Object... args) throws Exception {
        // The activity must register its bridge under the name "control".
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("control");
        // The first method with a matching name is used; overloads are not told apart by argument
        // types.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                Object[] params = args;
                if (m.isVarArgs()) {
                    // A varargs method gets all args packed into one String[]. For example, js(a,
                    // "f", "x", "y") calls f(new String[]{"x", "y"}). A non-String argument throws
                    // ArrayStoreException.
                    params = new Object[]{java.util.Arrays.copyOf(args, args.length, String[].class)};
                }
                return m.invoke(bridge, params);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Every url the WebView loaded, in order. */
    public static List<String> loaded(android.app.Activity activity) {
        // Runs pending posts first, so loads queued by the app are recorded.
        idle();
        // The WebView's shadow must be a RecordingWebView, or this cast fails.
        return new ArrayList<>(((RecordingWebView) Shadow.extract(webView(activity))).urls);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The time limit uses the wall clock, because background threads need real time. The sleep
        // below gives them that time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round moves the looper clock on by 50 ms, so delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
