package com.jalrolor.reports.queryengine.driverImpl;

/**
 * One name and text value of a JDBC connection's settings, as the driver lists and compares them.
 */
class ConnectionProperty
{
    String name;
    String value;

    ConnectionProperty(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
