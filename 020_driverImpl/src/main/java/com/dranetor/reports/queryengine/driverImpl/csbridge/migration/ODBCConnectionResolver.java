package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSConnectionDescriptionHelper;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSEnvironment;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class use to resolve CS environment and suggests Bo connector
 * implementation and properties needed for Logon
 */
public class ODBCConnectionResolver extends AbstractConnectionResolver {
    private final String _DSN = "DSN";
    private final String _Generic_Datasource = "Generic ODBC3 datasource";
    private final String _INTEGRATED_SECURITY = "Trusted_Connection";

    public ODBCConnectionResolver(List<ParameterInfo> logonProperties) {
        super(logonProperties);
        initialDatabaseTarget = _Generic_Datasource;
        // ODBC always starts from the generic target, with its datasource taken from the DSN
        // property.
        genericPropsMap.put("DATASOURCE", _DSN);
    }

    @Override
    public boolean isSSO() {
        String useSSO =
            CSUtils.getStringValueFromLogonProperties(_INTEGRATED_SECURITY,
                                                             logonProperties);
        // Only the value "1", in any case, turns on integrated security, and a missing property
        // means no SSO.
        if (useSSO != null) {
            return useSSO.equalsIgnoreCase("1");
        }
        return false;
    }

    /**
     * Analyze CSEnvironment if required try another implementation
     *
     * @param env BO Environment
     * @param inLogonProperties property list
     * @return true if another implementation required
     * @throws LogonFailedException
     */
    @Override
    public boolean needResolveFromPingInfo(CSEnvironment env,
                                           List<ParameterInfo> inLogonProperties) throws
        LogonFailedException {
        return isDSNExists(env, inLogonProperties);
    }

    /**
     * This method will check the DSN property against the data sources listed
     * in the CS connection description. If this method returns true then
     * another implementation must be used, otherwise this one is used
     *
     * @param env BO environment
     * @param inLogonProperties property list
     * @return true if the DSN is found, false if no DSN property is given
     * @throws LogonFailedException if the DSN is not found
     */
    private boolean isDSNExists(CSEnvironment env, List<ParameterInfo> inLogonProperties) throws LogonFailedException {
        boolean exists = false;
        String dsn =
            CSUtils.getStringValueFromLogonProperties(_DSN, inLogonProperties);
        // Check if DSN property presents
        if (dsn == null) {
            // Without a DSN property the generic ODBC path is kept, and no error is raised.
            return false;
        }
        //region: Validate in system DSN
        List<String> dsnList = new ArrayList<String>();
        String boConnInfo =
            CSConnectionDescriptionHelper.getDataSourceList(env.getConnectionDescription(),
                                                dsnList);
        // An exact match against a listed data source name is tried first.
        for (int i = 0; i < dsnList.size(); i++) {
            if (dsnList.get(i).equals(dsn)) {
                return true;
            }
        }
        //endregion: Validate in system DSN
        //region: Validate in data source list values
        if (boConnInfo.contains(dsn)) {
            return true;
        }
        //endregion
        if (!exists) {
            // Once both checks fail this always throws, so the later return false is never
            // reached.
            throw new LogonFailedException("CRC00000196",
                                           "",
                                           DatabaseConnectorResources.getFactory(),
                                           "LogonError",
                                           "DSN not found",
                                           null);
        }
        return false;
    }

}
