package net.zallanor.ui.floatwindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating windows over the app, built by tag.
 */
public class FloatWindow {

    /**
     * There is one window per tag; a null tag is a key like any other.
     */
    private static final Map<String, FloatWindowImpl> sFloatWindowMap = new HashMap<>();

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context);
    }

    public static FloatWindowImpl get(String tag) {
        return sFloatWindowMap.get(tag);
    }

    /**
     * Removes the window from the screen and forgets it; an unknown tag does nothing.
     */
    public static void destroy(String tag) {
        FloatWindowImpl floatWindow = sFloatWindowMap.remove(tag);
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
    }

    public static class B {
        Context mApplicationContext;
        View mView;
        int xOffset;
        int yOffset;
        boolean mShow = true;
        Class[] mActivities;
        int mMoveType;
        String mTag;

        private B(Context context) {
            // Only the application context is kept, so a window does not hold on to an activity.
            mApplicationContext = context.getApplicationContext();
        }

        public B setView(View view) {
            mView = view;
            return this;
        }

        /**
         * Passed on to the window's lifecycle.
         */
        public B setFilter(boolean show, Class... activities) {
            mShow = show;
            mActivities = activities;
            return this;
        }

        public B setMoveType(int moveType) {
            mMoveType = moveType;
            return this;
        }

        public B setTag(String tag) {
            mTag = tag;
            return this;
        }

        /**
         * @param screenType Screen.width or Screen.height, the side the ratio is of
         */
        public B setX(int screenType, float ratio) {
            // The screen size is read when this is called, and the cast truncates: 1080 x 0.33 =
            // 356.4 gives 356.
            xOffset = (int) (getScreenSize(screenType) * ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            yOffset = (int) (getScreenSize(screenType) * ratio);
            return this;
        }

        private int getScreenSize(int screenType) {
            DisplayMetrics metrics = mApplicationContext.getResources().getDisplayMetrics();
            // Any type other than Screen.width uses the height.
            return screenType == Screen.width ? metrics.widthPixels : metrics.heightPixels;
        }

        /**
         * A window of the same tag is destroyed first.
         */
        public void build() {
            // The old window is destroyed first, taking it off the screen and stopping its
            // lifecycle, not just dropping it from the map.
            destroy(mTag);
            // Building does not show the window.
            sFloatWindowMap.put(mTag, new FloatWindowImpl(this));
        }
    }
}
