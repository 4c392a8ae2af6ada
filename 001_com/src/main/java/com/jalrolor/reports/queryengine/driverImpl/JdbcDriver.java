/*
 * Implements a query-engine database driver on top of JDBC. logon works out where to connect from
 * the logon properties: a delimited connection string, a debug DSN file, a JNDI lookup, or a named
 * entry in the engine configuration. It then opens a java.sql.Connection and returns it inside a
 * ServerHandle. Later calls receive that handle and read its DatabaseMetaData to list tables,
 * procedures, columns, parameters, indexes and foreign keys, and QueryBuilder builds their SQL in
 * the dialect that splitNames and configureOptions pick. executeStatement returns a ResultSet that
 * bindField, moveRowset and readValue then walk, turning JDBC column types into report values. The
 * driverClassName field, set during logon, steers many type-mapping and execution branches, so
 * logon must succeed before the other calls are used.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.classjail.ClassJail;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.engine.Engine;
import com.jalrolor.reports.common.engine.config.CrystalConfiguration;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.ConnectionFailureException;
import com.jalrolor.reports.queryengine.DBUtils;
import com.jalrolor.reports.queryengine.DatabaseField;
import com.jalrolor.reports.queryengine.ExpressionField;
import com.jalrolor.reports.queryengine.FetchTableOptions;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.ForeignKeyInfoItem;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Index;
import com.jalrolor.reports.queryengine.LogonFailureException;
import com.jalrolor.reports.queryengine.MatchLogonInfoOptions;
import com.jalrolor.reports.queryengine.Parameter;
import com.jalrolor.reports.queryengine.ParameterDirection;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.QueryInfo;
import com.jalrolor.reports.queryengine.QueryType;
import com.jalrolor.reports.queryengine.RowsetException;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.Table;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.driver.DbInfoType;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;
import com.jalrolor.reports.queryengine.driver.LogonInfo;
import com.jalrolor.reports.queryengine.driver.LogonOptions;
import com.jalrolor.reports.queryengine.driver.StillExecutingException;
import com.jalrolor.reports.queryengine.driver.TableQualifierNode;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilder;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.QualifierLocation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSet;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Keeps the state of one query Connection's driver: the owning Connection, the loaded JDBC Driver,
 * and display names taken from the connection settings. create() makes a new instance per
 * Connection and does no logon itself.
 */
public class JdbcDriver extends DatabaseDriverBase implements IDatabaseDriver
{
    /**
     * Logon, open and close messages go out at info level and the logon decision steps at debug
     * level, each guarded by a level check so the message strings are only built when needed.
     */
    private static final Logger logger = Logger.getLogger("com.jalrolor.reports.queryengine.driverImpl");

    /**
     * The owning query Connection. Its getDriverLogonData() supplies the ServerHandle that
     * splitNames and configureOptions read, and its getTables() resolves the tables named by
     * foreign-key rows.
     */
    protected Connection connection = null;

    /**
     * First set to the class name to load, by parseConnectionString or logonWithoutJndi. After
     * connecting it is overwritten with DatabaseMetaData.getDriverName(). The later
     * driver-specific checks match upper-cased substrings of this value, so after logon they test
     * the driver's reported name rather than its class name.
     */
    protected String driverClassName = null;

    /**
     * Copy of driverClassName taken in logon before the driver is loaded, so it keeps the class
     * name parsed from the connection string after the field above is replaced.
     */
    protected String loggedDriverClassName = null;

    /**
     * The instantiated JDBC driver. loadDriver sets it back to null first and assigns it only
     * after the class has loaded, been instantiated and been checked to implement java.sql.Driver.
     */
    protected Driver driver = null;

    /**
     * JNDI or data source name from the connection settings. getServerName returns it in
     * preference to the URL or the connection string.
     */
    protected String dataSourceName = null;

    /**
     * Masked value of the Connection URL property, stored by copyLogonProperties and used as the
     * second choice in getServerName.
     */
    protected String connectionUrl = null;

    /**
     * Masked JDBC connection string, stored by copyLogonProperties. It is written to the log when
     * a connection opens or closes and is the third choice in getServerName.
     */
    protected String connectionString = null;

    /**
     * Class loaded by name in logonWithoutJndi. It has to implement ILogonAdapter and be
     * instantiable through newInstance.
     */
    final String logonAdapterClassName = "com.jalrolor.reports.queryengine.driverImpl.LogonAdapter";

    protected Class logonAdapterClass = null;

    final String logonPropertiesName = "JDBC Logon Properties";

    /**
     * Placeholders that substitutePlaceholders replaces, ignoring case, in connection strings and
     * driver properties. ConnectionSettings appends them to URLs that lack those parts, and
     * maskPassword writes the password one back in place of a real password.
     */
    static final String DATABASE_PLACEHOLDER = "{database}";

    static final String USERID_PLACEHOLDER = "{userid}";

    static final String PASSWORD_PLACEHOLDER = "{password}";

    /**
     * Logon property names. They are compared ignoring case, because collectConnectionSettings
     * upper-cases every name it collects.
     */
    static final String KEY_JDBC_DRIVER = "jdbc driver";

    static final String KEY_DSN = "dsn";

    static final String KEY_URL = "url";

    static final String KEY_DATA_SOURCE = "data source";

    static final String KEY_SERVER = "server";

    static final String KEY_DATABASE = "database";

    static final String KEY_USER_ID = "user id";

    static final String KEY_JNDI_USERNAME = "JNDI Username";

    static final String KEY_PASSWORD = "password";

    /**
     * Prefix tried in a second JNDI lookup in logon when the plain name, or the name joined to the
     * INITIAL CONTEXT setting, finds nothing.
     */
    static final String JNDI_PREFIX = "java:comp/env/jdbc/";

    static final String KEY_DATABASE_DLL = "DatabaseDll";

    static final String KEY_JDBC_CONNECTION_STRING = "JDBC Connection String";

    static final String KEY_CONNECTION_URL = "Connection URL";

    static final String KEY_JNDI_CONNECTION_STRING = "JNDI CONNECTION STRING";

    static final String KEY_INITIAL_CONTEXT = "INITIAL CONTEXT";

    static final String KEY_JNDI_DATA_SOURCE_NAME = "JNDI DATA SOURCE NAME";

    static final String KEY_JNDI_DATASOURCE_NAME = "JNDI DATASOURCE NAME";

    static final String KEY_CONNECTION_NAME = "Connection Name";

    static final String KEY_REPOSITORY_URI = "Repository URI";

    static final String KEY_CONNECTION_STRING = "Connection String";

    /**
     * Logon properties that copyLogonProperties treats apart: the server type is never copied, and
     * for a crdb_jdbc.dll logon the server name is not copied as-is but replaces the data source
     * value.
     */
    static final String KEY_PRE_QE_SERVER_TYPE = "PreQEServerType";

    static final String KEY_PRE_QE_SERVER_NAME = "PreQEServerName";

    static final String KEY_USE_JDBC_DSN = "Use JDBC DSN";

    static final String KEY_JDBC_DSN_LIST = "JDBC DSN List";

    static final String ORACLE_JDBC_PREFIX = "oracle.jdbc";

    /**
     * Driver class for which ConnectionSettings appends a missing database name, user or password
     * to the URL, separated by ';'.
     */
    static final String SQL_SERVER_DRIVER_CLASS = "com.microsoft.jdbc.sqlserver.SQLServerDriver";

    /**
     * Configuration root whose Connection entries, matched by their name attribute, can supply a
     * connection string for a data source name that JNDI could not resolve.
     */
    static final String KEY_DB_CONNECTION_INFO = "DatabaseConnectionInformation";

    /**
     * Size of the chunk used for streamed reads of long binary and long character columns in
     * readValue.
     */
    static final int BUFFER_SIZE = 2048;

    // When the CrystalDebugging system property is true, the connection string for a DSN
    // may be read from the file named by the CrystalDebugDSNFile system property.
    // Lines of that file have the form <dsn>==<connectionString>.
    static final String PROPERTY_CRYSTAL_DEBUGGING = "CrystalDebugging";

    static final String PROPERTY_CRYSTAL_DEBUG_DSN_FILE = "CrystalDebugDSNFile";

    /**
     * Static monitor shared by every instance. The driver.connect calls in logon and
     * connectWithUrlWorkaround run while holding it, so those connects are serialized across all
     * drivers in the JVM.
     */
    private static Integer connectLock = new Integer(0);

    /**
     * Factory used by the query engine to make one driver per query Connection. Nothing is
     * connected until logon is called.
     */
    public static IDatabaseDriver create(Connection connection)
        throws QueryEngineException
    {
        return new JdbcDriver(connection);
    }

    /**
     * Hands the Connection's session to the base class. The cast requires getSession() to return a
     * Session.
     */
    protected JdbcDriver(Connection queryConnection)
    {
        super((Session) queryConnection.getSession());
        connection = queryConnection;
    }

