/*
 * Shows and hides up to three floating buttons, tagged "takeScreenshot", "uploadScreenshot" and
 * "autoTakeScreenshot", and reacts to capture-permission events from the event bus.
 * showFloatingWindow stores the context, registers this singleton if needed, builds the two fixed
 * buttons and, on request, the auto toggle. hideFloatingWindow destroys all three by tag, clears
 * the global auto-screenshot flag and unregisters. The toggle flips
 * Const.TOGGLE_AUTO_TAKE_SCREENSHOT and asks zallaNorCore for capture permission, and a reject
 * event flips it back and restores the toggle's idle look.
 */
package net.zallanor.logic.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import net.zallanor.R;
import net.zallanor.base.util.bus.EventBus;
import net.zallanor.base.util.bus.Subscribe;
import net.zallanor.base.util.bus.ThreadMode;
import net.zallanor.common.Const;
import net.zallanor.common.zallaNorContext;
import net.zallanor.data.event.ReqPermissionEvent;
import net.zallanor.init.zallaNorCore;
import net.zallanor.logic.screenshot.mp.MpConst;
import net.zallanor.ui.activity.ImageInfoActivity;
import net.zallanor.ui.activity.PreviewActivity;
import net.zallanor.ui.activity.SelectScreenshotActivity;
import net.zallanor.ui.floatwindow.FloatActivity;
import net.zallanor.ui.floatwindow.FloatWindow;
import net.zallanor.ui.floatwindow.FloatWindowImpl;
import net.zallanor.ui.floatwindow.Screen;

/**
 * 描述：悬浮窗展示的帮助类
 */
public class FloatWindowHelper {
    /**
     * Set only when the auto toggle is built; restyled both by the toggle's click handler and by
     * the reject event.
     */
    private TextView mAutoScreenshotTextView;
    /**
     * Last context given to showFloatingWindow; the event handler uses it to load the toggle's
     * idle background.
     */
    private Context mContext;
    private Class[] g2gActivities = {SelectScreenshotActivity.class, PreviewActivity.class,
            ImageInfoActivity.class, FloatActivity.class};

    /**
     * Forwarded to zallaNorCore when the capture button is tapped; stays null until
     * updateScreenshotPageId is called.
     */
    private String screenshotPageId;
    public void updateScreenshotPageId(String screenshotPageId) {
        this.screenshotPageId = screenshotPageId;
    }

