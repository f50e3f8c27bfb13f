/*
 * Asks for storage, location, camera or microphone permission groups, each under its own request
 * code.
 */
package com.oblenix.programedu.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * 权限申请，请求码由页面的onRequestPermissionsResult处理
 * 1: 存储, 2: 定位, 4: 相机, 5: 录音
 */
public class PermissUtil {

    private static void request(Activity activity, String[] permissions, int requestCode) {
        // If every permission is already granted, nothing is requested and no result callback
        // follows.
        for (String permission : permissions) {
            // The whole group is requested as soon as one member is missing; example: read storage
            // granted but write not still asks for both under code 1.
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
    }

    public static void verifyStoragePermissions(Activity activity) {
        request(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    public static void requestLocation(Activity activity) {
        request(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }

    public static void requestCamera(Activity activity) {
        request(activity, new String[]{Manifest.permission.CAMERA}, 4);
    }

    public static void requestAudio(Activity activity) {
        request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 5);
    }
}
