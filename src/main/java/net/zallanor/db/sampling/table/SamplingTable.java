package net.zallanor.db.sampling.table;

import android.provider.BaseColumns;

/**
 * Sampling Table is used to keep an appropriate sampling data locally
 */
public interface SamplingTable {

    /**
     * Each row keeps a code, value, count, tags and language, with _id from BaseColumns.
     */
    String TABLE_NAME = "sampling_table";

    interface Columns extends BaseColumns {

        String CODE = "code";
        String VALUE = "value";
        String COUNT = "count";
        String TAGS = "tags";
        String LANGUAGE = "language";
    }

}
