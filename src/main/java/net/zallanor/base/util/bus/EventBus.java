/*
 * Delivers events to @Subscribe methods found by reflection when a subscriber registers. post
 * copies the subscriber map under the lock and picks every method whose parameter type accepts the
 * event. It calls the method at once on the main thread, or posts it to the main handler from any
 * other thread. Delivery errors are logged, and the other subscribers still receive the event.
 */
package net.zallanor.base.util.bus;

import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.utils.TLog;

/**
 * The SDK's event bus: an event goes to each registered subscriber method whose argument type it
 * is an instance of.
 */
public class EventBus {

    /**
     * Keyed by subscriber object; insertion order is kept, which is the order subscribers receive
     * each event.
     */
    private final Map<Object, List<Method>> mSubscribers = new LinkedHashMap<>();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return LazyHolder.INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // getMethods returns public methods only, inherited ones included, so non-public
        // @Subscribe methods are never found.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        // Registering the same subscriber again replaces its method list, so it still receives
        // each event once per method.
        mSubscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return mSubscribers.containsKey(subscriber);
    }

    public void post(final Object event) {
        Map<Object, List<Method>> subscribers;
        synchronized (this) {
            // A snapshot, so subscribers can register or unregister during delivery without
            // ConcurrentModificationException. A subscriber removed mid-post, or before its posted
            // call runs, still gets this event.
            subscribers = new LinkedHashMap<>(mSubscribers);
        }
        for (final Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (final Method method : entry.getValue()) {
                // A method taking Object accepts every event, and a null event matches no method.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(entry.getKey(), method, event);
                } else {
                    ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invoke(entry.getKey(), method, event);
                        }
                    });
                }
            }
        }
    }

    /**
     * Exceptions, including InvocationTargetException wrapping the subscriber's own, are logged
     * rather than rethrown.
     */
    private void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (Exception e) {
            TLog.e("EventBus", "Could not deliver " + event + " to " + method + ": " + e);
        }
    }

    private static class LazyHolder {
        static final EventBus INSTANCE = new EventBus();
    }
}
