/*
 * Opens, describes and closes one JDBC connection for the query engine, using logon parameters
 * held by a JDBCLogonInfo. SetLogonProperties stores the parameters. Open resolves them to a
 * connection string or to a DataSource found by name, through the naming service, a debug dsn file
 * or the configuration file. It then creates the driver, connects, and reads the database metadata
 * to fill the driver name, vendor type, identifier quote, query targets and extendable options.
 * Only a successful Open sets those fields and the connection itself, so the query builder, target
 * getters, table listing and statement factories all depend on Open having run; Close commits
 * pending work and clears the connection. Table browsing turns DatabaseMetaData result sets into
 * linked TableNode chains of catalogs, schemas, tables, procedures and user defined types.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.LogonParameterInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ServerDriverType;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * A connection to a JDBC data source. Most methods simply forward to the JDBC API and turn its checked exceptions into DBExceptions.
 */
@SuppressWarnings("all")
public class JDBCConnection implements ILogonUI, IConnectionMetadataAdvanced, IExecute
{

	/**
	 * Shared by every instance; most messages are guarded by level checks, so their concatenated
	 * text is built only when that level is enabled.
	 */
	private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl.jdbc");

	/**
	 * Read and written only through GetAlias and SetAlias; nothing else here uses it.
	 */
	private String alias = null;

	private JDBCLogonUI logonUI = new JDBCLogonUI();

	/**
	 * Holds the logon parameters and what processLogonInfo derives from them (driver class, URL,
	 * JNDI name, user, password, useConnectionName); Open, Matches and getCatalogList all read
	 * these derived fields.
	 */
	private JDBCLogonInfo logonInfo = new JDBCLogonInfo();

	/**
	 * Receives this connection when it is constructed; GetServerSQLInformation forwards to it.
	 */
	private JDBCServerSQLInfo serverSQLInfo = new JDBCServerSQLInfo(this);

	/**
	 * Null until Open succeeds and again after Close; the metadata, listing and statement methods
	 * dereference it without checking.
	 */
	private Connection connection = null;

	/**
	 * Driver name taken from the metadata in Open, before initQueryTarget runs, because that
	 * method builds the query target from it.
	 */
	private String driverName = null;

	/**
	 * Set in Open from the driver name and product version; the vendor checks in GetTables,
	 * getTableTypesToFetch and GetConnectionCapabilities all read it.
	 */
	private ServerDriverType vendorDriverType = null;

	private ExtendableOptions extendableOptions = null;

	/**
	 * Both are set together by initQueryTarget during Open; GetQueryTarget and
	 * GetDefaultQueryTarget throw IllegalStateException while they are null.
	 */
	private String queryTarget = null;
	private String defaultQueryTarget = null;

	/**
	 * Identifier quote string from the metadata, replaced by a single blank for Sybase servers;
	 * getIdentifierQuote returns it.
	 */
	private String identifierQuote = null;

	/**
	 * Private constants that are used during connect
	 */
	private static final String debugProperty = "CrystalDebugging";
	/**
	 * System property names read by Open. The first is read with Boolean.getBoolean, so it must
	 * hold the text true to enable the debug lookup; the second names the dsn file that is
	 * consulted then.
	 */
	private static final String dsnFileProperty = "CrystalDebugDSNFile";

	/** Serializes the connect calls to the drivers. */
	private static Integer connectLock = new Integer(0);

	/**
	 * Fetch the LogonUI. Returns a list of Properties.
	 */

	public List<UIProperty> fetchLogonUI(List<ParameterInfo> parameters)
	{
		return logonUI.fetchLogonUI(parameters);
	}

	/**
	 * Handles a request of the logon UI. Returns a list of Properties.
	 */

	public List<UIProperty> handleUIRequest(int message, UIMessage messageLocation, List<UIProperty> UIProperty)
	{
		return logonUI.handleUIRequest(message, messageLocation, UIProperty);
	}

	/**
	 * Gets the log on properties for the current connection. The connection may need properties in order to have a fully defined logon. Some connections
	 * maybe fully defined by just the logonUI.
	 */

	public List<ParameterInfo> GetLogonProperties(LogonOptions logonOptions)
	{
		return logonInfo.getLogonProperties(logonOptions);

	}

	/**
	 * Stores a parameter under its lower-cased name only when that name is already a key, so
	 * unknown names never enter the map. A LogonParameterInfo whose own name is unknown is
	 * searched through its children instead. Example: with key url, a group named Connection
	 * holding a child URL stores the child under url; a group whose own name is a key fills that
	 * slot, and its children are not looked at.
	 */
	private void fillParameterMap(ParameterInfo parameterInfo, HashMap<String, ParameterInfo> map)
	{
		String strName = parameterInfo.m_Name.toLowerCase();
		if (map.containsKey(strName))
			map.put(strName, parameterInfo);
		else if (parameterInfo instanceof LogonParameterInfo)
		{
			// recurse into sub parameters
			for (ParameterInfo pi : ((LogonParameterInfo)parameterInfo).getChildParameters())
				fillParameterMap(pi, map);
		}
	}

	private List<ParameterInfo> getSetLogonParameters(List<ParameterInfo> parameters)
	{
		// The keys come from the properties a logon needs, each starting with a null value, so
		// names the caller does not supply are later dropped by hasStringValue.
		List<ParameterInfo> logonInfo = GetLogonProperties(LogonOptions.ForLogon);
		List<ParameterInfo> setParams = new LinkedList<ParameterInfo>();

		// Map the parameters by their lower case name for ease of use.
		HashMap<String,ParameterInfo> map = new HashMap<String,ParameterInfo>();
		for (ParameterInfo pi : logonInfo)
			map.put(pi.m_Name.toLowerCase(), null);
		// A later parameter with the same lower-cased name overwrites an earlier one. After
		// filling, a true Use JDBC flag drops the JNDI provider URL and a true Use JNDI flag drops
		// the connection URL. Only parameters holding a non-empty StringValue are returned, so
		// boolean flags such as those two are not part of the result.
		for (ParameterInfo pi : parameters)
			fillParameterMap(pi, map);

		// If we are using the a JDBC source then ignore the JNDI parameters.
		if (isTrueValue(map.get("Use JDBC".toLowerCase())))
			map.remove("JNDI Provider URL".toLowerCase());

		// If we are using JNDI then ignore the connectionURL
		if (isTrueValue(map.get("Use JNDI".toLowerCase())))
			map.remove("Connection URL".toLowerCase());

		// Look for parameters with a value set.
		for (ParameterInfo pi : map.values())
			if (hasStringValue(pi))
				setParams.add(pi);

		return setParams;
	}

	private static boolean isTrueValue(ParameterInfo pi)
	{
		// True only for a non-null parameter whose current value is a BooleanValue holding true; a
		// missing parameter or a value of any other type counts as false.
		return pi != null && pi.currentValue instanceof BooleanValue &&
			((BooleanValue)pi.currentValue).getBoolean();
	}

	private static boolean hasStringValue(ParameterInfo pi)
	{
		// Requires a StringValue with at least one character; null, an empty string and non-string
		// values all fail.
		return pi!=null && pi.currentValue instanceof StringValue &&
			((StringValue)pi.currentValue).getString()!=null &&
			((StringValue)pi.currentValue).getString().length() > 0;
	}

	/**
	 * Sets the log on properties for the current connection. The connection may need properties in order to have a fully defined logon. Some connections
	 * maybe fully defined by just the logonUI.
	 */

	public void SetLogonProperties(List<ParameterInfo> ParameterInfo)
	{
		// Only parameters that match a known logon name and carry a non-empty string are passed
		// on, so a parameter set to an empty value is not passed at all.
		logonInfo.setLogonProperties(getSetLogonParameters(ParameterInfo));
	}

	/**
	 * Open a connection using the logon information.
	 */

