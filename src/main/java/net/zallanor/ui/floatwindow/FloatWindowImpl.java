/*
 * One floating window built from a FloatWindow.B. The constructor sets overlay layout params at
 * the builder's offsets, adds drag handling for the active move type, and creates a
 * FloatLifecycleNew that calls onShow, onHide and onBackToDesktop. show adds the view, going
 * through FloatActivity first where the overlay permission is missing. isShow guards both adding
 * and removing, so repeated calls neither add the view twice nor remove it when it is absent.
 * dismiss removes the view and unregisters the lifecycle from the application, as a receiver and
 * from the event bus.
 */
package net.zallanor.ui.floatwindow;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import net.zallanor.base.util.bus.EventBus;

/**
 * A floating window: its view on the WindowManager as an application overlay, shown while its
 * lifecycle says so.
 */
public class FloatWindowImpl implements LifecycleListener {

    /**
     * The move type that lets the user drag the window.
     */
    private static final int MOVE_TYPE_ACTIVE = 3;

    private final FloatWindow.B mB;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mLayoutParams;
    private final FloatLifecycleNew mLifecycle;
    private boolean isShow;

    FloatWindowImpl(FloatWindow.B b) {
        mB = b;
        mWindowManager = (WindowManager) b.mApplicationContext.getSystemService(Application.WINDOW_SERVICE);
        // NOT_FOCUSABLE lets keys and input focus go to the app beneath the window.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // Gravity START|TOP makes x and y offsets from the top-left corner; for example,
        // setX(Screen.width, 0.5f) on a screen 1080 pixels wide gives x = 540.
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.x = b.xOffset;
        mLayoutParams.y = b.yOffset;
        if (b.mMoveType == MOVE_TYPE_ACTIVE) {
            initTouchEvent();
        }
        mLifecycle = new FloatLifecycleNew(b.mApplicationContext, b.mShow, b.mActivities, this);
    }

    /**
     * Asks the overlay permission first where the app lacks it.
     */
    public void show() {
        if (Settings.canDrawOverlays(mB.mApplicationContext)) {
            addView();
            return;
        }
        FloatActivity.request(mB.mApplicationContext, new PermissionListener() {
            @Override
            public void onSuccess() {
                // FloatActivity may answer much later; the isShow check in addView still stops a
                // second add.
                addView();
            }

            @Override
            public void onFail() {
                LogUtil.e("The overlay permission was refused.");
            }
        });
    }

    private void addView() {
        if (!isShow) {
            // WindowManager.addView fails for a view that is already attached, which is why the
            // isShow flag guards this call.
            mWindowManager.addView(mB.mView, mLayoutParams);
            isShow = true;
        }
    }

    private void removeView() {
        if (isShow) {
            mWindowManager.removeView(mB.mView);
            isShow = false;
        }
    }

    /**
     * Removes the window and stops its lifecycle.
     */
    void dismiss() {
        // The cast on the next line needs mApplicationContext to be the Application; B stores
        // getApplicationContext(), which gives it.
        removeView();
        ((Application) mB.mApplicationContext).unregisterActivityLifecycleCallbacks(mLifecycle);
        mB.mApplicationContext.unregisterReceiver(mLifecycle);
        EventBus.getDefault().unregister(mLifecycle);
    }

    /**
     * Shown again only where the permission is there; the lifecycle never asks for it.
     */
    @Override
    public void onShow() {
        if (Settings.canDrawOverlays(mB.mApplicationContext)) {
            addView();
        }
    }

    @Override
    public void onHide() {
        removeView();
    }

    @Override
    public void onBackToDesktop() {
        removeView();
    }

    /**
     * The window follows a drag; a touch that does not move past the touch slop stays a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initTouchEvent() {
        // The touch slop is in pixels for this device, so the drag threshold scales with screen
        // density.
        final int touchSlop = ViewConfiguration.get(mB.mApplicationContext).getScaledTouchSlop();
        mB.mView.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean isDragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The start position is saved so that each move is measured from the down
                        // point rather than added up step by step.
                        startX = mLayoutParams.x;
                        startY = mLayoutParams.y;
                        isDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once a drag passes the slop on either axis, it stays on for the rest of
                        // the gesture. With a slop of 8, dx 5 moves nothing, while dx 12 puts the
                        // window at startX + 12.
                        if (isDragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            isDragging = true;
                            // The cast truncates toward zero, so a dx of 12.7 moves the window 12
                            // pixels.
                            mLayoutParams.x = startX + (int) dx;
                            mLayoutParams.y = startY + (int) dy;
                            // The params are still updated while the window is hidden, so it comes
                            // back where it was dragged.
                            if (isShow) {
                                mWindowManager.updateViewLayout(mB.mView, mLayoutParams);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // A drag is used up here; anything else goes on to the view's click.
                return isDragging;
            }
        });
    }
}
