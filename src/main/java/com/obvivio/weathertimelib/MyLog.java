/*
 * Writes error-level entries to the Android log, all under the single tag in TAG.
 */
package com.obvivio.weathertimelib;

import android.util.Log;

public class MyLog {
    private static final String TAG = "WeatherTime";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable t) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void e(Throwable t, String message) {
        Log.e(TAG, message, t);
    }
}
