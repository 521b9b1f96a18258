/*
 * One migration step on an open database; it may throw any exception.
 */
package net.zallanor.base.db;

import android.database.sqlite.SQLiteDatabase;

public interface IMigrateContract {
    void migrate(SQLiteDatabase db) throws Exception;
}
