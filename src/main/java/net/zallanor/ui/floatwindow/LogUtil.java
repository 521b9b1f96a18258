/*
 * Package-private logging helpers that send error and debug messages under one fixed tag.
 */
package net.zallanor.ui.floatwindow;

import android.util.Log;

class LogUtil {

    private static final String TAG = "FloatWindow";

    static void e(String msg) {
        Log.e(TAG, msg);
    }

    static void d(String msg) {
        Log.d(TAG, msg);
    }
}
