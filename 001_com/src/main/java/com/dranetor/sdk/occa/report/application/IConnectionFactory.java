package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.ConnectionType;
import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * IConnectionFactory is an interface provides an way to create or attach an IConnection.
 */
public interface IConnectionFactory
{
    /**
     * Creates a new connection with the specified connection type.
     * @param connectionType the type of the connection to be used
     * @return the ConnectionExplorer related to the specified connection type
     * @throws ReportSDKException
     */
    public ConnectionExplorer newConnection(ConnectionType connectionType) 
            throws ReportSDKException;

    /**
     * Creates a new ConnectionExplorer for an existing "IConnection".
     * @param nIConnection IConnection related to the ConnectionExplorer.
     * @return the ConnectionExplorer related to the passed in IConnection
     * @throws ReportSDKException
     */
    public ConnectionExplorer attachConnection(IConnection nIConnection) 
            throws ReportSDKException;
}
