package com.sap.connectivity.foundation.api;

/*
 * Stand-in for ConnectivityType of the connectivity platform API (com.sap.connectivity),
 * which no registry serves and no machine here has. Only the members the project calls.
 */
public final class ConnectivityType
{
    public static final ConnectivityType Relational = new ConnectivityType("Relational");

    private final String name;

    private ConnectivityType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
