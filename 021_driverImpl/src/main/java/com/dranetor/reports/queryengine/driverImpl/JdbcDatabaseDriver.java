package com.dranetor.reports.queryengine.driverImpl;

import com.dranetor.reports.queryengine.driver.JdbcException;
import com.dranetor.common.configuration.ConfigFile;
import com.dranetor.reports.common.DebugEnvironment;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.queryengine.ColumnInfo;
import com.dranetor.reports.queryengine.CommandExpression;
import com.dranetor.reports.queryengine.ConnectionAttribute;
import com.dranetor.reports.queryengine.ConnectionAttributeImpl;
import com.dranetor.reports.queryengine.DataSourceContext;
import com.dranetor.reports.queryengine.FieldInfo;
import com.dranetor.reports.queryengine.ForeignKeyWriter;
import com.dranetor.reports.queryengine.GroupField;
import com.dranetor.reports.queryengine.IdentifierQuoting;
import com.dranetor.reports.queryengine.IndexWriter;
import com.dranetor.reports.queryengine.LogonRetryException;
import com.dranetor.reports.queryengine.Parameter;
import com.dranetor.reports.queryengine.ParameterDefinition;
import com.dranetor.reports.queryengine.ParameterDirection;
import com.dranetor.reports.queryengine.ParameterSlot;
import com.dranetor.reports.queryengine.QueryDefinition;
import com.dranetor.reports.queryengine.QueryEngine;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryResultException;
import com.dranetor.reports.queryengine.QueryType;
import com.dranetor.reports.queryengine.StoredProcedure;
import com.dranetor.reports.queryengine.Table;
import com.dranetor.reports.queryengine.TableCollector;
import com.dranetor.reports.queryengine.TableFetchOptions;
import com.dranetor.reports.queryengine.TableInfo;
import com.dranetor.reports.queryengine.TableKind;
import com.dranetor.reports.queryengine.collections.AttributeCollection;
import com.dranetor.reports.queryengine.collections.ParameterList;
import com.dranetor.reports.queryengine.collections.PropertyList;
import com.dranetor.reports.queryengine.collections.QueryCallback;
import com.dranetor.reports.queryengine.driver.ConnectionException;
import com.dranetor.reports.queryengine.driver.ConnectionRequest;
import com.dranetor.reports.queryengine.driver.DriverInterface;
import com.dranetor.reports.queryengine.driver.ConnectionCapability;
import com.dranetor.reports.queryengine.driver.LogonRequest;
import com.dranetor.reports.queryengine.driver.TableRequest;
import com.dranetor.reports.queryengine.sql.SqlBuffer;
import com.dranetor.reports.queryengine.sql.SqlGenerator;
import com.dranetor.reports.queryengine.sql.SqlSyntax;
import com.dranetor.reports.queryengine.sql.naming.CatalogLocation;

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
import java.sql.Connection;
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

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.RowSet;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Methods such as getTables, getColumns, executeStatement and readValue take the
 * FunctionListReader returned by connect or logonViaAdapter as their serverInfo or handle and cast
 * it without checking its type. The engine passed to the constructor is kept so that the dialect
 * helpers can reach the current connection, the table list and the database DLL name.
 */
public class JdbcDatabaseDriver extends MetaDataDriver implements DriverInterface
{
	/**
	 * Info-level messages trace which logon path was taken and when connections open and close;
	 * each message is built only when info logging is on.
	 */
	private static final Logger log = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl");

	/**
	 * readDatabaseIdentity and configureSqlSyntax take the current connection from this engine's
	 * server info, not from a parameter, so they need a connection to be open.
	 */
	protected QueryEngine engine = null;

	/**
	 * Holds a class name between substituteTokens and loadDriver; after a successful connect it
	 * holds DatabaseMetaData.getDriverName() instead, and the vendor branches compare against that
	 * text by equality or by substring.
	 */
	protected String driverClassName = null;
	/**
	 * Copy of driverClassName taken right after token substitution, before the driver class is
	 * loaded.
	 */
	protected String connectedDriverName = null;
	/**
	 * Set by loadDriver; it is reset to null at the start of each load so that a failed load
	 * leaves no driver from an earlier call.
	 */
	protected Driver driver = null;

	/**
	 * JNDI, DSN or server identifier from the logon settings; getServerName reports it first when
	 * it is set.
	 */
	protected String jndiName = null;
	/**
	 * Masked Connection URL attribute value, the second choice of getServerName.
	 */
	protected String connectionUrl = null;
	/**
	 * Masked JDBC connection string, used in the open and close log messages and as the last
	 * choice of getServerName.
	 */
	protected String jdbcUrl = null;

	/**
	 * logonViaAdapter loads this class reflectively and casts the new instance to LogonProvider,
	 * so the class must implement that interface and have an accessible no-argument constructor.
	 */
	final String logonAdapterClassName = "com.dranetor.reports.queryengine.driverImpl.LogonAdapter";
	protected Class logonAdapterClass = null;

	// Logon Properties for JDBC
	final String logonPropertiesKey = "JDBC Logon Properties";

	// tokens inside a connection string
	final static String databaseToken = "{database}";
	/**
	 * These placeholders, together with the {database} token above, are filled by replaceTokens;
	 * matching ignores case and only the first occurrence of each placeholder is replaced.
	 */
	final static String userIdToken = "{userid}";
	final static String passwordToken = "{password}";

	// Logon property LabelName
	final static String jdbcDriverKey = "jdbc driver";
	/**
	 * Logon property names; ConnectionSettings and logonViaAdapter match them with
	 * compareToIgnoreCase, so their case here does not matter.
	 */
	final static String dsnKey = "dsn";
	final static String urlKey = "url";
	final static String dataSourceKey = "data source";
	final static String serverKey = "server";
	final static String databaseKey = "database";
	final static String userIdKey = "user id";
	final static String jndiUsernameKey = "JNDI Username";
	final static String passwordKey = "password";
	/**
	 * Prefix for the second JNDI lookup when the bare name finds nothing; for example the name
	 * Sales is looked up again as java:comp/env/jdbc/Sales.
	 */
	final static String jndiContextPrefix = "java:comp/env/jdbc/";

	final static String databaseDllKey = "DatabaseDll";
	/**
	 * Key of the attribute that carries a complete connection string in the separator-first form
	 * that substituteTokens reads.
	 */
	final static String jdbcConnectionStringKey = "JDBC Connection String";
	/**
	 * A value under this key is masked without placeholders before it is stored in connectionUrl
	 * and copied into the returned logon info.
	 */
	final static String connectionUrlKey = "Connection URL";

	final static String jndiConnectionStringKey = "JNDI CONNECTION STRING";
	/**
	 * A value under this key is put in front of the JNDI name for the first lookup made through
	 * the default initial context.
	 */
	final static String initialContextKey = "INITIAL CONTEXT";

	/**
	 * Either spelling of this key switches ConnectionSettings to JNDI, and its value replaces any
	 * identifier as the JNDI name.
	 */
	final static String jndiDataSourceNameKey = "JNDI DATA SOURCE NAME";
	final static String jndiDataSourceNameAltKey = "JNDI DATASOURCE NAME";

	/**
	 * A non-empty value under this key makes connect refuse reports whose DLL name marks them as
	 * query reports.
	 */
	final static String repositoryUriKey = "Repository URI";

	/**
	 * Attributes named with this key or with preQEServerTypeKey are left out when the used logon
	 * info is copied back to the caller.
	 */
	final static String connectionStringKey = "Connection String";

	/**
	 * PreQEServerName is read as an identifier, unless its value starts with jdbc:, in which case
	 * it is read as a connection URL.
	 */
	final static String preQEServerTypeKey = "PreQEServerType";
	final static String preQEServerNameKey = "PreQEServerName";

	/**
	 * A driver class name containing this text gets its URL credentials rewritten by
	 * buildOracleUrl, and connect then adds no user or password properties.
	 */
	final static String oracleJdbcPrefix = "oracle.jdbc";
	/**
	 * For this exact driver class, matched ignoring case, ConnectionSettings appends DatabaseName,
	 * user and password to the URL using ';' as the separator.
	 */
	final static String sqlServerDriverClass = "com.microsoft.jdbc.sqlserver.SQLServerDriver";

	// config file stuff
	final static String configFileName = "CRConfig.xml";
	/**
	 * Element of the configuration file that holds Connection children, each keyed by a name
	 * attribute and carrying a connection string as its text.
	 */
	final static String connectionInfoNodeName = "DatabaseConnectionInformation";

	// file reading stuff
	final static int bufferSize = 2048;

	// debugging stuff
	final static String debugPropertyName = "CrystalDebugging";
	/**
	 * System properties read by connect: a boolean that turns on the debugging paths, and the path
	 * of a DSN file that is used only when debugging.
	 */
	final static String debugDsnFilePropertyName = "CrystalDebugDSNFile";
	
	/**
	 * Static, so it is one monitor shared by every instance; driver.connect and the holdability
	 * change that follows it run for one connection at a time.
	 */
	private static Integer connectLock = new Integer(0);

	/**
	 * Returns a new driver bound to the given engine; the constructor itself is protected.
	 */
	public static DriverInterface create(QueryEngine engine) throws QueryEngineException
	{
		return new JdbcDatabaseDriver(engine);
	}

	protected JdbcDatabaseDriver(QueryEngine engine)
	{
		// The base class receives only the engine context; the engine itself is kept for server
		// info, table lists and the DLL name.
		super(engine.getContext());
		this.engine = engine;
	}

