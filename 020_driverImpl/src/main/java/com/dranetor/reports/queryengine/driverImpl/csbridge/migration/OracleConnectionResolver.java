/*
 * Resolves Oracle connections to the fixed "Oracle 11" target, feeding the generic DATASOURCE key
 * from the PreQEServerName logon property and reporting single sign-on as off.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;

import java.util.List;

public class OracleConnectionResolver extends AbstractConnectionResolver {
    private final String _PRE_QE_SERVER_NAME = "PreQEServerName";
    private final String defaultDatabaseTarget = "Oracle 11";

    public OracleConnectionResolver(List<ParameterInfo> logonProperties) {
        super(logonProperties);
        initialDatabaseTarget = defaultDatabaseTarget;
        genericPropsMap.put("DATASOURCE", _PRE_QE_SERVER_NAME);
    }

    @Override
    public boolean isSSO() {
        return false;
    }
}
