package net.zallanor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    public static String getAppName(Context context) {
        // loadLabel falls back to the package name where the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Empty where the package has no version name.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The intent that starts the app's launch activity, or null where it has none.
     */
    public static Intent getLaunchIntent(Context context) {
        // Null where the app has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
