package com.sap.connectivity.cis.api;

import java.util.Map;

import com.sap.connectivity.foundation.api.ConnectionDefinitionURI;

/*
 * Stand-in for ConnectionManager of the connectivity platform API (com.sap.connectivity),
 * which no registry serves and no machine here has. Only the members the project calls.
 */
public interface ConnectionManager
{
    /** The managed connection stored under a CUID, or null when there is none. */
    Entry findByCUID(String cuid);

    /** Lets go of the manager; the stand-in holds nothing open. */
    default void close()
    {
    }

    /** One managed connection: its definition and the client parameters stored with it. */
    interface Entry
    {
        Connection getConnection();

        ConnectionDefinitionURI getURI();

        String getClientParam(String name);

        Map<String, String> getClientParams();
    }

    /** Where a managed connection points. */
    interface Connection
    {
        String ConnectString();

        String ParamString();

        String NetworkLayer();

        String DataBase();
    }
}
