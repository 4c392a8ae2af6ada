package com.dranetor.reports.datalayer;

/**
 * DataLayer record types.
 */
public class DLRecordType
{

    /**
     * Record type for DataRecord
     */
    public static final int DATA_RECORD = 5000;

    /**
     * Record type for SummaryRecord
     */
    public static final int SUMMARY_RECORD = 5001;

    /**
     * Upper bound for DL record types.
     */
    private static final int UPPER_BOUND = 5999;

    /**
     * This class only holds record type constants and cannot be instantiated.
     */
    private DLRecordType()
    {
    }
}
