/*
 * Shows one group's screenshots as image cells with a check toggle and a selection mask, and
 * writes each toggle into a selection list that is shared with the other groups. Binding loads the
 * image file through Picasso and wires the check and preview click handlers. It then brings the
 * shared list into line with the entity's own select flag, so the list and the flags agree after
 * every bind. A check click flips the flag, updates the list, rebinds the cell and tells the
 * listener; tapping the image opens a preview.
 */
package net.zallanor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import net.zallanor.R;
import net.zallanor.base.ui.image.Picasso;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.ui.activity.PreviewActivity;

public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ViewHolder> {

    private List<ScreenshotEntity> mImages;
    /**
     * Held by reference from the caller, so every add or remove here is seen by the caller and by
     * sibling adapters given the same list.
     */
    private List<ScreenshotEntity> mSelectedImages;
    private Context mContext;
    private ScreenshotGroupAdapter.OnCheckStatusChangedListener mListener;

    public ScreenshotAdapter(Context context, List<ScreenshotEntity> images, List<ScreenshotEntity> selectedImages, ScreenshotGroupAdapter.OnCheckStatusChangedListener listener) {
        mContext = context;
        mImages = images;
        mSelectedImages = selectedImages;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.zallanor_item_screenshot,
                parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ScreenshotEntity screenshotEntity = mImages.get(position);
        Picasso.get().load(new File(screenshotEntity.getPath())).into(holder.imageView);
        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of what the check view shows, so the view's
                // selected flag must match the entity, which the bind below ensures.
                screenshotEntity.setSelect(!holder.ivCheck.isSelected());
                if (screenshotEntity.isSelect()) {
                    mSelectedImages.add(screenshotEntity);
                } else {
                    mSelectedImages.remove(screenshotEntity);
                }
                // Rebinding this cell refreshes the check and mask from the new flag.
                notifyItemChanged(position);
                if (mListener != null) {
                    mListener.onCheckChanged();
                }
            }
        });
        if (screenshotEntity.isSelect()) {
            // The contains check keeps a cell that is bound many times from adding the same entity
            // again.
            if (!mSelectedImages.contains(screenshotEntity)) {
                mSelectedImages.add(screenshotEntity);
            }
        } else {
            mSelectedImages.remove(screenshotEntity);
        }

        holder.ivCheck.setSelected(screenshotEntity.isSelect());
        holder.maskView.setVisibility(screenshotEntity.isSelect() ? View.VISIBLE : View.GONE);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.startAct(mContext, screenshotEntity.getPath());
            }
        });
    }


    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView ivCheck;
        View maskView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.zallanor_iv_image);
            ivCheck = itemView.findViewById(R.id.zallanor_iv_selected);
            maskView = itemView.findViewById(R.id.zallanor_mask);
        }
    }
}
