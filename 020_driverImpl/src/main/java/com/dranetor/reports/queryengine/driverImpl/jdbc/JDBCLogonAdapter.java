package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.SystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Builds the JDBC url, driver class name and related connection properties from a list of logon properties.
 */
public class JDBCLogonAdapter
{
    /**
     * Name/value pair for one logon property. Being a non-static inner class, it can only be
     * created through a JDBCLogonAdapter instance. The name is matched without regard to case;
     * neither field may be null when the adapters read it.
     */
    private class PropertyToken
	{
		public String name;
		public String value;

		public PropertyToken(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}
	
	final String DSN = "dsn";
    static final String USER = "user id"; // For all back to CE
    static final String PASSWORD = "password"; // For all back to CE
    static final String DATABASE = "database"; // For all back to CE
	static final String JDBC_DRIVER = "jdbc driver"; //For all back to CE
	static final String URL = "url";	//For all back to CE
	static final String PASSWORD_TYPE = "password type";	//For all back to CE
	final String PASSWORD_PLACE_HOLDER = "{password}";	//For all back to CE	
	static final String PROTOCOL="protocol"; //For all back to CE	
	static final String HOST="hostname"; //For all back to CE		
	static final String PORT="portnumber"; //For all back to CE			
	static final String SID="sid"; //For all back to CE				
	static final String SERVER="server"; //For server name		
	
	/**
	 * Shared by both adapters and overwritten by each logon property scan, so after
	 * GetUserLogonInfo it holds the value of the last matching token.
	 */
	String databaseDriver ="";
	/**
	 * Starts empty rather than null, so the later null checks only fail when a matching token
	 * carries a null value. Among "dsn", "data source" and "server" tokens, the last one in the
	 * list wins.
	 */
	String dsn = "";

	/**
	 * get url, driver class name, etc. from Enterprise side for JDBC connection
	 * @param inputProperties list of logon properties
	 * @param propertiesForConnectParameter properties which need to be put in the third para in DriverMgr.getConnection(url, name, properties)
	 * @param connectionProperties receives the url, driver class name, password type, etc.
	 * @return true for success, false for fail.
	 */	
	public boolean GetUserLogonInfo(List<PropertyToken> inputProperties, Properties propertiesForConnectParameter, Properties connectionProperties)
	{
		// An empty list fails at once, so neither adapter runs and no output property is touched.
		boolean success = false;
		if (inputProperties.isEmpty())
			return false;
		//use the hard wired one first.
		HardWiredAdapter hwAdapter = new HardWiredAdapter();
		// The fixed table is tried first, so a data source name found there is never passed to the
		// auto adapter. On a miss it returns false before writing anything, so the auto adapter
		// starts from untouched output properties.
		success = hwAdapter.getLogonInfo(inputProperties, propertiesForConnectParameter, connectionProperties);
		if (!success) //we have some more options
		{
			// Reached only when the data source name is not in the table. It rescans the same
			// list, so the dsn and databaseDriver fields are set again.
			AutoAdapter atAdapter = new AutoAdapter();
			success = atAdapter.getLogonInfo(inputProperties,propertiesForConnectParameter, connectionProperties);
		}
		return success;
	}

