/*
 * Reads and writes screenshot rows keyed by their saved file path, through the shared
 * ScreenshotDBHelper. storeScreenshot and updateRelatedCodes both build rows with
 * getScreenshotValue, so the file name column is always pageId + "_" + timestamp. The lookup,
 * update and delete methods do nothing for a null or empty path. They query by saved_path first,
 * act only when a row matches, and catch and print any exception instead of passing it on.
 * Building the single instance triggers the helper's own lazy creation, so the zallaNor context
 * must already be set.
 */
package net.zallanor.db.screenshot.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.screenshot.ScreenshotDBHelper;
import net.zallanor.db.screenshot.table.ScreenshotTable;
import net.zallanor.db.screenshot.table.ScreenshotTable.Columns;

public class ScreenshotDBController {

    /**
     * Resolved when the controller instance is built, so the first getInstance call also creates
     * the helper singleton.
     */
    private final ScreenshotDBHelper dbHelper = ScreenshotDBHelper
            .getInstance();

    public void clearScreenshotDatabase() {
        dbHelper.clearDatabase();
    }

    /**
     * The return value of insert is dropped, so a failed insert, such as one with a repeated
     * create_time, goes unreported to the caller.
     */
    public void storeScreenshot(String pageId, long screenshotTimeStamp, String savedPath, String relatedCodesJson) {
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        dataBase.insert(ScreenshotTable.TABLE_NAME, null,
                getScreenshotValue(pageId, screenshotTimeStamp, savedPath, relatedCodesJson));
    }

    private ContentValues getScreenshotValue(String pageId, long screenshotTimeStamp, String savedPath, String relatedCodesJson) {
        // Example: page "home" with timestamp 1700 gives the file name "home_1700".
        final String fileName = pageId + "_" + screenshotTimeStamp;

        ContentValues values = new ContentValues();
        values.put(Columns.PANEL_ID, pageId);
        values.put(Columns.FILE_NAME, fileName);
        values.put(Columns.CREATE_TIME, screenshotTimeStamp);
        values.put(Columns.SAVED_PATH, savedPath);
        values.put(Columns.RELATED_CODES, relatedCodesJson);
        return values;
    }

    /**
     * Returns the first row whose saved_path equals the argument, or null when the path is empty,
     * nothing matches or the query throws. The entity is built from the file name, page id,
     * timestamp and related codes; the path itself is not put into it.
     */
    public ScreenshotDBEntity getTargetScreenshotInfo(String savedPath) {
        if (!TextUtils.isEmpty(savedPath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
                cursor = dataBase.query(ScreenshotTable.TABLE_NAME, null,
                        Columns.SAVED_PATH + " = ?", new String[]{
                                savedPath}, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    final String fileName = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.FILE_NAME));
                    final String pageId = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.PANEL_ID));
                    final long screenshotTimeStamp = cursor.getLong(cursor.getColumnIndex(ScreenshotTable.Columns.CREATE_TIME));
                    final String relatedCodesJson = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.RELATED_CODES));
                    return new ScreenshotDBEntity(fileName, pageId, screenshotTimeStamp, relatedCodesJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Replaces the related-codes JSON with the given value. It also rewrites the other columns
     * from the first matching row to every row with that path.
     */
    public void updateRelatedCodes(String savedPath, String relatedCodesJson) {
        if (!TextUtils.isEmpty(savedPath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
                cursor = dataBase.query(ScreenshotTable.TABLE_NAME, null, Columns.SAVED_PATH + " = ?",
                        new String[]{savedPath}, null, null, null);
                // Only the page id and timestamp of the first match are reused; the file name is
                // recomputed from them, and the given related-codes JSON replaces the stored one.
                if (cursor.moveToFirst()) {
                    final String pageId = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.PANEL_ID));
                    final long screenshotTimeStamp = cursor.getLong(cursor.getColumnIndex(ScreenshotTable.Columns.CREATE_TIME));

                    final ContentValues screenshotValue = getScreenshotValue(pageId, screenshotTimeStamp, savedPath, relatedCodesJson);
                    dataBase.update(ScreenshotTable.TABLE_NAME, screenshotValue, Columns.SAVED_PATH + " = ?",
                            new String[]{savedPath});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The query only checks that some row exists; the delete then removes every row with that
     * path, and nothing is deleted when none match.
     */
    public void deleteScreenshotRecord(String savedPath) {
        if (!TextUtils.isEmpty(savedPath)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
                cursor = dataBase.query(ScreenshotTable.TABLE_NAME, null, Columns.SAVED_PATH + " = ?",
                        new String[]{savedPath}, null, null, null);
                if (cursor.moveToFirst()) {
                    dataBase.delete(ScreenshotTable.TABLE_NAME, Columns.SAVED_PATH + " = ?",
                            new String[]{savedPath});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * ensures it is constructed once.
     */
    private static final class LazyHolder {
        static final ScreenshotDBController INSTANCE = new ScreenshotDBController();
    }

    private ScreenshotDBController() {

    }

    public static ScreenshotDBController getInstance() {
        return LazyHolder.INSTANCE;
    }

}
