/*
 * Keeps screenshot records in a local SQLite database named "ScreenshotDB" with one table, shared
 * as a single process-wide instance. The anonymous contract built in the holder supplies the
 * database name, tag, table list, create statement and version to BaseSQLiteHelper. For an upgrade
 * from any older version it supplies a drop-and-create migrator. clearDatabase is the only extra
 * operation and runs under the instance lock.
 */
package net.zallanor.db.screenshot;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zallanor.base.db.BaseSQLiteHelper;
import net.zallanor.base.db.DropAndCreateDatabaseHelper;
import net.zallanor.base.db.IDatabaseContract;
import net.zallanor.base.db.IMigrateContract;
import net.zallanor.common.zallaNorContext;
import net.zallanor.db.screenshot.table.ScreenshotTable;
import net.zallanor.db.screenshot.table.ScreenshotTable.Columns;

/**
 * This class is responsible for keeping all screenshot data which is created by the
 * default screenshot system (shortcut in Android part) to local database
 */
public class ScreenshotDBHelper extends BaseSQLiteHelper {

    /**
     * create_time is UNIQUE, so two screenshots stored with the same timestamp cannot both be
     * kept; SQLiteDatabase.insert reports such a conflict by returning -1 rather than throwing.
     */
    private static final String CREATE_SCREENSHOT_TABLE = "CREATE TABLE "
            + ScreenshotTable.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Columns.PANEL_ID + " TEXT, " + Columns.FILE_NAME + " TEXT, "
            + Columns.CREATE_TIME + " INTEGER UNIQUE" + ", " + Columns.SAVED_PATH + " TEXT, "
            + Columns.RELATED_CODES + " TEXT);";

    /**
     * Private so that the holder's instance is the only one that can be built.
     */
    private ScreenshotDBHelper(final Context context, final IDatabaseContract iDatabaseContract) {
        super(context, iDatabaseContract);
    }

    public static ScreenshotDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        /**
         * Built on first call to getInstance, so the zallaNor context must already hold a Context
         * by then.
         */
        static final ScreenshotDBHelper INSTANCE = new ScreenshotDBHelper(zallaNorContext.getInstance()
                .getContext(),
                new IDatabaseContract() {

                    @Override
                    public String getDatabaseName() {
                        return "ScreenshotDB";
                    }

                    @Override
                    public String getTag() {
                        return "go2global_db";
                    }

                    @Override
                    public List<String> getTableNames() {
                        return Collections.singletonList(ScreenshotTable.TABLE_NAME);
                    }

                    @Override
                    public List<String> getCreateTableQueries() {
                        return Collections.singletonList(CREATE_SCREENSHOT_TABLE);
                    }

                    @Override
                    public int getDatabaseVersion() {
                        return 1;
                    }

                    // oldVersion is ignored: every upgrade gets the same single
                    // DropAndCreateDatabaseHelper built over this contract, whatever version it
                    // starts from.
                    @Override
                    public List<IMigrateContract> getMigratorsForUpgrade(int oldVersion) {
                        final List<IMigrateContract> iMigrateContracts = new ArrayList<>();
                        iMigrateContracts.add(new DropAndCreateDatabaseHelper(this));
                        return iMigrateContracts;
                    }

                });
    }

    /**
     * Synchronized on the helper, so clears from different threads run one after another; the work
     * is delegated to the base class's dropAndCreateAllTables on the writable database.
     */
    public synchronized void clearDatabase() {
        dropAndCreateAllTables(getWritableDatabase());
    }

}
