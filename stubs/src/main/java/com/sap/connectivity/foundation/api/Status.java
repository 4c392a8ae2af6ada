package com.sap.connectivity.foundation.api;

/*
 * Stand-in for Status of the connectivity platform API (com.sap.connectivity),
 * which no registry serves and no machine here has. Only the members the project calls.
 */
public final class Status
{
    public static final Status Success = new Status("Success");

    private final String name;

    private Status(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
