/*
 * IDriver for the JavaBean driver type: CreateConnection builds a new JavaBeanConnection on every
 * call.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.driver.ConnectionOptions;
import com.torvevia.reports.jdbinterface.driver.IDriver;

import java.util.List;

/**
 * JResultSetDriver which is derived from JDBInteface(Crystal)'s IDriver
 * for connecting the resultset connections
 *
 *
 */

public class JResultSetDriver implements IDriver {

    /**
     * default constructor
     */
    public JResultSetDriver() {
    }

    public String GetDriverType(){
        return "Javabean";
    }

    /**
     * The options list is never read, so null or an empty list still yields a connection.
     */
    public IConnection CreateConnection(List<ConnectionOptions> connectionProperties){
        return new JavaBeanConnection();
    }

    /**
     * Returns null whatever connection is passed in.
     */
    public IConnection GetConnection(IConnection connection){
        return null;
    }
}
