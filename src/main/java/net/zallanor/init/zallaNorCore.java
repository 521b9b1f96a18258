/*
 * A single process-wide entry point into the SDK. init stores the context, builds an InitPresenter
 * from the app key, language and build flags, and starts preparing the translation. Most later
 * calls go straight to that presenter. getString and getStringInternal fall back to the default or
 * to null before init, but the other presenter calls need init to have run first. Screens are
 * started from the activity given by setAppActivity, or else from the stored context as a new
 * task. A listener set before init is held in a field and handed to the presenter that init
 * creates.
 */
package net.zallanor.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.zallanor.common.Const;
import net.zallanor.common.IntentValues;
import net.zallanor.common.zallaNorContext;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.config.UserConfig;
import net.zallanor.logic.callback.OnTranslationPreparedListener;
import net.zallanor.logic.helper.FloatWindowHelper;
import net.zallanor.logic.presenter.InitPresenter;
import net.zallanor.logic.screenshot.mp.MpPermissionActivity;
import net.zallanor.ui.activity.EvaluateActivity;
import net.zallanor.ui.activity.EvaluateAllActivity;
import net.zallanor.utils.TLog;

/**
 * Where every call of zallaNor goes: it hands each on to the InitPresenter that init makes, to
 * FloatWindowHelper and to the SDK's screens.
 */
public class zallaNorCore {

    /**
     * Null until init; each later call of init replaces it with a new presenter.
     */
    private InitPresenter mInitPresenter;
    /**
     * Held here so that a listener set before init reaches the presenter that init creates.
     */
    private OnTranslationPreparedListener mPreparedListener;
    /**
     * Null until setAppActivity; takeScreenshot passes it on to the presenter even while it is
     * null.
     */
    private Activity mAppActivity;

    private zallaNorCore() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is created once by class
     * initialisation, with no explicit locking.
     */
    public static zallaNorCore getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void init(Context context, String appKey, String language, boolean isInternationalizing, boolean isDebugBuild) {
        // Must come first, because the presenter is built from the shared context that is read
        // back on the next line.
        zallaNorContext.getInstance().setContext(context);
        mInitPresenter = new InitPresenter(zallaNorContext.getInstance().getContext(), appKey, language,
                isInternationalizing, isDebugBuild);
        // Set before prepareGlobalTranslation, so the listener is already in place when
        // preparation starts.
        mInitPresenter.setLoadingListener(mPreparedListener);
        mInitPresenter.prepareGlobalTranslation();
    }

    /**
     * The default where the code has no text, or before init.
     */
    public String getString(String pageId, String code, String defaultStr) {
        if (mInitPresenter == null) {
            return defaultStr;
        }
        // A null default is asked for so that an empty text and a missing text both end as
        // defaultStr on the next line, e.g. "" gives defaultStr.
        String value = mInitPresenter.getStringById(pageId, code, null);
        return TextUtils.isEmpty(value) ? defaultStr : value;
    }

    public String getStringInternal(String code) {
        return mInitPresenter == null ? null : mInitPresenter.getStringInternal(code);
    }

    public void evaluateString(String code, String defaultStr) {
        // Null before init or for an unknown code; the screen then shows defaultStr instead.
        String content = getStringInternal(code);
        Intent intent = newScreenIntent(EvaluateActivity.class);
        intent.putExtra(IntentValues.EVALUATE_CODE, code);
        intent.putExtra(IntentValues.EVALUATE_CONTENT, TextUtils.isEmpty(content) ? defaultStr : content);
        startScreen(intent);
    }

    public void evaluateAllStrings() {
        startScreen(newScreenIntent(EvaluateAllActivity.class));
    }

    /**
     * Asks nothing once granted: the permission holds for the rest of the app's run.
     */
    public void requestCapturePermission() {
        if (!MpPermissionActivity.isGranted()) {
            startScreen(newScreenIntent(MpPermissionActivity.class));
        }
    }

    /**
     * From the app's activity where setAppActivity gave one, else as a new task.
     */
    private Intent newScreenIntent(Class<? extends Activity> screen) {
        // The start context is read on each call, so an activity given later by setAppActivity
        // takes effect on the next screen.
        Intent intent = new Intent(getStartContext(), screen);
        if (mAppActivity == null) {
            // Without an activity, the start context is the stored context, and starting an
            // activity from a non-activity context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private void startScreen(Intent intent) {
        getStartContext().startActivity(intent);
    }

    private Context getStartContext() {
        return mAppActivity != null ? mAppActivity : zallaNorContext.getInstance().getContext();
    }

    public void updateLanguage(String language) {
        mInitPresenter.updateLanguage(language);
    }

    public void updateUserInfo(UserConfig userConfig) {
        mInitPresenter.updateUserInfo(userConfig);
    }

    public void checkStringOverflow(CheckOverflowConfig checkOverflowConfig) {
        mInitPresenter.checkStringOverflow(checkOverflowConfig);
    }

    public void setLogEnable(boolean logEnable) {
        TLog.setLogEnable(logEnable);
    }

    public void setAppActivity(Activity activity) {
        mAppActivity = activity;
    }

    /**
     * While auto screenshot is on, the page is captured as the 截图 button does.
     */
    public void setScreenshotPageId(String pageId) {
        FloatWindowHelper.getInstance().updateScreenshotPageId(pageId);
        // The flag is read on every call, so a change to it affects the next page id that is set.
        if (Const.TOGGLE_AUTO_TAKE_SCREENSHOT) {
            takeScreenshot(pageId);
        }
    }

    public void takeScreenshot(String pageId) {
        mInitPresenter.takeScreenshot(mAppActivity, pageId);
    }

    public void showFloatingWindow(boolean isShowAutoScreenshotBtn) {
        mInitPresenter.showFloatingWindow(isShowAutoScreenshotBtn);
    }

    public void hideFloatingWindow() {
        mInitPresenter.hideFloatingWindow();
    }

    public void enableEvaluateFunction(boolean enable) {
        mInitPresenter.enableEvaluateFunction(enable);
    }

    /**
     * Kept for the presenter of a later init too.
     */
    public void setOnLanguagePreparedListener(OnTranslationPreparedListener listener) {
        mPreparedListener = listener;
        // Where init has already run, the current presenter gets the listener at once; otherwise
        // init passes it on later.
        if (mInitPresenter != null) {
            mInitPresenter.setLoadingListener(listener);
        }
    }

    private static class LazyHolder {
        static final zallaNorCore INSTANCE = new zallaNorCore();
    }
}
