package net.zallanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.zallanor.common.zallaNorContext;

/**
 * The SDK's own preferences, in the context held by zallaNorContext.
 */
public class SpUtil {

    private static final String SP_NAME = "zallaNor_sp";

    private SpUtil() {
    }

    public static SpUtil getInstance() {
        return LazyHolder.INSTANCE;
    }

    private SharedPreferences getSp() {
        // Looked up on every call, so zallaNorContext must hold a context before any read or
        // write.
        return zallaNorContext.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Empty where nothing is kept under the key.
     */
    public String getString(String key) {
        return getSp().getString(key, "");
    }

    public void putString(String key, String value) {
        // Written in the background; a read right after already sees the value.
        getSp().edit().putString(key, value).apply();
    }

    /**
     * The instance is made on the first getInstance, once.
     */
    private static class LazyHolder {
        static final SpUtil INSTANCE = new SpUtil();
    }
}
