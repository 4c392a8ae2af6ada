/*
 * Resolves Sybase connections to the fixed "Sybase Adaptive Server Enterprise 15" target, taking
 * the generic DATASOURCE key from the PreQEServerName logon property and reporting single sign-on
 * as off.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;

import java.util.List;

public class SybaseConnectionResolver extends AbstractConnectionResolver {
    private final String _PRE_QE_SERVER_NAME = "PreQEServerName";
    private final String defaultDatabaseTarget =
        "Sybase Adaptive Server Enterprise 15";

    public SybaseConnectionResolver(List<ParameterInfo> logonProperties) {
        super(logonProperties);
        //"Sybase Adaptive Server Enterprise 15"
        initialDatabaseTarget = defaultDatabaseTarget;
        //only the datasource property is mapped to Generic properties
        genericPropsMap.put("DATASOURCE", _PRE_QE_SERVER_NAME);

    }

    /**
     * Returns false in every case, whatever logon properties were given.
     */
    @Override
    public boolean isSSO() {
        return false;
    }
}
