/*
 * Sends error messages to the Android log, under the shared tag unless a tag is given, and drops
 * them while the static switch is false.
 */
package net.zallanor.utils;

import android.util.Log;

/**
 * The SDK's log; off until zallaNor.setLogEnable(true).
 */
public class TLog {

    private static final String TAG = "zallaNor";

    private static boolean sLogEnable;

    public static void setLogEnable(boolean logEnable) {
        sLogEnable = logEnable;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogEnable) {
            Log.e(tag, msg);
        }
    }
}
