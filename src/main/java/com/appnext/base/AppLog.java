/*
 * Sends warnings, and errors with their stack trace, to the Android log under one shared tag; a
 * null error message is logged as the text null.
 */
package com.appnext.base;

import android.util.Log;

/**
 * Writes the location code's errors and warnings to the Android log.
 */
public class AppLog {

    private static final String TAG = "AppLog";

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
