/*
 * Keeps an in-memory map from page id to the codes logged on that page, and takes screenshots
 * tagged with those codes. logCode2Page fills the map. takeScreenshot reads it and saves a capture
 * named after the page and time. A handler-executor task then stores the record with the page's
 * codes and adds the path to a per-page history, which deletes the oldest file once
 * Const.SCREENSHOT_CACHE_COUNT is reached. Both maps live in one lazily created instance shared
 * through getInstance.
 */
package net.zallanor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.common.Const;
import net.zallanor.common.zallaNorContext;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.logic.screenshot.GlobalScreenshot;
import net.zallanor.logic.screenshot.ScreenShotHelper;

/**
 * 页面 code 关联表
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PageCodeMappingHelper {


    private PageCodeMappingHelper() {


    }

    public static PageCodeMappingHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The nested holder class builds INSTANCE only when getInstance first touches it.
     */
    private static class Holder {

        private static final PageCodeMappingHelper INSTANCE = new PageCodeMappingHelper();

    }

    /*
    页面 - code 关联表
     */
    private HashMap<String, JsonArray> mPageOfCodes = new HashMap<>();

    /**
     * An empty page id or code is ignored. A new page's array gets the code when it is created,
     * and the contains check below then finds it, so it is not added twice; logging "a" twice for
     * page p leaves ["a"].
     */
    public void logCode2Page(String panelId, String code) {

        if (TextUtils.isEmpty(panelId) || TextUtils.isEmpty(code)) {
            return;
        }

        JsonArray codeArray = mPageOfCodes.get(panelId);
        if (codeArray == null) {
            codeArray = new JsonArray();
            codeArray.add(code);
            mPageOfCodes.put(panelId, codeArray);
        }

        if (!codeArray.contains(new JsonPrimitive(code))) {
            codeArray.add(code);
        }
    }

    /**
     * Returns the stored array itself, or a fresh empty array that is never put into the map, so
     * anything added to that empty result is lost.
     */
    private JsonArray getCodeList(String panelId) {
        JsonArray codeList = mPageOfCodes.get(panelId);
        if (codeList == null) {
            return new JsonArray();
        }

        return codeList;
    }


    public void takeScreenshot(Activity activity, String panelId) {

        TLog.e("G2G", "pageId: " + panelId + ", codeList: " + getCodeList(panelId));
        if (activity == null) {
            return;
        }

        // A page with no logged codes gets a toast and no screenshot.
        if (getCodeList(panelId).size() == 0) {
            Toast.makeText(activity, "未查询到该页面关联的词条", Toast.LENGTH_SHORT).show();
            return;
        }

        // Below API 17 the method does nothing after the checks above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final long screenshotTimeStamp = System.currentTimeMillis();
            // The name is the page id plus the millisecond timestamp, for example
            // home_1700000000000; the same timestamp is stored with the database record.
            String fileName = panelId + "_" + screenshotTimeStamp;
            ScreenShotHelper.getInstance().takeScreenshot(activity, fileName, new GlobalScreenshot.OnSaveScreenshotCallback() {
                @Override
                public void onPrepared(final String savedPath) {



                    // save panelId as screenshot index
                    ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
                        @Override
                        public void run() {
                            // The code list is read again at this point, so codes logged between
                            // the capture and this task are included, stored as JSON array text.
                            zallaNorDBHelper.getInstance().storeScreenshots(panelId, screenshotTimeStamp, savedPath, getCodeList(panelId).toString());

                            // The history update runs in the same task, after the database write.
                            recordScreenshotHistory(panelId, savedPath);
                        }
                    });

                }

                @Override
                public void onFailure(final String msg) {
                    // Toasts must be shown from the UI thread, so the failure message is posted
                    // there.
                    ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "截图失败：" + msg, Toast.LENGTH_LONG).show();
                        }
                    });

                }
            });
        }


    }


    /*
    添加截图的输入记录，以便清理过多的调试截图历史
     */
    private HashMap<String, LinkedList<String>> screenshotRecordMap = new HashMap<>();

    /**
     * Keeps each page's saved paths oldest first. When the list already holds
     * SCREENSHOT_CACHE_COUNT entries, the single oldest path is removed before the new one is
     * appended, so the list never grows past that size.
     */
    private void recordScreenshotHistory(String panelId, String savedPath) {
        LinkedList<String> screenshotRecordList = screenshotRecordMap.get(panelId);
        if (screenshotRecordList == null) {
            screenshotRecordList = new LinkedList<>();
            screenshotRecordMap.put(panelId, screenshotRecordList);
        }

        if (screenshotRecordList.size() >= Const.SCREENSHOT_CACHE_COUNT) {
            final String firstScreenshot =  screenshotRecordList.removeFirst();
            final File file = new File(firstScreenshot);
            // A path whose file is already gone is still dropped from the list, but its MediaStore
            // and database rows are left alone.
            if (file.exists()) {
                file.delete();
                ContentResolver contentResolver = zallaNorContext.getInstance().getContext().getContentResolver();
                // Removes the matching MediaStore image row by file path, so the deleted file is
                // no longer listed in the shared media store.
                contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[] { file.getPath() });

                // The database row for the removed file is deleted on its own thread, keyed by
                // absolute path.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        zallaNorDBHelper.getInstance().deleteScreenshotRecord(file.getAbsolutePath());
                    }
                }).start();

            }
        }

        screenshotRecordList.add(savedPath);

        TLog.e(Arrays.toString(new HashMap[]{screenshotRecordMap}));

    }
}
