package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;

import java.util.List;

/**
 * Migration util class for DB2 connections
 * 
 * The data source is taken from the "PreQEServerName" property.
 *
 */
public class DB2ConnectionResolver extends AbstractConnectionResolver {
    
    private final String _PRE_QE_SERVER_NAME = "PreQEServerName";
    
    /**
     * Fixed target, whatever the logon properties say. The base class still asks for a ping, so it
     * can be refined.
     */
    private final String defaultDatabaseTarget = "DB2 v9";

    public DB2ConnectionResolver(List<ParameterInfo> logonProperties) {
        super(logonProperties);
        
        initialDatabaseTarget = defaultDatabaseTarget;
        
        // For DB2 the data source comes from PreQEServerName instead of Data Source.
        genericPropsMap.put("DATASOURCE",_PRE_QE_SERVER_NAME);
        
    }
    
    /* (non-Javadoc)
     * @see com.dranetor.reports.queryengine.driverImpl.csbridge.migration.AbstractConnectionResolver#isSSO()
     */
    public boolean isSSO() {
        // not support for now.
        return false;
    }
}
