/*
 * Gathers a report's connection logon properties, works out the driver, network layer and database
 * target, and builds the CSEnvironment used to connect. Callers hand properties to
 * setLogonProperties, which flattens nested parameters into inLogonProperties. processLogonInfo
 * then parses them into fields, migrates legacy settings when the network layer or target is
 * missing, creates csEnv, and fills outLogonProperties with what the environment needs plus custom
 * properties. GetLogonProperties reads that output back, filtered and deduplicated, and
 * getCSEnvironment and the authentication mode fallback only give results once processLogonInfo
 * has built csEnv.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.LogonParameterInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.csbridge.migration.CSMigrationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public final class CSLogonInfo
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl.csbridge");

    public static final String DATABASE_DLL = "Database DLL";

    public static final String SERVER_DESCRIPTION = "QE_ServerDescription";

    public static final String SERVER_TYPE = "Server Type";

    public static final String PASSWORD = "Password";

    public static final String LOGON_TOKEN = "Logon Token";

    public static final String USER_ID = "User ID";

    public static final String USER = "USER";

    public static final String CS_AUTHENTICATION_MODE = "AUTHENTICATION_MODE";

    public static final String CS_AUTH_MODE_CALLERIMPERSONATION = "CallerImpersonation";

    public static final String CS_AUTH_MODE_CONFIGUREDIDENTITY = "ConfiguredIdentity";

    public static final String CS_AUTH_MODE_DATABASEMAPPING = "DatabaseMapping";

    public static final String CS_SERIALIZED_SESSION = "SERIALIZED_SESSION";

    public static final String CS_SSO_TOKEN = "SSO_TOKEN";

    public static final String CS_USER = "USER";

    public static final String CS_PASSWORD = "PASSWORD";

    public static final String CS_CONNECTION_CUID = "Info Object Cuid";

    public static final String CS_WEBSERVICE_URL = "Web Service URL";

    public static final String PreQEServerType = "PreQEServerType";

    public static final String PreQEServerName = "PreQEServerName";

    public static final String IsLegacyReport = "IsLegacyReport";

    /**
     * Names left out of saved properties in GetLogonProperties and never turned into custom
     * properties in dealCustomProperties; both compare them ignoring case.
     */
    public static final String[] propertyFilter = { DATABASE_DLL,
            SERVER_DESCRIPTION,
            SERVER_TYPE,
            PreQEServerType,
            PreQEServerName,
            PASSWORD,
            IsLegacyReport
    };

    /**
     * Stays null until processLogonInfo gets as far as factory.create(), so getCSEnvironment
     * returns null before that or after a logon failure.
     */
    private CSEnvironment csEnv;

    private String dllName = null;

    private String networkLayer = null;

    private String databaseTarget = null;

    private String authenticationMode = null;

    private String ssoToken = null;

    private String user = null;

    private String password = null;

    private String connectionCUID = null;

    private String logonToken = null;

    private String serializedSession = null;

    /**
     * Flattened input list, parent before children; processLogonInfo may replace its contents with
     * properties converted by migration.
     */
    private final List<ParameterInfo> inLogonProperties = new ArrayList<ParameterInfo>();

    /**
     * Rebuilt on each parse and may hold several entries with the same name; GetLogonProperties
     * removes the repeats.
     */
    private final List<ParameterInfo> outLogonProperties = new ArrayList<ParameterInfo>();

    public void setLogonProperties(List<ParameterInfo> logonParameters)
    {
        // Clearing first means each call replaces the earlier input rather than adding to it.
        inLogonProperties.clear();
        flattenLogonParameters(logonParameters);
    }

    private void flattenLogonParameters(List<ParameterInfo> logonParameters)
    {
        // Depth-first walk: for A with children B and C, where C has child D, the list becomes A,
        // B, C, D.
        for (ParameterInfo parameterInfo : logonParameters)
        {
            inLogonProperties.add(parameterInfo);
            if (parameterInfo instanceof LogonParameterInfo)
            {
                flattenLogonParameters(((LogonParameterInfo) parameterInfo).getChildParameters());
            }
        }
    }

    public void processLogonInfo()
            throws LogonFailedException, DBException
    {
        // Parsing also clears outLogonProperties, so nothing from an earlier run is carried into
        // this one.
        parseInLogonProperties();

        boolean isLegacyReport = false;
        // An explicit IsLegacyReport flag is read here, but the missing-layer branch below can
        // still force it to true.
        ParameterInfo resetProperty = CSUtils.findParameterInfoByName(IsLegacyReport, inLogonProperties);
        if (resetProperty != null)
        {
            // The cast assumes IsLegacyReport always holds a BooleanValue; another value type
            // would throw ClassCastException.
            isLegacyReport = ((BooleanValue) resetProperty.currentValue).getBoolean();
        }

        List<ParameterInfo> convertedLogonProps = new ArrayList<ParameterInfo>();
        try
        {
            // A missing network layer or database target marks the report as legacy, and both are
            // then derived from the driver DLL name by the migration handler.
            if (networkLayer == null || databaseTarget == null)
            {
                isLegacyReport = true;
                networkLayer = CSMigrationHandler.resolveNetworkLayer(dllName);
                databaseTarget = CSMigrationHandler.resolveDatabaseTarget(dllName, inLogonProperties, convertedLogonProps);

                if (networkLayer == null || databaseTarget == null)
                {
                    throw new UnsupportedOperationException("Migrate current legacy report to NextGen report failed.");
                }

                // Migration may hand back a converted property set, which replaces the input; the
                // re-parse resets every field and reads the layer and target again from the
                // converted properties alone.
                if (!convertedLogonProps.isEmpty())
                {
                    inLogonProperties.clear();
                    inLogonProperties.addAll(convertedLogonProps);
                    parseInLogonProperties();
                }
            }
        }
        catch (LogonFailedException ex)
        {
            // On logon failure the target is reset from the initial migration target and the input
            // properties are copied to the output before rethrowing, so GetLogonProperties can
            // still return them to the caller.
            databaseTarget = CSMigrationHandler.resolveInitialDatabaseTarget(dllName, inLogonProperties);
            outLogonProperties.addAll(inLogonProperties);
            throw ex;
        }

        assert dllName != null && networkLayer != null && databaseTarget != null;

        // The USER and PASSWORD properties are overwritten with the resolved credentials, so later
        // lookups of those names see the same values as getUser and getPassword.
        ParameterInfo csUser = CSUtils.findParameterInfoByName(CS_USER, inLogonProperties);
        if (csUser != null)
            csUser.currentValue = StringValue.fromString(user);
        ParameterInfo csPass = CSUtils.findParameterInfoByName(CS_PASSWORD, inLogonProperties);
        if (csPass != null)
            csPass.currentValue = StringValue.fromString(password);

        // Every resolved setting is passed to the factory before create(); connect description
        // syncing is switched off for this environment.
        CSEnvironmentFactory factory = CSEnvironmentFactory.newInstance();
        factory.setDriverName(dllName);
        factory.setNetworkLayer(networkLayer);
        factory.setDatabaseTarget(databaseTarget);
        factory.setConnectionCUID(connectionCUID);
        factory.setLogonToken(logonToken);
        factory.setSerializedSession(serializedSession);
        factory.setSyncConnectDescription(false);
        csEnv = factory.create();

        List<ICSLogonParameter> logonRequiredParameters = csEnv.getLogonRequiredParameters();
        for (ICSLogonParameter csParameter : logonRequiredParameters)
        {
            // An empty value means the environment needs the logon property to supply it; a
            // parameter that already has a value is only echoed to the output when it is required.
            if (CSUtils.isEmpty(csParameter.getValue()))
            {
                // Logon Parameter List which include sub parameters
                if (csParameter instanceof CSLogonParameterList)
                {
                    // For a list parameter each child is filled by ID from the input properties,
                    // and only children that found a matching input property go to the output.
                    for (ICSLogonParameter paramOfList : ((CSLogonParameterList) csParameter).getParameters())
                    {
                        ParameterInfo logonParamInfo = CSUtils.findParameterInfoByName(paramOfList.getID(),
                                inLogonProperties);
                        CSUtils.updateLogonParameterValue(paramOfList, logonParamInfo);
                        if (logonParamInfo != null)
                            outLogonProperties.add(logonParamInfo);
                    }
                }
                // Logon Parameter
                else
                {
                    ParameterInfo logonParamInfo = CSUtils.findParameterInfoByName(csParameter.getID(),
                            inLogonProperties);

                    // Migration may have replaced the original properties, so fall back to the converted ones
                    if (logonParamInfo == null)
                    {
                        logonParamInfo = CSUtils.findParameterInfoByName(csParameter.getID(), convertedLogonProps);
                    }
                    CSUtils.updateLogonParameterValue(csParameter, logonParamInfo);

                    if (logonParamInfo != null)
                        outLogonProperties.add(logonParamInfo);
                }
            }
            else if (csParameter.isRequired())
            {
                // The value the environment already holds is recorded as a new output property, so
                // it survives a later save or logon.
                outLogonProperties.add(new LogonParameterInfo(csParameter.getID(),
                        StringValue.fromString(csParameter.getValue())));
            }

            if (isLegacyReport)
            {
                outLogonProperties.add(new LogonParameterInfo(CSLogonInfo.IsLegacyReport,
                        BooleanValue.fromBoolean(isLegacyReport)));
            }
            // set legacy report flag to connection factory if we process legacy report
            csEnv.setIsLegacyReport(isLegacyReport);
        }

        // Deal with custom properties
        dealCustomProperties();

        // Marking the environment prepared is the last step, after all required and custom
        // parameters have been filled.
        csEnv.setPrepared();
    }

    private void parseInLogonProperties()
    {
        // Every parsed field is reset so a second parse, as after migration, cannot keep values
        // from the previous property set.
        connectionCUID = null;
        serializedSession = null;
        logonToken = null;
        ssoToken = null;
        authenticationMode = null;
        password = null;
        user = null;
        databaseTarget = null;
        networkLayer = null;
        dllName = null;
        outLogonProperties.clear();

        String cs_user = null;
        String cs_password = null;

        for (ParameterInfo logonProperty : inLogonProperties)
        {
            // The null checks make the first DLL name and the first network layer win; later
            // duplicates are ignored, while user, password and the token fields take the last
            // match.
            if (dllName == null && logonProperty.m_Name.equalsIgnoreCase(DATABASE_DLL))
            {
                dllName = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (networkLayer == null
                    && (logonProperty.m_Name.equalsIgnoreCase(SERVER_DESCRIPTION) || logonProperty.m_Name.equalsIgnoreCase("NETWORKLAYER")))
            {
                // The network layer is accepted under either QE_ServerDescription or NETWORKLAYER,
                // ignoring case.
                networkLayer = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (databaseTarget == null && (logonProperty.m_Name.equalsIgnoreCase(SERVER_TYPE) || logonProperty.m_Name.equalsIgnoreCase("DBMS"))
                    || logonProperty.m_Name.equalsIgnoreCase("DBMS"))
            {
                databaseTarget = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equals(CS_AUTHENTICATION_MODE))
            {
                // Unlike the DLL, layer, target and password names, these names must match
                // exactly, case included.
                authenticationMode = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equals(CS_SSO_TOKEN))
            {
                ssoToken = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equals(USER_ID) || logonProperty.m_Name.equals(USER))
            {
                user = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equalsIgnoreCase(PASSWORD))
            {
                password = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equals(CS_USER))
            {
                cs_user = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equals(CS_PASSWORD))
            {
                cs_password = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equals(LOGON_TOKEN))
            {
                logonToken = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equals(CS_SERIALIZED_SESSION))
            {
                serializedSession = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
            else if (logonProperty.m_Name.equals(CS_CONNECTION_CUID))
            {
                connectionCUID = CSUtils.getStringValue(logonProperty.currentValue, null);
            }
        }

        // Use CS user & CS password if no user was given
        if (user == null)
        {
            user = cs_user;
            password = cs_password;
        }
    }

    public List<ParameterInfo> GetLogonProperties(LogonOptions options)
    {
        List<ParameterInfo> logonProperties = new ArrayList<ParameterInfo>();
        boolean includeForSave;
        // Tracks names already returned; matching is exact here, so names differing only in case
        // both get through.
        HashMap<String, Boolean> addedProperties = new HashMap<String, Boolean>();
        for (ParameterInfo param : outLogonProperties)
        {
            includeForSave = true;
            for (int i = 0; i < propertyFilter.length; i++)
            {
                if (propertyFilter[i].equalsIgnoreCase(param.m_Name))
                {
                    includeForSave = false;
                    break;
                }
            }

            // For logon every distinct property is returned, including filtered ones such as the
            // DLL name and password; for any other option the filter applies. Example: output User
            // ID, Password, User ID gives User ID and Password for logon and only User ID
            // otherwise.
            if (options == LogonOptions.ForLogon)
            {
                if (!addedProperties.containsKey(param.m_Name))
                {
                    addedProperties.put(param.m_Name, true);
                    logonProperties.add(param);
                }
            }
            else
            {
                if (includeForSave && !addedProperties.containsKey(param.m_Name))
                {
                    addedProperties.put(param.m_Name, true);
                    logonProperties.add(param);
                }
            }
        }

        return logonProperties;
    }

    /**
     * Get CSEnvironment instance, which is needed by CSConnection to build real connection to backend data source
     */
    public CSEnvironment getCSEnvironment()
    {
        return csEnv;
    }

    public String getAuthenticationMode()
    {
        // Falls back to the environment's mode when the input held no AUTHENTICATION_MODE; before
        // processLogonInfo builds csEnv this call throws NullPointerException.
        if (this.authenticationMode == null)
        {
            return csEnv.getAuthenticationMode();
        }

        return this.authenticationMode;
    }

    public String getDllName()
    {
        return this.dllName;
    }

    public String getNetworkLayer()
    {
        return this.networkLayer;
    }

    public String getDatabaseTarget()
    {
        return this.databaseTarget;
    }

    public String getSSOToken()
    {
        return ssoToken;
    }

    public String getSerializedSession()
    {
        return serializedSession;
    }

    public String getLogonToken()
    {
        return logonToken;
    }

    public String getUser()
    {
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    public String getLogonPropertyStrValue(String logonPropertyName)
    {
        String strValue = null;

        // Looks only at the input list, ignoring case, and stops at the first match; gives null
        // when no property has that name or its value is null.
        for (ParameterInfo logonProperty : inLogonProperties)
        {
            if (!logonProperty.m_Name.equalsIgnoreCase(logonPropertyName))
            {
                continue;
            }
            else
            {
                if (logonProperty.currentValue != null)
                {
                    strValue = logonProperty.currentValue.toString();
                }
                break;
            }
        }

        return strValue;
    }

    private void dealCustomProperties()
    {
        // If the environment has no CUSTOM_PARAMETERS list, a detached empty list stands in so the
        // code below needs no null checks.
        List<ICSLogonParameter> logonRequriedParameters = csEnv.getLogonRequiredParameters();
        CSLogonParameterList customParameters = new CSLogonParameterList();
        for (ICSLogonParameter csParameter : logonRequriedParameters)
        {
            if (csParameter.getID().equalsIgnoreCase("CUSTOM_PARAMETERS")
                    && csParameter instanceof CSLogonParameterList)
            {
                customParameters = (CSLogonParameterList) csParameter;
                break;
            }
        }
        // custom properties given under a "CUSTOM" parameter
        ParameterInfo customParameter = CSUtils.findParameterInfoByName("CUSTOM", inLogonProperties);
        // Custom properties under a CUSTOM property take precedence; the casts require CUSTOM and
        // PropInfo_TabProperties to be LogonParameterInfo instances.
        if (customParameter != null)
        {
            // Looks for a PropInfo_TabProperties child under CUSTOM; if it is missing no custom
            // properties are added.
            ParameterInfo pageProterties = CSUtils.findParameterInfoByName("PropInfo_TabProperties",
                    ((LogonParameterInfo) customParameter).getChildParameters());
            List<ParameterInfo> elements = pageProterties == null ? null
                    : ((LogonParameterInfo) pageProterties).getChildParameters();
            if (elements != null)
            {
                for (ParameterInfo element : elements)
                {
                    CSLogonParameter customProperty = CSUtils.createCSLogonParameter(element);
                    // A custom property whose ID is already in the list is skipped entirely, so it
                    // is neither added to the environment nor reported in the output.
                    if (CSUtils.findCSParameterByName(customProperty.getID(), customParameters.getParameters()) == null)
                    {
                        customParameters.addParameter(customProperty);
                        outLogonProperties.add(new LogonParameterInfo(element.m_Name, element.currentValue));
                    }
                }
            }
        }
        // otherwise treat remaining non-empty string properties as custom properties
        else
        {
            for (ParameterInfo parameterInfo : inLogonProperties)
            {
                // Without CUSTOM, any input property that is not filtered, not already in the
                // output by name or equality, and holds a non-empty string becomes a custom
                // property.
                boolean propertyFilterOut = false;
                boolean addedInOutLogonProperties = false;
                for (int i = 0; i < propertyFilter.length; i++)
                {
                    if (propertyFilter[i].equalsIgnoreCase(parameterInfo.m_Name))
                    {
                        propertyFilterOut = true;
                        break;
                    }
                }

                if (!propertyFilterOut)
                {
                    if (CSUtils.findParameterInfoByName(parameterInfo.m_Name, outLogonProperties) != null)
                    {
                        addedInOutLogonProperties = true;
                    }
                    if (!outLogonProperties.contains(parameterInfo) && !addedInOutLogonProperties
                            && CSUtils.isStringParameter(parameterInfo)
                            && !CSUtils.isEmpty(((StringValue) parameterInfo.currentValue).getString()))
                    {
                        CSLogonParameter customProperty = CSUtils.createCSLogonParameter(parameterInfo);
                        // The duplicate ID check only guards the environment list; the property is
                        // added to the output either way.
                        if (CSUtils.findCSParameterByName(customProperty.getID(),
                                customParameters.getParameters()) == null)
                        {
                            customParameters.addParameter(customProperty);
                        }
                        outLogonProperties.add(parameterInfo);
                    }
                }
            }
        }
    }
}
