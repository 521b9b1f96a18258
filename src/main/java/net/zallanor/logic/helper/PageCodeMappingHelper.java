/*
 * Keeps in-memory maps from page id to the translation codes shown on that page and to its recent
 * screenshot paths. logCode2Page collects codes; takeScreenshot refuses pages with no codes,
 * captures through ScreenShotHelper under a timestamped id, then on an executor stores page id,
 * timestamp, path and code list in the database and records the path. recordScreenshotHistory
 * holds at most Const.SCREENSHOT_CACHE_COUNT paths per page, deleting the oldest file and its
 * database row when full. Both maps live only in this singleton.
 */
package net.zallanor.logic.helper;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import net.zallanor.base.net.json.JsonHelper;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.common.Const;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.logic.screenshot.GlobalScreenshot;
import net.zallanor.logic.screenshot.ScreenShotHelper;
import net.zallanor.utils.TLog;

import org.json.JSONArray;

/**
 * 描述：记录页面与Code的映射关系，对数据库存储之外的数据进行缓存，方便使用
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PageCodeMappingHelper {
    private PageCodeMappingHelper() {
    }

    public static PageCodeMappingHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final PageCodeMappingHelper INSTANCE =
                new PageCodeMappingHelper();
    }

    /**
     * Codes per page, in first-logged order and without duplicates.
     */
    private HashMap<String/* pageId */, JSONArray/* 对应的汉化词条Code */> mPageOfCodes = new HashMap<>();

    /**
     * 记录每一个翻译词条Code所属的页面（PageId）
     */
    public void logCode2Page(String panelId, String code) {
        // Null or empty page ids and codes are ignored, so no empty key enters the map.
        if (TextUtils.isEmpty(panelId) || TextUtils.isEmpty(code)) {
            return;
        }

        // 获取该页面已加载的code缓存
        JSONArray codeList = mPageOfCodes.get(panelId);
        // A new array already holds the code, so the contains check below finds it and adds
        // nothing. Example: logging ("p1","c1") twice then ("p1","c2") gives ["c1","c2"].
        if (codeList == null) {
            codeList = new JSONArray();
            codeList.put(code);
            mPageOfCodes.put(panelId, codeList);
        }

        if (!JsonHelper.contains(codeList, code)) {
            codeList.put(code);
        }

    }

    /**
     * An unknown page yields a fresh empty array that is not stored, so reading never adds a page.
     */
    private JSONArray getCodeList(String panelId) {
        JSONArray codeList = mPageOfCodes.get(panelId);
        return codeList == null ? new JSONArray() : codeList;
    }

    public void takeScreenshot(final Activity activity, final String panelId) {
        TLog.e("G2G", "pageId: " + panelId + ", codeList: " + getCodeList(panelId));

        if (activity == null) {
            return;
        }

        // A page with no logged codes gets a toast and no capture.
        if (getCodeList(panelId).length() == 0) {
            Toast.makeText(activity, "未查询到该页面关联的词条", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final long screenshotTimeStamp = System.currentTimeMillis();
            // The display id joins page id and capture time, e.g. "home" at 1000 ms becomes
            // "home_1000", while the database gets page id and timestamp separately.
            String panelIdForDisplay = panelId + "_" + screenshotTimeStamp;
            ScreenShotHelper.getInstance()
                    .takeScreenshot(activity, panelIdForDisplay, new GlobalScreenshot.OnSaveScreenshotCallback() {
                        @Override
                        public void onPrepared(final String savedPath) {
                            ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    // 存储到数据库
                                    zallaNorDBHelper.getInstance().storeScreenshots(panelId, screenshotTimeStamp, savedPath, getCodeList(panelId).toString());
                                    recordScreenshotHistory(panelId, savedPath);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Posted through runOnUiThread so the failure toast is shown on the UI
                            // thread.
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

    /**
     * Screenshot paths per page, oldest first.
     */
    private HashMap<String/* pageId */, LinkedList<String>> screenshotRecordMap = new HashMap<>();

    private void recordScreenshotHistory(String pageId, String screenshotPath) {
        LinkedList<String> screenshotRecord = screenshotRecordMap.get(pageId);
        if (screenshotRecord == null) {
            screenshotRecord = new LinkedList<>();
            screenshotRecordMap.put(pageId, screenshotRecord);
        }

        // 当前容量达到了规定的缓存上限，将最早的截图删除掉
        if (screenshotRecord.size() >= Const.SCREENSHOT_CACHE_COUNT) {
            final String firstScreenshotPath = screenshotRecord.removeFirst();

            final File file = new File(firstScreenshotPath);
            if (file.exists()) {
                file.delete();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 同时删除数据库中的记录
                        zallaNorDBHelper.getInstance().deleteScreenshotRecord(file.getAbsolutePath());
                    }
                }).start();
            }
        }

        // New paths go to the tail, so removeFirst always drops the oldest.
        screenshotRecord.add(screenshotPath);
        TLog.e(Arrays.toString(new HashMap[]{screenshotRecordMap}));
    }
}