	/**
	 *	Hard wired method to get the logon information based on a fixed table of data source names
	 */
	class HardWiredAdapter
	{
		/**
		 * get url, driver class name, etc. from Enterprise side for JDBC connection
		 * @param inputProperties list of logon properties
		 * @param propertiesForConnectParameter properties which need to be put in the third para in DriverMgr.getConnection(url, name, properties)
		 * @param connectionProperties receives the url, driver class name, password type, etc.
		 * @return true for success, false for fail.
		 */	
		boolean getLogonInfo(List<PropertyToken> inputProperties, Properties propertiesForConnectParameter, Properties connectionProperties)	  
		{
			// Stays empty when no "user id" token is given; the url then has nothing between the
			// protocol and the '/'.
			String user = "";
			boolean trustedConnection = false;
			//first get the dsn
			Iterator<PropertyToken> iter = inputProperties.iterator();
			while (iter.hasNext())
			{
				PropertyToken pt = iter.next();
				String key = pt.name;
				// Three different keys feed the same data source name; a later one overrides an
				// earlier one.
				if (key.compareToIgnoreCase(DSN) == 0 
					|| key.compareToIgnoreCase("data source") == 0 
					|| key.compareToIgnoreCase("server") == 0)
				{
					dsn = pt.value;
				}
				else if (key.compareToIgnoreCase(USER) == 0)
				{
					user = pt.value;
				}
				else if (key.compareToIgnoreCase(DATABASE) == 0)
				{
					//do nothing, our adapt table does not have this parameter.
				}
				else if (key.compareToIgnoreCase("DatabaseDll") == 0)
				{
					databaseDriver = pt.value;
				}
				else if (key.compareToIgnoreCase("trusted connection") == 0)
				{
					String value = pt.value;
					// Only a case-insensitive "true" enables it; any other value, including "yes"
					// or "1", leaves it false.
					if (value.compareToIgnoreCase("true") == 0)
						trustedConnection = true;
				}
				else if (key.compareToIgnoreCase("UseDSNProperties") == 0)
				{
					//not used by the hard wired table
				}

			}
			// Only a null token value makes this true, because dsn starts as an empty string.
			if (dsn == null)
				return false;
			//now we have the dsn, let's see if we got the table
			String url = "";
			String jdbcDriver = "";
			//Oracle
			if (dsn.equalsIgnoreCase("DDW_ORA") ||
					dsn.equalsIgnoreCase("DD_ORA") ||
					dsn.equalsIgnoreCase("OR_ORA"))
			{
				String protocol = "jdbc:oracle:thin:";
				String port = "1521";
				String sid = "rus14";
				String host = "dbhost1.example";
				// The url carries the literal PASSWORD_PLACE_HOLDER text, not a password; no
				// password is read in this class. Example: user "scott" gives
				// "jdbc:oracle:thin:scott/{password}@host:1521:sid".
				url = protocol + (user) + '/' + PASSWORD_PLACE_HOLDER + '@' + host + ':' + port + ':' + sid;
				jdbcDriver = "oracle.jdbc.OracleDriver";
				// The driver and url are set twice in every branch; the second pair writes the
				// same values again.
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "1");
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;
			}
			//Oracle
			else if (dsn.equalsIgnoreCase("OR817"))
			{
				String protocol = "jdbc:oracle:thin:";
				String port = "1521";
				String sid = "or817";
				String host = "dbhost2.example";
				url = protocol + (user) + '/' + PASSWORD_PLACE_HOLDER + '@' + host + ':' + port + ':' + sid;
				jdbcDriver = "oracle.jdbc.OracleDriver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "1");
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;		
			}
			else if (dsn.equalsIgnoreCase("OR817SOL"))	
			{
				String protocol = "jdbc:oracle:thin:";
				String port = "1531";
				String sid = "or817sol";
				String host = "dbhost3.example";
				url = protocol + (user) + '/' + PASSWORD_PLACE_HOLDER + '@' + host + ':' + port + ':' + sid;
				jdbcDriver = "oracle.jdbc.OracleDriver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "1");
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;					
			}
			//DB2
			else if (dsn.equalsIgnoreCase("DDW_DB2") ||
					 dsn.equalsIgnoreCase("IBM_DB2"))
			{
				// The DB2 url holds only an alias name. The user goes into the getConnection
				// properties under the lowercase key "user", not under USER.
				url = "jdbc:db2:" + "IBM_DB2";
				jdbcDriver = "COM.ibm.db2.jdbc.app.DB2Driver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				// Type "2" always comes with the user in propertiesForConnectParameter, as in the
				// Sybase branches.
				connectionProperties.setProperty(PASSWORD_TYPE, "2");  //special for DB2
				propertiesForConnectParameter.setProperty("user", user);
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;
			}
			else if (dsn.equalsIgnoreCase("DB2-XTREME"))
			{
				url = "jdbc:db2:" + "xtr9u8";
				jdbcDriver = "COM.ibm.db2.jdbc.app.DB2Driver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "2");  //special for DB2
				propertiesForConnectParameter.setProperty("user", user);
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;				
			}
			//INFORMIX
			else if (dsn.equalsIgnoreCase("DDW_INF"))
			{
				String protocol = "jdbc:informix-sqli://";
				String host = "dbhost4.example";
				String port = "1526";
				String database = "sanity";
				String serverName = "sanity";
				// The user and placeholder go inside the url, separated by ';', with type "1".
				url = protocol + host + ':' + port + '/' + database + ':' + "INFORMIXSERVER=" + serverName + ';' + "user=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER;
				jdbcDriver = "com.informix.jdbc.IfxDriver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "1");  
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;
			}
			else if (dsn.equalsIgnoreCase("INFORMIX-XTREME"))
			{
				String protocol = "jdbc:informix-sqli://";
				String host = "dbhost5.example";
				String port = "1501";
				String database = "xtreme_en";
				String serverName = "ifmx_fr";
				url = protocol + host + ':' + port + '/' + database + ':' + "INFORMIXSERVER=" + serverName + ';' + "user=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER;
				jdbcDriver = "com.informix.jdbc.IfxDriver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "1");  
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;				
			}
			//MySQL
			else if (dsn.equalsIgnoreCase("MYSQL_MY"))
			{
				String protocol = "jdbc:mysql://";
				String host = "dbhost6.example";
				String port = "3306";
				String database = "sanity";
				url = protocol + host + ':' + port + '/' + database  + ';' +  "user=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER;
				jdbcDriver = "org.gjt.mm.mysql.Driver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "1");  
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;
			}
			//MS SQL SERVER
			else if (dsn.equalsIgnoreCase("CRSS") || dsn.equalsIgnoreCase("VANQASQL01"))
			{
				// With trusted connection the url has no user or password part, and USER is not
				// set in the output.
				if (trustedConnection)
				{
					//put this information into the property of connectionProperties
					url = "jdbc:microsoft:sqlserver://dbhost2.example:1433;DatabaseName=pubs";
					jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(PASSWORD_TYPE, "3");	//three is the integrated security!
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
				}
				else
				{
					url = "jdbc:microsoft:sqlserver://dbhost2.example:1433;DatabaseName=pubs;" + "user=" + user + ';' + "password=" +  PASSWORD_PLACE_HOLDER;
					jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(PASSWORD_TYPE, "1");  
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(USER, user);
				}

				return true;
			}
			else if (dsn.equalsIgnoreCase("ADAPT"))
			{
				if (trustedConnection)
				{
					//put this information into the property of connectionProperties
					url = "jdbc:microsoft:sqlserver://dbhost7.example:1433;DatabaseName=adapt";
					jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(PASSWORD_TYPE, "3");	//three is the integrated security!
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
				}
				else
				{
					url = "jdbc:microsoft:sqlserver://dbhost7.example:1433;DatabaseName=adapt;" + "user=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER;
					jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(PASSWORD_TYPE, "1");  
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(USER, user);
				}				
				return true;
			}
			else if (dsn.equalsIgnoreCase("MS_SS"))
			{
				if (trustedConnection)
				{
					//put this information into the property of connectionProperties
					url = "jdbc:microsoft:sqlserver://dbhost4.example:1433;DatabaseName=sanity";
					jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(PASSWORD_TYPE, "3");	//three is the integrated security!
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
				}
				else
				{
					url = "jdbc:microsoft:sqlserver://dbhost4.example:1433;DatabaseName=sanity;" + "user=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER;
					jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(PASSWORD_TYPE, "1");  
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(USER, user);
				}
				return true;
			}
			else if (dsn.equalsIgnoreCase("XTREME SAMPLE DATABASE") ||
					 dsn.equalsIgnoreCase("XTREME SAMPLE DATABASE 9"))
			{
				if (trustedConnection)
				{
					//put this information into the property of connectionProperties
					url = "jdbc:microsoft:sqlserver://dbhost2.example:1433;DatabaseName=xtreme";
					jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(PASSWORD_TYPE, "3");	//three is the integrated security!
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
				}
				else
				{
					url = "jdbc:microsoft:sqlserver://dbhost2.example:1433;DatabaseName=xtreme;" + "user=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER;
					jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(PASSWORD_TYPE, "1");  
					connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
					connectionProperties.setProperty(URL, url);
					connectionProperties.setProperty(USER, user);
				}
				return true;	
			}
			//Sybase
			else if (dsn.equalsIgnoreCase("DDW_SYB"))
			{
				url = "jdbc:sybase:Tds:dbhost8.example:5000/sanity";
				jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "2");	//spec for sybase
				// As with DB2, type "2" passes the user through the third getConnection argument.
				propertiesForConnectParameter.setProperty("user", user);
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;
				
			}
			else if (dsn.equalsIgnoreCase("SYBASE-XTREME"))
			{
				url = "jdbc:sybase:Tds:dbhost5.example:5000/syb_en";
				jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "2");	//spec for sybase
				propertiesForConnectParameter.setProperty("user", user);
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;
			}
			else if (dsn.equalsIgnoreCase("TPCDSQL7"))
			{
				url = "jdbc:sybase:Tds:dbhost9.example:5000/tpcsf00067";
				jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(PASSWORD_TYPE, "2");	//spec for sybase
				propertiesForConnectParameter.setProperty("user", user);
				connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
				connectionProperties.setProperty(URL, url);
				connectionProperties.setProperty(USER, user);
				return true;
			}
			// Any other name falls through to AutoAdapter.
			return false;
		}
	}
 
	/**
	 *	Auto adapt method to get the logon information based on the logonProperties given by the users and the odbc.ini/registry
	 */
	class AutoAdapter
	{
		/**
		 * Lowercase on purpose: keys read from the ini file are stored lowercased.
		 */
		static final String SERVER_NAME = "servername";
	
		static final int SERVER_TYPE_UNKNOWN = 0;
		static final int SERVER_TYPE_ORACLE = 1;
		static final int SERVER_TYPE_MSSQL = 2;
		static final int SERVER_TYPE_DB2 = 3;
		static final int SERVER_TYPE_SYBASE = 4;
		static final int SERVER_TYPE_INFORMIX = 5;
	
		static final int OS_TYPE_UNKNOWN = 0;
		static final int OS_TYPE_WINDOWS = 1;
		static final int OS_TYPE_SOLARIS = 2;
		static final int OS_TYPE_OTHER_UNIX = 3;		
	
		/**
		 * Set during getLogonInfo and then read by getDSNProperties and the ODBC driver parsing,
		 * so it has to be set before those calls.
		 */
		int os_type = OS_TYPE_UNKNOWN;

		static final String USE_DSN_PROPERTIES = "UseDSNProperties"; //logon property name
	
		/**
		 * Works out the server type either from the ODBC DSN entry or from the native DLL name,
		 * then builds the url for that type. It returns true only with a non-empty url and driver
		 * and a password type from 1 to 3.
		 */
		boolean getLogonInfo(List<PropertyToken> inputProperties, Properties propertiesForConnectParameter, Properties connectionProperties)
		{
			boolean isODBC = false;					//first define some helpful variables	
			boolean trustedConnection = false;
			boolean useDSNProperties = false;
			String user = "";
			String database = ""; //database is only for SQL SERVER, DB2, Sybase and informix
			Iterator<PropertyToken> iter = inputProperties.iterator();
			while (iter.hasNext())
			{
				PropertyToken pt = iter.next();
				String key = pt.name;
				if (key.compareToIgnoreCase(DSN) == 0 
					|| key.compareToIgnoreCase("data source") == 0 
					|| key.compareToIgnoreCase("server") == 0)
				{
					dsn = pt.value;
				}
				else if (key.compareToIgnoreCase(USER) == 0)
				{
					user = pt.value;
				}
				else if (key.compareToIgnoreCase(DATABASE) == 0) //database is only for SQL SERVER, DB2, Sybase and informix
				{
					database = pt.value;
				}
				else if (key.compareToIgnoreCase("DatabaseDll") == 0)	//has this property
				{
					databaseDriver = pt.value;
					// Only this exact DLL name, in any case, selects the ODBC path; every other
					// value is treated as native.
					if (databaseDriver.compareToIgnoreCase("crdb_odbc.dll") == 0) //It is ODBC.
					{
						isODBC = true;
					}
				}
				else if (key.compareToIgnoreCase("trusted connection") == 0)
				{
					String value = pt.value;
					if (value.compareToIgnoreCase("true") == 0)
						trustedConnection = true;
				}
				else if (key.compareToIgnoreCase("UseDSNProperties") == 0)
				{
					String value = pt.value;
					// Accepts "true", "yes" or "1" in any case; anything else leaves the flag
					// false.
					if (value.compareToIgnoreCase("true") == 0 
							|| value.compareToIgnoreCase("Yes") == 0
							|| value.compareToIgnoreCase("1") == 0)
						useDSNProperties = true;
				}
			}
			//First check scope, if not meet the condition, return false
			if (dsn == null)
				return false;
			int serverType = SERVER_TYPE_UNKNOWN;
			//Check the Operating system
			String osName = System.getProperty("os.name");
			if (osName != null)
			{
				// indexOf(...) == 0 is a prefix test. A null os.name leaves OS_TYPE_UNKNOWN, which
				// getDSNProperties handles on the Unix branch.
				if (osName.indexOf("Windows") == 0)
					os_type = OS_TYPE_WINDOWS;
				else if (osName.indexOf("Sun") == 0)
					os_type = OS_TYPE_SOLARIS;
				else
					os_type = OS_TYPE_OTHER_UNIX;
			}
			//now process the different logon information depending on the type of DataBaseDLL 
			Properties extraProperties = new Properties();
			if (isODBC)
			{
				// The success flag is ignored. On failure extraProperties just stays empty, the
				// driver lookup finds nothing, and the ODBC bridge branch is taken.
				getDSNProperties(extraProperties);	//first get the dsn properties entry
				serverType = getODBCServerTypeAndConnectPropterties(extraProperties);
			}
			else //native
				serverType = getNativeServerTypeAndProperties(extraProperties);
			String url = "";
			String jdbcDriver = "";
			// Every branch that reaches the final check overwrites this value.
			int passwordType = 1;
			//now do something based on the serverType
			String protocol ="";
			String port = "";
			String sid = "";
			String host = "";
			String server = "";

			if (serverType == SERVER_TYPE_ORACLE)
			{
				protocol = "jdbc:oracle:thin:";
				port = extraProperties.getProperty(PORT);
				sid = extraProperties.getProperty(SID);
				host = extraProperties.getProperty(HOST);
				url = protocol + (user) + '/' + PASSWORD_PLACE_HOLDER + '@' + host + ':' + port + ':' + sid;
				jdbcDriver = "oracle.jdbc.OracleDriver";
				passwordType = 1;
			}
			else if (serverType == SERVER_TYPE_MSSQL)
			{
				protocol = "jdbc:microsoft:sqlserver://";
				port = extraProperties.getProperty(PORT);
				host = extraProperties.getProperty(SERVER);
				url = protocol + host + ':' + port;
				if (!trustedConnection)
				{
					url = url + ";user=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER;
					// With UseDSNProperties, the DSN's "database" entry replaces the logon value,
					// and may be null if the entry is missing.
					if (useDSNProperties)
						database = extraProperties.getProperty(DATABASE);
					if (database != null && database.length()>0)//use this property to determine whether add the database connections.
					{
						url = url + ";DatabaseName=";
						url = url + database;
					}
					passwordType = 1;
				}
				else
					passwordType = 3;
				jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
				// Recorded even when empty; only a null is skipped.
				if (database != null)
					connectionProperties.setProperty("database", database);
			}
			else if (serverType == SERVER_TYPE_DB2)
			{
				protocol = "jdbc:db2:";
				// DB2 takes the database logon property as its alias. It is empty when no
				// "database" token was given.
				url = protocol + database;
				jdbcDriver = "COM.ibm.db2.jdbc.app.DB2Driver";
				passwordType = 2;
				propertiesForConnectParameter.setProperty("user", user);
				connectionProperties.setProperty(DATABASE, database);
			}
			else if (serverType == SERVER_TYPE_SYBASE)
			{
				protocol = "jdbc:sybase:Tds:";
				port = extraProperties.getProperty(PORT);
				host = extraProperties.getProperty(HOST);
				// Example: host "h", port "5000" and database "db" give
				// "jdbc:sybase:Tds:h:5000/db".
				url = protocol + host + ':' + port + '/' + database;
				jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";	//THE JDBC DRIVER CLASS NAME
				passwordType = 2;
				propertiesForConnectParameter.setProperty("user", user);
				connectionProperties.setProperty(DATABASE, database);
			}
			else if (serverType == SERVER_TYPE_INFORMIX)
			{
				protocol = "jdbc:informix-sqli://";
				port = extraProperties.getProperty(PORT);
				host = extraProperties.getProperty(HOST);
				server = extraProperties.getProperty(SERVER_NAME);
				url = protocol + host + ':' + port + '/' + database + ':' + "INFORMIXSERVER=" + server + ';' + "user=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER;
				jdbcDriver = "com.informix.jdbc.IfxDriver";	//THE JDBC DRIVER CLASS NAME
				passwordType = 1;
				connectionProperties.setProperty("server", server);
				connectionProperties.setProperty("database", database);
			}
			else if (isODBC)	//use JDBC/ODBC bridge driver
			{
				// A separate local is used here, so the PROTOCOL output property is not set for
				// the bridge.
				String protocal = "jdbc:odbc:";
				url = protocal + dsn + ';' + "UID=" + user + ';' + "password=" + PASSWORD_PLACE_HOLDER + ';';
				jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
				passwordType = 1; //general
			}
			else 
				return false;
			//now, put all the parametes into the connectionproperties
			connectionProperties.setProperty(URL, url);
			connectionProperties.setProperty(JDBC_DRIVER, jdbcDriver);
			Integer integerPasswordType = new Integer(passwordType);
			// Stored as text, for example "1".
			connectionProperties.setProperty(PASSWORD_TYPE, integerPasswordType.toString());

			// These optional entries are copied only when non-empty, so callers must allow for
			// them being missing.
			if (user != null && user.length()>0)
				connectionProperties.setProperty(USER, user);
			if (protocol != null && protocol.length()>0)
				connectionProperties.setProperty(PROTOCOL, protocol);
			if (port != null && port.length()>0)
                connectionProperties.setProperty(PORT, port);
			if (sid != null && sid.length()>0)	
				connectionProperties.setProperty(SID, sid);
			if (host != null && host.length()>0)
				connectionProperties.setProperty(HOST, host);
			// The range test limits the accepted password types to 1, 2 or 3.
			return (url != null && url.length()>0
				&& jdbcDriver != null && jdbcDriver.length()>0
				&& passwordType>0 && passwordType<4);
		}

		/**
		 * check the OS type, and fill Property "extraProperties" with the dsn's properties
		 * 
		 * @param extraProperties a Property object
		 * @return boolean value regarding whether success getting the DSN properties.
		 */
		boolean getDSNProperties(Properties extraProperties)
		{
			boolean success = true;
			//according to os_type decide if it is a windows ODBC data source or just go with the UNIX ODBC.INI
			if (os_type == OS_TYPE_WINDOWS)
			{
				success = getWindowsDSNProperties(extraProperties);
			}
			else
			{
				success = getUnixDSNProperties(extraProperties);
			}
			return success;					
		}

		/**
		 * Adds nothing and always reports success, so on Windows the DSN properties stay empty.
		 */
		boolean getWindowsDSNProperties(Properties registryProperties)
		{
			boolean success = true;

			//to do
			return success;
		}

		boolean getUnixDSNProperties(Properties extraProperties)
		{
			boolean success = true;
			try
			{
				// Without ODBCINI set, nothing is read and the result is false.
				String iniFilePath = SystemInfo.getenv("ODBCINI");
				if (iniFilePath == null || iniFilePath.length() == 0)
					return false;
				BufferedReader bufReader = new BufferedReader(new FileReader(iniFilePath));
	            String line = "";
	            String trimLine = "";
				// The section header has to match exactly, including case, and has to stand alone
				// on its trimmed line.
				String bracketDSN = '[' + dsn + ']';
				boolean dsnSection = false;
				while ((line=bufReader.readLine()) != null)
				{
					trimLine = line.trim();
					//skip the empty line
					if (trimLine.length() <= 0)
						continue;
					//is it is already dsn section and new section met, we need to break out.
					if (dsnSection && trimLine.charAt(0) == '[')
						break;
					//skip line start with # for comment
					if (trimLine.charAt(0) == '#')
						continue;
					
					if (!dsnSection)
					{
						// The header line itself is then parsed as well; it is skipped only
						// because it holds no '='.
						dsnSection = trimLine.compareTo(bracketDSN) == 0;
					} 
					if (dsnSection)
					{
						//find the "=" character;
						int equalIndex = trimLine.indexOf('=');
						// The split is at the first '=', so the value may contain further '='
						// signs. Spaces around '=' are trimmed from the key and the value: "Driver =
						// x" gives the key "driver".
						if (equalIndex != -1)
						{
							String key = trimLine.substring(0,equalIndex).trim();
							String value = trimLine.substring(equalIndex+1).trim();
							// Keys are lowercased so that later lookups use "driver", "address",
							// "servername" and "networkaddress". Values keep their case, and a
							// repeated key keeps its last value.
							extraProperties.setProperty(key.toLowerCase(), value);
						}
					}
				}
				// Not reached when reading throws, so the reader stays open on those paths.
				bufReader.close();
			}
			catch (FileNotFoundException e1)
			{
				System.out.println(e1);
				success = false;
			}
			catch (NullPointerException e2)
			{
				System.out.println(e2);
				success = false;
			}
			catch (IOException e3)
			{
				System.out.println(e3);
				success = false;
			}
			catch (UnsatisfiedLinkError e4)
			{
				System.out.println(e4);
				success = false;
			}
			return success;
		}
		
		/**
		 * We assume that the extraProperties have contained all the properties from the dsn., now the only thing needed to be done is to check
		 * the driver name againest our table and decide the type of server being connected.
		 * @param logonProperties
		 * @return					SERVER_TYPE_ORACLE
		 *							SERVER_TYPE_MSSQL
		 *							SERVER_TYPE_DB2
		 *							SERVER_TYPE_SYBASE
		 *							SERVER_TYPE_INFORMIX
		 *							SERVER_TYPE_UNKNOWN
		 */
		int getODBCServerTypeAndConnectPropterties(Properties logonProperties)
		{
			int serverType = SERVER_TYPE_UNKNOWN;
			String odbcDriverPath = logonProperties.getProperty("driver");
			ILogonProperties iLogonProp  = null;
			if (odbcDriverPath != null)
			{
				//parse the actual driver name and determine the type of database	
				int lastSlashPos = odbcDriverPath.lastIndexOf('\\');
				if (lastSlashPos == -1)
					lastSlashPos = odbcDriverPath.lastIndexOf('/');
				String odbcDriver = odbcDriverPath.substring(lastSlashPos+1);
				//change it to lowercase, then startWith
				String lcaseDriverName = odbcDriver.toLowerCase(Locale.ENGLISH);
				// Has to come before the "cror" test, because every "crora" name also starts with
				// "cror".
				if (lcaseDriverName.startsWith("crora"))
				{
					serverType = SERVER_TYPE_ORACLE;
				}
				else if ((lcaseDriverName.startsWith("cror")) || (lcaseDriverName.startsWith("sqora")))
				{
					String serviceName = logonProperties.getProperty(SERVER_NAME);
					// With this Oracle route the type becomes ORACLE only when the tnsnames lookup
					// succeeds; otherwise it stays UNKNOWN.
					iLogonProp = new OracleLogonProperties();
					iLogonProp.setServerName(serviceName);
				}
				else if ((lcaseDriverName.startsWith("sqlsrv32")) || (lcaseDriverName.startsWith("crmss")))
				{
					serverType = SERVER_TYPE_MSSQL;
					if (os_type == OS_TYPE_WINDOWS)
					{						
						// On Windows the port is fixed at 1433, and no server entry is added here.
						logonProperties.setProperty(PORT, "1433");
					}
					else
					{						
						//parse the address string to get the server and port
						String address = logonProperties.getProperty("address");
						// Expects "server,port" and splits at the first comma, e.g. "dbsrv, 1433"
						// gives "dbsrv" and "1433" after trimming. Without a comma, neither port
						// nor server is set.
						int commaIndex = address == null ? -1 : address.indexOf(',');
						String server = "";
						String port = "";
						if (commaIndex != -1)
						{
							server = address.substring(0,commaIndex);
							port = address.substring(commaIndex+1);
							logonProperties.setProperty(PORT, port.trim());
							logonProperties.setProperty(SERVER, server.trim());
						}
					}
				}
				else if ((lcaseDriverName.startsWith("db2cli")) || (lcaseDriverName.startsWith("crdb2")))
				{
					serverType = SERVER_TYPE_DB2;
				}		
				else if (lcaseDriverName.startsWith("crase"))
				{
					//Sybase, the dsn properties should have the network address as host,port
					serverType = SERVER_TYPE_SYBASE;
					String networkAddress = logonProperties.getProperty("networkaddress");
					if (networkAddress != null && networkAddress.indexOf(',') != -1)
					{
						int commaPosition = networkAddress.indexOf(',');
						// Expects "host,port", e.g. "h,5000" gives host "h" and port "5000".
						logonProperties.setProperty(HOST, networkAddress.substring(0,commaPosition));
						logonProperties.setProperty(PORT, networkAddress.substring(commaPosition+1));
					}
				}
				else if ((lcaseDriverName.startsWith("sysybnt")) || (lcaseDriverName.startsWith("syodase")))
				{
					//	SYBNT.DLL or SYODASE.DLL	--- Sybase when using ODBC in Windows
					serverType = SERVER_TYPE_SYBASE;
					String host = logonProperties.getProperty("servername");
					if (host != null)
					{
						logonProperties.setProperty(HOST, host);
						// Port 5000 is assumed only when a server name exists.
						logonProperties.setProperty(PORT, "5000");
					}
				}
				// CRIFCL, CRINF and ICLIT are INFORMIX
				else if (lcaseDriverName.startsWith("crifcl"))
				{
					serverType = SERVER_TYPE_INFORMIX;
				}
				else if (lcaseDriverName.startsWith("crinf"))
				{
					serverType = SERVER_TYPE_INFORMIX;
					// "crinf" and "iclit" fix the port at 1526; "crifcl" relies on the DSN entry.
					logonProperties.setProperty(PORT, "1526");
				}
				else if (lcaseDriverName.startsWith("iclit"))
				{
					serverType = SERVER_TYPE_INFORMIX;
					logonProperties.setProperty(PORT, "1526");
				}

				//to check if both iLogonProp is not null and getLogonProperties return true
				if (iLogonProp != null && iLogonProp.getLogonProperties(logonProperties))
					serverType = iLogonProp.getServerType();
			}
			return serverType;
		}

		/**
		 * for native driver, handles crdb_oracle.dll and crdb_p2sdb2.dll
		 * @param logonProperties
		 * @return int					SERVER_TYPE_ORACLE
		 *								SERVER_TYPE_DB2
		 *								SERVER_TYPE_UNKNOWN
		 */
		int getNativeServerTypeAndProperties(Properties logonProperties)
		{
			int serverType = SERVER_TYPE_UNKNOWN;
			ILogonProperties iLogonProp = null;
			// Only these two DLL names are recognised. Any other value gives UNKNOWN, and
			// getLogonInfo then returns false because the path is not ODBC.
			if (databaseDriver.compareToIgnoreCase("crdb_oracle.dll")==0)
			{
				// For native Oracle the data source name is used as the tnsnames service name.
				String serviceName = dsn;

				iLogonProp = new OracleLogonProperties();
				iLogonProp.setServerName(serviceName);
			}
			else if (databaseDriver.compareToIgnoreCase("crdb_p2sdb2.dll") == 0)
			{
				String aliasName = dsn;

				iLogonProp = new DB2LogonProperties();
				iLogonProp.setServerName(aliasName);
			}

			// Oracle succeeds only if getInitialFile finds a file. DB2 always succeeds, so native
			// DB2 always returns the DB2 type.
			if (iLogonProp!=null && iLogonProp.getLogonProperties(logonProperties))
				serverType = iLogonProp.getServerType();

			return serverType;
		}
		
		class OracleLogonProperties implements ILogonProperties
		{
			String serviceName;

			public String getServerName()
			{
				return serviceName;
			}
			
			public void setServerName(String serverName)
			{
				this.serviceName = serverName;
			}

			public int getServerType()
			{
				return SERVER_TYPE_ORACLE;
			}

			/**
			 *	For Oracle, get the host, port and service name of the server from tnsnames.ora
			 * @param serviceProperties
			 * ---the serviceProperties receive the information like hostName, service_Name and portNumber.
			 */
			public boolean getLogonProperties(Properties serviceProperties)
			{
				//fill the serviceProperties with the HostName, port, SID, etc. 
				File oracleIniFile = getInitialFile();
				// getInitialFile shown below always returns null, so this lookup currently ends
				// here with false.
				if (oracleIniFile == null)
					return false;

				boolean success = true;
				try
				{
					//tnsnames.ora::
					//	srv1 = 
					//		(DESCRIPTION =
					//    (ADDRESS =
					//       (PROTOCOL = TCP)
					//       (HOST = <host>)
					//       (PORT = 1521)
					//     )
					//    (CONNECT_DATA =
					//      (SID = <sid>)							
					//    )
						
					//also, we should be able handle the situation just like below
					//	srv2 = (DESCRIPTION =(ADDRESS =(PROTOCOL = TCP)(Host = <host>)(Port = 1521))(CONNECT_DATA=(SID=<sid>)))	

					BufferedReader bufReader = new BufferedReader(new FileReader(oracleIniFile));
					String line = "";
					String trimLine = "";
					//first skip the line which do not begin with service name
					String upperCaseServiceName = serviceName.toUpperCase();

					while ((line=bufReader.readLine()) != null)
					{
						trimLine = line.trim();
						//skip the empty line
						if (trimLine.length() <= 0)
							continue;
							//skip line start with # for comment
						if (trimLine.charAt(0) == '#')
							continue;
						// change to Uppercase
						String upperCaseLine = trimLine.toUpperCase();
						// Prefix test only; the '=' check below rejects longer names, e.g. "SRV1"
						// against "SRV10 =" leaves "0 =", which does not start with '='.
						if (!upperCaseLine.startsWith(upperCaseServiceName) || upperCaseLine.length() <= upperCaseServiceName.length())
							continue;
						// now skip the white space further
						String rightOftheName = upperCaseLine.substring(upperCaseServiceName.length());
						if (rightOftheName.length()> 0 && rightOftheName.trim().charAt(0)=='=') //it must begin with =, otherwise something wrong
						{
							//now check the balance of ( and )
							String serviceString = buildServiceString(rightOftheName, bufReader);
							if (serviceString.length() > 0)
							{
								//now fill the serviceProperties
								String rest = setOneProperty(serviceString, "(HOST",HOST,serviceProperties);
								// Each property is searched from the start of serviceString. The
								// returned rest only signals success; HOST and PORT are required,
								// and then SID or SERVICE_NAME.
								if (rest.length() > 0)
								{
									rest = setOneProperty(serviceString, "(PORT",PORT, serviceProperties);
									if (rest.length() > 0)
									{
										rest = setOneProperty(serviceString, "(SID",SID, serviceProperties);
										if (rest.length() == 0)
										{
											// SERVICE_NAME is stored under the SID key when no SID
											// entry exists.
											rest = setOneProperty(serviceString, "(SERVICE_NAME",SID, serviceProperties);
											if (rest.length() == 0)
												success = false;
										}
									}
									else
										success = false;
								}
								else
									success = false;
							}
							// Only the first matching entry is used, whether it parsed or not.
							break;
						}
					}
					bufReader.close();
				}
				catch (FileNotFoundException e)
				{
					System.out.println(e);
					success = false;
				}
				catch (NullPointerException e2)
				{
					System.out.println(e2);
					success = false;
				}
				catch (IOException e3)
				{
					System.out.println(e3);
					success = false;
				}
				return success;
			}
			/**
			 *	Get the file that contains the service name 
			 * @return	currently always null.
			 */
			File getInitialFile()
			{
				File initialFile = null;

				return initialFile;
			}

			/**
			 *	Build a string from the input string as the starting point.
			 * Including all characters start from the beginning and stops at the point where the left bracket and right brace count the same number of times
			 */
			String buildServiceString(String rigthOfServiceName, Reader bufferReader)
			{
				StringAndCounterHolder holder = new StringAndCounterHolder();
				//build an object that can hold both the string and the number of left bracket and number of right brace
				//loop through the characters in the rightOfServiceName
				//start the process with the number of left bracket and right brace are all zero.
				char aChar = ' ';	//arbitrary
				for (int idx = 0; idx < rigthOfServiceName.length(); idx++)
				{
					aChar = rigthOfServiceName.charAt(idx);
					addOneCharToServiceString(aChar, holder);
				}
				try
				{
					while (!(holder.balance()))
					{
						int read = bufferReader.read(); //may get exception
						// At end of file the unbalanced text so far is returned.
						if (read == -1)
							break;
						aChar = (char) read;
						addOneCharToServiceString(aChar, holder);
					}
				}
				catch (IOException e)
				{
					System.out.println(e);
					return "";
				}
				return (holder.serviceString).toUpperCase();
			}

			String setOneProperty(String serviceString, String token, String propertyName, Properties serviceProperties)
			{
				//search the token, say hostName and if return matched string's index, we put the right value into <key,value> 
				//and return the rest of the string after the right brace, if it could not meet the condition, we return empty string.
				//for example, the serviceString is ( 
				//								DESCRIPTION =
				//									(ADDRESS =
				//									   (PROTOCOL = TCP)
				//									   (HOST = <host>)
				//									   (PORT = 1521)
				//									 )
				//									(CONNECT_DATA =
				//									  (SID = <sid>)							
				//									)
				//								 )
				//which token = "(HOST", propertyName = "hostname", then we should return the rest, and put ("hostname" = <host>) in the serviceProperties
				int index = serviceString.indexOf(token);
				String rest = "";
				if (index != -1)
				{
					//first find the rightbrace location
					String rightPart = serviceString.substring(index+1);
					int rightBracePos = rightPart.indexOf(')');
					if (rightBracePos != -1)
					{
						String pair = rightPart.substring(0,rightBracePos);
						rest = rightPart.substring(rightBracePos+1);
						int equalPos = pair.indexOf('=');
						// The value runs from after '=' to the first ')'. Example: "(PORT=1521)"
						// gives "1521". Without '=', equalPos is -1 and the whole pair "PORT1521"
						// is stored.
						serviceProperties.setProperty(propertyName, pair.substring(equalPos+1));
					}
									
				}
				return rest;
			}

			void addOneCharToServiceString(char ch, StringAndCounterHolder holder)
			{
				// Tabs are not dropped; they stay in the string.
				if (ch != ' ' && ch != '\r' && ch != '\n')
				{
					holder.serviceString = holder.serviceString + ch;
					if (ch == '(')
						holder.numOfLeftBrace ++;
					else if (ch == ')')
						holder.numOfRigthBrace ++;
				}
			}

			class StringAndCounterHolder  //only contains the data, not do work
			{
				String serviceString = "";
				int numOfLeftBrace = 0;
				int numOfRigthBrace = 0;

				/**
				 * Needs at least one '(' so that text before the first parenthesis does not count
				 * as balanced.
				 */
				boolean balance()
				{
					//return true if the numOfLeftBrace == numOfRigthBrace and not ZERO
					return (numOfLeftBrace != 0) && (numOfLeftBrace == numOfRigthBrace);
				}
			}//End Helper class.
		}
		
		class DB2LogonProperties implements ILogonProperties
		{
			String aliasName;

			public String getServerName()
			{
				return aliasName;
			}
			
			public void setServerName(String serverName)
			{
				this.aliasName = serverName;
			}

			public int getServerType()
			{
				return AutoAdapter.SERVER_TYPE_DB2;
			}

			/**
			 * Fills nothing and always succeeds; the DB2 url is built only from the alias and the
			 * database property.
			 */
			public boolean getLogonProperties(Properties serviceProperties)
			{
				return true;
			}
		}
	}

	/**
	 * A common interface for filling the connection properties of a server type;
	 * 
	 */
	interface ILogonProperties
	{
		public int getServerType();
		public boolean getLogonProperties(Properties serviceProperties);
		public void setServerName(String serverName);
		public String getServerName();
	}
}
