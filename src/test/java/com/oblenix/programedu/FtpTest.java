package com.oblenix.programedu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.oblenix.programedu.config.Config;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import standin.Device;

/**
 * S7 files over FTP, an Apache FtpServer on 127.0.0.1 standing in for the S7's.
 */
public class FtpTest extends AppTest {
    Device device;
    FtpServer server;
    /**
     * The FTP root of the anonymous user; uploads land in its fff folder.
     */
    File home;

    @Before
    public void startServers() throws Exception {
        device = new Device("s7", "S7000001", "S7-1");
        device.start();
        home = Files.createTempDirectory("s7ftp").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // The server listens on the app's own FTP port, so the app reaches it with no port setting
        // of its own.
        listener.setPort(Config.FTP_PORT);
        factory.addListener("default", listener.createListener());
        ConnectionConfigFactory connection = new ConnectionConfigFactory();
        connection.setAnonymousLoginEnabled(true);
        factory.setConnectionConfig(connection.createConnectionConfig());
        // Enabling anonymous login is not enough on its own: the anonymous user must also be saved
        // with a home directory and WritePermission so uploads can write into home.
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(home.getPath());
        anonymous.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(anonymous);
        server = factory.createServer();
        server.start();
    }

    @After
    public void stopServers() throws Exception {
        device.stop();
        // One test stops the server itself, and this check skips a second stop.
        if (!server.isStopped()) {
            server.stop();
        }
    }

    @Test
    public void codeIsWrittenAndCopiedWithImagesThenListed() throws Exception {
        Activity screen = launch().get();
        // The device type is set before the list opens; chooseFromList then picks the one S7.
        js(screen, "setDeviceType", "s7");
        UdpTest.chooseFromList(screen, "s7");
        js(screen, "writeFile", "print('hi')", "main.py");
        // writeFile stores the text under Config.DIR_CODE_SAVE with the given name, read back here
        // as UTF-8.
        assertEquals("print('hi')", new String(Files.readAllBytes(new File(Config.DIR_CODE_SAVE + "main.py").toPath()), StandardCharsets.UTF_8));
        assertEquals("javascript:onWriteFileSuccess()", shadowOf(webView(screen)).getLastLoadedUrl());

        // The argument is a JSON array of names: main.py is the file just saved, and blank.png
        // comes from the s7img assets, as the byte comparison below shows.
        js(screen, "ftpPut", "[\"main.py\",\"blank.png\"]");
        waitFor(() -> loaded(screen).contains("javascript:onFtpPutSuccess()"));
        assertEquals("print('hi')", new String(Files.readAllBytes(new File(home, "fff/main.py").toPath()), StandardCharsets.UTF_8));
        byte[] image = new byte[(int) new File(home, "fff/blank.png").length()];
        try (java.io.InputStream in = screen.getAssets().open("s7img/blank.png")) {
            in.read(image);
        }
        assertArrayEquals(image, Files.readAllBytes(new File(home, "fff/blank.png").toPath()));

        js(screen, "getFtpList");
        // The listing answers with the root's folder names as a JSON string; after this upload
        // only fff is there.
        waitFor(() -> loaded(screen).contains("javascript:onFtpList('[\"fff\"]')"));
    }

    @Test
    public void failedUploadAndConnectionCallOnFtpError() throws Exception {
        Activity screen = ScreenTest.openWeb("file:///android_asset/build/index.html");
        js(screen, "setDeviceType", "s7");
        UdpTest.chooseFromList(screen, "s7");
        // An unknown file name fails the upload and calls onFtpError instead of the success
        // callback.
        js(screen, "ftpPut", "[\"missing.py\"]");
        waitFor(() -> loaded(screen).contains("javascript:onFtpError()"));

        // With the server down, both calls fail to connect.
        server.stop();
        for (String call : new String[]{"ftpPut", "getFtpList"}) {
            int before = loaded(screen).size();
            if (call.equals("ftpPut")) {
                js(screen, call, "[\"main.py\"]");
            } else {
                js(screen, call);
            }
            // Each call waits for one more loaded url and checks that exact last url, so the
            // earlier onFtpError cannot satisfy the check.
            waitFor(() -> loaded(screen).size() > before);
            assertEquals("javascript:onFtpError()", shadowOf(webView(screen)).getLastLoadedUrl());
        }
    }

    @Test
    public void withoutAnS7DeviceBothToast() throws Exception {
        Activity screen = launch().get();
        js(screen, "ftpPut", "[\"main.py\"]");
        // With no device chosen, each call stops at this toast before connecting.
        assertEquals("您未连接S7设备", ShadowToast.getTextOfLatestToast());
        // Resetting between the calls makes the second assertion see its own toast.
        ShadowToast.reset();
        js(screen, "getFtpList");
        assertEquals("您未连接S7设备", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server: fff was never created, so list() returns null.
        assertTrue(new File(home, "fff").list() == null);
    }
}
