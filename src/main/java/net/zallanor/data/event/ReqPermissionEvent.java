/*
 * Wraps a permission request's Intent as an event, adding no state of its own; the constructor
 * passes a null Intent on unchecked.
 */
package net.zallanor.data.event;

import android.content.Intent;

import net.zallanor.base.util.bus.event.EventCenter;

/**
 * Carries an Intent as payload.
 */
public class ReqPermissionEvent extends EventCenter<Intent> {

    public ReqPermissionEvent(Intent intent) {
        super(intent);
    }
}
