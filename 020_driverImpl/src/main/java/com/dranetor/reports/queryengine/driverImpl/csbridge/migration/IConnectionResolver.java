package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSEnvironment;
import com.dranetor.reports.queryengine.driverImpl.csbridge.ICSLogonParameter;

import java.util.List;

/**
 * Works out the initial target and logon values for a connection being migrated, and whether the
 * ping information should pick another implementation instead.
 */
public interface IConnectionResolver {

    /**
     * Analyze CSEnvironment if required try another implementation
     *
     * @param env BO Environment
     * @param inLogonProperties property list
     * @return true if another implementation required
     * @throws LogonFailedException
     */
    boolean needResolveFromPingInfo(CSEnvironment env,
                                    List<ParameterInfo> inLogonProperties) throws
        LogonFailedException;

    /**
     * Return Initial database target name
     *
     * @return database target name
     */
    String getInitialDatabaseTarget();

    /**
     * Fill logon properties into BO LogonParameters
     *
     * @param logonRequriedParameters parameters which are required given value
     * @throws DBException
     */
    void fillLogonRequriedParameters(List<ICSLogonParameter> logonRequriedParameters) throws
        DBException;

    /**
     * Check if it is SSO
     *
     * @return return SSO
     */
    boolean isSSO();

}
