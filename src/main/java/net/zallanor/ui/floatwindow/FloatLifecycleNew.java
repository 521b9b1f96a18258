/*
 * Turns app lifecycle signals into show, hide and back-to-desktop calls on one LifecycleListener.
 * It watches activity resumes and pauses, the system close-dialogs broadcast and
 * FloatingControlEvent posts on the event bus, and it subscribes to all three sources in its
 * constructor. From the lifecycle, only the app's launch activity drives show and hide; events can
 * force either state from anywhere.
 */
package net.zallanor.ui.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import net.zallanor.base.util.bus.EventBus;
import net.zallanor.base.util.bus.Subscribe;
import net.zallanor.base.util.bus.ThreadMode;
import net.zallanor.data.event.FloatingControlEvent;
import net.zallanor.utils.AppInfoUtil;

/**
 * 系统生命周期
 */
public class FloatLifecycleNew extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    private Context mContext;
    private String launchActivityName;
    private LifecycleListener mLifecycleListener;

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    FloatLifecycleNew(Context applicationContext, boolean showFlag, Class[] activities, LifecycleListener
            callback) {
        // The context must be an Application instance, since it is cast to one to register the
        // lifecycle callbacks.
        mContext = applicationContext;
        this.mLifecycleListener = callback;
        ((Application) applicationContext).registerActivityLifecycleCallbacks(this);

        applicationContext.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // If the launch intent or its component is missing, the name stays null and the resume and
        // pause checks never match.
        Intent launchIntent = AppInfoUtil.getLaunchIntent(mContext);
        if (launchIntent != null && launchIntent.getComponent() != null){
            ComponentName component = launchIntent.getComponent();
            launchActivityName = component.getClassName();
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Because resuming shows and pausing hides, opening another screen of the app from the
        // launch activity hides the window.
        if (activity.getClass().getName().equals(launchActivityName)) {
            mLifecycleListener.onShow();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getClass().getName().equals(launchActivityName)) {
            mLifecycleListener.onHide();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Only the home key reason triggers the callback; other reasons for closing system
            // dialogs, or a missing extra, are ignored.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mLifecycleListener.onBackToDesktop();
            }
        }
    }

    /**
     * Delivered on the main thread, so the listener calls made here run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatingControlEvent(FloatingControlEvent event) {
        if (event.isShowFloatingWindow()) {
            mLifecycleListener.onShow();
        } else {
            mLifecycleListener.onHide();
        }
    }
}
