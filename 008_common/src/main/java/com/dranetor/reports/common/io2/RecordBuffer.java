package com.dranetor.reports.common.io2;

/**
 * The header fields of the record last read: its id and the length of its trailer.
 */
public class RecordBuffer
{
    /** The record id (its version, compared with the reader's record version). */
    public int index;

    /** The value of the record's trailer byte, or 0 when it has none. */
    public int trailerLength;
}
