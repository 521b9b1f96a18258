package net.zallanor.db.sampling.table;

import android.provider.BaseColumns;

/**
 * This table is similar to the {@link SamplingTable} but is used to keep
 * the evaluate strings
 */
public interface EvaluateSamplingTable {

    /**
     * Same column set as the sampling table, kept apart so evaluate strings do not mix with
     * sampling data.
     */
    String TABLE_NAME = "evaluate_sampling_table";

    interface Columns extends BaseColumns {

        String CODE = "code";
        String VALUE = "value";
        String COUNT = "count";
        String TAGS = "tags";
        String LANGUAGE = "language";
    }

}
