package com.dranetor.reports.common.records;

/**
 * class used to store range of records.
 */
public class Range
{
    /**
     * Both bounds start at zero. Nothing here orders or checks them.
     */
    public int start = 0;
    public int end = 0;
};
