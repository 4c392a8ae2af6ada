package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ConnectionDefinitionURI;

import java.util.Properties;

/** Tests connections kept on a remote server, named by their URI. */
public class SecuredConnectionManager {
    public String TestConnection(ConnectionDefinitionURI connection) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public String TestConnection(ConnectionDefinitionURI connection, Properties properties) throws CSException {
        throw ConnectionServer.notAvailable();
    }
}
