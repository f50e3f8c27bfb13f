package com.oblenix.programedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.model.ResponseData;
import com.oblenix.programedu.net.BaseNetAgent;
import com.oblenix.programedu.net.NetRequestUtil;
import com.oblenix.programedu.net.OnNetResponseListener;
import com.oblenix.programedu.widget.UpdateDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AppServer;

/**
 * The version check against the app server stand-in on 127.0.0.1:18080.
 */
public class UpdateTest extends AppTest {
    /**
     * Set by serveVersion. Both this server and other bind port 18080, so only one of them may run
     * at a time.
     */
    AppServer appServer;
    /**
     * A plain server for answers AppServer never gives, such as status 3 or an answer with no
     * data.
     */
    HttpServer other;

    /**
     * Stops whatever is still running so the next test can bind 18080 again. Tests that stop a
     * server themselves null its field so it is not stopped twice.
     */
    @After
    public void stopServers() {
        if (appServer != null) {
            appServer.stop();
        }
        if (other != null) {
            other.stop(0);
        }
    }

    /**
     * Writes a one-entry versions array and a 5000-byte new.apk into a new temporary directory,
     * because AppServer serves apk files from the directory that holds the versions file. The
     * tests pass 1 where they expect "already latest" and 2 where they expect an update.
     */
    void serveVersion(int versionCode, String app) throws Exception {
        File dir = Files.createTempDirectory("versions").toFile();
        File versions = new File(dir, "versions.json");
        Files.write(versions.toPath(), ("[{\"platform\":\"1\",\"app\":\"" + app + "\",\"versionCode\":" + versionCode
                + ",\"versionName\":\"2.0\",\"versionDescribe\":\"修复问题\",\"apk\":\"new.apk\"}]").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "new.apk").toPath(), new byte[5000]);
        appServer = new AppServer(18080, versions);
        appServer.start();
    }

    /**
     * Fails with a ClassCastException if the view behind id is not a TextView.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionOpensUpdateDialogThatDownloadsAndInstalls() throws Exception {
        serveVersion(2, "programedu");
        // There is no js call here, so opening the web screen on its own has to start the version
        // check.
        ScreenTest.openWeb("file:///android_asset/build/index.html");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2.0", text(dialog, R.id.tv_version_name));
        assertEquals("修复问题", text(dialog, R.id.tv_version_describe));
        // The progress area stays hidden until the update is tapped.
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_update_progress).getVisibility());

        dialog.findViewById(R.id.tv_update).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_update_progress).getVisibility());
        // The dialog dismisses itself once the download completes.
        waitFor(() -> !dialog.isShowing());
        // Progress is checked against the 5000-byte file, so it counts bytes and not percent. The
        // expected "4KB" is 5000 / 1024 = 4.88 rounded down.
        assertEquals(5000, ((ProgressBar) dialog.findViewById(R.id.pb_download)).getProgress());
        assertEquals("4KB", text(dialog, R.id.tv_totalsize));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a FileProvider URI for programedu.apk in the external cache, not the
        // served name new.apk.
        assertEquals("content://com.oblenix.programedu.fileprovider/external_cache/programedu.apk", install.getData().toString());
    }

    @Test
    public void closeDismissesTheDialog() throws Exception {
        serveVersion(2, "programedu");
        Activity screen = launch().get();
        js(screen, "checkSoftwareVersion");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
        // This is asserted without waitFor, so the close click must dismiss the dialog
        // synchronously.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With versionCode 1 there is no update, and each screen words its "latest" toast differently.
     */
    @Test
    public void sameVersionIsLatestOnEitherScreen() throws Exception {
        serveVersion(1, "programedu");
        Activity detail = launch().get();
        js(detail, "checkSoftwareVersion");
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        Activity web = ScreenTest.openWeb("file:///android_asset/build/index.html");
        js(web, "checkSoftwareVersion");
        waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unknownAppStatusThreeAndFailureToast() throws Exception {
        // The only entry is for "another", so AppServer answers the app's request with status 0
        // and its info text, which the app shows as a toast.
        serveVersion(2, "another");
        Activity detail = launch().get();
        js(detail, "checkSoftwareVersion");
        waitFor(() -> "没有该应用的版本信息".equals(ShadowToast.getTextOfLatestToast()));
        appServer.stop();
        appServer = null;

        // Listens on the port the app calls, which is why AppServer was stopped just before.
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        other.createContext("/version/getAPP", exchange -> {
            byte[] body = "{\"status\":3,\"info\":\"请重新登录\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        // The sleep and idle give any second toast time to appear. The count then proves that
        // status 3 shows its info exactly once.
        int before = ShadowToast.shownToastCount();
        js(detail, "checkSoftwareVersion");
        waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(300);
        idle();
        assertEquals(before + 1, ShadowToast.shownToastCount());
        other.stop(0);
        other = null;

        // Nothing listens on 18080 any more, so the check that opening the web screen starts fails
        // to connect and shows the failure toast.
        ScreenTest.openWeb("file:///android_asset/build/index.html");
        waitFor(() -> "获取版本信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void getParametersAndObjectAnswersReachTheirCallers() throws Exception {
        // Filled on the server thread with the raw query of each request the handler receives.
        List<String> queries = new ArrayList<>();
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        other.createContext("/version/getAPP", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "{\"status\":1,\"info\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        Activity screen = launch().get();
        // An array so the anonymous listeners can store results. A non-null slot marks that its
        // answer has arrived.
        Object[] answers = new Object[2];
        OnNetResponseListener listener = new OnNetResponseListener() {
            public void onFail(int responseCode) {
            }

            public void onSucceed(int responseCode, Object responseObj) {
                answers[0] = responseObj;
            }
        };
        // The last argument selects the request style checked below: the parameters must arrive as
        // the query string app=programedu.
        BaseNetAgent.instance(screen).requestNet(Config.VERSION_URL, Collections.singletonMap("app", "programedu"), listener, 1);
        waitFor(() -> answers[0] != null);
        // Only the first request has reached the server at this point, so the list holds one
        // query.
        assertEquals(Collections.singletonList("app=programedu"), queries);
        NetRequestUtil.instance(screen).requestJsonObjectString(Config.VERSION_URL, Collections.singletonMap("app", "programedu"),
                ResponseData.class, new Handler(Looper.getMainLooper()) {
                    public void handleMessage(Message msg) {
                        answers[1] = String.valueOf(msg.obj);
                    }
                });
        waitFor(() -> answers[1] != null);
        // answers[1] is always a String, so this passes only if requestNet hands its listener the
        // same response text that the Handler receives.
        assertEquals(answers[0], answers[1]);
    }

    /**
     * No server runs in this test, so every load of none.png fails.
     */
    @Test
    public void imagesShowThePlaceholderWhileLoadingAndOnFailure() throws Exception {
        NetRequestUtil net = NetRequestUtil.instance(RuntimeEnvironment.getApplication());
        ImageView[] views = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            views[i] = new ImageView(RuntimeEnvironment.getApplication());
        }
        net.loadImage("http://127.0.0.1:18080/none.png", views[0]);
        net.loadHeadImage("http://127.0.0.1:18080/none.png", views[1]);
        net.loadNoCacheImage("http://127.0.0.1:18080/none.png", views[2], NetRequestUtil.DEF_IMG, NetRequestUtil.ERR_IMG);
        for (ImageView view : views) {
            // Whether a view still shows the loading placeholder or already shows the failure one,
            // it must be a GradientDrawable filled with 0xFF1E88E5.
            waitFor(() -> view.getDrawable() instanceof GradientDrawable);
            assertEquals(0xFF1E88E5, ((GradientDrawable) view.getDrawable()).getColor().getDefaultColor());
        }
    }
}
