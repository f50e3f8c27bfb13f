package com.oblenix.programedu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.downloader.FileService;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.thread.Invocable.InvocationType;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lesson file cache, files served from 127.0.0.1 by Jetty, which honours Range requests.
 */
public class CacheTest extends AppTest {
    /**
     * One node whose fileUrl is a path relative to Config.VIDEO_DOWNLOAD_URL; its id n1 and lesson
     * L1 appear in every page call.
     */
    static final String NODES = "[{\"id\":\"n1\",\"nodeName\":\"第一节\",\"fileUrl\":\"v/a.bin\"}]";
    /**
     * The key under which FileService keeps this file's per-thread records.
     */
    static final String URL = Config.VIDEO_DOWNLOAD_URL + "v/a.bin";
    Server server;
    byte[] content = new byte[300000];
    /**
     * Filled by Jetty's threads while the test thread reads it.
     */
    List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a change made on the test thread is seen by the server's threads.
     */
    volatile long delay = 400;

    @Before
    public void serve() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The fixed seed 7 makes the served bytes the same on every run.
        new Random(7).nextBytes(content);
        File root = Files.createTempDirectory("lessons").toFile();
        new File(root, "v").mkdirs();
        Files.write(new File(root, "v/a.bin").toPath(), content);
        server = new Server(new InetSocketAddress("127.0.0.1", 18081));
        ResourceHandler files = new ResourceHandler();
        files.setBaseResource(ResourceFactory.of(files).newResource(root.toPath()));
        server.setHandler(new Handler.Wrapper(files) {
            @Override
            public InvocationType getInvocationType() {
                return InvocationType.BLOCKING;
            }

            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                // String.valueOf turns a missing Range header into the text "null".
                ranges.add(String.valueOf(request.getHeaders().get("Range")));
                Thread.sleep(delay);
                return super.handle(request, response, callback);
            }
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    File cached(Activity screen) {
        return new File(screen.getExternalCacheDir(), "v/a.bin");
    }

    @Test
    public void lessonIsDownloadedInThreeRangesWithProgress() throws Exception {
        Activity screen = launch().get();
        js(screen, "createDownloadTask", "L1", NODES);
        waitFor(() -> loaded(screen).contains("javascript:fileCacheComplete('n1','L1')"));
        assertTrue(loaded(screen).contains("javascript:fileCachePercent('0','n1','L1')"));
        assertArrayEquals(content, Files.readAllBytes(cached(screen).toPath()));
        // One request without a Range header plus three 100000-byte thirds. Sorting removes the
        // threads' order, and "null" sorts last because 'n' follows 'b'.
        assertEquals(Arrays.asList("bytes=0-99999", "bytes=100000-199999", "bytes=200000-299999", "null"),
                ranges.stream().sorted().collect(java.util.stream.Collectors.toList()));
        // The records are removed once the download completes.
        assertTrue(new FileService(screen).getCountData(URL).isEmpty());

        js(screen, "getFileCachesPercent", "L1", NODES);
        assertEquals("javascript:fileCacheComplete('n1','L1')", shadowOf(webView(screen)).getLastLoadedUrl());
        js(screen, "getCachePath");
        // The path sent to the page ends with a slash.
        assertEquals("javascript:fileCachePath('" + screen.getExternalCacheDir().getAbsolutePath() + "/')", shadowOf(webView(screen)).getLastLoadedUrl());
        js(screen, "deleteFileCaches", "L1", NODES);
        assertFalse(cached(screen).exists());
        js(screen, "getFileCachesPercent", "L1", NODES);
        // After deletion the lesson is reported as lost, not as a percent.
        assertEquals("javascript:fileCacheLose('L1')", shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void pausedDownloadKeepsItsRecordsAndGoesOnFromThem() throws Exception {
        Activity screen = launch().get();
        // A 1500 ms delay keeps every request open, so the pause lands mid-download.
        delay = 1500;
        js(screen, "createDownloadTask", "L1", NODES);
        // Four requests means the request without a range and all three range requests have
        // started.
        waitFor(() -> ranges.size() == 4);
        js(screen, "pauseFileCaches", "L1");
        // Waits past the delay so that the paused threads can stop before the checks.
        Thread.sleep(2000);
        idle();
        assertFalse(loaded(screen).contains("javascript:fileCacheComplete('n1','L1')"));
        FileService records = new FileService(screen);
        // Paused downloads keep one record for each of the three threads.
        assertEquals(3, records.getCountData(URL).size());
        js(screen, "getFileCachesPercent", "L1", NODES);
        assertEquals("javascript:fileCachePercent('0','n1','L1')", shadowOf(webView(screen)).getLastLoadedUrl());

        // the first third is on record as done: only the rest is asked for again
        byte[] kept = new byte[100000];
        // Filled with 'x' so that kept bytes can be told apart from the server's content.
        Arrays.fill(kept, (byte) 'x');
        try (RandomAccessFile file = new RandomAccessFile(cached(screen), "rw")) {
            file.write(kept);
        }
        for (int thread = 1; thread <= 3; thread++) {
            // Thread 1 is recorded as having written its whole 100000-byte third; threads 2 and 3
            // as having written nothing.
            records.update(URL, thread, thread == 1 ? 100000 : 0);
        }
        js(screen, "getFileCachesPercent", "L1", NODES);
        // 100000 of 300000 bytes gives 33 percent.
        assertEquals("javascript:fileCachePercent('33','n1','L1')", shadowOf(webView(screen)).getLastLoadedUrl());
        ranges.clear();
        delay = 0;
        js(screen, "createDownloadTask", "L1", NODES);
        waitFor(() -> loaded(screen).contains("javascript:fileCacheComplete('n1','L1')"));
        // Only the second and third thirds are asked for again, besides the request without a
        // range.
        assertEquals(Arrays.asList("bytes=100000-199999", "bytes=200000-299999", "null"),
                ranges.stream().sorted().collect(java.util.stream.Collectors.toList()));
        byte[] saved = Files.readAllBytes(cached(screen).toPath());
        // The first 100000 bytes are still 'x', so the recorded third was not downloaded again.
        assertArrayEquals(kept, Arrays.copyOf(saved, 100000));
        assertArrayEquals(Arrays.copyOfRange(content, 100000, 300000), Arrays.copyOfRange(saved, 100000, 300000));
    }
}