    /**
     * Loads driverClassName and instantiates it with its no-argument constructor. The default
     * ClassJail is tried first, then Class.forName when that loader does not know the class.
     * Precondition: driverClassName has been set by parseConnectionString or by logonWithoutJndi.
     * Each kind of failure becomes a QueryEngineException with its own resource key and the class
     * name, and driver is left null.
     */
    protected void loadDriver()
        throws QueryEngineException
    {

        /*
         * Load and instantiate the JDBC driver class
         */
        try
        {
            // Clearing the field first means a failed load cannot leave the driver from an earlier
            // call in place.
            driver = null;

            Class driverClass;
            try
            {
                driverClass = ClassJail.getDefault().loadClass(driverClassName);
            }
            catch (ClassNotFoundException classnotfoundexception2)
            {
                // If this second lookup also fails, its ClassNotFoundException reaches the outer
                // catch and becomes JdbcDriverNotFound.
                driverClass = Class.forName(driverClassName);
            }

            // Instantiate it
            Object driverInstance = driverClass.newInstance();
            if (driverInstance == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "JdbcDriverClassNotFound");
            }

            // Make sure that we really did get the right class
            if (!(driverInstance instanceof Driver))
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "WrongDriverClass");
            }

            driver = (Driver) driverInstance;
            return;
        }
        catch (ClassNotFoundException classnotfoundexception1)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "JdbcDriverNotFound", driverClassName, classnotfoundexception1);
        }
        catch (IllegalAccessException illegalaccessexception)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "JdbcDriverNotAccessible", driverClassName, illegalaccessexception);
        }
        catch (InstantiationException instantiationexception)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "JdbcDriverNotInstantiated", driverClassName, instantiationexception);
        }
    }

    /**
     * Get common info about the driver and server
     * 
     * @param handle Server info
     * @param infoType Type of info requested for the database type
     * @return CrystalValue Returns a CrystalValue for the DB info
     * @throws QueryEngineException
     */
    public CrystalValue getDbInfo(Object handle, DbInfoType infoType)
        throws QueryEngineException
    {
        // The answer depends only on the numeric value of infoType. Fixed true or false answers
        // need no handle. Only the join-type and quote-string cases read the handle's metadata,
        // and they throw ServerInfoRequired when the handle is null. Values not listed return
        // null.
        DatabaseMetaData metaData = null;
        FormulaValue value = null;

        try
        {
            switch (infoType.getValue())
            {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 23:
            case 24:
            case 26:
            case 36:
                value = BooleanValue.TRUE;
                break;

            case 10:
            case 11:
                value = BooleanValue.FALSE;
                break;

            case 14:
            case 15:
            case 25:
            case 32:
            case 33:
            case 34:
            case 35:
            case 37:
            case 38:
            case 39: // join types and quote characters need a server (cases 16 and 18)
                value = BooleanValue.FALSE;
                break;

            case 16:
                if (handle == null)
                {
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "ServerInfoRequired");
                }
                metaData = ((ServerHandle) handle).jdbcConnection.getMetaData();
                // The bit mask starts at 1. Limited outer joins add 2, general outer-join support
                // adds 2 and 4, and full outer joins add 8. Example: a driver that supports outer
                // joins but not full outer joins gives 1|2|4 = 7.
                long joinTypes = 1L;
                if (metaData.supportsLimitedOuterJoins())
                {
                    joinTypes |= 2L;
                }
                if (metaData.supportsOuterJoins())
                {
                    joinTypes |= 2L;
                    joinTypes |= 4L;
                }
                if (metaData.supportsFullOuterJoins())
                {
                    joinTypes |= 8L;
                }
                value = NumberValue.fromLong(joinTypes);
                break;

            case 17:
                value = NumberValue.fromLong(4095L);
                break;

            case 18:
                if (handle == null)
                {
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "ServerInfoRequired");
                }
                // JDBC reports a single space here when the database does not quote identifiers,
                // and that space is returned as it is.
                value = StringValue.fromString(((ServerHandle) handle).jdbcConnection.getMetaData()
                    .getIdentifierQuoteString());
                break;

            default:
                // not supporting these
                value = null;
                break;
            }
        }
        catch (SQLException sqlexception)
        {
            // A metadata failure only asserts. Both metadata cases fail before value is assigned,
            // so the method then returns null.
            CrystalAssert.assertTrue(false);
        }
        return value;
    }

    /**
     * A fixed display name that does not depend on the connected database.
     */
    public String getDriverName()
    {
        return "JDBC (JNDI)";
    }

    /**
     * Returns the first non-null of dataSourceName, connectionUrl and connectionString. For a
     * connection string it returns the text from the first "jdbc:" on, which drops the leading
     * delimiter and driver class; example: "!a.Driver!jdbc:x:y" gives "jdbc:x:y". A string without
     * "jdbc:" is returned whole. With none of the three set it returns "Server". The handle is not
     * read.
     */
    public String getServerName(Object handle)
        throws QueryEngineException
    {
        if (dataSourceName != null)
        {
            return dataSourceName;
        }
        else if (connectionUrl != null)
        {
            return connectionUrl;
        }
        else if (connectionString != null)
        {
            int jdbcIndex = connectionString.indexOf("jdbc:");
            if (jdbcIndex != -1)
            {
                return connectionString.substring(jdbcIndex, connectionString.length());
            }
            else
            {
                return connectionString;
            }
        }
        else
        {
            return "Server";
        }
    }

    /**
     * Connects through the logon adapter. collectConnectionSettings splits the source properties
     * into settings and a password. The adapter fills the driver connect properties and a JDBC
     * property set, and from that set the driver class, URL and password type are picked out by
     * key, ignoring case. Password type 1 places the password into the URL's {password}
     * placeholder; type 2 passes it as the "password" driver property. On success, the reported
     * driver name, URL, user name and password are added to destLogonInfo, which is created when
     * null, and a new ServerHandle is returned.
     */
    public Object logonWithoutJndi(LogonInfo srcLogonInfo, LogonInfo destLogonInfo,
        LogonOptions logonOptions)
        throws QueryEngineException, StillExecutingException
    {

        if (logger.isInfoEnabled())
        {
            logger.info("Logon: Connecting to database without using JNDI ...");
        }
        if (srcLogonInfo == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "UnexpectedQueryEngineError");
        }
        try
        {
            ArrayList connectionProperties = new ArrayList();
            StringBuilder fallbackPassword = new StringBuilder();
            collectConnectionSettings(srcLogonInfo.properties, connectionProperties, fallbackPassword);
            // Empty when no password property had text longer than two characters.
            String driverPassword = fallbackPassword.toString();
            Properties connectProperties = new Properties();

            Properties jdbcProperties = new Properties();
            // Loaded by name on each call. A missing, inaccessible or non-instantiable adapter
            // leads to the LogonAdapter errors in the catches at the end of the method.
            logonAdapterClass = Class.forName(logonAdapterClassName);
            ILogonAdapter adapter = (ILogonAdapter) logonAdapterClass.newInstance();
            boolean gotLogonInfo = adapter.getUserLogonInfo(connectionProperties,
                connectProperties, jdbcProperties);
            // The adapter reports a refusal by returning false rather than by throwing.
            if (!gotLogonInfo)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }
            String name = "";
            String passwordType = "";

            // When two keys differ only in case, the one met later in the enumeration wins, since
            // each match overwrites the variable.
            Enumeration enumeration = jdbcProperties.propertyNames();
            while (enumeration.hasMoreElements())
            {
                String isThisJdbc = enumeration.nextElement().toString();
                if (isThisJdbc.compareToIgnoreCase(KEY_JDBC_DRIVER) == 0)
                {

                    driverClassName = jdbcProperties.getProperty(isThisJdbc);
                }
                else if (isThisJdbc.compareToIgnoreCase(KEY_URL) == 0)
                {
                    name = jdbcProperties.getProperty(isThisJdbc);
                }
                else if (isThisJdbc.compareToIgnoreCase("password type") == 0)
                {
                    passwordType = jdbcProperties.getProperty(isThisJdbc);
                }
            }

            Integer iPasswordType = new Integer(passwordType);
            // Type 1 example: URL "jdbc:x:{password}@h" with password "p" becomes "jdbc:x:p@h".
            // The placeholder is matched with its exact case here.
            if (iPasswordType.intValue() == 1)
            {

                name = substitutePassword(name, driverPassword);
            }
            else if (iPasswordType.intValue() == 2)
            {

                if (driverPassword != null)
                {
                    connectProperties.setProperty(KEY_PASSWORD, driverPassword);
                }
            }

            // The driver class came from the adapter's properties, so it can only be loaded after
            // they have been read.
            loadDriver();

            ServerHandle serverHandle = new ServerHandle();
            try
            {
                // This connect is made without holding connectLock, unlike the connects in logon.
                serverHandle.jdbcConnection = driver.connect(name, connectProperties);
            }
            catch (SQLException sqlexception)
            {
                throw new LogonFailureException(sqlexception);
            }

            // Driver.connect returns null when the driver does not accept the URL. That case is
            // turned into an error here rather than left to fail later on the null connection.
            if (serverHandle.jdbcConnection == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }
            if (destLogonInfo == null)
            {
                destLogonInfo = new LogonInfo();
                destLogonInfo.properties = new com.jalrolor.reports.queryengine.collections.Properties(
                    false);
            }
            jdbcProperties.setProperty(KEY_PASSWORD, driverPassword);

            try
            {
                DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
                if (metaData == null)
                {
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
                }
                // Replaces the class name with the name the driver reports. The driver-specific
                // substring checks in other methods test this value.
                driverClassName = metaData.getDriverName();
                // addProperty skips null or empty values, so a driver that reports no user name
                // adds no user id property.
                addProperty(KEY_JDBC_DRIVER, driverClassName, destLogonInfo);
                addProperty(KEY_URL, metaData.getURL(), destLogonInfo);
                addProperty(KEY_USER_ID, metaData.getUserName(), destLogonInfo);
                addProperty(KEY_PASSWORD, driverPassword, destLogonInfo);
                return serverHandle;
            }
            catch (SQLException sqlexception1)
            {
                throw new LogonFailureException(sqlexception1);
            }

        }
        catch (ClassNotFoundException classnotfoundexception1)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "LogonAdapterNotFound", logonAdapterClassName, classnotfoundexception1);
        }
        catch (IllegalAccessException illegalaccessexception)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "LogonAdapterNotAccessible", logonAdapterClassName,
                illegalaccessexception);
        }
        catch (InstantiationException instantiationexception)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "LogonAdapterNotInstantiated", logonAdapterClassName,
                instantiationexception);
        }
    }

    /**
     * Debug-only lookup used by logon. It scans a text file for a line "name==value" whose name
     * equals dsnName, ignoring case, and returns that value as a String. Lines starting with "//",
     * "#" or "[" and lines without "==" are skipped. If no line matches but a line's name contains
     * "weblogic", that line's value is used as the provider URL of a JNDI context, and dsnName is
     * looked up there; the result may then be a non-string object. A missing file, a read error or
     * a failed close all give null.
     */
    private Object readDsnFile(String dsnName, String dsnFile)
    {
        Object dsnEntry = null;
        BufferedReader bufferedreader = null;
        String webSphereUrl = null;
        String webLogicUrl = null;
        File file = null;
        FileInputStream fileinputstream = null;
        InputStreamReader inputstreamreader = null;
        try
        {
            file = new File(dsnFile);
            if (file.exists())
            {
                fileinputstream = new FileInputStream(file);
                inputstreamreader = new InputStreamReader(fileinputstream);
                bufferedreader = new BufferedReader(inputstreamreader);
                String line = bufferedreader.readLine();
                while (line != null)
                {
                    if (!line.startsWith("//") && !line.startsWith("#")
                        && !line.startsWith("[") && line.indexOf("==") != -1)
                    {
                        String parts[] = StringUtil.split(line, "==");
                        // Only lines read before a matching DSN line are seen here, since the loop
                        // stops at the match, and among them the last one whose name contains
                        // "websphere" or "weblogic" wins.
                        if (parts[0] != null
                            && parts[0].toLowerCase().indexOf("websphere") != -1)
                        {
                            webSphereUrl = parts[1];
                        }
                        if (parts[0] != null
                            && parts[0].toLowerCase().indexOf("weblogic") != -1)
                        {
                            webLogicUrl = parts[1];
                        }
                        if (parts[0] != null && parts[0].equalsIgnoreCase(dsnName))
                        {
                            dsnEntry = parts[1];
                            if (logger.isInfoEnabled())
                            {
                                logger
                                    .info("Logon: Connecting to database using JDBC connection from DSN file DSN Name="
                                        + parts[0] + "...");
                            }
                            break;
                        }
                    }
                    line = bufferedreader.readLine();
                }
                // The server-name lines are consulted only when no line named the DSN directly.
                if (dsnEntry == null)
                {
                    if (webSphereUrl != null)
                    {
                        dsnEntry = null;
                    }
                    if (webLogicUrl != null)
                    {
                        InitialContext initialcontext = null;
                        // The environment gives the initial context factory class and the provider
                        // URL. The context exists only for this one lookup and is closed right
                        // after it.
                        Hashtable hashtable = new Hashtable();
                        hashtable.put("java.naming.factory.initial",
                            "weblogic.jndi.WLInitialContextFactory");
                        hashtable.put("java.naming.provider.url", webLogicUrl);
                        try
                        {
                            initialcontext = new InitialContext(hashtable);
                        }
                        catch (NamingException namingexception)
                        {
                            // A context that cannot be created leaves dsnEntry null, which logon
                            // treats as no entry.
                            initialcontext = null;
                        }
                        if (initialcontext != null)
                        {
                            try
                            {
                                dsnEntry = initialcontext.lookup(dsnName);
                                if (logger.isInfoEnabled())
                                {
                                    logger
                                        .info("Logon: Connecting to database using WebLogic JNDI server on "
                                            + webLogicUrl + "...");
                                }
                            }
                            catch (NamingException namingexception1)
                            {
                                dsnEntry = null;
                            }
                            try
                            {
                                initialcontext.close();
                            }
                            catch (Exception exception3)
                            {
                                // A failed close throws away even a successful lookup result.
                                dsnEntry = null;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            // Any exception during the scan ends with null, so logon goes on to its other sources
            // as if the file had no entry.
            dsnEntry = null;
        }
        finally
        {
            try
            {
                if (bufferedreader != null)
                {
                    bufferedreader.close();
                }
                if (inputstreamreader != null)
                {
                    inputstreamreader.close();
                }
                if (fileinputstream != null)
                {
                    fileinputstream.close();
                }
                if (file != null)
                {
                    file = null;
                }
            }
            catch (Exception exception1)
            {
                dsnEntry = null;
            }
        }
        return dsnEntry;
    }

    /**
     * Second attempt used by logon after a connect fails for a driver whose name contains "DB2".
     * If the URL contains RETRIEVEMESSAGESFROMSERVERONGETMESSAGE in any case, the colon-separated
     * segment holding it is removed and the connect is retried with the same properties. It
     * returns the filled handle on success, or null without connecting when the option is absent.
     * A failed retry throws SQLException to the caller. On success it records the driver name and
     * copies the logon properties, as logon does.
     */
    private ServerHandle connectWithUrlWorkaround(String jdbcUrl,
        ServerHandle serverHandle, LogonInfo srcLogonInfo, LogonInfo destLogonInfo,
        ConnectionSettings connectSettings, Properties logonProperties,
        String crystalDll)
        throws SQLException, QueryEngineException
    {
        boolean bDrop = false;
        if (jdbcUrl.toUpperCase().indexOf(
            "RETRIEVEMESSAGESFROMSERVERONGETMESSAGE") >= 0)
        {
            bDrop = true;
        }
        if (bDrop)
        {
            // remove the first part that holds this option and reconnect
            String strippedUrl = "";
            // The URL is split on ':' and only the first segment holding the option is blanked.
            String urlParts[] = jdbcUrl.split(":");
            for (int i = 0; i < urlParts.length; i++)
            {
                if (urlParts[i].toUpperCase().indexOf(
                    "RETRIEVEMESSAGESFROMSERVERONGETMESSAGE") >= 0)
                {
                    urlParts[i] = "";
                    break;
                }
            }

            // Segments are joined again. Non-empty ones are appended; a ':' follows every index
            // except the second-to-last one, but only once the result is non-empty. Example: parts
            // "a", "b", then the blanked option give "a:", then "a:b" with no colon at index 1,
            // then "a:b:".
            for (int j = 0; j < urlParts.length; j++)
            {
                if (!urlParts[j].equals(""))
                {
                    strippedUrl = strippedUrl + urlParts[j];
                }
                if (j != urlParts.length - 2)
                {
                    if (strippedUrl.equals(""))
                    {
                        continue;
                    }
                    strippedUrl = strippedUrl + ":";
                }
            }

            // Holds the same static lock as the main connect in logon, so this retry is serialized
            // with other logons.
            synchronized (connectLock)
            {
                serverHandle.jdbcConnection = driver.connect(strippedUrl, logonProperties);
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG, "logged on with url ");
            }
            if (serverHandle.jdbcConnection == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }

            DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }
            driverClassName = metaData.getDriverName();
            // destLogonInfo has to be non-null here, since its properties collection receives the
            // copies.
            copyLogonProperties(srcLogonInfo.properties, connectSettings, crystalDll,
                destLogonInfo.properties);
            if (logger.isInfoEnabled())
            {
                logger.info("Connection Opened "
                    + maskPassword(connectionString, true));
            }
            return serverHandle;
        }

        return null;

    }

    /**
     * Resolves a data source and opens the JDBC connection. The source is taken in this order: the
     * JDBC connection string when the connection's database driver name is crdb_jdbc.dll; the
     * debug DSN file; the connection string under the AlwaysJDBC setting; a JNDI lookup; a named
     * configuration entry; then the JNDI-to-JDBC fallback. A DataSource found by lookup is
     * connected through JndiDataSource. A String is parsed as a delimited connection string and
     * passed to the loaded driver. Connect errors that the driver-specific checks pick out become
     * ConnectionFailureException, and the rest become LogonFailureException.
     */
    public Object logon(LogonInfo srcLogonInfo, LogonInfo destLogonInfo,
        LogonOptions logonOptions)
        throws QueryEngineException, StillExecutingException
    {
        if (srcLogonInfo == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "UnexpectedQueryEngineError");
        }

        try
        {
            // Debugging mode comes from a JVM system property. It enables the DSN file and the
            // logonWithoutJndi fallbacks further down.
            boolean bDebugger = Boolean.getBoolean("CrystalDebugging");
            String dsnFile = System.getProperty("CrystalDebugDSNFile");
            // In debugging mode an empty file name counts as no file.
            if (bDebugger && dsnFile != null && dsnFile.length() < 1)
            {
                dsnFile = null;
            }
            List connectionProperties = new ArrayList();
            StringBuilder fallbackPassword = new StringBuilder();
            collectConnectionSettings(srcLogonInfo.properties, connectionProperties,
                fallbackPassword);
            String driverPassword = fallbackPassword.toString();
            ConnectionSettings connectSettings = new ConnectionSettings(
                connectionProperties);
            // valid is cleared only when ConnectionSettings, for a class containing "oracle.jdbc",
            // could not rewrite the URL.
            if (!connectSettings.valid)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "InvalidURLOrClassName");
            }
            dataSourceName = connectSettings.dataSource;
            String databaseName = connectSettings.database;
            String userID = connectSettings.userId;
            String jdbcConnectionString = null;
            // When a JNDI name is in use, the connection string is not the first candidate; it can
            // still serve as the AlwaysJDBC or fallback source chosen below.
            if (!connectSettings.useJdbcDsn)
            {
                jdbcConnectionString = connectSettings.connectionString;
            }
            String initialContext = connectSettings.initialContext;
            // This name decides the crdb_jdbc.dll and crdb_query.dll branches below and how
            // copyLogonProperties treats the server name.
            String crystalDll = connection.getDatabaseDriverName();

            // this setting determines what to fall back to if both a
            // JNDI and JDBC configuration is available
            int fallbackFromJndiToJdbc = 0;
            int logonWithJdbcOnly = 0;

            // The fallback setting is read only when both a JNDI name and a connection string are
            // present. Otherwise both flags stay 0, which behaves like AlwaysJNDI.
            if (connectSettings.useJdbcDsn == true
                && connectSettings.connectionString != null
                && connectSettings.connectionString.length() != 0)
            {
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger
                        .log(Priority.DEBUG,
                            "has both jndi Name and connection String, reading fallback configuration");
                // Any value other than the two recognized ones, including the default AlwaysJNDI,
                // leaves both flags at 0.
                String fallbackOption = Engine.getDefault().getConfigurationManager()
                    .getString("JNDIToJDBCFallBackOption", "AlwaysJNDI");

                if (fallbackOption.compareToIgnoreCase("FallBackFromJNDIToJDBC") == 0)
                {
                    fallbackFromJndiToJdbc = 1;
                }
                else if (fallbackOption.compareToIgnoreCase("AlwaysJDBC") == 0)
                {

                    logonWithJdbcOnly = 1;
                }
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG, "logon fallback configuration is "
                        + fallbackOption);
            }

            ServerHandle serverHandle = new ServerHandle();
            serverHandle.jdbcConnection = null;
            int jndiFallback = 0;
            int dataSourceIsWrongTypeForSource = 0;
            Object oDataSource = null;

            // For this database driver name the JDBC connection string is the first candidate. An
            // empty string is turned into null so that the lookups below still run.
            if (crystalDll != null
                && crystalDll.compareToIgnoreCase("crdb_jdbc.dll") == 0)
            {
                if (jdbcConnectionString != null
                    && jdbcConnectionString.length() == 0)
                {
                    jdbcConnectionString = null;
                }
                oDataSource = jdbcConnectionString;
            }
            // With this database driver name, a non-empty Repository URI property fails the logon
            // at once; every other property is passed over.
            if (crystalDll != null
                && crystalDll.compareToIgnoreCase("crdb_query.dll") == 0)
            {
                for (Iterator propertyIterator = connectionProperties.iterator(); propertyIterator
                    .hasNext();)
                {
                    ConnectionProperty property = (ConnectionProperty) propertyIterator.next();
                    if (property.name.compareToIgnoreCase(KEY_REPOSITORY_URI) != 0 || property.value == null
                        || property.value.length() <= 0)
                    {
                        continue;
                    }
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "NoCommandInRepository");
                }

            }
            // The DSN file is read only when no connection string was chosen and debugging is on.
            // It may return a String or a JNDI object.
            if (oDataSource == null && bDebugger == true && dsnFile != null)
            {
                oDataSource = readDsnFile(dataSourceName, dsnFile);
            }
            // AlwaysJDBC uses the connection string before any JNDI lookup is tried.
            if ((oDataSource == null) && (logonWithJdbcOnly == 1)
                && connectSettings.connectionString != null)
            {
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG, "alwaysJDBC using connection string ");
                oDataSource = connectSettings.connectionString;
            }

            if (oDataSource == null)
            {
                // AlwaysJDBC with no connection string stops here instead of trying JNDI.
                if (logonWithJdbcOnly == 1)
                {
                    // log the incorrect JDBC configuration error
                    if (logger.isEnabledFor(Priority.ERROR))
                        logger.log(Priority.ERROR, "AlwaysJDBC logon config for an JNDI report "
                            + dataSourceName);
                    throw new ConnectionFailureException(
                        "InvalidFallBackConfigurationForJNDIReport");
                }
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG, "looking for JNDI within appServer "
                        + dataSourceName);
                // Check for null names now
                if (dataSourceName == null)
                {
                    if (bDebugger)
                    {
                        return logonWithoutJndi(srcLogonInfo, destLogonInfo, logonOptions);
                    }
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
                }

                InitialContext initialcontext = null;
                try
                {
                    // When the default InitialContext cannot be created, the JNDI lookups are
                    // skipped and the configuration is tried next.
                    initialcontext = new InitialContext();
                }
                catch (Throwable throwable)
                {
                    initialcontext = null;
                }

                // Try to resolve the name in the application server's JNDI name space
                if (initialcontext != null)
                {
                    try
                    {
                        // The INITIAL CONTEXT setting is joined directly to the name, so it must
                        // end with its own separator; example: "java:comp/env/jdbc/" and "Sales"
                        // look up "java:comp/env/jdbc/Sales".
                        if (initialContext != null)
                        {
                            oDataSource = initialcontext.lookup(initialContext
                                + dataSourceName);
                        }
                        else
                        {
                            oDataSource = initialcontext.lookup(dataSourceName);
                        }
                    }
                    catch (Throwable lookupError)
                    {
                        oDataSource = null;
                    }
                    // A second lookup with the fixed prefix; example: name "Sales" becomes
                    // "java:comp/env/jdbc/Sales".
                    if (oDataSource == null)
                    {
                        try
                        {
                            oDataSource = initialcontext.lookup(JNDI_PREFIX
                                + dataSourceName);
                        }
                        catch (Throwable prefixedLookupError)
                        {
                            oDataSource = null;
                        }
                    }
                    // A failed close fails the whole logon, even when a lookup had succeeded.
                    try
                    {
                        initialcontext.close();
                    }
                    catch (Exception exception4)
                    {
                        throw new QueryEngineException(QueryEngineResources
                            .getFactory(), "UnexpectedQueryEngineError");
                    }
                }
                try
                {
                    // Look for a connection string of that name in the configuration
                    if (oDataSource == null)
                    {
                        if (logger.isEnabledFor(Priority.DEBUG))
                            logger.log(Priority.DEBUG,
                                "looking for JNDI with config file " + dataSourceName);

                        CrystalConfiguration config = Engine.getDefault()
                            .getConfigurationManager();
                        List connections = config.getList(KEY_DB_CONNECTION_INFO
                            + ".Connection");

                        // Entries are scanned in order. The first whose name attribute equals the
                        // data source name, ignoring case, supplies its text as the connection
                        // string, and jndiFallback records that the string came from the
                        // configuration.
                        int connectionCount = connections.size();
                        for (int index = 0; index < connectionCount; index++)
                        {
                            String connectionKey = KEY_DB_CONNECTION_INFO + ".Connection("
                                + index + ")";
                            String connectionName = config.getString(connectionKey + "[@name]");
                            // An entry without a name attribute makes this comparison throw. The
                            // empty catch below absorbs it, which ends the scan at that entry.
                            if (dataSourceName.compareToIgnoreCase(connectionName) != 0)
                            {
                                continue;
                            }
                            oDataSource = config.getString(connectionKey);
                            jndiFallback = 1;
                            break;
                        }
                    }
                }
                catch (Throwable throwable1)
                {
                }

                // Configuration errors were swallowed above, so null here means every source
                // failed to give anything.
                if (oDataSource == null)
                {
                    if (bDebugger)
                    {
                        return logonWithoutJndi(srcLogonInfo, destLogonInfo, logonOptions);
                    }

                    // Without a connection string there is nothing to fall back to, whatever the
                    // fallback setting says.
                    if ((connectSettings.connectionString == null))
                    {
                        throw new QueryEngineException(QueryEngineResources
                            .getFactory(), "JNDINameNotFound", dataSourceName);
                    }

                    // Before leaving check if JNDI to JDBC fallback is configured
                    if (fallbackFromJndiToJdbc == 1)
                    {
                        if (logger.isEnabledFor(Priority.DEBUG))
                            logger
                                .log(Priority.DEBUG,
                                    "JNDITOJDBC fall back, cant find JNDI source using connectionstring ");
                        oDataSource = connectSettings.connectionString;
                    }
                    else
                    {
                        if (logger.isEnabledFor(Priority.DEBUG))
                            logger.log(Priority.DEBUG,
                                "alwaysJNDI, cant find JNDI source ");
                        throw new QueryEngineException(QueryEngineResources
                            .getFactory(), "JNDINameNotFound", dataSourceName);
                    }
                }
            }

            // Is this something we know how to connect to?
            if (oDataSource instanceof DataSource)
            {
                // a DataSource from a JNDI name space
                try
                {
                    // JndiDataSource.connectionFrom obtains the connection from the looked-up
                    // object. An SQL error counts as a logon failure; any other failure means the
                    // object is not usable as a DataSource.
                    serverHandle.jdbcConnection = JndiDataSource.connectionFrom(oDataSource);
                    if (logger.isEnabledFor(Priority.DEBUG))
                        logger.log(Priority.DEBUG, "loggon with JNDI DataSource "
                            + dataSourceName);
                }
                catch (SQLException sqlexception2)
                {
                    throw new LogonFailureException(sqlexception2);
                }
                catch (Exception exception5)
                {
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "UnsupportedJNDIObject", dataSourceName);
                }
                if (serverHandle.jdbcConnection == null)
                {
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "UnsupportedJNDIObject", dataSourceName);
                }
            }
            // If oDataSource is neither a DataSource nor a String (for example another JNDI object
            // type), no connection is made, and the logon fails below.
            if (oDataSource instanceof String)
            {
                // We should have a JDBC connection string
                if (logger.isEnabledFor(Priority.DEBUG))
                    logger.log(Priority.DEBUG,
                        "trying to logon with JDBC connection string");
                // This local variable shadows the field of the same name. The masked field value
                // is set later by copyLogonProperties.
                String connectionString = (String) oDataSource;
                Properties connectProperties = new Properties();
                String actualJdbcUrl = parseConnectionString(connectionString,
                    databaseName, userID, driverPassword, connectProperties);

                // User and password are added as driver properties only when the string contains
                // no "oracle.jdbc", no {userid} or {password} placeholder and no "user=" or
                // "password=" text. That way credentials written in the string are not passed a
                // second time. The password property is set even when it is empty.
                if ((connectionString.indexOf(ORACLE_JDBC_PREFIX) == -1)
                    && (connectionString.indexOf(PASSWORD_PLACEHOLDER) == -1)
                    && (connectionString.indexOf(USERID_PLACEHOLDER) == -1)
                    && (connectionString.toLowerCase().indexOf("user=") == -1)
                    && (connectionString.toLowerCase().indexOf("password=") == -1))
                {
                    if (userID != null)
                    {
                        connectProperties.put("user", userID);
                    }
                    connectProperties.put(KEY_PASSWORD, driverPassword);
                }

                // For a string taken from the configuration, a literal user= or password= value
                // (not a placeholder) found after the first character marks the string as the
                // wrong kind. This changes which error is reported if the connect fails.
                if (jndiFallback != 0)
                {
                    if ((connectionString.toLowerCase().indexOf("user=") > 0 && connectionString
                        .indexOf(USERID_PLACEHOLDER) == -1)
                        || (connectionString.toLowerCase().indexOf("password=") > 0 && (connectionString
                            .indexOf(PASSWORD_PLACEHOLDER) == -1)))
                    {
                        dataSourceIsWrongTypeForSource = 1;
                    }
                }
                // Copies the parsed class name before driverClassName is replaced by the driver's
                // reported name.
                loggedDriverClassName = driverClassName;
                // The URL is null when the string has fewer than two characters or no segment
                // contains "JDBC:". The class name is null when the string yields no tokens at
                // all.
                if (driverClassName == null || actualJdbcUrl == null)
                {
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
                }

                loadDriver();

                // now we have to use the url to create the connection
                try
                {
                    synchronized (connectLock)
                    {
                        serverHandle.jdbcConnection = driver.connect(actualJdbcUrl,
                            connectProperties);
                        if (logger.isEnabledFor(Priority.DEBUG))
                            logger.log(Priority.DEBUG, "logged on with url ");
                    }
                }
                catch (SQLException ex)
                {
                    // Sorts a connect failure by substrings of the driver class name. Error codes
                    // or SQL states listed for that driver family set retryOnServer, and the
                    // failure is then reported as a ConnectionFailureException carrying the
                    // SQLException; everything else is a logon failure.
                    int errorCode = ex.getErrorCode();
                    String sqlState = ex.getSQLState();
                    String errorMessage = ex.getMessage();
                    boolean retryOnServer = false;

                    // At this point driverClassName still holds the class name from the connection
                    // string, not the driver's reported name.
                    if (driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
                    {
                        if (errorCode == 17002 || errorCode == 17067)
                            retryOnServer = true;
                    }
                    else if (driverClassName.toUpperCase().indexOf("SQLSERVER") >= 0
                        || driverClassName.toUpperCase().indexOf("SQL SERVER") >= 0)
                    {
                        if (errorCode == 4060 || errorCode == 17142)
                        {
                            retryOnServer = true;
                        }
                        else if (sqlState != null
                            && (sqlState.compareToIgnoreCase("08001") == 0 || sqlState
                                .compareToIgnoreCase("08004") == 0))
                        {
                            retryOnServer = true;
                        }
                    }
                    else if (driverClassName.toUpperCase().indexOf("MYSQL") >= 0)
                    {
                        if (errorCode == 1049)
                        {
                            retryOnServer = true;
                        }
                        else if (sqlState != null
                            && sqlState.compareToIgnoreCase("08S01") == 0)
                        {

                            retryOnServer = true;
                        }
                    }
                    else if (driverClassName.toUpperCase().indexOf("DB2") >= 0)
                    {

                        ServerHandle tempServerHandle = null;
                        try
                        {
                            // For these drivers the URL-option workaround is tried first. A
                            // returned handle ends the logon successfully, skipping the checks
                            // after the connect.
                            tempServerHandle = connectWithUrlWorkaround(actualJdbcUrl,
                                serverHandle, srcLogonInfo, destLogonInfo, connectSettings, connectProperties,
                                crystalDll);
                        }
                        catch (SQLException sqlex)
                        {
                            // When the retry also fails, the codes and message are taken again
                            // from the first failure, not from the retry's exception.
                            errorCode = ex.getErrorCode();
                            sqlState = ex.getSQLState();
                            errorMessage = ex.getMessage();
                            retryOnServer = false;
                        }
                        // Null means the URL had no option to strip, so the first error is sorted
                        // by the checks below.
                        if (tempServerHandle != null)
                        {
                            return tempServerHandle;
                        }

                        if (errorCode == -1001)
                        {
                            retryOnServer = true;
                        }
                        else if (sqlState != null
                            && sqlState.compareToIgnoreCase("08004") == 0)
                        {
                            retryOnServer = true;
                        }
                        else if (errorMessage != null)
                        {
                            if (errorMessage.toUpperCase().indexOf("UNKNOWN SERVER") >= 0
                                || errorMessage.toUpperCase().indexOf(
                                    "IO EXCEPTION OPENING SOCKET") >= 0)
                            {
                                retryOnServer = true;
                            }
                        }
                    }
                    else if (driverClassName.toUpperCase().indexOf("SYBASE") >= 0)
                    {
                        if (sqlState != null)
                        {
                            if (sqlState.compareToIgnoreCase("JZ006") == 0
                                || sqlState.compareToIgnoreCase("JZ0D5") == 0)
                            {
                                retryOnServer = true;
                            }
                        }
                    }

                    // Precedence: driver codes marked for retry first, then a configuration string
                    // of the wrong kind, then a plain logon failure.
                    if (retryOnServer)
                    {
                        throw new ConnectionFailureException(ex);
                    }
                    else if (dataSourceIsWrongTypeForSource != 0)
                    {
                        throw new ConnectionFailureException(
                            "IncorrectConnectionStringInConfigFile");
                    }
                    else
                    {
                        throw new LogonFailureException(ex);
                    }
                }
                catch (Throwable t1)
                {
                    // Catches other throwables from the connect, such as runtime exceptions thrown
                    // by the driver, and wraps their message as LogonError. The exceptions thrown
                    // inside the SQLException handler above are not caught here, because sibling
                    // catch clauses do not cover one another.
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "LogonError", t1.getLocalizedMessage());
                }

                if (serverHandle.jdbcConnection == null)
                {
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
                }

                // Apache Derby: hold cursors over commit
                if (serverHandle.jdbcConnection.getMetaData().getDatabaseProductName()
                    .startsWith("Apache Derby"))
                {
                    serverHandle.jdbcConnection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
                }
            }

            // Did we manage to connect?
            if (serverHandle.jdbcConnection == null)
            {
                // Also reached when oDataSource was neither a DataSource nor a String, so no
                // connection was attempted.
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnsupportedJNDIObject", dataSourceName);
            }
            DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }
            // From here on the driver-specific checks in other methods see the driver's reported
            // name.
            driverClassName = metaData.getDriverName();
            // Unlike logonWithoutJndi, this path dereferences destLogonInfo, so callers must pass
            // one.
            copyLogonProperties(srcLogonInfo.properties, connectSettings, crystalDll,
                destLogonInfo.properties);
            if (logger.isInfoEnabled())
            {
                logger.info("Connection Opened "
                    + maskPassword(connectionString, true));
            }
            return serverHandle;

        }
        catch (SQLException sqlexception3)
        {
            // SQL errors raised after the connect, from metadata reads or the holdability change,
            // are wrapped as JdbcException.
            throw new JdbcException(sqlexception3);
        }

    }

    /**
     * A null handle is ignored. Otherwise the handle's JDBC connection is closed and the masked
     * connection string is logged. A close error is wrapped as JdbcException.
     */
    public void logoff(Object handle)
        throws QueryEngineException
    {
        if (handle == null)
        {
            return;
        }
        try
        {
            ((ServerHandle) handle).jdbcConnection.close();
            if (logger.isInfoEnabled())
            {
                logger.info("Connection Closed "
                    + maskPassword(connectionString, true));
            }
            return;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Copies the source logon properties into destProperties, leaving out Connection String and
     * PreQEServerType. JDBC Connection String and Connection URL take the masked settings values,
     * and those values are also stored in the connectionString and connectionUrl fields. With
     * crdb_jdbc.dll, PreQEServerName is not copied; its trimmed text instead replaces the value of
     * the data source property picked by the loop, or becomes a new "server" property when none
     * was picked.
     */
    private void copyLogonProperties(IProperties properties, ConnectionSettings settings,
        String crystalDll, IProperties destProperties)
        throws QueryEngineException
    {
        boolean connectStringAdded = false;

        String serverName = null;
        Property property = null;

        boolean crdbJdbc = crystalDll != null
            && crystalDll.compareToIgnoreCase("crdb_jdbc.dll") == 0;

        int size = properties.size();

        for (int i = 0; i < size; i++)
        {
            Property sourceProperty = (Property) properties.get(i);
            String name = sourceProperty.getName();
            if ((name.compareToIgnoreCase(KEY_CONNECTION_STRING) == 0) || name
                .compareToIgnoreCase(KEY_PRE_QE_SERVER_TYPE) == 0)
            {
                // the connection string and server type properties are not copied
                continue;
            }
            CrystalValue o = null;
            // Values flagged unreadable are copied through getValueUnchecked instead of getValue.
            if (sourceProperty.isValueUnreadable())
            {
                o = sourceProperty.getValueUnchecked();
            }
            else
            {
                o = sourceProperty.getValue();
            }

            if (crdbJdbc && name.compareToIgnoreCase(KEY_PRE_QE_SERVER_NAME) == 0)
            {
                serverName = o.toString();
                // Drops the first two characters and the last one of the value's text, as
                // collectConnectionSettings does; example: a text of length 9 keeps its characters
                // at positions 2 to 7. Texts of two characters or less are kept whole.
                if (serverName.length() > 2)
                {
                    serverName = serverName.substring(2, serverName.length() - 1);
                }
            }
            else
            {
                Property newProperty = new Property(session);

                // property remembers which copied property the server name will replace. A
                // connection-name or JNDI-name property always takes that place, while data
                // source, server or dsn take it only when nothing has been chosen yet.
                if (name.compareToIgnoreCase(KEY_CONNECTION_NAME) == 0
                    || name.compareToIgnoreCase(KEY_JNDI_DATA_SOURCE_NAME) == 0
                    || name.compareToIgnoreCase(KEY_JNDI_DATASOURCE_NAME) == 0)
                {
                    property = newProperty;
                }
                if (property == null
                    && (name.compareToIgnoreCase(KEY_DATA_SOURCE) == 0
                        || name.compareToIgnoreCase(KEY_SERVER) == 0 || name
                        .compareToIgnoreCase(KEY_DSN) == 0))
                {

                    property = newProperty;
                }

                newProperty.setName(name);
                newProperty.setDataType(sourceProperty.getDataType());
                newProperty.setLocalizedName(sourceProperty.getLocalizedName());

                if (name.compareToIgnoreCase(KEY_JDBC_CONNECTION_STRING) == 0)
                {
                    // The true flag also rewrites URLs containing "jdbc:oracle" to placeholder
                    // credentials. A null settings string becomes an empty value.
                    connectionString = maskPassword(settings.connectionString, true);
                    if (connectionString == null)
                    {
                        connectionString = "";
                    }
                    o = StringValue.fromString(connectionString);
                    connectStringAdded = true;
                }
                else if (name.compareToIgnoreCase(KEY_CONNECTION_URL) == 0)
                {
                    // With false, a URL containing "jdbc:oracle" loses the text between the thin
                    // or oci prefix and the last '@'; example: "jdbc:oracle:thin:u/x@h:1521:s"
                    // becomes "jdbc:oracle:thin:@h:1521:s".
                    connectionUrl = maskPassword(settings.connectionUrl, false);
                    o = StringValue.fromString(connectionUrl);
                }
                newProperty.setValue(o);
                newProperty.setAttributes(sourceProperty.getAttributes());
                destProperties.add(newProperty);
            }
        }

        // When the source had no JDBC Connection String property, one is added holding the masked
        // string, but only for a crdb_jdbc.dll logon that does not use a JNDI name and has a
        // non-empty string.
        if (!connectStringAdded)
        {
            if (!settings.useJdbcDsn && crdbJdbc && settings.connectionString != null
                && settings.connectionString.length() > 0)
            {
                Property connectionStringProperty = new Property(session);
                connectionStringProperty.setName(KEY_JDBC_CONNECTION_STRING);
                connectionStringProperty.setDataType(ValueType.stringType);
                connectionStringProperty
                    .setLocalizedName(KEY_JDBC_CONNECTION_STRING);
                connectionString = maskPassword(settings.connectionString, true);
                connectionStringProperty.setValue(StringValue.fromString(connectionString));
                destProperties.add(connectionStringProperty);
            }
        }

        if (serverName != null && property != null)
        {
            // we found and converted a PreQEServerName Property, and we also found an
            // originating data source property, remove the original one and add a
            // new one using the PreQEServerName value
            destProperties.remove(property);
            Property dataSourceProperty = new Property(session);
            dataSourceProperty.setName(property.getName());
            dataSourceProperty.setDataType(ValueType.stringType);
            dataSourceProperty.setLocalizedName(property.getLocalizedName());
            dataSourceProperty.setValue(StringValue.fromString(serverName));
            dataSourceProperty.setAttributes(property.getAttributes());
            destProperties.add(dataSourceProperty);
        }
        else if (serverName != null)
        {
            // we found a PreQEServerName Property, but no originating data source
            // property, so create a generic "server" property using its value
            Property dataSourceProperty = new Property(session);
            dataSourceProperty.setName(KEY_SERVER);
            dataSourceProperty.setDataType(ValueType.stringType);
            dataSourceProperty.setLocalizedName(KEY_SERVER);
            dataSourceProperty.setValue(StringValue.fromString(serverName));
            destProperties.add(dataSourceProperty);
        }

    }

    private String buildOracleConnectionString(String urlString,
        boolean ingnoreUserNamePassword)
    {
        if (urlString == null || urlString.length() == 0)
        {
            return "";
        }

        // userNamePasswordPlaceHolder
        String userPwd = "";
        if (ingnoreUserNamePassword)
        {
            userPwd = USERID_PLACEHOLDER + "/" + PASSWORD_PLACEHOLDER;
        }

        String driverString = "jdbc:oracle:thin:";
        String driverString2 = "jdbc:oracle:oci:";
        int driverPosition = urlString.indexOf(driverString);
        int atSign = urlString.lastIndexOf('@');
        if (driverPosition == -1)
        {
            driverString = driverString2;
            driverPosition = urlString.indexOf(driverString);
        }

        String result = "";
        if (driverPosition != -1 && atSign != -1)
        {
            result = urlString.substring(0, driverPosition) + driverString + userPwd
                + urlString.substring(atSign, urlString.length());
        }

        return result;
    }

    private String maskPassword(String connectionString, boolean isOracle)
    {
        if (connectionString == null || connectionString.length() == 0)
        {
            return connectionString;
        }

        if (connectionString.toLowerCase().indexOf("jdbc:oracle") >= 0)
        {
            connectionString = buildOracleConnectionString(connectionString, isOracle);
        }

        String[] matchStrings = new String[]{"password=", "pwd="};
        String localConnectionString = connectionString.toLowerCase();
        int matchIndex = connectionString.length();
        int matchLength = -1;
        // For each key, occurrences already followed by the placeholder are stepped over, and the
        // first real one is compared with the best so far. matchLength ends as the index in
        // matchStrings of the earliest key, or -1 when none was found.
        for (int i = 0; i < matchStrings.length; i++)
        {
            int currentIndex = 0;
            while (currentIndex != -1)
            {
                currentIndex = localConnectionString
                    .indexOf(matchStrings[i], currentIndex);
                if (currentIndex != -1)
                {
                    String afterPassword = localConnectionString.substring(currentIndex
                        + matchStrings[i].length());
                    if (!afterPassword.startsWith(PASSWORD_PLACEHOLDER))
                    {
                        // keep the earliest match
                        if (matchIndex > currentIndex)
                        {
                            matchLength = i;
                            matchIndex = currentIndex;
                            break;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        // Moves one character past a placeholder occurrence so that the next
                        // indexOf finds a later one.
                        currentIndex++;
                    }
                }
            }
        }
        // With no match, matchIndex is still the full length, so the whole string comes back
        // unchanged.
        String maskedString = connectionString.substring(0, matchIndex);
        if (matchLength != -1)
        {
            maskedString += matchStrings[matchLength] + PASSWORD_PLACEHOLDER;
        }
        return maskedString;
    }

    /**
     * Lists tables, and, when requested and supported, stored procedures for
     * options.schemaPattern, turning each metadata row into a Table with readTable.
     * getTableTypeNames gives the types to ask for: null asks for every type and an empty array
     * skips the table query. Procedures whose PROCEDURE_TYPE is
     * DatabaseMetaData.procedureNoResult, and rows without a name, are dropped. A null metadata
     * object gives an empty list.
     */
    public List fetchTables(Object handle, FetchTableOptions options,
        TableQualifierNode node, boolean flag)
        throws QueryEngineException
    {
        try
        {
            ServerHandle serverHandle = (ServerHandle) handle;
            List list = new ArrayList();
            DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                return list;
            }
            ResultSet resultset = null;
            String tableTypes[] = getTableTypeNames(options);
            if (tableTypes == null || tableTypes.length > 0)
            {
                // A null catalog and a null name pattern mean no filtering on those, as JDBC
                // defines.
                resultset = metaData.getTables(null, options.schemaPattern, null, tableTypes);
                while (resultset.next())
                {
                    ITable table = readTable(metaData, resultset, false);
                    if (table != null)
                    {
                        list.add(table);
                    }
                }
                resultset.close();
            }
            if (options.includeStoredProcedures && metaData.supportsStoredProcedures())
            {
                resultset = metaData.getProcedures(null, options.schemaPattern, null);
                while (resultset.next())
                {
                    ITable table = readTable(metaData, resultset, true);
                    if (table != null)
                    {
                        list.add(table);
                    }
                }
                resultset.close();
            }
            return list;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Finds one table or procedure by its full, possibly qualified name. The QueryBuilder for the
     * connection's dialect splits fullTableName into a bare name and qualifiers. Two qualifiers
     * are read as catalog then schema. A single one goes to whichever of catalog and schema the
     * database allows in DML, and to schema, after an assertion, when both or neither are allowed.
     * Tables are searched before procedures, and null is returned when nothing matches.
     */
    public ITable findTable(Object handle, String fullTableName)
        throws QueryEngineException
    {
        try
        {
            ServerHandle serverHandle = (ServerHandle) handle;
            DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                return null;
            }
            StringBuilder driverName = new StringBuilder();
            StringBuilder dialectName = new StringBuilder();
            splitNames(driverName, dialectName);
            ExtendableOptions options = new ExtendableOptions();
            configureOptions(options);
            StringBuilder tableNameBuilder = new StringBuilder();
            ArrayList qualifiers = new ArrayList();
            QueryBuilder queryBuilder = new QueryBuilder(driverName.toString(),
                dialectName.toString(), options);
            queryBuilder.buildNames(driverName.toString(), dialectName
                .toString(), fullTableName, options, tableNameBuilder, qualifiers);
            String catalog = null;
            String schema = null;
            ResultSet resultset = null;
            int namesused = qualifiers.size();
            if (namesused == 2)
            {
                StringBuilder firstQualifier = (StringBuilder) qualifiers.get(0);
                StringBuilder secondQualifier = (StringBuilder) qualifiers.get(1);
                catalog = firstQualifier.toString();
                schema = secondQualifier.toString();
            }
            else if (namesused == 1)
            {
                boolean catalogsinDML = metaData.supportsCatalogsInDataManipulation();
                boolean schemaInDML = metaData.supportsSchemasInDataManipulation();
                StringBuilder qualifier = (StringBuilder) qualifiers.get(0);
                if (schemaInDML && !catalogsinDML)
                {
                    schema = qualifier.toString();
                }
                else if (catalogsinDML && !schemaInDML)
                {
                    catalog = qualifier.toString();
                }
                else
                {
                    CrystalAssert.assertTrue(false);
                    schema = qualifier.toString();
                }
            }
            String tableName = tableNameBuilder.toString();
            resultset = metaData.getTables(catalog, schema, tableName, null);
            if (resultset.next())
            {
                // The name is passed to JDBC as a pattern, so '_' or '%' in it can match other
                // tables; only the first row is read. A non-empty catalog or schema from that row
                // replaces the parsed one.
                ITable table = readTable(catalog, schema, tableName, fullTableName, resultset, false);
                if (table != null)
                {
                    resultset.close();
                    return table;
                }
            }
            resultset.close();
            if (metaData.supportsStoredProcedures())
            {
                resultset = metaData.getProcedures(catalog, schema, tableName);
                boolean infoFound = false;
                if (!resultset.next()) {

                    // retry without the procedure number suffix
                    int separatorIndex = tableName.indexOf(';');
                    if (separatorIndex > 0)
                    {
                        // Retries without the text from the first ';' when that ';' is not the
                        // first character; example: "sales;1" is searched again as "sales", while
                        // fullTableName is kept as the table's qualified name.
                        tableName = tableName.substring(0, separatorIndex);
                        resultset.close();
                        resultset = metaData.getProcedures(catalog, schema, tableName);
                        if (resultset.next())
                        {
                            infoFound = true;
                        }
                    }
                } else {
                    infoFound = true;
                }
                if (infoFound)
                {
                    ITable table = readTable(catalog, schema, tableName, fullTableName, resultset, true);
                    if (table != null)
                    {
                        resultset.close();
                        return table;
                    }
                }
                resultset.close();
            }
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
        return null;
    }

    /**
     * Returns the fields of a table from DatabaseMetaData.getColumns, or of a stored procedure
     * from the result columns that getProcedureColumns reports. When the driver reports no result
     * columns for a procedure, the procedure is actually executed with the given parameter values.
     * The fields then come from the returned result set's metadata, and that result set and its
     * statement are closed. Returns null when there is no metadata and an empty list when the
     * table name cannot be split.
     */
    public List getFields(Object handle, ITable table, ICollectionBase parameterValues)
        throws QueryEngineException
    {
        try
        {
            ServerHandle serverHandle = (ServerHandle) handle;
            DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                return null;
            }

            List fields = new ArrayList();
            QualifiedName qualifiedName = splitTableName(metaData, table);
            if (qualifiedName == null)
            {
                return fields;
            }

            if (table.getTableType() == TableType.STORED_PROC)
            {
                ResultSet resultset = null;
                resultset = metaData.getProcedureColumns(qualifiedName.catalog,
                    qualifiedName.schema, qualifiedName.name, null);

                if (resultset != null)
                {
                    while (resultset.next())
                    {
                        IDatabaseField field = readField(metaData, resultset, table,
                            true);
                        if (field != null)
                        {
                            fields.add(field);
                        }
                    }
                    resultset.close();
                }

                if (fields.size() == 0)
                {
                    // no column info, so run the procedure and read its result set
                    StringBuilder driverName = new StringBuilder();
                    StringBuilder dialectName = new StringBuilder();
                    splitNames(driverName, dialectName);
                    ExtendableOptions options = new ExtendableOptions();
                    configureOptions(options);
                    QueryBuilder queryBuilder = new QueryBuilder(driverName
                        .toString(), dialectName.toString(), options);
                    if (queryBuilder.storedProcedureClauseBuilder == null)
                    {
                        throw new QueryEngineException(QueryEngineResources
                            .getFactory(), "UnknownQueryTarget");
                    }
                    ParameterValues inputValues = new ParameterValues();
                    // Values whose parameter is of void type, the hidden cursor that readParameter
                    // marks, are left out of the call text. The full collection still goes to
                    // executeStatement for binding.
                    for (Iterator iterator = parameterValues.iterator(); iterator.hasNext();)
                    {
                        IParameterValue parametervalue = (IParameterValue) iterator
                            .next();
                        if (parametervalue != null
                            && parametervalue.getParameter().getValueType() != ValueType.voidType)
                        {
                            inputValues.add(parametervalue);
                        }
                    }

                    Query procedureQuery = new Query();
                    queryBuilder.storedProcedureClauseBuilder.appendStoredProcedureClause(table, inputValues, options, procedureQuery);
                    String query = procedureQuery.buildSql(false);

                    // 1003 is ResultSet.TYPE_FORWARD_ONLY; the result set is only needed for its
                    // metadata.
                    Object returnObj = executeStatement(serverHandle, table,
                        inputValues, 1003, QueryType.STORED_PROCEDURE, query, parameterValues);
                    if (returnObj != null)
                    {
                        if (returnObj instanceof ResultSet)
                        {
                            try
                            {
                                fields = getFieldsFromMetaData(((ResultSet) returnObj)
                                    .getMetaData());
                            }
                            finally
                            {
                                closeRowset(returnObj);
                            }
                        }
                        else
                        {
                            CrystalAssert.assertTrue(false);
                        }
                    }
                    else
                    {
                        CrystalAssert.assertTrue(false);
                    }
                }
            }
            else
            {
                ResultSet resultset = null;
                resultset = metaData.getColumns(qualifiedName.catalog,
                    qualifiedName.schema, qualifiedName.name, null);
                if (resultset != null)
                {
                    while (resultset.next())
                    {
                        IDatabaseField field = readField(metaData, resultset, table,
                            false);
                        if (field != null)
                        {
                            fields.add(field);
                        }
                    }
                    resultset.close();
                }
            }
            return fields;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Reads a procedure's parameters from getProcedureColumns without parameter values.
     * readParameter therefore keeps only procedureColumnIn rows and in/out rows of type REF
     * CURSOR. A later row with the same exact name as an earlier one is dropped. Tables that are
     * not procedures give an empty list.
     */
    public List getParameters(Object handle, ITable table)
        throws QueryEngineException
    {
        try
        {
            ServerHandle serverHandle = (ServerHandle) handle;
            DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                return null;
            }
            List parameters = new ArrayList();
            QualifiedName qualifiedName = splitTableName(metaData, table);
            if (qualifiedName == null)
            {
                return parameters;
            }
            if (table.getTableType() == TableType.STORED_PROC)
            {
                ResultSet resultset = null;
                resultset = metaData.getProcedureColumns(qualifiedName.catalog,
                    qualifiedName.schema, qualifiedName.name, null);

                if (resultset != null)
                {
                    // TreeMap keys compare case-sensitively, so names differing only in case are
                    // both kept.
                    Map parametersByName = new TreeMap();
                    while (resultset.next())
                    {
                        IParameter parameter = readParameter(metaData, table, resultset,
                            null, null);
                        if (parameter != null
                            && parametersByName.get(parameter.getName()) == null)
                        {
                            parameters.add(parameter);
                            parametersByName.put(parameter.getName(), parameter);
                        }
                    }
                    resultset.close();
                }
            }

            return parameters;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Builds Index objects from the getIndexInfo rows (non-unique indexes included, approximate
     * statistics allowed). Then, if no index name starts with "primary", it adds the primary key
     * from getPrimaryKeys, unless an index of that name already exists. A failure of either
     * metadata call is ignored so that the other can still contribute.
     */
    public List getIndexes(Object handle, ITable table)
        throws QueryEngineException
    {
        try
        {
            ServerHandle serverHandle = (ServerHandle) handle;
            DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                return null;
            }
            List indexes = new ArrayList();
            QualifiedName qualifiedName = splitTableName(metaData, table);
            if (qualifiedName == null)
            {
                return indexes;
            }
            boolean foundPrimary = false;
            try
            {
                ResultSet resultset = null;
                resultset = metaData.getIndexInfo(qualifiedName.catalog,
                    qualifiedName.schema, qualifiedName.name, false, true);
                Index index = null;
                while (resultset.next())
                {
                    // In the JDBC getIndexInfo layout column 4 is NON_UNIQUE, which is negated
                    // here; 6 is INDEX_NAME, 7 TYPE, 8 ORDINAL_POSITION and 9 COLUMN_NAME.
                    boolean unique = !resultset.getBoolean(4);
                    String name = resultset.getString(6);
                    if (name != null && name.length() != 0)
                    {
                        short stat = resultset.getShort(7);
                        short ord = resultset.getShort(8);
                        String col = resultset.getString(9);
                        // TYPE 0 is DatabaseMetaData.tableIndexStatistic, a statistics row that
                        // does not describe an index.
                        if (stat == 0)
                        {
                            continue;
                        }
                        // A new index starts on the first row, or when ORDINAL_POSITION is 1 or
                        // less; any other row adds its column to the most recent index. This
                        // depends on the driver returning each index's columns together and in
                        // position order.
                        if (index == null || ord <= 1)
                        {
                            // Primary keys are recognized only by a name prefix, ignoring case;
                            // example: "PRIMARY" or "primary_1".
                            boolean isPrimaryKey = name != null && name.toLowerCase()
                                .startsWith("primary");
                            if (isPrimaryKey)
                            {
                                foundPrimary = true;
                            }
                            index = new Index(table);
                            index.setName(name);
                            index.setPrimaryKey(isPrimaryKey);
                            index.setUniqueValues(unique);
                            index.addFieldName(col);
                            indexes.add(index);
                        }
                        else
                        {
                            index.addFieldName(col);
                        }
                    }
                }
                resultset.close();
            }
            catch (SQLException sqlexception5)
            {
                // fall back to the primary key info below
            }
            if (!foundPrimary)
            {
                try
                {
                    ResultSet resultset = null;
                    resultset = metaData.getPrimaryKeys(qualifiedName.catalog,
                        qualifiedName.schema, qualifiedName.name);
                    Index index = null;
                    while (resultset.next())
                    {
                        // Column 4 is COLUMN_NAME and 6 is PK_NAME. The key name only matters on
                        // the row that creates the index.
                        String columnName = resultset.getString(4);
                        String keyName = resultset.getString(6);
                        if (index != null)
                        {
                            index.addFieldName(columnName);
                        }
                        else
                        {
                            // A driver that reports no key name gets the name "PrimaryKey".
                            if (keyName == null || keyName.length() == 0)
                            {
                                keyName = "PrimaryKey";
                            }
                            // When an index of that name was already built, index stays null, so
                            // every later row repeats this search and the key's columns are not
                            // added again.
                            boolean alreadyCreated = false;
                            for (Iterator indexIterator = indexes.iterator(); indexIterator.hasNext();)
                            {
                                Index existingIndex = (Index) indexIterator.next();
                                if (existingIndex == null)
                                {
                                    CrystalAssert.assertTrue(false);
                                }
                                else if (existingIndex.getName().equals(keyName))
                                {
                                    alreadyCreated = true;
                                    break;
                                }
                            }
                            if (!alreadyCreated)
                            {
                                index = new Index(table);
                                index.setName(keyName);
                                index.setPrimaryKey(true);
                                index.setUniqueValues(true);
                                index.addFieldName(columnName);
                                indexes.add(index);
                            }
                        }
                    }
                    resultset.close();
                }
                catch (SQLException sqlexception)
                {
                    // Unable to find primary key info
                }
            }
            return indexes;
        }
        catch (SQLException sqlexception1)
        {
            throw new JdbcException(sqlexception1);
        }
    }

    /**
     * Returns the foreign-key relations between table1 (primary side) and table (foreign side).
     * With both tables getCrossReference is used, with only table1 getExportedKeys, and with only
     * table getImportedKeys. Each relation's tables are resolved by qualified name in the
     * connection's table collection. Rows with KEY_SEQ of 1 or less start a new
     * ForeignKeyInfoItem, and other rows add a column pair to the latest item.
     */
    public List getForeignKeys(Object handle, ITable table1, ITable table)
        throws QueryEngineException
    {
        try
        {
            ServerHandle serverHandle = (ServerHandle) handle;
            DatabaseMetaData metaData = serverHandle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                return null;
            }
            List foreignKeys = new ArrayList();
            QualifiedName primaryName = table1 != null ? splitTableName(metaData,
                table1) : null;
            QualifiedName foreignName = table != null ? splitTableName(metaData, table)
                : null;
            if (primaryName == null && foreignName == null)
            {
                CrystalAssert.assertTrue(false);
                return null;
            }

            ResultSet resultset = null;
            if (primaryName != null && foreignName != null)
            {
                resultset = metaData.getCrossReference(primaryName.catalog,
                    primaryName.schema, primaryName.name, foreignName.catalog,
                    foreignName.schema, foreignName.name);
            }
            else if (primaryName != null)
            {
                resultset = metaData.getExportedKeys(primaryName.catalog,
                    primaryName.schema, primaryName.name);
            }
            else
            {
                // With only the second table given, the keys queried are the ones it imports.
                resultset = metaData.getImportedKeys(foreignName.catalog,
                    foreignName.schema, foreignName.name);
            }

            ForeignKeyInfoItem foreignkeyinfoitem = null;
            ITables tables = connection.getTables();
            while (resultset.next())
            {
                // JDBC layout: columns 1 to 8 are the primary and foreign catalog, schema, table
                // and column; 9 is KEY_SEQ, 12 FK_NAME and 13 PK_NAME.
                String strPKCatalog = resultset.getString(1);
                String strPKSchema = resultset.getString(2);
                String strPKTable = resultset.getString(3);
                String strPKColumn = resultset.getString(4);
                String strFKCatalog = resultset.getString(5);
                String strFKSchema = resultset.getString(6);
                String strFKTable = resultset.getString(7);
                String strFKColumn = resultset.getString(8);
                short stat = resultset.getShort(9);
                String foreignkeyname = resultset.getString(12);
                String primarykeyname = resultset.getString(13);
                // The item starts on a KEY_SEQ of 1, so this depends on the driver returning a
                // key's columns together and in sequence.
                if (foreignkeyinfoitem == null || stat <= 1)
                {
                    String qualifiedpkname = qualifyName(metaData, strPKCatalog,
                        strPKSchema, strPKTable);
                    String qualifiedfkname = qualifyName(metaData, strFKCatalog,
                        strFKSchema, strFKTable);
                    // qualifyName builds the names in the same form that readTable gives listed
                    // tables, so the lookup by name can find them.
                    table1 = (ITable) tables.getByName(qualifiedpkname);
                    table = (ITable) tables.getByName(qualifiedfkname);
                    if (table1 != null && table != null)
                    {
                        foreignkeyinfoitem = new ForeignKeyInfoItem(session);
                        foreignkeyinfoitem.setForeignKeyName(foreignkeyname);
                        foreignkeyinfoitem.setPrimaryKeyName(primarykeyname);
                        foreignkeyinfoitem.setPrimaryTable(table1);
                        foreignkeyinfoitem.setForeignTable(table);
                        foreignkeyinfoitem.addPrimaryField(strPKColumn);
                        foreignkeyinfoitem.addForeignField(strFKColumn);
                        foreignKeys.add(foreignkeyinfoitem);
                    }
                    else
                    {
                        CrystalAssert.assertTrue(false);
                    }
                }
                else
                {
                    foreignkeyinfoitem.addPrimaryField(strPKColumn);
                    foreignkeyinfoitem.addForeignField(strFKColumn);
                }
            }
            resultset.close();
            return foreignKeys;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Finds the type of an expression: buildExpressionSql makes a SELECT of it, the statement is
     * prepared, and its result metadata is read. The statement is closed once the metadata has
     * been read, whether or not that worked. Exactly one column is expected; an empty list throws
     * FailedToParseExpression.
     */
    public FieldInfo getFieldInfo(Object handle, String exp,
        ITables tables)
        throws QueryEngineException
    {
        try
        {
            ServerHandle localhandle = (ServerHandle) handle;
            String expSql = buildExpressionSql(localhandle, exp, tables);
            PreparedStatement stmt = localhandle.jdbcConnection.prepareStatement(expSql);
            ResultSetMetaData rsmd = null;
            // Some drivers cannot describe a statement before it runs, so when getMetaData fails
            // the statement is executed once and asked again.
            try
            {
                rsmd = stmt.getMetaData();
            }
            catch (Throwable t)
            {
                try
                {
                    stmt.execute(); // to initialize metadata
                    rsmd = stmt.getMetaData();
                }
                catch (Throwable t1)
                {
                    rsmd = null;
                }
            }
            List fields;
            try
            {
                if (rsmd == null)
                {
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "FailedToParseExpression");
                }
                fields = getFieldsFromMetaData(rsmd);
            }
            finally
            {
                try
                {
                    stmt.close();
                }
                catch (Throwable t)
                {
                }
            }
            // should be only 1 field
            CrystalAssert.assertTrue(fields.size() == 1);
            // With assertions off, an empty column list would reach get(0), so it is checked here
            // as well.
            if (fields.isEmpty())
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "FailedToParseExpression");
            }
            IField field = (IField) fields.get(0);
            FieldInfo fi = new FieldInfo();
            fi.valueType = field.getValueType();
            fi.size = field.getFieldSize();
            fi.attributes = field.getAttributes();
            fi.scale = field.getScale();
            return fi;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Builds the SQL text for a query description using the dialect and naming options of the
     * logged-on connection. It needs the owning Connection's logon data to hold a ServerHandle.
     */
    @Override
    public String buildSql(IQueryInfo querygroup, boolean flag)
        throws QueryEngineException, NotImplementedException
    {
        StringBuilder driverName = new StringBuilder();
        StringBuilder dialectName = new StringBuilder();
        splitNames(driverName, dialectName);
        ExtendableOptions opt = new ExtendableOptions();
        configureOptions(opt);
        QueryBuilder builder = new QueryBuilder(driverName.toString(),
            dialectName.toString(), opt);
        Query query = new Query();
        builder.buildQuery(querygroup, opt, false, query);

        return query.buildSql(false);
    }

    /**
     * Wraps a ResultSet or RowSet supplied by the caller. The object becomes the result rowset,
     * and the database URL, plus the command text for a RowSet, is added when available. A
     * metadata error only asserts and leaves the url property out. Other object types throw
     * NotImplementedException.
     */
    @Override
    public AttachToRowsetResults attachToRowset(Object handle)
        throws QueryEngineException, NotImplementedException
    {
        AttachToRowsetResults result = new AttachToRowsetResults();
        result.rowset = handle;

        if (handle instanceof ResultSet)
        {
            ResultSet resultset = (ResultSet) result.rowset;
            DatabaseMetaData metadata = null;
            try
            {
                Statement statement = resultset.getStatement();
                if (statement != null)
                {
                    java.sql.Connection connection = statement.getConnection();
                    if (connection != null)
                    {
                        metadata = connection.getMetaData();

                        if (metadata != null)
                        {
                            Property url = new Property(session);
                            url.setName("url");
                            url.setDataType(ValueType.stringType);
                            url.setValue(StringValue.fromString(metadata.getURL()));
                            result.properties.add(url);
                        }
                    }
                }
            }
            catch (SQLException e)
            {
                CrystalAssert.assertTrue(false);
            }
        }
        else if (handle instanceof RowSet)
        {
            RowSet rowSet = (RowSet) result.rowset;
            try
            {
                result.command = rowSet.getCommand();
                Property url = new Property(session);
                url.setName("url");
                url.setDataType(ValueType.stringType);
                url.setValue(StringValue.fromString(rowSet.getUrl()));
                result.properties.add(url);
            }
            catch (SQLException e)
            {
                CrystalAssert.assertTrue(false);
            }
        }
        else
        {
            throw new NotImplementedException();
        }
        return result;
    }

    /**
     * Picks a scroll-insensitive (1004) or forward-only (1003) result set type from the query
     * options. It passes the first table collected from the query, or null, to executeStatement,
     * which reads the table only for stored procedure parameters.
     */
    public Object executeQuery(Object handle, IQueryInfo group, QueryType querytype,
        String queryText, ICollectionBase pv)
        throws QueryEngineException
    {
        int resultSetType = group.getQueryOptions().scrollable ? 1004 : 1003;
        ITable firstTable = null;
        Iterator iter = QueryInfo.collectTables(group, false).iterator();
        if (iter.hasNext())
        {
            firstTable = (ITable) iter.next();
        }
        return executeStatement(handle, firstTable, group.getParameterValues(), resultSetType,
            querytype, queryText, pv);
    }

    /**
     * Runs queryText and returns the first result set with at least one column. Procedure calls
     * become CallableStatements whose parameters come from getParameters and are bound by
     * bindParameters. With the driver named "Oracle JDBC driver", the result is the OUT cursor
     * parameter at the position of the first void-typed parameter. Other SQL runs on a plain
     * Statement, which must report a result set first. The caller closes the returned result set,
     * and its statement, through closeRowset.
     */
    public Object executeStatement(Object handle, ITable table, ICollectionBase pv,
        int resultSetType, QueryType querytype, String queryText, ICollectionBase pv2)
        throws QueryEngineException
    {
        if (handle == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                "ServerInfoRequired");
        }
        Statement statement = null;
        try
        {
            ServerHandle userver = (ServerHandle) handle;
            ResultSet resultset = null;
            CallableStatement callablestatement = null;
            int outParamIndex = 1;
            if (querytype == QueryType.STORED_PROCEDURE)
            {
                // it's a stored procedure call
                callablestatement = userver.jdbcConnection.prepareCall(queryText);
                List bindings = new ArrayList();
                // bindings receives one ParameterBinding for each kept parameter, in the same
                // order, carrying the SQL type used when a null value is bound.
                List parameters = getParameters(userver, table, pv, bindings);

                if (driverClassName.equalsIgnoreCase("Oracle JDBC driver"))
                {
                    // Oracle returns the cursor as an OUT parameter,
                    // so find the position of that parameter
                    boolean foundCursor = false;
                    Iterator it2 = parameters.iterator();
                    // outParamIndex counts 1-based positions up to the first void-typed parameter;
                    // example: parameters IN, IN, cursor give position 3.
                    while (it2.hasNext())
                    {
                        IParameter param = (IParameter) it2.next();
                        if (param.getValueType() == ValueType.voidType)
                        {
                            foundCursor = true;
                            break;
                        }
                        outParamIndex++;
                    }
                    if (!foundCursor)
                    {
                        throw new QueryEngineException(QueryEngineResources
                            .getFactory(), "UnexpectedQueryEngineError");
                    }
                    // -10 is Oracle's cursor type
                    callablestatement.registerOutParameter(outParamIndex, -10);
                    // Binding passes over that position so the registered OUT parameter is not
                    // overwritten.
                    bindParameters(callablestatement, pv, outParamIndex, bindings);
                    callablestatement.execute();
                }
                else
                {
                    bindParameters(callablestatement, pv, -1, bindings);
                    callablestatement.execute();
                    // statement is set on this path and on the plain path, and the loop below uses
                    // it to step through further results.
                    statement = callablestatement;
                }
            }
            else
            {
                // Drivers named with "DB2" get the default statement type and resultSetType is
                // ignored, so scrolling depends on that default.
                if (driverClassName.toUpperCase().indexOf("DB2") >= 0)
                {
                    statement = userver.jdbcConnection.createStatement();
                }
                else
                {
                    statement = userver.jdbcConnection.createStatement(resultSetType,
                        ResultSet.CONCUR_READ_ONLY);
                }
                // execute returns false when the first result is an update count. For plain SQL
                // that is reported as no results at once instead of searching further.
                if (!statement.execute(queryText))
                {
                    statement.close();
                    throw new RowsetException(QueryEngineResources.getFactory(),
                        "NoResultsReturnedByQuery");
                }
            }

            // Find the first result set that contains some columns
            do
            {
                if (querytype == QueryType.STORED_PROCEDURE
                    && driverClassName.equalsIgnoreCase("Oracle JDBC driver"))
                {
                    resultset = (ResultSet) callablestatement.getObject(outParamIndex);
                }
                else
                {
                    resultset = statement.getResultSet();
                }
                if (resultset != null)
                {
                    if (resultset.getMetaData().getColumnCount() > 0)
                        break;
                }

                // Per JDBC, getMoreResults returning false together with an update count of -1
                // means no results remain. Otherwise the loop checks the next result, which passes
                // over update counts and column-less result sets.
                if (statement.getMoreResults() == false
                    && statement.getUpdateCount() == -1)
                {
                    throw new RowsetException(QueryEngineResources.getFactory(),
                        "NoResultsReturnedByQuery");
                }
            }
            while (true);

            return resultset;
        }
        catch (SQLException sqlexception1)
        {
            // A close error is ignored so that the original SQLException is the one reported.
            try
            {
                if (statement != null) statement.close();
            }
            catch (SQLException e) {};
            throw new JdbcException(sqlexception1);
        }
    }

    /**
     * A forward-only (1003) result set cannot be rewound and returns false. Others are moved
     * before the first row, so the next moveRowset(rowset, true) reads row one.
     */
    public boolean rewind(Object rowset, boolean flag)
        throws QueryEngineException
    {
        try
        {
            ResultSet resultset = (ResultSet) rowset;
            if (resultset.getType() == 1003)
            {
                return false;
            }
            resultset.beforeFirst();
            return true;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Close this rowset. You have to be done with both the statement and the rowset.
     * 
     * @param rowset
     * @throws QueryEngineException
     */
    public void closeRowset(Object rowset)
        throws QueryEngineException
    {
        try
        {
            // The statement is fetched before the result set is closed, because JDBC methods on a
            // closed result set may throw.
            ResultSet resultset = (ResultSet) rowset;
            Statement statement = resultset.getStatement();
            if (resultset != null)
            {
                resultset.close();
            }
            if (statement != null)
            {
                statement.close();
            }
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Get a list of fields for the rowset.
     * 
     * @param rowset
     * @param source
     * @return
     * @throws QueryEngineException
     */
    public List getFieldsFromRowset(Object rowset, Object source)
        throws QueryEngineException
    {
        try
        {
            if (source == null)
            {
                throw new NullPointerException();
            }
            ResultSet resultset = (ResultSet) rowset;
            // Uses the same conversion as expressions and procedure results, so field types agree
            // across those paths.
            return getFieldsFromMetaData(resultset.getMetaData());
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Column handle returned by bindField and passed back into readValue. It holds the 1-based
     * column index and the SQL type after mapColumnType, and that type picks readValue's branch.
     */
    private class ColumnInfo
    {
        final int index;

        final int sqlType;

        ColumnInfo(int columnIndex, int sqlType0, String sqlTypeName)
        {
            index = columnIndex;
            // correct the reported type using the type name, see mapColumnType()
            sqlType = mapColumnType(sqlType0, sqlTypeName);
        }
    }

    /**
     * Get the info needed to match a field to one in the rowset's recordset.
     * 
     * @param rowset
     * @param bindingInfo
     * @return
     * @throws QueryEngineException
     */
    public Object bindField(Object rowset, FieldBindingInfo bindingInfo)
        throws QueryEngineException
    {
        try
        {
            ResultSet resultset = (ResultSet) rowset;
            ResultSetMetaData resultsetmetadata = resultset.getMetaData();
            // By name, the occurrence-th match (0-based) in column order is returned, compared
            // with or without case; example: occurrence 1 picks the second column named "ID". No
            // match returns null. By index, the given index is used without checking.
            if (bindingInfo.byName)
            {
                int columnCount = resultsetmetadata.getColumnCount();
                int count = 0;
                for (int colNum = 1; colNum <= columnCount; colNum++)
                {
                    String colName = resultsetmetadata.getColumnName(colNum);
                    boolean ourCol = (bindingInfo.caseSensitive ? colName
                        .equals(bindingInfo.name) : colName
                        .equalsIgnoreCase(bindingInfo.name));
                    if (ourCol)
                    {
                        if (count == bindingInfo.occurrence)
                        {
                            return new ColumnInfo(colNum, resultsetmetadata
                                .getColumnType(colNum), resultsetmetadata
                                .getColumnTypeName(colNum));
                        }
                        else
                        {
                            count++;
                        }
                    }
                }
                return null;
            }
            else
            {
                return new ColumnInfo(bindingInfo.columnIndex, resultsetmetadata
                    .getColumnType(bindingInfo.columnIndex), resultsetmetadata
                    .getColumnTypeName(bindingInfo.columnIndex));
            }
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Move to the next/previous record in the rowset.
     * 
     * @param rowset
     * @param forword
     * @return
     * @throws QueryEngineException
     */
    public boolean moveRowset(Object rowset, boolean forword)
        throws QueryEngineException
    {
        try
        {
            ResultSet resultset = (ResultSet) rowset;
            if (forword)
            {
                return resultset.next();
            }
            else
            {
                // previous() needs a scrollable result set. On a forward-only one the driver
                // throws, and the error is wrapped as JdbcException.
                return resultset.previous();
            }
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Read a value from the rowset at the given field offset.
     * 
     * @param rowset
     * @param column
     * @param valueType
     * @return
     * @throws QueryEngineException
     */
    public CrystalValue readValue(Object rowset, Object column, ValueType valueType)
        throws QueryEngineException
    {
        try
        {
            ResultSet resultset = (ResultSet) rowset;
            ColumnInfo columninfo = (ColumnInfo) column;
            int columnIndex = columninfo.index;
            CrystalValue value = null;

            // The branch is chosen by the mapped SQL type from bindField. SQL NULL gives null,
            // checked with wasNull after the getter or by a null object or stream. A FormulaValue
            // built here is coerced to the requested valueType at the end.
            switch (columninfo.sqlType)
            {
            case -13:
                // Oracle BFILE, read through the Oracle driver classes by reflection
                try
                {
                    Class bfileClass;
                    // Walks up from the result set's class until it finds one whose name ends in
                    // OracleResultSet, or reaches a class with no superclass, and calls getBFILE
                    // through that class by reflection.
                    for (bfileClass = resultset.getClass(); bfileClass.getSuperclass() != null
                        && !bfileClass.getName().endsWith("OracleResultSet"); bfileClass = bfileClass
                        .getSuperclass())
                    {
                    }
                    Object bfile = bfileClass.getMethod("getBFILE", int.class).invoke(resultset,
                        new Integer(columnIndex));
                    if (bfile == null) { return null; }
                    bfile.getClass().getMethod("openFile").invoke(bfile);
                    InputStream ins = (InputStream) bfile.getClass().getMethod("getBinaryStream")
                        .invoke(bfile);
                    if (ins == null) { return null; }
                    // The buffer is sized from the file length cut to int, and readNBytes fills it
                    // or stops at the end of the stream.
                    byte[] buf = new byte[((Long) bfile.getClass().getMethod("length").invoke(bfile))
                        .intValue()];
                    if (buf == null) { return null; }
                    ins.readNBytes(buf, 0, buf.length);
                    value = BinaryValue.fromBytes(buf);
                    ins.close();
                    bfile.getClass().getMethod("closeFile").invoke(bfile);
                }
                catch (Throwable e)
                {
                    // Any reflection or I/O failure reads as a null value rather than as an error.
                    return null;
                }
                break;

            case Types.BIT:
            case Types.BOOLEAN:
                value = BooleanValue.fromBoolean(resultset.getBoolean(columnIndex));
                if (resultset.wasNull()) { return null; }
                break;

            case Types.TINYINT:
            {
                // Read with getShort so values above 127 still fit. For an unsigned 8-bit request
                // a negative value is masked; example: -1 becomes 255.
                long tinyValue = resultset.getShort(columnIndex);
                if (resultset.wasNull()) { return null; }
                if (valueType == ValueType.int8uType && tinyValue < 0)
                {
                    // Copes with signed byte , just in case...
                    tinyValue &= 0xffL;
                }
                value = NumberValue.fromLong(tinyValue);
                break;
            }

            case Types.BIGINT:
            {
                // Signed columns are read as long. When an unsigned 64-bit type is wanted, a
                // negative long is moved up by 2^64; example: -1 becomes 18446744073709551615 as a
                // double. Unsigned columns are read as double so values above Long.MAX_VALUE are
                // kept.
                if (resultset.getMetaData().isSigned(columnIndex))
                {
                    long longValue = resultset.getLong(columnIndex);
                    if (resultset.wasNull()) { return null; }
                    if (valueType == ValueType.int64uType && longValue < 0)
                    {
                        // add 2^64 for unsigned values read as negative
                        value = NumberValue.fromDouble(longValue + 1.8446744073709552E19);
                        break;
                    }
                    value = NumberValue.fromLong(longValue);
                    break;
                }
                double doubleValue = resultset.getDouble(columnIndex);
                if (resultset.wasNull()) { return null; }
                if (valueType == ValueType.int64uType && doubleValue < 0.0)
                {
                    doubleValue += 1.8446744073709552E19;
                }
                value = NumberValue.fromDouble(doubleValue);
                break;
            }

            case Types.LONGVARBINARY:
            {
                // A null stream or a stream with no bytes reads as null, not as an empty binary
                // value.
                InputStream inputstream = resultset.getBinaryStream(columnIndex);
                if (inputstream == null) { return null; }
                // Each read adds only the bytes it returned, however few.
                ByteArrayOutputStream buffers = new ByteArrayOutputStream();
                try
                {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    for (int bytesRead = inputstream.read(buffer); bytesRead > 0; bytesRead = inputstream
                        .read(buffer))
                    {
                        buffers.write(buffer, 0, bytesRead);
                    }
                }
                catch (IOException ioexception)
                {
                    return null;
                }
                if (buffers.size() == 0) return null;
                value = BinaryValue.fromBytes(buffers.toByteArray());
                break;
            }

            // Binary columns are read as text when the requested value type code is 11, and as raw
            // bytes otherwise.
            case Types.VARBINARY:
            case Types.BINARY:
                // return a string when a string value is wanted
                if (valueType.getCode() == 11)
                {
                    value = StringValue.fromString(resultset.getString(columnIndex));
                }
                else
                {
                    value = BinaryValue.fromBytes(resultset.getBytes(columnIndex));
                }
                if (resultset.wasNull()) { return null; }
                break;

            case Types.LONGVARCHAR:
            {
                // Drivers not named with "DB2" are read through a character stream. Those named
                // with it are read through an ASCII byte stream, whose chunks become text in the
                // platform's default charset.
                if (driverClassName.toUpperCase().indexOf("DB2") < 0)
                {
                    try
                    {
                        Reader in = resultset.getCharacterStream(columnIndex);
                        if (in == null) { return null; }
                        StringBuilder sb = new StringBuilder();
                        char[] buf = new char[BUFFER_SIZE];
                        for (int bytesRead = in.read(buf); bytesRead > 0; bytesRead = in
                            .read(buf))
                        {
                            sb.append(new String(buf, 0, bytesRead));
                        }
                        value = StringValue.fromString(sb.toString());
                    }
                    catch (IOException e)
                    {
                        return null;
                    }
                }
                else
                {
                    try
                    {
                        InputStream ins = resultset.getAsciiStream(columnIndex);
                        if (ins == null) { return null; }
                        StringBuilder sb = new StringBuilder();
                        byte[] buf = new byte[BUFFER_SIZE];
                        for (int bytesRead = ins.read(buf); bytesRead > 0; bytesRead = ins
                            .read(buf))
                        {
                            sb.append(new String(buf, 0, bytesRead));
                        }
                        value = StringValue.fromString(sb.toString());
                    }
                    catch (Exception e)
                    {
                        // if the DB2 driver fails to read the value, return null
                        return null;
                    }
                }
                break;
            }

            case Types.NULL:
                return null;

            case Types.CHAR:
            case Types.VARCHAR:
                value = StringValue.fromString(resultset.getString(columnIndex));
                if (resultset.wasNull()) { return null; }
                break;

            case Types.NUMERIC:
            case Types.DECIMAL:
            {
                BigDecimal bigdecimal = resultset.getBigDecimal(columnIndex);
                if (resultset.wasNull()) { return null; }
                // The decimal is shifted two places, times 100, before fromScaledDouble; example:
                // 12.345 becomes 1234.5.
                double scaled = bigdecimal.movePointRight(2).doubleValue();
                value = NumberValue.fromScaledDouble(scaled);
                break;
            }

            case Types.INTEGER:
            {
                long intValue = resultset.getLong(columnIndex);
                if (resultset.wasNull()) { return null; }
                // A negative value read for an unsigned 32-bit type is masked to its unsigned
                // value; example: -1 becomes 4294967295.
                if (valueType == ValueType.int32uType && intValue < 0)
                {
                    // Copes with signed int , just in case...
                    intValue &= 0xffffffffL;
                }
                value = NumberValue.fromLong(intValue);
                break;
            }

            case Types.SMALLINT:
            {
                // Unsigned SMALLINT values can exceed Short.MAX_VALUE, so they are read with
                // getLong and signed ones with getShort. A negative value for an unsigned 16-bit
                // type is masked; example: -1 becomes 65535.
                boolean signed = resultset.getMetaData().isSigned(columnIndex);
                long shortValue;
                if (signed)
                {
                    shortValue = resultset.getShort(columnIndex);
                }
                else
                {
                    shortValue = resultset.getLong(columnIndex);
                }
                if (resultset.wasNull()) { return null; }
                if (valueType == ValueType.int16uType && shortValue < 0)
                {
                    // Copes with signed short , just in case...
                    shortValue &= 0xffffL;
                }
                value = NumberValue.fromLong(shortValue);
                break;
            }

            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            {
                double dbl = resultset.getDouble(columnIndex);
                if (resultset.wasNull()) { return null; }

                try
                {
                    // fromDouble can throw IllegalArgumentException. When the value times 100
                    // overflows, it is clamped to plus or minus Double.MAX_VALUE through
                    // fromScaledDouble; example: 1e307 overflows and is clamped. Any other
                    // rejection is thrown again.
                    value = NumberValue.fromDouble(dbl);
                }
                catch (IllegalArgumentException iae)
                {
                    // If the value is too big to create, round to the largest
                    // value of the same sign.
                    if (Double.isInfinite(dbl * 100.0))
                    {
                        if (dbl > 0)
                        {
                            value = NumberValue.fromScaledDouble(Double.MAX_VALUE);
                        }
                        else
                        {
                            value = NumberValue.fromScaledDouble(-Double.MAX_VALUE);
                        }
                    }
                    else
                    {

                        throw iae;
                    }
                }
                break;
            }

            case Types.DATALINK:
            case Types.OTHER:
            case Types.JAVA_OBJECT:
            case Types.DISTINCT:
            case Types.STRUCT:
            case Types.ARRAY:
            case Types.REF:
            {
                // Values of these types are turned into text with their toString form.
                Object object = resultset.getObject(columnIndex);
                if (object == null) { return null; }
                value = StringValue.fromString(object.toString());
                break;
            }

            case Types.DATE:
            {
                Date date = resultset.getDate(columnIndex);
                if (resultset.wasNull() || null == date) { return null; }
                // Calendar.getInstance uses the JVM's default time zone and locale, so the date
                // fields are read in that zone.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                value = DateValue.fromCalendar(calendar);
                break;
            }

            case Types.TIME:
            {
                Time time = resultset.getTime(columnIndex);
                if (resultset.wasNull() || null == time) { return null; }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                value = TimeValue.fromCalendar(calendar);
                break;
            }

            case Types.TIMESTAMP:
            {
                Timestamp timestamp = resultset.getTimestamp(columnIndex);
                if (resultset.wasNull() || null == timestamp) { return null; }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(timestamp);
                // The nanoseconds come from the Timestamp, because the Calendar keeps only
                // milliseconds. Hours, minutes and seconds come from the Calendar in the default
                // zone.
                int nanoSeconds = timestamp.getNanos();
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int mins = calendar.get(Calendar.MINUTE);
                int secs = calendar.get(Calendar.SECOND);

                value = DateTimeValue.fromDateAndTimeValues(DateValue
                    .fromCalendar(calendar), TimeValue.fromHMSN(hours, mins, secs,
                    nanoSeconds));
                break;
            }

            case Types.BLOB:
            {
                Blob blob = resultset.getBlob(columnIndex);
                if (blob == null) { return null; }
                // The length is cut to int, and the stream is read until the buffer is full or it
                // ends.
                int length = (int) blob.length();
                byte[] buf = new byte[length];
                InputStream ins = blob.getBinaryStream();
                if (ins == null) { return null; }
                try
                {
                    ins.readNBytes(buf, 0, buf.length);
                }
                catch (IOException ioexception)
                {
                    return null;
                }
                finally
                {
                    try
                    {
                        ins.close();
                    }
                    catch (IOException e)
                    {
                        logger.warn("The BLOB stream could not be closed", e);
                    }
                }
                value = BinaryValue.fromBytes(buf);
                break;
            }

            case Types.CLOB:
            {
                Clob clob = resultset.getClob(columnIndex);
                if (clob == null) { return null; }
                // A CLOB of length 0 reads as null, not as an empty string.
                int length = (int) clob.length();
                if (length <= 0) { return null; }
                Reader in = null;
                try
                {
                    in = clob.getCharacterStream();
                }
                catch (Exception e)
                {
                    try
                    {
                        InputStream ins = clob.getAsciiStream();
                        if (ins == null) { return null; }
                        // Fallback when no character stream is available. Twice the length is
                        // reserved, and only the bytes read make up the string.
                        byte[] buf = new byte[length * 2];
                        int count = ins.readNBytes(buf, 0, buf.length);
                        value = StringValue.fromString(new String(buf, 0, count));
                    }
                    catch (Exception e1)
                    {
                        return null;
                    }
                    break;
                }
                if (in == null) { return null; }
                char[] buf = new char[length];
                int count = 0;
                try
                {
                    // Reads until length characters are in or the reader ends.
                    int read;
                    while (count < length && (read = in.read(buf, count, length - count)) >= 0)
                    {
                        count += read;
                    }
                }
                catch (IOException ioexception)
                {
                    return null;
                }
                // Only the characters actually read go into the string, so a reader that ends
                // early gives a shorter value.
                String res = String.copyValueOf(buf, 0, count);
                value = StringValue.fromString(res);
                break;
            }

            default:
                try
                {
                    // Any other type is read as text, and a getter failure reads as null.
                    value = StringValue.fromString(resultset.getString(columnIndex));
                }
                catch (SQLException e)
                {
                    return null;
                }
                if (resultset.wasNull()) { return null; }
            }
            // Coercion applies only to FormulaValue results. coerceFormulaValue maps the requested
            // value type onto a formula type.
            if (value != null && value instanceof FormulaValue)
            {
                return coerceFormulaValue((FormulaValue) value, valueType);
            }
            return value;
        }
        catch (SQLException sqlexception7)
        {
            throw new JdbcException(sqlexception7);
        }
        catch (Throwable throwable7)
        {
            // Other failures, such as the IllegalArgumentException thrown again by the
            // floating-point branch or a ClassCastException from a wrong rowset or column object,
            // are wrapped as JdbcError.
            throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcError",
                throwable7);
        }
    }

    /**
     * Get the info about the connection we have with a particular handle.
     * 
     * @param serverHandle
     * @param settingLevel
     * @return
     * @throws QueryEngineException
     */
    public List getHandleEntries(Object serverHandle, int settingLevel)
        throws QueryEngineException
    {
        if (serverHandle == null)
        {
            throw new NullPointerException();
        }
        ServerHandle handle = (ServerHandle) serverHandle;
        // The handle owns the list of server functions for each setting level, so this only checks
        // for null and delegates.
        return handle.getServerFunctions(settingLevel);
    }

    /**
     * Used by findTable. Builds a Table from one getTables or getProcedures row and keeps the name
     * the caller looked up as the qualified name. Non-empty catalog and schema values from the row
     * replace the parsed ones and form the qualifier list, catalog before schema, or null when
     * both are empty. Table rows supply TABLE_TYPE (4) and REMARKS (5); procedure rows supply
     * REMARKS at 7.
     */
    protected ITable readTable(String catalog, String schema, String tableName, String fullName,
        ResultSet resultset, boolean isProcedure)
        throws SQLException
    {
        String rowCatalog = resultset.getString(1);
        String rowSchema = resultset.getString(2);
        if (rowSchema != null && rowSchema.length() > 0)
        {
            schema = rowSchema;
        }
        if (rowCatalog != null && rowCatalog.length() > 0)
        {
            catalog = rowCatalog;
        }
        String typeName = isProcedure ? null : resultset.getString(4);
        String remarks = resultset.getString(isProcedure ? 7 : 5);
        if (tableName == null || tableName.length() == 0)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        String qualifiedName = fullName;
        List qualifierList = new ArrayList();
        if (catalog != null && catalog.length() > 0)
        {
            qualifierList.add(catalog);
        }
        if (schema != null && schema.length() > 0)
        {
            qualifierList.add(schema);
        }
        String qualifiers[] = qualifierList.isEmpty() ? null : (String[]) qualifierList.toArray(new String[0]);
        TableType tableType = null;
        if (isProcedure)
        {
            tableType = TableType.STORED_PROC;
        }
        else if (typeName != null)
        {
            // typeNameMap maps JDBC TABLE_TYPE strings to TableType. Unknown types assert and are
            // treated as TABLE.
            tableType = (TableType) typeNameMap.get(typeName);
        }
        // A missing or unmapped type asserts and is treated as BASE_TABLE.
        if (tableType == null)
        {
            CrystalAssert.assertTrue(false);
            tableType = TableType.BASE_TABLE;
        }
        Table table = new Table(session, connection);
        table.setTableName(tableName);
        table.setQualifiedName(qualifiedName);
        table.setQualifiers(qualifiers);
        table.setDescription(remarks);
        table.setTableType(tableType);
        table.setLoaded(true);
        return (ITable) table;
    }

    /**
     * Used by fetchTables. Builds a Table from a getTables row, or from a getProcedures row when
     * flag is true, and gives it a qualified name from qualifyName. Rows without a name, and
     * procedures whose PROCEDURE_TYPE (column 8) is 1, DatabaseMetaData.procedureNoResult, give
     * null.
     */
    protected ITable readTable(DatabaseMetaData databasemetadata, ResultSet resultset,
        boolean flag)
        throws SQLException
    {
        String catalog = resultset.getString(1);
        String schema = resultset.getString(2);
        String tableName = resultset.getString(3);
        String typeName = flag ? null : resultset.getString(4);
        String remarks = resultset.getString(flag ? 7 : 5);
        short procedureType = flag ? resultset.getShort(8) : 0;
        if (tableName == null || tableName.length() == 0)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        if (flag && procedureType == 1)
        {
            // remove this procedure from the table list
            return null;
        }

        String qualifiedName = qualifyName(databasemetadata, catalog, schema, tableName);
        List qualifierList = new ArrayList();
        if (catalog != null && catalog.length() > 0)
        {
            qualifierList.add(catalog);
        }
        if (schema != null && schema.length() > 0)
        {
            qualifierList.add(schema);
        }
        String qualifiers[] = qualifierList.isEmpty() ? null : (String[]) qualifierList.toArray(new String[0]);
        TableType tableType = null;
        if (flag)
        {
            tableType = TableType.STORED_PROC;
        }
        else if (typeName != null)
        {
            tableType = (TableType) typeNameMap.get(typeName);
        }
        if (tableType == null)
        {
            CrystalAssert.assertTrue(false);
            tableType = TableType.BASE_TABLE;
        }
        Table table = new Table(session, connection);
        table.setTableName(tableName);
        table.setQualifiedName(qualifiedName);
        table.setQualifiers(qualifiers);
        table.setDescription(remarks);
        table.setTableType(tableType);
        table.setLoaded(true);
        return (ITable) table;
    }

    /**
     * Turns one getColumns row, or a getProcedureColumns row when isProcedure is true, into a
     * DatabaseField. For procedures only rows of kind 3, procedureColumnResult, are kept, which
     * leaves out parameters. The value type comes from the mapped SQL type, and the rules that
     * follow may change it or the size depending on the type name and the driver name.
     */
    protected IDatabaseField readField(DatabaseMetaData databasemetadata,
        ResultSet resultset, ITable table, boolean isProcedure)
        throws SQLException

    {
        String columnName = resultset.getString(4);
        short columnKind = isProcedure ? resultset.getShort(5) : 0;
        short sqlType = resultset.getShort(isProcedure ? 6 : 5);
        String typeName;
        if (!isProcedure)
        {
            typeName = resultset.getString(6);
        }
        else
        {
            typeName = resultset.getString(7);
        }
        // For tables the size is COLUMN_SIZE; for procedure columns it is LENGTH (column 9).
        int size = resultset.getInt(isProcedure ? 9 : 7);
        String remarks = resultset.getString(isProcedure ? 13 : 12);
        if (columnName == null || columnName.length() == 0)
        {
            return null;
        }
        if (isProcedure && columnKind != 3)
        {
            return null;
        }

        ValueType sizeOfValue = getValueTypeFromMetaData(mapColumnType(sqlType, typeName), typeName);
        // Numeric columns whose type name is CURRENCY or MONEY become currency, whatever the
        // driver.
        if ((sqlType == Types.NUMERIC || sqlType == Types.DECIMAL)
            && (typeName.compareToIgnoreCase("CURRENCY") == 0
                || typeName.compareToIgnoreCase("MONEY") == 0))
        {
            sizeOfValue = ValueType.currencyType;
        }
        else if (sqlType == Types.TINYINT
            && (driverClassName.toUpperCase().indexOf("SQLSERVER") >= 0 || driverClassName
                .toUpperCase().indexOf("SQL SERVER") >= 0))
        {
            // TINYINT from drivers named with "SQLSERVER" or "SQL SERVER" is taken as an unsigned
            // 8-bit value.
            sizeOfValue = ValueType.int8uType;
        }
        else if (driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
        {
            // Interval and rowid type names get fixed sizes of 64 and 18. This branch and the next
            // run only when the branches before them did not match.
            if (typeName.toUpperCase().indexOf("INTERVAL") >= 0)
            {
                size = 64;
            }
            if (typeName.toUpperCase().indexOf("ROWID") >= 0)
            {
                size = 18;
            }
        }
        else if (driverClassName.toUpperCase().indexOf("MYSQL") >= 0)
        {
            if (typeName.toUpperCase().indexOf("SET") >= 0)
            {
                // Type names containing "SET" have their size multiplied by 64; example: 10
                // becomes 640.
                size *= 64;
            }
        }

        // isBinarySqlType is given the unmapped type, and its answer becomes attribute flag 1.
        boolean nullValues = isBinarySqlType(sqlType);
        int nullable = nullValues ? 1 : 0;
        // Procedure sizes are kept as reported; table sizes are turned into a byte length for the
        // chosen value type.
        size = isProcedure ? size : getFieldByteLength(sizeOfValue, size, nullValues);

        DatabaseField field = new DatabaseField(session, table);
        field.setName(columnName);
        field.setDescription(remarks != null ? remarks : "");
        field.setValueType(sizeOfValue);
        field.setFieldSize(size);
        field.setAttributes(nullable);

        return field;
    }

    /**
     * Turns one getProcedureColumns row into a Parameter. Rows of kind 0, procedureColumnUnknown,
     * are kept only when parameterValues holds a value whose parameter has the same name, ignoring
     * case. Otherwise only kind 1 (in) rows, and kind 2 (in/out) rows of type REF CURSOR, are
     * kept. When a binding is given, it receives the mapped SQL type for binding nulls.
     */
    protected IParameter readParameter(DatabaseMetaData databasemetadata,
        ITable table, ResultSet resultset, ICollectionBase parameterValues, ParameterBinding binding)
        throws SQLException, QueryEngineException
    {
        String name = resultset.getString(4);
        short columnKind = resultset.getShort(5);
        short dataType = resultset.getShort(6);
        String typeName = resultset.getString(7);
        int size = resultset.getInt(9);
        short nullableColumn = resultset.getShort(12);
        String remarks = resultset.getString(13);
        if (name == null || name.length() == 0)
        {
            return null;
        }
        // With no parameterValues, kind 0 rows fall through to the next test and are rejected.
        if (columnKind == 0 && parameterValues != null)
        {
            // parameters of unknown kind are only used when a value was given for them
            Iterator iterator = parameterValues.iterator();
            boolean known = false;
            while (iterator.hasNext() && known == false)
            {
                IParameterValue parametervalue = (IParameterValue) iterator.next();
                if (parametervalue != null
                    && parametervalue.getParameter().getName().compareToIgnoreCase(name) == 0)
                {
                    known = true;
                }
            }
            if (!known)
            {
                return null;
            }
        }
        else if ((columnKind != 1)
            && (columnKind != 2 || !typeName.equalsIgnoreCase("REF CURSOR")))
        {
            return null;
        }

        int sqlType = mapColumnType(dataType, typeName);
        ValueType valueType = getValueTypeFromMetaData(sqlType, typeName);
        boolean nullableType = isBinarySqlType(dataType);
        int nullable = nullableType ? 1 : 0;
        int length = size;

        ParameterDirection direction;
        switch (columnKind)
        {
        case 0:
        case 1:
            direction = ParameterDirection.input;
            break;
        case 2:
            direction = ParameterDirection.inputOutput;
            break;
        case 4:
            direction = ParameterDirection.output;
            break;
        case 5:
            direction = ParameterDirection.returnValue;
            break;
        default:
            CrystalAssert.assertTrue(false);
            direction = ParameterDirection.unknown;
        }

        // The hidden cursor gets void type, which executeStatement looks for to find the position
        // of the OUT cursor and getFields uses to leave it out of the call text.
        if (typeName.equalsIgnoreCase("REF CURSOR") && (columnKind == 2))
        {
            // this is the OUT param from an Oracle cursor return.. its not exposed so
            // mark it as hidden
            direction = ParameterDirection.returnColumn;
            valueType = ValueType.voidType;
        }

        Parameter parameter = new Parameter(session, table);
        parameter.setName(name);
        parameter.setDescription(remarks);
        parameter.setValueType(valueType);
        parameter.setSize(length);
        parameter.setAttributes(nullable);
        // NULLABLE 0 is procedureNoNulls; any other value, including unknown, counts as nullable.
        parameter.setNullable(nullableColumn != 0);
        parameter.setDirection(direction);
        if (binding != null) binding.sqlType = sqlType;
        return parameter;
    }

    /**
     * Joins catalog, schema and table in the order the database reports. The catalog and its
     * separator come first when isCatalogAtStart, and otherwise after the table. The schema is
     * always followed by '.'. Empty parts are left out, and a missing separator defaults to '.'.
     * Examples: "c", "s", "t" give "c.s.t", or "s.t@c" with the catalog at the end and separator
     * "@". Metadata errors assert and keep the defaults.
     */
    protected String qualifyName(DatabaseMetaData databasemetadata, String catalog,
        String schema, String tableName)
    {
        boolean catalogAtStart = true;
        String catalogSeparator = ".";
        try
        {
            catalogAtStart = databasemetadata.isCatalogAtStart();
        }
        catch (SQLException sqlexception)
        {
            CrystalAssert.assertTrue(false);
        }

        try
        {
            catalogSeparator = databasemetadata.getCatalogSeparator();
        }
        catch (SQLException sqlexception1)
        {
            CrystalAssert.assertTrue(false);
        }

        StringBuilder qualifiedName = new StringBuilder();
        if (catalogSeparator == null || catalogSeparator.length() == 0)
        {
            catalogSeparator = ".";
        }
        if (catalogAtStart && catalog != null && catalog.length() > 0)
        {
            qualifiedName.append(catalog);
            qualifiedName.append(catalogSeparator);
        }
        if (schema != null && schema.length() > 0)
        {
            qualifiedName.append(schema);
            qualifiedName.append('.');
        }
        qualifiedName.append(tableName);
        if (!catalogAtStart && catalog != null && catalog.length() > 0)
        {
            qualifiedName.append(catalogSeparator);
            qualifiedName.append(catalog);
        }
        return qualifiedName.toString();
    }

    /**
     * Splits a full name into its parts, the reverse of qualifyName. When catalogs are allowed in
     * DML, the catalog is taken before the first catalog separator (catalog at start) or after the
     * last one (catalog at end). When schemas are allowed, the schema is the text before the first
     * '.' of what remains. Each part has its quotes stripped. Example: "c.s.t" with the catalog at
     * the start gives c, s and t. It returns null, after an assertion, when no name remains or the
     * metadata fails.
     */
    protected QualifiedName splitQualifiedName(DatabaseMetaData databasemetadata,
        String fullName)
    {
        try
        {
            boolean isCatalogAtStart = databasemetadata.isCatalogAtStart();
            String catalogSeparator = databasemetadata.getCatalogSeparator();
            int schemaSeparator = '.';
            if (catalogSeparator == null || catalogSeparator.length() == 0)
            {
                catalogSeparator = ".";
            }
            boolean catalogInData = databasemetadata
                .supportsCatalogsInDataManipulation();
            boolean schemaInData = databasemetadata
                .supportsSchemasInDataManipulation();
            String remaining = fullName;
            QualifiedName qualifiedName = new QualifiedName();
            if (catalogInData)
            {
                if (isCatalogAtStart)
                {
                    int separatorIndex = remaining.indexOf(catalogSeparator);
                    if (separatorIndex >= 0)
                    {
                        if (separatorIndex > 0)
                        {
                            qualifiedName.catalog = DBUtils.stripQuotes(remaining.substring(0, separatorIndex));
                        }
                        remaining = remaining.substring(separatorIndex + catalogSeparator.length());
                    }
                }
                else
                {
                    int separatorIndex = remaining.lastIndexOf(catalogSeparator);
                    if (separatorIndex == 0)
                    {
                        remaining = remaining.substring(catalogSeparator.length());
                    }
                    else if (separatorIndex > 0)
                    {
                        qualifiedName.catalog = DBUtils.stripQuotes(remaining.substring(separatorIndex
                            + catalogSeparator.length()));
                        remaining = remaining.substring(0, separatorIndex);
                    }
                }
            }
            if (schemaInData)
            {
                int separatorIndex = remaining.indexOf(schemaSeparator);
                if (separatorIndex >= 0)
                {
                    if (separatorIndex > 0)
                    {
                        qualifiedName.schema = DBUtils.stripQuotes(remaining.substring(0, separatorIndex));
                    }

                    remaining = remaining.substring(separatorIndex + 1);
                }
            }
            qualifiedName.name = DBUtils.stripQuotes(remaining);
            if (qualifiedName.name == null || qualifiedName.name.length() == 0)
            {
                CrystalAssert.assertTrue(false);
                return null;
            }
            return qualifiedName;
        }
        catch (SQLException sqlexception)
        {
            CrystalAssert.assertTrue(false);
        }
        return null;
    }

    /**
     * Maps a Table's stored qualifiers (at most two, first one first) onto catalog and schema by
     * what the database allows in DML. With catalogs allowed, the first qualifier is the catalog
     * and the second, if there is one and schemas are allowed, the schema. Without catalogs, two
     * qualifiers give the second as the schema, and one gives that one as the schema. No
     * qualifiers give just the bare name.
     */
    protected QualifiedName splitTableName(DatabaseMetaData databasemetadata,
        ITable table)
    {
        try
        {
            QualifiedName qualifiedName = new QualifiedName();
            qualifiedName.name = table.getTableName();
            if (qualifiedName.name == null || qualifiedName.name.length() == 0)
            {
                CrystalAssert.assertTrue(false);
                return null;
            }

            String qualifiers[] = table.getQualifiers();
            if (qualifiers == null || qualifiers.length == 0)
            {
                return qualifiedName;
            }
            CrystalAssert.assertTrue(qualifiers.length <= 2);
            boolean catalogInData = databasemetadata
                .supportsCatalogsInDataManipulation();
            boolean schemaInData = databasemetadata
                .supportsSchemasInDataManipulation();
            if (catalogInData)
            {
                qualifiedName.catalog = qualifiers[0];
                if (schemaInData && qualifiers.length > 1)
                {
                    qualifiedName.schema = qualifiers[1];
                }
            }
            else if (schemaInData && qualifiers.length > 1)
            {
                qualifiedName.schema = qualifiers[1];
            }
            else
            {
                CrystalAssert.assertTrue(schemaInData);
                CrystalAssert.assertTrue(qualifiers.length <= 1);
                qualifiedName.schema = qualifiers[0];
            }
            return qualifiedName;
        }
        catch (SQLException sqlexception)
        {
            CrystalAssert.assertTrue(false);
        }
        return null;
    }

    /**
     * Adds the named value from a java.util.Properties to the logon info as a string property when
     * that value is non-empty. It returns false only for missing arguments; an empty or absent
     * value still returns true without adding anything.
     */
    protected boolean copyProperty(String s, Properties properties2,
        LogonInfo logoninfo3)
    {
        if (logoninfo3 == null || properties2 == null || s == null || s.length() == 0)
        {
            return false;
        }
        try
        {
            String propertyValue = properties2.getProperty(s);
            if (propertyValue != null && propertyValue.length() > 0)
            {
                Property property = new Property(session);
                if (property != null)
                {
                    property.setName(s);
                    property.setDataType(ValueType.stringType);
                    property.setValue(StringValue.fromString(propertyValue));
                    logoninfo3.properties.add(property);
                }
            }
        }
        catch (QueryEngineException queryengineexception)
        {
            CrystalAssert.assertTrue(false);
        }
        return true;
    }

    /**
     * Returns false and adds nothing when the name or the value is null or empty, so callers can
     * pass metadata values that may be absent.
     */
    protected boolean addProperty(String name, String value, LogonInfo logonInfo)
        throws QueryEngineException
    {
        if (logonInfo == null || name == null || name.length() == 0 || value == null
            || value.length() == 0)
        {
            return false;
        }
        Property property = new Property(session);
        property.setName(name);
        property.setDataType(ValueType.stringType);
        property.setValue(StringValue.fromString(value));
        logonInfo.properties.add(property);
        return true;
    }

    /**
     * Splits logon properties into ConnectionProperty entries with upper-cased names, plus the
     * password text. Each value's text loses its first two characters and its last one; texts of
     * two characters or less are skipped. Any property whose name contains PASSWORD supplies the
     * password instead of an entry, read unchecked, and a later one replaces an earlier one.
     * Returns false only for null arguments.
     */
    protected boolean collectConnectionSettings(IProperties iproperties,
        List settings, StringBuilder password)
    {
        if (iproperties == null || settings == null)
        {
            return false;
        }
        boolean havePassword = false;
        try
        {
            for (Iterator iterator = iproperties.iterator(); iterator.hasNext();)
            {
                IProperty iproperty = (IProperty) iterator.next();
                if (iproperty != null)
                {
                    String propertyName = iproperty.getName().toUpperCase();
                    if (propertyName.indexOf("PASSWORD") < 0)
                    {
                        CrystalValue propertyValue = iproperty.getValue();
                        if (propertyValue != null)
                        {
                            String text = propertyValue.toString();
                            // Example: a text of length 7 keeps its characters at positions 2 to
                            // 5.
                            if (text != null && text.length() > 2)
                            {
                                settings.add(new ConnectionProperty(propertyName, text
                                    .substring(2, text.length() - 1)));
                            }
                        }
                        continue;
                    }
                    havePassword = true;
                    // The cast is unconditional, so password properties must be Property
                    // instances.
                    Property property = (Property) iproperty;
                    if (property != null)
                    {
                        CrystalValue propertyValue = property.getValueUnchecked();

                        if (propertyValue != null)
                        {
                            String text = propertyValue.toString();
                            if (text != null && text.length() > 2)
                            {
                                password.delete(0, password.length());
                                password.append(text.substring(2, text.length() - 1));
                            }
                        }
                    }
                }
            }

        }
        catch (QueryEngineException queryengineexception)
        {
            CrystalAssert.assertTrue(false);
        }
        // A password property that is present but has a short or empty value still counts as
        // present, so no "trusted connection" entry is added for it.
        if (!havePassword)
        {
            settings.add(new ConnectionProperty("trusted connection", "true"));
        }
        return true;
    }

    /**
     * Builds DatabaseFields with no table from result set metadata, one per column in column
     * order. For drivers named with "ORACLE", currency is detected from the type names CURRENCY
     * and MONEY on numeric columns; other drivers use ResultSetMetaData.isCurrency. Other columns
     * get their value type from the mapped SQL type and the signed flag, and their byte length
     * from the display size.
     */
    List getFieldsFromMetaData(ResultSetMetaData metaData)
        throws SQLException
    {
        List fields = new ArrayList();
        int columnCount = metaData.getColumnCount();
        for (int i = 1; i <= columnCount; i++)
        {
            String columnName = metaData.getColumnName(i);
            int columnType = metaData.getColumnType(i);
            String columnTypeName = metaData.getColumnTypeName(i);
            int columnDisplaySize = metaData.getColumnDisplaySize(i);
            if (driverClassName.toUpperCase().indexOf("ORACLE") >= 0
                && columnTypeName.toUpperCase().indexOf("INTERVAL") >= 0)
            {
                // As in readField, interval columns from these drivers get a fixed size of 64.
                columnDisplaySize = 64;
            }
            boolean signed = metaData.isSigned(i);
            boolean isCurrency = false;
            if (driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
            {
                if ((columnType == Types.NUMERIC || columnType == Types.DECIMAL)
                    && (columnTypeName.compareToIgnoreCase("CURRENCY") == 0
                        || columnTypeName.compareToIgnoreCase("MONEY") == 0))
                {
                    isCurrency = true;
                }
            }
            else
            {
                isCurrency = metaData.isCurrency(i);
            }
            ValueType valueType;
            if (isCurrency)
            {
                valueType = ValueType.currencyType;
            }
            else
            {
                valueType = getValueTypeFromSqlType(mapColumnType(columnType, columnTypeName), !signed);
            }
            boolean nullableType = isBinarySqlType(columnType);
            int nullable = nullableType ? 1 : 0;
            int length = getFieldByteLength(valueType, columnDisplaySize, nullableType);
            DatabaseField field = new DatabaseField(session);
            field.setName(columnName);
            field.setValueType(valueType);
            field.setFieldSize(length);
            field.setAttributes(nullable);
            fields.add(field);
        }
        return fields;
    }

    /**
     * Makes the expression the single field of a QueryInfo and builds its SELECT in the
     * connection's dialect. The field's tables are all the given tables. With no tables, drivers
     * named with "ORACLE" or "DB2" get a system table so the SELECT has a FROM clause, and other
     * drivers get no table at all.
     */
    String buildExpressionSql(Object handle, String expression, ITables tables)
        throws QueryEngineException
    {
        StringBuilder driverName = new StringBuilder();
        StringBuilder dialectName = new StringBuilder();
        ExtendableOptions options = new ExtendableOptions();
        splitNames(driverName, dialectName);
        QueryBuilder queryBuilder = new QueryBuilder(driverName.toString(),
            dialectName.toString(), options);
        ExpressionField field = new ExpressionField(connection, expression, "expr1", null);
        int size = tables.size();
        if (size == 0)
        {
            // select the expression from a system table that always exists
            String tableName = null;
            String qualifiedName = null;
            // Only these two driver families get a stand-by table; for the rest the query is built
            // without one.
            if (driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
            {
                tableName = "ALL_USERS";
                qualifiedName = "SYS.ALL_USERS";
            }
            else if (driverClassName.toUpperCase().indexOf("DB2") >= 0)
            {
                tableName = "SYSDBAUTH";
                qualifiedName = "SYSIBM.SYSDBAUTH";
            }
            if (tableName != null && qualifiedName != null)
            {
                Table table = new Table(session, connection);
                table.setTableName(tableName);
                table.setAlias(tableName);
                table.setQualifiedName(qualifiedName);
                field.getTables().add(table);
            }
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                field.getTables().add(tables.get(i));
            }
        }
        IQueryInfo info = new QueryInfo(session);
        info.getFields().add(field);
        Query query = new Query();
        queryBuilder.buildQuery(info, options, false, query);
        return query.buildSql(false);
    }

    /**
     * Decides whether two logon property sets describe the same connection. Both are reduced with
     * collectConnectionSettings and ConnectionSettings. When credentials must match, password,
     * user id and JNDI username must be equal. Connection string, database and data source must
     * always be equal, with null counting as empty. When all three are absent on both sides, the
     * two setting lists must have the same length, and each first-side setting must find one of
     * the same name, ignoring case, with an equal value.
     */
    public boolean matchLogonInfo(IProperties firstProperties, IProperties secondProperties,
        String firstString, String secondString, byte[] firstBytes, byte[] secondBytes,
        MatchLogonInfoOptions options)
    {
        if (firstProperties == null || secondProperties == null)
        {
            return false;
        }
        List firstSettings = new ArrayList();
        List secondSettings = new ArrayList();
        StringBuilder firstPassword = new StringBuilder();
        StringBuilder secondPassword = new StringBuilder();
        if (!collectConnectionSettings(firstProperties, firstSettings, firstPassword))
        {
            return false;
        }
        if (!collectConnectionSettings(secondProperties, secondSettings, secondPassword))
        {
            return false;
        }
        ConnectionSettings first = new ConnectionSettings(firstSettings);
        ConnectionSettings second = new ConnectionSettings(secondSettings);
        if (options.matchCredentials)
        {
            // The password comparison is exact and case-sensitive.
            if (firstPassword.toString().compareTo(secondPassword.toString()) != 0)
            {
                return false;
            }
            if (!stringsEqual(first.userId, second.userId))
            {
                return false;
            }
            if (!stringsEqual(first.jndiUsername, second.jndiUsername))
            {
                return false;
            }
        }
        if (!stringsEqual(first.connectionString, second.connectionString))
        {
            return false;
        }
        if (!stringsEqual(first.database, second.database))
        {
            return false;
        }
        if (!stringsEqual(first.dataSource, second.dataSource))
        {
            return false;
        }
        if (first.connectionString == null && second.connectionString == null
            && first.database == null && second.database == null
            && first.dataSource == null && second.dataSource == null)
        {
            // compare all the settings
            if (firstSettings.size() != secondSettings.size())
            {
                return false;
            }
            for (Iterator firstIterator = firstSettings.iterator(); firstIterator.hasNext();)
            {
                ConnectionProperty firstProperty = (ConnectionProperty) firstIterator.next();
                ConnectionProperty matchingProperty = null;
                for (Iterator secondIterator = secondSettings.iterator(); secondIterator.hasNext();)
                {
                    ConnectionProperty secondProperty = (ConnectionProperty) secondIterator.next();
                    // The first second-side entry with that name is the one compared, so further
                    // entries with the same name on that side are not tried.
                    if (firstProperty.name.equalsIgnoreCase(secondProperty.name))
                    {
                        matchingProperty = secondProperty;
                        break;
                    }
                }
                if (matchingProperty == null)
                {
                    return false;
                }
                if (!matchingProperty.value.equals(firstProperty.value))
                {
                    return false;
                }
            }
        }
        return true;
    }

    // null and empty strings are equal
    private boolean stringsEqual(String s, String s1)
    {
        if (s == null)
        {
            s = "";
        }
        if (s1 == null)
        {
            s1 = "";
        }
        // Apart from treating null as empty, the comparison is exact and case-sensitive.
        return s.compareTo(s1) == 0;
    }

    private String substitutePassword(String url, String password)
    {
        if (url == null || url.length() == 0)
        {
            return "";
        }
        if (password == null)
        {
            return url;
        }
        String placeholder = PASSWORD_PLACEHOLDER;
        int placeholderIndex = url.indexOf(placeholder);
        String result = null;
        if (placeholderIndex != -1)
        {
            String prefix = url.substring(0, placeholderIndex);
            result = prefix + password;
            int length = placeholder.length();
            if (url.length() > placeholderIndex + length)
            {
                result = result + url.substring(placeholderIndex + length);
            }
        }
        return result;
    }

    private boolean usesJdbcLogonProperties(IProperties properties)
    {
        try
        {
            for (Iterator iterator = properties.iterator(); iterator.hasNext();)
            {
                IProperty property = (IProperty) iterator.next();
                if (property != null && property.getName().compareTo("JDBC_LOGON_PROPERTIES") == 0)
                {
                    CrystalValue propertyValue = property.getValue();
                    if (propertyValue != null)
                    {
                        String text = propertyValue.toString();
                        if (text != null && text.compareToIgnoreCase("Yes") == 0)
                        {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        catch (QueryEngineException queryengineexception)
        {
            CrystalAssert.assertTrue(false);
            return false;
        }
    }

    /**
     * Writes a value as SQL literal text into result in the connection's dialect. It needs a
     * logged-on connection, since splitNames and configureOptions read its metadata.
     */
    public void appendValue(ValueType valueType, int length, CrystalValue value, boolean flag,
        StringBuilder result)
        throws QueryEngineException
    {
        StringBuilder driverName = new StringBuilder();
        StringBuilder dialectName = new StringBuilder();
        splitNames(driverName, dialectName);
        ExtendableOptions options = new ExtendableOptions();
        configureOptions(options);
        new QueryBuilder(driverName.toString(), dialectName.toString(), options).buildValue(valueType,
            length, value, flag, options, result);
    }

    /**
     * Fills in the JDBC driver name and the name of the SQL dialect to use for the
     * connected database.
     */
    void splitNames(StringBuilder driverNameBuilder, StringBuilder dialectName)
        throws QueryEngineException
    {
        // Both builders are emptied first, so callers may pass builders that already hold text.
        driverNameBuilder.delete(0, driverNameBuilder.length());
        dialectName.delete(0, dialectName.length());
        // Requires an earlier logon: the ServerHandle comes from the owning Connection's logon
        // data.
        ServerHandle handle = (ServerHandle) connection.getDriverLogonData();
        try
        {
            DatabaseMetaData metaData = handle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                driverNameBuilder.append("dummy");
                dialectName.append("ODBC3Default");
                return;
            }
            String driverName = metaData.getDriverName();
            driverNameBuilder.append(driverName);
            // For a driver name starting "JDBC-ODBC Bridge" and longer than 23 characters, only
            // the text from index 18 up to, but not including, the last character is kept;
            // example: a 30-character name keeps characters 18 to 28.
            if (driverName.startsWith("JDBC-ODBC Bridge") && driverName.length() - 5 > 18)
            {
                driverNameBuilder.delete(0, driverNameBuilder.length());
                driverNameBuilder.append(driverName.substring(18, driverName.length() - 1));
            }
            // An empty reported driver name becomes "dummy", so the QueryBuilder never gets an
            // empty driver name.
            if (driverName.length() == 0)
            {
                driverNameBuilder.append("dummy");
            }
            String databaseProductName = metaData.getDatabaseProductName();
            // The dialect is picked by the product name's prefix, and for some products by the
            // version text too. Anything not matched uses ODBC3Default.
            if (databaseProductName.startsWith("Microsoft SQL Server"))
            {
                dialectName.append("ODBC3SQLServer");
            }
            else if (databaseProductName.startsWith("ACCESS"))
            {
                dialectName.append("ODBC3Access");
            }
            else if (databaseProductName.startsWith("SQL Server")
                || databaseProductName.startsWith("Sybase SQL Server")
                || databaseProductName.startsWith("Adaptive Server Enterprise"))
            {
                // Version text starting with "11" selects ODBC3Sybase11; other versions select
                // ODBC3Sybase.
                if (metaData.getDatabaseProductVersion().startsWith("11"))
                {
                    dialectName.append("ODBC3Sybase11");
                }
                else
                {
                    dialectName.append("ODBC3Sybase");
                }
            }
            else if (databaseProductName.startsWith("Informix"))
            {
                dialectName.append("ODBC3Informix");
            }
            else if (databaseProductName.startsWith("Oracle"))
            {
                String databaseProductVersion = metaData.getDatabaseProductVersion();
                // Version text starting with "Oracle9" or "Oracle Database 10" both select
                // ODBC3Oracle9, and any other version selects ODBC3Oracle.
                if (databaseProductVersion.startsWith("Oracle9"))
                {
                    dialectName.append("ODBC3Oracle9");
                }
                else if (databaseProductVersion.startsWith("Oracle Database 10"))
                {
                    dialectName.append("ODBC3Oracle9");
                }
                else
                {
                    dialectName.append("ODBC3Oracle");
                }
            }
            else if (databaseProductName.startsWith("DB2"))
            {
                dialectName.append("ODBC3DB2");
            }
            else if (databaseProductName.startsWith("MySQL"))
            {
                dialectName.append("ODBC3MySQL");
            }
            else
            {
                dialectName.append("ODBC3Default");
            }
            return;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Sets the QueryBuilder naming options from the connection's metadata: the catalog separator,
     * the same quote string on both sides of identifiers, and whether qualifiers go at the start
     * or end. The product name then overrides the qualifier location for some products. With no
     * metadata the options are left as they were.
     */
    void configureOptions(ExtendableOptions options)
        throws QueryEngineException
    {
        ServerHandle handle = (ServerHandle) connection.getDriverLogonData();
        try
        {
            DatabaseMetaData metaData = handle.jdbcConnection.getMetaData();
            if (metaData == null)
            {
                return;
            }
            options.catalogSeparator = metaData.getCatalogSeparator();
            options.schemaSeparator = null;
            String identifierQuoteString = metaData.getIdentifierQuoteString();
            options.openQuote = identifierQuoteString;
            options.closeQuote = identifierQuoteString;
            if (metaData.isCatalogAtStart())
            {
                options.qualifierLocation = QualifierLocation.AT_START;
            }
            else
            {
                options.qualifierLocation = QualifierLocation.AT_END;
            }
            String databaseProductName = metaData.getDatabaseProductName();
            // These product-name rules win over what isCatalogAtStart reported.
            if (databaseProductName.startsWith("Oracle"))
            {
                options.qualifierLocation = QualifierLocation.AT_END;
            }
            else if (databaseProductName.startsWith("DB2"))
            {
                options.qualifierLocation = QualifierLocation.AT_START;
            }
            else if (databaseProductName.startsWith("Apache Derby"))
            {
                options.qualifierLocation = QualifierLocation.AT_START;
            }
            else if (databaseProductName.startsWith("XML"))
            {
                options.qualifierLocation = QualifierLocation.AT_START;
            }
            return;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Parses a connection string of the form <delimiter><driver class><delimiter><url>
     * followed by name=value driver properties. Sets the driver class name, fills the
     * properties and returns the url, with the placeholders replaced.
     */
    String parseConnectionString(String connectString, String database, String userId,
        String password, Properties properties)
    {
        if (connectString == null || connectString.length() < 2 || properties == null)
        {
            return null;
        }
        // The first character is the delimiter, so any character absent from the class name and
        // the URL can serve; "!" is what ConnectionSettings builds with.
        String delimiter = String.valueOf(connectString.charAt(0));
        String remainder = connectString.substring(1);
        // The class name is cleared and the properties emptied before parsing, so a string that
        // yields no tokens leaves driverClassName null.
        driverClassName = null;
        String url = null;
        properties.clear();
        StringTokenizer tokenizer = new StringTokenizer(remainder, delimiter);
        if (tokenizer.hasMoreTokens())
        {
            driverClassName = tokenizer.nextToken();
        }
        // Tokens after the class name are skipped until one contains "JDBC:" (any case) after
        // substitution. If none does, url ends as the last token and no properties are read.
        while (tokenizer.hasMoreTokens())
        {
            url = substitutePlaceholders(tokenizer.nextToken(), database, userId, password);
            if (url != null && url.toUpperCase().indexOf("JDBC:") >= 0)
            {
                break;
            }
        }
        // StringTokenizer returns no empty tokens for repeated delimiters. Tokens without '=' are
        // ignored, and only the value side gets placeholder substitution.
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            int equalsIndex = token.indexOf('=');
            if (equalsIndex == -1)
            {
                continue;
            }
            properties.setProperty(token.substring(0, equalsIndex),
                substitutePlaceholders(token.substring(equalsIndex + 1), database, userId, password));
        }
        return url;
    }

    /**
     * Replaces the first {database}, {userid} and {password}, each ignoring case, in that order. A
     * null database becomes empty, so {database} is always removed, while {userid} and {password}
     * stay when their values are null. Example: "u={userid};db={database}" with user "a" and no
     * database gives "u=a;db=".
     */
    String substitutePlaceholders(String text, String database, String userId, String password)
    {
        if (text == null)
        {
            return null;
        }
        String source = text;
        if (database == null)
        {
            database = "";
        }
        String result = replacePlaceholder(source, DATABASE_PLACEHOLDER, database);
        if (userId != null)
        {
            result = replacePlaceholder(result, USERID_PLACEHOLDER, userId);
        }
        if (password != null)
        {
            result = replacePlaceholder(result, PASSWORD_PLACEHOLDER, password);
        }
        return result;
    }

    // replaces the first occurrence of the placeholder, ignoring case
    String replacePlaceholder(String text, String placeholder, String replacement)
    {
        if (text == null)
        {
            return null;
        }
        // Example: "X{UserId}Y" with "u" gives "XuY"; the text around the match keeps its case.
        int placeholderIndex = text.toUpperCase().indexOf(placeholder.toUpperCase());
        if (placeholderIndex < 0)
        {
            return text;
        }
        StringBuilder builder = new StringBuilder(text);
        builder.replace(placeholderIndex, placeholderIndex + placeholder.length(), replacement);
        return builder.toString();
    }

    /**
     * Corrects the SQL type reported by the driver for some types, using the type name.
     */
    int mapColumnType(int sqlType, String s)
    {
        // -13 is the type used for Oracle BFILE columns, see below
        if (sqlType == Types.OTHER || sqlType == -100 || sqlType == -101 || sqlType == -102
            || sqlType == -103 || sqlType == -104 || sqlType == Types.ROWID || sqlType == -13
            || sqlType == Types.DATE || sqlType == Types.TIMESTAMP || sqlType == Types.JAVA_OBJECT
            || sqlType == Types.BINARY)
        {
            // Only the types listed above are corrected by type name. The tests run in order and
            // the first matching prefix wins, so "DATETIME" is caught before the "DATE" test.
            s = s.toUpperCase();
            if (s.startsWith("BOOLEAN"))
            {
                return Types.BOOLEAN;
            }
            if (s.startsWith("TIMESTAMP"))
            {
                // TIMESTAMP type names from drivers named with "SQLSERVER" or "SQL SERVER" are
                // read as text (VARCHAR); other drivers read them as TIMESTAMP.
                if (driverClassName.toUpperCase().indexOf("SQLSERVER") < 0
                    && driverClassName.toUpperCase().indexOf("SQL SERVER") < 0)
                {
                    return Types.TIMESTAMP;
                }
                return Types.VARCHAR;
            }
            if (s.startsWith("DATETIME"))
            {
                return Types.TIMESTAMP;
            }
            if (s.startsWith("NCHAR"))
            {
                return Types.CHAR;
            }
            if (s.startsWith("NVARCHAR"))
            {
                return Types.VARCHAR;
            }
            if (s.startsWith("BLOB"))
            {
                return Types.BLOB;
            }
            if (s.startsWith("TINYBLOB"))
            {
                // MySql TINYBLOB fix
                if (driverClassName.toUpperCase().indexOf("MYSQL") >= 0)
                {
                    return Types.BLOB;
                }
                return sqlType;
            }
            if (s.startsWith("CLOB"))
            {
                // Informix CLOB fix
                if (driverClassName.toUpperCase().indexOf("INFORMIX") >= 0)
                {
                    return Types.LONGVARCHAR;
                }
                return Types.CLOB;
            }
            if (s.startsWith("NCLOB"))
            {
                return Types.CLOB;
            }
            if (s.startsWith("FLOAT"))
            {
                return Types.NUMERIC;
            }
            if (s.startsWith("ROWID"))
            {
                return Types.CHAR;
            }
            if (s.startsWith("BFILE"))
            {
                if (driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
                {
                    // read through the Oracle driver, see readValue()
                    return -13;
                }
                else
                {
                    return Types.OTHER;
                }
            }
            if (s.startsWith("DATE") && !s.startsWith("DATETIME"))
            {
                if (driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
                {
                    // Oracle DATE values include a time
                    return Types.TIMESTAMP;
                }
                else
                {
                    return Types.DATE;
                }
            }
            // Only "INT " with a trailing space matches; "INT" alone does not, and "INTERVAL" is
            // handled below.
            if (s.startsWith("INT "))
            {
                return Types.INTEGER;
            }
            if (s.startsWith("YEAR"))
            {
                // MySql YEAR fix
                if (driverClassName.toUpperCase().indexOf("MYSQL") >= 0)
                {
                    return Types.SMALLINT;
                }
                return sqlType;
            }
            if (s.startsWith("INTERVAL"))
            {
                return Types.CHAR;
            }
        }
        return sqlType;
    }

    /**
     * Binds parameter values to a CallableStatement in order, pairing each value with the binding
     * at the same place in the list. Positions are 1-based. skipIndex is the OUT cursor position,
     * and that position and its binding are passed over; example: with skipIndex 2, three values
     * go to positions 1, 3 and 4. Parameters that are not input use up a position but are not
     * bound. An unlisted value type code throws UnexpectedQueryEngineError.
     */
    void bindParameters(CallableStatement callablestatement, ICollectionBase parameterValues,
        int skipIndex, List bindings)
        throws QueryEngineException, SQLException
    {
        Iterator iterator = parameterValues.iterator();
        Iterator bindingIterator = bindings.iterator();
        int bindIndex = 0;
        while (iterator.hasNext() && bindingIterator.hasNext())
        {
            bindIndex++;
            // Binding stops as soon as either the values or the bindings run out.
            if (bindIndex == skipIndex)
            {
                // skip this parameter for binding, its the OUT cursor value
                bindIndex++;
                bindingIterator.next(); // burn a binding value
                if (!bindingIterator.hasNext()) return; // we're done
            }
            IParameterValue parametervalue = (IParameterValue) iterator.next();
            if (parametervalue == null)
            {
                continue;
            }
            ParameterBinding binding = (ParameterBinding) bindingIterator
                .next();
            if (binding == null)
            {
                continue;
            }
            CrystalValue crystalvalue = parametervalue.getValue();
            IParameter iparameter = parametervalue.getParameter();
            if (iparameter.getDirection() != ParameterDirection.input)
            {
                continue;
            }
            // A null value is bound with the SQL type that readParameter or toSqlType recorded in
            // the binding.
            if (crystalvalue == null)
            {
                callablestatement.setNull(bindIndex, binding.sqlType);
            }
            else
            {
                // Each branch casts the value to the class it expects, so a value of another class
                // throws ClassCastException.
                switch (iparameter.getValueType().getCode())
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    callablestatement.setInt(bindIndex, ((NumberValue) crystalvalue)
                        .getInt());
                    break;

                case 6:
                    callablestatement.setDouble(bindIndex, ((NumberValue) crystalvalue)
                        .getDouble());
                    break;

                case 7:
                case 16:
                    String numericText = ((NumericValue) crystalvalue).toString();
                    // The text form loses two leading characters and one trailing one before it is
                    // parsed as a BigDecimal, as the property texts do in
                    // collectConnectionSettings.
                    String decimalText = numericText.substring(2, numericText.length() - 1);
                    callablestatement.setBigDecimal(bindIndex, new BigDecimal(decimalText));
                    break;

                case 8:
                    boolean booleanValue = ((BooleanValue) crystalvalue).getBoolean();
                    callablestatement.setBoolean(bindIndex, booleanValue);
                    break;

                case 9:
                    String dateText = ((DateValue) crystalvalue).toString();
                    // convert to "YYYY-MM-DD"
                    dateText = dateText.substring(2, 6) + "-" + dateText.substring(7, 9) + "-"
                        + dateText.substring(10, 12);
                    callablestatement.setDate(bindIndex, Date.valueOf(dateText));
                    break;

                case 10:
                    String timeText = ((TimeValue) crystalvalue).toString();
                    // convert to "HH:MM:SS"
                    timeText = timeText.substring(2, 4) + ":" + timeText.substring(5, 7) + ":"
                        + timeText.substring(8, 10);
                    callablestatement.setTime(bindIndex, Time.valueOf(timeText));
                    break;

                case 11:
                    if ((driverClassName.toUpperCase().indexOf("SQLSERVER") >= 0 || driverClassName
                        .toUpperCase().indexOf("SQL SERVER") >= 0)
                        && binding.sqlType == Types.BINARY)
                    {
                        // binary parameter given as a hexadecimal string
                        try
                        {
                            // Parsed in base 16; example: "1F" binds 31. Non-hex text or values
                            // beyond Long.MAX_VALUE throw InvalidParameterValue.
                            callablestatement.setLong(bindIndex, Long
                                .parseLong(((StringValue) crystalvalue)
                                    .getString(), 16));
                        }
                        catch (NumberFormatException e)
                        {
                            throw new QueryEngineException(QueryEngineResources
                                .getFactory(), "InvalidParameterValue");
                        }
                    }
                    else
                    {
                        String s = ((StringValue) crystalvalue).getString();
                        callablestatement.setString(bindIndex, s);
                    }
                    break;

                case 15:
                    String dtdate = ((DateTimeValue) crystalvalue).getDateValue()
                        .toString();
                    String dttime = ((DateTimeValue) crystalvalue).getTimeValue()
                        .toString();

                    // convert to "YYYY-MM-DD HH:MM:SS"
                    dtdate = dtdate.substring(2, 6) + "-"
                        + dtdate.substring(7, 9) + "-" + dtdate.substring(10, 12);
                    dttime = dttime.substring(2, 4) + ":"
                        + dttime.substring(5, 7) + ":" + dttime.substring(8, 10);

                    // A zero fraction is always appended, so any sub-second part of the value is
                    // not bound.
                    callablestatement.setTimestamp(bindIndex, Timestamp.valueOf(dtdate
                        + " " + dttime + ".000000000"));
                    break;

                case 17:
                case 18:
                    callablestatement.setLong(bindIndex, ((NumberValue) crystalvalue).getLong());
                    break;

                default:
                    throw new QueryEngineException(QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
                }
            }
        }

    }

    /**
     * Binding information for one parameter, collected by getParameters in parameter order.
     * sqlType is the JDBC type used when a null value is bound.
     */
    class ParameterBinding
    {
        int sqlType;
    }

    /**
     * Like the two-argument form, but passes parameterValues to readParameter so that kind 0
     * columns with a supplied value are kept. When bindings is non-null, it also adds one
     * ParameterBinding for each kept parameter.
     */
    public List getParameters(Object handle, ITable table, ICollectionBase parameterValues, List bindings)
        throws QueryEngineException
    {
        ParameterBinding binding;
        try
        {
            ServerHandle serverHandle = (ServerHandle) handle;
            DatabaseMetaData dbmetadata = serverHandle.jdbcConnection.getMetaData();
            if (dbmetadata == null)
            {
                return null;
            }

            List parameters = new ArrayList();
            QualifiedName qualifiedName = splitTableName(dbmetadata, table);
            if (qualifiedName == null)
            {
                return parameters;
            }

            if (table.getTableType() == TableType.STORED_PROC)
            {
                ResultSet resultset = null;
                resultset = dbmetadata.getProcedureColumns(qualifiedName.catalog, 
                    qualifiedName.schema, qualifiedName.name, null);

                if (resultset != null)
                {
                    Map parametersByName = new TreeMap();
                    while (resultset.next())
                    {
                        binding = null;
                        if (bindings != null)
                        {
                            binding = new ParameterBinding();
                        }

                        IParameter parameter = readParameter(dbmetadata, table,
                            resultset, parameterValues, binding);

                        if (parameter != null
                            && parametersByName.get(parameter.getName()) == null)
                        {
                            parameters.add(parameter);
                            if (bindings != null)
                            {
                                bindings.add(binding);
                            }
                            parametersByName.put(parameter.getName(), parameter);
                        }
                    }
                    resultset.close();
                }
                else if (parameterValues != null)
                {
                    // When getProcedureColumns gives no result set, the supplied values' own
                    // parameters are used, with SQL types from toSqlType.
                    Iterator iterator = parameterValues.iterator();
                    while (iterator.hasNext())
                    {
                        IParameterValue value = (IParameterValue) iterator.next();
                        if (value == null) continue;
                        IParameter param = value.getParameter();
                        if (param == null) continue;
                        parameters.add(param);
                        if (bindings != null)
                        {
                            binding = new ParameterBinding();
                            binding.sqlType = toSqlType(param
                                .getValueType());
                            bindings.add(binding);
                        }
                    }
                }
            }
            return parameters;
        }
        catch (SQLException sqlexception)
        {
            throw new JdbcException(sqlexception);
        }
    }

    /**
     * Coerce the value if possible.
     * 
     * @param val the FormulaValue that we may coerce
     * @param valueType the ValueType which may be used to coerce
     * @return
     */
    FormulaValue coerceFormulaValue(FormulaValue val, ValueType valueType)
    {
        // Numeric value type codes become number, and single codes map to currency, boolean, date,
        // time, string and date-time. Any other code returns the value unchanged.
        switch (valueType.getCode())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 16:
        case 17:
        case 18:
            val = FormulaValue.coerce(val, FormulaValueType.number);
            break;
        case 7:
            val = FormulaValue.coerce(val, FormulaValueType.currency);
            break;
        case 8:
            val = FormulaValue.coerce(val, FormulaValueType.bool);
            break;
        case 9:
            val = FormulaValue.coerce(val, FormulaValueType.date);
            break;
        case 10:
            val = FormulaValue.coerce(val, FormulaValueType.time);
            break;
        case 11:
            val = FormulaValue.coerce(val, FormulaValueType.string);
            break;
        case 15:
            val = FormulaValue.coerce(val, FormulaValueType.dateTime);
            break;
        default:
            break;
        }
        return val;
    }

    public List getParameterList(Object handle, GetParameterOptions getparameteroptions2)
        throws QueryEngineException
    {
        return null;
    }

    public void setParameterValues(Object handle, ParameterValues parametervalues2)
        throws QueryEngineException
    {
    }

    public String quoteName(String sql)
    {
        return null;
    }

    /**
     * Logon/connection settings for the data source, read from the passed in list of
     * connection properties. Also fills in missing connection parameters if possible.
     */
    private class ConnectionSettings
    {
        /**
         * Fills the fields from the list by case-insensitive name. Entries with empty values are
         * skipped, and when a name repeats the last one wins. When both a database class name and
         * a Connection URL are present, connectionString is rebuilt from them and replaces any
         * JDBC Connection String property.
         */
        public ConnectionSettings(List list)
        {
            if (list == null)
            {
                CrystalAssert.assertTrue(false);
                return;
            }
            String jdbcDsnList = null;
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                ConnectionProperty connectionproperty = (ConnectionProperty) iterator
                    .next();
                String propertyName;
                if (connectionproperty.value == null
                    || connectionproperty.value.length() == 0)
                {
                    continue;
                }
                propertyName = connectionproperty.name;
                // A JNDI name, or Use JDBC DSN set to true, turns on useJdbcDsn. The name given,
                // or the JDBC DSN List, then replaces dataSource after the loop.
                if (propertyName.compareToIgnoreCase(KEY_JNDI_DATA_SOURCE_NAME) == 0
                    || propertyName.compareToIgnoreCase(KEY_JNDI_DATASOURCE_NAME) == 0
                    || propertyName.compareToIgnoreCase(KEY_CONNECTION_NAME) == 0)
                {
                    useJdbcDsn = true;
                    jdbcDsnList = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase(KEY_USE_JDBC_DSN) == 0
                    && connectionproperty.value.compareToIgnoreCase("true") == 0)
                {

                    useJdbcDsn = true;
                }
                else if (propertyName.compareToIgnoreCase(KEY_JDBC_DSN_LIST) == 0)
                {
                    jdbcDsnList = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase(KEY_DSN) == 0
                    || propertyName.compareToIgnoreCase(KEY_DATA_SOURCE) == 0
                    || propertyName.compareToIgnoreCase(KEY_SERVER) == 0
                    || propertyName.compareToIgnoreCase(KEY_PRE_QE_SERVER_NAME) == 0)
                {

                    // A PreQEServerName starting with "jdbc:" is a URL, not a server name, so it
                    // goes to connectionUrl.
                    if (propertyName.compareToIgnoreCase(KEY_PRE_QE_SERVER_NAME) == 0
                        && connectionproperty.value.startsWith("jdbc:"))
                    {
                        connectionUrl = connectionproperty.value;
                    }
                    else
                    {
                        dataSource = connectionproperty.value;
                    }

                }
                else if (propertyName.compareToIgnoreCase(KEY_DATABASE) == 0)
                {
                    database = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase(KEY_USER_ID) == 0)
                {
                    userId = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase(KEY_DATABASE_DLL) == 0)
                {
                    databaseDll = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase(KEY_JDBC_CONNECTION_STRING) == 0)
                {
                    connectionString = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase(KEY_INITIAL_CONTEXT) == 0)
                {
                    initialContext = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase(KEY_JNDI_USERNAME) == 0)
                {
                    jndiUsername = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase("DATABASE CLASS NAME") == 0)
                {
                    databaseClassName = connectionproperty.value;
                }
                else if (propertyName.compareToIgnoreCase(KEY_CONNECTION_URL) == 0)
                {
                    connectionUrl = connectionproperty.value;
                }
            }

            // a JNDI data source name replaces the data source
            if (useJdbcDsn && (jdbcDsnList != null) && (jdbcDsnList.length() != 0))
            {
                dataSource = jdbcDsnList;
            }

            // Without both a class name and a URL, any directly given connection string is kept as
            // is.
            if (databaseClassName == null || databaseClassName.length() <= 0
                || connectionUrl == null || connectionUrl.length() <= 0)
            {
                return;
            }

            // Build a connection string of the form !<driver class>!<url>, appending
            // placeholders for the database, user and password the url doesn't hold
            String delim = ";";

            // Which parts count as missing depends on the class. The SQL Server class checks
            // database, user and password with ';'. MySQL classes add "?user={userid}" directly
            // and check the password with '&'. Other classes check user and password with '!'.
            boolean urlMissingDatabase = false, urlMissingUser = false, urlMissingPassword = false;
            String connectionUrlWithoutParmValues;
            // For classes containing "oracle.jdbc", the URL's credentials are replaced by
            // placeholders and nothing is appended. An empty result marks the settings invalid.
            if (databaseClassName.indexOf(ORACLE_JDBC_PREFIX) != -1)
            {
                // Oracle handling
                String urlOracle = buildOracleConnectionString(connectionUrl, true);
                connectionUrlWithoutParmValues = "!" + databaseClassName + "!" + urlOracle;

                if (urlOracle.length() == 0)
                {
                    valid = false;
                }
            }
            else if (databaseClassName
                .compareToIgnoreCase(JdbcDriver.SQL_SERVER_DRIVER_CLASS) == 0)
            {
                connectionUrlWithoutParmValues = "!" + databaseClassName + "!"
                    + connectionUrl;
                delim = ";";

                if (connectionUrl.toLowerCase().indexOf("databasename=") == -1)
                {
                    urlMissingDatabase = true;
                }
                if (connectionUrl.toLowerCase().indexOf("user=") == -1)
                {
                    urlMissingUser = true;
                }
                if (connectionUrl.toLowerCase().indexOf("password=") == -1)
                {
                    urlMissingPassword = true;
                }
            }
            // MySQL
            else if (databaseClassName.toLowerCase().startsWith("com.mysql")
                || databaseClassName.toLowerCase().startsWith("org.gjt.mm.mysql"))
            {
                connectionUrlWithoutParmValues = "!" + databaseClassName + "!"
                    + connectionUrl;
                delim = "&";
                if (connectionUrl.toLowerCase().indexOf("user=") == -1)
                {
                    connectionUrlWithoutParmValues = connectionUrlWithoutParmValues + "?user="
                        + JdbcDriver.USERID_PLACEHOLDER;
                }
                if (connectionUrl.toLowerCase().indexOf("password=") == -1)
                {
                    urlMissingPassword = true;
                }
            }
            else
            {
                connectionUrlWithoutParmValues = "!" + databaseClassName + "!"
                    + connectionUrl;
                delim = "!";
                if (connectionUrl.toLowerCase().indexOf("user=") == -1)
                {
                    urlMissingUser = true;
                }
                if (connectionUrl.toLowerCase().indexOf("password=") == -1)
                {
                    urlMissingPassword = true;
                }
            }

            // Append the missing parameters
            StringBuilder finalUrl = new StringBuilder(connectionUrlWithoutParmValues);
            // The parts are appended in a fixed order (database, user, password), each after the
            // chosen delimiter.
            if (urlMissingDatabase)
            {
                finalUrl.append(delim).append("DatabaseName=").append(JdbcDriver.DATABASE_PLACEHOLDER);
            }
            if (urlMissingUser)
            {
                finalUrl.append(delim).append("user=").append(JdbcDriver.USERID_PLACEHOLDER);
            }
            if (urlMissingPassword)
            {
                finalUrl.append(delim).append("password=").append(JdbcDriver.PASSWORD_PLACEHOLDER);
            }
            connectionString = finalUrl.toString();
        }

        /**
         * The data source name, or the JNDI name when one was given.
         */
        public String dataSource = null;

        public String database = null;

        public String userId = null;

        public String databaseDll = null;

        /**
         * Delimited connection string: either given directly or rebuilt by the constructor from
         * the class name and URL.
         */
        public String connectionString = null;

        public String initialContext = null;

        /**
         * Compared only by matchLogonInfo, when credentials must match.
         */
        public String jndiUsername = null;

        public String databaseClassName = null;

        /**
         * Taken from Connection URL, or from a PreQEServerName that starts with "jdbc:".
         */
        public String connectionUrl = null;

        /**
         * Cleared only when a URL for an "oracle.jdbc" class cannot be rewritten; logon rejects
         * such settings with InvalidURLOrClassName.
         */
        public boolean valid = true;

        /**
         * True when a JNDI name, or Use JDBC DSN set to true, was given. logon then looks the name
         * up instead of using the connection string first.
         */
        public boolean useJdbcDsn = false;

    }

}
