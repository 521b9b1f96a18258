/*
 * An activity that exists only to show the system's screen-capture prompt. onCreate starts the
 * prompt, and onActivityResult records the answer in a static flag and posts a ReqPermissionEvent
 * whose intent action says granted or rejected. It then finishes. The capture data in the result
 * intent is not passed on; only the action is.
 */
package net.zallanor.logic.screenshot.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import net.zallanor.base.util.bus.EventBus;
import net.zallanor.data.event.ReqPermissionEvent;

/**
 * Asks the system's screen-capture permission and posts the answer as a ReqPermissionEvent.
 */
public class MpPermissionActivity extends Activity {

    /**
     * Matched in onActivityResult, so results for any other request are passed over.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1001;

    /**
     * Static, so it is shared by the whole process. It starts false and is changed only by a later
     * answer, which can also set it back to false.
     */
    private static boolean sGranted;

    /**
     * Whether the permission was granted; it holds for the rest of the app's run.
     */
    public static boolean isGranted() {
        return sGranted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // Both are required: a cancelled prompt gives RESULT_CANCELED, and an answer with no
            // data intent counts as rejected.
            boolean granted = resultCode == RESULT_OK && data != null;
            sGranted = granted;
            EventBus.getDefault().post(new ReqPermissionEvent(
                    new Intent(granted ? MpConst.ACTION_PERMISSION_INIT : MpConst.ACTION_REJECT)));
            finish();
        }
    }
}
