package com.garnorio.ccpay.utils;

import android.util.Log;

/**
 * The SDK's log, written to logcat at info level.
 */
public class Logger {
    private static final String TAG = "CCPaySdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }
}
