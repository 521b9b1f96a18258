package net.zallanor.common;

import android.content.Context;

/**
 * Holds the application Context for the parts of the SDK that are not handed one.
 */
public class zallaNorContext {

    /**
     * Null until setContext is first called.
     */
    private Context mContext;

    private zallaNorContext() {
    }

    public static zallaNorContext getInstance() {
        return LazyHolder.INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        // The application context is stored, so an Activity passed in is not held. A null context
        // throws here.
        mContext = context.getApplicationContext();
    }

    private static class LazyHolder {
        static final zallaNorContext INSTANCE = new zallaNorContext();
    }
}
