package com.jalrolor.reports.saveddata.saveddata90;

/**
 * Where a record lies in the saved data: the index of its batch and its index within that batch.
 * The batch managers, the sort index store and the data view make and read it.
 */
public class RecordPosition
{
    public final int batchIndex;
    public final int recordIndex;

    RecordPosition(int batchIndex, int recordIndex) {
        this.batchIndex = batchIndex;
        this.recordIndex = recordIndex;
    }
}
