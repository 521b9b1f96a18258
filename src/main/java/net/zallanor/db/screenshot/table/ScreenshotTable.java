package net.zallanor.db.screenshot.table;

import android.provider.BaseColumns;

/**
 * This table is used to keep all information of screenshots (used for the default screenshot system)
 */
public interface ScreenshotTable {

    /**
     * Rows are keyed in practice by saved_path, although that column is not unique.
     */
    String TABLE_NAME = "screenshot_table";

    interface Columns extends BaseColumns {

        String PANEL_ID = "panel_id";
        String FILE_NAME = "file_name";
        String CREATE_TIME = "create_time";
        String SAVED_PATH = "saved_path";
        /**
         * Holds a JSON string of codes that is stored and returned as-is, with no parsing here.
         */
        String RELATED_CODES = "related_codes";
    }

}
