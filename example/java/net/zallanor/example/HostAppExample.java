/*
 * Drives a host app that embeds the SDK under Robolectric, end to end, on the test thread. It
 * points the SDK at a plain-http host, registers a launcher activity and grants overlay
 * permission. It then calls zallaNor.init and waits, by draining the main looper, for the prepared
 * callback and, on success, for the home strings. Next it prints four home strings, shows the
 * floating window over the activity and prints every TextView the shadow window manager holds.
 * Last, it hides the window again.
 */
package net.zallanor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.zallanor.common.API;
import net.zallanor.init.zallaNor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: plays an app that embeds the SDK, under Robolectric, against the server stand-in
 * (-Dzallanor.host, localhost:8090 by default), and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    /**
     * Null until the prepared callback runs, which ends the first wait; afterwards it holds
     * whether preparation succeeded.
     */
    private volatile Boolean prepared;

    @Test
    public void run() throws Exception {
        // Set before init so the SDK's relative paths resolve against the stub host,
        // localhost:8090 when the property is absent.
        API.REQUEST_SCHEME = "http://";
        API.HOST_URL_CN = System.getProperty("zallanor.host", "localhost:8090");
        Application app = RuntimeEnvironment.getApplication();

        // The app's launch activity, over which the floating buttons show.
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // With the MAIN/LAUNCHER filter added next, a package-manager query for the app's launcher
        // activity resolves to this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // The floating window shown later is drawn as an overlay, so overlay permission is
        // reported as granted first.
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Registered before init so the callback is already in place whenever init reports its
        // outcome.
        zallaNor.setOnTranslationPreparedCallback((isSuccess, message) -> {
            System.out.println("Translation prepared: " + isSuccess + ", " + message);
            prepared = isSuccess;
        });
        zallaNor.init(activity, "example-app-key", System.getProperty("zallanor.language", "en"), false);
        // The first wait ends on any answer. The second then waits for app_title only when
        // preparation succeeded, and a failure ends it at once.
        idleUntil(() -> prepared != null);
        idleUntil(() -> !prepared || zallaNor.getPageString("home", "app_title") != null);

        for (String code : new String[] {"app_title", "home_welcome", "home_start", "home_settings"}) {
            System.out.println("home/" + code + ": " + zallaNor.getPageString("home", code, "(" + code + ")"));
        }

        zallaNor.setAppActivity(activity);
        zallaNor.showFloatingWindow(true);
        // Runs the main-thread work queued by showFloatingWindow before the window manager's views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only TextViews are printed; other views the window manager holds are passed over.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof TextView) {
                System.out.println("Floating button: " + ((TextView) view).getText());
            }
        }
        zallaNor.hideFloatingWindow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition first, so an already-true condition returns without idling. Otherwise
     * it idles the main looper and sleeps 20 ms per round. After 10 s it throws AssertionError,
     * which fails the test.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The SDK did not answer; is the stub server running?");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
