/*
 * Records text-overflow events in the overflow table and exports them as JSON. storeOverflowInfo
 * looks for a row by page id, string id, the Const.TARGET_LAN value and the version stored in
 * SpUtil under that key. It then either inserts a row with count 1 or writes back the found count
 * plus one. getOverflowResults reads every row into a JSONArray whose keys equal the column names.
 * clearOverflowDatabase hands off to the helper's table rebuild, and every method uses the one
 * OverflowDBHelper held by this singleton.
 */
package net.zallanor.db.overflow.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zallanor.common.Const;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.db.overflow.OverflowDBHelper;
import net.zallanor.db.overflow.table.OverflowTable;
import net.zallanor.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverflowDBController {

	private final OverflowDBHelper dbHelper;
	
	private OverflowDBController() {
		dbHelper = OverflowDBHelper.getInstance();
	}
	
	private static final class LazyHolder {
		private static final OverflowDBController INSTANCE = new OverflowDBController();
	}
	
	public static OverflowDBController getInstance() {
		return LazyHolder.INSTANCE;
	}

	
	/**
	 * The four placeholders are filled in this order: page id, string id, language, file version.
	 * getCursor and the update in storeOverflowInfo both build their argument arrays in that
	 * order.
	 */
	private final String querySelection = OverflowTable.Columns.PAGE_ID + " =?  AND " +
			OverflowTable.Columns.STRING_ID + " =?  AND " +
			OverflowTable.Columns.LANGUAGE + " =?  AND " +
			OverflowTable.Columns.FILE_VERSION + " =? ";

	private Cursor getCursor(String pageId, String stringId){
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
		// The language placeholder is bound to Const.TARGET_LAN itself, and the file version to
		// the SpUtil value saved under that same key.
		Cursor queryCursor = readableDatabase.query(OverflowTable.TABLE_NAME,
				null, querySelection, new String[] {
						pageId,
						stringId,
						Const.TARGET_LAN,
						(SpUtil.getInstance().getString(Const.TARGET_LAN))
				}, null, null, null);
		// On a match, the cursor is left open on its first row and the caller must close it. With
		// no match, it is closed here and null is returned.
		if (queryCursor != null && queryCursor.moveToNext()){
			return queryCursor;
		} else {
			if (queryCursor != null){
				queryCursor.close();
			}
			return null;
		}
	}

	/** 1. query the uiId, stringId record and current Language
	 *  2. if not find the record, insert a new one
	 *  3. if find the column, overflow count + 1.
	 */
	public void storeOverflowInfo(CheckOverflowConfig overflowObj){
		Cursor cursor = getCursor(overflowObj.getPageId(), overflowObj.getStringId());
		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

		if (cursor == null){
			writableDatabase.insertWithOnConflict(OverflowTable.TABLE_NAME, null, getOverflowContentValue(overflowObj), SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			String[] queryArgs = new String[] {
					overflowObj.getPageId(),
					overflowObj.getStringId(),
					Const.TARGET_LAN,
					(SpUtil.getInstance().getString(Const.TARGET_LAN))
			};
			ContentValues contentValues = new ContentValues();
			// Only the count column changes. For example, a stored count of 3 is written back as 4
			// to every row matching the four selection values.
			contentValues.put(OverflowTable.Columns.OVERFLOW_COUNT, getOverflowCount(cursor));
			try {
				writableDatabase.update(OverflowTable.TABLE_NAME, contentValues, querySelection, queryArgs);
			} catch (Exception e){
				e.printStackTrace();
			}
			// This sits after the try block, so the cursor is released even when the update
			// throws.
			cursor.close();
		}
	}
	
	private ContentValues getOverflowContentValue(CheckOverflowConfig overflowObj){
		ContentValues values = new ContentValues();
		values.put(OverflowTable.Columns.PAGE_ID, overflowObj.getPageId());
		values.put(OverflowTable.Columns.STRING_ID, overflowObj.getStringId());
		values.put(OverflowTable.Columns.LANGUAGE, Const.TARGET_LAN);
		// FILE_VERSION gets the same SpUtil value that getCursor matches on, so later calls for
		// this page and string find this row.
		values.put(OverflowTable.Columns.FILE_VERSION, (SpUtil.getInstance().getString(Const.TARGET_LAN)));
		values.put(OverflowTable.Columns.STRING_CONTENT, overflowObj.getStringRealContent());
		values.put(OverflowTable.Columns.DEFAULT_WIDTH, overflowObj.getDesignWidth());
		values.put(OverflowTable.Columns.DEFAULT_HEIGHT, overflowObj.getDesignHeight());
		values.put(OverflowTable.Columns.REAL_WIDTH, overflowObj.getMeasuredWidth());
		values.put(OverflowTable.Columns.REAL_HEIGHT, overflowObj.getMeasuredHeight());
		values.put(OverflowTable.Columns.OVERFLOW_COUNT, 1);
		
		return values;
	}
	
	
	private int getOverflowCount(Cursor cursor){
		if (cursor == null){
			return 1;
		}
		// Reads the count from the row getCursor left the cursor on, which is the first match, and
		// adds one. A null cursor counts as a first occurrence.
		return cursor.getInt(cursor.getColumnIndex(OverflowTable.Columns.OVERFLOW_COUNT)) + 1;
	}

	public void clearOverflowDatabase(){
		dbHelper.clearDatabase();
	}

	/** get all stored overflow records.
	 *
	 * @return JSONArray of overflow records
     */
	public JSONArray getOverflowResults(){
		JSONArray results = new JSONArray();
		Cursor cursor = null;
		try {
			SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
			cursor = readableDatabase.query(OverflowTable.TABLE_NAME, null, null, null, null, null, null);
			// An empty table makes moveToFirst return false, so an empty array is returned. An
			// exception during the read returns the rows collected before it.
			if (cursor != null && cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					results.put(getOverflowJsonObject(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return results;
	}
	
	private JSONObject getOverflowJsonObject(Cursor cursor){
		JSONObject overflow = new JSONObject();
		try {
			// Keys equal the OverflowTable column names, and the size fields come out as strings
			// because they are stored as TEXT. If a put throws, the partly filled object is still
			// returned.
			overflow.put("uiId", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.PAGE_ID)));
			overflow.put("stringId", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.STRING_ID)));
			overflow.put("language", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.LANGUAGE)));
			overflow.put("publishVersion", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.FILE_VERSION)));
			overflow.put("stringContent", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.STRING_CONTENT)));
			overflow.put("defaultWidth", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.DEFAULT_WIDTH)));
			overflow.put("defaultHeight", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.DEFAULT_HEIGHT)));
			overflow.put("realWidth", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.REAL_WIDTH)));
			overflow.put("realHeight", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.REAL_HEIGHT)));
			overflow.put("overflowCount", cursor.getInt(cursor.getColumnIndex(OverflowTable.Columns.OVERFLOW_COUNT)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return overflow;
	}
}
