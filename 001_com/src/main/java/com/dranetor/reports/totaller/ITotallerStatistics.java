/*
 * Counts gathered by a totaller: per-index values, the total, nulls and errors.
 */
package com.dranetor.reports.totaller;

public interface ITotallerStatistics {
    int getValueCount(int index);

    int getTotalCount();

    int getNullCount();

    int getErrorCount();
}
