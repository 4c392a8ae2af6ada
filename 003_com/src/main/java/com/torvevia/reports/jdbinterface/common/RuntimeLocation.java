package com.torvevia.reports.jdbinterface.common;

/**
 * Where a database connector runs, as the integer code the connectors take (a connector's
 * "RuntimeLocation" property holds the same code).
 */
public final class RuntimeLocation
{
    private final int value;

    public RuntimeLocation(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
