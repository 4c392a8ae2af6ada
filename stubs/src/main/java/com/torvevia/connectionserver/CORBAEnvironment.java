package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ConnectionDefinitionURI;

/** The environment of a remote Connection Server, used under the session it was given. */
public class CORBAEnvironment extends Environment implements SecuredJobFactory, SecuredDictionaryFactory {
    private String sessionId;

    public void sessionID(String sessionId) throws CSException {
        this.sessionId = sessionId;
    }

    public String sessionID() throws CSException {
        return sessionId;
    }

    public SecuredConnectionManager CreateSecuredConnectionManager(String networkLayer, String database) throws CSException {
        return new SecuredConnectionManager();
    }

    public Job CreateSecuredJob(ConnectionDefinitionURI connection, String networkLayer, String database, JobPropertySet properties) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public Dictionary CreateSecuredDictionary(ConnectionDefinitionURI connection, String networkLayer, String database, DictionaryPropertySet properties) throws CSException {
        throw ConnectionServer.notAvailable();
    }
}
