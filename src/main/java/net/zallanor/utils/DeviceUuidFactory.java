/*
 * Gives each install one random UUID string, made on the first call and read back from the private
 * preferences file on every later call.
 */
package net.zallanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One random id for the install, kept in its own preferences across runs.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "zallaNor_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    /**
     * Synchronized so that two first calls cannot each make and store a different id.
     */
    public static synchronized String id(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        return id;
    }
}
