package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.LogonParameterInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ServerDriverType;
import com.torvevia.reports.jdbinterface.common.TableForeignKey;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.connection.IConnectionMetadataAdvanced;
import com.torvevia.reports.jdbinterface.connection.IExecute;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.TableList;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.connection.TableNodeType;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.classjail.ClassJail;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.driverImpl.jdbc.logonui.JDBCLogonUI;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QualifierLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * This class implements JDBC driver logic
 */
public class JDBCConnection implements ILogonUI, IConnectionMetadataAdvanced, IExecute
{
    /**
     * The logger for this component.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl.jdbc");

    /**
     * The alias to associate with this Connection.
     */
    private String connectionAlias;

    /**
     * Handle all UI logic.
     */
    private JDBCLogonUI logonUI;

    /**
     * Logon information.
     */
    private JDBCLogonInfo logonInfo;

    /**
     * Server SQL Information
     */
    private JDBCServerSQLInfo serverSQLInfo;

    /**
     * The JDBC connection.
     */
    private Connection connection;

    /**
     * The name of the driver as determined by DatabaseMetaData.getDriverName().
     */
    private String vendorJDBCDriverName;

    /**
     * The type of the driver as determined by DatabaseMetaData.getDriverName().
     * 
     * @see com.torvevia.reports.jdbinterface.common.ServerDriverType
     */
    private ServerDriverType serverDriverType;

    /**
     * Used by query builder
     */
    private String quoteString;
    
    /**
     * Whether to turn on/off quote identifier
     */
    private boolean quoteIdentifierOnOff = false;

    /**
     * Used for Query Builder.
     */
    private ExtendableOptions extendableOptions;

    /**
     * The query target for user's SQL driver.
     */
    private String queryTarget;

    /**
     * The query information converted to a string.
     * 
     * @see #GetDefaultQueryTarget()
     */
    private String defaultQueryTarget;

    /**
     * Constants used during debugging
     */
    private static final String CRYSTAL_DEBUGGING = "CrystalDebugging";
    private static final String CRYSTAL_DEBUG_DSN_FILE = "CrystalDebugDSNFile";

    /**
     * Constructor.
     */
    public JDBCConnection()
    {

        // Initialize members.
        this.connectionAlias = null;

        this.logonUI = new JDBCLogonUI();
        this.logonInfo = new JDBCLogonInfo();
        this.serverSQLInfo = new JDBCServerSQLInfo(this);
        this.connection = null;

        this.vendorJDBCDriverName = null;
        this.serverDriverType = null;

        this.extendableOptions = null;

        this.queryTarget = null;
        this.defaultQueryTarget = null;

    }
    
    public void setQuoteIdentifierOnOff(boolean quoteIdentifierOnOff)
    {
    	this.quoteIdentifierOnOff = quoteIdentifierOnOff;
    }

    // ----- Implementation of ILogonUI

    /**
     * Get the UI widgets associated with this connection
     * 
     * @see com.torvevia.reports.jdbinterface.logonui.ILogonUI#fetchLogonUI
     */
    public List<UIProperty> fetchLogonUI(List<ParameterInfo> existingLogonProperties)
    {
        return this.logonUI.fetchLogonUI(existingLogonProperties);
    }

    /**
     * Handle events on various UI widgets
     * 
     * @see com.torvevia.reports.jdbinterface.logonui.ILogonUI#handleUIRequest
     */
    public List<UIProperty> handleUIRequest(int handlerID, UIMessage uiMessage, List<UIProperty> currentLogonUI)
    {
        return this.logonUI.handleUIRequest(handlerID, uiMessage, currentLogonUI);
    }

    /**
     * Get the logon options for the properties that have been set.
     * 
     * @see com.torvevia.reports.jdbinterface.logonui.ILogonUI#GetLogonProperties
     */
    public List<ParameterInfo> GetLogonProperties(LogonOptions options)
    {
        return this.logonInfo.getLogonProperties(options);
    }

    /**
     * Look for a logon properties param name in the input map. If the name exists, put the
     * parmInfoObject in the map cursor's value. If the name does not exist, it must be a
     * group name. Expand the group and redo the procedure for each sub-level parameter.
     * 
     * @param param
     * @param propertiesMap
     */
    private void findLogonProperty(ParameterInfo param, HashMap<String, ParameterInfo> propertiesMap)
    {

        // Names are matched in lower case. A later parameter with the same name replaces an
        // earlier one. A name not in the map is searched as a group, recursively through its
        // children.
        String nameKey = param.m_Name.toLowerCase();

        if (propertiesMap.containsKey(nameKey))
        {
            propertiesMap.put(nameKey, param);
        }
        // Assume name must be group name
        else if (param instanceof LogonParameterInfo)
        {
            // for group parameters, find entries for their child parameters recursively
            List<ParameterInfo> childParams = ((LogonParameterInfo) param).getChildParameters();
            for (ParameterInfo info : childParams)
            {
                findLogonProperty(info, propertiesMap);
            }

        }
    }

    /**
     * If any of the top level logon properties are within groups, I need to find their
     * values and put them on the filtered list.
     * 
     * @param paramIter
     */
    private List<ParameterInfo> flattenLogonProperties(List<ParameterInfo> paramIter)
    {

        List<ParameterInfo> logonProperties = GetLogonProperties(LogonOptions.ForLogon);
        List<ParameterInfo> requiredProperties = new LinkedList<ParameterInfo>();

        // Keys are the lower-cased property names.
        HashMap<String, ParameterInfo> propertiesMap = new HashMap<String, ParameterInfo>();

        for (ParameterInfo info : logonProperties)
        {
            propertiesMap.put(info.m_Name.toLowerCase(), null);
        }

        for (ParameterInfo p : paramIter)
        {
            findLogonProperty(p, propertiesMap);
        }

        if (isBooleanTrue(propertiesMap.get("use jdbc")))
        {
            propertiesMap.remove("jndi provider url"); // jndi provider url
        }
        // JNDI
        if (isBooleanTrue(propertiesMap.get("use jndi")))
        {
            propertiesMap.remove("connection url"); // connect url
        }

        Collection<ParameterInfo> values = propertiesMap.values();
        for (ParameterInfo p : values)
        {
            if (isNotEmptyString(p))
            {
                requiredProperties.add(p);
            }
            else
            {
                if (p != null && p.m_Name.equalsIgnoreCase("Trusted_Connection"))
                {
                    requiredProperties.add(p);
                }
            }
        }

        return requiredProperties;
    }

    private static boolean isBooleanTrue(ParameterInfo info)
    {
        return info != null && (info.currentValue instanceof BooleanValue)
                && ((BooleanValue) info.currentValue).getBoolean();
    }

    private static boolean isNotEmptyString(ParameterInfo info)
    {
        return info != null && (info.currentValue instanceof StringValue)
                && ((StringValue) info.currentValue).getString() != null
                && ((StringValue) info.currentValue).getString().length() > 0;
    }

    /**
     * @param paramIter input params
     * @see com.torvevia.reports.jdbinterface.logonui.ILogonUI#SetLogonProperties
     */
    public void SetLogonProperties(List<ParameterInfo> paramIter)
    {

        // JDBC logon properties can be grouped, so grouped logon properties are
        // flattened into a new list before being stored.
        this.logonInfo.setLogonProperties(flattenLogonProperties(paramIter));
    }

    // ----- End of implementation of ILogonUI

    // ----- Implementation IConnection

    /**
     * Attempt to open this connection. When completed, the connection will either be open
     * or a DBException will have been thrown.
     * 
     * @throws DBException
     * 
     * @see com.torvevia.reports.jdbinterface.connection.IConnection#Open
     */
    public void Open() throws DBException
    {
        this.connection = null;
        try
        {
            // Debug settings: an optional DSN file to resolve connection names from
            boolean crystalDebugging = Boolean.getBoolean(CRYSTAL_DEBUGGING);
            String crystalDebugDSNFile = System.getProperty(CRYSTAL_DEBUG_DSN_FILE);

            // A debug DSN file property that is set but empty is treated as absent.
            if (crystalDebugging && crystalDebugDSNFile != null && crystalDebugDSNFile.length() < 1)
            {
                crystalDebugDSNFile = null;
            }

            // user provided URL or class name is invalid
            this.logonInfo.processLogonInfo();
            if (!this.logonInfo.validClassNameAndURL)
            {
                throw new DBException("CRC00000190", "", DatabaseConnectorResources.getFactory(),
                        "InvalidURLOrClassName");
            }

            // The logon info may contain both a connection string and a JNDI name.
            // Determine whether we need to connect to the database via JNDI or JDBC.
            // If only one of them is given, it is always used. If both are given, the
            // configured fallback option decides.
            String connectionString = null;
            if (!this.logonInfo.useConnectionName)
            {
                connectionString = this.logonInfo.connectionString;
            }

            boolean JNDIThenJDBC = false;
            boolean alwaysJDBC = false;
            boolean alwaysJNDI = false;

            if (this.logonInfo.useConnectionName && this.logonInfo.connectionString != null
                    && this.logonInfo.connectionString.length() > 0)
            {
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG,
                            ("has both jndi Name and connection String,"
                                    + " reading fallback configuration"));
                // get fall back information from JNDIJDBCFallbackOption
                CrystalConfiguration conf = Engine.getDefault().getConfigurationManager();
                String option = conf
                        .getString(ConfigurationManager.JNDI_JDBC_FALLBACK_OPTION, "");

                if (option.compareToIgnoreCase("FallBackFromJNDIToJDBC") == 0)
                {
                    JNDIThenJDBC = true;
                }
                else if (option.compareToIgnoreCase("AlwaysJDBC") == 0)
                {
                    alwaysJDBC = true;
                }
                else
                {
                    alwaysJNDI = true;
                }
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG, "logon fallback configuration is " + option);
            }

