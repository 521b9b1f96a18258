/*
 * Public static entry point of the SDK; every method forwards to the zallaNorCore singleton. Calls
 * for evaluation, user info and the floating window are wrapped in a Runnable and handed to
 * ApiExecutorFactory's handler executor via runOnUiThread. Init, string lookups, language,
 * overflow checks, logging and the activity and listener setters run on the caller's thread. The
 * translation-ready callback can go to a Java listener or, through
 * registerCocos2dxTranslationPreparedCallback, to a native method.
 */
package net.zallanor.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.config.UserConfig;
import net.zallanor.logic.callback.OnTranslationPreparedListener;

public class zallaNor {

    /**
     * Same as the five-argument overload with isDebugBuild set to false.
     */
    public static void init(Context context, final String appKey, final String defaultLanguage, final boolean isDataOpen) {
        init(context, appKey, defaultLanguage, isDataOpen, false);
    }

    public static void init(Context context, final String appKey, final String defaultLanguage, final boolean isDataOpen, final boolean isDebugBuild) {
        zallaNorCore.getInstance().init(context, appKey, defaultLanguage, isDataOpen, isDebugBuild);
    }

    /**
     * Passes null as the core's default, so the result may be null or empty.
     */
    public static String getPageString(String pageId, String stringCode) {
        return zallaNorCore.getInstance().getString(pageId, stringCode, null);
    }

    /**
     * Falls back to defaultStr when the lookup is null or empty; for example, an empty result with
     * default "OK" returns "OK".
     */
    public static String getPageString(String pageId, String stringCode, String defaultStr) {
        final String string = getPageString(pageId, stringCode);
        if(TextUtils.isEmpty(string)) {
            return defaultStr;
        }
        return string;
    }

    @Deprecated
    public static String getString(String stringCode) {
        // Same lookup as getPageString but with a null page id.
        return zallaNorCore.getInstance().getString(null, stringCode, null);
    }

    @Deprecated
    public static String getString(String stringCode, String defaultStr) {
        final String string = zallaNor.getString(stringCode);
        if(TextUtils.isEmpty(string)) {
            return defaultStr;
        }
        return string;
    }

    /**
     * The core call runs inside a Runnable given to the handler executor, so its thread and timing
     * depend on that executor's runOnUiThread, not on the caller.
     */
    public static void evaluateString(final String stringCode, final String defaultStr) {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().evaluateString(stringCode, defaultStr);
            }
        });
    }

    public static void evaluateAllStrings() {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().evaluateAllStrings();
            }
        });
    }

    public static void updateUserInfo(final UserConfig userConfig) {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().updateUserInfo(userConfig);
            }
        });
    }

    /**
     * Unlike the evaluate and floating-window calls, this runs directly on the calling thread.
     */
    public static void updateLanguage(String language) {
        zallaNorCore.getInstance().updateLanguage(language);
    }

    public static void checkStringOverflow(CheckOverflowConfig checkOverflowConfig) {
        zallaNorCore.getInstance().checkStringOverflow(checkOverflowConfig);
   }

    public static void setLogEnable(boolean logEnable) {
        zallaNorCore.getInstance().setLogEnable(logEnable);
    }

    public static void setAppActivity(Activity activity) {
        zallaNorCore.getInstance().setAppActivity(activity);
    }

    public static void setScreenshotPageId(String pageId) {
        zallaNorCore.getInstance().setScreenshotPageId(pageId);
    }

    public static void showFloatingWindow(final boolean isShowAutoScreenshotBtn) {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().showFloatingWindow(isShowAutoScreenshotBtn);
            }
        });
    }

    public static void hideFloatingWindow() {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().hideFloatingWindow();
            }
        });
    }

    public static void enableEvaluateFunction(final boolean enableShakeEvaluateFunction) {
        zallaNorCore.getInstance().enableEvaluateFunction(enableShakeEvaluateFunction);
    }

    public static void setOnTranslationPreparedCallback(OnTranslationPreparedListener onTranslationPreparedListener) {
        zallaNorCore.getInstance().setOnLanguagePreparedListener(onTranslationPreparedListener);
    }

    /**
     * @see zallaNor#onCocos2dxTranslationPrepared(boolean)
     */

    public static void registerCocos2dxTranslationPreparedCallback() {
        // Uses the same setOnLanguagePreparedListener as setOnTranslationPreparedCallback; this
        // listener forwards only the success flag and drops errorMessage.
        zallaNorCore.getInstance().setOnLanguagePreparedListener(new OnTranslationPreparedListener() {
            @Override
            public void onDataRetrieved(boolean isSuccess, String errorMessage) {
                zallaNor.onCocos2dxTranslationPrepared(isSuccess);
            }
        });
    }

    /**
     * Implemented in native code; the library that provides it must be loaded before the callback
     * fires, or the JVM throws UnsatisfiedLinkError.
     */
    public static native void onCocos2dxTranslationPrepared(final boolean isSuccess);

}
