/*
 * Counts how often each code is stored, in one of two tables chosen by the isEvaluate flag, and
 * exports both tables as JSON. storeCodeRetrieved first checks whether a row with that code
 * exists. It then either inserts the row with count 1 or rewrites it with the stored count plus
 * one, refreshing the translation, user tag and language on each write. Export tags each record
 * with dataTag 1 or 2 and leaves the last row's language in samplingLanguage, which
 * clearSamplingDatabase resets to null.
 */
package net.zallanor.db.sampling.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;
import net.zallanor.db.sampling.SamplingDBHelper;
import net.zallanor.db.sampling.table.EvaluateSamplingTable;
import net.zallanor.db.sampling.table.SamplingTable;
import net.zallanor.init.zallaNorCore;

import org.json.JSONArray;
import org.json.JSONObject;

public class SamplingDBController {

	/**
	 * These values go into each exported record's dataTag field to tell normal rows from evaluate
	 * rows.
	 */
	public static final int TYPE_SAMPLING_NORMAL = 1;
	public static final int TYPE_SAMPLING_EVALUATE = 2;

	private final SamplingDBHelper dbHelper;

	public void clearSamplingDatabase(){
		if(dbHelper != null){
			dbHelper.clearDatabase();
		}
		samplingLanguage = null;
	}

	private ContentValues getSamplingContentValue(String code, int total){
		ContentValues values = new ContentValues();
		// The translation is fetched at every write, so an update replaces the stored text with
		// the current lookup result.
		String translation = zallaNorCore.getInstance().getStringInternal(code);
		values.put("code", code);
		values.put("value", translation);
		values.put("count", total);
		values.put("tags", UserProfile.USER_TAG);
		values.put("language", Const.TARGET_LAN);
		return values;
	}

	private SamplingDBController() {
		dbHelper = SamplingDBHelper.getInstance();
	}

	private String getTableName(boolean isEvaluate){
		return isEvaluate?EvaluateSamplingTable.TABLE_NAME:SamplingTable.TABLE_NAME;
	}

	private static final class LazyHolder {
		private static final SamplingDBController INSTANCE = new SamplingDBController();
	}

	public static SamplingDBController getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Set during export to the language of the last row read. It stays unchanged when both tables
	 * are empty and is null until an export reads a row.
	 */
	private String samplingLanguage;

	// Normal sampling records first, then evaluate records.
	public JSONArray getStatisticResult(){
		// After both passes, samplingLanguage holds the last evaluate row's language if that table
		// has rows, otherwise the last normal row's language.
		JSONArray results = new JSONArray();
		JSONArray samplingArray = getStatisticResult(false);
		for (int i = 0; i < samplingArray.length(); i++){
			results.put(samplingArray.optJSONObject(i));
		}
		JSONArray evaluateArray = getStatisticResult(true);
		for (int i = 0; i < evaluateArray.length(); i++){
			results.put(evaluateArray.optJSONObject(i));
		}
		return results;
	}

	private JSONArray getStatisticResult(boolean isEvaluate){
		JSONArray results = new JSONArray();
		Cursor cursor = null;
		try {
			SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
			cursor = readableDatabase.query(getTableName(isEvaluate), null, null, null, null, null, null);
			// An empty table returns an empty array. An exception during the read returns the
			// records built before it.
			if (cursor.moveToFirst()){
				while (!cursor.isAfterLast()){
					JSONObject sample = new JSONObject();
					sample.put("code", cursor.getString(cursor.getColumnIndex("code")));
					sample.put("value", cursor.getString(cursor.getColumnIndex("value")));
					sample.put("count", cursor.getInt(cursor.getColumnIndex("count")));
					sample.put("tags", cursor.getString(cursor.getColumnIndex("tags")));
					sample.put("language", cursor.getString(cursor.getColumnIndex("language")));
					sample.put("dataTag", isEvaluate?TYPE_SAMPLING_EVALUATE:TYPE_SAMPLING_NORMAL);
					samplingLanguage = cursor.getString(cursor.getColumnIndex("language"));
					results.put(sample);
					cursor.moveToNext();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return results;
	}

	public String getSamplingLanguage() {
		return samplingLanguage;
	}

	// True when a record for this code already exists.
	private boolean shouldUpdateThisCode(boolean isEvaluate, String code){
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = readableDatabase.query(getTableName(isEvaluate), null, "code = ?", new String[] { code }, null, null, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed lookup reports no record, so storeCodeRetrieved then inserts a new row for
			// the code.
			return false;
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
	}
	
	private void addNewRecordToStatisticDB(boolean isEvaluate, String code){
		try {
			SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
			// New codes start at count 1. An insert failure is printed and otherwise dropped.
			writableDatabase.insert(getTableName(isEvaluate), null, getSamplingContentValue(code, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateExistingCodeStatistic(boolean isEvaluate, String code){
		Cursor cursor = null;
		try {
			SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
			cursor = writableDatabase.query(getTableName(isEvaluate), null, "code = ?", new String[] { code }, null, null, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
				// The count comes from the first matching row. For example, a stored 4 becomes 5,
				// and the update writes 5 to every row with this code.
				int total = cursor.getInt(cursor.getColumnIndex("count"));
				writableDatabase.update(getTableName(isEvaluate), getSamplingContentValue(code, total + 1), "code = ?", new String[] { code });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
	}

	public void storeCodeRetrieved(boolean isEvaluate, String code){
		// Chooses between insert and increment using the existence check on the chosen table.
		if (shouldUpdateThisCode(isEvaluate, code)){
			updateExistingCodeStatistic(isEvaluate, code);
		} else {
			addNewRecordToStatisticDB(isEvaluate, code);
		}
	}

}