	public void Open() throws DBException
	{
		// Cleared first; it is set again only by the DataSource branch or by a driver connect
		// below.
		connection = null;
		try
		{
			// Boolean.getBoolean is true only when the system property holds the text true,
			// ignoring case.
			boolean debuggingJDBC = Boolean.getBoolean(debugProperty);
			String dsnFile = System.getProperty(dsnFileProperty);

			// When debugging is on, an empty file name counts as no file.
			if ((debuggingJDBC == true) && (dsnFile != null) && (dsnFile.length() < 1))
				dsnFile = null;

			// Derives the class name, URL, JNDI name and useConnectionName flag from the stored
			// parameters; every branch below reads these fields.
			logonInfo.processLogonInfo();

			if (!logonInfo.validClassNameAndURL)
				throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "InvalidURLOrClassName");

			String connectionString = null;
			// The connection string is taken directly only when the logon does not name a
			// connection; otherwise it is kept for the fallback options below.
			if (logonInfo.useConnectionName == false)
				connectionString = logonInfo.connectionString;

			boolean fallBackFromJNDIToJDBC = false;
			boolean alwaysJDBC = false;
			boolean alwaysJNDI = false;

			// The fallback option is read only when a connection name and a non-empty connection
			// string are both present. The value FallBackFromJNDIToJDBC, which is also the
			// default, tries the name first and then the string. AlwaysJDBC uses the string, and
			// any other text requires the name to resolve.
			if ((logonInfo.useConnectionName == true) && (logonInfo.connectionString != null) && (logonInfo.connectionString.length() > 0))
			{
				if (LOGGER.isEnabledFor(Priority.DEBUG))
					LOGGER.log(Priority.DEBUG, "has both jndi Name and connection String, reading fallback configuration");

				String DEFAULT_OPTION = "FallBackFromJNDIToJDBC";

				String option = Engine.getDefault().getConfigurationManager().getString("JNDIToJDBCFallBackOption", DEFAULT_OPTION);
				if (option.compareToIgnoreCase(DEFAULT_OPTION) == 0)
					fallBackFromJNDIToJDBC = true;
				else if (option.compareToIgnoreCase("AlwaysJDBC") == 0)
					alwaysJDBC = true;
				else
					alwaysJNDI = true;

				if (LOGGER.isEnabledFor(Priority.DEBUG))
					LOGGER.log(Priority.DEBUG, "logon fallback configuration is " + option);
			}

			// Set when the connection string was found under the connection name in the config file.
			boolean configGetConnectionParmsFix = false;
			// Set when that connection string from the config file carries its own user name or
			// password.
			boolean configUseConnectionParmsFix = false;

			// The connection is made either from a connection string or from a data source.
			Object connectionFactoryOrString = null;

			// An empty string counts as no string, so resolution goes on to the name lookups.
			if (connectionString != null && connectionString.length() == 0)
				connectionString = null;

			// The main connection string has priority.
			connectionFactoryOrString = connectionString;

			// If we don't have a connection string then lets check for debugging
			if (connectionFactoryOrString == null)
			{
				// With debugging on and a dsn file named, the name is first looked up in that
				// file; the result may be a connection string or an object returned by a naming
				// server.
				if ((debuggingJDBC == true) && (dsnFile != null))
				{
					// Read the connection from the dsn file
					connectionFactoryOrString = lookupDsnConnection(logonInfo.jndiName, dsnFile);
				}
			}

			// Under AlwaysJDBC the connection string is used even though a connection name was
			// given.
			if ((connectionFactoryOrString == null) && (alwaysJDBC == true) && (logonInfo.connectionString != null))
			{
				if (LOGGER.isEnabledFor(Priority.DEBUG))
					LOGGER.log(Priority.DEBUG, "alwaysJDBC using connection string ");
				connectionFactoryOrString = logonInfo.connectionString;
			}

			// No debugging and nothing found in the dsn file: look the name up in the
			// application server and then in the config file.
			if (connectionFactoryOrString == null)
			{
				// Reaching this point under AlwaysJDBC means no string was available, and that
				// option does not allow a name lookup.
				if (alwaysJDBC == true)
				{
					if (LOGGER.isEnabledFor(Priority.ERROR))
						LOGGER.log(Priority.ERROR, "AlwaysJDBC logon config for an JNDI report " + logonInfo.jndiName);
					throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "InvalidFallBackConfigurationForJNDIReport");
				}

				if (LOGGER.isEnabledFor(Priority.DEBUG))
					LOGGER.log(Priority.DEBUG, "looking for JNDI within appServer " + logonInfo.jndiName);

				// A name lookup needs a name; without one the logon cannot go on.
				if (logonInfo.jndiName == null)
				{
					throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
				}

				InitialContext initialContext = null;

				try
				{
					// If the naming context cannot be created, for example outside an application
					// server, the failure is silent and only the configuration-file lookup
					// remains.
					initialContext = new InitialContext();
				}
				catch (Throwable t)
				{
				}

				if (initialContext != null)
				{
					try
					{
						// The optional context prefix is joined directly in front of the name, so
						// it must carry its own trailing separator. Example: prefix java:comp/env/
						// and name Sales give java:comp/env/Sales.
						if (logonInfo.initialContext != null)
							connectionFactoryOrString = initialContext.lookup(logonInfo.initialContext + logonInfo.jndiName);
						else
							connectionFactoryOrString = initialContext.lookup(logonInfo.jndiName);
					}
					catch (Throwable t)
					{

					}

					// Data sources defined within a web application are found under java:comp/env/jdbc
					if (connectionFactoryOrString == null)
					{
						try
						{
							// Second try under the standard web application prefix: Sales becomes
							// java:comp/env/jdbc/Sales. An error in either lookup leaves the
							// result null.
							connectionFactoryOrString = initialContext.lookup("java:comp/env/jdbc/" + logonInfo.jndiName);
						}
						catch (Throwable t)
						{

						}
					}

					try
					{
						// The context is closed after both lookups; only a failing close is
						// reported as an error.
						initialContext.close();
					}
					catch (Exception e)
					{
						throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", e);
					}
				}

				// Fallback: read the connection string for the name from the Crystal configuration file.
				try
				{
					if (connectionFactoryOrString == null)
					{
						if (LOGGER.isEnabledFor(Priority.DEBUG))
							LOGGER.log(Priority.DEBUG, "looking for JNDI with config file " + logonInfo.jndiName);

						// Scans the indexed entries of the configuration list. For index 0 the
						// name comes from DatabaseConnectionInformation.Connection(0)[@name] and
						// the connection string from DatabaseConnectionInformation.Connection(0).
						// The first entry whose name equals the JNDI name, ignoring case, is used,
						// and any error during the scan leaves the result null.
						CrystalConfiguration configManager = Engine.getDefault().getConfigurationManager();
						String prefix = "DatabaseConnectionInformation.Connection";
						int numberOfConnections = configManager.getList(prefix).size();
						for (int index = 0; index < numberOfConnections; index++)
						{
							String test = prefix + "(" + index + ")";
							String name = configManager.getString(test + "[@name]");
							if (logonInfo.jndiName.compareToIgnoreCase(name) == 0)
							{
								// Use the connection string of the matching entry
								connectionFactoryOrString = configManager.getString(test);
								// Remembered so that a later logon failure can be reported as a
								// bad configuration entry.
								configGetConnectionParmsFix = true;
								break;
							}
						}
					}
				}
				catch (Throwable t)
				{
				}

				// Nothing was found by name. Without a connection string the name is reported as
				// missing. With one, the default option falls back to the string, and AlwaysJNDI
				// reports the name as missing.
				if (connectionFactoryOrString == null)
				{
					if (logonInfo.connectionString == null)
					{
						throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "JNDINameNotFound", logonInfo.jndiName);
					}
					else
					{
						if (fallBackFromJNDIToJDBC == true)
						{
							if (LOGGER.isEnabledFor(Priority.DEBUG))
								LOGGER.log(Priority.DEBUG, "JNDITOJDBC fall back, cant find JNDI source using connectionstring ");
							connectionFactoryOrString = logonInfo.connectionString;
						}
						else if (alwaysJNDI == true)
						{
							if (LOGGER.isEnabledFor(Priority.DEBUG))
								LOGGER.log(Priority.DEBUG, "alwaysJNDI, cant find JNDI source ");
							throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "JNDINameNotFound", logonInfo.jndiName);
						}
					}
				}
			}

			// getConnection is called without arguments, so the user and password from the logon
			// are not passed to the data source.
			if (connectionFactoryOrString instanceof DataSource)
			{
				try
				{
					if (!(connectionFactoryOrString instanceof DataSource))
					{
						connection = null;
					}
					else
					{
						connection = ((DataSource)connectionFactoryOrString).getConnection();
					}

					if (LOGGER.isEnabledFor(Priority.DEBUG))
						LOGGER.log(Priority.DEBUG, "loggon with JNDI DataSource " + logonInfo.jndiName);
				}
				catch (SQLException e)
				{
					// SQL failures from the data source are reported as logon failures; any other
					// exception is reported as an unusable object bound to the name.
					throw new JDBCLogonFailedException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "LogonError", e);
				}
				catch (Exception e)
				{
					// The object bound to the JNDI name could not be used as a DataSource.
					throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnsupportedJNDIObject", logonInfo.jndiName);
				}
				// A data source that returns no connection is reported the same way.
				if (connection == null)
				{
					throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnsupportedJNDIObject");
				}
			}

			// A resolved string is handled here whatever its source: the logon, the dsn file, a
			// naming lookup or the configuration file.
			if (connectionFactoryOrString instanceof String)
			{
				connectionString = (String)connectionFactoryOrString;

				// Parse the connection string and extract the driver class and the URL.
				Properties extraProperties = new Properties();
				// Fills driverClassName and urlFromParsedConnectionString on logonInfo and puts
				// any further settings found in the string into extraProperties.
				logonInfo.parseJDBCConnectionString(connectionString, logonInfo.database, logonInfo.userID, logonInfo.password, extraProperties);

				String driverClassName = logonInfo.driverClassName;
				String url = logonInfo.urlFromParsedConnectionString;

				// Pass user and password as separate properties only when the connection string
				// is no Oracle one and names neither of them.
				if (connectionString.indexOf("oracle.jdbc") == -1)
				{
					if ((connectionString.indexOf("{password}") == -1) && (connectionString.indexOf("{userid}") == -1))
					{
						if ((connectionString.toLowerCase().indexOf("user=") == -1) && (connectionString.toLowerCase().indexOf("password=") == -1))
						{
							// The user is added only when it is known, while the password entry is
							// always written in this branch.
							if (logonInfo.userID != null)
								extraProperties.put("user", logonInfo.userID);
							extraProperties.put("password", logonInfo.password);
						}
					}
				}

				// A connection string from the config file that carries its own user name or
				// password is used as it is.
				if (configGetConnectionParmsFix)
				{
					// The test is indexOf greater than zero, so a user= or password= counts only
					// after the first character. A braced placeholder means the logon still
					// supplies that value, and the flag stays off.
					if (((connectionString.toLowerCase().indexOf("user=") > 0) &&
						(connectionString.indexOf("{userid}") == -1)) ||
						((connectionString.toLowerCase().indexOf("password=") > 0) && (connectionString.indexOf("{password}") == -1)))
					{
						configUseConnectionParmsFix = true;
					}
				}

				// Do basic validation on the extracted driver class and URL.
				if ((driverClassName == null) || (url == null))
				{
					throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
				}

				// Created outside the lock, so class loading failures surface as DBExceptions
				// before any connect attempt.
				Driver driver = createDriver();

				try
				{
					// The lock object is static, so connects from all instances in the process run
					// one at a time, Derby retries included.
					synchronized (connectLock)
					{
						try
						{
							// Actually connect to the data source
							connection = driver.connect(url, extraProperties);

							// DB2 connections run with autocommit off
							if (driverClassName.toUpperCase().indexOf("DB2") >= 0)
								connection.setAutoCommit(false);

							if (LOGGER.isEnabledFor(Priority.DEBUG))
								LOGGER.log(Priority.DEBUG, "logged on with url ");
						}
						// Embedded Derby: retry with alternative URLs
						catch (SQLException se)
						{
							// Only the embedded Derby driver yields retry URLs. Each is tried in
							// order, and the first non-null connection ends the loop. If none
							// succeeds, the first SQLException is rethrown, so the error mapping
							// below sees the original failure.
							List<String> fallbackUrls = getDerbyFallbackUrls(url, driverClassName);
							if (fallbackUrls != null)
								for (String fallBackUrl : fallbackUrls)
								{
									try
									{
										connection = driver.connect(fallBackUrl, extraProperties);
										if (connection != null)
											break;
									}
									catch (SQLException se2)
									{
										continue;
									}
								}
							if (connection == null)
								throw se;
						}
					}
				}
				catch (SQLException e)
				{
					// The vendor is judged from the upper-cased driver class name. A listed error
					// code or SQL state for that vendor produces a DBException with the interface
					// LogonError resource. Any other failure becomes a configuration-string error
					// when the string came from the configuration file with its own credentials,
					// and a JDBCLogonFailedException otherwise.
					int errorCode = e.getErrorCode();

					String sqlState = e.getSQLState();

					String sqlMessage = e.getMessage();
					String sqlType = driverClassName.toUpperCase();
					boolean useDBException = false;

					// Server specific errors that are reported as a plain DBException.
					if (sqlType.indexOf("ORACLE") >= 0)
					{
						if ((errorCode == 17002) || (errorCode == 17067))
							useDBException = true;
					}
					else if (sqlType.indexOf("SQLSERVER") >= 0)
					{
						if (errorCode == 4060 || errorCode == 17142)
							useDBException = true;
						else if (sqlState != null)
						{
							if (sqlState.compareToIgnoreCase("08001") == 0 ||
								sqlState.compareToIgnoreCase("08004") == 0)
								useDBException = true;
						}
					}
					else if (sqlType.indexOf("MYSQL") >= 0)
					{
						if (errorCode == 1049)
							useDBException = true;
						else if (sqlState != null)
						{
							if (sqlState.compareToIgnoreCase("08S01") == 0)
								useDBException = true;
						}
					}
					else if (sqlType.indexOf("DB2") >= 0)
					{
						if (errorCode == -1001)
							useDBException = true;
						else if (sqlState != null && sqlState.compareToIgnoreCase("08004") == 0)
							useDBException = true;
						else if (sqlMessage != null)
						{
							sqlMessage = sqlMessage.toUpperCase();
							if (sqlMessage.indexOf("UNKNOWN SERVER") >= 0 || sqlMessage.indexOf("IO EXCEPTION OPENING SOCKET") >= 0)
								useDBException = true;
						}
					}
					else if (sqlType.indexOf("SYBASE") >= 0)
					{
						if (sqlState != null)
						{
							if (sqlState.compareToIgnoreCase("JZ006") == 0 ||
								sqlState.compareToIgnoreCase("JZ0D5") == 0)
								useDBException = true;
						}
					}

					if (useDBException)
					{
						throw new DBException("RCICRC99999999", "", JDBInterfaceResources.getFactory(), "LogonError", e, e);
					}

					if (configUseConnectionParmsFix)
						throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "IncorrectConnectionStringInConfigFile");
					else
					{
						throw new JDBCLogonFailedException("RCICRC99999999", "Logon Failure", DatabaseConnectorResources.getFactory(),
							"LogonError", e.getLocalizedMessage(), e);

					}

				}
				catch (Throwable t)
				{
					// Any other failure inside the connect block, such as a runtime exception from
					// the driver, is wrapped as an unexpected error. DBExceptions thrown by the
					// SQLException handler above do not arrive here, because they leave from a
					// catch clause of the same try.
					throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", t);
				}

				if (connection == null)
					throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");

				// Only Derby connections have their holdability changed; with
				// HOLD_CURSORS_OVER_COMMIT, a commit leaves open result sets usable.
				if (connection.getMetaData().getDatabaseProductName().startsWith("Apache Derby"))
				{
					connection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
				}
			} // if jdbc connection

			// Reached without a connection when nothing was resolved (name not found) or when the
			// resolved object was neither a DataSource nor a String (unsupported object).
			if (connection == null)
				throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), connectionFactoryOrString == null ? "JNDINameNotFound" : "UnsupportedJNDIObject", logonInfo.jndiName);

			// Get the name of the JDBC driver so we can keep track of problem drivers.
			DatabaseMetaData md = connection.getMetaData();

			if (md != null)
			{
				driverName = md.getDriverName();

				// The vendor type drives later dialect choices. DB2 autocommit is also turned off
				// here, which covers data source connections that the class-name check in the
				// string branch never sees.
				vendorDriverType = ServerDriverType.getServerDriverType(driverName, md.getDatabaseProductVersion());

				// IBM DB2 connections run with autocommit off.
				if (vendorDriverType.isIBMDB2())
				{
					connection.setAutoCommit(false);
				}
			}
			else
			{
				throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
			}

			// Read after the vendor type is known, so that the Sybase override below can replace
			// it.
			identifierQuote = connection.getMetaData().getIdentifierQuoteString();

			// Sybase uses a blank as identifier quote
			if (vendorDriverType.isSybase())
				identifierQuote = " ";

			// Must follow the driverName assignment above, because initQueryTarget reads that
			// field; both init steps read fresh metadata from the open connection.
			initQueryTarget();

			initExtendableOptions();

			// The logged connection string has its password masked by
			// clearPasswordInConnectionString.
			if (LOGGER.isInfoEnabled())
			{
				// mask password if it exists
				LOGGER.info("Connection Opened " + JDBCLogonInfo.clearPasswordInConnectionString(logonInfo.jdbcConnectionString, true));
			}
		}
		catch (SQLException se)
		{

			// Metadata errors raised after connecting surface as logon failures that carry only
			// the message.
			throw new JDBCLogonFailedException("RCICRC99999999", "", JDBInterfaceResources.getFactory(), "LogonError", se.getMessage());
		}

	}

	/**
	 * Alternative URLs to try for the embedded Derby driver, or null for any other driver.
	 */
	private List<String> getDerbyFallbackUrls(String urlString, String driverClass)
	{
		// Exact class-name match; any other driver gets null and no retries.
		if (!driverClass.equals("org.apache.derby.jdbc.EmbeddedDriver"))
			return null;

		List<String> res = null;
		// A URL with the jar subprotocol is retried once on the classpath:
		// jdbc:derby:jar:(/lib/db.jar)sample becomes jdbc:derby:classpath:sample. The pattern is
		// greedy, so the replaced part runs to the last closing parenthesis.
		int embeddedSubProtocolIndex = urlString.indexOf(":jar:");
		if (embeddedSubProtocolIndex != -1)
		{
			res = new ArrayList<String>();
			String newUrlString = urlString.replaceFirst(":jar:\\(.*\\)", ":classpath:");
			res.add(newUrlString);
			return res;
		}
		// Otherwise try the classpath and the directory subprotocols with the last
		// part of the path.
		else
		{
			// FIND where the directory starts
			int indexOfSlash = Math.max(urlString.lastIndexOf('\\'), urlString.lastIndexOf('/'));
			assert indexOfSlash < urlString.length();

			// Otherwise the text after the last slash or backslash is taken as the database name.
			// jdbc:derby:/data/sample yields jdbc:derby:classpath:sample and then
			// jdbc:derby:directory:sample, in that order. A URL without any slash gives null.
			if (indexOfSlash != -1)
			{
				res = new ArrayList<String>();
				res.add("jdbc:derby:classpath:" + urlString.substring(indexOfSlash + 1, urlString.length()));
				res.add("jdbc:derby:directory:" + urlString.substring(indexOfSlash + 1, urlString.length()));
				return res;
			}
		}
		return null;
	}

	/**
	 * Debug only: looks the given name up in a dsn file and returns its connection string. If the name is not in the file, a WebLogic JNDI server named in
	 * the file is asked for it.
	 */
	private Object lookupDsnConnection(String jndiName, String dsnFileFullPath)
	{
		// The result stays null unless a file entry or the naming server supplies a value; any
		// exception while reading, looking up or closing also ends with null.
		Object returnVal = null;
		String providerURL = null;

		File file = null;
		BufferedReader reader = null;
		FileInputStream fileInStream = null;
		InputStreamReader inputStreamReader = null;

		try
		{
			file = new File(dsnFileFullPath);
			if (file.exists())
			{
				fileInStream = new FileInputStream(file);
				inputStreamReader = new InputStreamReader(fileInStream);
				reader = new BufferedReader(inputStreamReader);

				String line = reader.readLine();
				while (line != null)
				{
					// Lines starting with //, # or [ are comments or section headers, and lines
					// without == hold no entry.
					if (line.startsWith("//") || line.startsWith("#") || line.startsWith("["))
					{
						line = reader.readLine();
						continue;
					}

					if (line.indexOf("==") == -1)
					{
						line = reader.readLine();
						continue;
					}

					// Each entry has the form key==value. A key that contains the application
					// server name tested below sets the provider URL for the later naming lookup.
					// A key equal to the name, ignoring case, gives the connection string and
					// stops the scan, so provider lines after the match are never read.
					String tokens[] = StringUtil.split(line, "==");
					if (tokens[0] != null)
						if (tokens[0].toLowerCase().indexOf("websphere") != -1)
						{
							// Only WebLogic servers are used.
						}

					if (tokens[0] != null)
						if (tokens[0].toLowerCase().indexOf("weblogic") != -1)
							providerURL = (String)tokens[1];

					if (tokens[0] != null)
						if (tokens[0].equalsIgnoreCase(jndiName))
						{
							returnVal = (String)tokens[1];
							if (LOGGER.isInfoEnabled())
								LOGGER.info("Logon: Connecting to database using JDBC connection from DSN file" + " DSN Name=" + tokens[0] + "...");
							break;
						}

					line = reader.readLine();
				}
			}
			// With no matching entry but a provider URL found, a naming context for that server is
			// created and asked for the name. If creating the context failed, the lookup call
			// throws and the outer handler returns null.
			if (returnVal == null)
			{
				InitialContext namingContext = null;

				if (providerURL != null)
				{
					Hashtable props = new Hashtable();
					props.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
					props.put("java.naming.provider.url", providerURL);
					try
					{
						namingContext = new InitialContext(props);
					}
					catch (NamingException nex)
					{
					}

					try
					{
						// Attempt connect using the JNDI name as a key...
						returnVal = namingContext.lookup(jndiName);
						if (LOGGER.isInfoEnabled())
							LOGGER.info("Logon: Connecting to database using WebLogic JNDI server on " + providerURL + "...");
					}
					catch (NamingException ne)
					{
						returnVal = null;
					}
					// Close the naming context
					try
					{
						namingContext.close();
					}
					catch (Exception e)
					{
						returnVal = null;
					}
				}
			}

		}
		catch (Exception ex)
		{
			returnVal = null;
		}
		finally
		{
			try
			{
				// Readers are closed from the outermost inward; a failing close discards any value
				// already found.
				if (reader != null)
					reader.close();

				if (inputStreamReader != null)
					inputStreamReader.close();

				if (fileInStream != null)
					fileInStream.close();

				file = null;
			}
			catch (Exception ex)
			{
				returnVal = null;
			}
		} // finally

		return returnVal;
	}

	/**
	 * Creates an instance of the driver with the information from the current logon properties.
	 */
	private Driver createDriver() throws DBException
	{
		try
		{
			// The class jail is tried first. Only a ClassNotFoundException from it falls back to
			// the default class loader, and a failure there as well reaches the outer handler as
			// JdbcDriverNotFound.
			Class theClass = null;
			ClassJail classJail = ClassJail.getDefault();
			try
			{
				// only use ClassJail with configure rules
				theClass = classJail.loadClass(logonInfo.driverClassName);
			}
			catch (ClassNotFoundException e)
			{
				// use a default way
				theClass = Class.forName(logonInfo.driverClassName);
			}
			// newInstance needs an accessible no-argument constructor; a class that is not a
			// java.sql.Driver is rejected with WrongDriverClass.
			Object newDriver = theClass.newInstance();

			if (newDriver == null)
				throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "JdbcDriverClassNotFound");

			if (!(newDriver instanceof Driver))
				throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "WrongDriverClass");

			return (Driver)newDriver;
		}
		catch (ClassNotFoundException fe)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "JdbcDriverNotFound", logonInfo.driverClassName, fe);
		}
		catch (IllegalAccessException e)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "JdbcDriverNotAccessible", logonInfo.driverClassName, e);
		}
		catch (InstantiationException e)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "JdbcDriverNotInstantiated", logonInfo.driverClassName, e);
		}
	}

	/**
	 * Close the current connection. This does not remove any of the logon or logonUI information.
	 */

	public void Close()
	{
		// Without an open connection there is nothing to commit or close.
		if (connection == null)
			return;
		try
		{
			try
			{
				// Pending work is committed only when autocommit is off, as Open sets it for DB2.
				// The inner finally closes the connection even if the commit throws.
				if (!connection.getAutoCommit())
					connection.commit();
			}
			finally
			{
				connection.close();
			}

			if (LOGGER.isInfoEnabled())
			{
				// mask password if it exists
				LOGGER.info("Connection Closed " + JDBCLogonInfo.clearPasswordInConnectionString(logonInfo.jdbcConnectionString, true));
			}

		}
		catch (SQLException se)
		{
			// SQL errors during commit or close are dropped; the outer finally still clears the
			// field, so a later Open starts fresh.
			return;
		}
		finally
		{
			connection = null;
		}
	}

	/**
	 * Null and the empty string compare as equal here.
	 */
	private boolean isSameString(String a, String b)
	{
		if (a == null)
			a = "";
		if (b == null)
			b = "";
		return a.equals(b);
	}

	/**
	 * Determines if the connection is using the same logon property values.
	 */

	public boolean Matches(IConnection con, boolean checkUserPass) throws DBException
	{
		// Only another JDBCConnection can match, and both sides are processed first so that their
		// derived fields are current. The checks run in this order: credentials when asked
		// (password compared exactly, user and JNDI user with null equal to empty), then
		// connection string, database and the connection-name flag. A non-empty connection string
		// used directly ends with a match; otherwise the JNDI names must also agree. Example: two
		// logons with the same URL and database but different JNDI names still match when neither
		// uses a connection name.
		if (con instanceof JDBCConnection)
		{
			JDBCConnection otherCon = (JDBCConnection)con;

			logonInfo.processLogonInfo();
			otherCon.logonInfo.processLogonInfo();

			if (checkUserPass)
			{
				if (!logonInfo.password.equals(otherCon.logonInfo.password))
					return false;
				if (!isSameString(logonInfo.userID, otherCon.logonInfo.userID))
					return false;
				if (!isSameString(logonInfo.jndiUserName, otherCon.logonInfo.jndiUserName))
					return false;
			}

			if (!isSameString(logonInfo.connectionString, otherCon.logonInfo.connectionString))
				return false;

			if (!isSameString(logonInfo.database, otherCon.logonInfo.database))
				return false;

			if (logonInfo.useConnectionName != otherCon.logonInfo.useConnectionName)
				return false;

			// If no connection name is used and the connection string is set,
			// the names need not match.
			if ((logonInfo.useConnectionName == false) && (logonInfo.connectionString != null &&
				logonInfo.connectionString.length() != 0))
				return true;

			if (!isSameString(logonInfo.jndiName, otherCon.logonInfo.jndiName))
				return false;
			return true;
		}

		return false;
	}

	/**
	 * A method used to get the alias for the current connection. This does not mean anything to the query engine rather it is for the use of any data
	 * access clients.
	 */

	public String GetAlias()
	{
		return alias;
	}

	/**
	 * A method used to set an alias for the connection. This does not mean anything to the query engine rather it is for the use of any data access
	 * clients who may need to make use of a document alias.
	 */
	public void SetAlias(String alias)
	{
		this.alias = alias;
	}

	/**
	 * Gets a commmand definition that the connection can use to define and use commands.
	 */

	public IQueryDefinition GetQueryDefinition()
	{
		// Builds a new query definition bound to this connection on every call.
		return new JDBCQueryDefinition(this);
	}

	/**
	 * Gets a QueryBuilder that the connection can use to define and use query build tools. The QB objects enterprise options define which built in
	 * function names, operator names and other SQL vendor specific options that should be used to build queries developed with this QB.
	 * This QB object will have its default query target set to match any default for the connection.
	 */
	public QueryBuilder GetQueryBuilder()
	{
		// Relies on Open having set both query targets and the extendable options; the assert only
		// signals the missing state.
		if (queryTarget == null || defaultQueryTarget == null || extendableOptions == null)
		{
			CrystalAssert.ASSERT(false);
		}

		QueryBuilder qb = new QueryBuilder(queryTarget.toString(), defaultQueryTarget.toString(), extendableOptions);

		return qb;
	}

	/**
	 * Get the JDBC meta data
	 */
	public DatabaseMetaData GetDatabaseMetaData() throws SQLException
	{
		DatabaseMetaData dbmd;
		dbmd = connection.getMetaData();
		return dbmd;
	}

	public ServerDriverType GetVendorJDBCDriverType()
	{
		return vendorDriverType;
	}

	/**
	 * These factories use the connection directly, so they need a successful Open with no Close
	 * since.
	 */
	public Statement CreateStatement() throws SQLException
	{
		return connection.createStatement();
	}

	public PreparedStatement PrepareStatement(String sql) throws SQLException
	{
		return connection.prepareStatement(sql);
	}

	public CallableStatement PrepareCall(String sql) throws SQLException
	{
		return connection.prepareCall(sql);
	}

	/**
	 * Builds a stored-procedure node. When the caller passes null, the qualifiers are parsed from
	 * the qualified name built by createTable; otherwise the caller's array is placed on the node.
	 * The node type is Table here, just as for tables and user defined types.
	 */
	private TableNode createProcedureNode(ResultSet rs, String[] qualifiersSpecified) throws DBException
	{
		ITable table = createTable(rs, true, false);
		TableNode node = new TableNode();
		node.name = table.getInfo().m_Name;
		node.qualifiedName = table.getInfo().m_QualifiedName;

		// update the qualifiers based on the ones specified
		if (qualifiersSpecified == null || qualifiersSpecified.equals(""))
		{
			node.qualifiers = JDBCTableNameParts.parseQualifierName(this, table.getInfo().m_QualifiedName).makeTableQualifierList();
		}
		else
		{
			node.qualifiers = qualifiersSpecified;
		}
		node.nodeType = TableNodeType.Table;
		node.nodeObj = table;
		return node;
	}

	/**
	 * Same as createProcedureNode, but reads the row as a getUDTs row.
	 */
	private TableNode createUdtNode(ResultSet rs, String[] qualifiersSpecified) throws DBException
	{
		ITable table = createTable(rs, false, true);
		TableNode node = new TableNode();
		node.name = table.getInfo().m_Name;
		node.qualifiedName = table.getInfo().m_QualifiedName;

		// update the qualifiers based on the ones specified
		if (qualifiersSpecified == null || qualifiersSpecified.equals(""))
		{
			node.qualifiers = JDBCTableNameParts.parseQualifierName(this, table.getInfo().m_QualifiedName).makeTableQualifierList();
		}
		else
		{
			node.qualifiers = qualifiersSpecified;
		}
		node.nodeType = TableNodeType.Table;
		node.nodeObj = table;
		return node;
	}

	/**
	 * Same shape for a getTables row; the three node builders differ only in the flags they pass
	 * to createTable.
	 */
	private TableNode createTableNode(ResultSet rs, String[] qualifiersSpecified) throws DBException
	{
		ITable table = createTable(rs, false, false);
		TableNode node = new TableNode();
		node.name = table.getInfo().m_Name;
		node.qualifiedName = table.getInfo().m_QualifiedName;

		// update the qualifiers based on the ones specified
		if (qualifiersSpecified == null || qualifiersSpecified.equals(""))
		{
			node.qualifiers = JDBCTableNameParts.parseQualifierName(this, table.getInfo().m_QualifiedName).makeTableQualifierList();
		}
		else
		{
			node.qualifiers = qualifiersSpecified;
		}
		node.nodeType = TableNodeType.Table;
		node.nodeObj = table;
		return node;
	}

	/**
	 * Column positions follow the standard DatabaseMetaData layouts. Catalog, schema and name are
	 * columns 1 to 3 in all three kinds of row. A getTables row has its type in column 4 and
	 * remarks in 5, a getProcedures row has remarks in 7, and a getUDTs row in 6.
	 */
	private JDBCTable createTable(ResultSet rs, boolean isStoredProc, boolean isUdt) throws DBException
	{
		TableType type = null;
		String qual = null, owner = null, name = null, desc = null;

		String s_type = null;
		try
		{
			qual = rs.getString(1);
			owner = rs.getString(2);
			name = rs.getString(3);
			if (isStoredProc)
			{
				desc = rs.getString(7);
			}
			else if (isUdt)
			{
				desc = rs.getString(6);
			}
			else
			{
				s_type = rs.getString(4);
				desc = rs.getString(5);
			}
		}
		catch (SQLException se)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "Failed to retrieve table information. ", se);
		}

		// A table or stored procedure without a name is not valid.
		if ((name == null) || (name.length() == 0))
		{
			// A row without a name makes the whole listing fail, not just that row.
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "Failed to retrieve table information. ");
		}

		if (isStoredProc)
		{
			type = TableType.storedProc;
		}
		else if (isUdt)
		{
			type = TableType.baseTable;
		}
		else
		{
			// Table type text is mapped through JDBCTable.TableTypeNameMap. A type not in the map
			// becomes baseTable, as do user defined types.
			type = (TableType)JDBCTable.TableTypeNameMap.get(s_type);
		}

		if (type == null)
			type = TableType.baseTable;

		TableInfo tableInfo = new TableInfo();
		tableInfo.m_Name = name;
		// The qualified name and the qualifier list are both built from catalog and owner, so
		// JDBCTableNameParts can parse nodes again later.
		tableInfo.m_QualifiedName = JDBCTableNameParts.makeQualifiedTableName(this, qual, owner, name);
		tableInfo.m_Qualifiers = JDBCTableNameParts.makeTableQualifierList(qual, owner);
		tableInfo.m_Description = desc;
		tableInfo.m_Type = type;
		tableInfo.m_IsLinkable = true;
		// The alias is the table name with the characters listed in
		// StringUtil.replaceInvalidCharactersInAlias replaced by '_'.
		tableInfo.m_Alias = GetValidTableAlias(name);

		JDBCTable table = new JDBCTable(this, tableInfo);
		return table;
	}

	/**
	 * Lists the catalog that matches the database of the logon information.
	 */
	private TableList getCatalogList() throws DBException
	{
		// Builds a sibling chain holding only the catalogs whose name equals the logon database,
		// ignoring case. With no database set, the chain is empty and TableList receives two
		// nulls.
		TableNode headNode = null;
		TableNode lastNode = null;
		try
		{
			DatabaseMetaData md = connection.getMetaData();
			ResultSet rs = md.getCatalogs();
			String userDatabaseName = logonInfo.database;
			boolean shouldAddToList = false;
			if (userDatabaseName != null)
			{
				if (userDatabaseName.length() != 0)
				{
					shouldAddToList = true;
				}
			}
			while (rs.next())
			{
				String qual = rs.getString(1);
				if (shouldAddToList == true)
				{
					if (userDatabaseName.compareToIgnoreCase(qual) == 0)
					{
						TableNode node = new TableNode();
						node.name = qual;
						node.qualifiedName = qual;
						node.nodeType = TableNodeType.Qualifier;
						if (headNode == null)
						{
							headNode = node;
						}
						else
						{
							lastNode.sibling = node;
						}
						lastNode = node;
					}
				}
			}
			rs.close();
		}
		catch (SQLException se)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "Failed to get catalogs. ", se);
		}

		return new TableList(headNode, lastNode);
	}

	public List<String> GetCatalogs() throws DBException
	{
		// Unlike getCatalogList, returns every catalog name in driver order without filtering.
		List<String> databaseList = new ArrayList<String>();
		try
		{
			DatabaseMetaData md = connection.getMetaData();
			ResultSet rs = md.getCatalogs();
			while (rs.next())
			{
				String qual = rs.getString(1);
				databaseList.add(qual);
			}
			rs.close();
		}
		catch (SQLException se)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "Failed to get catalogs. ", se);
		}
		return databaseList;
	}

	private String[] getTableTypesToFetch(FetchTableOptions options)
	{
		// Collects the JDBC type names for the chosen options; when views are wanted and the
		// vendor type reports isHana, five more view types are added.
		Vector vTypes = new Vector(15, 15);

		if (options.includeBaseTables)
		{
			vTypes.add("TABLE");
		}
		if (options.includeViews)
		{
			vTypes.add("VIEW");
			if (vendorDriverType.isHana())
			{
				vTypes.add("HIERARCHY VIEW");
				vTypes.add("JOIN VIEW");
				vTypes.add("CALC VIEW");
				vTypes.add("COLUMN VIEW");
				vTypes.add("OLAP VIEW");
			}
		}
		if (options.includeSystemTables)
		{
			vTypes.add("SYSTEM TABLE");
		}
		if (options.includeSynonyms)
		{
			vTypes.add("SYNONYM");
		}
		if (options.includeAliases)
		{
			vTypes.add("ALIAS");
		}

		// Derby doesn't support all table types known by other DBMSs. Remove the
		// ones it doesn't report.
		if (vendorDriverType.isDerby())
		{
			HashSet supported = getSupportedTableTypes();
			for (int i = 0; i < vTypes.size(); i++)
			{
				if ((supported != null) && (supported.contains(vTypes.get(i)) == false))
					vTypes.remove(i);
			}
		}

		// An empty selection gives null, which DatabaseMetaData.getTables reads as no type filter,
		// so tables of all types are listed.
		if (vTypes.size() == 0)
			return null;

		String[] strarray = (String[])vTypes.toArray(new String[0]);
		return strarray;
	}

	/**
	 * Returns the TABLE_TYPE values the server reports, or null after a SQL error; with null the
	 * caller removes nothing.
	 */
	private HashSet<String> getSupportedTableTypes()
	{
		ResultSet rs = null;
		try
		{
			rs = connection.getMetaData().getTableTypes();
			HashSet<String> supported = new HashSet<String>();
			while (rs.next())
			{
				supported.add(rs.getString("TABLE_TYPE"));
			}
			rs.close();
			return supported;
		}
		catch (SQLException e)
		{
			LOGGER.warn("Failed to get list of supported table types.");
			return null;
		}
	}

	public TableNode GetTables(TableNode qualifiers, FetchTableOptions options) throws DBException
	{
		TableList tlTables = new TableList();

		// The qualifiers of the given node decide what is listed. None, or an empty first entry,
		// lists the top level; a Qualifier node lists inside a catalog or schema; any other node
		// is treated as a qualified table name.
		String currentQualifiers[] = qualifiers.qualifiers;

		if (options == null)
		{
			// do the default things
			options = new FetchTableOptions();
		}

		String tableTypes[] = getTableTypesToFetch(options);
		String tableName = null;
		// An empty match string means no filter, and getTables then receives null for it.
		if (options.matchTableName.length() != 0)
			tableName = options.matchTableName;

		String ownerName = null;
		if (options.matchOwnerName.length() != 0)
			ownerName = options.matchOwnerName;

		try
		{
			String catalogName = null;
			String schemaName = null;
			ResultSet rs = null;
			ResultSet spResults = null;
			ResultSet udtResults = null;

			DatabaseMetaData md = connection.getMetaData();

			// At the top level the result starts with the catalog chain when the server uses
			// catalogs in data manipulation, and otherwise with the schema chain. Tables follow,
			// searched with an empty catalog, which JDBC reads as tables without a catalog.
			if (currentQualifiers == null || currentQualifiers.length == 0 || currentQualifiers[0].equals(""))
			{
				catalogName = "";
				schemaName = ownerName;
				if (schemaName == null)
				{
					schemaName = "";
				}

				if (md.supportsCatalogsInDataManipulation())
				{
					TableList catList = getCatalogList();
					tlTables.addToList(catList);
				}
				else if (md.supportsSchemasInDataManipulation())
				{
					TableList schemaList = getSchemaList(catalogName, ownerName);
					tlTables.addToList(schemaList);
				}
				else
				{
					CrystalAssert.ASSERT(false);
					TableList schemaList = getSchemaList(catalogName, ownerName);
					tlTables.addToList(schemaList);
				}
			}
			else
			{
				if (qualifiers.nodeType == TableNodeType.Qualifier)
				{
					// The parsed qualifier may also hold a table name, which then becomes the name
					// filter.
					JDBCTableNameParts qParts = JDBCTableNameParts.parseQualifierName(this, currentQualifiers);
					catalogName = qParts.getCatalogName();
					schemaName = qParts.getSchemaName();
					if (qParts.getTableName() != null && qParts.getTableName() != "")
					{
						tableName = qParts.getTableName();
					}

					// Schemas are listed under a catalog when the server uses schemas and no
					// schema is selected yet.
					if (md.supportsSchemasInDataManipulation() && (schemaName == null || schemaName.equals("")))
					{
						TableList schemaList = getSchemaList(catalogName, ownerName);
						tlTables.addToList(schemaList);
					}
					// A catalog without a schema is searched with an empty schema, which JDBC
					// reads as tables without a schema. A schema without a catalog keeps the
					// catalog null, which JDBC reads as any catalog.
					if (!(catalogName == null && schemaName != null))
					{
						if (catalogName != null && schemaName == null)
						{
							schemaName = "";
						}
					}
					else
					{
						catalogName = null;
					}

				}
				else
				{
					JDBCTableNameParts tableNameParts = JDBCTableNameParts.parseQualifiedTableName(this, currentQualifiers);
					catalogName = tableNameParts.getCatalogName();
					schemaName = tableNameParts.getSchemaName();
					if (tableNameParts.getTableName() != null && !tableNameParts.getTableName().equals(""))
					{
						tableName = tableNameParts.getTableName();
					}
					// Example for the Oracle vendor type: a table part sales.orders is split into
					// catalog sales and table orders.
					if (vendorDriverType.isOracle() )
					{
						// For Oracle, the part of a dotted table name before the dot is the catalog name.
						if (null != tableName && tableName.indexOf(".") > 0)
						{
							catalogName = tableName.substring(0, tableName.indexOf("."));
							tableName = tableName.substring(tableName.indexOf(".")+1);
						}
					}
				}
			}

			boolean iSwitchedCatalog = false;
			String oldCatalog = "";
			// For this server type, the connection's current catalog is set to the requested one
			// before listing, and the metadata is read again from the switched connection; the old
			// catalog is restored after the UDT step.
			if (vendorDriverType == ServerDriverType.SQLSERVER2005)
			{
				oldCatalog = connection.getCatalog();
				if (oldCatalog == null || !oldCatalog.equalsIgnoreCase(catalogName))
				{
					iSwitchedCatalog = true;
					connection.setCatalog(catalogName);
					md = connection.getMetaData();
				}
			}

			// Tables are appended after any catalog or schema nodes, then procedures and user
			// defined types follow, all in one sibling chain whose head is returned.
			rs = md.getTables(catalogName, schemaName, tableName, tableTypes);
			while (rs.next())
			{
				TableNode node = createTableNode(rs, currentQualifiers);
				tlTables.addNode(node);
			}
			rs.close();

			if (options.includeStoredProcedures == true && md.supportsStoredProcedures()
				&& !vendorDriverType.isNetezza())
			{
				// The MySQL vendor type gets the pattern % instead of null; in a JDBC pattern it
				// matches every procedure name.
				if (vendorDriverType.isMySQL() && tableName == null)
				{
					tableName = "%";
				}

				spResults = md.getProcedures(catalogName, schemaName, tableName);

				if (spResults.next())
				{
					do
					{
						TableNode node = createProcedureNode(spResults, currentQualifiers);
						tlTables.addNode(node);
					}
					while (spResults.next());
				}
				else
				{
					// When nothing matched and the name holds a semicolon after its first
					// character, a second search uses the text before it plus %. It keeps only the
					// first procedure whose full name equals the requested one, ignoring case.
					// Example: proc;1 searches proc% and adds the row named proc;1.
					int i = tableName != null ? tableName.indexOf(";") : -1;
					// check procedure name with ';' using pattern matching
					if (i > 0)
					{
						spResults.close();
						spResults = md.getProcedures(catalogName, schemaName, tableName.substring(0, i).concat("%"));
						while (spResults.next())
						{
							String spName = spResults.getString("PROCEDURE_NAME");

							if (spName.equalsIgnoreCase(tableName))
							{
								TableNode node = createProcedureNode(spResults, currentQualifiers);
								tlTables.addNode(node);
								break;
							}
						}
					}
				} // table name has ';' in it
				spResults.close();
			}

			try
			{
				// Netezza is not asked for user defined types.
				if (!vendorDriverType.isNetezza())
				{
					// User defined types are listed with the same catalog, schema and name filter
					// and with no type filter.
					udtResults = md.getUDTs(catalogName, schemaName, tableName, null);
					while (udtResults.next())
					{
						TableNode node = createUdtNode(udtResults, currentQualifiers);
						tlTables.addNode(node);
					}
				}
			}
			catch (SQLException se)
			{
				// For DB2 a SQLException is rethrown unless its code is -551; for other vendors it
				// is logged and the listing goes on without user defined types.
				if (vendorDriverType.isIBMDB2() && !(se.getErrorCode() == -551))
					throw se;

				LOGGER.log(Priority.DEBUG, "Allowing exception pass through: " + se.getMessage());
			}
			catch (java.lang.AbstractMethodError ame)
			{
				// AbstractMethodError, which the JVM raises when the driver class has no
				// implementation of getUDTs, is tolerated only for DB2.
				if (!vendorDriverType.isIBMDB2())
					throw ame;

				LOGGER.log(Priority.DEBUG, "Allowing exception pass through: " + ame.getMessage());
			}
			finally
			{
				// The UDT result set is closed in every case, including the tolerated errors.
				if (udtResults != null)
					udtResults.close();
			}

			// Give the connection back its previous catalog, since it is used
			// elsewhere afterwards, e.g. for query execution.
			if (iSwitchedCatalog)
			{
				connection.setCatalog(oldCatalog);
			}
		}
		catch (SQLException se)
		{
			// Any SQL error during listing is reported as a failure to get tables.
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "Failed to get tables. ", se);
		}

		return tlTables.headNode;
	}

	private TableList getSchemaList(String catalogName, String owner) throws DBException
	{
		TableNode headNode = null;
		TableNode lastNode = null;

		// A null owner lists every schema; a non-empty owner keeps only the schema equal to it,
		// ignoring case. Each node carries the catalog and schema as its qualifiers.
		if (owner == null)
			owner = "";

		try
		{
			DatabaseMetaData md = connection.getMetaData();
			ResultSet rs = md.getSchemas();
			while (rs.next())
			{
				String schemaName = rs.getString(1);
				if ((owner.equalsIgnoreCase(schemaName)) || (owner.equals("")))
				{
					TableNode node = new TableNode();
					node.name = schemaName;
					node.qualifiers = JDBCTableNameParts.makeTableQualifierList(catalogName, schemaName);
					node.nodeType = TableNodeType.Qualifier;
					if (headNode == null)
					{
						headNode = node;
					}
					else
					{
						lastNode.sibling = node;
					}
					lastNode = node;
				}
			}
			rs.close();
		}
		catch (SQLException se)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "Failed to get schemas. ", se);
		}

		return new TableList(headNode, lastNode);
	}

	private void initQueryTarget() throws DBException
	{
		StringBuffer beTarget = new StringBuffer();
		StringBuffer defaultBeTarget = new StringBuffer();
		try
		{
			DatabaseMetaData md = connection.getMetaData();

			// The query target starts as the full driver name.
			beTarget.append(driverName);

			// For JDBC-ODBC bridge drivers, when the name is longer than 23 characters, the target
			// becomes the text between the 18-character prefix and the final character. Example:
			// JDBC-ODBC Bridge (abc.dll) has 26 characters, so the target becomes abc.dll.
			if (driverName.startsWith("JDBC-ODBC Bridge"))
			{
				if (driverName.length() - 5 > 18)
				{
					beTarget.delete(0, beTarget.length());
					beTarget.append(driverName.substring(18, driverName.length() - 1));
				}
			}

			// An empty driver name gives the target dummy.
			if (driverName.length() == 0)
			{
				beTarget.append("dummy");
			}

			// The default target is picked by testing prefixes of the product name in order, and
			// for two vendors also the version text. Example: an Oracle product with version text
			// Oracle Database 11g gives ODBC3Oracle9, a version starting with 11 on a Sybase
			// product gives ODBC3Sybase11, and an unlisted product gives ODBC3Default.
			String name = md.getDatabaseProductName();
			if (name.startsWith("Microsoft SQL Server"))
			{
				defaultBeTarget.append("ODBC3SQLServer");
			}
			else if (name.startsWith("ACCESS"))
			{
				defaultBeTarget.append("ODBC3Access");
			}
			else if (name.startsWith("SQL Server") || name.startsWith("Sybase SQL Server") || name.startsWith("Adaptive Server Enterprise"))
			{
				String version = md.getDatabaseProductVersion();

				if (version.startsWith("11"))
					defaultBeTarget.append("ODBC3Sybase11");
				else
					defaultBeTarget.append("ODBC3Sybase");
			}
			else if (name.startsWith("Informix"))
			{
				defaultBeTarget.append("ODBC3Informix");
			}
			else if (name.startsWith("Oracle"))
			{
				String version = md.getDatabaseProductVersion();

				if (version.startsWith("Oracle9"))
					defaultBeTarget.append("ODBC3Oracle9");
				else if (version.startsWith("Oracle Database 10") || version.startsWith("Oracle Database 11"))
					defaultBeTarget.append("ODBC3Oracle9");
				else
					defaultBeTarget.append("ODBC3Oracle");
			}
			else if (name.startsWith("DB2"))
			{
				defaultBeTarget.append("ODBC3DB2");
			}
			else if (name.startsWith("MySQL"))
				defaultBeTarget.append("ODBC3MySQL");
			else
			{
				defaultBeTarget.append("ODBC3Default");
			}
		}
		catch (SQLException se)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", se);
		}
		// Assigned only after every metadata call has succeeded, so a failure leaves both fields
		// unchanged.
		queryTarget = beTarget.toString();
		defaultQueryTarget = defaultBeTarget.toString();
	}

	public String GetQueryTarget()
	{
		// Throws until Open has set the target.
		if (queryTarget == null)
			throw new IllegalStateException();

		return queryTarget;
	}

	public String GetDefaultQueryTarget()
	{
		if (defaultQueryTarget == null)
			throw new IllegalStateException();

		return defaultQueryTarget;
	}

	private void initExtendableOptions() throws DBException
	{
		try
		{
			ExtendableOptions options = new ExtendableOptions();

			DatabaseMetaData md = connection.getMetaData();

			// Both quote sides use the raw quote string from the metadata, without the
			// single-blank override that Open applies to identifierQuote for Sybase.
			String idQuote = md.getIdentifierQuoteString();
			options.leftQuoteChar = idQuote;
			options.rightQuoteChar = idQuote;
			options.catalogSeparatorChar = md.getCatalogSeparator();
			options.schemaSeparatorChar = null;
			// The catalog position reported by the metadata is the default. Products named Oracle
			// get no qualifier, and DB2, Apache Derby, XML and HDB products put it at the start
			// whatever the metadata says.
			if (md.isCatalogAtStart())
				options.qualifierLocation = QualifierLocation.qualifierAtStart;
			else
				options.qualifierLocation = QualifierLocation.qualifierAtEnd;

			String name = md.getDatabaseProductName();
			if (name.startsWith("Oracle"))
				options.qualifierLocation = QualifierLocation.noQualifier;
			else if (name.startsWith("DB2"))
				options.qualifierLocation = QualifierLocation.qualifierAtStart;
			else if (name.startsWith("Apache Derby"))
				options.qualifierLocation = QualifierLocation.qualifierAtStart;
			else if (name.startsWith("XML"))
				options.qualifierLocation = QualifierLocation.qualifierAtStart;
			else if (name.startsWith("HDB"))
				options.qualifierLocation = QualifierLocation.qualifierAtStart;

			// Stored only when every metadata call succeeded.
			extendableOptions = options;
		}
		catch (SQLException se)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", se);
		}
	}

	/**
	 * Like GetQueryBuilder, relies on Open; the assert only reports the missing state.
	 */
	public ExtendableOptions GetExtendableOptions()
	{
		if (extendableOptions == null)
		{
			CrystalAssert.ASSERT(false);
		}

		return extendableOptions;
	}

	public String GetValidTableAlias(String sTableName)
	{
		// Every occurrence of each invalid character becomes '_'. Example: "dbo.my-table" becomes
		// "dbo_my_table". A null name throws NullPointerException.
		return StringUtil.replaceInvalidCharactersInAlias(sTableName);
	}

	public Map<ConnectionProperty, CrystalValue> GetConnectionCapabilities()
	{
		// Most entries are fixed. Only the external join flag, the quote characters and the join
		// type flags depend on the server.
		Map fixedCapabilities = new HashMap();
		DatabaseMetaData md = null;

		try
		{
			fixedCapabilities.put(ConnectionProperty.canPushDownSorting, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canPushDownGrouping, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canPushDownSelection, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canPushDownSelectIsNull, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canPushDownOrSelections, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canPushDownAggregation, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.expressionsSupported, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canDoSelectDistinct, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canShowSqlQuery, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canUseConnectionStrings, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canOpenDataFiles, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.fetchValuesSequentially, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canAttachToRowsets, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canExecuteCommand, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canVerifyLightly, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.applyInnerJoinsFirst, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.canConnectAsynchronously, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.canExecuteAsynchronously, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.canScrollRowsets, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.canUseBookmarks, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.canHandleParameterizedCommand, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.canSupportCustomQueryBuilder, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.sortLinksByJoinType, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.sortLinksByLevel, BooleanValue.TRUE);
			fixedCapabilities.put(ConnectionProperty.avoidCyclicSmartLinks, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.avoidManyToOneSmartLinks, BooleanValue.FALSE);
			fixedCapabilities.put(ConnectionProperty.serverEquality, BooleanValue.FALSE);

			// These servers support the external join syntax.
			if (vendorDriverType.isIBMDB2() || vendorDriverType.isSQLServer() ||
				vendorDriverType.isInformix() || vendorDriverType.isMySQL() ||
				vendorDriverType.isOracle() || vendorDriverType.isSybase())
			{
				fixedCapabilities.put(ConnectionProperty.canSupportExternalJoins, BooleanValue.TRUE);
			}
			else
				fixedCapabilities.put(ConnectionProperty.canSupportExternalJoins, BooleanValue.FALSE);

			long supportedJoinTypes = 0;

			// Quote characters and join types are added only when a connection is open; without
			// one, the map lacks both keys.
			if (connection != null)
			{
				md = connection.getMetaData();
				StringValue sqQuoteChars = StringValue.fromString(md.getIdentifierQuoteString());
				fixedCapabilities.put(ConnectionProperty.quoteChars, sqQuoteChars);

				// bit flags of the supported join types
				supportedJoinTypes = 1;

				// Join types are bit flags. The value 1 is always set, 2 comes from limited or
				// full outer join support, 4 from outer join support and 8 from full outer joins.
				// Example: a driver that supports outer joins but not full outer joins gives 1|2|4
				// = 7.
				if (md.supportsLimitedOuterJoins())
					supportedJoinTypes |= 2;

				if (md.supportsOuterJoins())
				{
					supportedJoinTypes |= 2;
					supportedJoinTypes |= 4;
				}
				if (md.supportsFullOuterJoins())
					supportedJoinTypes |= 8;

				NumberValue supportedJoinValues = NumberValue.fromLong(supportedJoinTypes);

				fixedCapabilities.put(ConnectionProperty.supportedJoinTypes, supportedJoinValues);
			}

			NumberValue supportedLinkTypeValues = NumberValue.fromLong(4095L);

			fixedCapabilities.put(ConnectionProperty.supportedLinkTypes, supportedLinkTypeValues);
		}
		catch (SQLException se)
		{
			// A metadata error is only asserted; the map is returned with whatever entries were
			// put before the failure.
			CrystalAssert.ASSERT(false);
		}
		return fixedCapabilities;
	}

	/**
	 * Commits the current transaction when autocommit is off.
	 */
	void commitIfNeeded() throws SQLException
	{
		// Applies the same rule as Close: commit only when autocommit is off, as it is for DB2
		// connections opened here.
		if (!connection.getAutoCommit())
		{
			connection.commit();
		}
	}

	String getIdentifierQuote()
	{
		// Null before Open, and a single blank for Sybase servers.
		return identifierQuote;
	}

	public List<Method> GetServerSQLInformation()
	{
		return serverSQLInfo.GetServerSQLInformation();
	}

}
