/*
 * Supplies the one SQLite helper for sampling data. It is built lazily, and its contract creates
 * two tables with identical columns, sets version 2 and returns a drop-and-create migrator for
 * upgrades. Here the table and column names are literals, and SamplingDBController reads and
 * writes the same column names as literals.
 */
package net.zallanor.db.sampling;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zallanor.base.db.BaseSQLiteHelper;
import net.zallanor.base.db.DropAndCreateDatabaseHelper;
import net.zallanor.base.db.IDatabaseContract;
import net.zallanor.base.db.IMigrateContract;
import net.zallanor.common.zallaNorContext;
import net.zallanor.db.sampling.table.EvaluateSamplingTable;
import net.zallanor.db.sampling.table.SamplingTable;

public class SamplingDBHelper extends BaseSQLiteHelper {

	private SamplingDBHelper(Context context, IDatabaseContract databaseContract) {
		super(context, databaseContract);
	}

	public static SamplingDBHelper getInstance() {
		return LazyHolder.INSTANCE;
	}

	private static class LazyHolder {
		private static final SamplingDBHelper INSTANCE = new SamplingDBHelper(zallaNorContext.getInstance().getContext(), new IDatabaseContract() {
			@Override
			public int getDatabaseVersion() {
				// The migrator list below ignores currentVersion, so any upgrade to this version
				// goes through that single DropAndCreateDatabaseHelper.
				return 2;
			}

			@Override
			public String getDatabaseName() {
				return "SamplingDB";
			}

			@Override
			public List<String> getCreateTableQueries() {
				return Arrays.asList(CREATE_SAMPLING_TABLE, CREATE_EVALUATE_SAMPLING_TABLE);
			}

			@Override
			public List<IMigrateContract> getMigratorsForUpgrade(int currentVersion) {
				List<IMigrateContract> contractList = new ArrayList<>();
				contractList.add(new DropAndCreateDatabaseHelper(this));
				return contractList;
			}

			@Override
			public List<String> getTableNames() {
				// These names must stay in step with the CREATE statements.
				return Arrays.asList(SamplingTable.TABLE_NAME, EvaluateSamplingTable.TABLE_NAME);
			}

			@Override
			public String getTag() {
				return "go2global_db";
			}
		});
	}

	/**
	 * Per row, value holds the zallaNorCore.getStringInternal result for the code at its last
	 * write, count holds the number of stores, and tags and language hold the user tag and
	 * Const.TARGET_LAN.
	 */
	private static final String CREATE_SAMPLING_TABLE = "CREATE TABLE sampling_table (_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "code TEXT, "
			+ "value TEXT, "
			+ "count INTEGER, "
			+ "tags TEXT, "
			+ "language TEXT);";
	/**
	 * Has the same columns as sampling_table, so one row-to-JSON routine reads both.
	 */
	private static final String CREATE_EVALUATE_SAMPLING_TABLE = "CREATE TABLE evaluate_sampling_table (_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "code TEXT, "
			+ "value TEXT, "
			+ "count INTEGER, "
			+ "tags TEXT, "
			+ "language TEXT);";

	public synchronized void clearDatabase() {
		// Synchronized, so concurrent clear calls on this instance run one at a time.
		dropAndCreateAllTables(getWritableDatabase());
	}

}
