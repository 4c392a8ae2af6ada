/*
 * ADO-specific resolver that picks the initial database target from the OLE DB "Provider" logon
 * property. An unknown provider falls back to a generic target, and only that case asks for
 * resolution through a connectivity ping. It also makes the generic DATABASE parameter read the
 * "Initial Catalog" property, and it reports SSO from "Integrated Security".
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSEnvironment;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Migration util class for ADO connections
 *
 */
class ADOConnectionResolver extends AbstractConnectionResolver {
    //OLE DB provider to database target mapping
    private static final Map<String, String> OLEDBprovider2DatabaseTarget = new HashMap<String, String>();
    
    private final String _PROVIDER = "Provider";
    private final String _Generic_Datasource = "Generic OLEDB Provider";
    private final String _INTEGRATED_SECURITY = "Integrated Security";
    private final String _INITIAL_CATALOG = "Initial Catalog";    

    static {
        // The keys are matched exactly as written, because HashMap.get is case sensitive.
        OLEDBprovider2DatabaseTarget.put("SQLOLEDB", "MS SQL Server 2005");
        OLEDBprovider2DatabaseTarget.put("SQLNCLI", "MS SQL Server 2005");
        OLEDBprovider2DatabaseTarget.put("SQLNCLI10", "MS SQL Server 2008");
    }
    
    public ADOConnectionResolver(List<ParameterInfo> logonProperties) {
        super(logonProperties);
        // Example: Provider "SQLNCLI10" gives "MS SQL Server 2008". A missing provider or one not
        // in the table gives null, which is replaced by the generic target.
        String provider = CSUtils.getStringValueFromLogonProperties(_PROVIDER, logonProperties);
        initialDatabaseTarget = OLEDBprovider2DatabaseTarget.get(provider);
        if (initialDatabaseTarget == null)
            initialDatabaseTarget = _Generic_Datasource;
        
        //the database property has a different key for ADO
        genericPropsMap.put("DATABASE", _INITIAL_CATALOG);
        
    }
    
    /* (non-Javadoc)
     * @see com.dranetor.reports.queryengine.driverImpl.csbridge.migration.AbstractConnectionResolver#isSSO()
     */
    public boolean isSSO() {
        // A missing or unparsable property counts as false, so SSO must be stated explicitly.
        Boolean useSSO = CSUtils.getBooleanValueFromLogonProperties(_INTEGRATED_SECURITY, logonProperties);
        return useSSO == null ? false : useSSO.booleanValue();
    }
    
    public boolean needResolveFromPingInfo(CSEnvironment env, List<ParameterInfo> inLogonProperties)
            throws LogonFailedException {
        // The reference comparison holds because the fallback assigns this same field, so it is
        // true only when the provider was not in the table. Mapped providers skip the ping.
        if (initialDatabaseTarget == _Generic_Datasource)
            return true;
        return false;
    }



}
