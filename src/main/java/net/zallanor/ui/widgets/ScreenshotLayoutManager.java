package net.zallanor.ui.widgets;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of one day's screenshots inside the outer list: laid out whole, the outer list scrolls.
 */
public class ScreenshotLayoutManager extends GridLayoutManager {

    public ScreenshotLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        // The grid does not scroll itself, so vertical drags scroll the outer list.
        return false;
    }
}
