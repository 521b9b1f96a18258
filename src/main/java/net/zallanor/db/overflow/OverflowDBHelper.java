/*
 * Supplies the one SQLite helper for overflow records. It is built lazily, and its anonymous
 * contract names the database, sets version 1 and supplies the single CREATE statement and table
 * name. For upgrades it returns a drop-and-create migrator. The CREATE statement takes its table
 * and column names from OverflowTable, so the controller's queries and this schema share one set
 * of names.
 */
package net.zallanor.db.overflow;

import static net.zallanor.db.overflow.table.OverflowTable.TABLE_NAME;

import android.content.Context;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zallanor.base.db.BaseSQLiteHelper;
import net.zallanor.base.db.DropAndCreateDatabaseHelper;
import net.zallanor.base.db.IDatabaseContract;
import net.zallanor.base.db.IMigrateContract;
import net.zallanor.common.zallaNorContext;
import net.zallanor.db.overflow.table.OverflowTable.Columns;

public class OverflowDBHelper extends BaseSQLiteHelper {

	private OverflowDBHelper(Context context, IDatabaseContract databaseContract) {
		super(context, databaseContract);
	}

	public static OverflowDBHelper getInstance(){
		// The holder class loads only on this first call, so the helper and its context lookup are
		// created then, once, under the JVM's class-initialization lock.
		return LazyHolder.INSTANCE;
	}

	private static class LazyHolder {
		/**
		 * Built from zallaNorContext's context at first use, so that context must already be set
		 * before any overflow access.
		 */
		private static final OverflowDBHelper INSTANCE = new OverflowDBHelper(zallaNorContext.getInstance().getContext(), new IDatabaseContract() {
			@Override
			public int getDatabaseVersion() {
				return 1;
			}

			@Override
			public String getDatabaseName() {
				return "OverflowDB";
			}

			@Override
			public List<String> getCreateTableQueries() {
				return Collections.singletonList(CREATE_OVERFLOW_TABLE);
			}

			@Override
			public List<IMigrateContract> getMigratorsForUpgrade(int currentVersion) {
				List<IMigrateContract> contractList = new ArrayList<>();
				// Returns a new list holding one DropAndCreateDatabaseHelper built from this same
				// contract, whatever currentVersion is.
				contractList.add(new DropAndCreateDatabaseHelper(this));
				return contractList;
			}

			@Override
			public List<String> getTableNames() {
				return Collections.singletonList(TABLE_NAME);
			}

			@Override
			public String getTag() {
				return "go2global_db";
			}
		});
	}

	/**
	 * Widths and heights are stored as TEXT and read back as strings. overflowCount is INTEGER so
	 * the controller can read it as an int and add one.
	 */
	private static final String CREATE_OVERFLOW_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Columns.PAGE_ID + " TEXT, "
			+ Columns.STRING_ID + " TEXT, "
			+ Columns.STRING_CONTENT + " TEXT, "
			+ Columns.LANGUAGE + " TEXT, "
			+ Columns.FILE_VERSION + " TEXT, "
			+ Columns.OVERFLOW_COUNT + " INTEGER, "
			+ Columns.DEFAULT_HEIGHT + " TEXT, "
			+ Columns.REAL_HEIGHT + " TEXT, "
			+ Columns.DEFAULT_WIDTH + " TEXT, "
			+ Columns.REAL_WIDTH + " TEXT);";

	public synchronized void clearDatabase() {
		// Synchronized, so concurrent clearDatabase calls on this instance run one at a time.
		dropAndCreateAllTables(getWritableDatabase());
	}

}
