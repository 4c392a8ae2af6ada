package com.jalrolor.reports.queryengine.driverImpl;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Opens JDBC connections from a DataSource found in a JNDI name space.
 */
final class JndiDataSource
{
    private JndiDataSource()
    {
    }

    /**
     * @param dataSource a javax.sql.DataSource; anything else throws ClassCastException.
     */
    static Connection connectionFrom(Object dataSource) throws SQLException
    {
        return ((DataSource) dataSource).getConnection();
    }
}
