/*
 * Covers how a page's file input gets its Uris. The WebChromeClient's file chooser opens a popup
 * offering gallery, camera and cancel, and the answer goes back through the callback. choose()
 * passes given::add as that callback, so answers are appended to given and read by index in the
 * order they were asked. Gallery and camera run through activity results; a cancel or an empty
 * result gives an empty array. The camera permission result decides whether the prompt is shown
 * again.
 */
package com.oblenix.programedu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos for the page's file inputs.
 */
public class PhotoTest extends AppTest {
    /**
     * One entry per answered chooser, in answer order; JUnit makes a new test instance per method,
     * so each test starts with an empty list.
     */
    final List<Uri[]> given = new ArrayList<>();

    /** The page's file input asks; the popup opens. */
    View choose(Activity screen) {
        webView(screen).getWebChromeClient().onShowFileChooser(webView(screen), given::add, null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertFalse(popup.isFocusable()); // back and taps outside don't close it unanswered
        return popup.getContentView();
    }

    @Test
    public void galleryPickGoesBackToThePage() {
        Activity screen = launch().get();
        // camera_bt starts a gallery pick, not the camera; the camera is takephoto_bt.
        choose(screen).findViewById(R.id.camera_bt).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked Uri comes back in the result's data and is passed on as a one-element array.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, given.get(0));

        choose(screen).findViewById(R.id.camera_bt).performClick();
        // A canceled second pick gives an empty array at index 1.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, given.get(1).length);
    }

    @Test
    public void cameraPhotoGoesBackThroughTheFileProvider() {
        Activity screen = ScreenTest.openWeb("file:///android_asset/build/index.html");
        choose(screen).findViewById(R.id.takephoto_bt).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri goes through the app's FileProvider under external_cache, named kairan_
        // with eight digits, an underscore, six digits and .png, for example
        // kairan_12345678_123456.png.
        assertTrue(output.toString().matches("content://com\\.oblenix\\.programedu\\.fileprovider/external_cache/kairan_\\d{8}_\\d{6}\\.png"));
        // The empty file already exists in the external cache before the camera starts, so the
        // capture has a target to write into.
        File photo = new File(screen.getExternalCacheDir(), output.getLastPathSegment());
        assertTrue(photo.exists());
        assertEquals(0, photo.length());
        // A camera result carries no data; the Uri given back is the one sent as EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, given.get(0));
        for (Activity cancelled : new Activity[]{screen, launch().get()}) { // no photo taken, no file given
            choose(cancelled).findViewById(R.id.takephoto_bt).performClick();
            shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals(0, given.get(given.size() - 1).length);
        }
    }

    @Test
    public void cameraPermissionIsAskedAgainOnlyWhileItMayBe() {
        Activity screen = launch().get();
        screen.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[0]); // the prompt dismissed
        // A denial with no rationale allowed shows the toast telling the user to turn the camera
        // on.
        screen.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机被禁用了。请务必开启相机权限", ShadowToast.getTextOfLatestToast());
        // The last recorded request keeps code 1, so this denial did not ask again with code 4.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode); // denied for good: not asked again
        // Once a rationale may be shown, the same denial asks for the camera again with code 4.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(4, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void cancelAndFileResultGiveTheirUris() throws Exception {
        Activity screen = launch().get();
        // Cancel answers with an empty array and closes the popup.
        choose(screen).findViewById(R.id.cancel_bt).performClick();
        assertEquals(0, given.get(0).length);
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        File file = File.createTempFile("drawn", ".png");
        Intent drawn = new Intent().putExtra("url", file.getPath());
        // The popup is opened first so a callback is waiting for the result.
        choose(screen);
        // Request code 400 with a url extra holding a file path answers the chooser with that
        // path's file Uri.
        shadowOf(screen).callOnActivityResult(400, Activity.RESULT_OK, drawn);
        assertArrayEquals(new Uri[]{Uri.fromFile(file)}, given.get(1));
    }
}
