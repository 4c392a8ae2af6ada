package com.jalrolor.reports.queryengine.driverImpl;

import java.util.List;
import java.util.Properties;

/**
 * Turns a report's logon properties into the connection properties of a JDBC driver (driver class,
 * URL, password type, ...). Implementations are loaded by class name by JdbcJndiDriver.
 */
public interface ConnectionResolver
{
    /**
     * @param connectionProperties the logon properties of the report's connection
     * @param driverProperties properties of the driver, filled in as the resolver finds them
     * @param outConnectionProperties receives the resolved connection properties
     * @return true when the properties could be resolved
     */
    boolean resolve(List connectionProperties, Properties driverProperties, Properties outConnectionProperties);
}
