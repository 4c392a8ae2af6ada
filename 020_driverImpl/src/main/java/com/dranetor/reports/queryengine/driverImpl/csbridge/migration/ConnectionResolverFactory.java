/*
 * Picks the resolver subclass for a legacy driver DLL name, comparing names without regard to
 * case. Six DLL names are supported, and any other name throws UnsupportedOperationException
 * instead of returning null.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;

import java.util.List;

/**
 * Factory class to create IConnectionResolver instance
 * 
 *
 */
public class ConnectionResolverFactory {

    /**
     * The private constructor leaves only the static newInstance method.
     */
    private ConnectionResolverFactory() {
    }

    public static IConnectionResolver newInstance(String dllName, List<ParameterInfo> logonProperties) {
        IConnectionResolver connResolver = null;
        // A null dllName throws NullPointerException here, because equalsIgnoreCase is called on
        // it.
        if (dllName.equalsIgnoreCase("crdb_ado.dll")) {
            connResolver = new ADOConnectionResolver(logonProperties);
        } else if (dllName.equalsIgnoreCase("crdb_odbc.dll")) {
            connResolver = new ODBCConnectionResolver(logonProperties);
        } else if (dllName.equalsIgnoreCase("crdb_jdbc.dll")) {
            connResolver = new JDBCConnectionResolver(logonProperties);
        } else if (dllName.equalsIgnoreCase("crdb_oracle.dll")) {
            connResolver = new OracleConnectionResolver(logonProperties);
        } else if (dllName.equalsIgnoreCase("crdb_db2cli.dll")) {
            connResolver = new DB2ConnectionResolver(logonProperties);
        } else if (dllName.equalsIgnoreCase("crdb_p2ssyb10.dll")) {
            connResolver = new SybaseConnectionResolver(logonProperties);
        } else {
            throw new UnsupportedOperationException("Do not support migration for " + dllName + ".");
        }
        return connResolver;
    }
    
    

}
