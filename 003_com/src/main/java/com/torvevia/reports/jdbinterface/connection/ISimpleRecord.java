package com.torvevia.reports.jdbinterface.connection;

import com.torvevia.reports.jdbinterface.record.IRecord;

/**
 * An interface for connections that can fetch simple records.
 */
public interface ISimpleRecord
{
    /**
     * Does not extend IConnection, and each call returns a single IRecord.
     */
    public IRecord FetchRecord();
}
