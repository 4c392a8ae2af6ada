package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Tests connections and describes the logon parameters of one network layer and database. With
 * no network layer installed, each of these fails with a CSException.
 */
public class ConnectionManager {
    private boolean closed = false;

    public List<String> BuildBOStrings(String connectionDefinition) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public String TestConnection(String connectionDefinition) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public String TestConnection(String connectionDefinition, Properties properties) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public String ConnectionDescription(Locale locale) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public String ConnectionDescription(String connectString, String parameters) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public String ConnectionDescription(String connectString, String parameters, Locale locale) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
