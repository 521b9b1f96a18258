/*
 * Opens a SQLite database whose name, version, create statements and upgrade steps all come from
 * one IDatabaseContract. onCreate runs the contract's create queries in list order. onUpgrade runs
 * the migrators the contract returns for the old version. The first migrator that throws is
 * logged, ends the upgrade and hands the database to dropAndCreateAllTables.
 */
package net.zallanor.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zallanor.utils.TLog;

/**
 * A database named, versioned and laid out by its contract.
 */
public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {

    private final IDatabaseContract mContract;

    public BaseSQLiteHelper(Context context, IDatabaseContract contract) {
        super(context, contract.getDatabaseName(), null, contract.getDatabaseVersion());
        mContract = contract;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in the order the contract lists them, so a table must come before
        // anything that refers to it.
        for (String query : mContract.getCreateTableQueries()) {
            db.execSQL(query);
        }
    }

    /**
     * A migrator that fails leaves the tables dropped and created anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of the return in the catch, migrators after a failing one never run; the
        // drop-and-create replaces them.
        for (IMigrateContract migrator : mContract.getMigratorsForUpgrade(oldVersion)) {
            try {
                migrator.migrate(db);
            } catch (Exception e) {
                TLog.e(mContract.getTag(), "Migration from version " + oldVersion + " failed: " + e);
                dropAndCreateAllTables(db);
                return;
            }
        }
    }

    /**
     * Protected so a subclass can replace the fallback used when a migration fails.
     */
    protected void dropAndCreateAllTables(SQLiteDatabase db) {
        new DropAndCreateDatabaseHelper(mContract).migrate(db);
    }
}
