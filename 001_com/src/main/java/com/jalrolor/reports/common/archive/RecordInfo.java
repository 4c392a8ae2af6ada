package com.jalrolor.reports.common.archive;

/**
 * Keeps information about the record type and its size.
 */
public class RecordInfo {
    /**
     * Record size.
     */
    public int size = 0;

    /**
     * Record type id.
     */
    public int typeId = 0;

}
