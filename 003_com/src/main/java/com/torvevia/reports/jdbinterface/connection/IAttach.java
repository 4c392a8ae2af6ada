package com.torvevia.reports.jdbinterface.connection;

/**
 * An interface for connections that can attach to already open rowsets.
 */
public interface IAttach extends IConnection
{
    /**
     * Attaches a connection to an already open rowset.
     */
    void Attach(Object recordSet);
}
