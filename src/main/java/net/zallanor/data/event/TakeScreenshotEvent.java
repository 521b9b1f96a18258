/*
 * Screenshot-request event whose Boolean payload is read through isShowFloatingWindow, mirroring
 * FloatingControlEvent as a separate type.
 */
package net.zallanor.data.event;

import net.zallanor.base.util.bus.event.EventCenter;

public class TakeScreenshotEvent extends EventCenter<Boolean> {

    public TakeScreenshotEvent(Boolean isShowFloatingWindow) {
        super(isShowFloatingWindow);
    }

    public boolean isShowFloatingWindow() {
        return getEvent();
    }
}
