package net.zallanor.base.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread, or off it.
 */
public class ApiExecutor {

    /**
     * Bound to the main looper, so it can be made on any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Threads are made as needed and idle ones are reused.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    ApiExecutor() {
    }

    /**
     * Always posted, so it runs after the caller has returned, whatever its thread.
     */
    public void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void runAsync(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
