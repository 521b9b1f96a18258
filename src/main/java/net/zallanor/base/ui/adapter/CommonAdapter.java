/*
 * Base RecyclerView adapter that keeps its rows in its own list and inflates one layout for every
 * row. Subclasses give the layout id and fill each row in convert, which receives the row's item
 * and position. update replaces or appends rows and then redraws the whole list.
 */
package net.zallanor.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows are one layout, each filled by convert.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    /**
     * Items are added into this list, not the caller's list. getDataList returns it live, and
     * changes made through it show only after a notify call.
     */
    private final List<T> mDataList = new ArrayList<>();

    public CommonAdapter(Context context) {
        mContext = context;
    }

    protected abstract int itemLayoutId();

    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Replaces the rows with the list, or adds it after them.
     */
    public void update(List<T> list, boolean replace) {
        if (replace) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        // Every row is rebound, with no per-item change animation.
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached; RecyclerView attaches
        // it itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(itemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the data list directly, so it must stay in step with getItemCount.
        convert(holder, mDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
