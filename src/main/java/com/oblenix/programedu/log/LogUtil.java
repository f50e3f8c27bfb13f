/*
 * Sends messages to Android's log under Config.TAG at error, debug, info or verbose level.
 */
package com.oblenix.programedu.log;

import android.util.Log;

import com.oblenix.programedu.config.Config;

/**
 * 日志工具
 */
public class LogUtil {

    public static void e(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.e(Config.TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(Config.TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(Config.TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(Config.TAG, String.valueOf(msg));
    }
}
