/*
 * Default connection resolver for migration. It keeps the old logon properties and a map from
 * generic parameter IDs to the property keys that hold their values, and it fills any empty
 * required CS parameter from them. Subclass constructors adjust initialDatabaseTarget and the map
 * entries after this constructor runs, and may override isSSO and needResolveFromPingInfo.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSEnvironment;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSUtils;
import com.dranetor.reports.queryengine.driverImpl.csbridge.ICSLogonParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purpose of this class is to provide a default behavior for 
 * connection resolving. Classes that extend this class can override
 * the default behaviors
 * 
 *
 */
public class AbstractConnectionResolver implements IConnectionResolver {

    // Properties Identifiers
    protected final String _DATABASE               = "DATABASE";
    protected final String _USER_ID                = "USER ID";
    protected final String _PASSWORD               = "PASSWORD";
    protected final String _DATA_SOURCE            = "Data Source";
    protected final String _CALLER_IMPERSONATION   = "CallerImpersonation";
    protected final String _CONFIGURED_IDENTITY    = "ConfiguredIdentity";
    
    /**
     * Stays null unless a subclass constructor assigns it, and getInitialDatabaseTarget then
     * returns null.
     */
    protected String                initialDatabaseTarget = null;
    /**
     * The keys are required-parameter IDs, matched exactly since containsKey is case sensitive.
     * The values are the keys looked up in logonProperties. A later put by a subclass replaces the
     * default entry.
     */
    protected final Map<String, String> genericPropsMap = new HashMap<String, String>();
    
    protected List<ParameterInfo> logonProperties;
    
    protected AbstractConnectionResolver(List<ParameterInfo> logonProperties) {
        this.logonProperties = logonProperties;

        genericPropsMap.put("DATABASE",_DATABASE);
        genericPropsMap.put("USER",    _USER_ID);
        genericPropsMap.put("PASSWORD",_PASSWORD);
        genericPropsMap.put("DATASOURCE",_DATA_SOURCE);
        
    }
    
    /**
     * Parameters that already hold a value are left as they are. For an empty one the sources are
     * tried in order: authentication mode, then the generic map, then CSUtils.advancedPropsMap.
     * Example: for ADO, ID "DATABASE" reads the "Initial Catalog" property. An empty result leaves
     * the parameter unchanged.
     */
    public void fillLogonRequriedParameters(List<ICSLogonParameter> logonRequriedParameters) throws DBException {
        for (ICSLogonParameter csParameter : logonRequriedParameters) {
            if (!CSUtils.isEmpty(csParameter.getValue()))
                continue;
            
            String value = null;
            if (csParameter.getID().equalsIgnoreCase("AUTHENTICATION_MODE")) {
                // This ID is matched ignoring case, unlike the map lookups below it.
                value = isSSO() ? _CALLER_IMPERSONATION : _CONFIGURED_IDENTITY;
            } else if (genericPropsMap.containsKey(csParameter.getID())) {
                value = CSUtils.getStringValueFromLogonProperties(genericPropsMap.get(csParameter.getID()), logonProperties);
            } else if (CSUtils.advancedPropsMap.containsKey(csParameter.getID())) {
                value = CSUtils.advancedPropsMap.get(csParameter.getID());
            }
            
            if (!CSUtils.isEmpty(value)) {
                csParameter.setValue(value);
            }
        }
    }
        
    public String getInitialDatabaseTarget() {
        return initialDatabaseTarget;
    }
        
    /**
     * By default there is no SSO, so the authentication mode resolves to ConfiguredIdentity.
     */
    public boolean isSSO() {
        return false;
    }
    
    /**
     * By default a connectivity ping is always requested to refine the database target.
     */
    public boolean needResolveFromPingInfo(CSEnvironment env,List<ParameterInfo> inLogonProperties) throws LogonFailedException {
        return true;
    }
    
}