    /**
     * Subscribed with ThreadMode.MAIN because it changes the toggle's background and text; events
     * with no intent are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCaptureScreenPermissionCallback(ReqPermissionEvent event) {
        Intent intent = event.getEvent();
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (MpConst.ACTION_REJECT.equals(action)) {
            // The click handler already turned the flag on before asking for permission, so
            // flipping it here turns it back off and the toggle returns to "自动截图".
            Const.TOGGLE_AUTO_TAKE_SCREENSHOT = !Const.TOGGLE_AUTO_TAKE_SCREENSHOT;
            mAutoScreenshotTextView.setBackground(mContext.getResources().getDrawable(R.drawable.zallanor_shape_bg_floating));
            mAutoScreenshotTextView.setText("自动截图");

        } else if (MpConst.ACTION_PERMISSION_INIT.equals(action)) {
            // Once the permission is granted, this instance stops listening, as nothing asks again;
            // the next showFloatingWindow registers it again.
            EventBus.getDefault().unregister(this);
        }
    }

    public void showFloatingWindow(Context context, boolean supportAutoTakeScreenshot) {


        mContext = context;
        // hideFloatingWindow unregisters this instance, so a later show registers it again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both fixed buttons are built again on every call; each is later found and destroyed by
        // its tag.
        prepareFloatingWindow(context, "takeScreenshot");
        prepareFloatingWindow(context, "uploadScreenshot");

        if (supportAutoTakeScreenshot) {
            prepareAutoTakeScreenshotFloatingWindow(context);
        }

    }

    public void hideFloatingWindow() {
        FloatWindow.destroy("takeScreenshot");
        FloatWindow.destroy("uploadScreenshot");
        FloatWindow.destroy("autoTakeScreenshot");

        // Resetting the flag keeps it in step with the toggle, which is rebuilt with its idle
        // "自动截图" label on the next show.
        Const.TOGGLE_AUTO_TAKE_SCREENSHOT = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void prepareAutoTakeScreenshotFloatingWindow(Context context) {
        View toggleAutoScreenshotFloatingView = View.inflate(context, R.layout.zallanor_layout_upload_floating, null);
        mAutoScreenshotTextView = toggleAutoScreenshotFloatingView.findViewById(R.id.zallanor_tv_text);
        mAutoScreenshotTextView.setText("自动截图");

        toggleAutoScreenshotFloatingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped first and its new value picks the branch: true requests
                // capture permission and shows the recording look with "停止", false restores the
                // idle look.
                Const.TOGGLE_AUTO_TAKE_SCREENSHOT = !Const.TOGGLE_AUTO_TAKE_SCREENSHOT;

                if (Const.TOGGLE_AUTO_TAKE_SCREENSHOT) {
                    zallaNorCore.getInstance().requestCapturePermission();

                    mAutoScreenshotTextView.setBackground(context.getResources().getDrawable(R.drawable.zallanor_shape_bg_floating_recording));
                    mAutoScreenshotTextView.setText("停止");
                } else {
                    mAutoScreenshotTextView.setBackground(context.getResources().getDrawable(R.drawable.zallanor_shape_bg_floating));
                    mAutoScreenshotTextView.setText("自动截图");
                }
            }
        });

        FloatWindow.B builder = FloatWindow.with(context)
                .setView(toggleAutoScreenshotFloatingView)
                .setFilter(false, g2gActivities)
                .setMoveType(3)
                .setTag("autoTakeScreenshot");

        // 根据横竖屏适配
        int orientation = context.getResources().getConfiguration().orientation;
        // Both branches pass the same factors, 1.0 of the width and 0.6 of the height, so
        // orientation does not change where the toggle is placed.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.setX(Screen.width, 1.0f).setY(Screen.height, 0.6f);

        } else {
            builder.setX(Screen.width, 1.0f).setY(Screen.height, 0.6f);

        }

        builder.build();
        // The window is looked up by tag after build; show only runs when the lookup finds it.
        FloatWindowImpl windowImpl = FloatWindow.get("autoTakeScreenshot");
        if (windowImpl != null) {
            windowImpl.show();
        }
    }

    /**
     * The tag decides the button's role: a tag containing "upload" gives the "上传" button that
     * opens SelectScreenshotActivity, any other tag, such as "takeScreenshot", gives the "截图"
     * capture button.
     */
    private void prepareFloatingWindow(Context context, String tag) {
        View floatView = View.inflate(context, R.layout.zallanor_layout_upload_floating, null);

        TextView btnUpload = floatView.findViewById(R.id.zallanor_tv_text);
        final boolean isUploadScreenshot = tag.contains("upload");
        btnUpload.setText(isUploadScreenshot ? "上传" : "截图");

        floatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isUploadScreenshot) {
                    // The selection screen opens only when zallaNorContext holds a context;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                    // Activity.
                    if (zallaNorContext.getInstance().getContext() != null) {
                        Intent intent = new Intent(context, SelectScreenshotActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    // screenshotPageId is read at tap time, so a page id updated after the window
                    // was shown is still used.
                    zallaNorCore.getInstance().takeScreenshot(screenshotPageId);
                }
            }
        });

        FloatWindow.B builder = FloatWindow.with(context)
                .setView(floatView)
                .setFilter(false, g2gActivities)
                .setMoveType(3)
                .setTag(tag);

        defaultSetPosition(context, builder, isUploadScreenshot).build();

        FloatWindowImpl windowImpl = FloatWindow.get(tag);
        if (windowImpl != null) {
            windowImpl.show();
        }
    }

    /**
     * Chooses vertical height factors per role and orientation: portrait 0.8 for upload and 0.7
     * for capture, landscape 0.55 for upload and 0.65 for capture; the width factor is always 1.0.
     */
    private FloatWindow.B defaultSetPosition(Context context, FloatWindow.B builder, boolean isUploadScreenshot) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.setX(Screen.width, 1.0f).setY(Screen.height, isUploadScreenshot ? 0.8f : 0.7f);
        } else {
            builder.setX(Screen.width, 1.0f).setY(Screen.height, isUploadScreenshot ? 0.55f : 0.65f);
        }

        return builder;
    }

    /**
     * Registers at creation, so the singleton receives events from its first getInstance call
     * onward.
     */
    private FloatWindowHelper() {
        // reg event
        EventBus.getDefault().register(this);
    }

    /**
     * The holder class is initialized on first access, which gives lazy creation that the JVM
     * makes happen only once.
     */
    public static FloatWindowHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final FloatWindowHelper INSTANCE = new FloatWindowHelper();
    }
}
