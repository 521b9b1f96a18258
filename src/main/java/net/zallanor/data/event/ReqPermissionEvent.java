package net.zallanor.data.event;

import android.content.Intent;

import net.zallanor.base.util.bus.event.EventCenter;

/**
 * Carries an Intent as payload; the shown code adds nothing else.
 */
public class ReqPermissionEvent extends EventCenter<Intent> {

    public ReqPermissionEvent(Intent intent) {
        super(intent);
    }
}
