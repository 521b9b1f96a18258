package net.zallanor.base.util.bus.event;

/**
 * An event on the bus, carrying one payload.
 */
public class EventCenter<T> {

    /**
     * Set once. It may be null if constructed with null.
     */
    private final T event;

    public EventCenter(T event) {
        this.event = event;
    }

    public T getEvent() {
        return event;
    }
}
