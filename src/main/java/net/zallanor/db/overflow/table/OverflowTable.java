/*
 * Holds the overflow table name and its column names. Columns extends BaseColumns, so it also
 * carries _id, which the helper uses as the autoincrement key.
 */
package net.zallanor.db.overflow.table;

import android.provider.BaseColumns;

public interface OverflowTable {

	String TABLE_NAME = "overflow_table";
	
	public interface Columns extends BaseColumns {
		String PAGE_ID = "uiId";
		String STRING_ID = "stringId";
		String LANGUAGE = "language";
		String FILE_VERSION = "publishVersion";
		String STRING_CONTENT = "stringContent";
		String DEFAULT_HEIGHT = "defaultHeight";
		String REAL_HEIGHT = "realHeight";
		String DEFAULT_WIDTH = "defaultWidth";
		String REAL_WIDTH = "realWidth";
		String OVERFLOW_COUNT = "overflowCount";
	}
}
