/*
 * Merges overlay-permission requests from many callers into one settings screen. The first request
 * creates the listener list and starts this activity, while requests that arrive before the answer
 * only join the list. On return, the answer is read from canDrawOverlays, the list is taken and
 * cleared under the class lock, and every listener is called after that.
 */
package net.zallanor.ui.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the overlay permission in the system's settings and tells every waiting listener.
 */
public class FloatActivity extends Activity {

    private static final int REQUEST_OVERLAY_PERMISSION = 756;

    /**
     * Null means no request is pending; it is non-null while the settings screen is open.
     */
    private static List<PermissionListener> sPermissionListeners;

    static synchronized void request(Context context, PermissionListener listener) {
        if (sPermissionListeners == null) {
            sPermissionListeners = new ArrayList<>();
            Intent intent = new Intent(context, FloatActivity.class);
            // The context may be an application context, which needs NEW_TASK to start an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        sPermissionListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // The answer is read from canDrawOverlays, not from resultCode.
            boolean granted = Settings.canDrawOverlays(this);
            List<PermissionListener> listeners;
            synchronized (FloatActivity.class) {
                listeners = sPermissionListeners;
                // Cleared so that the next request opens a new settings screen instead of joining
                // a list that has already been answered.
                sPermissionListeners = null;
            }
            // The listeners run after the lock is released, so the lock is not held while their
            // code runs.
            for (PermissionListener listener : listeners) {
                if (granted) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
            finish();
        }
    }
}
