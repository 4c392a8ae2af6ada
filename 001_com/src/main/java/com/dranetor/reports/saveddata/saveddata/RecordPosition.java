package com.dranetor.reports.saveddata.saveddata;

/**
 * This simple structure represents the location of a record in
 * a data set.
 */
public class RecordPosition
{
    /**
     * Fields are final, so a position is fixed once made.
     */
    public final int batchIndex;
    public final int recordIndex;
    
    RecordPosition(int batchIndex, int recordIndex) {
        this.batchIndex = batchIndex;
        this.recordIndex = recordIndex;
    }
}
