/*
 * Event carrying an int status code for the screen-capture projection lifecycle. The constructor
 * is private, so instances come only from the five factory methods, each tied to one STATUS_
 * constant.
 */
package net.zallanor.data.event;

import net.zallanor.base.util.bus.event.EventCenter;

/**
 * Extends the raw EventCenter type, so the int code is autoboxed to an Integer payload with no
 * generic type check.
 */
public class MediaProjectionEvent extends EventCenter {

    public static final int STATUS_INIT = 100;
    public static final int STATUS_STARTED = 200;
    public static final int STATUS_STOPPED = 300;
    public static final int STATUS_FAILED = 400;
    public static final int STATUS_REJECTED = 500;

    private MediaProjectionEvent(int code) {
        super(code);
    }

    public static MediaProjectionEvent initEvent() {
        return new MediaProjectionEvent(STATUS_INIT);
    }

    public static MediaProjectionEvent startedEvent() {
        return new MediaProjectionEvent(STATUS_STARTED);
    }

    public static MediaProjectionEvent stoppedEvent() {
        return new MediaProjectionEvent(STATUS_STOPPED);
    }

    public static MediaProjectionEvent failedEvent() {
        return new MediaProjectionEvent(STATUS_FAILED);
    }

    public static MediaProjectionEvent rejectedEvent() {
        return new MediaProjectionEvent(STATUS_REJECTED);
    }
}
