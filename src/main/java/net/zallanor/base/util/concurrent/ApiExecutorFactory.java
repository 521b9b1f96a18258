/*
 * Hands out one shared ApiExecutor, created on the first call through the holder class.
 */
package net.zallanor.base.util.concurrent;

public class ApiExecutorFactory {

    public static ApiExecutor getHandlerExecutor() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        static final ApiExecutor INSTANCE = new ApiExecutor();
    }
}
