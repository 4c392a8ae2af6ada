package com.dranetor.reports.queryengine.driverImpl;

import java.util.List;
import java.util.Properties;

/**
 * Resolves a user's logon information for a JDBC connection. JdbcDatabaseDriver loads the
 * implementation (LogonAdapter) by class name.
 */
public interface LogonProvider
{
    /**
     * Reads the logon properties (a list of LogonProperty) and fills the connection properties and
     * the logon metadata; true when the logon information could be resolved.
     */
    public boolean getUserLogonInfo(List authProperties, Properties conProperties, Properties metaData);
}
