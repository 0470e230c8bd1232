package com.sytaren.ikomiks.utils;

import android.util.Log;

/**
 * Debug log of the app, under one tag.
 */
public class LogUtil {

    private static final String TAG = "iKomiks";

    /**
     * Logs at debug level under TAG, not through Log.wtf.
     */
    public static void wtf(String message) {
        // Log refuses a null message; error texts may be null
        Log.d(TAG, String.valueOf(message));
    }
}
