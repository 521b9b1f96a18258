/*
 * Loads images from the external MediaStore collection through a CursorLoader and turns the result
 * into date groups for a ScreenshotGroupAdapter. Rows arrive newest first. Each row becomes a
 * ScreenshotEntity placed under the formatted date of its added time, with its selection taken
 * from the adapter's current selection. The groups are then sorted and pushed into the adapter,
 * and because selection is carried over by path, a reload keeps the user's checks.
 */
package net.zallanor.ui.callback;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.ui.adapter.ScreenshotGroupAdapter;
import net.zallanor.utils.DateFormatUtil;

public class G2GLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

    private ScreenshotGroupAdapter mAdapter;
    private Context mContext;

    public G2GLoaderCallback(Context context, ScreenshotGroupAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    /**
     * Column order matters: indexes 0, 1 and 2 are read back as path, display name and added time
     * in both methods below.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED};

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Passing no selection or arguments queries every image in the collection, ordered by
        // added time descending.
        return new CursorLoader(mContext,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                null,
                null,
                IMAGE_PROJECTION[2] + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the adapter untouched; an empty one still replaces its data with an
        // empty list.
        if (data != null) {
            HashMap<String, List<ScreenshotEntity>> groupMap = new HashMap<>();

            if (data.getCount() > 0) {
                data.moveToFirst();
                do {
                    String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    // Images whose added times format to the same string share one group.
                    String dateFormat = DateFormatUtil.dateFormat(dateTime);

                    List<ScreenshotEntity> groupData;
                    if ((groupData = groupMap.get(dateFormat)) == null) {
                        groupData = new ArrayList<>();
                        groupMap.put(dateFormat, groupData);
                    }

                    //设置选中状态
                    ScreenshotEntity screenshotEntity = new ScreenshotEntity();
                    screenshotEntity.setPath(path);
                    screenshotEntity.setName(name);
                    // Selection is restored by path because entities are rebuilt on each load; an
                    // image of the same name in another folder stays unselected.
                    for (ScreenshotEntity selectedImage : mAdapter.getSelectedImages()) {
                        if (TextUtils.equals(path, selectedImage.getPath())) {
                            screenshotEntity.setSelect(true);
                        }
                    }

                    groupData.add(screenshotEntity);
                } while (data.moveToNext());
            }

            // 更新适配器
            ArrayList<ScreenshotGroupEntity> screenshotGroupList = new ArrayList<>();
            // HashMap iteration order is unspecified, so the group list only gets its order from
            // the sort below, which uses ScreenshotGroupEntity's own ordering.
            for (String date : groupMap.keySet()) {
                screenshotGroupList.add(new ScreenshotGroupEntity(date, groupMap.get(date)));
            }

            // 排序
            Collections.sort(screenshotGroupList);

            mAdapter.update(screenshotGroupList, true);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
}
