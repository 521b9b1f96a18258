/*
 * Wraps a single Boolean as an event-bus payload, read back unboxed through isShowFloatingWindow.
 */
package net.zallanor.data.event;

import net.zallanor.base.util.bus.event.EventCenter;

public class ScreenshotEvent extends EventCenter<Boolean> {


    public ScreenshotEvent(Boolean isShowFloatingWindow) {
        super(isShowFloatingWindow);
    }

    public boolean isShowFloatingWindow() {
        return getEvent();
    }
}
