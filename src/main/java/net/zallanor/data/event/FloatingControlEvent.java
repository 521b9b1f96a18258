/*
 * Event carrying a Boolean that says whether the floating window should show, read back through
 * isShowFloatingWindow.
 */
package net.zallanor.data.event;

import net.zallanor.base.util.bus.event.EventCenter;

public class FloatingControlEvent extends EventCenter<Boolean> {
    public FloatingControlEvent(Boolean isShowFloatingWindow) {
        super(isShowFloatingWindow);
    }

    public boolean isShowFloatingWindow() {
        return getEvent();
    }
}
