package com.sap.connectivity.foundation.api;

/*
 * Stand-in for ConnectionDefinitionURI of the connectivity platform API (com.sap.connectivity),
 * which no registry serves and no machine here has. Only the members the project calls.
 */
public final class ConnectionDefinitionURI
{
    private final String identifier;

    public ConnectionDefinitionURI(String identifier)
    {
        this.identifier = identifier;
    }

    public String getIdentifier()
    {
        return identifier;
    }
}
