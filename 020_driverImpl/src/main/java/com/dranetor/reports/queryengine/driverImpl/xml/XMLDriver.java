package com.dranetor.reports.queryengine.driverImpl.xml;

import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.driver.ConnectionOptions;
import com.torvevia.reports.jdbinterface.driver.IDriver;
import com.dranetor.data.xml.CRDB_XMLImpl;

import java.util.List;

/**
 * Driver of XML data sources (crdb_xml.dll), loaded by DriverLoader through the class loader that
 * XMLConnector.properties describes. Its connections share one XML data engine, in which each
 * logon and each query gets a handle of its own.
 */
public class XMLDriver implements IDriver
{
    /** The XML data engine every connection of this driver talks to. */
    final CRDB_XMLImpl dbApi = new CRDB_XMLImpl();

    /** Server and rowset handles come from one sequence, so they never collide in the engine. */
    private int handleCounter = 0;

    synchronized int nextHandleId()
    {
        return handleCounter++;
    }

    public String GetDriverType()
    {
        return "XML";
    }

    /**
     * The connection options are ignored, and each call returns a new connection.
     */
    public IConnection CreateConnection(List<ConnectionOptions> connectionOptions)
    {
        return new XMLConnection(this);
    }
}
