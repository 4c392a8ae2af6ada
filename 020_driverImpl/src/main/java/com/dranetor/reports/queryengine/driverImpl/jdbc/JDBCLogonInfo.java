/*
 * Holds the logon properties of a JDBC connection and turns them into connection settings.
 * setLogonProperties stores the caller's ParameterInfo list. processLogonInfo then reads that list
 * in two passes and fills the public fields. When both a driver class name and a URL are known, it
 * also rebuilds connectionString in a delimiter-led form that carries {database}, {userid} and
 * {password} placeholders. parseJDBCConnectionString reads that form back into a driver class, a
 * URL and Properties, filling in the placeholders, while getLogonPropertiesForSave copies the
 * stored properties with passwords dropped or masked and depends on fields that processLogonInfo
 * sets.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.LogonProperty;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class JDBCLogonInfo
{
	/**
	 * These placeholders are written into rebuilt connection strings by processLogonInfo and
	 * clearPasswordInConnectionString, and replaceSubstring finds them case-insensitively when
	 * parseJDBCConnectionString substitutes real values.
	 */
	public static final String DATABASE_PLACE_HOLDER = "{database}";
	public static final String USER_ID_PLACE_HOLDER = "{userid}";
	public static final String PASSWORD_PLACE_HOLDER = "{password}";


	/**
	 * These are property names matched against ParameterInfo names, and every property-name
	 * comparison in this class ignores case.
	 */
	public static final String USE_JDBC = "Use JDBC";
	public static final String USE_JNDI = "Use JNDI";
	public static final String USE_JDBC_DSN = "Use JDBC DSN";

	public static final String DSN = "dsn";
	public static final String DATA_SOURCE = "data source";
	public static final String SERVER = "Server";
	public static final String DATABASE = "Database";
	public static final String USER_ID = "User ID";
	public static final String PASSWORD = "Password";
	public static final String JDBC_SUBCONTEXT_PREFIX = "java:comp/env/jdbc/";
	public static final String DATABASE_DLL = "DatabaseDll";

	public static final String JDBC_CONNECTION_STRING = "JDBC Connection String";

	public static final String JDBC_CONNECTION_URL = "Connection URL";
	public static final String INITIAL_CONTEXT_FACTORY = "Initial Context Factory";
	public static final String JNDI_PROVIDER_URL = "JNDI Provider URL";
	public static final String JNDI_USER_NAME =  "JNDI User Name";
	public static final String JNDI_USER_NAME2 =  "JNDI Username";
	public static final String JNDI_PASSWORD =  "JNDI Password";
	public static final String INITIAL_CONTEXT =  "Initial Context";

	public static final String JNDI_DATA_SOURCE_NAME = "JNDI Data Source Name";
	public static final String JNDI_DATA_SOURCE_NAME2 = "JNDI DataSource Name";

	public static final String CONNECTION_NAME = "Connection Name";
	public static final String PreQEServerName = "PreQEServerName";
	public static final String JDBC_DSN_LIST = "JDBC DSN List";

	public static final String JDBC_DATABASE_CLASSNAME = "Database Class Name";

	public static final String OracleJDBCSignature = "oracle.jdbc";
	public static final String SQL2005JDBCSignature = "jdbc:sqlserver";
	public static final String SQLJDBCClassName = "com.microsoft.jdbc.sqlserver.SQLServerDriver";

	public static final String JNDI_CONNECTION_STRING = "JNDI Connection String";

	public static final String TRUSTED_CONNECTION = "Trusted_Connection";

	public static final String CONNECTION_STRING = "Connection String";
	public static final String PreQEServerType = "PreQEServerType";

	public static final String DRIVER_JAR_FILES = "DriverJarFiles";

	/**
	 * getLogonPropertiesForLogon offers these names, in this order, as empty parameters for a
	 * caller to fill in.
	 */
	final static String[] logonPropertiesForLogon = {
			JNDI_DATA_SOURCE_NAME,
			JNDI_DATA_SOURCE_NAME2,
			CONNECTION_NAME,
			INITIAL_CONTEXT_FACTORY,
			JDBC_CONNECTION_URL,
			JDBC_CONNECTION_STRING,
			JDBC_DSN_LIST,
			PreQEServerName,
			DSN,
			DATABASE,
			DATABASE_DLL,
			DATA_SOURCE,
			JDBC_DATABASE_CLASSNAME,
			INITIAL_CONTEXT,
			JNDI_PROVIDER_URL,
			JNDI_USER_NAME,
			JNDI_USER_NAME2,
			JNDI_PASSWORD,
			TRUSTED_CONNECTION,
			USER_ID,
			PASSWORD,
			USE_JDBC,
			USE_JDBC_DSN,
			USE_JNDI,
			SERVER,
			DRIVER_JAR_FILES
		};

	/**
	 * Holds the properties last passed to setLogonProperties and is the source for both
	 * processLogonInfo and getLogonPropertiesForSave.
	 */
	List<ParameterInfo> logonProperties = new ArrayList<ParameterInfo>();

	/**
	 * These fields are outputs of processLogonInfo; it overwrites a field only when a matching
	 * property is present, so values from an earlier call otherwise remain.
	 */
	public String jndiName = null;
	public String connectionURL = null;
	public String jdbcConnectionString = null;
	public String database = null;
	/**
	 * userID and password start empty rather than null, and password is filled from any property
	 * whose name contains PASSWORD.
	 */
	public String userID = "";
	public String password = "";
	public String databaseDLL = null;
	public String connectionString = null;
	public String initialContext = null;
	public String jndiUserName = null;
	public String jdbcClassName = null;
	public String jdbcURL = null;
	/**
	 * Set to false only when the class name contains OracleJDBCSignature and
	 * clearPasswordInOracleURL returns an empty URL.
	 */
	public boolean validClassNameAndURL = true;
	/**
	 * parseJDBCConnectionString sets this and urlFromParsedConnectionString from the first token
	 * and from the URL token.
	 */
	public String driverClassName = null;
    public String urlFromParsedConnectionString = null;
	/**
	 * processLogonInfo sets this when a connection or JNDI data source name is present or Use JDBC
	 * DSN is "true"; it is never reset, and while it is set getLogonPropertiesForSave adds no
	 * connection string.
	 */
	public boolean useConnectionName = false;
	/**
	 * Set when the second pass of processLogonInfo reaches a Trusted_Connection token equal to
	 * "true", such as the default added when no password was given.
	 */
	public boolean integratedSecurity = false;

	/**
	 * Returns null for any option other than ForLogon and ForSave.
	 */
	public List<ParameterInfo> getLogonProperties(LogonOptions options)
	{
		List<ParameterInfo> props = null;

		if(options == LogonOptions.ForLogon)
		{
			props = getLogonPropertiesForLogon();
		}
		else if(options == LogonOptions.ForSave)
		{
			props = getLogonPropertiesForSave();
		}

		return props;
	}

	/**
	 * Returns the internal list itself, so later setLogonProperties calls change what a holder of
	 * this list sees.
	 */
	public List<ParameterInfo> getCurrentLogonProperties()
	{
		return logonProperties;
	}

	/**
	 * Builds a new list on every call, with one parameter-kind entry per name in
	 * logonPropertiesForLogon; only the names are set, with no values or data types.
	 */
	public List<ParameterInfo> getLogonPropertiesForLogon()
	{
		List<ParameterInfo> props = new ArrayList<ParameterInfo>();

		int index = 0;
		int nLogonProperties = logonPropertiesForLogon.length;
		for (; index < nLogonProperties; ++index )
		{
			ParameterInfo logonProperty = new ParameterInfo();
			logonProperty.m_Name = logonPropertiesForLogon[index];
			logonProperty.fieldKind = FieldKind.parameter;
			props.add(logonProperty);
		}

		return props;
	}

	public List<ParameterInfo> getLogonPropertiesForSave()
	{
		boolean jdbcConnectionStringSet = false;
		List<ParameterInfo> logonPropertiesForSave = new ArrayList<ParameterInfo>();
		String preQEServerName = null;
		ParameterInfo connectionName = null;

		// Each stored property becomes a new ParameterInfo that shares the original's data type
		// and attributes, and values are swapped only for connection-string and server pseudonyms.
		for(ParameterInfo logonProperty : logonProperties)
		{
			String propertyName = logonProperty.m_Name;
			// The connection string, server type and both password properties are never written
			// out.
			if(propertyName.compareToIgnoreCase(CONNECTION_STRING) == 0 ||
					propertyName.compareToIgnoreCase(PreQEServerType) == 0 ||
					propertyName.compareToIgnoreCase(PASSWORD) == 0 ||
					propertyName.compareToIgnoreCase(JNDI_PASSWORD) == 0
			)
			{
				continue;
			}
			CrystalValue propertyValue = logonProperty.currentValue;

			// PreQEServerName is not copied; its value, with an "s(...)" wrapper removed (so
			// "s(srv1)" gives "srv1"), is kept to replace the connection-name entry at the end.
			if(propertyName.compareToIgnoreCase(PreQEServerName) == 0)
			{
				preQEServerName = propertyValue.toString();
				if(preQEServerName.startsWith("s(") && preQEServerName.endsWith(")"))
					{
					String tmpStr = preQEServerName;
					preQEServerName = tmpStr.substring(2, tmpStr.length()-1);
					}
				continue;
			}

			ParameterInfo logonPropertyForSave = new ParameterInfo();
			// A connection name or JNDI data source name becomes the entry that the
			// PreQEServerName value later replaces, and it takes over from any server-name entry
			// chosen earlier.
			if(propertyName.compareToIgnoreCase(CONNECTION_NAME) == 0 ||
					propertyName.compareToIgnoreCase(JNDI_DATA_SOURCE_NAME) == 0 ||
					propertyName.compareToIgnoreCase(JNDI_DATA_SOURCE_NAME2) == 0)
			{
				connectionName = logonPropertyForSave;
			}
			
			// The first server-name pseudonym is used as a fallback only while no connection name
			// has been seen.
			if(connectionName == null)
			{
			    if (hasPropertyName(propertyName, LogonProperty.ServerNamePseudonyms))
			    {
			    	connectionName = logonPropertyForSave;			    	
			    }
			}

			logonPropertyForSave.m_Name = propertyName;
			logonPropertyForSave.dataType = logonProperty.dataType;

			// As a side effect this also stores the cleared value in the jdbcConnectionString
			// field, and a null connectionString is saved as an empty string.
			if(hasPropertyName(propertyName, LogonProperty.JDBCConnStringPseudonyms))
			{
				jdbcConnectionString = clearPasswordInConnectionString( connectionString, true );
				if( jdbcConnectionString == null ) jdbcConnectionString = "";
				propertyValue = StringValue.fromString(jdbcConnectionString);
				jdbcConnectionStringSet = true;
			}
			else if(hasPropertyName(propertyName, LogonProperty.ServerPseudonyms))
			{
				// Saves a value derived from jdbcURL rather than the stored value and also updates
				// connectionURL. With usePlaceHolders false, a thin or oci user/password is
				// dropped, while a password= or pwd= value still becomes the placeholder.
				connectionURL = clearPasswordInConnectionString(jdbcURL, false);
				propertyValue = StringValue.fromString(connectionURL);
			}

			logonPropertyForSave.currentValue = propertyValue;

			logonPropertyForSave.m_Attributes = logonProperty.m_Attributes;
			logonPropertiesForSave.add(logonPropertyForSave);

		}

		// A connection-string entry is added only when the stored list had none and
		// processLogonInfo did not switch to a connection name.
		if((jdbcConnectionStringSet == false) &&
				(useConnectionName == false) &&
				(connectionString != null) &&
				(connectionString.length() > 0))
		{
			ParameterInfo logonPropertyForSave = new ParameterInfo();

			logonPropertyForSave.m_Name = JDBC_CONNECTION_STRING;
			logonPropertyForSave.dataType = ValueType.string;

			{
				jdbcConnectionString = clearPasswordInConnectionString( connectionString, true );
				CrystalValue propertyValue = StringValue.fromString(jdbcConnectionString);
				logonPropertyForSave.currentValue = propertyValue;

				logonPropertiesForSave.add(logonPropertyForSave);
			}
		}

		// The PreQEServerName value replaces the chosen connection-name entry, which moves to the
		// end of the list; with no such entry, the value is saved under Server instead.
		if(preQEServerName != null && connectionName != null)
		{
			logonPropertiesForSave.remove(connectionName);
			ParameterInfo logonPropertyForSave = new ParameterInfo();
			logonPropertyForSave.m_Name = connectionName.m_Name;
			logonPropertyForSave.dataType = ValueType.string;
			logonPropertyForSave.currentValue = StringValue.fromString(preQEServerName);
			logonPropertyForSave.m_Attributes = connectionName.m_Attributes;
			logonPropertiesForSave.add(logonPropertyForSave);
		}
		else if(preQEServerName != null)
		{
			ParameterInfo logonPropertyForSave = new ParameterInfo();
			logonPropertyForSave.m_Name = SERVER;
			logonPropertyForSave.dataType = ValueType.string;
			logonPropertyForSave.currentValue = StringValue.fromString(preQEServerName);
			logonPropertiesForSave.add(logonPropertyForSave);
		}
		return logonPropertiesForSave;
	}

	/**
	 * Clears and refills the same list object, so the ParameterInfo objects are shared with the
	 * caller rather than copied; processLogonInfo must run afterwards for the fields to reflect
	 * them.
	 */
	public void setLogonProperties(List<ParameterInfo> paramIter)
	{
		logonProperties.clear();

		for(ParameterInfo parameterInfo : paramIter)
			logonProperties.add(parameterInfo);
	}

	/**
	 * The first pass turns stored properties into name/value tokens and pulls out the password and
	 * Trusted_Connection. The second pass assigns each token to a field, and later tokens
	 * overwrite earlier ones. Finally, when a driver class and a URL are both known, it rebuilds
	 * connectionString.
	 */
	public void processLogonInfo()
	{
		List<PropertyToken> javaLogonProperties = new ArrayList<PropertyToken>();

		boolean hasPasswordOrTrustedConnection = false;

		for(ParameterInfo logonProperty : logonProperties)
		{
			// Upper-casing with Locale.ENGLISH keeps the PASSWORD substring test independent of
			// locale; the later comparisons ignore case anyway.
			String key = logonProperty.m_Name.toUpperCase(Locale.ENGLISH);
			CrystalValue propertyValue = logonProperty.currentValue;
			// Properties without a value are skipped entirely.
			if (propertyValue != null)
			{
				if(key.equalsIgnoreCase(TRUSTED_CONNECTION))
				{
					// A non-boolean Trusted_Connection value is dropped and does not prevent the
					// default below.
					if(propertyValue instanceof BooleanValue)
					{
						if (((BooleanValue)propertyValue).getBoolean())
						{
							javaLogonProperties.add(new PropertyToken(TRUSTED_CONNECTION, "true"));
						}
						else
						{
							javaLogonProperties.add(new PropertyToken(TRUSTED_CONNECTION, "false"));
						}
						hasPasswordOrTrustedConnection = true;
					}
				}
				else if(key.indexOf("PASSWORD") > -1)
				{
					// Any name containing PASSWORD, such as JNDI Password, counts here and stays
					// out of the token list. Only a string value fills the password field, but any
					// value suppresses the default.
					hasPasswordOrTrustedConnection = true;
					if(propertyValue instanceof StringValue)
					{
						StringValue stringValue = (StringValue) propertyValue;
						password = stringValue.getString();
					}
				}
				else
				{
					// Non-string values for other properties are ignored.
					if(propertyValue instanceof StringValue)
					{
						StringValue stringValue = (StringValue) propertyValue;
						PropertyToken propertyToken = new PropertyToken(key, stringValue.getString());
						javaLogonProperties.add(propertyToken);
					}
				}
			}
		}

		//Default to Trusted_Connection=true when neither a password nor Trusted_Connection was given
		if (hasPasswordOrTrustedConnection == false)
		{
			javaLogonProperties.add(new PropertyToken(TRUSTED_CONNECTION, "true"));
		}

		// Holds the JNDI or DSN name that overrides jndiName, applied only if useConnectionName
		// ends up true.
		String realJNDIProperty = null;
		for(PropertyToken logonProperty : javaLogonProperties)
		{

			String key = logonProperty.name;
			String value = logonProperty.value;

			// Branch order matters: each key is tested against the groups in turn, and only the
			// first match applies.
			if(key.compareToIgnoreCase(JNDI_DATA_SOURCE_NAME) == 0 ||
					key.compareToIgnoreCase(JNDI_DATA_SOURCE_NAME2) == 0 ||
					key.compareToIgnoreCase(CONNECTION_NAME) == 0)
			{
				useConnectionName = true;
				realJNDIProperty = value;
			}
			else if(key.compareToIgnoreCase(USE_JDBC_DSN) == 0 && value.compareToIgnoreCase("true") == 0)
			{
				useConnectionName = true;
			}
			else if(key.compareToIgnoreCase(JDBC_DSN_LIST) == 0)
			{
				realJNDIProperty = value;
			}
			else if(hasPropertyName(key, LogonProperty.ServerNamePseudonyms) ||
					key.compareToIgnoreCase(PreQEServerName) == 0)
			{
				// A PreQEServerName that is itself a jdbc: URL becomes jdbcURL; any other
				// server-name value becomes jndiName.
				if (key.compareToIgnoreCase(PreQEServerName) == 0 && value.startsWith("jdbc:"))
				{
					jdbcURL = value;
				}
				else
				{
					jndiName = value;
				}
			}
			else if(hasPropertyName(key, LogonProperty.DatabaseNamePseudonyms))
			{
				database = value;
			}
			else if(hasPropertyName(key, LogonProperty.UserIdPseudonyms))
			{
				userID = value;
			}
			else if(hasPropertyName(key, LogonProperty.DatabaseDLLPseudonyms))
			{
				databaseDLL = value;
			}
			else if (hasPropertyName(key, LogonProperty.JDBCConnStringPseudonyms))
			{
				connectionString = value;
			}
			else if(key.compareToIgnoreCase(INITIAL_CONTEXT) == 0)
			{
				initialContext = value;
			}
			else if((key.compareToIgnoreCase(JNDI_USER_NAME) == 0) || (key.compareToIgnoreCase(JNDI_USER_NAME2) == 0))
			{
				jndiUserName = value;
			}
			else if(key.compareToIgnoreCase(JDBC_DATABASE_CLASSNAME) == 0)
			{
				jdbcClassName = value;
			}
			else if((hasPropertyName(key, LogonProperty.ServerPseudonyms)))
			{
				jdbcURL = value;
			}
            else if(key.compareToIgnoreCase(TRUSTED_CONNECTION) == 0)
            {
	            if(value.compareToIgnoreCase("true") == 0)
	            {
                    integratedSecurity = true;
	            }
            }
		}

		// For example, a Connection Name of "myDS" replaces any jndiName taken from a server-name
		// property, while a JDBC DSN List value applies only when Use JDBC DSN is "true" or a
		// connection name is present.
		if(useConnectionName && 
				realJNDIProperty != null && 
				realJNDIProperty.length() != 0)
		{
			jndiName = realJNDIProperty;
		}

		if((jdbcClassName != null) && (jdbcClassName.length() > 0) &&
				(jdbcURL != null) && (jdbcURL.length() > 0))
		{
			// The leading "!" is the delimiter that parseJDBCConnectionString reads from the first
			// character. The inner delimiter decides whether placeholders stay inside the URL
			// token (";" and "&") or become separate "!" tokens that turn into Properties entries.
			String rebuildConnectionString = "!" + jdbcClassName + "!";

			String delimiter = ";";

            boolean addDatabasePlaceHolder = false;
            boolean addUserPlaceHolder = false;
            boolean addPasswordPlaceHolder = false;

			if(jdbcClassName.indexOf(OracleJDBCSignature) >= 0)
			{
				// For example, "jdbc:oracle:thin:u/p@h:1521:db" becomes
				// "jdbc:oracle:thin:{userid}/{password}@h:1521:db".
				String url = clearPasswordInOracleURL(jdbcURL, true);
				rebuildConnectionString = rebuildConnectionString + url;

				if (url.length() == 0)
				{
					validClassNameAndURL = false;
				}
			}
			else if(jdbcClassName.compareToIgnoreCase(SQLJDBCClassName) == 0)
			{
				rebuildConnectionString = rebuildConnectionString + jdbcURL;
				delimiter = ";";

                if (jdbcURL.toLowerCase(Locale.ENGLISH).indexOf("databasename=") < 0)
                {
                    addDatabasePlaceHolder = true;
                }

                if (jdbcURL.toLowerCase(Locale.ENGLISH).indexOf("user=") < 0)
                {
                    addUserPlaceHolder = true;
                }

                if (jdbcURL.toLowerCase(Locale.ENGLISH).indexOf("password=") < 0)
                {
                    addPasswordPlaceHolder = true;
                }
			}
			else if( jdbcClassName.toLowerCase(Locale.ENGLISH).startsWith( "com.mysql" )
					|| jdbcClassName.toLowerCase(Locale.ENGLISH).startsWith( "org.gjt.mm.mysql" ))
			{
				rebuildConnectionString = rebuildConnectionString + jdbcURL;
				delimiter = "&";

                if (jdbcURL.toLowerCase(Locale.ENGLISH).indexOf("user=") == -1)
                {
    				// Opens or extends the query string; a password placeholder then follows with "&".
    				rebuildConnectionString = rebuildConnectionString + (jdbcURL.indexOf('?') == -1 ? "?" : "&") + "user={userid}";
                }

                if (jdbcURL.toLowerCase(Locale.ENGLISH).indexOf("password=") == -1)
                {
                    addPasswordPlaceHolder = true;
                }
			}
			else
			{
				rebuildConnectionString = rebuildConnectionString + jdbcURL;
				delimiter = "!";

                if (jdbcURL.toLowerCase(Locale.ENGLISH).indexOf("user=") == -1)
                {
                    addUserPlaceHolder = true;
                }

                if (jdbcURL.toLowerCase(Locale.ENGLISH).indexOf("password=") == -1)
                {
                    addPasswordPlaceHolder = true;
                }
			}

			// Drops one trailing delimiter so the appends below do not produce an empty segment
			// such as ";;".
			if(rebuildConnectionString.endsWith(delimiter))
			{
				rebuildConnectionString = rebuildConnectionString.substring(0, rebuildConnectionString.length() - 1);
			}

            if (addDatabasePlaceHolder)
            {
                rebuildConnectionString += delimiter + "DatabaseName=" + DATABASE_PLACE_HOLDER;
            }

            if (addUserPlaceHolder)
            {
                rebuildConnectionString += delimiter + "user=" + USER_ID_PLACE_HOLDER;
            }

            if (addPasswordPlaceHolder)
            {
                rebuildConnectionString += delimiter + "password=" + PASSWORD_PLACE_HOLDER;
            }

			connectionString = rebuildConnectionString;
		}
	}

	/**
	 * Replaces the text between the thin or oci prefix and the last '@' with
	 * "{userid}/{password}", or with nothing when usePlaceHolders is false. It returns "" for null
	 * or empty input and for a URL lacking either the prefix or an '@'.
	 */
	private static String clearPasswordInOracleURL(String url, boolean usePlaceHolders)
	{
		if (url == null || url.length() == 0)
		{
			return "";
		}
		String user_password = "";
		if (usePlaceHolders)
		{
			user_password = USER_ID_PLACE_HOLDER + "/" + PASSWORD_PLACE_HOLDER;
		}

		String urlSignature = "jdbc:oracle:thin:";
		int pos_1 = url.indexOf(urlSignature);
		int pos_2 = url.lastIndexOf('@');

		if (pos_1 == -1)
		{
			urlSignature = "jdbc:oracle:oci:";
			pos_1 = url.indexOf(urlSignature);
		}

		if (pos_1 == -1 || pos_2 == -1)
		{
			url = "";
		}
		else
		{
			url = url.substring(0, pos_1) + urlSignature + user_password + url.substring(pos_2, url.length());
		}

		return url;
	}

	/**
	 * An Oracle string without placeholders is first rewritten by clearPasswordInOracleURL, which
	 * can yield "". Then everything from the earliest password= or pwd= not already followed by
	 * {password} is replaced by that key plus {password}, dropping later settings. For example,
	 * "jdbc:x;user=a;password=b;ssl=1" gives "jdbc:x;user=a;password={password}". With no such
	 * key, the string is returned whole.
	 */
	public static String clearPasswordInConnectionString( String connectionString, boolean usePlaceHolders )
	{
		if(connectionString == null)
			return null;
		if (connectionString.length() == 0)
		{
			return connectionString;
		}

		if (connectionString.toLowerCase(Locale.ENGLISH).indexOf("jdbc:oracle") >= 0)
			if (connectionString.
				toLowerCase(Locale.ENGLISH).indexOf(USER_ID_PLACE_HOLDER) < 0 &&
				connectionString.
				toLowerCase(Locale.ENGLISH).indexOf(PASSWORD_PLACE_HOLDER) < 0)
			{
				connectionString = clearPasswordInOracleURL(connectionString,
						usePlaceHolders);
			}

		String [] keys = {"password=", "pwd="};
		String connStringLowerCase =
			connectionString.toLowerCase(Locale.ENGLISH);

		int min_pos = connectionString.length();
		int key_used = -1;

		// For each key, the inner loop stops at the first match without a placeholder, and a
		// "pwd=" match wins only if it comes before the "password=" match.
		for (int i = 0; i < keys.length; i++)
		{
			int tmp_pos = 0;

			while (tmp_pos != -1)
			{
				tmp_pos = connStringLowerCase.indexOf(keys[i], tmp_pos);

				if (tmp_pos == -1)
				{
					continue;
				}

				if (connStringLowerCase.substring(
					tmp_pos + keys[i].length()).startsWith(PASSWORD_PLACE_HOLDER))
				{ // already a placeholder, look for the next occurrence
					tmp_pos++;
					continue;
				}

				if (min_pos > tmp_pos)
				{
					min_pos = tmp_pos;
					key_used = i;
					break;
				}

				tmp_pos++;
			}
		}

		String result = connectionString.substring(0, min_pos);

		if (key_used != -1)
		{
			result = result + keys[key_used] + PASSWORD_PLACE_HOLDER;
		}

		return result;
	}

	public void parseJDBCConnectionString(String connectionString, String database, String userID,
			String password, Properties info)
	{
		if( (connectionString == null) || (connectionString.length() < 2) || (info == null) )
		{
			return;
		}
		String delimiter = String.valueOf(connectionString.charAt(0));
		connectionString = connectionString.substring(1);

		driverClassName = null;
		String url = null;

		// info is cleared only after the input checks pass; an early return leaves it and the
		// fields untouched.
		info.clear();

		StringTokenizer st = new StringTokenizer(connectionString, delimiter);

		if( st.hasMoreTokens() )
		{
			driverClassName = st.nextToken();
		}

		while( st.hasMoreTokens() )
		{
			url = st.nextToken();
			url = replaceSubstrings(url, database, userID, password);

			if( (url != null) && (url.toUpperCase(Locale.ENGLISH).indexOf("JDBC:") >= 0) )
			{
				break;
			}
		}

		while( st.hasMoreTokens() )
		{
			String property = st.nextToken();
			int equalOpIndex = property.indexOf('=');

			if( equalOpIndex == -1 )
			{
				continue;
			}

			String key = property.substring(0, equalOpIndex);
			String value = property.substring(equalOpIndex + 1);
            value = replaceSubstrings(value, database, userID, password);
			info.setProperty(key, value);
		}

		urlFromParsedConnectionString = url;
	}

	/**
	 * A null database becomes "", so {database} is always filled, possibly with nothing, while a
	 * null userID or password leaves its placeholder in place.
	 */
	private String replaceSubstrings(String originalString,
	                                 String database, String userID, String password)
	{
		if(originalString == null)
		{
			return null;
		}

		String modifiedString = originalString;

		if(database == null)
		{
			database = "";
		}

		modifiedString = replaceSubstring(modifiedString, DATABASE_PLACE_HOLDER, database);

		if(userID != null)
		{
			modifiedString = replaceSubstring(modifiedString, USER_ID_PLACE_HOLDER, userID);
		}

		if(password != null)
		{
			modifiedString = replaceSubstring(modifiedString, PASSWORD_PLACE_HOLDER, password);
		}

		return modifiedString;
	}

	/**
	 * Replaces only the first occurrence, matched case-insensitively using default-locale
	 * upper-casing.
	 */
	private String replaceSubstring(String originalString,
	                                String replacedSubstring, String replacingSubstring)
	{
		if(originalString == null)
		{
			return null;
		}

		int index = originalString.toUpperCase().indexOf(replacedSubstring.toUpperCase());

		if(index < 0)
		{
			return originalString;
		}

		StringBuffer temp = new StringBuffer(originalString);

		temp.replace(index, index + replacedSubstring.length(), replacingSubstring);

		return temp.toString();
	}

    /**
     * Returns true on a case-insensitive exact match with any candidate and false when either
     * argument is null.
     */
    private boolean hasPropertyName(String propName, String[] candidates)
    {
    	if (null == candidates || null == propName)
    	{
    		return false;
    	}
    	
    	for (int i = 0; i < candidates.length; ++i)
    	{
    		if (propName.equalsIgnoreCase(candidates[i]))
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * Name/value pair carried between the two passes of processLogonInfo.
     */
    private class PropertyToken
	{
		public PropertyToken(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String name;
		public String value;
	}
}