            // obj always ends up containing either a DataSource or a JDBC connection
            // string
            boolean loadedConnectionStringFromFile = false; // Was connection string
            // loaded from config file?
            boolean loadedConnectionStringFromFileWithUserIdAndOrPassword = false; // If so
            // did it contain a user or password
            // not given as {userid} or {password}?
            Object obj = null;

            if (connectionString != null && connectionString.length() == 0)
            {
                connectionString = null;
            }

            // obj ends up as a DataSource, a connection string, or null. The sources are tried in
            // this order: the direct connection string, then the debug DSN file, then AlwaysJDBC,
            // then the application server JNDI context, then java:comp/env/jdbc/<name>, then the
            // configuration file connection list, and finally JNDI-to-JDBC fallback.
            obj = connectionString;
            if (obj == null && crystalDebugging && crystalDebugDSNFile != null)
            {
                obj = this.GetConnectionObject(this.logonInfo.jndiName, crystalDebugDSNFile);
            }

            // try JDBC first if alwaysJDBC configuration
            if (obj == null && alwaysJDBC && this.logonInfo.connectionString != null)
            {
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG, "alwaysJDBC using connection string ");
                obj = this.logonInfo.connectionString;
            }

            // With AlwaysJDBC and no connection string at this point, nothing is left to try, so
            // the logon fails instead of falling into JNDI.
            if (obj == null)
            {
                // issue when JNDI is the only logon registered
                if (alwaysJDBC)
                {
                    if (logger.isEnabledFor(Priority.ERROR))
                        logger.log(Priority.ERROR, "AlwaysJDBC logon config for an JNDI report "
                                + this.logonInfo.jndiName);
                    throw new DBException("CRC00000191", "", DatabaseConnectorResources
                            .getFactory(), "InvalidFallBackConfigurationForJNDIReport");
                }

                // Try App Server JNDI data sources next.

                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG, "looking for JNDI within appServer "
                            + this.logonInfo.jndiName);

                if (this.logonInfo.jndiName == null)
                {
                    throw new DBException("CRC00000192", "", DatabaseConnectorResources
                            .getFactory(), "UnexpectedDatabaseConnectorError");
                }

                InitialContext ctx = null;
                try
                {
                    ctx = new InitialContext();
                }
                catch (Throwable throwable)
                {
                    logger.error(throwable.getLocalizedMessage(), throwable);
                }
                if (null != ctx)
                {
                    try
                    {
                        // User provided
                        if (null != this.logonInfo.initialContext)
                        {
                            obj = ctx.lookup(this.logonInfo.initialContext
                                    + this.logonInfo.jndiName);
                        }
                        else
                            // attempt 1
                            obj = ctx.lookup(this.logonInfo.jndiName);
                    }
                    catch (Throwable exp)
                    {
                        logger.error(exp.getLocalizedMessage(), exp);
                    }
                    // Check the component environment for the datasource
                    if (obj == null)
                    {
                        try
                        {
                            obj = ctx.lookup("java:comp/env/jdbc/" + this.logonInfo.jndiName);
                        } // attempt 2
                        catch (Throwable throwable)
                        {
                            logger.error(throwable.getLocalizedMessage(), throwable);
                        }
                    }
                    // The context is closed even when both lookups failed. A close failure aborts
                    // the logon.
                    try
                    {
                        ctx.close();
                    }
                    catch (Exception exception)
                    {
                        throw new DBException("CRC00000193", "", DatabaseConnectorResources
                                .getFactory(), "UnexpectedDatabaseConnectorError", exception);
                    }
                }

                // Check Crystal Configuration to see if the JNDI url is specified there.
                try
                {
                    if (obj == null)
                    {
                        if (logger.isEnabledFor(Priority.DEBUG))
                            logger.log(Priority.DEBUG, "looking for JNDI with config file "
                                    + this.logonInfo.jndiName);

                        CrystalConfiguration conf = Engine.getDefault()
                                .getConfigurationManager();
                        // The configuration entries are scanned by index, and the first one whose
                        // name attribute equals the JNDI name (ignoring case) supplies a
                        // connection string. Errors reading the configuration are logged and leave
                        // obj null.
                        int nConnections = conf.getList(
                                "DatabaseConnectionInformation.Connection").size();
                        for (int i = 0; i < nConnections; i++)
                        {
                            String connKey = "DatabaseConnectionInformation.Connection(" + i + ")";
                            String name = conf.getString(connKey + "[@name]");
                            if (this.logonInfo.jndiName.compareToIgnoreCase(name) == 0)
                            {
                                obj = conf.getString(connKey);
                                loadedConnectionStringFromFile = true;
                                break;
                            }
                        }
                    }
                }
                catch (Throwable throwable)
                {
                    logger.error(throwable.getLocalizedMessage(), throwable);
                }

                // fall back from JNDI to JDBC

                if (obj == null)
                {

                    // Nothing was found. Without a connection string this is a missing JNDI name.
                    // With one, it is used only under FallBackFromJNDIToJDBC.
                    if (this.logonInfo.connectionString == null)
                    {
                        throw new DBException("CRC00000195", "", DatabaseConnectorResources
                                .getFactory(), "JNDINameNotFound", this.logonInfo.jndiName);
                    }
                    // fall back to JDBC, DataSource is not found
                    else if (JNDIThenJDBC)
                    {
                        if (logger.isEnabledFor(Priority.DEBUG))
                            logger
                                    .log(Priority.DEBUG,
                                            "JNDITOJDBC fall back, cant find JNDI source using connectionstring ");
                        obj = this.logonInfo.connectionString;
                    }
                    else if (alwaysJNDI)
                    {
                        if (logger.isEnabledFor(Priority.DEBUG))
                            logger.log(Priority.DEBUG, "alwaysJNDI, cant find JNDI source ");
                        throw new DBException("CRC00000194", "", DatabaseConnectorResources
                                .getFactory(), "JNDINameNotFound", this.logonInfo.jndiName);
                    }

                }
            }

            if (!(obj instanceof String))
            {
                try
                {
                    if (!(obj instanceof DataSource))

                        this.connection = null;
                    else
                    {
                        DataSource ds = (DataSource) obj;
                        this.connection = ds.getConnection();
                    }
                    if (logger.isEnabledFor(Priority.DEBUG))
                        logger.log(Priority.DEBUG, "loggon with JNDI DataSource "
                                + this.logonInfo.jndiName);
                }
                catch (SQLException sqlException)
                {
                    throw new JDBCLogonFailedException("CRC00000196", "", DatabaseConnectorResources
                            .getFactory(), "LogonError", sqlException);
                }
                catch (Exception exception)
                {
                    throw new DBException("CRC00000197", "", DatabaseConnectorResources
                            .getFactory(), "UnsupportedJNDIObject", this.logonInfo.jndiName);
                }

                if (this.connection == null)
                {
                    throw new DBException("CRC00000198", "", DatabaseConnectorResources
                            .getFactory(), "UnsupportedJNDIObject");
                }

            }

            if (obj instanceof String)
            {
                connectionString = (String) obj;
                Properties info = new Properties();

                this.logonInfo.parseJDBCConnectionString(connectionString,
                        this.logonInfo.database, this.logonInfo.userID, this.logonInfo.password,
                        info);
                String driverClassName = this.logonInfo.driverClassName;
                String url = this.logonInfo.urlFromParsedConnectionString;

                // Credentials go into the driver Properties only when the connection string
                // carries none itself. That means no {userid} or {password} placeholder, no
                // "user=" or "password=" (case-insensitive), and no "oracle.jdbc" text. Otherwise
                // the string's own values are left to the driver.
                if (connectionString.indexOf("oracle.jdbc") == -1
                        && connectionString.indexOf("{password}") == -1
                        && connectionString.indexOf("{userid}") == -1
                        && connectionString.toLowerCase(Locale.ENGLISH).indexOf(
                                "user=") == -1
                        && connectionString.toLowerCase(Locale.ENGLISH).indexOf(
                                "password=") == -1)
                {
                    if (this.logonInfo.userID != null)
                    {
                        info.put("user", this.logonInfo.userID);
                    }

                    info.put("password", this.logonInfo.password);
                }

                // For SQL Server with integrated security, any user and password just added are
                // dropped, so the driver authenticates with integratedSecurity=true alone.
                if (connectionString.indexOf("jdbc:sqlserver") != -1
                        && this.logonInfo.integratedSecurity)
                {
                    info.remove("user");
                    info.remove("password");
                    info.put("integratedSecurity", "true");
                }
                // Flags a connection string read from the configuration file that holds literal
                // credentials rather than placeholders. If the logon later fails, the error then
                // points at the configuration file. indexOf(...) > 0 means the key cannot match at
                // position 0.
                if (loadedConnectionStringFromFile
                        && (connectionString.toLowerCase(Locale.ENGLISH).indexOf("user=") > 0
                                && connectionString.indexOf("{userid}") == -1 || connectionString
                                .toLowerCase(Locale.ENGLISH).indexOf("password=") > 0
                                && connectionString.indexOf("{password}") == -1))
                {
                    loadedConnectionStringFromFileWithUserIdAndOrPassword = true;
                }

                if (driverClassName == null || url == null)
                {
                    throw new DBException("CRC00000199", "", DatabaseConnectorResources
                            .getFactory(), "UnexpectedDatabaseConnectorError");
                }
                // Load the JDBC driver class
                Driver vendorDriver = this.LoadJDBCDriver();
                try
                {
                    try
                    { // Connect to the data source using the JDBC driver
                        this.connection = vendorDriver.connect(url, info);
                        if (driverClassName.toUpperCase(Locale.ENGLISH).indexOf("DB2") >= 0)
                        {
                            this.connection.setAutoCommit(false);
                        }
                        if (logger.isEnabledFor(Priority.DEBUG))
                            logger.log(Priority.DEBUG, "logged on with url ");
                    }
                    catch (SQLException sqlException)
                    {
                        // Only the Derby embedded driver yields alternative URLs. Each one is
                        // tried in order and the first non-null connection wins. If none connects,
                        // the original SQLException is rethrown so the error reflects the URL the
                        // user gave.
                        List<String> alternativeUrls = getAlternativeURLs(url, driverClassName);
                        if (alternativeUrls != null)
                        {
                            for (String otherUrl : alternativeUrls)
                            {
                                try
                                {
                                    this.connection = vendorDriver.connect(otherUrl, info);
                                    if (this.connection != null)
                                    {
                                        break;
                                    }
                                }
                                catch (SQLException anotherSqe)
                                {
                                    logger.error(anotherSqe.getLocalizedMessage(), anotherSqe);
                                }
                            }
                        }

                        if (this.connection == null)
                        {
                            throw sqlException;
                        }
                    }
                }
                catch (SQLException sqlException)
                {
                    // classify connection errors by vendor error code and SQL state
                    int vendorErrorCode = sqlException.getErrorCode();
                    String sqlState = sqlException.getSQLState();
                    String erroMsg = sqlException.getMessage();

                    boolean isConnectionError = false;
                    if (driverClassName.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") >= 0)
                    {
                        if (vendorErrorCode == 17002 || vendorErrorCode == 17067)
                        {
                            isConnectionError = true;
                        }
                    }
                    else if (driverClassName.toUpperCase(Locale.ENGLISH).indexOf("SQLSERVER") >= 0)
                    {
                        if (vendorErrorCode == 4060 || vendorErrorCode == 17142)
                        {
                            isConnectionError = true;
                        }
                        else if (sqlState != null
                                && (sqlState.compareToIgnoreCase("08001") == 0 || sqlState
                                        .compareToIgnoreCase("08004") == 0))
                        {
                            isConnectionError = true;
                        }
                    }
                    else if (driverClassName.toUpperCase(Locale.ENGLISH).indexOf("MYSQL") >= 0)
                    {
                        if (vendorErrorCode == 1049)
                        {
                            isConnectionError = true;
                        }
                        else if (sqlState != null && sqlState.compareToIgnoreCase("08S01") == 0)
                        {
                            isConnectionError = true;
                        }
                    }
                    else if (driverClassName.toUpperCase(Locale.ENGLISH).indexOf("DB2") >= 0)
                    {
                        if (vendorErrorCode == -1001)
                        {
                            isConnectionError = true;
                        }
                        else if (sqlState != null && sqlState.compareToIgnoreCase("08004") == 0)
                        {
                            isConnectionError = true;
                        }
                        // ensure we are getting right error message.
                        else if (erroMsg != null
                                && (erroMsg.toUpperCase(Locale.ENGLISH).indexOf("UNKNOWN SERVER") >= 0 || erroMsg
                                        .toUpperCase(Locale.ENGLISH).indexOf("IO EXCEPTION OPENING SOCKET") >= 0))
                        {
                            isConnectionError = true;
                        }
                    }
                    else if (driverClassName.toUpperCase(Locale.ENGLISH).indexOf("SYBASE") >= 0
                            && sqlState != null)
                    {
                        if (sqlState.compareToIgnoreCase("JZ006") == 0
                                || sqlState.compareToIgnoreCase("JZ0D5") == 0)
                        {
                            isConnectionError = true;
                        }
                    }

                    if (isConnectionError)
                    {
                        // connection error, but not necessarily logon error.
                        throw new DBException("CRC00000200", "", JDBInterfaceResources
                                .getFactory(), "LogonError", sqlException, sqlException);
                    }

                    if (loadedConnectionStringFromFileWithUserIdAndOrPassword)
                    {
                        throw new DBException("CRC00000201", "", DatabaseConnectorResources
                                .getFactory(), "IncorrectConnectionStringInConfigFile");
                    }

                    throw new JDBCLogonFailedException("CRC00000202", "Logon Failure",
                            DatabaseConnectorResources.getFactory(), "LogonError",
                            sqlException.getLocalizedMessage(), sqlException);
                }
                catch (Throwable throwable)
                {
                    throw new DBException("CRC00000203", "", DatabaseConnectorResources
                            .getFactory(), "UnexpectedDatabaseConnectorError", throwable);
                }
                if (this.connection == null)
                {
                    throw new DBException("CRC00000204", "", DatabaseConnectorResources
                            .getFactory(), "UnexpectedDatabaseConnectorError");
                }

                // Apache Derby: keep cursors open over commit, otherwise a
                // CallableStatement is closed as soon as connection.commit() is called
                if (connection.getMetaData().getDatabaseProductName().startsWith("Apache Derby"))
                {
                    this.connection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
                }
            }

            // Get metadata for the data source
            DatabaseMetaData databaseMetaData = this.connection.getMetaData();

            if (databaseMetaData == null)
            {
                throw new DBException("CRC00000205", "", DatabaseConnectorResources
                        .getFactory(), "UnexpectedDatabaseConnectorError");
            }

            // Get the ServerDriverType for the JDBC driver
            this.vendorJDBCDriverName = databaseMetaData.getDriverName();
            this.serverDriverType = ServerDriverType.getServerDriverType(this.vendorJDBCDriverName,
                    databaseMetaData.getDatabaseProductVersion());

            // generic JDBC support
            if (this.serverDriverType == ServerDriverType.UNKNOWN)
            {
                String driverClassName = this.logonInfo.driverClassName;
                if (driverClassName != null)
                {
                    this.serverDriverType = JDBCGenricConfig
                            .getServerDriverTypeByDriverClassName(driverClassName);
                    setQuoteIdentifierOnOff(JDBCGenricConfig.isQuoteIdentifierOnOff(driverClassName));
                }
            }

            // with DB2, we must explicitly turn off
            // implicit transaction management by auto commit
            if (this.serverDriverType.isIBMDB2())
            {
                this.connection.setAutoCommit(false);
            }

            this.quoteString = this.connection.getMetaData().getIdentifierQuoteString();

            // Sybase: use " " as the quote string
            if (this.serverDriverType.isSybase())
            {
                this.quoteString = " ";
            }

            // Initialize Query Builder
            this.InitializeQueryTargets();
            this.InitializeExtendableOptions();

            // The password is cleared from the connection string before it is logged.
            if (logger.isInfoEnabled())
                logger.info("Connection Opened "
                        + JDBCLogonInfo.clearPasswordInConnectionString(
                                this.logonInfo.jdbcConnectionString, true));

            return;

        }
        catch (SQLException sqlException)
        {
            throw new JDBCLogonFailedException("CRC00000206", "", JDBInterfaceResources
                    .getFactory(), "LogonError", sqlException.getMessage());
        }

    }

    /**
     * Builds fallback URLs for the Derby embedded driver; for every other driver it returns null.
     */
    private List<String> getAlternativeURLs(String url, String driverClassName)
    {
        if (!driverClassName.equals("org.apache.derby.jdbc.EmbeddedDriver"))
        {
            return null;
        }

        List<String> alternativeUrls = null;
        // Example: "jdbc:derby:jar:(C:/lib/db.jar)sample" becomes "jdbc:derby:classpath:sample".
        // The regex is greedy up to the last ")".
        if (url.indexOf(":jar:") != -1)
        {
            // jdbc:derby:jar:(path\derby.jar)
            // jdbc:derby:classpath:
            alternativeUrls = new ArrayList<String>();
            String newUrl = url.replaceFirst(":jar:\\(.*\\)", ":classpath:");
            alternativeUrls.add(newUrl);
        }
        else
        {
            // jdbc:derby:d:\path\DBFile
            // jdbc:derby:directory:DBFile
            int seperatorIndex = Math.max(url.lastIndexOf('\\'), url.lastIndexOf('/'));

            assert (seperatorIndex < url.length());

            if (seperatorIndex != -1)
            {
                alternativeUrls = new ArrayList<String>();
                // jdbc:derby:classpath:
                String newUrl = "jdbc:derby:classpath:"
                        + url.substring(seperatorIndex + 1, url.length());
                alternativeUrls.add(newUrl);
                // jdbc:derby:directory:
                newUrl = "jdbc:derby:directory:"
                        + url.substring(seperatorIndex + 1, url.length());
                alternativeUrls.add(newUrl);
            }
        }

        return alternativeUrls;
    }

    /**
     * Reads a debug DSN file of "name==value" lines. Lines starting with "//", "#" or "[" are
     * skipped. The first line whose name equals jndiName (ignoring case) returns its value as a
     * connection string. A line whose name contains "weblogic" sets a JNDI provider URL, which is
     * used for a lookup only when no name matched. A missing file or any exception gives null.
     */
    private Object GetConnectionObject(String jndiName, String dsnFileName)
    {
        Object retObj = null;

        String webLogicJNDIURL = null;
        File fh = null;
        BufferedReader buffR = null;
        FileInputStream fs = null;
        InputStreamReader fis = null;

        try
        {
            fh = new File(dsnFileName);
            if (fh.exists())
            {
                fs = new FileInputStream(fh);
                fis = new InputStreamReader(fs);
                buffR = new BufferedReader(fis);
                String readLine = buffR.readLine();

                while (readLine != null)
                {
                    // check for comment char
                    if (!readLine.startsWith("//") && !readLine.startsWith("#")
                            && !readLine.startsWith("[") && readLine.indexOf("==") != -1)
                    {
                        // tokenize
                        String[] val = StringUtil.split(readLine, "==");
                        if (val[0] != null)
                        {
                            if (val[0].toLowerCase(Locale.ENGLISH).indexOf("websphere") != -1)
                            {

                            }
                        }
                        // check for Weblogic url
                        if (val[0] != null && val[0].toLowerCase(Locale.ENGLISH).indexOf("weblogic") != -1)
                        {
                            webLogicJNDIURL = val[1];
                        }
                        // loop thru to find matching JNDI name
                        if (val[0] != null && val[0].equalsIgnoreCase(jndiName))
                        {
                            retObj = val[1];
                            if (logger.isInfoEnabled())
                            {
                                logger.info("Logon: Connecting to database using JDBC "
                                        + "connection from DSN file DSN Name=" + val[0] + "...");
                            }
                            break;
                        }
                    }

                    readLine = buffR.readLine();
                }

                if (retObj == null)
                {
                    // look the datasource up on the WebLogic JNDI server, if one is given
                    InitialContext ctx = null;
                    if (webLogicJNDIURL != null)
                    {
                        Hashtable<String, String> env = new Hashtable<String, String>();
                        env.put("java.naming.factory.initial",
                                "weblogic.jndi.WLInitialContextFactory");
                        env.put("java.naming.provider.url", webLogicJNDIURL);

                        try
                        {
                            ctx = new InitialContext(env);
                        }
                        catch (NamingException exp)
                        {
                            logger.error(exp.getLocalizedMessage(), exp);
                        }
                        try
                        {
                            retObj = ctx.lookup(jndiName); // attempt 1
                            if (logger.isInfoEnabled())
                            {
                                logger.info("Logon: Connecting to database using WebLogic "
                                        + "JNDI server on " + webLogicJNDIURL + "...");
                            }

                        }
                        catch (NamingException exp)
                        {
                            retObj = null;
                        }
                        try
                        {
                            ctx.close();
                        }
                        catch (Exception exp)
                        {
                            retObj = null;
                        }
                    }

                } // datasource obj is null

            }
            else
            {
                retObj = null;
            }

        }

        catch (Exception exp)
        {
            retObj = null;
        }
        finally
        {
            try
            {
                if (buffR != null)
                {
                    buffR.close();
                }
                if (fis != null)
                {
                    fis.close();
                }
                if (fs != null)
                {
                    fs.close();
                }
                if (fh != null)
                {
                    fh = null;
                }
            }
            catch (Exception e)
            {
                retObj = null;
            }
        }
        return retObj;
    }

    /**
     * Loads the jdbc driver class if it exists on the classpath of the system and
     * instantiates it. This method returns the instance created.
     * 
     * @throws DBException
     */
    private Driver LoadJDBCDriver() throws DBException
    {
        Driver vendorDriver = null;
        try
        {
            Class<?> driverClass = null;
            try
            {
                // load through the class jail first
                driverClass = ClassJail.getDefault().loadClass(this.logonInfo.driverClassName);
            }
            catch (ClassNotFoundException exp)
            {
                driverClass = Class.forName(this.logonInfo.driverClassName);
            }

            Object object = driverClass.newInstance();
            if (object == null)
            {
                throw new DBException("CRC00000207", "", DatabaseConnectorResources
                        .getFactory(), "JdbcDriverClassNotFound");
            }

            if (!(object instanceof Driver))
            {
                throw new DBException("CRC00000208", "", DatabaseConnectorResources
                        .getFactory(), "WrongDriverClass");
            }
            vendorDriver = (Driver) object;

            return vendorDriver;
        }
        catch (ClassNotFoundException classNotFoundException)
        {
            throw new DBException("CRC00000209", "", DatabaseConnectorResources.getFactory(),
                    "JdbcDriverNotFound", this.logonInfo.driverClassName, classNotFoundException);
        }
        catch (IllegalAccessException illegalAccessException)
        {
            throw new DBException("CRC00000210", "", DatabaseConnectorResources.getFactory(),
                    "JdbcDriverNotAccessible", this.logonInfo.driverClassName,
                    illegalAccessException);
        }
        catch (InstantiationException instantiationException)
        {
            throw new DBException("CRC00000211", "", DatabaseConnectorResources.getFactory(),
                    "JdbcDriverNotInstantiated", this.logonInfo.driverClassName,
                    instantiationException);
        }
    }

    /**
     * Close this JDBC connection. If the close fails, the error is logged.
     * 
     * @see com.torvevia.reports.jdbinterface.connection.IConnection#Close
     */
    public void Close()
    {
        if (this.connection == null)
        {
            return;
        }

        // Errors while closing are only logged, never thrown.
        try
        {
            try
            {
                if (!this.connection.getAutoCommit())
                {
                    this.connection.commit();
                }
            }
            finally
            {
                this.connection.close();
            }

            if (logger.isInfoEnabled())
                logger.info("Connection Closed "
                        + JDBCLogonInfo.clearPasswordInConnectionString(
                                this.logonInfo.jdbcConnectionString, true));

        }
        catch (SQLException sqlException)
        {
            logger.error(sqlException.getLocalizedMessage(), sqlException);
            return;
        }
        finally
        {
            // in all cases, we want to null this.connection
            this.connection = null;
        }
    }

    /**
     * Compare the logon options of this connection with the logon options of the given
     * connection. If they match, return true otherwise return false.
     * 
     * Since a null value is equivalent to an empty string within this class, we will
     * treat null and empty as the same by using CompareLogonPropertyString().
     * 
     * @see com.torvevia.reports.jdbinterface.connection.IConnection#Matches
     */
    public boolean Matches(IConnection otherConnection, boolean matchAuthentications)
            throws DBException
    {

        if (otherConnection instanceof JDBCConnection)
        {
            JDBCConnection otherJDBCConnection = (JDBCConnection) otherConnection;

            // Process logon info to fill in default values if needed.
            this.logonInfo.processLogonInfo();
            otherJDBCConnection.logonInfo.processLogonInfo();

            // compare authentication information only when requested
            if (matchAuthentications)
            {
                if (!this.logonInfo.password.equals(otherJDBCConnection.logonInfo.password))
                {
                    return false;
                }

                if (!CompareLogonPropertyString(this.logonInfo.userID,
                        otherJDBCConnection.logonInfo.userID))
                {
                    return false;
                }

                if (!CompareLogonPropertyString(this.logonInfo.jndiUserName,
                        otherJDBCConnection.logonInfo.jndiUserName))
                {
                    return false;
                }
            }

            if (!CompareLogonPropertyString(this.logonInfo.connectionString,
                    otherJDBCConnection.logonInfo.connectionString))
            {
                return false;
            }

            if (!CompareLogonPropertyString(this.logonInfo.database,
                    otherJDBCConnection.logonInfo.database))
            {
                return false;
            }

            if (this.logonInfo.useConnectionName != otherJDBCConnection.logonInfo.useConnectionName)
            {
                return false;
            }

            // Because && binds tighter than ||, this is true either when this connection uses a
            // non-empty connection string directly, or when both JNDI names match, with null and
            // "" counted as equal.
            if (!this.logonInfo.useConnectionName
                    && (this.logonInfo.connectionString != null)
                    && (this.logonInfo.connectionString.length() != 0)
                    || CompareLogonPropertyString(this.logonInfo.jndiName,
                            otherJDBCConnection.logonInfo.jndiName))
            {
                return true;
            }

            return false;

        }

        return false;
    }

    /**
     * Compares two JDBC logon properties, where at least one of the logon properties may
     * be null.
     * 
     * @param string1 the first string
     * @param string2 the second string
     * @return true if string1 equals string2.
     */
    private boolean CompareLogonPropertyString(String string1, String string2)
    {
        if (string1 == null)
        {
            string1 = "";
        }

        if (string2 == null)
        {
            string2 = "";
        }

        return string1.equals(string2);
    }

    /**
     * Return the name to be used in the status line for this connection
     * 
     * @return the alias for this connection
     * @see com.torvevia.reports.jdbinterface.connection.IConnection#GetAlias
     */
    public String GetAlias()
    {
        return this.connectionAlias;
    }

    /**
     * Save the alias for this connection
     * 
     * @param alias the alias for the connection.
     * @see com.torvevia.reports.jdbinterface.connection.IConnection#SetAlias
     */
    public void SetAlias(String alias)
    {
        this.connectionAlias = alias;
    }

    /**
     * This method creates and returns the query definition associated with this
     * connection.
     * 
     * @see com.torvevia.reports.jdbinterface.connection.IConnection#GetQueryDefinition
     */
    public IQueryDefinition GetQueryDefinition()
    {
        return new JDBCQueryDefinition(this);
    }

    /**
     * Return the QueryBuilder driver associated with this connection.
     * <p>
     * This QueryBuilder is tailored for this connection.
     * 
     * @return the QueryBuilder to be used to build a query.
     */
    public QueryBuilder GetQueryBuilder()
    {
        if (this.queryTarget == null || this.defaultQueryTarget == null
                || this.extendableOptions == null)
        {
            CrystalAssert.ASSERT(false);
        }

        return new QueryBuilder(this.queryTarget.toString(), this.defaultQueryTarget.toString(),
                this.extendableOptions);
    }

    /**
     * Get the DatabaseMetaData associated with this JDBC connection.
     * 
     * @return the DatabaseMetaData associated with this connection.
     * @throws SQLException
     */
    public DatabaseMetaData GetDatabaseMetaData() throws SQLException
    {
        return this.connection.getMetaData();
    }

    /**
     * Used to determine the type of JDBC driver to which the report is connected.
     * 
     * @return the type of vendor JDBC driver.
     * @see com.torvevia.reports.jdbinterface.common.ServerDriverType
     */
    public ServerDriverType GetVendorJDBCDriverType()
    {
        return this.serverDriverType;
    }

    /**
     * Creates a Statement object for sending SQL statements to the database.
     * 
     * @throws SQLException
     */
    public Statement CreateStatement() throws SQLException
    {
        return this.connection.createStatement();
    }

    /**
     * Creates a PreparedStatement object for sending parameterized SQL statements to the
     * database.
     * 
     * @throws SQLException
     */
    public PreparedStatement PrepareStatement(String sqlStatement) throws SQLException
    {
        return this.connection.prepareStatement(sqlStatement);
    }

    /**
     * Creates a CallableStatement object for calling database stored procedures.
     */
    public CallableStatement PrepareCall(String sqlStatement) throws SQLException
    {
        return this.connection.prepareCall(sqlStatement);
    }

    private TableNode BuildStoredProcTableNodeFromSchemaInfo(ResultSet schemaRS,
            String[] qualifiers) throws DBException
    {
        boolean isStoredProc = true;
        boolean isUDT = false;
        ITable newTable = BuildTableFromSchemaInfo(schemaRS, isStoredProc, isUDT);
        TableNode newTableNode = new TableNode();
        newTableNode.name = newTable.getInfo().m_Name; // untainted
        newTableNode.qualifiedName = newTable.getInfo().m_QualifiedName;
        // When no qualifiers are passed, they are derived by parsing the table's qualified name.
        if (qualifiers == null || qualifiers.equals(""))
        {
            JDBCTableNameParts parts = JDBCTableNameParts.parseQualifierName(this, newTable
                    .getInfo().m_QualifiedName);
            newTableNode.qualifiers = parts.makeTableQualifierList();
        }
        else
        {
            newTableNode.qualifiers = qualifiers;
        }
        newTableNode.nodeType = TableNodeType.Table;
        newTableNode.nodeObj = newTable;
        return newTableNode;
    }

    private TableNode BuildUDTTableNodeFromSchemaInfo(ResultSet schemaRS, String[] qualifiers)
            throws DBException
    {

        boolean isStoredProc = false;
        boolean isUDT = true;
        ITable newTable = BuildTableFromSchemaInfo(schemaRS, isStoredProc, isUDT);
        TableNode newTableNode = new TableNode();
        newTableNode.name = newTable.getInfo().m_Name; // untainted
        newTableNode.qualifiedName = newTable.getInfo().m_QualifiedName;
        if (qualifiers == null || qualifiers.equals(""))
        {
            JDBCTableNameParts parts = JDBCTableNameParts.parseQualifierName(this, newTable
                    .getInfo().m_QualifiedName);
            newTableNode.qualifiers = parts.makeTableQualifierList();
        }
        else
        {
            newTableNode.qualifiers = qualifiers;
        }
        newTableNode.nodeType = TableNodeType.Table;
        newTableNode.nodeObj = newTable;
        return newTableNode;
    }

    private TableNode BuildTableTableNodeFromSchemaInfo(ResultSet schemaRS, String[] qualifiers)
            throws DBException
    {
        boolean isStoredProc = false;
        boolean isUDT = false;
        ITable newTable = BuildTableFromSchemaInfo(schemaRS, isStoredProc, isUDT);
        TableNode newTableNode = new TableNode();
        newTableNode.name = newTable.getInfo().m_Name; // untainted
        newTableNode.qualifiedName = newTable.getInfo().m_QualifiedName;
        if (qualifiers == null || qualifiers.equals(""))
        {
            JDBCTableNameParts parts = JDBCTableNameParts.parseQualifierName(this, newTable
                    .getInfo().m_QualifiedName);
            newTableNode.qualifiers = parts.makeTableQualifierList();
        }
        else
        {
            newTableNode.qualifiers = qualifiers;
        }
        newTableNode.nodeType = TableNodeType.Table;
        newTableNode.nodeObj = newTable;
        return newTableNode;
    }

    /**
     * Builds a table from the current row of a tables, procedures or UDTs result set.
     * 
     * @throws DBException
     */

    private JDBCTable BuildTableFromSchemaInfo(ResultSet schemaRS, boolean isStoredProcedure,
            boolean isUDT) throws DBException
    {

        String catalogName = null; // Nullable
        String schemaName = null; // Nullable
        String tableName = null; // Can't be null
        String tableTypeName = null; // untainted-nullable
        String tableRemarks = null; // Nullable

        try
        {
            // Column positions follow the JDBC metadata result sets. getTables gives catalog,
            // schema, name, type and remarks in columns 1 to 5. getProcedures has remarks in
            // column 7, and getUDTs has remarks in column 6.
            catalogName = schemaRS.getString(1); // untainted
            schemaName = schemaRS.getString(2); // untainted
            tableName = schemaRS.getString(3);

            if (isStoredProcedure)
            {
                tableRemarks = schemaRS.getString(7); // untainted
            }
            else if (isUDT)
            {
                tableRemarks = schemaRS.getString(6); // untainted
            }
            else
            {
                tableTypeName = schemaRS.getString(4); // untainted-nullable
                tableRemarks = schemaRS.getString(5); // untainted
            }

        }
        catch (SQLException sqlException)
        {
            throw new DBException("CRC00000212", "", DatabaseConnectorResources.getFactory(),
                    "Failed to retrieve table information. ", sqlException);
        }

        // If no table name was supplied then the driver doesn't know what it's doing.
        if ((tableName == null) || (tableName.length() == 0))
        {
            throw new DBException("CRC00000213", "", DatabaseConnectorResources.getFactory(),
                    "Failed to retrieve table information. ");
        }

        // Build a TableInfo structure which describes the table.
        TableType tableType = null;

        // Do not check table type name if this is either a
        // stored procedure or a UDT
        if (isStoredProcedure)
        {
            tableType = TableType.storedProc;
        }
        else if (isUDT)
        {
            tableType = TableType.baseTable;
        }
        else
        {
            tableType = JDBCTable.TableTypeNameMap.get(tableTypeName);
        }

        // Unknown table type names, and null ones, map to baseTable.
        if (tableType == null)
        {
            // map everything else to baseTable type
            tableType = TableType.baseTable;
        }

        TableInfo tableInfo = new TableInfo();
        tableInfo.m_Name = tableName;
        tableInfo.m_QualifiedName = JDBCTableNameParts.makeQualifiedTableName(this, catalogName,
                schemaName, tableName);
        tableInfo.m_Qualifiers = JDBCTableNameParts.makeTableQualifierList(catalogName, schemaName);
        tableInfo.m_Description = tableRemarks;
        tableInfo.m_Type = tableType;
        tableInfo.m_IsLinkable = true;
        tableInfo.m_Alias = this.GetValidTableAlias(tableName);

        // Construct the table object
        return new JDBCTable(this, tableInfo);
    }

    /**
     * Builds a sibling-linked list of catalog nodes. When a database is set in the logon info,
     * only the catalog matching it (ignoring case) is listed.
     */
    private TableList GetCatalogNodes() throws DBException
    {
        TableNode headTableNode = null;
        TableNode tailTableNode = null;
        try
        {
            DatabaseMetaData databaseMetaData = this.connection.getMetaData();
            ResultSet catalogsResultSet = databaseMetaData.getCatalogs();
            try
            {
            // If the user specified a catalog, only that catalog is listed.
            String catalogSpecified = this.logonInfo.database;
            boolean specifyCatalog = ((catalogSpecified != null) && (catalogSpecified
                    .length() != 0));

            while (catalogsResultSet.next())
            {
                String catalogName = catalogsResultSet.getString(1); // untainted

                if (!specifyCatalog || (specifyCatalog && catalogSpecified.compareToIgnoreCase(catalogName) == 0))
                {
                    TableNode newTableNode = new TableNode();
                    newTableNode.name = catalogName; // untainted
                    newTableNode.qualifiedName = catalogName;
                    newTableNode.nodeType = TableNodeType.Qualifier;

                    if (headTableNode == null)
                    {
                        headTableNode = newTableNode;
                    }
                    else
                    {
                        tailTableNode.sibling = newTableNode;
                    }

                    tailTableNode = newTableNode;
                }
            }
            }
            finally
            {
                catalogsResultSet.close();
            }
        }
        catch (SQLException sqlException)
        {
            throw new DBException("CRC00000215", "", DatabaseConnectorResources.getFactory(),
                    "Failed to get catalogs. ", sqlException);
        }
        return new TableList(headTableNode, tailTableNode);
    }

    /**
     * Returns the catalogs.
     * 
     * @return the catalogs.
     * @throws DBException
     */
    public List<String> GetCatalogs() throws DBException
    {
        List<String> catalogs = new ArrayList<String>();
        try
        {
            DatabaseMetaData databaseMetaData = this.connection.getMetaData();
            ResultSet catalogsResultSet = databaseMetaData.getCatalogs();
            try
            {
                while (catalogsResultSet.next())
                {
                    String catalogName = catalogsResultSet.getString(1); // untainted
                    catalogs.add(catalogName);
                }
            }
            finally
            {
                catalogsResultSet.close();
            }
        }
        catch (SQLException sqlException)
        {
            throw new DBException("CRC00000216", "", DatabaseConnectorResources.getFactory(),
                    "Failed to get catalogs. ", sqlException);
        }

        return catalogs;
    }

    /**
     * Prepare table types
     * 
     * @param options options used to pompt what table types should be included in the
     *            schema
     * @return table types array
     */
    private String[] getTableTypesToFetch(FetchTableOptions options)
    {
        Vector<String> tableTypes = new Vector<String>(10, 10);
        // start checking options and
        if (options.includeBaseTables)
        {
            tableTypes.add("TABLE");
        }
        if (options.includeViews)
        {
            tableTypes.add("VIEW");
        }
        if (options.includeSystemTables)
        {
            tableTypes.add("SYSTEM TABLE");
        }
        if (options.includeSynonyms)
        {
            tableTypes.add("SYNONYM");
        }
        if (options.includeAliases)
        {
            tableTypes.add("ALIAS");
        }

        // For Derby, types the database does not report are dropped from the request. If the
        // supported types cannot be read, the list is kept as is.
        if (this.serverDriverType.isDerby())
        {
            HashSet<String> supportedTableTypes = this.getSupportedTableTypes();
            for (int i = 0; i < tableTypes.size(); i++)
            {
                if (supportedTableTypes != null
                        && !supportedTableTypes.contains(tableTypes.get(i)))
                {
                    tableTypes.remove(i);
                }
            }
        }
        // return the array only if there's smth there or return null
        if (tableTypes.size() == 0)
        {
            return null;
        }
        return tableTypes.toArray(new String[0]);
    }

    /**
     * For Derby, only get the table that having supported table types
     * 
     * @return supported table types
     */
    private HashSet<String> getSupportedTableTypes()
    {
        ResultSet result;
        try
        {
            result = this.connection.getMetaData().getTableTypes();
            HashSet<String> dbTableTypes = new HashSet<String>();
            while (result.next())
            {
                dbTableTypes.add(result.getString("TABLE_TYPE"));
            }
            result.close();
            return dbTableTypes;
        }
        catch (SQLException e)
        {
            logger.warn("Failed to get list of supported table types.");
        }
        return null;
    }

    /**
     * Returns the table nodes below the given parent node.
     */
    public TableNode GetTables(TableNode parent, FetchTableOptions fetchOptions)
            throws DBException
    {
        TableList tables = new TableList();
        String[] qualifiers = parent.qualifiers;
        // if the fetchOptions is null, set it as a new fetch option
        if (fetchOptions == null)
        { // just default here
            fetchOptions = new FetchTableOptions();
        }
        // get the table types for the specific fetch
        String[] tableTypes = this.getTableTypesToFetch(fetchOptions);
        // check if a table name is required to match
        String wantToMatchTableName = null;
        // matchTableName and matchOwnerName must be non-null. An empty string means no filter.
        if (fetchOptions.matchTableName.length() != 0)
        {
            wantToMatchTableName = fetchOptions.matchTableName;
        }
        // check if the owner is required to match
        String wantToMatchOwnerName = null;
        if (fetchOptions.matchOwnerName.length() != 0)
        {
            wantToMatchOwnerName = fetchOptions.matchOwnerName;
        }
        try
        {

            ResultSet rsTables = null;
            ResultSet rsProcedures = null;
            ResultSet rsUDTs = null;

            String catalogName = null;
            String schemaName = null;

            DatabaseMetaData databaseMetaData = this.connection.getMetaData();
            // parsing qualifiers
            if (qualifiers == null || qualifiers.length == 0 || qualifiers[0].equals(""))
            {
                catalogName = ""; // If the catalog is an empty string, that means
                // retrieve those without a catalog
                schemaName = wantToMatchOwnerName;
                if (schemaName == null)
                    schemaName = ""; // If the schema is an empty string, that
                // means retrieve those without a schema

                if (databaseMetaData.supportsCatalogsInDataManipulation())
                {
                    tables.addToList(this.GetCatalogNodes());
                }
                else if (databaseMetaData.supportsSchemasInDataManipulation())
                {
                    tables.addToList(this.GetSchemas(catalogName, wantToMatchOwnerName));
                }
                else
                {
                    // We should support either catalogs or schemas in DB Expert
                    CrystalAssert.ASSERT(false);
                    tables.addToList(this.GetSchemas(catalogName, wantToMatchOwnerName));
                }
            }
            else
            {

                if (parent.nodeType == TableNodeType.Qualifier)
                {
                    JDBCTableNameParts parts = JDBCTableNameParts.parseQualifierName(this,
                            qualifiers);
                    catalogName = parts.getCatalogName();
                    schemaName = parts.getSchemaName();
                    if ((parts.getTableName() != null) && (parts.getTableName() != ""))
                    {
                        wantToMatchTableName = parts.getTableName();
                    }
                    if (databaseMetaData.supportsSchemasInDataManipulation()
                            && ((schemaName == null) || (schemaName.equals(""))))
                    {
                        tables.addToList(this.GetSchemas(catalogName, wantToMatchOwnerName));
                    }

                    // A catalog with no schema gets schema "" for the metadata calls below.
                    if (catalogName == null && schemaName != null)
                    {
                        catalogName = null;
                    }
                    else if (catalogName != null && schemaName == null)
                    {
                        schemaName = "";
                    }
                }
                else
                {
                    JDBCTableNameParts parts = JDBCTableNameParts.parseQualifiedTableName(this,
                            qualifiers);
                    catalogName = parts.getCatalogName();
                    schemaName = parts.getSchemaName();
                    if ((parts.getTableName() != null) && (parts.getTableName().length() != 0))
                    {
                        wantToMatchTableName = parts.getTableName();
                    }

                    // Oracle: the parsed table name may still contain a "owner." prefix;
                    // split it off into the catalog name.
                    if (this.serverDriverType.isOracle() && (null != wantToMatchTableName))
                    {
                        if (wantToMatchTableName.indexOf(".") > 0)
                        {
                            catalogName = wantToMatchTableName.substring(0, wantToMatchTableName
                                    .indexOf("."));
                            wantToMatchTableName = wantToMatchTableName
                                    .substring(wantToMatchTableName.indexOf(".") + 1);
                        }
                    }
                }
            }

            // Sets catalog according above logic.
            String oldCatalog = "";
            boolean needResetCatalog = false;
            // For SQL Server 2005 the connection catalog is switched to the requested one so the
            // metadata calls see it, and it is restored at the end. Metadata is fetched again
            // after the switch.
            if (this.serverDriverType == ServerDriverType.SQLSERVER2005)
            {
                oldCatalog = this.connection.getCatalog();
                needResetCatalog = ((oldCatalog == null) || ("".equalsIgnoreCase(catalogName) == false && (oldCatalog
                        .equalsIgnoreCase(catalogName) == false)));
                if (needResetCatalog)
                {
                    this.connection.setCatalog(catalogName);
                    databaseMetaData = this.connection.getMetaData();
                }
            }

            // Get all the tables, views, and synonyms. Each iteration of the
            // resulting ResultSet represents one table where the wantToMatchTableName
            // corresponds to the JDBC "table name" pattern.
            rsTables = databaseMetaData.getTables(catalogName, schemaName,
                    wantToMatchTableName, tableTypes);
            // each table that is found will be constructed accordingly.

            while (rsTables.next())
            {
                tables.addNode(this.BuildTableTableNodeFromSchemaInfo(rsTables, qualifiers));
            }

            // Close resources before continuing with stored procedures
            rsTables.close();

            // List Stored Procedures (not for Netezza)
            if (fetchOptions.includeStoredProcedures
                    && databaseMetaData.supportsStoredProcedures()
                    && !this.serverDriverType.isNetezza())
            {
                // MySQL: use "%" as the procedure name pattern when none is given
                if (this.serverDriverType.isMySQL() && wantToMatchTableName == null)
                {
                    wantToMatchTableName = "%";
                }

                rsProcedures = databaseMetaData.getProcedures(catalogName, schemaName,
                        wantToMatchTableName);

                if (rsProcedures.next())
                {
                    do
                    {
                        tables.addNode(this.BuildStoredProcTableNodeFromSchemaInfo(
                                rsProcedures, qualifiers));
                    }
                    while (rsProcedures.next());
                }
                else
                {
                    // Support for procedure grouping numbers ("name;number")
                    int indexOfGroupNum = 0;
                    if (wantToMatchTableName != null)
                    {
                        indexOfGroupNum = wantToMatchTableName.indexOf(";");
                    }
                    if ((indexOfGroupNum) > 0)
                    {
                        // Lets verify if the procedure name is exactly what the user is
                        // requesting.

                        // Close Current ResultSet
                        rsProcedures.close();

                        String tempProcNamePattern = wantToMatchTableName.substring(0,
                                indexOfGroupNum);
                        tempProcNamePattern = tempProcNamePattern.concat("%");
                        rsProcedures = databaseMetaData.getProcedures(catalogName, schemaName,
                                tempProcNamePattern);
                        String tempProcName;
                        // Continue lookup of procedure
                        while (rsProcedures.next())
                        {

                            tempProcName = rsProcedures
                                    .getString("PROCEDURE_NAME");
                            if (tempProcName.equalsIgnoreCase(wantToMatchTableName))
                            {
                                TableNode tn = this.BuildStoredProcTableNodeFromSchemaInfo(
                                        rsProcedures, qualifiers);
                                tables.addNode(tn);
                                break;
                            }
                        }
                    }
                }

                // Close resources before continuing with UDT
                rsProcedures.close();
            }

            try
            {
                // List UDTs (not for Netezza)
                if (!this.serverDriverType.isNetezza())
                {
                    rsUDTs = databaseMetaData.getUDTs(catalogName, schemaName,
                            wantToMatchTableName, null);
                    while (rsUDTs.next())
                    {
                        tables.addNode(this.BuildUDTTableNodeFromSchemaInfo(rsUDTs, qualifiers));
                    }
                }
            }
            catch (SQLException e)
            {
                // ignore and continue, except for DB2 errors other than -551
                if (this.serverDriverType.isIBMDB2() && e.getErrorCode() != -551)
                {
                    throw e;
                }
                logger.log(Priority.DEBUG, "Allowing exception pass through: " + e.getMessage());
            }
            // an AbstractMethodError from getUDTs is only tolerated for DB2
            catch (AbstractMethodError e)
            {
                if (!this.serverDriverType.isIBMDB2())
                {
                    throw e;
                }
                logger.log(Priority.DEBUG, "Allowing exception pass through: " + e.getMessage());
            }
            finally
            {
                if (rsUDTs != null)
                {
                    rsUDTs.close();
                }
            }

            // Return to orginal catalog
            if (needResetCatalog)
            {
                this.connection.setCatalog(oldCatalog);
            }
        }
        catch (SQLException e)
        {
            throw new DBException("CRC00000217", "", DatabaseConnectorResources.getFactory(),
                    "Failed to get tables. ", e);
        }
        return tables.headNode;
    }

    /**
     * Return all the schemas, given the catalog name and the schema name
     * 
     * @param catalogName, in schemas
     * @param schemaName
     * @return the schemas
     * @throws DBException
     */
    private TableList GetSchemas(String catalogName, String schemaName) throws DBException
    {
        TableNode headTableNode = null;
        TableNode tailTableNode = null;
        if (schemaName == null)
        {
            schemaName = "";
        }
        try
        {
            DatabaseMetaData databaseMetaData = this.connection.getMetaData();
            ResultSet schemasResultSet = databaseMetaData.getSchemas();
            try
            {

            while (schemasResultSet.next())
            {
                String schemaNameFound = schemasResultSet.getString(1); // untainted
                // The Crystal user can specify the schema name
                // so if the user did specify a schema name we need
                // to check if the found schemaName matches.
                if (schemaName.equalsIgnoreCase(schemaNameFound) || schemaName.equals(""))
                {
                    TableNode newTableNode = new TableNode();
                    newTableNode.name = schemaNameFound; // untainted
                    newTableNode.qualifiers = JDBCTableNameParts.makeTableQualifierList(
                            catalogName, schemaNameFound);

                    newTableNode.nodeType = TableNodeType.Qualifier;

                    if (headTableNode == null)
                    {
                        headTableNode = newTableNode;
                    }
                    else
                    {
                        tailTableNode.sibling = newTableNode;
                    }

                    tailTableNode = newTableNode;
                }
            }
            }
            finally
            {
                schemasResultSet.close();
            }
        }
        catch (SQLException sqlException)
        {
            throw new DBException("CRC00000218", "", DatabaseConnectorResources.getFactory(),
                    "Failed to get schemas. ", sqlException);
        }

        return new TableList(headTableNode, tailTableNode);
    }

    /**
     * Setup the QueryBuilder target and default target.
     * 
     * @throws DBException
     */
    private void InitializeQueryTargets() throws DBException
    {
        StringBuffer target = new StringBuffer();
        StringBuffer defaultTarget = new StringBuffer();

        try
        {
            DatabaseMetaData metaData = this.connection.getMetaData();

            target.append(this.vendorJDBCDriverName);

            // User used JDBC-ODBC bridge.
            // This assumes that the driver name starts with JDBC-ODBC Bridge
            if (this.vendorJDBCDriverName.startsWith("JDBC-ODBC Bridge")
                    && ((this.vendorJDBCDriverName.length() - 5) > 18))
            {
                target.delete(0, target.length());
                target.append(this.vendorJDBCDriverName.substring(18, (this.vendorJDBCDriverName
                        .length() - 1)));
            }

            if (this.vendorJDBCDriverName.length() == 0)
            {
                // This value is used by the XML-QueryDefs-schema.xsd so it can
                // never be empty.
                target.append("dummy");
            }

            // Get the database name
            String dbProductName = metaData.getDatabaseProductName();

            // The default target is chosen by database product name prefix, and unmatched products
            // get ODBC3Default.
            if (dbProductName.startsWith("Microsoft SQL Server"))
            {
                defaultTarget.append("ODBC3SQLServer");
            }
            // Some drivers return ACCESS as the database product name.
            else if (dbProductName.startsWith("ACCESS"))
            {
                defaultTarget.append("ODBC3Access");
            }
            // Sybase is mapped to the ODBC Sybase targets

            else if (dbProductName.startsWith("SQL Server")
                    || dbProductName.startsWith("Sybase SQL Server")
                    || dbProductName.startsWith("Adaptive Server Enterprise"))
            {
                // Sybase product versions starting with "11" get their own target.
                if (metaData.getDatabaseProductVersion().startsWith("11"))
                {
                    defaultTarget.append("ODBC3Sybase11");
                }
                else
                {
                    defaultTarget.append("ODBC3Sybase");
                }
            }
            else if (dbProductName.startsWith("Informix"))
            {
                defaultTarget.append("ODBC3Informix");
            }
            else if (dbProductName.startsWith("Oracle"))
            {
                String dbProductVersion = metaData.getDatabaseProductVersion();
                // Oracle 9, 10 and 11 share the ODBC3Oracle9 target; any other version uses
                // ODBC3Oracle.
                if (dbProductVersion.startsWith("Oracle9"))
                {
                    defaultTarget.append("ODBC3Oracle9");
                }
                else if (dbProductVersion.startsWith("Oracle Database 10")
                        || dbProductVersion.startsWith("Oracle Database 11"))
                {
                    defaultTarget.append("ODBC3Oracle9");
                }
                else
                {
                    defaultTarget.append("ODBC3Oracle");
                }
            }
            else if (dbProductName.startsWith("DB2"))
            {
                defaultTarget.append("ODBC3DB2");
            }
            else if (dbProductName.startsWith("MySQL"))
            {
                defaultTarget.append("ODBC3MySQL");
            }
            else
            {
                // This value is used by the XML-QueryDefs-schema.xsd so it can never be
                // empty.
                defaultTarget.append("ODBC3Default");
            }

        }
        catch (SQLException sqlException)
        {
            throw new DBException("CRC00000220", "", DatabaseConnectorResources.getFactory(),
                    "UnexpectedDatabaseConnectorError", sqlException);
        }

        this.queryTarget = target.toString();
        this.defaultQueryTarget = defaultTarget.toString();
    }

    /**
     * Returns the query target for this object's driver. See InitializeQueryTargets().
     * 
     * @return the query target for this object's driver.
     */
    public String GetQueryTarget()
    {
        if (this.queryTarget == null)
        {
            throw new IllegalStateException();
        }
        return this.queryTarget;
    }

    /**
     * Returns the default query target for this connection as a String.
     * 
     * @return the default query target for this connection as a String.
     */
    public String GetDefaultQueryTarget()
    {
        if (this.defaultQueryTarget == null)
        {
            throw new IllegalStateException();
        }
        return this.defaultQueryTarget;
    }

    /**
     * Determine the various options expected by the Query Builder. If any unexpected
     * exceptions occur, we throw an error.
     * 
     * @throws DBException
     */
    private void InitializeExtendableOptions() throws DBException
    {
        ExtendableOptions opts = new ExtendableOptions();

        try
        {
            DatabaseMetaData metaData = this.connection.getMetaData();

            String quoteString = metaData.getIdentifierQuoteString();

            opts.leftQuoteChar = quoteString;
            opts.rightQuoteChar = quoteString;

            // Identifier quotes use the raw driver quote string here, unaffected by the Sybase or
            // quote-off handling used by getQuoteString.
            opts.catalogSeparatorChar = metaData.getCatalogSeparator();
            opts.schemaSeparatorChar = null;

            if (metaData.isCatalogAtStart())
            {
                opts.qualifierLocation = QualifierLocation.qualifierAtStart;
            }
            else
            {
                opts.qualifierLocation = QualifierLocation.qualifierAtEnd;
            }

            // no qualifiers for Oracle
            String databaseProductName = metaData.getDatabaseProductName();
            // Product-specific overrides replace the catalog position reported by
            // isCatalogAtStart.
            if (databaseProductName.startsWith("Oracle"))
            {
                opts.qualifierLocation = QualifierLocation.noQualifier;
            }
            // qualifier at start for DB2
            else if (databaseProductName.startsWith("DB2"))
            {
                opts.qualifierLocation = QualifierLocation.qualifierAtStart;
            }
            else if (databaseProductName.startsWith("Apache Derby"))
            {
                opts.qualifierLocation = QualifierLocation.qualifierAtStart;
            }
            else if (databaseProductName.startsWith("XML"))
            {
                opts.qualifierLocation = QualifierLocation.qualifierAtStart;
            }
        }
        catch (SQLException sqlException)
        {
            throw new DBException("CRC00000221", "", DatabaseConnectorResources.getFactory(),
                    "UnexpectedDatabaseConnectorError", sqlException);
        }

        this.extendableOptions = opts;
    }

    /**
     * The ExtendableOptions require by the Query Builder. If any unexpected exceptions
     * occur, we throw an error.
     * 
     * @return the ExtendableOptions.
     */
    public ExtendableOptions GetExtendableOptions()
    {
        if (this.extendableOptions == null)
        {
            CrystalAssert.ASSERT(false);
        }

        return this.extendableOptions;
    }

    /**
     * Return a valid alias to use for the table name.
     * 
     * If we find an invalid character ('.', '{', '\\', etc...) we will replace
     * with the underscore character ('_').
     * 
     * @param proposedAlias the table name to be converted.
     * @return an valid alias to use for the table name.
     */

    public String GetValidTableAlias(String proposedAlias)
    {

        // Every invalid character is replaced with '_' throughout the string. Example: "dbo.my
        // table" becomes "dbo_my_table".
        final String INVALID_CHARS = ".:{}()@&$#^!*~|%\", \t\r\n-+></\\`";

        for (int i = 0; i < proposedAlias.length(); i++)
        {
            if (INVALID_CHARS.indexOf(proposedAlias.charAt(i)) != -1)
            {
                proposedAlias = proposedAlias.replace(proposedAlias.charAt(i), '_');

            }
        }

        return proposedAlias;
    }

    /**
     * This function accepts no parameters, and returns a map collection containing the
     * initial property value for the various properties which may be checked.
     * 
     * @return the connection capabilities
     * @see com.torvevia.reports.jdbinterface.connection.ConnectionProperty
     */
    public Map<ConnectionProperty, CrystalValue> GetConnectionCapabilities()
    {
        // create the map
        Map<ConnectionProperty, CrystalValue> connCapabilities = new HashMap<ConnectionProperty, CrystalValue>();

        CrystalValue crystalValue = null;

        try
        {
            // push down operations
            connCapabilities.put(ConnectionProperty.canPushDownSorting, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canPushDownGrouping, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canPushDownSelection, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canPushDownSelectIsNull, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canPushDownOrSelections, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canPushDownAggregation, BooleanValue.TRUE);

            connCapabilities.put(ConnectionProperty.expressionsSupported, BooleanValue.TRUE);

            connCapabilities.put(ConnectionProperty.canDoSelectDistinct, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canShowSqlQuery, BooleanValue.TRUE);

            connCapabilities.put(ConnectionProperty.canUseConnectionStrings, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canOpenDataFiles, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.fetchValuesSequentially, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canAttachToRowsets, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canExecuteCommand, BooleanValue.TRUE);
            connCapabilities.put(ConnectionProperty.canVerifyLightly, BooleanValue.TRUE);

            // apply inner joins before all other links
            connCapabilities.put(ConnectionProperty.applyInnerJoinsFirst, BooleanValue.TRUE);

            connCapabilities.put(ConnectionProperty.canConnectAsynchronously, BooleanValue.FALSE);
            connCapabilities
                    .put(ConnectionProperty.canExecuteAsynchronously, BooleanValue.FALSE);
            connCapabilities.put(ConnectionProperty.canScrollRowsets, BooleanValue.FALSE);
            connCapabilities.put(ConnectionProperty.canUseBookmarks, BooleanValue.FALSE);
            connCapabilities.put(ConnectionProperty.canHandleParameterizedCommand,
                    BooleanValue.FALSE);

            connCapabilities.put(ConnectionProperty.canSupportCustomQueryBuilder,
                    BooleanValue.FALSE);

            connCapabilities.put(ConnectionProperty.sortLinksByJoinType, BooleanValue.FALSE);

            // set sortLinksByLevel to TRUE for JDBC
            connCapabilities.put(ConnectionProperty.sortLinksByLevel, BooleanValue.TRUE);

            // We do not avoid cyclic smart links.
            connCapabilities.put(ConnectionProperty.avoidCyclicSmartLinks, BooleanValue.FALSE);

            // We do not avoid many-to-one smart links.
            connCapabilities.put(ConnectionProperty.avoidManyToOneSmartLinks, BooleanValue.FALSE);

            connCapabilities.put(ConnectionProperty.serverEquality, BooleanValue.FALSE);

            // External joins are advertised only for the listed server families, and never before
            // the driver type is known.
            if (this.serverDriverType != null
                    && (this.serverDriverType.isIBMDB2() || this.serverDriverType.isSQLServer()
                            || this.serverDriverType.isInformix() || this.serverDriverType.isMySQL()
                            || this.serverDriverType.isOracle() || this.serverDriverType
                            .isSybase()))
            {

                connCapabilities
                        .put(ConnectionProperty.canSupportExternalJoins, BooleanValue.TRUE);
            }
            else
            {
                connCapabilities.put(ConnectionProperty.canSupportExternalJoins,
                        BooleanValue.FALSE);
            }

            DatabaseMetaData databaseMetaData = null;

            long longValue = 0;

            if (this.connection != null)
            {

                // get database metadata
                databaseMetaData = this.connection.getMetaData();

                // save the quote character
                crystalValue = StringValue.fromString(databaseMetaData
                        .getIdentifierQuoteString());
                connCapabilities.put(ConnectionProperty.quoteChars, crystalValue);

                // inner joins are always supported
                longValue = 1L;
                // left, right and full outer joins as supported by the database
                if (databaseMetaData.supportsLimitedOuterJoins())
                    longValue |= 2L;
                if (databaseMetaData.supportsOuterJoins())
                {
                    longValue |= 2L;
                    longValue |= 4L;
                }
                if (databaseMetaData.supportsFullOuterJoins())
                    longValue |= 8L;

                // put the value in the map
                NumberValue value = NumberValue.fromLong(longValue);
                ((Map) connCapabilities).put(ConnectionProperty.supportedJoinTypes, value);
            }

            // supported link types
            longValue = 0xFFF;

            NumberValue value = NumberValue.fromLong(longValue);
            ((Map) connCapabilities).put(ConnectionProperty.supportedLinkTypes, value);

        }
        catch (SQLException sqlException)
        {
            // This should never happen.
            CrystalAssert.ASSERT(false);
        }

        return connCapabilities;
    }

    // ----- End of implementation IConnection

    // ----- Implementation IConnectionMetadataAdvanced

    void commitIfNotAutoCommit() throws SQLException
    {
        if (!this.connection.getAutoCommit())
        {
            this.connection.commit();
        }
    }

    /**
     * Getter for quoteString (jdbc)
     * 
     * @return String Identifier-quote string, or " " when quoting identifiers is off
     */
    String getQuoteString()
    {

        // When quoting identifiers is off, a single space is returned in place of the driver quote
        // string.
        if (this.quoteIdentifierOnOff)
        {
            return quoteString;
        }
        else
        {
            return " ";
        }

    }

    /**
     * Get the server SQL information.
     * 
     * @see com.torvevia.reports.jdbinterface.connection.IConnectionMetadataAdvanced#GetServerSQLInformation
     */
    public List<Method> GetServerSQLInformation()
    {
        return this.serverSQLInfo.GetServerSQLInformation();
    }

    /**
     * Foreign key information is not provided; always returns null.
     * 
     * @see com.torvevia.reports.jdbinterface.connection.IConnectionMetadataAdvanced#GetForeignKeyInfo
     */
    public List<TableForeignKey> GetForeignKeyInfo(TableInfo primaryKeyTable,
            TableInfo foreignKeyTable) throws DBException
    {
        // Always null: no foreign key information is offered.
        return null;
    }

    // ----- End of implementation IConnectionMetadataAdvanced
}
