/*
 * Binds each CodeEntity into the zallanor_item_realted_code row, showing its code and its value as
 * two labelled text lines, and keeps the most recently bound holder for outside access.
 */
package net.zallanor.ui.adapter;

import android.content.Context;

import net.zallanor.R;
import net.zallanor.base.ui.adapter.CommonAdapter;
import net.zallanor.base.ui.adapter.ViewHolder;
import net.zallanor.data.model.CodeEntity;

public class CodeAdapter extends CommonAdapter<CodeEntity> {

    private ViewHolder mViewHolder;

    public CodeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.zallanor_item_realted_code;
    }

    @Override
    protected void convert(ViewHolder holder, CodeEntity codeEntity, int position) {
        mViewHolder = holder;
        holder.setText(R.id.zallanor_tv_code, "词条ID: " + codeEntity.getCode());
        holder.setText(R.id.zallanor_tv_value, "词条内容：" + codeEntity.getValue());
    }

    /**
     * Returns the holder from the latest convert call, or null if no row has been bound yet.
     */
    public ViewHolder getViewHolder() {
        return mViewHolder;
    }
}
