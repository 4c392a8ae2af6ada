package com.dranetor.reports.queryengine.driverImpl;

/**
 * One name/value pair of a connection's logon settings, as the JDBC driver collects them and the
 * logon provider reads them.
 */
public class LogonProperty
{
    public String name;
    public String value;

    public LogonProperty(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
