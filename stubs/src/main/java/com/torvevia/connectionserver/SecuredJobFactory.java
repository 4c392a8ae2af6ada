package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ConnectionDefinitionURI;

/** Makes jobs for a connection kept on the server, named by its URI. */
public interface SecuredJobFactory {
    Job CreateSecuredJob(ConnectionDefinitionURI connection, String networkLayer, String database, JobPropertySet properties) throws CSException;
}
