package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ConnectionDefinitionURI;

/** Makes dictionaries for a connection kept on the server, named by its URI. */
public interface SecuredDictionaryFactory {
    Dictionary CreateSecuredDictionary(ConnectionDefinitionURI connection, String networkLayer, String database, DictionaryPropertySet properties) throws CSException;
}
