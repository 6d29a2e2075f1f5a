/*
 * Sends every message at error level under one tag; a null message logs as "null".
 */
package com.privirix.androidsjb.utils;

import android.util.Log;

/**
 * Logs any object with String.valueOf under one tag.
 */
public class LogUtils {
    private static final String TAG = "androidsjb";

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
