/*
 * Migrates by dropping every table the contract names and then running each of its create-table
 * queries, so rows in those tables are not kept.
 */
package net.zallanor.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库迁移帮助类，简单的 删除旧表，创建新表 的操作
 */
public class DropAndCreateDatabaseHelper implements IMigrateContract {
    private IDatabaseContract contract;

    public DropAndCreateDatabaseHelper(IDatabaseContract contract) {
        this.contract = contract;
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        // Dropping comes first so each create query runs when no table with any of the contract's
        // listed names exists.
        dropAllTables(db);
        createAllTables(db);
    }

    private void dropAllTables(SQLiteDatabase db) {
        for(String tableName: contract.getTableNames()) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    private void createAllTables(SQLiteDatabase db) {
        for(String query: contract.getCreateTableQueries()) {
            db.execSQL(query);
        }
    }
}
