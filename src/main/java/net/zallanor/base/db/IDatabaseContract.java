/*
 * Describes a database's name, version, tag, tables, create queries, and migrators for upgrading
 * from a version.
 */
package net.zallanor.base.db;

import java.util.List;

/**
 * 数据库协议接口
 */
public interface IDatabaseContract {
    int getDatabaseVersion();
    String getDatabaseName();
    String getTag();
    List<String> getCreateTableQueries();
    List<IMigrateContract> getMigratorsForUpgrade(int fromVersion);
    List<String> getTableNames();
}
