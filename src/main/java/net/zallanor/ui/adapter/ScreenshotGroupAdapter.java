/*
 * Lists screenshot groups, each as a date heading over a nested image list, and owns the one
 * selection list that every nested ScreenshotAdapter writes into. Because the nested adapters add
 * and remove entries there, getSelectedImages reflects checks across all groups, and
 * isAllItemChecked compares its size with the total image count. The check listener must be set
 * before groups are bound, since it is handed to each nested adapter at bind time.
 */
package net.zallanor.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.zallanor.R;
import net.zallanor.base.ui.adapter.CommonAdapter;
import net.zallanor.base.ui.adapter.ViewHolder;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.ui.widgets.ScreenshotLayoutManager;
import net.zallanor.utils.DateFormatUtil;
import net.zallanor.utils.ListUtil;

public class ScreenshotGroupAdapter extends CommonAdapter<ScreenshotGroupEntity> {

    private List<ScreenshotEntity> mSelectedImages = new ArrayList<>();

    private OnCheckStatusChangedListener onCheckStatusChangedListener;

    public ScreenshotGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.zallanor_item_screenshot_group;
    }

    @Override
    protected void convert(ViewHolder holder, ScreenshotGroupEntity screenshotGroupEntity, int position) {
        if (!ListUtil.isListEmpty(screenshotGroupEntity.getScreenshots())) {
            holder.setText(R.id.zallanor_tv_date, DateFormatUtil.getProperDate(screenshotGroupEntity.getDate()));
            // A fresh layout manager and adapter are set on every bind, so a recycled row never
            // keeps the images of the group it showed before.
            RecyclerView rvScreenshot = holder.getView(R.id.zallanor_rv_screenshot);
            rvScreenshot.setLayoutManager(new ScreenshotLayoutManager(mContext, 4));
            rvScreenshot.setAdapter(new ScreenshotAdapter(mContext, screenshotGroupEntity.getScreenshots(), mSelectedImages, onCheckStatusChangedListener));
        }
        // A group with an empty list hides both views rather than showing a stale date or list.
        holder.setVisible(R.id.zallanor_tv_date, !ListUtil.isListEmpty(screenshotGroupEntity.getScreenshots()));
        holder.setVisible(R.id.zallanor_rv_screenshot, !ListUtil.isListEmpty(screenshotGroupEntity.getScreenshots()));
    }

    public List<ScreenshotEntity> getSelectedImages() {
        return mSelectedImages;
    }

    public OnCheckStatusChangedListener getOnCheckStatusChangedListener() {
        return onCheckStatusChangedListener;
    }

    public void setOnCheckStatusChangedListener(OnCheckStatusChangedListener onCheckStatusChangedListener) {
        this.onCheckStatusChangedListener = onCheckStatusChangedListener;
    }

    public int getTotalItemCount() {
        int totalCount = 0;
        for (ScreenshotGroupEntity groupData : getDataList()) {
            totalCount += groupData.getScreenshots().size();
        }
        return totalCount;
    }

    /**
     * Example: groups of 3 and 2 images give 5, so this is true once 5 entries are selected.
     */
    public boolean isAllItemChecked() {
        return getTotalItemCount() == mSelectedImages.size();
    }

    public interface OnCheckStatusChangedListener {
        void onCheckChanged();
    }
}
