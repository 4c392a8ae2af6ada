package com.sap.connectivity.cis.api;

/*
 * Stand-in for ConnectionManagerFactory of the connectivity platform API (com.sap.connectivity),
 * which no registry serves and no machine here has. Only the members the project calls.
 */
public final class ConnectionManagerFactory
{
    private static final ConnectionManagerFactory instance = new ConnectionManagerFactory();

    // Managed connections live on the platform server, which no machine here has: a manager made
    // from a session or a logon token finds no connection for any CUID.
    private static final ConnectionManager NO_SERVER = cuid -> null;

    private ConnectionManagerFactory()
    {
    }

    public static ConnectionManagerFactory getInstance()
    {
        return instance;
    }

    public ConnectionManager createFromSession(String serializedSession)
    {
        return NO_SERVER;
    }

    public ConnectionManager createFromToken(String logonToken)
    {
        return NO_SERVER;
    }
}