	/**
	 * Instantiates driverClassName reflectively and keeps the instance only if it is a
	 * java.sql.Driver. A missing class, a class that cannot be accessed or one that cannot be
	 * instantiated each becomes a QueryEngineException that names the class. driverClassName must
	 * be set before the call.
	 */
	protected void loadDriver() throws QueryEngineException
	{
		try
		{
			this.driver = null;
			Object obj = Class.forName(this.driverClassName).newInstance();
			if (obj == null)
			{
				// Class.newInstance either returns an object or throws, so the not-found message
				// effectively comes from the ClassNotFoundException branch below.
				throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcDriverClassNotFound");
			}
			else if (!(obj instanceof Driver))
			{
				throw new QueryEngineException(QueryEngineResources.getFactory(), "WrongDriverClass");
			}
			this.driver = (Driver)obj;
		}
		catch (ClassNotFoundException e)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcDriverNotFound", this.driverClassName, e);
		}
		catch (IllegalAccessException e)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcDriverNotAccessible", this.driverClassName,
			                               e);
		}
		catch (InstantiationException e)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcDriverNotInstantiated",
			                               this.driverClassName, e);
		}
	}

	/**
	 * Answers capability queries by numeric code. The codes in the first group give TRUE, the
	 * codes in the next two groups give FALSE, codes 16 and 18 ask the live connection, code 17
	 * gives a fixed number and any other code gives null. serverInfo must be the
	 * FunctionListReader from connect for codes 16 and 18 and is ignored for every other code.
	 */
	public Value getDatabaseProperty(Object serverInfo, ConnectionCapability fieldType) throws QueryEngineException
	{
		Value value = null;
		try
		{
			switch (fieldType.getCode())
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

			case 32:
			case 33:
			case 34:
			case 35:
			case 37:
			case 38:
			case 14:
			case 15:
			case 25:

				value = BooleanValue.FALSE;

				break;
			case 16:
			{
				if (serverInfo == null)
				{
					throw new QueryEngineException(QueryEngineResources.getFactory(), "ServerInfoRequired");
				}
				// Builds a bit mask of outer join support: bit 1 is always set, 2 is added for
				// limited outer joins, 2 and 4 for outer joins and 8 for full outer joins. A
				// connection that supports outer joins but not full ones gives 1|2|4 = 7.
				DatabaseMetaData metaData = ((FunctionListReader)serverInfo).connection.getMetaData();
				// outer join support flags
				long bits = 1L;
				if (metaData.supportsLimitedOuterJoins())
					bits |= 2L;
				if (metaData.supportsOuterJoins())
				{
					bits |= 2L | 4L;
				}
				if (metaData.supportsFullOuterJoins())
					bits |= 8L;
				value = NumberValue.fromLong(bits);
				break;
			}
			case 17:
				value = NumberValue.fromLong(4095L);
				break;
			case 18:
				if (serverInfo == null)
				{
					throw new QueryEngineException(QueryEngineResources.getFactory(), "ServerInfoRequired");
				}
				// getIdentifierQuoteString returns a single space when the database does not
				// support quoted identifiers.
				value = StringValue.fromString(((FunctionListReader)serverInfo).connection.getMetaData().getIdentifierQuoteString());
				break;
			default:
				value = null;
				break;

			}
		}
		catch (SQLException e)
		{
			// Both metadata cases assign value only after their calls succeed, so a failure trips
			// the assertion and the method returns null.
			Assertions.check(false);
		}
		return value;
	}

	public String getDriverType()
	{
		return "JDBC";
	}

	public String getServerName(Object obj) throws QueryEngineException
	{
		if (this.jndiName != null)
		{
			return this.jndiName;
		}
		else if (this.connectionUrl != null)
		{
			return this.connectionUrl;
		}
		else if (this.jdbcUrl != null)
		{
			int start = jdbcUrl.indexOf("jdbc:");
			if (start != -1)
			{
				return jdbcUrl.substring(start, jdbcUrl.length());
			}
			else
			{
				return jdbcUrl;
			}
		}
		return "Server";
	}

	/**
	 * Connects without JNDI; connect uses it on its debugging fallbacks. The reflectively loaded
	 * LogonAdapter fills driver class, URL and password type. Password type 1 writes the password
	 * into the URL's {password} token, and type 2 passes it as the password property. On success
	 * the metadata driver name, URL, user name and password are added to userLogonInfo as string
	 * attributes and the wrapped connection is returned. If the adapter reports no logon info, the
	 * method throws UnexpectedQueryEngineError.
	 */
	public Object logonViaAdapter(ConnectionRequest request, ConnectionRequest userLogonInfo, LogonRequest auth)
			throws QueryEngineException, ConnectionException
	{
		if (log.isInfoEnabled())
		{
			log.info("Logon: Connecting to database without using JNDI ...");
		}

		if (request == null)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
		}

		try
		{
			// Names come back upper-cased and values cut as collectLogonInfo does; the last
			// password attribute ends up in the password buffer.
			List connectionSettings = new ArrayList();
			StringBuffer password = new StringBuffer();
			collectLogonInfo(request.attributes, connectionSettings, password);
			String passwordString = password.toString();

			// properties is what driver.connect receives, while logonInfo receives the adapter's
			// answers.
			Properties properties = new Properties();
			Properties logonInfo = new Properties();

			logonAdapterClass = Class.forName(logonAdapterClassName);
			LogonProvider logonAdapter = (LogonProvider)logonAdapterClass.newInstance();

			if (logonAdapter.getUserLogonInfo(connectionSettings, properties, logonInfo))
			{

				String urlValue = "";
				String passwordType = "";

				// we received a valid logon information.
				for (Enumeration enu = logonInfo.propertyNames(); enu.hasMoreElements();)
				{
					String key = enu.nextElement().toString();

					// Keys are matched ignoring case, keys that are not recognised are skipped,
					// and the enumeration order decides which value wins if a key appears twice.
					if (key.compareToIgnoreCase(jdbcDriverKey) == 0)
					{
						this.driverClassName = logonInfo.getProperty(key);
					}
					else if (key.compareToIgnoreCase(urlKey) == 0)
					{
						urlValue = logonInfo.getProperty(key);
					}
					else if (key.compareToIgnoreCase("password type") == 0)
					{
						passwordType = logonInfo.getProperty(key);
					}
				}

				// check password type.
				Integer typeTmp = new Integer(passwordType);
				// Any password type other than 1 or 2 leaves the password out of both the URL and
				// the properties.
				if (typeTmp.intValue() == 1)
				{
					urlValue = substitutePassword(urlValue, passwordString);
				}
				else if (typeTmp.intValue() == 2)
				{
					if (passwordString != null)
						properties.setProperty(passwordKey, passwordString);
				}

				// load driver. can throw exception.
				loadDriver();

				// initialize connection.
				FunctionListReader connectionInstance = new FunctionListReader();
				try
				{
					// Driver-level failures are rethrown as LogonRetryException rather than as
					// JdbcException.
					connectionInstance.connection = this.driver.connect(urlValue, properties);
				}
				catch (java.sql.SQLException sx)
				{
					throw new LogonRetryException(sx);
				}

				// Under the JDBC contract, Driver.connect returns null when the driver does not
				// accept the URL.
				if (connectionInstance.connection == null)
				{
					throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				}

				if (userLogonInfo == null)
				{
					userLogonInfo = new ConnectionRequest();
					userLogonInfo.attributes = new PropertyList(false);
				}

				// add password to log-on info list.
				logonInfo.setProperty(passwordKey, passwordString);

				try
				{
					DatabaseMetaData dbMetaData = connectionInstance.connection.getMetaData();
					if (dbMetaData == null)
					{
						throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
					}

					// From this point driverClassName holds the driver's reported name, not a
					// class name, and later vendor checks compare against that name.
					driverClassName = dbMetaData.getDriverName();
					addParameter(jdbcDriverKey, driverClassName, userLogonInfo);

					// add connection-url.
					addParameter(urlKey, dbMetaData.getURL(), userLogonInfo);

					// add user-id.
					addParameter(userIdKey, dbMetaData.getUserName(), userLogonInfo);

					// add password.
					addParameter(passwordKey, passwordString, userLogonInfo);
				}
				catch (SQLException e)
				{
					throw new LogonRetryException(e);
				}

				return connectionInstance;
			}

			// Reached when getUserLogonInfo returns false, meaning the adapter supplied no logon
			// information.
			throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
		}
		catch (ClassNotFoundException cnfx)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "LogonAdapterNotFound", logonAdapterClassName,
			                               cnfx);
		}
		catch (IllegalAccessException ilax)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "LogonAdapterNotAccessible",
			                               logonAdapterClassName, ilax);
		}
		catch (InstantiationException instx)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "LogonAdapterNotInstantiated",
			                               logonAdapterClassName, instx);
		}
	}

	private Object lookupDsnFile(String dsnName, String dsnFileName)
	{
		Object found = null;
		String oracleServer = null;
		String wsServer = null;

		File f = null;
		BufferedReader br = null;
		FileInputStream fis = null;
		InputStreamReader r = null;

		try
		{
			f = new File(dsnFileName);
			if (f.exists())
			{
				fis = new FileInputStream(f);

				r = new InputStreamReader(fis);
				br = new BufferedReader(r);

				String line = br.readLine();
				while (line != null)
				{

					// skip comment lines, section headers and lines without a key
					if (line.startsWith("//") || line.startsWith("#") || line.startsWith("[")) {
						line = br.readLine();
						continue;
					}
					if (line.indexOf("==")==-1) {
						line = br.readLine();
						continue;
					}

					// Only the first two parts of the split are read, as key and value.
					String[] keyVal = StringUtil.split(line, "==");

					if (keyVal[0] != null && keyVal[0].toLowerCase().indexOf("websphere")!=-1 )
						oracleServer = keyVal[1];

					if (keyVal[0] != null && keyVal[0].toLowerCase().indexOf("weblogic")!=-1)
						wsServer = keyVal[1];

					// A matching line ends the scan at once, so the first match in file order wins
					// over any later duplicate.
					if (keyVal[0] != null && keyVal[0].equalsIgnoreCase(dsnName))
					{
						found = keyVal[1];

						if (log.isInfoEnabled())
						{
							log.info("Logon: Connecting to database using JDBC connection from DSN file " + "DSN Name=" + keyVal[0] + "...");
						}
						break;
					}
					line = br.readLine();
				}

				// The remote JNDI fallback runs only when no line matched dsnName; it uses the
				// provider URL from the last key that contained weblogic.
				if (found == null) {
					initWebLogic: {
						if (oracleServer!=null) {
							initWebSphere: {
								found = null;
							}
						}
						if (wsServer!=null) {
							InitialContext ctx = null;
							Hashtable env = new Hashtable();

							env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
							env.put(Context.PROVIDER_URL, wsServer);
							try
							{
								ctx = new InitialContext(env);
							}
							catch (NamingException e)
							{
								ctx = null;
								// The labelled break leaves the fallback block with found still
								// null.
								break initWebLogic;
							}
							if (ctx == null) {
								break initWebLogic;
							}
							try {
								// The object found under the name is returned as it is; connect
								// later passes any object that is not a String to
								// JndiConnectionFactory.
								found = ctx.lookup(dsnName);
								if (log.isInfoEnabled() ) {
									log.info("Logon: Connecting to database using WebLogic JNDI server on " + wsServer + "...");
								}
							} catch (NamingException ne) {
								found = null;
							}
							try {
								// A failure while closing the context discards even a lookup that
								// succeeded.
								ctx.close();
							} catch (Exception e1) {
								found = null;
							}
						}
					}
				}
			}
			else
			{
				found = null;
			}
		}
		catch (Exception e)
		{
			found = null;
		}
		finally
		{
			// The reader chain is closed from the outside in; a failure while closing also turns
			// the result into null.
			try
			{
				if (br!=null)
					br.close();
				if (r!=null)
					r.close();
				if (fis!=null)
					fis.close();
				if (f!=null)
					f = null;
			}
			catch (Exception e)
			{
				found = null;
			}
		}
		return found;
	}

	/**
	 * Opens a connection from the request's logon attributes and returns it wrapped in a
	 * FunctionListReader. Sources are tried in this order: the JDBC connection string of a JDBC
	 * report, the debug DSN file, the default JNDI context, a remote JNDI server on a development
	 * host, the configuration file, and finally the logon adapter when debugging. A String source
	 * goes through substituteTokens and a loaded java.sql.Driver; any other object goes to
	 * JndiConnectionFactory. userLogonInfo must be non-null on the JNDI and string paths, because
	 * the used attributes are appended to it.
	 */
	public Object connect(ConnectionRequest request, ConnectionRequest userLogonInfo, LogonRequest auth) throws QueryEngineException,
	ConnectionException
	{
		if (request == null)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
		}

		try
		{
			// check system property for debugging
			boolean isDebugging = Boolean.getBoolean(debugPropertyName);
			// Boolean.getBoolean is true only when the system property reads true, ignoring case;
			// an empty DSN file name counts as none while debugging, and the name is ignored when
			// not debugging.
			String dsnFileName = System.getProperty(debugDsnFilePropertyName);
			if (isDebugging)
			{
				if (dsnFileName != null && dsnFileName.length() < 1)
					dsnFileName = null;
			}

			// collect properties from ConnectionRequest into a list.
			List connectionSettings = new ArrayList();
			StringBuffer password = new StringBuffer();
			// The password buffer keeps the raw password, which is used for token substitution and
			// for the JNDI factory call.
			collectLogonInfo(request.attributes, connectionSettings, password);
			String passwordString = password.toString();

			// ConnectionSettings reduces the properties to a JNDI name, a JDBC connection string,
			// or a class name with a URL; valid is false when a class name or URL came without a
			// usable partner.
			ConnectionSettings settings = new ConnectionSettings(connectionSettings);

			if (!settings.valid)
				throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidURLOrClassName");

			// The JNDI name is stored on the instance before any lookup, so getServerName reports
			// it even if connecting fails later.
			this.jndiName = settings.jndiName;
			String databaseName = settings.databaseName;
			String userId = settings.userId;
			String jdbcConnectionString = settings.jdbcConnectionString;
			String jndiContext = settings.jndiContext;

			// The engine's database DLL name picks the report handling: one name uses the JDBC
			// connection string directly, and another forbids a repository command.
			String databaseDll = this.engine.getDatabaseDll();

			FunctionListReader connectionInstance = new FunctionListReader();
			connectionInstance.connection = null;

			// if this is a jdbc report, then the connection string will be
			// in JDBC Connection String.
			Object jndiObj = null;
			if (databaseDll != null && databaseDll.compareToIgnoreCase("crdb_jdbc.dll") == 0)
			{
				// An empty connection string is treated as absent, so the JNDI paths still run for
				// it.
				if (jdbcConnectionString != null && jdbcConnectionString.length() == 0)
				{
					jdbcConnectionString = null;
				}
				jndiObj = jdbcConnectionString;
			}

			// if this is a query report, then there cannot be a connection string
			// in the saved file.
			if (databaseDll != null && databaseDll.compareToIgnoreCase("crdb_query.dll") == 0)
			{
				// Each collected property is checked, so any non-empty Repository URI is enough to
				// refuse the report.
				for (Iterator i = connectionSettings.iterator(); i.hasNext();)
				{
					LogonProperty lpo = (LogonProperty)i.next();
					if (lpo.name.compareToIgnoreCase(repositoryUriKey) == 0 && lpo.value != null && lpo.value.length() > 0) {
						throw new QueryEngineException(QueryEngineResources.getFactory(), "NoCommandInRepository");
					}
				}
			}

			// connections via a DSN file, used for debugging.
			if (jndiObj == null && isDebugging && dsnFileName != null)
				jndiObj = lookupDsnFile(this.jndiName, dsnFileName);

			// normal, non-debugging, connection logic follows
			if (jndiObj == null)
			{
				// Without a name nothing can be looked up; only debugging falls back to the logon
				// adapter.
				if (this.jndiName == null)
				{
					// if we are debugging, go to non-jndi version
					if (isDebugging)
						return logonViaAdapter(request, userLogonInfo, auth);
					else
						throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				}

				InitialContext initCtx = null;

				// try to connect via local jndi server
				try
				{
					// Any failure while creating the default context, including errors, only skips
					// the local lookups.
					initCtx = new InitialContext();
				}
				catch (Throwable t)
				{
					initCtx = null;
				}

				if (initCtx != null)
				{
					try
					{
						// With INITIAL CONTEXT set, its value is put in front of the name. Lookup
						// failures are swallowed, and the fixed java:comp/env/jdbc/ form is then
						// tried.
						if (jndiContext != null)
						{
							jndiObj = initCtx.lookup(jndiContext + jndiName);
						}
						else
						{
							jndiObj = initCtx.lookup(jndiName);
						}
					}
					catch (Throwable t)
					{
					}

					if (jndiObj == null)
					{
						try
						{
							jndiObj = initCtx.lookup(jndiContextPrefix + jndiName);
						}
						catch (Throwable t)
						{
						}
					}

					try
					{
						// Only a failure to close the context is fatal at this point; failed
						// lookups were ignored above.
						initCtx.close();
					}
					catch (Exception e)
					{
						throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
					}
				}

				// if not connected yet, try to connect via weblogic jndi server
				// this is for debugging
				if (jndiObj == null)
				{
					// The remote lookup runs only when debugging on a development host. If that
					// server cannot be reached, or its context cannot be closed, connect moves
					// straight to the logon adapter.
					if (isDebugging && DebugEnvironment.isDevelopmentHost()) {
						InitialContext ctx = null;
						Hashtable env = new Hashtable();
						String wsServer = "t3://jndi.example:7001";

						env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
						env.put(Context.PROVIDER_URL, wsServer);
						try
						{
							ctx = new InitialContext(env);
						}
						catch (NamingException neException)
						{
							// connect without jndi
							return logonViaAdapter(request, userLogonInfo, auth);
						}
						if (ctx == null) {
							// connect without jndi
							return logonViaAdapter(request, userLogonInfo, auth);
						}

						try
						{
							// As with the local context, the bare name is tried first and then the
							// java:comp/env/jdbc/ form.
							jndiObj = ctx.lookup(this.jndiName);
						}
						catch (NamingException ne)
						{
						}

						if (jndiObj == null)
						{
							try
							{
								jndiObj = ctx.lookup(jndiContextPrefix + jndiName);
							}
							catch (NamingException ne)
							{
							}
						}

						try {
							ctx.close();
						}catch (Exception e5) {
							// connect without jndi
							return logonViaAdapter(request, userLogonInfo, auth);
						}

						if (jndiObj != null)
						{
							if (log.isInfoEnabled())
							{
								log.info("Logon: Connecting to database using WebLogic JNDI server on jndi.example ...");
							}
						}
					}
				}
				else if (log.isInfoEnabled())
				{
					log.info("Logon: Connecting to database using local JNDI server ...");
				}

				// The configuration file is the last source. The first Connection element whose
				// name attribute equals the JNDI name ignoring case gives its first child's node
				// value, normally its text, as the connection string. Any failure while reading
				// the file is ignored.
				if (jndiObj == null) {
					// connecting via local or weblogic jndi server has
					// failed. now try looking in the configuration file.

					try {
						// read in the configuration file
						ConfigFile config = new ConfigFile(configFileName, log);
						// find node with login info
						Node connectionInfoNode = config.findNode(connectionInfoNodeName);
						if (connectionInfoNode != null)
						{
							// loop through all the pre-defined connections
							for (Node connectionNode = ConfigFile.findNode(connectionInfoNode, "Connection"); connectionNode != null; connectionNode = connectionNode.getNextSibling()) {
								// Text siblings between elements have null attributes and are
								// passed over; the walk stops at the first match that has a child.
								NamedNodeMap nodeAttribs = connectionNode.getAttributes();
								if (nodeAttribs != null) {
									Node nameItem = nodeAttribs.getNamedItem("name");
									if (nameItem != null) {
										String connectionName = nameItem.getNodeValue();
										if (connectionName != null && connectionName.compareToIgnoreCase(this.jndiName) == 0) {

											Node jdbcConnectionStringNode  = connectionNode.getFirstChild();
											if (jdbcConnectionStringNode != null) {
												jndiObj = jdbcConnectionStringNode.getNodeValue();
												break;
											}
										}
									}
								}
							}
						}
					} catch (Throwable t6) {
					}
				}

				// When every source has failed, debugging still tries the logon adapter; otherwise
				// the JNDI name is reported as not found.
				if (jndiObj == null) {
					if (isDebugging)
						// if we are debugging, try to create a connection without using jndi
						return logonViaAdapter(request, userLogonInfo, auth);
					else
						throw new QueryEngineException(QueryEngineResources.getFactory(), "JNDINameNotFound", this.jndiName);
				}
			}

			Connection jdbcConnect = null;

			// JNDI object is a string. Note that jndiObj is also init'd here if
			// using JDBC connect string.
			if (jndiObj instanceof String)
			{
				// From here a string source is parsed; substituteTokens also sets driverClassName
				// from the string's first field and fills logonInfo with the remaining key=value
				// fields.
				jdbcConnectionString = (String)jndiObj;
				Properties logonInfo = new Properties();

				String connectionUrlString = substituteTokens(jdbcConnectionString, databaseName, userId, passwordString, logonInfo);

				// JDBC tokens have been substituted. Add user-id and password
				// unless the URL already carries them.
				if (jdbcConnectionString.indexOf(oracleJdbcPrefix) == -1 && jdbcConnectionString.indexOf(passwordToken) == -1
					&& jdbcConnectionString.indexOf(userIdToken) == -1 && jdbcConnectionString.toLowerCase().indexOf("user=") == -1
					&& jdbcConnectionString.toLowerCase().indexOf("password=") == -1)
				{
					// The test reads the raw string, so a placeholder, a user= or password= key
					// anywhere, or the Oracle class prefix stops these properties from being
					// added; when they are added, the password goes in even if it is empty.
					if (userId != null)
					{
						logonInfo.put("user", userId);
					}
					logonInfo.put(passwordKey, passwordString);
				}

				// record this value
				connectedDriverName = driverClassName;

				// we should have a jdbc-driver class name and a connection url.
				if (this.driverClassName == null || connectionUrlString == null)
				{
					throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				}

				// load driver. can throw exception.
				loadDriver();

				// initialize connection.
				try
				{
					// connections are opened one at a time
					synchronized(connectLock)
					{
						// driver.connect and the product check both run under the shared lock; for
						// the product named in the check, the connection is set to hold cursors
						// over commit.
						connectionInstance.connection = this.driver.connect(connectionUrlString, logonInfo);
						DatabaseMetaData dbMetaData = connectionInstance.connection.getMetaData();			
						if ( dbMetaData.getDatabaseProductName().startsWith("Apache Derby") ) {
							connectionInstance.connection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
						}
					}
				}
				catch (java.sql.SQLException sqlException)
				{
					throw new LogonRetryException(sqlException);
				}

				// A null connection means the loaded driver did not accept the URL.
				if (connectionInstance.connection == null)
				{
					throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				}
			}
			else
			{
				// get a JDBC connection from the JNDI object.
				try
				{
					// The JNDI object is handed over with the user id and the raw password. Any
					// exception from the factory, or a null connection, is reported as an
					// unsupported JNDI object named by jndiName.
					try {
						jdbcConnect = JndiConnectionFactory.getConnection(jndiObj, userId, password.toString());
					} catch (SQLException sqlException2) {
						throw new LogonRetryException(sqlException2);
					}

				}
				catch (java.lang.Exception sx)
				{
					throw new QueryEngineException(QueryEngineResources.getFactory(), "UnsupportedJNDIObject", this.jndiName);
				}

				if (jdbcConnect == null)
				{
					throw new QueryEngineException(QueryEngineResources.getFactory(), "UnsupportedJNDIObject", this.jndiName);
				}

				connectionInstance.connection = jdbcConnect;
			}

			// Both paths meet here with an open connection; the metadata driver name now replaces
			// the class name for every later vendor check.
			DatabaseMetaData dbMetaData = connectionInstance.connection.getMetaData();
			if (dbMetaData == null)
			{
				throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
			}
			this.driverClassName = dbMetaData.getDriverName();

			// now add all the logon info this connection actually used.
			if (databaseDll!=null && databaseDll.compareToIgnoreCase("crdb_jdbc.dll") == 0 && !settings.hasJdbcConnectionString && settings.hasConnectionUrl
					&& settings.hasDatabaseClassName && !settings.useJndi)
			{
				// special case.
				ConnectionAttributeImpl connectionUrlAttrib = new ConnectionAttributeImpl(this.engineContext);
				// A JDBC report that gave a class name and URL instead of a connection string gets
				// the generated string, masked, recorded as its JDBC Connection String attribute.
				connectionUrlAttrib.setName(jdbcConnectionStringKey);

				connectionUrlAttrib.setValueKind(ValueType.string);
				connectionUrlAttrib.setDisplayName(jdbcConnectionStringKey);

				// jdbcUrl keeps the masked form for logging and for getServerName.
				this.jdbcUrl = maskPassword(jdbcConnectionString, true);

				connectionUrlAttrib.setValue(StringValue.fromString(this.jdbcUrl));

				// add to connectionRequest structure.
				userLogonInfo.attributes.add(connectionUrlAttrib);
			}

			// Now we are going to add the set of properties that were used to
			// get the connection. We skip the
			// properties which might contain a password or that might effect
			// the engine or the Jdbc DLL
			int numberOfAttributes = request.attributes.size();
			// Every request attribute must be a ConnectionAttributeImpl. Attributes flagged as
			// passwords, or whose name contains PASSWORD in any case, are skipped, together with
			// the two keys named below.
			for (int i = 0; i < numberOfAttributes; i++)
			{
				ConnectionAttributeImpl tempAttrib = (ConnectionAttributeImpl)request.attributes.get(i);
				String attributeName = tempAttrib.getName();

				if (tempAttrib.isPassword() == false &&
						attributeName.toUpperCase().indexOf("PASSWORD") < 0 &&
						attributeName.compareToIgnoreCase(connectionStringKey) != 0 &&
						attributeName.compareToIgnoreCase(preQEServerTypeKey) != 0 )
				{
					ConnectionAttributeImpl newAttrib = new ConnectionAttributeImpl(this.engineContext);
					newAttrib.setName(attributeName);

					newAttrib.setValueKind(tempAttrib.getValueKind());
					newAttrib.setDisplayName(tempAttrib.getDisplayName());

					Value value = tempAttrib.getValue();
					// A JDBC Connection String value longer than one character is masked and
					// becomes jdbcUrl; a missing value is stored as an empty string, and a value
					// of one character is kept unmasked.
					if (attributeName.compareToIgnoreCase(jdbcConnectionStringKey) == 0)
					{
						String valueString = null;
						if (value instanceof StringValue)
							valueString = ((StringValue)value).getString();

						if (valueString != null && valueString.length() > 1)
						{
							valueString = maskPassword(valueString, true);
							this.jdbcUrl = valueString;
						}
						else if (valueString == null)
						{
							valueString = "";
						}
						value = StringValue.fromString(valueString);
					}
					else if (attributeName.compareToIgnoreCase(connectionUrlKey) == 0)
					{
						// The Connection URL value is cast to StringValue and masked without
						// placeholders, so an Oracle-style URL loses its user and password part
						// entirely, for example jdbc:oracle:thin:u/p@h becomes
						// jdbc:oracle:thin:@h.
						String valueString = maskPassword(((StringValue)value).getString(), false);
						this.connectionUrl = valueString;
						value = StringValue.fromString(valueString);
					}
					newAttrib.setValue(value);
					userLogonInfo.attributes.add(newAttrib);
				}
			}

			if (log.isInfoEnabled() )
				log.info("Connection Opened " + maskPassword(jdbcUrl, true));
			return connectionInstance;

		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * A null handle is ignored; otherwise the wrapped JDBC connection is closed, and a failure to
	 * close surfaces as JdbcException.
	 */
	public void close(Object connection) throws QueryEngineException
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			((FunctionListReader)connection).connection.close();
			if (log.isInfoEnabled()) log.info("Connection Closed " + maskPassword(this.jdbcUrl, true));
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}


	private String buildOracleUrl(String urlParam, boolean maskPass) {

		if (urlParam == null || urlParam.length()==0)
			return "";

		String url = urlParam;
		String userPass = "";
		if (maskPass)
			userPass = userIdToken + "/" + passwordToken;

		String oracleToken = "jdbc:oracle:thin:";
		int idx = url.indexOf(oracleToken);
		int idx2 = url.lastIndexOf('@');

		// The thin prefix is tried first and the OCI prefix second; matching here is
		// case-sensitive.
		if (idx==-1) {
			oracleToken = "jdbc:oracle:oci:";
			idx = url.indexOf(oracleToken);
		}

		if (idx==-1 || idx2==-1)
			return "";


		// Text before the prefix is kept, so a connection string that starts with a separator and
		// a driver field keeps both through the rewrite.
		String retVal = url.substring(0,idx) + oracleToken + userPass + url.substring(idx2,url.length());
		return retVal;
	}



	/**
	 * Hides a password by cutting the string at the earliest password= or pwd= key, matched
	 * ignoring case, whose value is not already the {password} placeholder, and then appending
	 * that key followed by the placeholder. For example, jdbc:x:a;password=s;db=d becomes
	 * jdbc:x:a;password={password}, dropping the text after it. A string whose keys all hold the
	 * placeholder comes back unchanged. Oracle URLs are first rewritten by buildOracleUrl, with
	 * removeOracleToeken passed as maskPass.
	 */
	private String maskPassword(String value, boolean removeOracleToeken) {
		if (value==null || value.length()==0)
		    return value;
		String url = value;
		String oracleToken = "jdbc:oracle";
		int idx = url.toLowerCase().indexOf(oracleToken);
		if (idx >=0)
		    url = buildOracleUrl(url, removeOracleToeken);
		String [] searchString = { "password=", "pwd="};
		String searchUrl = url.toLowerCase();
		int passwordStart = url.length();
		int index = -1;

		// Each key is searched from the start of the string. The first real value of each key is a
		// candidate, and the candidate at the smaller position wins.
		for(int i=0; i<searchString.length; i++)
		{
			int pos=0;
			while (pos!=-1)
			{
				// locate the next token
				pos = searchUrl.indexOf(searchString[i], pos);
				if (pos==-1)
				{
					break;
				}

				// check if we have a password token.
				String passToken = "{password}";
				String substr = searchUrl.substring(pos + searchString[i].length());
				if (!substr.startsWith(passToken) && passwordStart > pos)
				{
					passwordStart = pos;
					index = i;
					break;
				}
				else
				{
					// A match that already holds the placeholder is skipped by moving one
					// character on and searching again.
					pos = pos + 1; // advance with token.
				}
			}
		}

		// generate output.
		String result = url.substring(0, passwordStart);
		// With no candidate, passwordStart stays at the full length, so the whole string is
		// returned unchanged.
		if (index != -1)
		{
			result += searchString[index];
			result += "{password}";
		}
		return result;
	}

	/**
	 * Lists tables of the types chosen by getTableTypes and, when requested and supported, stored
	 * procedures, all filtered by the options' schema pattern. Catalog and name patterns are null,
	 * so they do not restrict the result. Rows that createTableOrProcedure rejects are left out.
	 */
	public List getTables(Object serverInfo, TableFetchOptions options, TableRequest masterRequest, boolean b2) throws QueryEngineException
	{
		try
		{
			FunctionListReader connectionInstance = (FunctionListReader)serverInfo;
			List tableInfoList = new ArrayList();
			DatabaseMetaData dbMetaData = connectionInstance.connection.getMetaData();
			if (dbMetaData == null)
			{
				return tableInfoList;
			}

			String[] flags = getTableTypes(options);
			// do not call dbMetaData.getTables() with a zero-length string array.
			if (flags == null || flags.length > 0)
			{
				// Under JDBC, a null type array returns tables of every type.
				ResultSet resultSet = dbMetaData.getTables(null, options.schemaPattern, null, flags);
				while (resultSet.next())
				{
					TableInfo tableDef = createTableOrProcedure(dbMetaData, resultSet, false);
					if (tableDef != null)
						tableInfoList.add(tableDef);
				}
				resultSet.close();
			}
			if (options.includeProcedures && dbMetaData.supportsStoredProcedures())
			{
				// Procedures whose type is procedureNoResult are dropped by
				// createTableOrProcedure, so only those that may return results are listed.
				ResultSet procs = dbMetaData.getProcedures(null, options.schemaPattern, null);
				while (procs.next())
				{
					TableInfo tableDef = createTableOrProcedure(dbMetaData, procs, true);
					if (tableDef != null)
						tableInfoList.add(tableDef);
				}
				procs.close();
			}
			return tableInfoList;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Looks up one table or procedure by its qualified name. SqlGenerator splits the name into a
	 * table part and up to two qualifiers, which become catalog and schema for getTables, with
	 * getProcedures as the fallback. The first row found is used; null means neither lookup found
	 * a row.
	 */
	public TableInfo getTable(Object serverInfo, String tableName) throws QueryEngineException
	{
		try
		{
			DatabaseMetaData dbMetaData = ((FunctionListReader)serverInfo).connection.getMetaData();
			if (dbMetaData == null)
			{
				return null;
			}
			// Parse the table name using the SqlParser.
			StringBuffer quote = new StringBuffer();
			StringBuffer userName = new StringBuffer();
			// Dialect identity and syntax must come from the current connection so that quoting
			// and separators in tableName are parsed the way this database writes them.
			readDatabaseIdentity(quote, userName);

			SqlSyntax s = new SqlSyntax();
			configureSqlSyntax(s);

			StringBuffer output = new StringBuffer();
			List nameList = new ArrayList();

			SqlGenerator p = new SqlGenerator(quote.toString(), userName.toString(), s);

			p.parseQualifiedName(quote.toString(), userName.toString(), tableName, s, output, nameList);

			// output should contain the table name and nameList should contain
			// the owner and qualifier.
			String server = null;
			String database = null;
			int count = nameList.size();
			// Two qualifiers are taken as catalog and then schema. A single qualifier is a schema
			// or a catalog, depending on which of the two the database accepts in data statements,
			// and it is a schema when the database accepts both or neither.
			if (count == 2)
			{
				StringBuffer server1 = (StringBuffer)nameList.get(0);
				StringBuffer server2 = (StringBuffer)nameList.get(1);
				server = server1.toString();
				database = server2.toString();
			}
			else if (count == 1)
			{
				boolean server1 = dbMetaData.supportsCatalogsInDataManipulation();
				boolean server2 = dbMetaData.supportsSchemasInDataManipulation();
				StringBuffer s1 = (StringBuffer)nameList.get(0);
				if (server2 && !server1)
				{
					database = s1.toString();
				}
				else if (server1 && !server2)
				{
					server = s1.toString();
				}
				else
				{
					// default to a schema name.
					Assertions.check(false);
					database = s1.toString();
				}
			}
			String table = output.toString();
			// The parsed parts are passed as metadata patterns, so the first returned row is used
			// as the match.
			ResultSet resultSet = dbMetaData.getTables(server, database, table, null); // the table will be returned as the first one.
			if (resultSet.next())
			{
				TableInfo tableDef = createTableEntry(server, database, table, tableName, resultSet, false);
				if (tableDef != null)
				{
					resultSet.close();
					return tableDef;
				}
			}
			resultSet.close();
			if (dbMetaData.supportsStoredProcedures())
			{
				ResultSet procs = dbMetaData.getProcedures(server, database, table);
				boolean b = false;
				if (procs.next())
				{
					b = true;
				}
				else
				{
					// retry without the ";n" suffix of the procedure name
					int semicolon = table.indexOf(';');
					// Example: the name proc;1 finds nothing, so proc is looked up instead, and
					// createTableEntry then receives the shorter name along with the caller's
					// original qualified name.
					if (semicolon > 0)
					{
						table = table.substring(0, semicolon);
						procs.close();
						procs = dbMetaData.getProcedures(server, database, table);
						if (procs.next())
						{
							b = true;
						}
					}
				}
				if (b)
				{
					TableInfo tableDef = createTableEntry(server, database, table, tableName, procs, true);
					if (tableDef != null)
					{
						procs.close();
						return tableDef;
					}
				}
				procs.close();
			}
			return null;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Returns the fields of a table from getColumns, or the result columns of a stored procedure
	 * from getProcedureColumns. When the procedure metadata gives no result columns, the procedure
	 * is run with params and the metadata of its result set supplies the fields. A name that
	 * cannot be parsed gives an empty list, and missing metadata gives null.
	 */
	public List getColumns(Object serverInfo, TableInfo table, ICollectionBase params) throws QueryEngineException
	{
		try
		{
			FunctionListReader connectionInstance = (FunctionListReader)serverInfo;
			DatabaseMetaData dbMetaData = connectionInstance.connection.getMetaData();
			if (dbMetaData == null)
			{
				return null;
			}
			List parameterList = new ArrayList();
			// ConnectionParams carries the catalog in server, the schema in database and the bare
			// table name in userName; all three are passed on as metadata patterns.
			ConnectionParams connData = parseTableName(dbMetaData, table); // split out user-id, server etc.
			if (connData == null)
			{
				return parameterList; // empty list.
			}
			// if you are a stored procedure, read parameter info, then use a different path.
			if (table.getTableKind() == TableKind.storedProcedure)
			{
				ResultSet columns =
					dbMetaData.getProcedureColumns(connData.server, connData.database, connData.userName, null);
				if (columns != null)
				{
					while (columns.next())
					{
						ColumnInfo inputField = createColumn(dbMetaData, columns, table, true);
						if (inputField != null)
							parameterList.add(inputField);
					}
					columns.close();
				}
				// if we did not get anything, try to get Metadata the hard way.
				if (parameterList.size() == 0)
				{
					StringBuffer quote = new StringBuffer();
					StringBuffer userName = new StringBuffer();
					readDatabaseIdentity(quote, userName);

					SqlSyntax s = new SqlSyntax();
					configureSqlSyntax(s);

					SqlGenerator p = new SqlGenerator(quote.toString(), userName.toString(), s);

					if (p.procedureProcessor == null)
					{
						throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
					}
					// buildCall renders a call statement for this procedure and params, which
					// executeStatement then runs forward-only as a stored procedure.
					SqlBuffer queryString = new SqlBuffer();
					p.procedureProcessor.buildCall(table, params, s, queryString);
					String queryStringString = queryString.toSql(false);
					Object resultSet = null;
					resultSet =
						executeStatement(connectionInstance,
								table,
								params,
								ResultSet.TYPE_FORWARD_ONLY,
								QueryType.storedProcedure,
								queryStringString,
								params);
					if (resultSet != null)
					{
						if (resultSet instanceof ResultSet)
						{
							parameterList = readMetaDataColumns(((ResultSet)resultSet).getMetaData());
						}
						else
						{
							Assertions.check(false);
						}					
					}
					else
					{
						Assertions.check(false);
					}
				}
			}
			else
			{
				// The column-name pattern is null, so every column of the table is returned in
				// metadata order.
				ResultSet columns = dbMetaData.getColumns(connData.server, connData.database, connData.userName, null);
				if (columns != null)
				{
					while (columns.next())
					{
						ColumnInfo inputField = createColumn(dbMetaData, columns, table, false);
						if (inputField != null)
							parameterList.add(inputField);
					}
					columns.close();
				}
			}
			return parameterList;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Returns a stored procedure's input-side parameters, one per distinct name, in metadata
	 * order. createParameter receives no slots here, so parameters of unknown direction are left
	 * out. A table that is not a procedure gives an empty list.
	 */
	public List getProcedureParameters(Object serverInfo, TableInfo table) throws QueryEngineException
	{
		try
		{
			DatabaseMetaData dbMetaData = ((FunctionListReader)serverInfo).connection.getMetaData();
			if (dbMetaData == null)
			{
				return null;
			}
			List parameterList = new ArrayList();
			ConnectionParams connData = parseTableName(dbMetaData, table);
			if (connData == null)
			{
				return parameterList;
			}
			if (table.getTableKind() == TableKind.storedProcedure)
			{
				ResultSet columns =
					dbMetaData.getProcedureColumns(connData.server, connData.database, connData.userName, null);
				if (columns != null)
				{
					// skip parameters whose name was already seen
					Map seenNames = new TreeMap();
					while (columns.next())
					{
						ParameterDefinition parameter = createParameter(dbMetaData, table, columns, null, null);
						// The TreeMap compares names exactly, so two names that differ only in
						// case are both kept.
						if (parameter != null && seenNames.get(parameter.getName()) == null)
						{
							parameterList.add(parameter);
							seenNames.put(parameter.getName(), parameter);
						}
					}
					columns.close();
				}
			}
			return parameterList;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	public List getIndexes(Object serverInfo, TableInfo table) throws QueryEngineException
	{
		try
		{
			DatabaseMetaData dbMetaData = ((FunctionListReader)serverInfo).connection.getMetaData();
			if (dbMetaData == null)
			{
				return null;
			}
			List indexList = new ArrayList();
			ConnectionParams connData = parseTableName(dbMetaData, table); // split out user-id, server etc.
			if (connData == null)
			{
				return indexList; // this is an empty list
			}
			boolean foundPrimKey = false;
			// Read information from getIndexInfo, but we do not let it fail our metadata.
			try
			{
				// Under JDBC, the arguments false and true ask for all indexes, not only unique
				// ones, and allow approximate values.
				ResultSet indexResultSet = dbMetaData.getIndexInfo(connData.server, connData.database, connData.userName, false, true);
				IndexWriter lastIndexDef = null;
				while (indexResultSet.next())
				{
					boolean unique = !indexResultSet.getBoolean(4); // 4 is the NON_UNIQUE column
					String indexName = indexResultSet.getString(6); // 6 is the INDEX-NAME
					short type = indexResultSet.getShort(7); // is the type too
					short ordinalPosition = indexResultSet.getShort(8); // 8 HOLDS THE ORDINAL POSITION
					String columnName = indexResultSet.getString(9); // 9 HOLDS THE COLUMN NAME
					if (type == DatabaseMetaData.tableIndexStatistic)
					{
						// shallow index
						continue;
					}
					// Rows are grouped by ordinal position. For example, the rows (I1,1,a),
					// (I1,2,b), (I2,1,c) give index I1 on a and b, and index I2 on c.
					if (lastIndexDef != null && ordinalPosition > 1)
					{ // is this a multi-field index?
						lastIndexDef.addColumn(columnName);
					}
					else
					{
						// An index whose name starts with primary, in any case, is taken as the
						// primary key and stops the getPrimaryKeys fallback from running.
						boolean primaryKey = indexName != null && indexName.toLowerCase().startsWith("primary");
						if (primaryKey)
							foundPrimKey = true;
						lastIndexDef = new IndexWriter(table);
						lastIndexDef.setName(indexName);
						lastIndexDef.setPrimaryKey(primaryKey);
						lastIndexDef.setUnique(unique);

						lastIndexDef.addColumn(columnName);
						indexList.add(lastIndexDef);
					}
				}
				indexResultSet.close();
			}
			catch (SQLException e)
			{
			} // ignore
			// if the index information did not produce a primary key, try this method
			if (foundPrimKey == false)
			{
				try
				{
					// try to get primary key
					ResultSet primaryKeyResult =
						dbMetaData.getPrimaryKeys(connData.server, connData.database, connData.userName);
					IndexWriter lastIndexDef = null;
					while (primaryKeyResult.next())
					{
						String columnName = primaryKeyResult.getString(4);
						String indexName = primaryKeyResult.getString(6);
						if (lastIndexDef != null)
						{
							lastIndexDef.addColumn(columnName);
						}
						else
						{
							// A primary key without a name is called PrimaryKey; it is added only
							// when no index of that name is already listed, and its later rows add
							// columns to it.
							if (indexName == null || indexName.length() == 0)
								indexName = "PrimaryKey";
							boolean alreadyHaveIt = false;
							for (Iterator i = indexList.iterator(); i.hasNext();)
							{
								IndexWriter info = (IndexWriter)i.next();
								if (info == null)
								{
									Assertions.check(false);
									continue;
								}
								if (info.getName().equals(indexName))
								{
									alreadyHaveIt = true;
									break;
								}
							}
							if (alreadyHaveIt == false)
							{
								lastIndexDef = new IndexWriter(table);
								lastIndexDef.setName(indexName);
								lastIndexDef.setPrimaryKey(true);
								lastIndexDef.setUnique(true); // a primary key is always unique
								lastIndexDef.addColumn(columnName);
								indexList.add(lastIndexDef);
							}
						}
					}
					primaryKeyResult.close();
				}
				catch (SQLException sqle)
				{
					// ignore the failure
				}
			}
			return indexList;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Returns the foreign keys between the two tables, or those that metadata reports for the only
	 * table given. Each key is linked to TableInfo objects that are found by qualified name in the
	 * engine's table list. Rows with a key sequence above 1 add columns to the key before them.
	 * Passing neither table trips an assertion and returns null.
	 */
	public List getForeignKeys(Object serverInfo, TableInfo primaryTable, TableInfo foreignTable) throws QueryEngineException
	{
		try
		{
			DatabaseMetaData dbMetaData = ((FunctionListReader)serverInfo).connection.getMetaData();
			if (dbMetaData == null)
			{
				return null;
			}
			List foreignKeyList = new ArrayList();
			ConnectionParams primaryConnData =
				(primaryTable == null) ? null : parseTableName(dbMetaData, primaryTable);
			ConnectionParams foreignConnData =
				(foreignTable == null) ? null : parseTableName(dbMetaData, foreignTable);
			if (primaryConnData == null && foreignConnData == null)
			{
				Assertions.check(false);
				return null;
			}
			// now find the foreign keys
			ResultSet foreignKeys;
			// With both tables, getCrossReference narrows the result to keys between them;
			// otherwise getExportedKeys is used with whichever table was given.
			if (primaryConnData != null && foreignConnData != null)
			{
				foreignKeys =
					dbMetaData.getCrossReference(primaryConnData.server,
							primaryConnData.database,
							primaryConnData.userName,
							foreignConnData.server,
							foreignConnData.database,
							foreignConnData.userName);
			}
			else if (primaryConnData != null)
			{
				foreignKeys =
					dbMetaData.getExportedKeys(primaryConnData.server, primaryConnData.database, primaryConnData.userName);
			}
			else
			{
				foreignKeys =
					dbMetaData.getExportedKeys(foreignConnData.server, foreignConnData.database, foreignConnData.userName);
			}
			ForeignKeyWriter lastForeignKey = null;
			QueryCallback tableList1 = this.engine.getTableList();
			while (foreignKeys.next())
			{
				String pkServer = foreignKeys.getString(1);
				String pkDatabase = foreignKeys.getString(2);
				String pkUserName = foreignKeys.getString(3);
				String pkColumn = foreignKeys.getString(4);
				String fkServer = foreignKeys.getString(5);
				String fkDatabase = foreignKeys.getString(6);
				String fkUserName = foreignKeys.getString(7);
				String fkColumn = foreignKeys.getString(8);
				short key = foreignKeys.getShort(9);
				String primName = foreignKeys.getString(12);
				String constraintName = foreignKeys.getString(13);
				if (lastForeignKey != null && key > 1)
				{
					lastForeignKey.addPrimaryColumn(pkColumn);
					lastForeignKey.addForeignColumn(fkColumn);
				}
				else
				{
					// Qualified names are rebuilt with qualifyName so they can be found in the
					// engine's table list; a key whose tables are not listed is skipped.
					String pkFullyQualifiedName = qualifyName(dbMetaData, pkServer, pkDatabase, pkUserName);
					String fkFullyQualifiedName = qualifyName(dbMetaData, fkServer, fkDatabase, fkUserName);
					TableInfo primTable =  (TableInfo)tableList1.findByName(pkFullyQualifiedName);
					TableInfo foreTable =  (TableInfo)tableList1.findByName(fkFullyQualifiedName);
					if (primTable == null || foreTable == null)
					{
						// missing tables
						Assertions.check(false);
						continue;
					}
					lastForeignKey = new ForeignKeyWriter(this.engineContext);
					lastForeignKey.setPrimaryKeyName(primName);
					lastForeignKey.setConstraintName(constraintName);
					lastForeignKey.setPrimaryTable(primTable);
					lastForeignKey.setForeignTable(foreTable);
					lastForeignKey.addPrimaryColumn(pkColumn);
					lastForeignKey.addForeignColumn(fkColumn);
					foreignKeyList.add(lastForeignKey);
				}
			}
			foreignKeys.close();
			return foreignKeyList;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Finds the result type of an ad hoc expression. The expression is wrapped in a generated
	 * query and prepared, and the metadata of its single result column is copied into a
	 * StoredProcedure record of kind, maximum length, binary flag and name.
	 */
	public StoredProcedure describeQuery(Object serverInfo, String command, QueryCallback reportTable) throws QueryEngineException
	{
		try
		{
			FunctionListReader connectionInstance = (FunctionListReader)serverInfo;

			// Create an expression from the AdHoc Command.
			String expression = buildExpressionSql(connectionInstance, command, reportTable);

			// Prepare the request and get the fields.
			PreparedStatement preparedStmt = connectionInstance.connection.prepareStatement(expression);
			ResultSetMetaData resultSetMetaData = null;
			// When getMetaData fails, the statement is executed and asked again; if that also
			// fails, the expression is reported as unparseable.
			try
			{
				resultSetMetaData = preparedStmt.getMetaData();
			}
			catch (Throwable t1)
			{
				try
				{
					preparedStmt.execute();
					resultSetMetaData = preparedStmt.getMetaData();
				}
				catch (Throwable t2)
				{
					resultSetMetaData = null;
				}
			}

			if (resultSetMetaData == null)
				throw new QueryEngineException(QueryEngineResources.getFactory(), "FailedToParseExpression");

			List fieldList = readMetaDataColumns(resultSetMetaData);

			try
			{
				preparedStmt.close();
			}
			catch (Throwable t2)
			{
			}

			// Exactly one column is expected; if there are more, only the first is used.
			Assertions.check(fieldList.size() == 1);
			if (fieldList.isEmpty())
				throw new QueryEngineException(QueryEngineResources.getFactory(), "FailedToParseExpression");

			GroupField field = (GroupField)fieldList.get(0);

			StoredProcedure procInfo = new StoredProcedure();
			procInfo.valueKind = field.getValueKind();
			procInfo.maxLength = field.getMaxLength();
			procInfo.binaryContent = field.getBinaryContent();
			procInfo.name = field.getName();

			return procInfo;

		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Renders the query definition to SQL text for the current connection's dialect and syntax;
	 * the boolean argument is ignored.
	 */
	public String listTables(QueryDefinition resultSetList, boolean b1) throws QueryEngineException,
			ReportException
	{
		StringBuffer quote = new StringBuffer();
		StringBuffer userName = new StringBuffer();
		readDatabaseIdentity(quote, userName);

		SqlSyntax s = new SqlSyntax();
		configureSqlSyntax(s);

		SqlGenerator p = new SqlGenerator(quote.toString(), userName.toString(), s);
		SqlBuffer queryString = new SqlBuffer();
		p.generate(resultSetList, s, false, queryString);
		return queryString.toSql(false);
	}

	/**
	 * Wraps a result object supplied by the caller in a DriverResult that has a url attribute. For
	 * a ResultSet the URL comes from its statement's connection; for a RowSet it comes from the
	 * RowSet's own URL, along with its command. A metadata failure only trips an assertion and
	 * leaves the attribute out. Any other object throws ReportException.
	 */
	public DriverResult readMetaData(Object rs) throws QueryEngineException, ReportException
	{
		// Create DriverResult.
		DriverResult retResult = new DriverResult();
		retResult.source = rs;

		if (rs instanceof ResultSet)
		{
			ResultSet rss = (ResultSet)retResult.source;
			try
			{
				Statement stmt = rss.getStatement();
				if (stmt != null)
				{
					Connection conn = stmt.getConnection();
					if (conn != null)
					{
						DatabaseMetaData dbMetaData = conn.getMetaData();
						if (dbMetaData != null)
						{
							// add the url
							ConnectionAttributeImpl connectionUrlAttribute = new ConnectionAttributeImpl(this.engineContext);
							connectionUrlAttribute.setName(urlKey);
							connectionUrlAttribute.setValueKind(ValueType.string);
							String conUrl = dbMetaData.getURL();
							connectionUrlAttribute.setValue(StringValue.fromString(conUrl));

							// add to connectionRequest structure.
							retResult.attributes.add(connectionUrlAttribute);
						}
					}
				}
			}
			catch (SQLException e)
			{
				Assertions.check(false);
			}
		}
		else if (rs instanceof RowSet)
		{
			RowSet rows = (RowSet)retResult.source;
			try
			{
				// The RowSet's own command text becomes the result's command, so callers can see
				// what produced the rows.
				retResult.command = rows.getCommand();
				// add the url
				ConnectionAttributeImpl connectionUrlAttribute = new ConnectionAttributeImpl(this.engineContext);
				connectionUrlAttribute.setName(urlKey);
				connectionUrlAttribute.setValueKind(ValueType.string);
				String conUrl = rows.getUrl();
				connectionUrlAttribute.setValue(StringValue.fromString(conUrl));

				// add to connectionRequest structure.
				retResult.attributes.add(connectionUrlAttribute);
			}
			catch (SQLException e)
			{
				Assertions.check(false);
			}
		}
		else
		{
			throw new ReportException();
		}
		return retResult;
	}

	/**
	 * Uses a scroll-insensitive cursor when the query options ask for scrolling, and forward-only
	 * otherwise. The first table collected from the definition becomes the primary table used for
	 * the stored-procedure parameter lookup.
	 */
	public Object executeCommand(Object server, QueryDefinition queryDefinition, QueryType type,
			String sql, ICollectionBase params) throws QueryEngineException
	{
		int placementConstraint = queryDefinition.getOptions().scrollable ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;

		// Get the primary Table name.
		TableInfo primaryTable = null;
		Iterator i = TableCollector.collectTables(queryDefinition, false).iterator();
		if (i.hasNext())
		{
			primaryTable = (TableInfo)i.next();
		}

		return executeStatement(server, primaryTable, queryDefinition.getParameters(), placementConstraint, type, sql, params);
	}

	/**
	 * Runs sql and returns the first result set that has at least one column. Stored procedures
	 * are prepared as calls, with parameters bound from queryParams in metadata order; other
	 * queries use a plain read-only statement. A run that yields no such result throws
	 * NoResultsReturnedByQuery, and on SQLException the statement is closed before JdbcException
	 * is thrown. The returned ResultSet stays open, and closeResultSet later closes it together
	 * with its statement.
	 */
	public Object executeStatement(Object serverInfo, TableInfo primaryTable, ICollectionBase queryParams,
			int placementConstraint, QueryType queryType, String sql, ICollectionBase userParams)
			throws QueryEngineException
	{
		if (serverInfo == null)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "ServerInfoRequired");
		}
		Statement stmt = null;
		try
		{
			FunctionListReader connectionInstance = (FunctionListReader)serverInfo;
			CallableStatement cstmt = null;
			int cursorIndex = 1;
			if (queryType == QueryType.storedProcedure)
			{
				cstmt = connectionInstance.connection.prepareCall(sql);

				List params = new ArrayList();
				// paramInfo receives the ParameterDefinitions and params the matching
				// ParameterInfo records with their mapped SQL types, in the same order.
				List paramInfo = getStoredProcParameters(serverInfo, primaryTable, queryParams, params);

				// The Oracle JDBC driver returns the result through a REF CURSOR
				// output parameter: find its position, register it and bind the
				// remaining parameters around it.
				if (this.driverClassName.equalsIgnoreCase("Oracle JDBC driver"))
				{
					// cursorIndex ends as the 1-based position of the first pointer-kind
					// parameter; for definitions [input, pointer] it is 2. Without such a
					// parameter the call fails as an unexpected error.
					boolean found = false;
					for (Iterator i = paramInfo.iterator(); i.hasNext();)
					{
						ParameterDefinition pdef = (ParameterDefinition)i.next();
						if (pdef.getValueKind() == ValueType.pointer)
						{
							found = true;
							break;
						}
						cursorIndex++;
					}
					if (found == false)
					{
						throw new QueryEngineException(QueryEngineResources.getFactory(),
								"UnexpectedQueryEngineError");
					}
					// The cursor position is registered as an out parameter with the
					// driver-specific type code, and bindParameters skips that position when
					// binding.
					cstmt.registerOutParameter(cursorIndex, -10); //register the out parameter
					bindParameters(cstmt, queryParams, cursorIndex, params);
					cstmt.execute();
				}
				else
				{
					bindParameters(cstmt, queryParams, -1, params);
					cstmt.execute();
					stmt = cstmt;
				}
			}
			else
			{
				// For drivers whose name contains DB2, the default statement type is used and the
				// requested cursor type is not applied.
				if (this.driverClassName.toUpperCase().indexOf("DB2") >= 0)
				{
					stmt = connectionInstance.connection.createStatement();
				}
				else
				{
					stmt = connectionInstance.connection.createStatement(placementConstraint, ResultSet.CONCUR_READ_ONLY);
				}
				// execute returns false when the first result is an update count; in that case the
				// query is reported as returning no results.
				if (!stmt.execute(sql))
				{
					throw new QueryResultException(QueryEngineResources.getFactory(), "NoResultsReturnedByQuery");
				}
			}

			// Loop through and look for a valid resultset.
			do
			{
				// In the cursor case the result comes from the out parameter. Otherwise the loop
				// walks the statement's results until getMoreResults is false and getUpdateCount
				// is -1, the JDBC sign that no results remain, skipping update counts and result
				// sets without columns.
				ResultSet results;
				if (queryType == QueryType.storedProcedure && this.driverClassName.equalsIgnoreCase("Oracle JDBC driver"))
				{
					results = (ResultSet)cstmt.getObject(cursorIndex);
				}
				else
				{
					results = stmt.getResultSet();
				}
				if (results != null && results.getMetaData().getColumnCount() > 0)
					return results;
			}
			while (stmt.getMoreResults() || stmt.getUpdateCount() != -1);

			throw new QueryResultException(QueryEngineResources.getFactory(), "NoResultsReturnedByQuery");

		}
		catch (SQLException e)
		{
			// cleanup if failure
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException sqleIgnore)
			{
			}
			throw new JdbcException(e);
		}

	}

	/**
	 * Rewinds to before the first row so that the next moveCursor(true) reads row one; a
	 * forward-only result set cannot rewind and returns false.
	 */
	public boolean moveToFirst(Object results, boolean b) throws QueryEngineException
	{
		try
		{
			ResultSet resultSet = (ResultSet)results;
			if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY)
				return false;
			resultSet.beforeFirst();
			return true;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	public void closeResultSet(Object results) throws QueryEngineException
	{
		try
		{
			ResultSet resultSet = (ResultSet)results;
			// The statement is fetched before the result set is closed, because methods called on
			// a closed result set throw under JDBC.
			Statement stmt = resultSet.getStatement();
			if (resultSet != null)
			{
				resultSet.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * info is only checked for null; the fields come from the result set's metadata through
	 * readMetaDataColumns.
	 */
	public List getResultSetColumns(Object handle, Object info) throws QueryEngineException
	{
		try
		{
			if (info == null)
				throw new NullPointerException();
			ResultSetMetaData metaData = ((ResultSet)handle).getMetaData();
			List records = readMetaDataColumns(metaData);
			return records;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Resolves a field either by 1-based position or by name, with an occurrence count for
	 * repeated names, and returns the index with its mapped type for readValue. Example: with
	 * columns ID, NAME, ID, the name id compared ignoring case and occurrence 1, the result is
	 * index 3. No match returns null.
	 */
	public Object getResultSetColumn(Object handle, FetchFilter field) throws QueryEngineException
	{
		try
		{
			ResultSet resultSet = (ResultSet)handle;
			ResultSetMetaData metaData = resultSet.getMetaData();
			if (field.byName)
			{
				int columnCount = metaData.getColumnCount();

				int nameIndex = 0; // how many earlier columns had the requested name.
				for (int i = 1; i <= columnCount; i++)
				{
					String columnName = metaData.getColumnName(i);
					if (field.caseSensitive ? columnName.equals(field.columnName) : columnName.equalsIgnoreCase(field.columnName))
					{
						if (nameIndex == field.occurrence)
						{
							return new ColumnTypeInfo(i, metaData.getColumnType(i), metaData.getColumnTypeName(i));
						}

						nameIndex++;
					}
				}
				return null;
			}
			else
			{
				return new ColumnTypeInfo(field.columnIndex, metaData.getColumnType(field.columnIndex), metaData.getColumnTypeName(field.columnIndex));
			}
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * true advances and false steps back; stepping back needs a result set that is not
	 * forward-only.
	 */
	public boolean moveCursor(Object results, boolean b1) throws QueryEngineException
	{
		try
		{
			ResultSet resultSet = (ResultSet)results;
			if (b1)
				return resultSet.next();
			else
				return resultSet.previous();
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}

	}

	/**
	 * Converts one cell into a Value according to the mapped type in the ColumnTypeInfo from
	 * getResultSetColumn; type is the kind the engine asked for. SQL NULL and most read failures
	 * give null. A FormulaValue result is coerced to the requested kind at the end.
	 */
	public Value readValue(Object results, Object parameter, ValueType type) throws QueryEngineException
	{
		try
		{
			ResultSet resultSet = (ResultSet)results;
			ColumnTypeInfo columnTypeInfo = (ColumnTypeInfo)parameter;
			int columnIndex = columnTypeInfo.index;

			Value fieldValue = null;
			switch (columnTypeInfo.mappedType)
			{
			case -13: // Oracle BFILE
			{
				try
				{
					// read the BFILE through the Oracle result set class by reflection
					Class rsclass;
					// Walks up from the driver's result set class to the class whose name ends
					// with OracleResultSet, or to the last class below Object, and calls getBFILE
					// on it through reflection.
					for (rsclass = resultSet.getClass(); rsclass.getSuperclass() != null && !rsclass.getName().endsWith("OracleResultSet"); rsclass = rsclass.getSuperclass())
					{
					}
					// Any reflection or I/O failure in this case returns null rather than an
					// exception.
					Object bfile = rsclass.getMethod("getBFILE", int.class).invoke(resultSet, new Integer(columnIndex));
					if (bfile == null)
						return null;
					bfile.getClass().getMethod("openFile").invoke(bfile);
					InputStream inStream = (InputStream)bfile.getClass().getMethod("getBinaryStream").invoke(bfile);
					if (inStream == null)
						return null;
					// The whole file is read until an array of the reported length is full or the
					// stream ends. Any reflection or I/O failure yields null for this cell.
					byte[] bytes = new byte[((Long)bfile.getClass().getMethod("length").invoke(bfile)).intValue()];
					if (bytes == null)
						return null;
					inStream.readNBytes(bytes, 0, bytes.length);
					fieldValue = BinaryValue.fromBytes(bytes);
					inStream.close();
					bfile.getClass().getMethod("closeFile").invoke(bfile);
				}
				catch (Throwable tt2)
				{
					return null;
				}
				break;
			}
			case Types.BIT:
			case Types.BOOLEAN:
			{
				// wasNull is valid only after a get call, so the value is read first and then
				// dropped when the column was NULL.
				boolean temp2 = resultSet.getBoolean(columnIndex);
				fieldValue = BooleanValue.fromBoolean(temp2);
				if (resultSet.wasNull())
					return null;
				break;
			}
			case Types.TINYINT:
			{
				long temp6 = resultSet.getShort(columnIndex);
				if (resultSet.wasNull())
					return null;
				// An unsigned 8-bit request takes the value modulo 256: -1 becomes 255.
				if (type == ValueType.unsignedInt8 && temp6 < 0)
				{
					temp6 = temp6 & 0xffL;
				}
				fieldValue = NumberValue.fromLong(temp6);
				break;
			}
			case Types.BIGINT:
			{
				if (resultSet.getMetaData().isSigned(columnIndex))
				{
					long temp4 = resultSet.getLong(columnIndex);
					if (resultSet.wasNull())
						return null;
					// Adding 2^64 turns a negative signed reading into its unsigned value, so -1
					// becomes about 1.8446744073709552E19; the result is kept as a double because
					// it exceeds the long range.
					if (type == ValueType.unsignedInt64 && temp4 < 0)
					{
						fieldValue = NumberValue.fromDouble(temp4 + 1.8446744073709552E19);
					}
					else
					{
						fieldValue = NumberValue.fromLong(temp4);
					}
				}
				else
				{
					// Columns reported as unsigned are read as doubles so that values above the
					// long range are kept approximately, not wrapped.
					double temp4 = resultSet.getDouble(columnIndex);
					if (resultSet.wasNull())
						return null;
					if (type == ValueType.unsignedInt64 && temp4 < 0.0)
					{
						temp4 += 1.8446744073709552E19;
					}
					fieldValue = NumberValue.fromDouble(temp4);
				}
				break;
			}
			case Types.LONGVARBINARY:
			{
				// A null stream means SQL NULL; chunks are then copied until read returns 0 or -1.
				InputStream inStream = resultSet.getBinaryStream(columnIndex);
				if (inStream == null)
					return null;
				// Each read adds only the bytes it returned, however few.
				ByteArrayOutputStream buffers = new ByteArrayOutputStream();
				try
				{

					byte[] buffer = new byte[bufferSize];
					for (int read = inStream.read(buffer); read > 0; read = inStream.read(buffer))
					{
						buffers.write(buffer, 0, read);
					}
				}
				catch (IOException IOE)
				{
					return null;
				}
				// An empty stream gives null, not an empty binary value.
				if (buffers.size() == 0)
					return null;

				fieldValue = BinaryValue.fromBytes(buffers.toByteArray());
				break;
			}
			case Types.VARBINARY:
			case Types.BINARY:
			{
				// When the requested kind has type code 11, binary columns are read with getString
				// instead of getBytes.
				if (type.getTypeCode() == 11)
					fieldValue = StringValue.fromString(resultSet.getString(columnIndex));
				else
					fieldValue = BinaryValue.fromBytes(resultSet.getBytes(columnIndex));
				if (resultSet.wasNull())
					return null;
				break;
			}
			case Types.LONGVARCHAR:
			{
				// Handle some DB2-specific behavior
				if (this.driverClassName.toUpperCase().indexOf("DB2") >= 0)
				{
					// This branch reads an ASCII stream and decodes its bytes with the platform
					// default charset; other drivers use the character stream, and any failure
					// gives null.
					try
					{
						InputStream asciiStream = resultSet.getAsciiStream(columnIndex);
						if (asciiStream == null)
							return null;

						StringBuffer str = new StringBuffer();
						int b;
						byte[] buffer = new byte[bufferSize];
						for (b = asciiStream.read(buffer); b > 0; b = asciiStream.read(buffer))
							str.append(new String(buffer, 0, b));
						fieldValue = StringValue.fromString(str.toString());
					}
					catch (java.lang.Exception e)
					{
						return null;
					}
				}
				else
				{
					try
					{
						Reader reader = resultSet.getCharacterStream(columnIndex);
						if (reader == null)
							return null;
						StringBuffer str = new StringBuffer();
						int c;
						char[] buffer = new char[bufferSize];
						for (c = reader.read(buffer); c > 0; c = reader.read(buffer))
							str.append(new String(buffer, 0, c));
						fieldValue = StringValue.fromString(str.toString());
					}
					catch (IOException io)
					{
						return null;
					}
				}
				break;
			}
			case Types.NULL:
				return null;
			case Types.CHAR:
			case Types.VARCHAR:
			{
				// The string is stored first and then dropped if the column was NULL.
				fieldValue = StringValue.fromString(resultSet.getString(columnIndex));
				if (resultSet.wasNull())
					return null;
				break;
			}
			case Types.NUMERIC:
			case Types.DECIMAL:
			{
				BigDecimal temp = resultSet.getBigDecimal(columnIndex);
				if (resultSet.wasNull())
					return null;
				// The decimal is shifted two places before conversion: 12.34 becomes 1234.0, which
				// is handed to fromScaledDouble.
				temp = temp.movePointRight(2);
				fieldValue = NumberValue.fromScaledDouble(temp.doubleValue());
				break;
			}
			case Types.INTEGER:
			{
				long temp3 = resultSet.getLong(columnIndex);
				if (resultSet.wasNull())
					return null;
				// An unsigned 32-bit request masks the value: -1 becomes 4294967295.
				if (type == ValueType.unsignedInt32 && temp3 < 0)
					temp3 = temp3 & 0xffffffffL;
				fieldValue = NumberValue.fromLong(temp3);
				break;
			}
			case Types.SMALLINT:
			{
				long temp5;
				// Signed columns are read as short and unsigned ones as long, so unsigned values
				// above 32767 fit; an unsigned 16-bit request masks the value into 0..65535.
				if (resultSet.getMetaData().isSigned(columnIndex))
				{
					temp5 = resultSet.getShort(columnIndex);
				}
				else
				{
					temp5 = resultSet.getLong(columnIndex);
				}
				if (resultSet.wasNull())
					return null;
				if (type == ValueType.unsignedInt16 && temp5 < 0)
					temp5 = temp5 & 0xffffL;
				fieldValue = NumberValue.fromLong(temp5);
				break;
			}
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			{
				double temp1 = resultSet.getDouble(columnIndex);
				if (resultSet.wasNull())
					return null;
				fieldValue = NumberValue.fromDouble(temp1);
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
				// Structured and vendor objects are stored as their toString text; a null object
				// means SQL NULL.
				Object temp7 = resultSet.getObject(columnIndex);
				if (temp7 == null)
					return null;
				fieldValue = StringValue.fromString(temp7.toString());
				break;
			}
			case Types.DATE:
			{
				Date dbDate = resultSet.getDate(columnIndex);
				if (resultSet.wasNull())
					return null;
				// Calendar.getInstance uses the default time zone and locale when it splits the
				// value into date fields.
				Calendar tempDate = Calendar.getInstance();
				tempDate.setTime(dbDate);
				fieldValue = DateValue.fromCalendar(tempDate);
				break;
			}
			case Types.TIME:
			{
				Time dbTime = resultSet.getTime(columnIndex);
				if (resultSet.wasNull())
					return null;
				Calendar tempTime = Calendar.getInstance();
				tempTime.setTime(dbTime);
				fieldValue = TimeValue.fromCalendar(tempTime);
				break;
			}
			case Types.TIMESTAMP:
			{
				Timestamp dbTimestamp = resultSet.getTimestamp(columnIndex);
				if (resultSet.wasNull())
					return null;
				Calendar tempTimestamp = Calendar.getInstance();
				tempTimestamp.setTime(dbTimestamp);
				// Nanoseconds come straight from the Timestamp, because Calendar keeps only
				// milliseconds.
				int nanos = dbTimestamp.getNanos();
				DateValue date = DateValue.fromCalendar(tempTimestamp);
				TimeValue time =
					TimeValue.fromHMSN(tempTimestamp.get(Calendar.HOUR_OF_DAY), tempTimestamp.get(Calendar.MINUTE),
							tempTimestamp.get(Calendar.SECOND), nanos);
				fieldValue = DateTimeValue.fromDateAndTimeValues(date, time);
				break;
			}
			case Types.BLOB:
			{
				// The array is sized from blob.length() cast to int; readNBytes fills it or stops
				// at the end of the stream, and the stream is closed whether or not the read
				// succeeds.
				Blob blob = resultSet.getBlob(columnIndex);
				if (blob == null)
					return null;
				// The blob length is cast to int and read until the array is full or the stream ends.
				byte[] result = new byte[(int)blob.length()];
				InputStream inputStream = blob.getBinaryStream();
				if (inputStream == null)
					return null;

				try
				{
					inputStream.readNBytes(result, 0, result.length);
				}
				catch (IOException e)
				{
					return null;
				}
				finally
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						log.warn("The BLOB stream could not be closed", e);
					}
				}
				fieldValue = BinaryValue.fromBytes(result);

				break;
			}
			case Types.CLOB:
			{
				Clob blob = resultSet.getClob(columnIndex);
				if (blob == null)
					return null;
				// A CLOB whose length is 0 or less gives null, not an empty string.
				int size = (int)blob.length();
				if (size <= 0)
					return null;

				Reader charReader = null;
				try
				{
					// When the character stream cannot be opened, the ASCII stream is read into a
					// buffer twice the CLOB length and decoded with the platform default charset.
					charReader = blob.getCharacterStream();
				}
				catch (Exception ev)
				{
					try
					{
						// fall back to reading the clob as an ascii stream
						InputStream r = blob.getAsciiStream();
						if (r == null)
							return null;
						byte[] buffer = new byte[size * 2];
						int count = r.readNBytes(buffer, 0, buffer.length);
						fieldValue = StringValue.fromString(new String(buffer, 0, count));
						break;
					}
					catch (Exception ex3)
					{
						return null;
					}
				}
				if (charReader == null)
					return null;

				char[] buffer = new char[size];
				int count = 0;

				try
				{
					// Reads until the CLOB length is in or the reader ends.
					int read;
					// read may return fewer characters than requested, so the loop repeats; -1
					// ends it early, and only the count characters actually read are kept.
					while (count < size && (read = charReader.read(buffer, count, size - count)) >= 0)
					{
						count += read;
					}
				}
				catch (IOException io)
				{
					return null;
				}
				fieldValue = StringValue.fromString(String.copyValueOf(buffer, 0, count));
				break;
			}
			default:
			{
				try
				{
					// unmapped types are read as strings
					String temp8 = resultSet.getString(columnIndex);
					fieldValue = StringValue.fromString(temp8);
				}
				catch (SQLException e)
				{
					return null;
				}
				if (resultSet.wasNull())
					return null;
				break;
			}
			}

			// Only FormulaValue results are coerced; other Values are returned as they were read.
			if (fieldValue != null && fieldValue instanceof FormulaValue)
			{
				FormulaValue value = (FormulaValue)fieldValue;
				return coerceFormulaValue(value, type);
			}

			return fieldValue;

		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	public List getRowValues(Object serverInfo, int columnToSkip) throws QueryEngineException
	{
		if (serverInfo == null)
		{
			throw new NullPointerException();
		}
		// The wrapper's readRow produces the values and is given the column to leave out; a null
		// handle is rejected before the cast.
		return ((FunctionListReader)serverInfo).readRow(columnToSkip);
	}

	// internal methods
	protected TableInfo createTableEntry(String catalog, String schema, String tableName, String qualifiedName, ResultSet rs,
			boolean isStoredProc) throws SQLException
	{
		// getProcedures has a different structure than getTables!
		String server = rs.getString(1);
		// Catalog and schema reported by the row replace the parsed ones when they are non-empty,
		// while the qualified name stays as the caller wrote it.
		String database = rs.getString(2);
		if (database != null && database.length() > 0)
			schema = database;
		if (server != null && server.length() > 0)
			catalog = server;

		String tableTypeName = (isStoredProc) ? null : rs.getString(4); // not stored in stored procedure case.
		String description = rs.getString((isStoredProc) ? 7 : 5); // different index number for description field

		// A missing table name trips an assertion and gives null, so callers treat the row as not
		// found.
		if (tableName == null || tableName.length() == 0)
		{
			Assertions.check(false);
			return null;
		}

		String finalName = qualifiedName;
		List nameList = new ArrayList();
		if (catalog != null && catalog.length() > 0)
		{
			nameList.add(catalog);
		}
		if (schema != null && schema.length() > 0)
		{
			nameList.add(schema);
		}
		// catalogs holds the catalog and then the schema, each only when it is non-empty, or is
		// null when both are empty; parseTableName reads the array back in that order.
		String[] catalogs = (nameList.isEmpty()) ? null : (String[])nameList.toArray(new String[0]);
		TableKind tableKind = null;
		if (isStoredProc)
		{
			tableKind = TableKind.storedProcedure;
		}
		else if (tableTypeName != null)
		{
			// An unknown table type name trips an assertion and falls back to a plain table.
			tableKind = (TableKind)MetaDataDriver.tableTypeMap.get(tableTypeName);
		}
		if (tableKind == null)
		{
			Assertions.check(false);
			tableKind = TableKind.table;
		}

		Table retVal = new Table(this.engineContext, engine);
		retVal.setName(tableName);
		retVal.setQualifiedName(finalName);
		retVal.setCatalogs(catalogs);
		retVal.setDescription(description);
		retVal.setTableKind(tableKind);
		retVal.setResolved(true);

		return retVal;
	}

	/**
	 * Turns one getTables or getProcedures row into a resolved Table whose qualified name is built
	 * by qualifyName. Rows without a name, and procedures of type 1, which JDBC defines as
	 * procedureNoResult, give null.
	 */
	protected TableInfo createTableOrProcedure(DatabaseMetaData dbMetaData, ResultSet rs, boolean isStoredProc)
			throws SQLException
	{
		// getProcedures has a different structure than getTables!
		String server = rs.getString(1);
		String database = rs.getString(2);
		String tableName = rs.getString(3);
		String tableTypeName = (isStoredProc) ? null : rs.getString(4); // not stored in stored procedure case.
		String description = rs.getString((isStoredProc) ? 7 : 5); // different index number for description field

		// Column 8 of a getProcedures row is PROCEDURE_TYPE; table rows have no such column and
		// use 0.
		short reportType = (isStoredProc) ? rs.getShort(8) : (short)0;

		if (tableName == null || tableName.length() == 0)
		{
			Assertions.check(false);
			return null;
		}
		// skip procedures of result type 1
		if (isStoredProc && reportType == 1)
		{
			return null;
		}

		// Build the name for internal use
		String fullyQualifiedName = qualifyName(dbMetaData, server, database, tableName);

		// The catalogs array holds the row's catalog and schema, each only when non-empty, so that
		// parseTableName can recover them later.
		List nameList = new ArrayList();
		if (server != null && server.length() > 0)
		{
			nameList.add(server);
		}
		if (database != null && database.length() > 0)
		{
			nameList.add(database);
		}
		String[] catalogs = (nameList.isEmpty()) ? null : (String[])nameList.toArray(new String[0]);

		TableKind tableKind = null;
		if (isStoredProc)
		{
			tableKind = TableKind.storedProcedure;
		}
		else if (tableTypeName != null)
		{
			tableKind = (TableKind)MetaDataDriver.tableTypeMap.get(tableTypeName);
		}
		if (tableKind == null)
		{
			Assertions.check(false);
			tableKind = TableKind.table;
		}

		Table retVal = new Table(this.engineContext, engine);
		retVal.setName(tableName);
		retVal.setQualifiedName(fullyQualifiedName);
		retVal.setCatalogs(catalogs);
		retVal.setDescription(description);
		retVal.setTableKind(tableKind);
		retVal.setResolved(true);

		return retVal;
	}

	/**
	 * Builds a FieldInfo from a getColumns row, or from a getProcedureColumns row when
	 * isStoredProc; the two layouts place type, size and remarks at different positions. Unnamed
	 * rows and procedure rows that are not result columns give null. Vendor rules may then change
	 * the kind or size.
	 */
	protected ColumnInfo createColumn(DatabaseMetaData dbMetaData, ResultSet rs, TableInfo table, boolean isStoredProc) throws SQLException
	{
		String columnName = rs.getString(4);
		short kind;
		short jdbcType;
		String typeName;
		if (isStoredProc)
		{
			kind = rs.getShort(5);
			jdbcType = rs.getShort(6);
			typeName = rs.getString(7);
		}
		else
		{
			kind = 0;
			jdbcType = rs.getShort(5);
			typeName = rs.getString(6);
		}
		int size = rs.getInt((isStoredProc) ? 9 : 7);
		String description = rs.getString((isStoredProc) ? 13 : 12);
		if (columnName == null || columnName.length() == 0)
		{
			return null;
		}
		if (isStoredProc && kind != DatabaseMetaData.procedureColumnResult)
		{
			return null;
		}
		ValueType crType = getValueType(mapSqlType(jdbcType, typeName), typeName);
		// A numeric column whose type name is CURRENCY or MONEY becomes a currency field. The
		// branches exclude each other, so only the first rule that matches is applied.
		if ((jdbcType == Types.NUMERIC || jdbcType == Types.DECIMAL)
				&& (typeName.compareToIgnoreCase("CURRENCY") == 0 || typeName.compareToIgnoreCase("MONEY") == 0))
		{
			crType = ValueType.currency;
		}
		else if (jdbcType == Types.TINYINT && this.driverClassName.toUpperCase().indexOf("SQLSERVER") >= 0)
		{
			crType = ValueType.unsignedInt8;
		}
		else if (this.driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
		{
			if (typeName.toUpperCase().indexOf("INTERVAL") >= 0)
			{
				// Under driver names containing ORACLE, interval types get a fixed size of 64 and
				// row-id types a fixed size of 18.
				size = 64;
			}
			if (typeName.toUpperCase().indexOf("ROWID") >= 0)
			{
				size = 18;
			}
		}
		else if (this.driverClassName.toUpperCase().indexOf("MYSQL") >= 0 && typeName.toUpperCase().indexOf("SET") >= 0)
		{
			// Under driver names containing MYSQL, any type name containing SET gets 64 times the
			// reported size.
			size = size * 64;
		}
		boolean fixedLength = isBinaryType(jdbcType);
		int contentBinary = (fixedLength) ? 1 : 0;
		// Procedure result columns keep the raw LENGTH value, while table columns go through
		// getMaxLength with the binary flag.
		int maxLength = (isStoredProc) ? size : getMaxLength(crType, size, fixedLength);
		FieldInfo field = new FieldInfo(this.engineContext, table);
		field.setName(columnName);
		field.setDescription((description != null) ? description : "");
		field.setValueKind(crType);
		field.setMaxLength(maxLength);
		field.setBinaryContent(contentBinary);
		return field;
	}

	/**
	 * Turns a getProcedureColumns row into an input-side Parameter. IN rows are kept, INOUT rows
	 * only when their type is REF CURSOR, and rows of unknown direction only when params holds a
	 * slot of the same name, compared ignoring case. All other rows, and unnamed rows, give null.
	 * When info is given, it receives the mapped SQL type that bindParameters later uses.
	 */
	protected ParameterDefinition createParameter(DatabaseMetaData dbMetaData, TableInfo table, ResultSet rs,
			ICollectionBase params, ParameterInfo info) throws SQLException, QueryEngineException
	{
		String columnName = rs.getString(4);
		short kind = rs.getShort(5);
		short jdbcType = rs.getShort(6);
		String typeName = rs.getString(7);
		int size = rs.getInt(9);
		short nullable = rs.getShort(12);
		String description = rs.getString(13);

		if (columnName == null || columnName.length() == 0)
		{
			return null;
		}

		// With params null, a row of unknown direction falls through to the final branch and is
		// dropped.
		if (kind == DatabaseMetaData.procedureColumnUnknown && params != null)
		{
			boolean found = false;
			for (Iterator j = params.iterator(); j.hasNext() &&
			!found;)
			{
				ParameterSlot next = (ParameterSlot)j.next();
				if (next == null)
				{
					continue;
				}
				if (next.getDefinition().getName().compareToIgnoreCase(columnName) == 0)
					found = true;
			}
			if (found == false)
			{
				return null;
			}
		}
		else if (kind == DatabaseMetaData.procedureColumnIn || (kind == DatabaseMetaData.procedureColumnInOut && typeName.equalsIgnoreCase("REF CURSOR")))
		{
			// should be the case for input parameters
		}
		else
		{
			return null;
		}

		int mappedType = mapSqlType(jdbcType, typeName);
		ValueType valueType = getValueType(mappedType, typeName);
		boolean isBinary = isBinaryType(jdbcType);
		int fixedLength = (isBinary) ? 1 : 0;

		int maxLength = size;
		ParameterDirection parameterType;

		switch (kind)
		{
		case DatabaseMetaData.procedureColumnUnknown:
		case DatabaseMetaData.procedureColumnIn:
			parameterType = ParameterDirection.input;
			break;

		case DatabaseMetaData.procedureColumnInOut:
			parameterType = ParameterDirection.inputOutput;
			break;

		case DatabaseMetaData.procedureColumnOut:
			parameterType = ParameterDirection.output;
			break;

		case DatabaseMetaData.procedureColumnReturn:
			parameterType = ParameterDirection.returnValue;
			break;

		default:
			Assertions.check(false);
			parameterType = ParameterDirection.unspecified;
			break;
		}

		// an Oracle REF CURSOR parameter is turned into a cursor parameter
		if (typeName.equalsIgnoreCase("REF CURSOR") && kind == DatabaseMetaData.procedureColumnInOut)
		{
			// The REF CURSOR parameter becomes a refCursor of pointer kind, which executeStatement
			// looks for when it registers its out parameter.
			parameterType = ParameterDirection.refCursor;
			valueType = ValueType.pointer;
		}

		Parameter retVal = new Parameter(table);
		retVal.setName(columnName);
		retVal.setDescription(description);
		retVal.setValueKind(valueType);
		retVal.setMaxLength(maxLength);
		retVal.setBinaryContent(fixedLength);
		retVal.setNullable(nullable != 0);
		retVal.setDirection(parameterType);

		if (info != null)
			info.sqlType = mappedType;

		return retVal;
	}

	/**
	 * Joins catalog, schema and name in the way the database writes them. The catalog goes first
	 * or last according to isCatalogAtStart, with its own separator, and the schema is always
	 * followed by a dot. With catalog c, schema s and table t, a catalog at the start with
	 * separator . gives c.s.t, and a catalog at the end with @ gives s.t@c. If the metadata calls
	 * fail, the catalog goes first with a dot.
	 */
	protected String qualifyName(DatabaseMetaData dbMetaData, String server, String database, String tableName)
	{
		boolean serverAtStart = true;
		char separator = '.';
		String serverStart = ".";

		try
		{
			serverAtStart = dbMetaData.isCatalogAtStart();
		}
		catch (SQLException e)
		{
			Assertions.check(false);
		}
		try
		{
			serverStart = dbMetaData.getCatalogSeparator();
		}
		catch (SQLException e)
		{
			Assertions.check(false);
		}
		StringBuffer sb = new StringBuffer();

		// Make sure this delimiter is not null or empty string
		if ( serverStart == null || serverStart.length() == 0 )  {
			// An empty or null separator from the driver is replaced by a dot so that the parts
			// never run together.
			serverStart = ".";
		}
		// server prefix if relevant
		if (serverAtStart && server != null && server.length() > 0)
		{
			sb.append(server);
			sb.append(serverStart);
		}
		// database unless it is empty
		if (database != null && database.length() > 0)
		{
			sb.append(database);
			sb.append('.');
		}
		// table name is mandatory
		sb.append(tableName);

		// server postfix if relevant
		if (serverAtStart == false && server != null && server.length() > 0)
		{
			sb.append(serverStart);
			sb.append(server);
		}

		return sb.toString();
	}

	/**
	 * Splits a qualified name back into catalog (server), schema (database) and table (userName),
	 * taking each part only when the database supports it in data statements, and removing quotes.
	 * For c.s.t with the catalog at the start, or for s.t@c with the catalog at the end, the
	 * result is c, s and t. A leading separator leaves that part unset. An empty table part, or a
	 * metadata failure, gives null.
	 */
	protected ConnectionParams parseNameParts(DatabaseMetaData dbMetaData, String fullName)
	{
		try
		{
			boolean serverAtStart = dbMetaData.isCatalogAtStart();
			String wildCardString = dbMetaData.getCatalogSeparator();
			char wildCard = '.';
			if (wildCardString == null || wildCardString.length() == 0)
			{
				wildCardString = ".";
			}
			boolean serverInTableNames = dbMetaData.supportsCatalogsInDataManipulation();
			boolean ownerInTableNames = dbMetaData.supportsSchemasInDataManipulation();
			String tableName = fullName;
			ConnectionParams retVal = new ConnectionParams();
			if (serverInTableNames)
			{
				if (serverAtStart)
				{
					int index = tableName.indexOf(wildCardString);
					// a name without a separator has no server part
					if (index >= 0)
					{
						if (index > 0)
							retVal.server = IdentifierQuoting.unquote(tableName.substring(0, index));
						tableName = tableName.substring(index + wildCardString.length());
					}
				}
				else
				{
					// pull the server optional name
					int index = tableName.lastIndexOf(wildCardString);
					if (index == 0)
					{
						tableName = tableName.substring(wildCardString.length());
					}
					else if (index > 0)
					{
						retVal.server = IdentifierQuoting.unquote(tableName.substring(index + wildCardString.length()));
						tableName = tableName.substring(0, index);
					}
				}
			}
			// now for the qualifier. Cannot occur if database did not support
			// owner name.
			if (ownerInTableNames)
			{
				int index = tableName.indexOf('.');
				if (index >= 0)
				{
					if (index > 0)
						retVal.database = IdentifierQuoting.unquote(tableName.substring(0, index));
					tableName = tableName.substring(index + 1);
				}
			}
			// Whatever is left is the table name
			retVal.userName = IdentifierQuoting.unquote(tableName);
			if (retVal.userName == null || retVal.userName.length() == 0)
			{
				Assertions.check(false);
				return null;
			}
			return retVal;
		}
		catch (SQLException e)
		{
			Assertions.check(false);
			return null;
		}
	}

	/**
	 * Reads catalog and schema back from the table's catalogs array. Index 0 is the catalog when
	 * catalogs are supported and the schema otherwise, and index 1 is the schema only when both
	 * are supported. The bare table name becomes userName. An empty name gives null, and no
	 * catalogs gives just the name.
	 */
	protected ConnectionParams parseTableName(DatabaseMetaData dbMetaData, TableInfo qualifiedTable)
	{
		try
		{
			ConnectionParams retVal = new ConnectionParams();
			retVal.userName = qualifiedTable.getTableName();
			if (retVal.userName == null || retVal.userName.length() == 0)
			{
				Assertions.check(false);
				return null;
			}
			String[] catalogNames = qualifiedTable.getCatalogs();
			if (catalogNames == null || catalogNames.length == 0)
			{
				return retVal; // server and qualifier is not supported
			}
			Assertions.check(catalogNames.length <= 2);
			boolean serverInTableNames = dbMetaData.supportsCatalogsInDataManipulation();
			boolean ownerInTableNames = dbMetaData.supportsSchemasInDataManipulation();
			if (serverInTableNames)
			{
				retVal.server = catalogNames[0];
				if (ownerInTableNames && catalogNames.length > 1)
				{
					retVal.database = catalogNames[1];
				}
			}
			else
			{
				Assertions.check(ownerInTableNames);
				Assertions.check(catalogNames.length <= 1);
				retVal.database = catalogNames[0];
			}
			return retVal;
		}
		catch (SQLException e)
		{
			Assertions.check(false);
			return null;
		}
	}

	/**
	 * Copies a non-empty property value into userInfo as a string attribute. It returns false only
	 * for bad arguments, so true does not mean that an attribute was added.
	 */
	protected boolean addPropertyParameter(String labelName, Properties systemProperties, ConnectionRequest userInfo)
	{
		if (userInfo == null || systemProperties == null || labelName == null || labelName.length() == 0)
		{
			return false;
		}

		try
		{
			String valueString = systemProperties.getProperty(labelName);
			if (valueString != null && valueString.length() > 0)
			{
				// create simple text attribute from string.
				ConnectionAttributeImpl attribute = new ConnectionAttributeImpl(this.engineContext);
				if (attribute != null)
				{
					attribute.setName(labelName);
					attribute.setValueKind(ValueType.string);
					attribute.setValue(StringValue.fromString(valueString));

					// add to connectionRequest structure.
					userInfo.attributes.add(attribute);
				}
			}
		}
		catch (QueryEngineException facX)
		{
			Assertions.check(false);
		}
		return true;
	}

	/**
	 * Adds labelName as a string attribute; a null or empty label or value adds nothing and
	 * returns false.
	 */
	protected boolean addParameter(String labelName, String valueString, ConnectionRequest userInfo) throws QueryEngineException
	{
		if (userInfo == null || labelName == null || labelName.length() == 0 || valueString == null || valueString.length() == 0)
		{
			return false;
		}

		// create simple text attribute from string.
		ConnectionAttributeImpl attribute = new ConnectionAttributeImpl(this.engineContext);
		attribute.setName(labelName);
		attribute.setValueKind(ValueType.string);
		attribute.setValue(StringValue.fromString(valueString));

		// add to connectionRequest structure.
		userInfo.attributes.add(attribute);
		return true;
	}

	/**
	 * Flattens connection attributes into LogonProperty entries with upper-cased names. The
	 * password value of any attribute whose name contains PASSWORD is copied into password, and
	 * the last such attribute wins. Each value's string form loses its first two characters and
	 * its last one, and forms of two characters or fewer are skipped. If no password attribute
	 * exists, trusted connection=true is added. Returns false only for null inputs.
	 */
	protected boolean collectLogonInfo(AttributeCollection attribList, List logonInfo, StringBuffer password)
	{
		boolean passIsSet = false;

		if (attribList == null || logonInfo == null)
		{
			return false;
		}

		try
		{
			for (Iterator i = attribList.iterator(); i.hasNext();)
			{
				ConnectionAttribute attrib1 = (ConnectionAttribute)i.next();
				if (attrib1 == null)
				{
					continue;
				}
				String attribName = attrib1.getName().toUpperCase();

				if (attribName.indexOf("PASSWORD") < 0)
				{
					Value val = attrib1.getValue();
					if (val != null)
					{
						String valStr = val.toString();
						if (valStr != null && valStr.length() > 2)
						{
							// The kept text is the string form from index 2 up to, but not
							// including, its last character, so a form of length 3 gives an empty
							// value.
							logonInfo.add(new LogonProperty(attribName, valStr.substring(2, valStr.length() - 1)));
						}
					}
				}
				else
				{
					passIsSet = true;
					// Password attributes are read through getPasswordValue, so they must be
					// ConnectionAttributeImpl instances.
					ConnectionAttributeImpl attrib = (ConnectionAttributeImpl)attrib1;
					if (attrib != null)
					{
						Value val = attrib.getPasswordValue();
						if (val != null)
						{
							String valStr = val.toString();
							if (valStr != null && valStr.length() > 2)
							{
								password.delete(0, password.length());
								password.append(valStr.substring(2, valStr.length() - 1));
							}
						}
					}
				}
			}
		}
		catch (QueryEngineException facX)
		{
			Assertions.check(false);
		}

		if (!passIsSet)
		{
			// add "Trusted Connection"= "true" at end of connection request.
			logonInfo.add(new LogonProperty("trusted connection", "true"));
		}
		return true;
	}

	/**
	 * Builds the field list from the result set meta data.
	 */
	List readMetaDataColumns(ResultSetMetaData metaData) throws SQLException
	{
		List fieldList = new ArrayList();
		int fieldCount = metaData.getColumnCount();
		for (int i = 1; i <= fieldCount; i++)
		{
			String columnName = metaData.getColumnName(i);
			int typeID = metaData.getColumnType(i);
			String typeName = metaData.getColumnTypeName(i);
			// Display size stands in for the length; under driver names containing ORACLE,
			// interval types get 64 instead.
			int size = metaData.getColumnDisplaySize(i);
			if (this.driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
			{
				if (typeName.toUpperCase().indexOf("INTERVAL") >= 0)
				{
					size = 64;
				}
			}
			boolean signed = metaData.isSigned(i);
			ValueType valueType;
			// The currency flag wins over the SQL type; otherwise the mapped type and the unsigned
			// flag select the kind.
			if (metaData.isCurrency(i))
			{
				valueType = ValueType.currency;
			}
			else
			{
				valueType = getValueTypeByFlag(mapSqlType(typeID, typeName), !signed);
			}
			
			boolean fixedLength = isBinaryType(typeID);
			int binaryContent = (fixedLength) ? 1 : 0;
			int maxLength = getMaxLength(valueType, size, fixedLength);
			FieldInfo field = new FieldInfo(this.engineContext);
			field.setName(columnName);
			field.setValueKind(valueType);
			field.setMaxLength(maxLength);
			field.setBinaryContent(binaryContent);
			fieldList.add(field);
		}
		return fieldList;
	}

	/**
	 * Wraps the expression as a single expression named expr1 over the callback's tables and
	 * renders it to SQL. With no tables, a system catalog table is added for the two driver
	 * families tested below, so the generated statement names a table; other drivers get no table.
	 */
	String buildExpressionSql(Object serverInfo, String expression, QueryCallback parameters) throws QueryEngineException
	{
		StringBuffer quote = new StringBuffer();
		StringBuffer userName = new StringBuffer();
		SqlSyntax s = new SqlSyntax();
		readDatabaseIdentity(quote, userName);
		SqlGenerator p = new SqlGenerator(quote.toString(), userName.toString(), s);

		CommandExpression expr = new CommandExpression(this.engine, expression, "expr1", null);
		// Each callback entry is added as a table of the expression, in callback order.
		int nTables = parameters.size();
		if (nTables != 0)
		{
			for (int k = 0; k < nTables; k++)
			{
				expr.getTables().add(parameters.get(k));
			}
		}
		else
		{
			// Describe and verify will not detect SQL Syntax error
			// if we do not have tables involved in expression. We need
			// to add a dummy table to it.
			String tableName = null;
			String qualifiedTable = null;
			if (this.driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
			{
				tableName = "ALL_USERS";
				qualifiedTable = "SYS.ALL_USERS";
			}
			else if (this.driverClassName.toUpperCase().indexOf("DB2") >= 0)
			{
				tableName = "SYSDBAUTH";
				qualifiedTable = "SYSIBM.SYSDBAUTH";
			}
			if (tableName != null && qualifiedTable != null)
			{
				Table unqualifiedTable = new Table(this.engineContext, engine);
				unqualifiedTable.setName(tableName);
				unqualifiedTable.setAlias(tableName);
				unqualifiedTable.setQualifiedName(qualifiedTable);
				expr.getTables().add(unqualifiedTable);
			}
		}

		// A TableCollector serves as a query definition that holds only this expression, so the
		// generator renders just that query.
		QueryDefinition queryDef = new TableCollector(this.engineContext);
		queryDef.getExpressions().add(expr);
		SqlBuffer queryString = new SqlBuffer();
		p.generate(queryDef, s, false, queryString);
		return queryString.toSql(false);
	}

	/**
	 * Decides whether two logon attribute sets name the same connection. It compares JDBC
	 * connection string, database and JNDI name, and also password, user id and JNDI user name
	 * when the data source uses the safe password type. Null and empty strings count as equal. The
	 * transaction names and byte arrays are not used.
	 */
	public boolean isSameConnection(AttributeCollection oldVal, AttributeCollection newVal, String oldTrans, String newTrans,
			byte[] oldBits, byte[] newBits, DataSourceContext dataSource)
	{

		if (oldVal == null || newVal == null)
			return false;

		List oldInfo = new ArrayList();
		List newInfo = new ArrayList();

		StringBuffer oldPass = new StringBuffer();
		StringBuffer newPass = new StringBuffer();

		if (!collectLogonInfo(oldVal, oldInfo, oldPass))
		{
			return false;
		}

		if (!collectLogonInfo(newVal, newInfo, newPass))
		{
			return false;
		}

		ConnectionSettings oldSettings = new ConnectionSettings(oldInfo);
		ConnectionSettings newSettings = new ConnectionSettings(newInfo);

		// if this is a SafePasswordType then we have to check if the passwords and missing password
		// information matches prior to checking the rest of the connection info.
		if (dataSource.safePasswordType)
		{
			// Password, user id and JNDI user name must match before the remaining fields are
			// compared, and only for data sources with the safe password type.
			if (oldPass.toString().compareTo(newPass.toString()) != 0)
			{
				return false;
			}

			if (!stringsEqual(oldSettings.userId, newSettings.userId))
			{
				return false;
			}

			if (!stringsEqual(oldSettings.jndiUsername, newSettings.jndiUsername))
			{
				return false;
			}
		}

		// Fields that ConnectionSettings did not fill are null and compare equal to an empty
		// string on the other side.
		if (!stringsEqual(oldSettings.jdbcConnectionString, newSettings.jdbcConnectionString))
		{
			return false;
		}

		if (!stringsEqual(oldSettings.databaseName, newSettings.databaseName))
		{
			return false;
		}

		if (!stringsEqual(oldSettings.jndiName, newSettings.jndiName))
		{
			return false;
		}
		return true;
	}

	/**
	 * Treats null as empty, so null and the empty string are equal; the comparison is
	 * case-sensitive.
	 */
	private boolean stringsEqual(String aString, String bString)
	{
		String a = (aString == null) ? "" : aString;
		String b = (bString == null) ? "" : bString;
		return (a.compareTo(b) == 0);
	}

	// replaces the {password} token of the url with the password; null if the url has no token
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
		// Example: jdbc:x:{password}@h with password p gives jdbc:x:p@h; only the first token is
		// replaced, and matching is case-sensitive.
		String token = passwordToken;
		int start = url.indexOf(token);
		String result = null;
		if (start != -1)
		{
			result = url.substring(0, start) + password;
			int tokenLength = token.length();
			if (url.length() > start + tokenLength)
			{
				result = result + url.substring(start + tokenLength);
			}
		}
		return result;
	}

	/**
	 * True when an attribute named exactly JDBC_LOGON_PROPERTIES has a value whose string form
	 * equals Yes, ignoring case; a failure while reading the values trips an assertion and gives
	 * false.
	 */
	private boolean usesJdbcLogonProperties(AttributeCollection attribList)
	{
		try
		{
			for (Iterator i = attribList.iterator(); i.hasNext();)
			{
				ConnectionAttribute attrib = (ConnectionAttribute)i.next();
				if (attrib != null && attrib.getName().compareTo("JDBC_LOGON_PROPERTIES") == 0)
				{
					Value val = attrib.getValue();
					if (val != null)
					{
						String valStr = val.toString();
						if (valStr != null && valStr.compareToIgnoreCase("Yes") == 0)
						{
							return true;
						}
					}
				}
			}
			return false;
		}
		catch (QueryEngineException facX)
		{
			Assertions.check(false);
		}
		return false;
	}

	/**
	 * Formats a value as an SQL literal for the current connection, by delegating to
	 * SqlGenerator.appendLiteral with dialect and syntax read fresh from that connection.
	 */
	public void appendSqlLiteral(ValueType kind, int length, Value value, boolean flag, StringBuffer output)
			throws QueryEngineException
	{
		StringBuffer quote = new StringBuffer();
		StringBuffer userName = new StringBuffer();
		readDatabaseIdentity(quote, userName);
		SqlSyntax s = new SqlSyntax();
		configureSqlSyntax(s);
		new SqlGenerator(quote.toString(), userName.toString(), s).appendLiteral(kind, length, value, flag, s, output);
	}

	// fills in the driver name and the name of the SQL dialect of the current connection
	void readDatabaseIdentity(StringBuffer driverName, StringBuffer dialectName) throws QueryEngineException
	{
		// Both buffers are cleared first, so callers can pass buffers that already hold text.
		driverName.delete(0, driverName.length());
		dialectName.delete(0, dialectName.length());
		// The connection comes from the engine's current server info, not from a parameter, so a
		// connection must be open.
		FunctionListReader connectionInstance = (FunctionListReader)this.engine.getServerInfo();
		try
		{
			DatabaseMetaData dbMetaData = connectionInstance.connection.getMetaData();
			if (dbMetaData == null)
			{
				driverName.append("dummy");
				dialectName.append("ODBC3Default");
				return;
			}
			String name = dbMetaData.getDriverName();
			driverName.append(name);
			// A bridge driver name longer than 23 characters is cut to the text between its
			// 18-character prefix and its final character: JDBC-ODBC Bridge (abcdefg) gives
			// abcdefg.
			if (name.startsWith("JDBC-ODBC Bridge") && name.length() - 5 > 18)
			{
				driverName.delete(0, driverName.length());
				driverName.append(name.substring(18, name.length() - 1));
			}
			if (name.length() == 0)
			{
				driverName.append("dummy");
			}
			// Dialect names are chosen by product-name prefix, with the product version splitting
			// two families; any product not listed gets the default dialect.
			String productName = dbMetaData.getDatabaseProductName();
			if (productName.startsWith("Microsoft SQL Server"))
			{
				dialectName.append("ODBC3SQLServer");
			}
			else if (productName.startsWith("ACCESS"))
			{
				dialectName.append("ODBC3Access");
			}
			else if (productName.startsWith("SQL Server") || productName.startsWith("Sybase SQL Server")
					|| productName.startsWith("Adaptive Server Enterprise"))
			{
				if (dbMetaData.getDatabaseProductVersion().startsWith("11"))
				{
					dialectName.append("ODBC3Sybase11");
				}
				else
				{
					dialectName.append("ODBC3Sybase");
				}
			}
			else if (productName.startsWith("Informix"))
			{
				dialectName.append("ODBC3Informix");
			}
			else if (productName.startsWith("Oracle"))
			{
				String productVersion = dbMetaData.getDatabaseProductVersion();
				if (productVersion.startsWith("Oracle9"))
				{
					dialectName.append("ODBC3Oracle9");
				}
				else if (productVersion.startsWith("Oracle Database 10"))
				{
					dialectName.append("ODBC3Oracle9");
				}
				else
				{
					dialectName.append("ODBC3Oracle");
				}
			}
			else if (productName.startsWith("DB2"))
			{
				dialectName.append("ODBC3DB2");
			}
			else if (productName.startsWith("MySQL"))
			{
				dialectName.append("ODBC3MySQL");
			}
			else
			{
				dialectName.append("ODBC3Default");
			}
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Fills the catalog separator, identical opening and closing quotes, and the catalog position
	 * from the connection metadata, then forces the position for some products by name. Missing
	 * metadata leaves the syntax unchanged.
	 */
	void configureSqlSyntax(SqlSyntax syntax) throws QueryEngineException
	{
		FunctionListReader connectionInstance = (FunctionListReader)this.engine.getServerInfo();
		try
		{
			DatabaseMetaData dbMetaData = connectionInstance.connection.getMetaData();
			if (dbMetaData == null)
			{
				return;
			}
			syntax.catalogSeparator = dbMetaData.getCatalogSeparator();
			syntax.nameQualifier = null;
			String identifierQuote = dbMetaData.getIdentifierQuoteString();
			syntax.closingQuote = identifierQuote;
			syntax.openingQuote = identifierQuote;
			// isCatalogAtStart sets the default position, which the product-name checks below may
			// then override.
			if (dbMetaData.isCatalogAtStart())
			{
				syntax.catalogLocation = CatalogLocation.start;
			}
			else
			{
				syntax.catalogLocation = CatalogLocation.end;
			}
			String productName = dbMetaData.getDatabaseProductName();
			if (productName.startsWith("Oracle"))
			{
				syntax.catalogLocation = CatalogLocation.oracle;
			}
			else if (productName.startsWith("DB2"))
			{
				syntax.catalogLocation = CatalogLocation.start;
			}
			else if (productName.startsWith("Apache Derby"))
			{
				syntax.catalogLocation = CatalogLocation.start;
			}
			else if (productName.startsWith("XML"))
			{
				syntax.catalogLocation = CatalogLocation.start;
			}
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	// The connection string has the form <sep>driverClass<sep>url<sep>key=value...;
	// the driver class is stored, the properties are filled and the url is returned.
	String substituteTokens(String connectString, String database, String userId, String password, Properties properties)
	{
		if (connectString == null || connectString.length() < 2 || properties == null)
		{
			return null;
		}
		String separator = String.valueOf(connectString.charAt(0));
		String rest = connectString.substring(1);
		// driverClassName is reset and properties cleared even when the string has no fields, so
		// nothing from an earlier call survives.
		this.driverClassName = null;
		String url = null;
		properties.clear();
		StringTokenizer tokenizer = new StringTokenizer(rest, separator);
		if (tokenizer.hasMoreTokens())
		{
			this.driverClassName = tokenizer.nextToken();
		}
		if (tokenizer.hasMoreTokens())
		{
			url = replaceTokens(tokenizer.nextToken(), database, userId, password);
		}
		while (tokenizer.hasMoreTokens())
		{
			String property = tokenizer.nextToken();
			int equals = property.indexOf('=');
			properties.setProperty(property.substring(0, equals), replaceTokens(property.substring(equals + 1), database, userId, password));
		}
		return url;
	}

	/**
	 * A null database fills {database} with the empty string, while a null user id or password
	 * leaves its placeholder in place.
	 */
	String replaceTokens(String text, String database, String userId, String password)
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
		String result = replaceIgnoreCase(source, databaseToken, database);
		if (userId != null)
		{
			result = replaceIgnoreCase(result, userIdToken, userId);
		}
		if (password != null)
		{
			result = replaceIgnoreCase(result, passwordToken, password);
		}
		return result;
	}

	// replaces the first occurrence of token, ignoring case
	String replaceIgnoreCase(String text, String token, String replacement)
	{
		if (text == null)
		{
			return null;
		}
		// Example: replacing {USERID} in a={UserId}&b={userid} with u gives a=u&b={userid}.
		int start = text.toUpperCase().indexOf(token.toUpperCase());
		if (start < 0)
		{
			return text;
		}
		StringBuffer sb = new StringBuffer(text);
		sb.replace(start, start + token.length(), replacement);
		return sb.toString();
	}

	// maps vendor specific or generic SQL types to the type used for reading the value
	int mapSqlType(int sqlType, String typeName)
	{
		// Only the listed generic and vendor-specific codes are refined by type name; every other
		// code passes through unchanged. typeName must be non-null for the listed codes.
		if (sqlType == Types.OTHER || sqlType == -100 || sqlType == -101 || sqlType == -102 || sqlType == -103 || sqlType == -104
				|| sqlType == -8 || sqlType == -13 || sqlType == Types.DATE || sqlType == Types.TIMESTAMP
				|| sqlType == Types.JAVA_OBJECT || sqlType == Types.BINARY)
		{
			String upperName = typeName.toUpperCase();
			if (upperName.startsWith("BOOLEAN"))
			{
				return Types.BOOLEAN;
			}
			// Order matters here: TIMESTAMP and DATETIME are tested before DATE, and the DATE test
			// also excludes DATETIME. Example: code DATE with type name DATE becomes TIMESTAMP
			// under a driver name containing ORACLE.
			if (upperName.startsWith("TIMESTAMP"))
			{
				// Under driver names containing SQLSERVER, TIMESTAMP columns are read as text.
				if (this.driverClassName.toUpperCase().indexOf("SQLSERVER") >= 0)
				{
					return Types.VARCHAR;
				}
				return Types.TIMESTAMP;
			}
			if (upperName.startsWith("DATETIME"))
			{
				return Types.TIMESTAMP;
			}
			if (upperName.startsWith("NCHAR"))
			{
				return Types.CHAR;
			}
			if (upperName.startsWith("NVARCHAR"))
			{
				return Types.VARCHAR;
			}
			if (upperName.startsWith("BLOB"))
			{
				return Types.BLOB;
			}
			if (upperName.startsWith("TINYBLOB"))
			{
				if (this.driverClassName.toUpperCase().indexOf("MYSQL") >= 0)
				{
					return Types.BLOB;
				}
				return sqlType;
			}
			if (upperName.startsWith("CLOB"))
			{
				if (this.driverClassName.toUpperCase().indexOf("INFORMIX") >= 0)
				{
					return Types.LONGVARCHAR;
				}
				return Types.CLOB;
			}
			if (upperName.startsWith("NCLOB"))
			{
				return Types.CLOB;
			}
			if (upperName.startsWith("FLOAT"))
			{
				return Types.NUMERIC;
			}
			if (upperName.startsWith("ROWID"))
			{
				return Types.CHAR;
			}
			if (upperName.startsWith("BFILE"))
			{
				if (this.driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
				{
					return -13;
				}
				return Types.OTHER;
			}
			if (upperName.startsWith("DATE") && !upperName.startsWith("DATETIME"))
			{
				if (this.driverClassName.toUpperCase().indexOf("ORACLE") >= 0)
				{
					return Types.TIMESTAMP;
				}
				return Types.DATE;
			}
			// The trailing space keeps INTEGER and similar names out of this test.
			if (upperName.startsWith("INT "))
			{
				return Types.INTEGER;
			}
			if (upperName.startsWith("YEAR"))
			{
				if (this.driverClassName.toUpperCase().indexOf("MYSQL") >= 0)
				{
					return Types.SMALLINT;
				}
				return sqlType;
			}
			if (upperName.startsWith("INTERVAL"))
			{
				return Types.CHAR;
			}
		}
		return sqlType;
	}

	// binds the input parameter values; the position cursorIndex is skipped
	void bindParameters(CallableStatement cstmt, ICollectionBase params, int cursorIndex, List paramInfo)
			throws QueryEngineException, SQLException
	{
		// Slots and infos are walked together with a 1-based position; reaching cursorIndex moves
		// the position on by one and consumes that info. Example: with cursorIndex 2 and two input
		// slots, slot one is bound at 1 and slot two at 3. The loop stops when either list runs
		// out.
		Iterator slots = params.iterator();
		Iterator infos = paramInfo.iterator();
		int position = 0;
		while (slots.hasNext() && infos.hasNext())
		{
			if (++position == cursorIndex)
			{
				position++;
				infos.next();
				if (!infos.hasNext())
				{
					return;
				}
			}
			ParameterSlot slot = (ParameterSlot)slots.next();
			if (slot == null)
			{
				continue;
			}
			ParameterInfo info = (ParameterInfo)infos.next();
			if (info == null)
			{
				continue;
			}
			Value value = slot.getValue();
			ParameterDefinition definition = slot.getDefinition();
			// Only input parameters are bound; other directions still consume one slot and one
			// info.
			if (definition.getDirection() == ParameterDirection.input)
			{
				if (value == null)
				{
					// A null value is bound as SQL NULL with the mapped type recorded by
					// getStoredProcParameters.
					cstmt.setNull(position, info.sqlType);
					continue;
				}
				switch (definition.getValueKind().getTypeCode())
				{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					cstmt.setInt(position, ((NumberValue)value).getInt());
					continue;
				case 6:
					cstmt.setDouble(position, ((NumberValue)value).getDouble());
					continue;
				case 7:
				case 16:
				{
					// These kinds are bound from their text without its first two characters and
					// its last one, parsed as a BigDecimal.
					String text = ((NumericValue)(Object)value).toString();
					String number = text.substring(2, text.length() - 1);
					cstmt.setBigDecimal(position, new BigDecimal(number));
					continue;
				}
				case 8:
					cstmt.setBoolean(position, ((BooleanValue)value).getBoolean());
					continue;
				case 9:
				{
					String text = ((DateValue)value).toString();
					// Characters 2-5, 7-8 and 10-11 of the text are rebuilt as yyyy-mm-dd for
					// Date.valueOf.
					cstmt.setDate(position, Date.valueOf(text.substring(2, 6) + "-" + text.substring(7, 9) + "-" + text.substring(10, 12)));
					continue;
				}
				case 10:
				{
					String text = ((TimeValue)value).toString();
					// Characters 2-3, 5-6 and 8-9 of the text become hh:mm:ss for Time.valueOf.
					cstmt.setTime(position, Time.valueOf(text.substring(2, 4) + ":" + text.substring(5, 7) + ":" + text.substring(8, 10)));
					continue;
				}
				case 11:
					// Under driver names containing SQLSERVER, a string bound to a BINARY
					// parameter is parsed as hexadecimal and sent as a long, so ff becomes 255;
					// text that is not hexadecimal throws InvalidParameterValue.
					if (this.driverClassName.toUpperCase().indexOf("SQLSERVER") >= 0 && info.sqlType == Types.BINARY)
					{
						try
						{
							cstmt.setLong(position, Long.parseLong(((StringValue)value).getString(), 16));
							continue;
						}
						catch (NumberFormatException e)
						{
							throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidParameterValue");
						}
					}
					cstmt.setString(position, ((StringValue)value).getString());
					continue;
				case 15:
				{
					String dateText = ((DateTimeValue)value).getDateValue().toString();
					String timeText = ((DateTimeValue)value).getTimeValue().toString();
					String datePart = dateText.substring(2, 6) + "-" + dateText.substring(7, 9) + "-" + dateText.substring(10, 12);
					String timePart = timeText.substring(2, 4) + ":" + timeText.substring(5, 7) + ":" + timeText.substring(8, 10);
					// Date and time parts are joined with zero fractional seconds, so precision
					// below one second is not sent.
					cstmt.setTimestamp(position, Timestamp.valueOf(datePart + " " + timePart + ".000000000"));
					continue;
				}
				case 17:
				case 18:
					cstmt.setLong(position, ((NumberValue)value).getLong());
					continue;
				default:
					throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				}
			}
		}
	}

	/**
	 * Lists a procedure's bindable parameters from getProcedureColumns, deduplicated by exact
	 * name. When paramInfo is non-null, a ParameterInfo with the mapped SQL type is appended for
	 * each parameter kept. If the driver returns no result set of columns, the definitions in
	 * params are used instead, with types from getSqlType. A table that is not a procedure gives
	 * an empty list.
	 */
	public List getStoredProcParameters(Object serverInfo, TableInfo table, ICollectionBase params, List paramInfo)
			throws QueryEngineException
	{
		try
		{
			DatabaseMetaData dbMetaData = ((FunctionListReader)serverInfo).connection.getMetaData();
			if (dbMetaData == null)
			{
				return null;
			}
			List parameterList = new ArrayList();
			ConnectionParams connData = parseTableName(dbMetaData, table);
			if (connData == null)
			{
				return parameterList;
			}
			if (table.getTableKind() == TableKind.storedProcedure)
			{
				ResultSet columns =
					dbMetaData.getProcedureColumns(connData.server, connData.database, connData.userName, null);
				if (columns != null)
				{
					// skip parameters whose name was already seen
					Map seenNames = new TreeMap();
					while (columns.next())
					{
						ParameterInfo info = null;
						if (paramInfo != null)
						{
							info = new ParameterInfo();
						}
						ParameterDefinition parameter = createParameter(dbMetaData, table, columns, params, info);
						if (parameter != null && seenNames.get(parameter.getName()) == null)
						{
							parameterList.add(parameter);
							if (paramInfo != null)
							{
								paramInfo.add(info);
							}
							seenNames.put(parameter.getName(), parameter);
						}
					}
					columns.close();
					return parameterList;
				}
				// The fallback keeps slot order and skips null slots and slots without a
				// definition, so paramInfo stays aligned with the returned list.
				if (params != null)
				{
					for (Iterator i = params.iterator(); i.hasNext();)
					{
						ParameterSlot slot = (ParameterSlot)i.next();
						if (slot == null)
						{
							continue;
						}
						ParameterDefinition parameter = slot.getDefinition();
						if (parameter == null)
						{
							continue;
						}
						parameterList.add(parameter);
						if (paramInfo != null)
						{
							ParameterInfo info = new ParameterInfo();
							info.sqlType = getSqlType(parameter.getValueKind());
							paramInfo.add(info);
						}
					}
					return parameterList;
				}
			}
			return parameterList;
		}
		catch (SQLException e)
		{
			throw new JdbcException(e);
		}
	}

	/**
	 * Maps the requested kind's type code to a formula type group, which is number, currency,
	 * boolean, date, time, string or date-time, and coerces the value; any other code returns the
	 * value unchanged.
	 */
	FormulaValue coerceFormulaValue(FormulaValue value, ValueType kind)
	{
		switch (kind.getTypeCode())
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
			return FormulaValue.coerce(value, FormulaValueType.number);
		case 7:
			return FormulaValue.coerce(value, FormulaValueType.currency);
		case 8:
			return FormulaValue.coerce(value, FormulaValueType.bool);
		case 9:
			return FormulaValue.coerce(value, FormulaValueType.date);
		case 10:
			return FormulaValue.coerce(value, FormulaValueType.time);
		case 11:
			return FormulaValue.coerce(value, FormulaValueType.string);
		case 15:
			return FormulaValue.coerce(value, FormulaValueType.dateTime);
		default:
			return value;
		}
	}

	public List getPseudoTables(Object serverInfo, PseudoTableOptions options) throws QueryEngineException {
		return null;
	}

	public void configureConnection(Object serverInfo, ParameterList connectProps) throws QueryEngineException {
	}

	// Always returns null
	public String getCatalogPrefix(String serverName) {
		return null;
	}

	/**
	 * Parses the collected logon properties into one connection description. Empty values are
	 * skipped, and a later key overwrites an earlier one. A JNDI data source name wins outright.
	 * Otherwise a class name with a URL is turned into a connection string of the form
	 * substituteTokens reads, and a class name or URL without its partner marks the settings
	 * invalid.
	 */
	private class ConnectionSettings
	{
		public String jndiName = null;
		public String databaseName = null;
		public String userId = null;
		public String databaseDll = null;
		public String jdbcConnectionString = null;
		public String jndiContext = null;
		public String jndiUsername = null;
		public String databaseClassName = null;
		public String connectionUrl = null;
		/**
		 * Cleared when a class name or URL lacks its partner, or when the Oracle URL rewrite comes
		 * back empty.
		 */
		public boolean valid = true;
		public boolean hasJdbcConnectionString = false;
		public boolean hasConnectionUrl = false;
		public boolean hasDatabaseClassName = false;

		/**
		 * Set by a JNDI data source name; the constructor then returns early, and no connection
		 * string is built.
		 */
		public boolean useJndi = false;

		public ConnectionSettings(List props)
		{
			if (props == null)
			{
				Assertions.check(false);
				return;
			}

			// jdbcForm tracks the source key seen last: true for a JDBC connection string, which
			// is also the default, and false for a class name, a URL or a jdbc: PreQEServerName.
			String jndiDataSourceName = null;
			boolean jdbcForm = true;

			for (Iterator i = props.iterator(); i.hasNext();)
			{
				// get next log-on property.
				LogonProperty prop = (LogonProperty)i.next();

				// check for a null value.
				String value = prop.value;
				if (value == null || value.length() == 0)
				{
					continue;
				}

				// get key.
				String key = prop.name;

				// check for a jndi source name
				if (key.compareToIgnoreCase(jndiDataSourceNameKey) == 0 || key.compareToIgnoreCase(jndiDataSourceNameAltKey) == 0)
				{
					this.useJndi = true;
					jndiDataSourceName = value;
				}

				// identifier has to be one of the following
				// DSN, DATA SOURCE, SERVER, PreQEServerName
				if (key.compareToIgnoreCase(dsnKey) == 0 || key.compareToIgnoreCase(dataSourceKey) == 0
						|| key.compareToIgnoreCase(serverKey) == 0 || key.compareToIgnoreCase(preQEServerNameKey) == 0)
				{
					// check if identifier is really PreQEServerName AND is jdbc url.
					if (key.compareToIgnoreCase(preQEServerNameKey) == 0 && value.startsWith("jdbc:"))
					{
						// This path does not set hasConnectionUrl, which the special case in
						// connect checks.
						this.connectionUrl = value;
						jdbcForm = false;
					}
					else
					{
						// identifier encountered.
						this.jndiName = value;
					}
				}
				else if (key.compareToIgnoreCase(databaseKey) == 0)
				{
					this.databaseName = value;
				}
				else if (key.compareToIgnoreCase(userIdKey) == 0)
				{
					this.userId = value;
				}
				else if (key.compareToIgnoreCase(databaseDllKey) == 0)
				{
					this.databaseDll = value;
				}
				else if (key.compareToIgnoreCase(jdbcConnectionStringKey) == 0)
				{
					hasJdbcConnectionString = true;
					jdbcForm = true;
					this.jdbcConnectionString = value;
				}
				else if (key.compareToIgnoreCase(initialContextKey) == 0)
				{
					this.jndiContext = value;
				}
				else if (key.compareToIgnoreCase(jndiUsernameKey) == 0)
				{
					this.jndiUsername = value;
				}
				else if (key.compareToIgnoreCase("DATABASE CLASS NAME") == 0)
				{
					this.hasDatabaseClassName = true;
					jdbcForm = false; // we have a Database class name.
					this.databaseClassName = value;
				}
				else if (key.compareToIgnoreCase(connectionUrlKey) == 0)
				{
					this.hasConnectionUrl = true;
					jdbcForm = false;
					this.connectionUrl = value;
				}
			}

			// if there is a jndi data source name, switch to using jndi.
			if (this.useJndi == true)
			{
				// jndiName is replaced by the data source name, even when an identifier key came
				// later in the list.
				this.jndiName = jndiDataSourceName;
				return;
			}

			// a database class name and a connection url are turned into
			// a JDBC connection string.
			if (jdbcForm == false && (this.databaseClassName != null && this.databaseClassName.length() > 0)
					&& (this.connectionUrl != null && this.connectionUrl.length() > 0))
			{
				String dbClassName = this.databaseClassName;
				String connectionUrl = this.connectionUrl;

				boolean addDatabaseToken = false, addUserToken = false, addPasswordToken = false;
				String separatorChar = ";";

				// The string starts with ! as its separator, followed by the class and a closing
				// !, and the URL field comes next.
				String connectString = "!" + dbClassName + "!";

				if (dbClassName.indexOf(oracleJdbcPrefix) != -1)
				{
					// Oracle-style URLs get placeholder credentials inside the URL and no extra
					// fields, and an empty rewrite marks the settings invalid.
					connectionUrl = buildOracleUrl(this.connectionUrl, true);
					connectString += connectionUrl;
					if (connectionUrl.length() == 0)
						this.valid = false;
				}
				else if (dbClassName.compareToIgnoreCase(sqlServerDriverClass) == 0)
				{
					// For this driver the ';' pieces sit inside the URL field, because the
					// separator is '!', so the added keys become part of the URL:
					// jdbc:x;DatabaseName={database};user={userid};password={password}.
					separatorChar = ";";
					connectString += connectionUrl;
					if (connectionUrl.toLowerCase().indexOf("databasename=") == -1)
						addDatabaseToken = true;
					if (connectionUrl.toLowerCase().indexOf("user=") == -1)
						addUserToken = true;
					if (connectionUrl.toLowerCase().indexOf("password=") == -1)
						addPasswordToken = true;
				}
				else if (dbClassName.toLowerCase().startsWith("com.mysql") || dbClassName.toLowerCase().startsWith("org.gjt.mm.mysql"))
				{
					// MySQL drivers take the user as the first url parameter
					connectString = connectString + connectionUrl;
					separatorChar = "&";
					if (connectionUrl.toLowerCase().indexOf("user=") == -1)
						connectString = connectString + "?user=" + userIdToken;
					if (connectionUrl.toLowerCase().indexOf("password=") == -1)
						addPasswordToken = true;
				}
				else
				{
					connectString = connectString + connectionUrl;
					separatorChar = "!";
					if (connectionUrl.toLowerCase().indexOf("user=") == -1)
						addUserToken = true;
					if (connectionUrl.toLowerCase().indexOf("password=") == -1)
						addPasswordToken = true;
				}
				if (addDatabaseToken)
					connectString += separatorChar + "DatabaseName=" + databaseToken;

				if (addUserToken)
					connectString += separatorChar + "user=" + userIdToken;

				if (addPasswordToken)
					connectString += separatorChar + "password=" + passwordToken;

				// The generated string replaces any JDBC connection string seen earlier, although
				// jdbcForm being false means the last source key seen was not one.
				this.jdbcConnectionString = connectString;
				return;
			}
			else if (jdbcForm == false)
			{
				// no usable connection information.
				this.valid = false;
			}
		}
	}

	/**
	 * Per-parameter record of the mapped SQL type, filled by createParameter or from getSqlType,
	 * and read by bindParameters for NULL binding and the binary check.
	 */
	class ParameterInfo
	{
		int sqlType;
	}

	/**
	 * Pairs a column position with the type that readValue switches on; the type has already
	 * passed through mapSqlType, so it uses the current driverClassName.
	 */
	private class ColumnTypeInfo
	{
		final int index;
		final int mappedType;

		ColumnTypeInfo(int index, int sqlType, String typeName)
		{
			this.index = index;
			this.mappedType = mapSqlType(sqlType, typeName);
		}
	}

}
