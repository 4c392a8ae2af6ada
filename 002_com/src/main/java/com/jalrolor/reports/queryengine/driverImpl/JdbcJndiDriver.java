package com.jalrolor.reports.queryengine.driverImpl;

import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.core.DriverIOException;
import com.jalrolor.reports.core.StringUtil2;
import com.jalrolor.reports.core.collections.ColumnSelection;
import com.jalrolor.reports.core.config.ConfigurationService;
import com.jalrolor.reports.core.config.node.ConfigNode;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.core.loader.ClassLoaderService;
import com.jalrolor.reports.queryengine.ColumnDefinition;
import com.jalrolor.reports.queryengine.ColumnInfo;
import com.jalrolor.reports.queryengine.ColumnInfo2;
import com.jalrolor.reports.queryengine.ColumnKind;
import com.jalrolor.reports.queryengine.ColumnType;
import com.jalrolor.reports.queryengine.CommandInfo;
import com.jalrolor.reports.queryengine.CommandType;
import com.jalrolor.reports.queryengine.ComparisonOptions;
import com.jalrolor.reports.queryengine.ConnectionOptions;
import com.jalrolor.reports.queryengine.ConnectionParameter;
import com.jalrolor.reports.queryengine.DataBinding;
import com.jalrolor.reports.queryengine.DatabaseTable;
import com.jalrolor.reports.queryengine.ErrorMessages;
import com.jalrolor.reports.queryengine.ForeignKeyInfo;
import com.jalrolor.reports.queryengine.IndexInfo;
import com.jalrolor.reports.queryengine.InvalidArgumentException;
import com.jalrolor.reports.queryengine.JoinInfo;
import com.jalrolor.reports.queryengine.LogonException;
import com.jalrolor.reports.queryengine.NameUtil;
import com.jalrolor.reports.queryengine.NoResultsException;
import com.jalrolor.reports.queryengine.ParameterItem;
import com.jalrolor.reports.queryengine.ProcedureMeta;
import com.jalrolor.reports.queryengine.Query;
import com.jalrolor.reports.queryengine.QueryContext;
import com.jalrolor.reports.queryengine.QueryEngineException2;
import com.jalrolor.reports.queryengine.ResultColumn;
import com.jalrolor.reports.queryengine.SelectExpression;
import com.jalrolor.reports.queryengine.TableDescriptor;
import com.jalrolor.reports.queryengine.TableKind;
import com.jalrolor.reports.queryengine.collections.ColumnList;
import com.jalrolor.reports.queryengine.collections.ConnectionPropertyList;
import com.jalrolor.reports.queryengine.collections.FieldCollection;
import com.jalrolor.reports.queryengine.collections.ObjectCatalog;
import com.jalrolor.reports.queryengine.driver.ColumnTypeCode;
import com.jalrolor.reports.queryengine.driver.ConnectionCredentials;
import com.jalrolor.reports.queryengine.driver.ConnectionException;
import com.jalrolor.reports.queryengine.driver.ConnectionSpec;
import com.jalrolor.reports.queryengine.driver.JoinOptions;
import com.jalrolor.reports.queryengine.driver.QueryDriver;
import com.jalrolor.reports.queryengine.sql.SqlDialect;
import com.jalrolor.reports.queryengine.sql.SqlGenerator;
import com.jalrolor.reports.queryengine.sql.SqlWriter;
import com.jalrolor.reports.queryengine.sql.dialect.CatalogPosition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSet;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Keeps state per instance: logon stores the resolved JNDI name, driver class and masked
 * connection text in fields that getServerName, logging and the vendor checks read later. The
 * connection itself travels in a ConnectionHolder handle, and a second logon on the same instance
 * overwrites these fields.
 */
public class JdbcJndiDriver extends BaseDriver implements QueryDriver {
   /**
    * Info-level messages report connections opened and closed, with the connection text passed
    * through maskPassword first; debug-level messages trace which logon route was taken.
    */
   private static final Logger logger = Logger.getLogger("com.jalrolor.reports.queryengine.driverImpl.P");
   /**
    * Supplies the options, the database DLL name, the object catalog and the live connection.
    * getDriverInfo and setupQuoting cast context.getConnection() to ConnectionHolder, so they need
    * a context that is already logged on.
    */
   protected QueryContext context = null;
   /**
    * Overwritten in several places: by the filtered logon properties, by the first token in
    * expandConnectionString, and after connecting by the metadata driver name. The vendor checks
    * in logon's error handling, readValue, describeColumns, mapSqlType and executeStatement test
    * whatever value it holds at that moment.
    */
   protected String driverName = null;
   /**
    * Copy of the class name taken from the connection string just before loadDriver; it survives
    * the later replacement of driverName by the metadata name.
    */
   protected String connectedDriverName = null;
   /**
    * Reset to null at the start of every loadDriver call, so a failed load does not leave an
    * earlier driver instance in place.
    */
   protected Driver driver = null;
   /**
    * Name used by logon for the JNDI, DSN-file and configuration lookups; set from
    * ConnectionProperties, and the first value getServerName returns.
    */
   protected String jndiName = null;
   /**
    * This field and the next hold masked copies made by populateConnectionParameters for display
    * and logging; connecting uses the unmasked values held in ConnectionProperties.
    */
   protected String connectionUrl = null;
   protected String connectionString = null;
   /**
    * Class instantiated by logonWithoutJndi as a ConnectionResolver; it needs a no-argument
    * constructor that Class.newInstance can reach.
    */
   final String logonAdapterClassName = "com.jalrolor.reports.queryengine.driverImpl.F";
   protected Class logonAdapterClass = null;
   final String jdbcLogonPropertiesName = "JDBC Logon Properties";
   /**
    * Placeholders that connection strings carry in place of real values. expandPlaceholders fills
    * the first case-insensitive match of each, and maskPassword writes the password token back in
    * place of a literal password.
    */
   static final String DATABASE_TOKEN = "{database}";
   static final String USER_ID_TOKEN = "{userid}";
   static final String PASSWORD_TOKEN = "{password}";
   static final String JDBC_DRIVER_KEY = "jdbc driver";
   static final String DSN_KEY = "dsn";
   static final String URL_KEY = "url";
   static final String DATA_SOURCE_KEY = "data source";
   static final String SERVER_KEY = "server";
   static final String DATABASE_KEY = "database";
   static final String USER_ID_KEY = "user id";
   static final String JNDI_USERNAME_KEY = "JNDI Username";
   static final String PASSWORD_KEY = "password";
   static final String JNDI_LOOKUP_PREFIX = "java:comp/env/jdbc/";
   static final String DATABASE_DLL_KEY = "DatabaseDll";
   static final String JDBC_CONNECTION_STRING_KEY = "JDBC Connection String";
   static final String CONNECTION_URL_KEY = "Connection URL";
   static final String JNDI_CONNECTION_STRING_KEY = "JNDI CONNECTION STRING";
   static final String INITIAL_CONTEXT_KEY = "INITIAL CONTEXT";
   static final String JNDI_DATA_SOURCE_NAME_KEY = "JNDI DATA SOURCE NAME";
   static final String JNDI_DATASOURCE_NAME_KEY = "JNDI DATASOURCE NAME";
   static final String CONNECTION_NAME_KEY = "Connection Name";
   static final String REPOSITORY_URI_KEY = "Repository URI";
   static final String CONNECTION_STRING_KEY = "Connection String";
   static final String PRE_QE_SERVER_TYPE_KEY = "PreQEServerType";
   static final String PRE_QE_SERVER_NAME_KEY = "PreQEServerName";
   static final String USE_JDBC_DSN_KEY = "Use JDBC DSN";
   static final String JDBC_DSN_LIST_KEY = "JDBC DSN List";
   static final String ORACLE_JDBC_PREFIX = "oracle.jdbc";
   static final String SQL_SERVER_DRIVER_CLASS = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
   static final String DATABASE_CONNECTION_INFO_KEY = "DatabaseConnectionInformation";
   static final int BUFFER_SIZE = 2048;
   static final String DEBUGGING_PROPERTY = "CrystalDebugging";
   static final String DEBUG_DSN_FILE_PROPERTY = "CrystalDebugDSNFile";
   /**
    * Static, so the driver.connect calls in logon and logonWithRetrieveMessagesUrl are serialized
    * across every instance of this class on this one object.
    */
   private static Integer connectLock = new Integer(0);

   /**
    * Factory entry point; it only forwards to the protected constructor.
    */
   public static QueryDriver create(QueryContext context) throws QueryEngineException2 {
      return new JdbcJndiDriver(context);
   }

   /**
    * Casts the context options to ConnectionOptions for BaseDriver, so a context with another
    * options type fails here with ClassCastException. No connection is made until logon.
    */
   protected JdbcJndiDriver(QueryContext context) {
      super((ConnectionOptions)context.getOptions());
      this.context = context;
   }

   /**
    * Instantiates the class named by driverName, which the caller must set first, either from the
    * logon properties or from the first token of a connection string. The class loader service is
    * tried before Class.forName, so classes visible only to that service are found. Reflective
    * failures become QueryEngineException2 carrying the class name, and an object that is not a
    * java.sql.Driver is rejected.
    */
   protected void loadDriver() throws QueryEngineException2 {
      try {
         this.driver = null;
         Class driverClass;
         try {
            driverClass = ClassLoaderService.getInstance().loadClass(this.driverName);
         } catch (ClassNotFoundException e) {
            driverClass = Class.forName(this.driverName);
         }

         // Class.newInstance needs a public no-argument constructor; a driver without one surfaces
         // below as InstantiationException or IllegalAccessException.
         Object driverObj = driverClass.newInstance();
         if (driverObj == null) {
            throw new QueryEngineException2(ErrorMessages.getDefault(), "JdbcDriverClassNotFound");
         }

         if (!(driverObj instanceof Driver)) {
            throw new QueryEngineException2(ErrorMessages.getDefault(), "WrongDriverClass");
         }

         this.driver = (Driver)driverObj;
      } catch (ClassNotFoundException e) {
         throw new QueryEngineException2(ErrorMessages.getDefault(), "JdbcDriverNotFound", this.driverName, e);
      } catch (IllegalAccessException e) {
         throw new QueryEngineException2(ErrorMessages.getDefault(), "JdbcDriverNotAccessible", this.driverName, e);
      } catch (InstantiationException e) {
         throw new QueryEngineException2(ErrorMessages.getDefault(), "JdbcDriverNotInstantiated", this.driverName, e);
      }
   }

   /**
    * Answers capability queries keyed by ColumnTypeCode. The listed codes get a fixed true or
    * false, code 16 gets a join-support mask and code 18 the identifier quote string, both read
    * from the live connection, code 17 gets a fixed number, and any other code gets null. Codes 16
    * and 18 need a ConnectionHolder handle and throw ServerInfoRequired on null.
    */
   public CrystalValue getDefaultFormulaValue(Object aHandle, ColumnTypeCode code) throws QueryEngineException2 {
      FormulaValue v = null;

      try {
         switch (code.getCode()) {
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
               v = BooleanValue.TRUE;
               break;
            case 10:
            case 11:
               v = BooleanValue.FALSE;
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
               v = BooleanValue.FALSE;
               break;
            case 16:
               if (aHandle == null) {
                  throw new QueryEngineException2(ErrorMessages.getDefault(), "ServerInfoRequired");
               }

               DatabaseMetaData meta = ((ConnectionHolder)aHandle).connection.getMetaData();
               // Bit 1 is set unconditionally, and each metadata answer adds bits. A driver that
               // supports outer joins but not full outer joins gives 1 | 6 = 7; adding full outer
               // join support gives 15.
               long joins = 1L;
               if (meta.supportsLimitedOuterJoins()) {
                  joins |= 2L;
               }

               if (meta.supportsOuterJoins()) {
                  joins |= 6L;
               }

               if (meta.supportsFullOuterJoins()) {
                  joins |= 8L;
               }

               v = NumberValue.fromLong(joins);
               break;
            case 17:
               v = NumberValue.fromLong(4095L);
               break;
            case 18:
               if (aHandle == null) {
                  throw new QueryEngineException2(ErrorMessages.getDefault(), "ServerInfoRequired");
               }

               String q = ((ConnectionHolder)aHandle).connection.getMetaData().getIdentifierQuoteString();
               v = StringValue.fromString(q);
               break;
            default:
               v = null;
         }
      } catch (SQLException e) {
         // On a metadata failure the assertion fires and v is returned as it stands. For codes 16
         // and 18 that is null, because the exception is raised before v is assigned.
         CrystalAssert.check(false);
      }

      return v;
   }

   public String getFormatName() {
      return "JDBC (JNDI)";
   }

   public String getServerName(Object aHandle) throws QueryEngineException2 {
      if (this.jndiName != null) {
         return this.jndiName;
      } else if (this.connectionUrl != null) {
         return this.connectionUrl;
      } else {
         if (this.connectionString != null) {
            int i = this.connectionString.indexOf("jdbc:");
            if (i != -1) {
               return this.connectionString.substring(i, this.connectionString.length());
            }

            return this.connectionString;
         } else {
            return "Server";
         }
      }
   }

   /**
    * Debug-only logon path in which a reflectively loaded resolver turns the spec's properties
    * into driver properties plus a filtered set holding the driver class, URL and password type.
    * The password is either spliced into the URL (type 1) or passed as a driver property (type 2).
    * After connecting, the driver name, URL, user and password are written into retSpec, which is
    * created here if the caller passed null.
    */
   public Object logonWithoutJndi(ConnectionSpec spec, ConnectionSpec retSpec, ConnectionCredentials credentials) throws QueryEngineException2, ConnectionException {
      if (logger.isInfoEnabled()) {
         logger.info("Logon: Connecting to database without using JNDI ...");
      }

      if (spec == null) {
         throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
      } else {
         try {
            ArrayList logProperties = new ArrayList();
            StringBuilder args = new StringBuilder();
            // Collects every non-password field as an upper-cased name/value pair and leaves the
            // last password value in args; when no password field exists, a trusted-connection
            // pair is added instead.
            this.extractLogonProperties(spec.properties, logProperties, args);
            String password = args.toString();
            Properties logonProperties = new Properties();
            Properties filteredProperties = new Properties();
            this.logonAdapterClass = Class.forName("com.jalrolor.reports.queryengine.driverImpl.F");
            ConnectionResolver resolver = (ConnectionResolver)this.logonAdapterClass.newInstance();
            // The resolver fills both Properties objects from the collected pairs; a false return
            // aborts before any driver is loaded.
            if (!resolver.resolve(logProperties, logonProperties, filteredProperties)) {
               throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
            }

            String logonUrl = "";
            String adapterPasswordType = "";
            Enumeration e = filteredProperties.propertyNames();

            // Keys are matched ignoring case and later duplicates overwrite earlier ones; the
            // driverName set here is the class loadDriver instantiates.
            while(e.hasMoreElements()) {
               String propName = e.nextElement().toString();
               if (propName.compareToIgnoreCase("jdbc driver") == 0) {
                  this.driverName = filteredProperties.getProperty(propName);
               } else if (propName.compareToIgnoreCase("url") == 0) {
                  logonUrl = filteredProperties.getProperty(propName);
               } else if (propName.compareToIgnoreCase("password type") == 0) {
                  adapterPasswordType = filteredProperties.getProperty(propName);
               }
            }

            // The password type must be a numeric string. Value 1 replaces the first {password}
            // token in the URL, 2 adds a password property, and any other value passes the
            // password neither way.
            Integer adapterPasswordTypeInt = new Integer(adapterPasswordType);
            if (adapterPasswordTypeInt.intValue() == 1) {
               logonUrl = this.substitutePassword(logonUrl, password);
            } else if (adapterPasswordTypeInt.intValue() == 2 && password != null) {
               logonProperties.setProperty("password", password);
            }

            this.loadDriver();
            ConnectionHolder aConnectionHolder = new ConnectionHolder();

            try {
               // A SQLException from the driver is reported as InvalidArgumentException rather
               // than as a logon failure. A driver that declines the URL returns null, which is
               // handled just below.
               aConnectionHolder.connection = this.driver.connect(logonUrl, logonProperties);
            } catch (SQLException connectError) {
               throw new InvalidArgumentException(connectError);
            }

            if (aConnectionHolder.connection == null) {
               throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
            } else {
               if (retSpec == null) {
                  retSpec = new ConnectionSpec();
                  retSpec.properties = new ConnectionPropertyList(false);
               }

               filteredProperties.setProperty("password", password);

               try {
                  DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
                  if (dbm == null) {
                     throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
                  } else {
                     // driverName switches here from the class name to the metadata driver name,
                     // which the vendor checks elsewhere compare against. addProperty skips empty
                     // or null values, such as a missing user name.
                     this.driverName = dbm.getDriverName();
                     this.addProperty("jdbc driver", this.driverName, retSpec);
                     this.addProperty("url", dbm.getURL(), retSpec);
                     this.addProperty("user id", dbm.getUserName(), retSpec);
                     this.addProperty("password", password, retSpec);
                     return aConnectionHolder;
                  }
               } catch (SQLException metaDataError) {
                  throw new InvalidArgumentException(metaDataError);
               }
            }
         } catch (ClassNotFoundException e) {
            throw new QueryEngineException2(ErrorMessages.getDefault(), "LogonAdapterNotFound", "com.jalrolor.reports.queryengine.driverImpl.F", e);
         } catch (IllegalAccessException e) {
            throw new QueryEngineException2(ErrorMessages.getDefault(), "LogonAdapterNotAccessible", "com.jalrolor.reports.queryengine.driverImpl.F", e);
         } catch (InstantiationException e) {
            throw new QueryEngineException2(ErrorMessages.getDefault(), "LogonAdapterNotInstantiated", "com.jalrolor.reports.queryengine.driverImpl.F", e);
         }
      }
   }

   /**
    * Looks up dsnName in a debugging text file of name==value lines and returns the value as a
    * connection string. Lines starting with //, # or [ and lines without "==" are ignored; names
    * match ignoring case and the first match wins. Without a match, the last server line whose key
    * contains "weblogic" gives a provider URL for a JNDI lookup of dsnName. Any I/O, naming or
    * close failure yields null instead of an exception.
    */
   private Object readDsnFileEntry(String dsnName, String dsnFileName) {
      Object aJNDIObject = null;
      String aWebSphereServer = null;
      String aWebLogicServer = null;
      File datasourceFile = null;
      BufferedReader br = null;
      FileInputStream fis = null;
      InputStreamReader isr = null;

      try {
         datasourceFile = new File(dsnFileName);
         if (datasourceFile.exists()) {
            fis = new FileInputStream(datasourceFile);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String datasourceLine = br.readLine();

            while(datasourceLine != null) {
               if (datasourceLine.startsWith("//") || datasourceLine.startsWith("#") || datasourceLine.startsWith("[") || datasourceLine.indexOf("==") == -1) {
                  datasourceLine = br.readLine();
                  continue;
               }

               String[] entTokens = StringUtil2.split(datasourceLine, "==");
               // Server lines are remembered while scanning; for each kind, the last one read
               // before the end of the file or before the match is the one that counts.
               if (entTokens[0] != null && entTokens[0].toLowerCase(Locale.ENGLISH).indexOf("websphere") != -1) {
                  aWebSphereServer = entTokens[1];
               }

               if (entTokens[0] != null && entTokens[0].toLowerCase(Locale.ENGLISH).indexOf("weblogic") != -1) {
                  aWebLogicServer = entTokens[1];
               }

               if (entTokens[0] != null && entTokens[0].equalsIgnoreCase(dsnName)) {
                  aJNDIObject = entTokens[1];
                  if (logger.isInfoEnabled()) {
                     logger.info("Logon: Connecting to database using JDBC connection from DSN file DSN Name=" + entTokens[0] + "...");
                  }
                  break;
               }

               datasourceLine = br.readLine();
            }

            if (aJNDIObject == null) {
               if (aWebSphereServer != null) {
                  aJNDIObject = null;
               }

               // no matching entry: look the name up on the WebLogic server named in the file
               if (aWebLogicServer != null) {
                  InitialContext aContext = null;
                  Hashtable h = new Hashtable();
                  h.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
                  // The provider URL is the value of the remembered server line. The context
                  // factory class is named explicitly, so this branch needs that factory on the
                  // classpath and otherwise returns null.
                  h.put("java.naming.provider.url", aWebLogicServer);

                  try {
                     aContext = new InitialContext(h);
                  } catch (NamingException e) {
                     aContext = null;
                  }

                  if (aContext == null) {
                     return null;
                  }

                  try {
                     aJNDIObject = aContext.lookup(dsnName);
                     if (logger.isInfoEnabled()) {
                        logger.info("Logon: Connecting to database using WebLogic JNDI server on " + aWebLogicServer + "...");
                     }
                  } catch (NamingException e) {
                     aJNDIObject = null;
                  }

                  try {
                     // A failure to close the context also discards the object already found.
                     aContext.close();
                  } catch (Exception e) {
                     aJNDIObject = null;
                  }
               }
            }
         } else {
            aJNDIObject = null;
         }
      } catch (Exception e) {
         aJNDIObject = null;
      } finally {
         // Readers are closed innermost first; an exception while closing also turns the result
         // into null, even after a successful match.
         try {
            if (br != null) {
               br.close();
            }

            if (isr != null) {
               isr.close();
            }

            if (fis != null) {
               fis.close();
            }

            if (datasourceFile != null) {
               datasourceFile = null;
            }
         } catch (Exception e) {
            aJNDIObject = null;
         }
      }

      return aJNDIObject;
   }

   /**
    * Retry path for drivers whose name contains DB2. When the URL carries a
    * RETRIEVEMESSAGESFROMSERVERONGETMESSAGE setting in any case, that setting is removed and the
    * connection is tried again with the same properties. It returns null when the marker is
    * absent, so the caller goes on classifying the error; on success it records the metadata
    * driver name and the return parameters the way logon does.
    */
   private ConnectionHolder logonWithRetrieveMessagesUrl(String connectUrl, ConnectionHolder aConnectionHolder, ConnectionSpec spec, ConnectionSpec retSpec, JdbcJndiDriver.ConnectionProperties connectionPropertiesObj, Properties connectProperites, String databaseDll) throws SQLException, QueryEngineException2 {
      if (connectUrl.toUpperCase(Locale.ENGLISH).indexOf("RETRIEVEMESSAGESFROMSERVERONGETMESSAGE") >= 0) {
         String newURL = "";
         // The URL is split on ':' and only the first token containing the marker is blanked, so
         // everything in that colon-delimited segment, including any ';'-joined settings after it,
         // is dropped.
         String[] urlTokens = connectUrl.split(":");

         int i;
         for(i = 0; i < urlTokens.length; ++i) {
            if (urlTokens[i].toUpperCase(Locale.ENGLISH).indexOf("RETRIEVEMESSAGESFROMSERVERONGETMESSAGE") >= 0) {
               urlTokens[i] = "";
               break;
            }
         }

         // Kept tokens are rejoined with ':'. No ':' is added while the result is still empty, and
         // none is added after the token at index length - 2.
         for(i = 0; i < urlTokens.length; ++i) {
            if (!urlTokens[i].equals("")) {
               newURL = newURL + urlTokens[i];
            }

            if (i != urlTokens.length - 2 && !newURL.equals("")) {
               newURL = newURL + ":";
            }
         }

         // Connects under the static lock shared with logon, which serializes driver.connect
         // across instances.
         synchronized(connectLock) {
            aConnectionHolder.connection = this.driver.connect(newURL, connectProperites);
            if (logger.isEnabledFor(Priority.DEBUG)) {
               logger.log(Priority.DEBUG, "logged on with url ");
            }
         }

         if (aConnectionHolder.connection == null) {
            throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
         } else {
            DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
            if (dbm == null) {
               throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
            } else {
               this.driverName = dbm.getDriverName();
               // retSpec must be non-null here, because the copied and masked parameters are added
               // to its properties.
               this.populateConnectionParameters(spec.properties, connectionPropertiesObj, databaseDll, retSpec.properties);
               if (logger.isInfoEnabled()) {
                  logger.info("Connection Opened " + this.maskPassword(this.connectionString, true));
               }

               return aConnectionHolder;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Finds a connection source in a fixed order and connects; the first non-null source wins. The
    * order is: the JDBC connection string when the database DLL is crdb_jdbc.dll, a debugging DSN
    * file entry, the connection string under AlwaysJDBC, a JNDI lookup, a
    * DatabaseConnectionInformation configuration entry, and finally the connection string under
    * FallBackFromJNDIToJDBC. A DataSource is asked for a connection; a String is parsed as a
    * delimited driver-and-URL string and opened through the loaded java.sql.Driver. retSpec must
    * be non-null.
    */
   public Object logon(ConnectionSpec inSpec, ConnectionSpec retSpec, ConnectionCredentials credentials) throws QueryEngineException2, ConnectionException {
      if (inSpec == null) {
         throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
      } else {
         try {
            // Boolean.getBoolean reads the CrystalDebugging system property. Only when it is true
            // are the DSN file and the logonWithoutJndi route used, and an empty
            // CrystalDebugDSNFile value is then treated as unset.
            boolean bQueryDriver = Boolean.getBoolean("CrystalDebugging");
            String DSNFileName = System.getProperty("CrystalDebugDSNFile");
            if (bQueryDriver && DSNFileName != null && DSNFileName.length() < 1) {
               DSNFileName = null;
            }

            List propertiesList = new ArrayList();
            StringBuilder passwordBuilder = new StringBuilder();
            // Splits the spec into upper-cased name/value pairs and the password.
            // ConnectionProperties then classifies the pairs and may build a !class!url connection
            // string from DATABASE CLASS NAME and Connection URL. An oracle.jdbc class whose URL
            // buildOracleUrl cannot rewrite makes it invalid.
            this.extractLogonProperties(inSpec.properties, propertiesList, passwordBuilder);
            String password = passwordBuilder.toString();
            JdbcJndiDriver.ConnectionProperties connectionPropertiesobj = new JdbcJndiDriver.ConnectionProperties(propertiesList);
            if (!connectionPropertiesobj.valid) {
               throw new QueryEngineException2(ErrorMessages.getDefault(), "InvalidURLOrClassName");
            }

            this.jndiName = connectionPropertiesobj.jndiName;
            String logonDatabaseName = connectionPropertiesobj.databaseName;
            String logonUserID = connectionPropertiesobj.userId;
            String connectionStringJDBC = null;
            // With Use JDBC DSN on, the connection string is held back from the crdb_jdbc.dll
            // shortcut below, so the DSN name is looked up first.
            if (!connectionPropertiesobj.useJdbcDsn) {
               connectionStringJDBC = connectionPropertiesobj.connectionString;
            }

            String initialContext = connectionPropertiesobj.initialContext;
            String databaseDll = this.context.getDatabaseDll();
            int connectFallBackToJDBC = 0;
            int connectAlwaysJDBC = 0;
            // The fallback option is read only when a JDBC DSN is in use and a connection string
            // also exists. Otherwise both flags stay 0.
            if (connectionPropertiesobj.useJdbcDsn && connectionPropertiesobj.connectionString != null && connectionPropertiesobj.connectionString.length() != 0) {
               if (logger.isEnabledFor(Priority.DEBUG)) {
                  logger.log(Priority.DEBUG, "has both jndi Name and connection String, reading fallback configuration");
               }

               // The option defaults to AlwaysJNDI; any value other than the two compared here
               // leaves both flags at 0.
               String option = ConfigurationService.getInstance().getConfiguration().getString("JNDIToJDBCFallBackOption", "AlwaysJNDI");
               if (option.compareToIgnoreCase("FallBackFromJNDIToJDBC") == 0) {
                  connectFallBackToJDBC = 1;
               } else if (option.compareToIgnoreCase("AlwaysJDBC") == 0) {
                  connectAlwaysJDBC = 1;
               }

               if (logger.isEnabledFor(Priority.DEBUG)) {
                  logger.log(Priority.DEBUG, "logon fallback configuration is " + option);
               }
            }

            ConnectionHolder aConnectionHolder = new ConnectionHolder();
            aConnectionHolder.connection = null;
            // connectionStringIni marks a string that came from the configuration file;
            // incorrectURL is derived from it below.
            int connectionStringIni = 0;
            boolean incorrectURL = false;
            Object aJNDIObject = null;
            // For the crdb_jdbc.dll database the connection string is used directly, and no lookup
            // happens unless the string is empty or held back.
            if (databaseDll != null && databaseDll.compareToIgnoreCase("crdb_jdbc.dll") == 0) {
               if (connectionStringJDBC != null && connectionStringJDBC.length() == 0) {
                  connectionStringJDBC = null;
               }

               aJNDIObject = connectionStringJDBC;
            }

            // For crdb_query.dll, a non-empty Repository URI raises NoCommandInRepository before
            // any connection is attempted; an empty URI value is ignored.
            if (databaseDll != null && databaseDll.compareToIgnoreCase("crdb_query.dll") == 0) {
               for (ConnectionProperty p : (List<ConnectionProperty>)propertiesList) {
                  if (p.name.compareToIgnoreCase("Repository URI") == 0 && p.value != null && p.value.length() > 0) {
                     throw new QueryEngineException2(ErrorMessages.getDefault(), "NoCommandInRepository");
                  }
               }
            }

            // The debug DSN file is searched with the JNDI name, which is the JDBC DSN list value
            // when one was given with Use JDBC DSN.
            if (aJNDIObject == null && bQueryDriver && DSNFileName != null) {
               aJNDIObject = this.readDsnFileEntry(this.jndiName, DSNFileName);
            }

            // Under AlwaysJDBC the connection string is used and the JNDI lookup below is
            // bypassed.
            if (aJNDIObject == null && connectAlwaysJDBC != 0 && connectionPropertiesobj.connectionString != null) {
               if (logger.isEnabledFor(Priority.DEBUG)) {
                  logger.log(Priority.DEBUG, "alwaysJDBC using connection string ");
               }

               aJNDIObject = connectionPropertiesobj.connectionString;
            }

            if (aJNDIObject == null) {
               if (connectAlwaysJDBC != 0) {
                  if (logger.isEnabledFor(Priority.ERROR)) {
                     logger.log(Priority.ERROR, "AlwaysJDBC logon config for an JNDI report " + this.jndiName);
                  }

                  throw new LogonException("InvalidFallBackConfigurationForJNDIReport");
               }

               if (logger.isEnabledFor(Priority.DEBUG)) {
                  logger.log(Priority.DEBUG, "looking for JNDI within appServer " + this.jndiName);
               }

               // Without a JNDI name there is nothing to look up. The debug switch sends the call
               // to logonWithoutJndi; otherwise logon fails.
               if (this.jndiName == null) {
                  if (bQueryDriver) {
                     return this.logonWithoutJndi(inSpec, retSpec, credentials);
                  }

                  throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
               }

               // A failure to create the initial context is logged, and the code goes on to the
               // configuration lookup instead of aborting.
               InitialContext aContext = null;
               try {
                  aContext = new InitialContext();
               } catch (Throwable e) {
                  logger.error("[JLin]", e);
               }

               if (aContext != null) {
                  try {
                     // INITIAL CONTEXT is joined as a plain prefix, so it must carry its own
                     // trailing separator; the prefix "java:comp/env/" with the name "Sales" looks
                     // up "java:comp/env/Sales".
                     if (initialContext != null) {
                        aJNDIObject = aContext.lookup(initialContext + this.jndiName);
                     } else {
                        aJNDIObject = aContext.lookup(this.jndiName);
                     }
                  } catch (Throwable e) {
                     logger.error("[JLin]", e);
                  }

                  // The second attempt adds the environment prefix, so the name "Sales" becomes
                  // "java:comp/env/jdbc/Sales".
                  if (aJNDIObject == null) {
                     try {
                        aJNDIObject = aContext.lookup("java:comp/env/jdbc/" + this.jndiName);
                     } catch (Throwable e) {
                        logger.error("[JLin]", e);
                     }
                  }

                  try {
                     aContext.close();
                  } catch (Exception e) {
                     throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
                  }
               }

               try {
                  if (aJNDIObject == null) {
                     if (logger.isEnabledFor(Priority.DEBUG)) {
                        logger.log(Priority.DEBUG, "looking for JNDI with config file " + this.jndiName);
                     }

                     // Scans the configuration entries
                     // DatabaseConnectionInformation.Connection(i). The first entry whose name
                     // attribute equals the JNDI name, ignoring case, supplies its text as a
                     // connection string. Errors while reading the configuration are logged and
                     // leave the object null.
                     String progPath = "DatabaseConnectionInformation";
                     ConfigNode aConfigNode = ConfigurationService.getInstance().getConfiguration();
                     int numConnections = aConfigNode.getList(progPath + ".Connection").size();

                     for(int i = 0; i < numConnections; ++i) {
                        String par = progPath + ".Connection(" + i + ")";
                        String prop = aConfigNode.getString(par + "[@name]");
                        if (this.jndiName.compareToIgnoreCase(prop) == 0) {
                           aJNDIObject = aConfigNode.getString(par);
                           connectionStringIni = 1;
                           break;
                        }
                     }
                  }
               } catch (Throwable e) {
                  logger.error("[JLin]", e);
               }

               // With FallBackFromJNDIToJDBC, a failed lookup uses the report's connection string.
               // With AlwaysJNDI, or when no option was read, it fails.
               if (aJNDIObject == null) {
                  // Order matters here: the debug route comes first, a missing connection string
                  // then gives a plain JNDINameNotFound, and only after that does the fallback
                  // option decide.
                  if (bQueryDriver) {
                     return this.logonWithoutJndi(inSpec, retSpec, credentials);
                  }

                  if (connectionPropertiesobj.connectionString == null) {
                     throw new QueryEngineException2(ErrorMessages.getDefault(), "JNDINameNotFound", this.jndiName);
                  }

                  if (connectFallBackToJDBC != 0) {
                     if (logger.isEnabledFor(Priority.DEBUG)) {
                        logger.log(Priority.DEBUG, "JNDITOJDBC fall back, cant find JNDI source using connectionstring ");
                     }

                     aJNDIObject = connectionPropertiesobj.connectionString;
                  } else {
                     if (logger.isEnabledFor(Priority.DEBUG)) {
                        logger.log(Priority.DEBUG, "alwaysJNDI, cant find JNDI source ");
                     }

                     throw new QueryEngineException2(ErrorMessages.getDefault(), "JNDINameNotFound", this.jndiName);
                  }
               }
            }

            // A DataSource is asked for a connection through DataSourceConnector. A SQLException
            // is reported as an invalid argument, and any other failure or a null connection as an
            // unsupported JNDI object.
            if (aJNDIObject instanceof DataSource) {
               try {
                  aConnectionHolder.connection = DataSourceConnector.getConnection(aJNDIObject);
                  if (logger.isEnabledFor(Priority.DEBUG)) {
                     logger.log(Priority.DEBUG, "loggon with JNDI DataSource " + this.jndiName);
                  }
               } catch (SQLException e) {
                  throw new InvalidArgumentException(e);
               } catch (Exception e) {
                  throw new QueryEngineException2(ErrorMessages.getDefault(), "UnsupportedJNDIObject", this.jndiName);
               }

               if (aConnectionHolder.connection == null) {
                  throw new QueryEngineException2(ErrorMessages.getDefault(), "UnsupportedJNDIObject", this.jndiName);
               }
            }

            // A String source, whether it came from the connection string, the DSN file, JNDI or
            // the configuration, is parsed by expandConnectionString. That call also sets
            // driverName to the first token and fills connectProperites from the key=value tokens.
            if (aJNDIObject instanceof String) {
               if (logger.isEnabledFor(Priority.DEBUG)) {
                  logger.log(Priority.DEBUG, "trying to logon with JDBC connection string");
               }

               String incomingURL = (String)aJNDIObject;
               Properties connectProperites = new Properties();
               String connectUrl = this.expandConnectionString(incomingURL, logonDatabaseName, logonUserID, password, connectProperites);
               // User and password go in as driver properties when the raw string names no
               // oracle.jdbc class and holds neither a {password} or {userid} placeholder nor a
               // literal user= or password= setting. A null user id is left out; the password,
               // which may be empty, is put in either way.
               if (incomingURL.indexOf("oracle.jdbc") == -1 && incomingURL.indexOf("{password}") == -1 && incomingURL.indexOf("{userid}") == -1 && incomingURL.toLowerCase(Locale.ENGLISH).indexOf("user=") == -1 && incomingURL.toLowerCase(Locale.ENGLISH).indexOf("password=") == -1) {
                  if (logonUserID != null) {
                     connectProperites.put("user", logonUserID);
                  }

                  connectProperites.put("password", password);
               }

               if (connectionStringIni != 0 && (incomingURL.toLowerCase(Locale.ENGLISH).indexOf("user=") > 0 && incomingURL.indexOf("{userid}") == -1 || incomingURL.toLowerCase(Locale.ENGLISH).indexOf("password=") > 0 && incomingURL.indexOf("{password}") == -1)) {
                  incorrectURL = true;
               }

               // connectedDriverName keeps the class name taken from the string, because
               // driverName is replaced by the metadata name after connecting.
               this.connectedDriverName = this.driverName;
               if (this.driverName == null || connectUrl == null) {
                  throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
               }

               this.loadDriver();

               try {
                  synchronized(connectLock) {
                     // Connects under the static lock. A null return, meaning the driver did not
                     // accept the URL, is checked after the try.
                     aConnectionHolder.connection = this.driver.connect(connectUrl, connectProperites);
                     if (logger.isEnabledFor(Priority.DEBUG)) {
                        logger.log(Priority.DEBUG, "logged on with url ");
                     }
                  }
               } catch (SQLException e) {
                  // Classifies the SQLException by substrings of the driver class name and by
                  // vendor error codes or SQL states. A match is rethrown as LogonException.
                  // Otherwise a configuration-sourced string with embedded credentials gives
                  // IncorrectConnectionStringInConfigFile, and anything else gives
                  // InvalidArgumentException.
                  int errorCode = e.getErrorCode();
                  String sqlState = e.getSQLState();
                  String errorMessage = e.getMessage();
                  boolean userCancelledLogon = false;
                  if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") >= 0) {
                     if (errorCode == 17002 || errorCode == 17067) {
                        userCancelledLogon = true;
                     }
                  } else if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SQLSERVER") < 0 && this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SQL SERVER") < 0) {
                     if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("MYSQL") >= 0) {
                        if (errorCode == 1049) {
                           userCancelledLogon = true;
                        } else if (sqlState != null && sqlState.compareToIgnoreCase("08S01") == 0) {
                           userCancelledLogon = true;
                        }
                     } else if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("DB2") >= 0) {
                        try {
                           // For DB2 names, a URL carrying the retrieve-messages setting is tried
                           // again without it; a non-null holder from that retry is a successful
                           // logon and is returned at once.
                           ConnectionHolder tempConnectionHolder = this.logonWithRetrieveMessagesUrl(connectUrl, aConnectionHolder, inSpec, retSpec, connectionPropertiesobj, connectProperites, databaseDll);
                           if (tempConnectionHolder != null) {
                              return tempConnectionHolder;
                           }
                        } catch (SQLException e2) {
                           errorCode = e.getErrorCode();
                           sqlState = e.getSQLState();
                           errorMessage = e.getMessage();
                           userCancelledLogon = false;
                        }

                        if (errorCode == -1001) {
                           userCancelledLogon = true;
                        } else if (sqlState != null && sqlState.compareToIgnoreCase("08004") == 0) {
                           userCancelledLogon = true;
                        } else if (errorMessage != null && (errorMessage.toUpperCase(Locale.ENGLISH).indexOf("UNKNOWN SERVER") >= 0 || errorMessage.toUpperCase(Locale.ENGLISH).indexOf("IO EXCEPTION OPENING SOCKET") >= 0)) {
                           userCancelledLogon = true;
                        }
                     } else if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SYBASE") >= 0 && sqlState != null && (sqlState.compareToIgnoreCase("JZ006") == 0 || sqlState.compareToIgnoreCase("JZ0D5") == 0)) {
                        userCancelledLogon = true;
                     }
                  } else if (errorCode != 4060 && errorCode != 17142) {
                     if (sqlState != null && (sqlState.compareToIgnoreCase("08001") == 0 || sqlState.compareToIgnoreCase("08004") == 0)) {
                        userCancelledLogon = true;
                     }
                  } else {
                     userCancelledLogon = true;
                  }

                  if (userCancelledLogon) {
                     throw new LogonException(e);
                  }

                  if (incorrectURL) {
                     throw new LogonException("IncorrectConnectionStringInConfigFile");
                  }

                  throw new InvalidArgumentException(e);
               } catch (Throwable e) {
                  // Catches only non-SQL failures raised by connect. Exceptions thrown inside the
                  // SQLException handler above are not caught by this sibling clause and propagate
                  // unchanged.
                  throw new QueryEngineException2(ErrorMessages.getDefault(), "LogonError", e.getLocalizedMessage());
               }

               if (aConnectionHolder.connection == null) {
                  throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
               }

               // Apache Derby connections are set to holdability 1
               // (ResultSet.HOLD_CURSORS_OVER_COMMIT), which keeps open result sets across
               // commits.
               if (aConnectionHolder.connection.getMetaData().getDatabaseProductName().startsWith("Apache Derby")) {
                  aConnectionHolder.connection.setHoldability(1);
               }
            }

            // Reached without a connection when the source was neither a DataSource nor a String,
            // for example some other object bound in JNDI.
            if (aConnectionHolder.connection == null) {
               throw new QueryEngineException2(ErrorMessages.getDefault(), "UnsupportedJNDIObject", this.jndiName);
            }

            DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
            if (dbm == null) {
               throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
            } else {
               // From here driverName holds the metadata driver name. executeStatement compares it
               // exactly against "Oracle JDBC driver", and other methods test it by substring.
               this.driverName = dbm.getDriverName();
               this.populateConnectionParameters(inSpec.properties, connectionPropertiesobj, databaseDll, retSpec.properties);
               if (logger.isInfoEnabled()) {
                  logger.info("Connection Opened " + this.maskPassword(this.connectionString, true));
               }

               return aConnectionHolder;
            }
         } catch (SQLException e) {
            // SQLExceptions not handled earlier, such as metadata failures after connecting, are
            // wrapped as DriverException.
            throw new DriverException(e);
         }
      }
   }

   /**
    * Closes the wrapped Connection and ignores a null handle. The handle must be the
    * ConnectionHolder returned by logon or logonWithoutJndi.
    */
   public void logoff(Object connectionHandle) throws QueryEngineException2 {
      if (connectionHandle == null) {
         return;
      }

      try {
         ConnectionHolder aHolder = (ConnectionHolder)connectionHandle;
         aHolder.connection.close();
         if (logger.isInfoEnabled()) {
            logger.info("Connection Closed " + this.maskPassword(this.connectionString, true));
         }

      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Copies the input connection parameters into outList for the caller. Masked values are
    * unmasked, Connection String and PreQEServerType are dropped, and JDBC Connection String and
    * Connection URL are replaced by masked forms that also update the connectionString and
    * connectionUrl fields. For crdb_jdbc.dll, PreQEServerName is not copied; its trimmed value
    * later replaces the connection-name parameter's value or becomes a new server parameter.
    */
   private void populateConnectionParameters(FieldCollection inList, JdbcJndiDriver.ConnectionProperties connectionPropertiesobj, String databaseDll, FieldCollection outList) throws QueryEngineException2 {
      boolean addJDBCConnectionProperty = false;
      String preQEServerName = null;
      ConnectionParameter connectionNameParameter = null;
      boolean nativeDriver = databaseDll != null && databaseDll.compareToIgnoreCase("crdb_jdbc.dll") == 0;
      int numProperties = inList.size();

      for(int i = 0; i < numProperties; ++i) {
         ConnectionParameter aParam = (ConnectionParameter)inList.get(i);
         String propertyName = aParam.getName();
         if (propertyName.compareToIgnoreCase("Connection String") != 0 && propertyName.compareToIgnoreCase("PreQEServerType") != 0) {
            CrystalValue value;
            if (aParam.isMasked()) {
               value = aParam.getUnmaskedValue();
            } else {
               value = aParam.getValue();
            }

            // Applies only to crdb_jdbc.dll. The trimming removes the first two characters and the
            // last one of the value's string form, as extractLogonProperties does; a string form
            // of two characters or fewer is kept whole.
            if (nativeDriver && propertyName.compareToIgnoreCase("PreQEServerName") == 0) {
               preQEServerName = value.toString();
               if (preQEServerName.length() > 2) {
                  preQEServerName = preQEServerName.substring(2, preQEServerName.length() - 1);
               }
            } else {
               ConnectionParameter newParam = new ConnectionParameter(this.environment);
               // Connection Name and the two JNDI data source names take precedence and replace
               // any earlier choice, while data source, server and dsn are picked only while
               // nothing has been chosen yet.
               if (propertyName.compareToIgnoreCase("Connection Name") == 0 || propertyName.compareToIgnoreCase("JNDI DATA SOURCE NAME") == 0 || propertyName.compareToIgnoreCase("JNDI DATASOURCE NAME") == 0) {
                  connectionNameParameter = newParam;
               }

               if (connectionNameParameter == null && (propertyName.compareToIgnoreCase("data source") == 0 || propertyName.compareToIgnoreCase("server") == 0 || propertyName.compareToIgnoreCase("dsn") == 0)) {
                  connectionNameParameter = newParam;
               }

               newParam.setName(propertyName);
               newParam.setValueType(aParam.getValueType());
               newParam.setDisplayName(aParam.getDisplayName());
               if (propertyName.compareToIgnoreCase("JDBC Connection String") == 0) {
                  // The value written back is the connection string from ConnectionProperties,
                  // which may have been built there from the class name and URL. It passes through
                  // maskPassword with the user part masked too, and null becomes an empty string.
                  this.connectionString = this.maskPassword(connectionPropertiesobj.connectionString, true);
                  if (this.connectionString == null) {
                     this.connectionString = "";
                  }

                  value = StringValue.fromString(this.connectionString);
                  addJDBCConnectionProperty = true;
               } else if (propertyName.compareToIgnoreCase("Connection URL") == 0) {
                  // With false passed, an oracle URL loses its login part entirely, so
                  // "jdbc:oracle:thin:u/p@h:1521:s" becomes "jdbc:oracle:thin:@h:1521:s".
                  this.connectionUrl = this.maskPassword(connectionPropertiesobj.connectionUrl, false);
                  value = StringValue.fromString(this.connectionUrl);
               }

               newParam.setValue(value);
               newParam.setAttributes(aParam.getAttributes());
               outList.add(newParam);
            }
         }
      }

      // For crdb_jdbc.dll, adds a JDBC Connection String entry when the input had none, a
      // connection string exists and Use JDBC DSN is off, so the masked string still reaches the
      // caller.
      if (!addJDBCConnectionProperty && !connectionPropertiesobj.useJdbcDsn && nativeDriver && connectionPropertiesobj.connectionString != null && connectionPropertiesobj.connectionString.length() > 0) {
         ConnectionParameter connectionStringParameter = new ConnectionParameter(this.environment);
         connectionStringParameter.setName("JDBC Connection String");
         connectionStringParameter.setValueType(ValueType.string);
         connectionStringParameter.setDisplayName("JDBC Connection String");
         this.connectionString = this.maskPassword(connectionPropertiesobj.connectionString, true);
         connectionStringParameter.setValue(StringValue.fromString(this.connectionString));
         outList.add(connectionStringParameter);
      }

      // A connection-name parameter already in outList is swapped for a copy carrying the trimmed
      // PreQEServerName value; without one, a new server parameter carries that value.
      if (preQEServerName != null && connectionNameParameter != null) {
         outList.remove(connectionNameParameter);
         ConnectionParameter newConnectionName = new ConnectionParameter(this.environment);
         newConnectionName.setName(connectionNameParameter.getName());
         newConnectionName.setValueType(ValueType.string);
         newConnectionName.setDisplayName(connectionNameParameter.getDisplayName());
         newConnectionName.setValue(StringValue.fromString(preQEServerName));
         newConnectionName.setAttributes(connectionNameParameter.getAttributes());
         outList.add(newConnectionName);
      } else if (preQEServerName != null) {
         ConnectionParameter attributeParameter = new ConnectionParameter(this.environment);
         attributeParameter.setName("server");
         attributeParameter.setValueType(ValueType.string);
         attributeParameter.setDisplayName("server");
         attributeParameter.setValue(StringValue.fromString(preQEServerName));
         outList.add(attributeParameter);
      }

   }

   private String buildOracleUrl(String urlIn, boolean bIncludePassword) {
      if (urlIn != null && urlIn.length() != 0) {
         String loginString = "";
         if (bIncludePassword) {
            loginString = "{userid}/{password}";
         }

         String prefix = "jdbc:oracle:thin:";
         int startIndex = urlIn.indexOf(prefix);
         // Because the last '@' is used, any earlier '@' in the login part falls inside the
         // replaced span.
         int endIndex = urlIn.lastIndexOf(64);
         if (startIndex == -1) {
            prefix = "jdbc:oracle:oci:";
            startIndex = urlIn.indexOf(prefix);
         }

         String newURL = "";
         if (startIndex != -1 && endIndex != -1) {
            newURL = urlIn.substring(0, startIndex) + prefix + loginString + urlIn.substring(endIndex, urlIn.length());
         }

         return newURL;
      } else {
         return "";
      }
   }

   private String maskPassword(String urlIn, boolean bIncludeUser) {
      if (urlIn != null && urlIn.length() != 0) {
         if (urlIn.toLowerCase(Locale.ENGLISH).indexOf("jdbc:oracle") >= 0) {
            urlIn = this.buildOracleUrl(urlIn, bIncludeUser);
         }

         String[] strFind = new String[]{"password=", "pwd="};
         int indexFind = -1;
         String newURL = urlIn.toLowerCase(Locale.ENGLISH);
         int length = urlIn.length();

         // For each key only the first qualifying occurrence is used, and it moves the cut only if
         // it lies before the cut found so far, so whichever key occurs earlier wins.
         for(int i = 0; i < strFind.length; ++i) {
            int nextIndex = 0;

            while(nextIndex != -1) {
               nextIndex = newURL.indexOf(strFind[i], nextIndex);
               if (nextIndex == -1) {
                  continue;
               }

               int nextNextIndex = nextIndex + strFind[i].length();
               if (!newURL.substring(nextNextIndex).startsWith("{password}") && length > nextIndex) {
                  length = nextIndex;
                  indexFind = i;
                  break;
               }

               ++nextIndex;
            }
         }

         // Positions come from the lower-cased copy but the cut is taken from the original text,
         // which keeps the caller's casing. This relies on Locale.ENGLISH lower-casing leaving the
         // length unchanged, as it does for ASCII text.
         newURL = urlIn.substring(0, length);
         if (indexFind != -1) {
            newURL = newURL + strFind[indexFind] + "{password}";
         }

         return newURL;
      } else {
         return urlIn;
      }
   }

   /**
    * Lists tables and, when requested and supported, procedures for the scope's schema pattern,
    * turning each metadata row into a TableDescriptor whose qualified name is built from catalog,
    * schema and name. createProcedureInfo drops procedures reported as returning no result. Null
    * metadata yields an empty list, and SQL errors become DriverException.
    */
   public List getTables(Object connectionHandle, JoinInfo scope, JoinOptions options, boolean bQueryDriver) throws QueryEngineException2 {
      try {
         ConnectionHolder aConnectionHolder = (ConnectionHolder)connectionHandle;
         List tableList = new ArrayList();
         DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
         if (dbm == null) {
            return tableList;
         } else {
            String[] tableForm = this.getTableTypes(scope);
            // getTableTypes in BaseDriver may return null, which asks getTables for every type, or
            // an empty array, which skips the table query and leaves only procedures.
            if (tableForm == null || tableForm.length > 0) {
               ResultSet rs = dbm.getTables(null, scope.schemaPattern, null, tableForm);

               while(rs.next()) {
                  TableDescriptor aTableDescriptor = this.createProcedureInfo(dbm, rs, false);
                  if (aTableDescriptor != null) {
                     tableList.add(aTableDescriptor);
                  }
               }

               rs.close();
            }

            // Procedures are listed after the tables, and only when the scope asks for them and
            // the database supports stored procedures.
            if (scope.includeProcedures && dbm.supportsStoredProcedures()) {
               ResultSet prs = dbm.getProcedures(null, scope.schemaPattern, null);

               while(prs.next()) {
                  TableDescriptor aTableDescriptor = this.createProcedureInfo(dbm, prs, true);
                  if (aTableDescriptor != null) {
                     tableList.add(aTableDescriptor);
                  }
               }

               prs.close();
            }

            return tableList;
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Resolves a possibly qualified table name to a descriptor. The SQL generator splits it into
    * the bare name and up to two qualifiers using the connection's quoting. The qualifiers are
    * assigned to catalog and schema by what the database supports, and the bare name is looked up
    * first as a table, then as a procedure. Returns null when nothing matches.
    */
   public TableDescriptor findTableByName(Object connectionHandle, String tableName) throws QueryEngineException2 {
      try {
         ConnectionHolder aConnectionHolder = (ConnectionHolder)connectionHandle;
         DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
         if (dbm == null) {
            return null;
         } else {
            StringBuilder exchangeNum = new StringBuilder();
            StringBuilder conformanceLevel = new StringBuilder();
            this.getDriverInfo(exchangeNum, conformanceLevel);
            SqlDialect sqlDialect = new SqlDialect();
            this.setupQuoting(sqlDialect);
            StringBuilder realTableName = new StringBuilder();
            ArrayList qualifiers = new ArrayList();
            SqlGenerator generator = new SqlGenerator(exchangeNum.toString(), conformanceLevel.toString(), sqlDialect);
            generator.parseTableName(exchangeNum.toString(), conformanceLevel.toString(), tableName, sqlDialect, realTableName, qualifiers);
            String catalog = null;
            String schema = null;
            int nQualifiers = qualifiers.size();
            // Two qualifiers are read as catalog then schema. A single qualifier goes to whichever
            // of catalog or schema the database supports; if it supports both or neither, the
            // assertion fires and the qualifier is used as a schema.
            if (nQualifiers == 2) {
               StringBuilder aBuffer1 = (StringBuilder)qualifiers.get(0);
               StringBuilder aBuffer2 = (StringBuilder)qualifiers.get(1);
               catalog = aBuffer1.toString();
               schema = aBuffer2.toString();
            } else if (nQualifiers == 1) {
               boolean bCatalog = dbm.supportsCatalogsInDataManipulation();
               boolean bSchema = dbm.supportsSchemasInDataManipulation();
               StringBuilder aBuffer = (StringBuilder)qualifiers.get(0);
               if (bSchema && !bCatalog) {
                  schema = aBuffer.toString();
               } else if (bCatalog && !bSchema) {
                  catalog = aBuffer.toString();
               } else {
                  CrystalAssert.check(false);
                  schema = aBuffer.toString();
               }
            }

            String name = realTableName.toString();
            // The bare name is passed to getTables as a pattern, so a name containing _ or % can
            // match other tables too; the first row returned is used.
            ResultSet rs = dbm.getTables(catalog, schema, name, null);
            if (rs.next()) {
               // The descriptor keeps the caller's tableName as its qualified name, and non-empty
               // catalog and schema values from the row replace the parsed ones. A null descriptor
               // falls through to the procedure search.
               TableDescriptor aTableDescriptor = this.createTableInfo(catalog, schema, name, tableName, rs, false);
               if (aTableDescriptor != null) {
                  rs.close();
                  return aTableDescriptor;
               }
            }

            rs.close();
            if (dbm.supportsStoredProcedures()) {
               ResultSet prs = dbm.getProcedures(catalog, schema, name);
               boolean bFound = false;
               if (!prs.next()) {
                  // retry without a ";n" procedure version suffix
                  int semiPos = name.indexOf(59);
                  // Only a semicolon after the first character triggers the retry, so "proc;1" is
                  // retried as "proc" while ";1" is not.
                  if (semiPos > 0) {
                     name = name.substring(0, semiPos);
                     prs.close();
                     prs = dbm.getProcedures(catalog, schema, name);
                     if (prs.next()) {
                        bFound = true;
                     }
                  }
               } else {
                  bFound = true;
               }

               if (bFound) {
                  TableDescriptor aTableDescriptor = this.createTableInfo(catalog, schema, name, tableName, prs, true);
                  if (aTableDescriptor != null) {
                     prs.close();
                     return aTableDescriptor;
                  }
               }

               prs.close();
            }

            return null;
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Returns the column descriptions of a table or procedure. Table columns come from getColumns,
    * and procedure columns from getProcedureColumns, keeping only result-set columns. When a
    * procedure reports none, it is executed with the caller's non-cursor parameters and its
    * result-set metadata describes the columns, so this call can run the procedure on the server.
    */
   public List getColumns(Object connectionHandle, TableDescriptor table, ColumnSelection params) throws QueryEngineException2 {
      try {
         ConnectionHolder aConnectionHolder = (ConnectionHolder)connectionHandle;
         DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
         if (dbm == null) {
            return null;
         } else {
            List columns = new ArrayList();
            // A null from getQualifiedNameParts, caused by an empty table name or a metadata
            // failure, gives an empty list rather than an error.
            QualifiedName names = this.getQualifiedNameParts(dbm, table);
            if (names == null) {
               return columns;
            } else {
               ResultSet crs;
               ColumnInfo2 aColumnInfo;
               if (table.getTableType() == TableKind.PROCEDURE) {
                  crs = dbm.getProcedureColumns(names.catalog, names.schema, names.name, null);
                  if (crs != null) {
                     while(crs.next()) {
                        aColumnInfo = this.createColumnInfo(dbm, crs, table, true);
                        if (aColumnInfo != null) {
                           columns.add(aColumnInfo);
                        }
                     }

                     crs.close();
                  }

                  // no result columns reported: run the procedure and describe its result set
                  if (columns.size() == 0) {
                     StringBuilder exchangeNum = new StringBuilder();
                     StringBuilder conformanceLevel = new StringBuilder();
                     this.getDriverInfo(exchangeNum, conformanceLevel);
                     SqlDialect sqlDialect = new SqlDialect();
                     this.setupQuoting(sqlDialect);
                     SqlGenerator generator = new SqlGenerator(exchangeNum.toString(), conformanceLevel.toString(), sqlDialect);
                     // Without a procedure-call builder the generator cannot form the call text,
                     // so the fallback stops with UnknownQueryTarget.
                     if (generator.procedureCallBuilder == null) {
                        throw new QueryEngineException2(ErrorMessages.getDefault(), "UnknownQueryTarget");
                     }

                     ColumnList tempParams = new ColumnList();

                     // Pointer-typed parameters, which are cursor outputs, are left out of the
                     // call text and the binding; the full selection is still passed on as the
                     // column selection.
                     for (ParameterItem aParameterItem : (Iterable<ParameterItem>)params) {
                        if (aParameterItem != null && aParameterItem.getDefinition().getValueType() != ValueType.pointer) {
                           tempParams.add(aParameterItem);
                        }
                     }

                     SqlWriter aSqlWriter = new SqlWriter();
                     generator.procedureCallBuilder.buildCall(table, tempParams, sqlDialect, aSqlWriter);
                     String session = aSqlWriter.toSql(false);
                     // Runs forward-only (1003 is ResultSet.TYPE_FORWARD_ONLY) and closes the
                     // result set and its statement once the metadata has been read. A null or
                     // non-ResultSet result only fires an assertion and leaves the list empty.
                     Object resultObject = this.executeStatement(aConnectionHolder, table, tempParams, 1003, CommandType.PROCEDURE_CALL, session, params);
                     if (resultObject != null) {
                        if (resultObject instanceof ResultSet) {
                           ResultSet rs = (ResultSet)resultObject;
                           try {
                              ResultSetMetaData rsmd = rs.getMetaData();
                              columns = this.describeColumns(rsmd);
                           } finally {
                              this.closeResultSet(rs);
                           }
                        } else {
                           CrystalAssert.check(false);
                        }
                     } else {
                        CrystalAssert.check(false);
                     }
                  }
               } else {
                  crs = dbm.getColumns(names.catalog, names.schema, names.name, null);
                  if (crs != null) {
                     while(crs.next()) {
                        aColumnInfo = this.createColumnInfo(dbm, crs, table, false);
                        if (aColumnInfo != null) {
                           columns.add(aColumnInfo);
                        }
                     }

                     crs.close();
                  }
               }

               return columns;
            }
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Returns a procedure's bindable parameters as ColumnType definitions in metadata order; the
    * first definition of each name is kept and later duplicates are dropped. No selection is
    * passed to createParameterInfo, so parameters of unknown direction are excluded, leaving plain
    * inputs and REF CURSOR in/out parameters. Descriptors that are not procedures give an empty
    * list.
    */
   public List getProcedureParameters(Object connectionHandle, TableDescriptor table) throws QueryEngineException2 {
      try {
         ConnectionHolder aConnectionHolder = (ConnectionHolder)connectionHandle;
         DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
         if (dbm == null) {
            return null;
         } else {
            List columns = new ArrayList();
            QualifiedName names = this.getQualifiedNameParts(dbm, table);
            if (names == null) {
               return columns;
            } else {
               if (table.getTableType() == TableKind.PROCEDURE) {
                  ResultSet crs = dbm.getProcedureColumns(names.catalog, names.schema, names.name, null);
                  if (crs != null) {
                     // TreeMap compares names case-sensitively, so "P1" and "p1" are both kept.
                     Map nameMap = new TreeMap();

                     while(crs.next()) {
                        ColumnType aColumn = this.createParameterInfo(dbm, table, crs, null, null);
                        if (aColumn != null && nameMap.get(aColumn.getName()) == null) {
                           columns.add(aColumn);
                           nameMap.put(aColumn.getName(), aColumn);
                        }
                     }

                     crs.close();
                  }
               }

               return columns;
            }
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Builds IndexInfo entries from getIndexInfo, including non-unique indexes and allowing
    * approximate statistics, and groups the rows of one index by ordinal position. If no index
    * name starts with "primary", the primary key from getPrimaryKeys is added under its own name
    * or under "PrimaryKey". Errors in either metadata query are logged, and the indexes gathered
    * so far are returned.
    */
   public List getIndexes(Object connectionHandle, TableDescriptor table) throws QueryEngineException2 {
      try {
         ConnectionHolder aConnectionHolder = (ConnectionHolder)connectionHandle;
         DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
         if (dbm == null) {
            return null;
         } else {
            List indices = new ArrayList();
            QualifiedName names = this.getQualifiedNameParts(dbm, table);
            if (names == null) {
               return indices;
            } else {
               boolean hasPrimaryKey = false;

               try {
                  ResultSet rs = dbm.getIndexInfo(names.catalog, names.schema, names.name, false, true);
                  IndexInfo aIndexInfo = null;

                  while(rs.next()) {
                     // In the JDBC layout column 4 is NON_UNIQUE, hence the negation; column 6 is
                     // INDEX_NAME, 7 TYPE, 8 ORDINAL_POSITION and 9 COLUMN_NAME.
                     boolean isUnique = !rs.getBoolean(4);
                     String defaultIndexName = rs.getString(6);
                     if (defaultIndexName != null && defaultIndexName.length() != 0) {
                        short sequence = rs.getShort(7);
                        short ordinal = rs.getShort(8);
                        String columnName = rs.getString(9);
                        // TYPE 0 is DatabaseMetaData.tableIndexStatistic, a statistics row rather
                        // than a column of an index.
                        if (sequence == 0) {
                           continue;
                        }

                        // A row with ordinal above 1 extends the latest index, which relies on the
                        // driver returning an index's columns together and in ordinal order; a row
                        // with ordinal 1 starts a new entry. Rows (IX_A,1,c1) and (IX_A,2,c2) give
                        // one index on c1 and c2.
                        if (aIndexInfo != null && ordinal > 1) {
                           aIndexInfo.addColumn(columnName);
                           continue;
                        }

                        // A primary key is recognized only by a name starting with "primary",
                        // ignoring case; a key named otherwise leads to the getPrimaryKeys pass
                        // below.
                        boolean isPK = defaultIndexName != null && defaultIndexName.toLowerCase(Locale.ENGLISH).startsWith("primary");
                        if (isPK) {
                           hasPrimaryKey = true;
                        }

                        aIndexInfo = new IndexInfo(table);
                        aIndexInfo.setName(defaultIndexName);
                        aIndexInfo.setPrimaryKey(isPK);
                        aIndexInfo.setUnique(isUnique);
                        aIndexInfo.addColumn(columnName);
                        indices.add(aIndexInfo);
                     }
                  }

                  rs.close();
               } catch (SQLException e) {
                  logger.error("[JLin]", e);
               }

               if (!hasPrimaryKey) {
                  try {
                     ResultSet prs = dbm.getPrimaryKeys(names.catalog, names.schema, names.name);
                     IndexInfo aIndexInfo = null;

                     while(prs.next()) {
                        String primaryKeyColumnName = prs.getString(4);
                        String primaryKeyName = prs.getString(6);
                        // The first row starts the key entry and later rows add columns to it. If
                        // the key's name already appears among the indexes, aIndexInfo stays null
                        // and each of its rows is skipped in turn by the same name check.
                        if (aIndexInfo != null) {
                           aIndexInfo.addColumn(primaryKeyColumnName);
                           continue;
                        }

                        if (primaryKeyName == null || primaryKeyName.length() == 0) {
                           primaryKeyName = "PrimaryKey";
                        }

                        boolean bFound = false;

                        for (IndexInfo aIndex : (List<IndexInfo>)indices) {
                           if (aIndex == null) {
                              CrystalAssert.check(false);
                              continue;
                           }

                           if (aIndex.getName().equals(primaryKeyName)) {
                              bFound = true;
                              break;
                           }
                        }

                        if (!bFound) {
                           aIndexInfo = new IndexInfo(table);
                           aIndexInfo.setName(primaryKeyName);
                           aIndexInfo.setPrimaryKey(true);
                           aIndexInfo.setUnique(true);
                           aIndexInfo.addColumn(primaryKeyColumnName);
                           indices.add(aIndexInfo);
                        }
                     }

                     prs.close();
                  } catch (SQLException e) {
                     logger.error("[JLin]", e);
                  }
               }

               return indices;
            }
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Returns the foreign keys between two tables, the keys exported from a primary-key table, or
    * the keys imported into a foreign-key table, depending on which descriptors are given; if both
    * are null an assertion fires and null is returned. A key's rows are grouped by KEY_SEQ. Both
    * tables must already be in the context's object catalog under the names buildQualifiedName
    * produces, or the key is not added.
    */
   public List getForeignKeys(Object connectionHandle, TableDescriptor primaryKeyTable, TableDescriptor foreignKeyTable) throws QueryEngineException2 {
      try {
         ConnectionHolder aConnectionHolder = (ConnectionHolder)connectionHandle;
         DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
         if (dbm == null) {
            return null;
         } else {
            List keys = new ArrayList();
            QualifiedName primaryKeyNames = primaryKeyTable == null ? null : this.getQualifiedNameParts(dbm, primaryKeyTable);
            QualifiedName foreignKeyNames = foreignKeyTable == null ? null : this.getQualifiedNameParts(dbm, foreignKeyTable);
            if (primaryKeyNames == null && foreignKeyNames == null) {
               CrystalAssert.check(false);
               return null;
            } else {
               ResultSet rs;
               if (primaryKeyNames != null && foreignKeyNames != null) {
                  rs = dbm.getCrossReference(primaryKeyNames.catalog, primaryKeyNames.schema, primaryKeyNames.name, foreignKeyNames.catalog, foreignKeyNames.schema, foreignKeyNames.name);
               } else if (primaryKeyNames != null) {
                  rs = dbm.getExportedKeys(primaryKeyNames.catalog, primaryKeyNames.schema, primaryKeyNames.name);
               } else {
                  rs = dbm.getImportedKeys(foreignKeyNames.catalog, foreignKeyNames.schema, foreignKeyNames.name);
               }

               ForeignKeyInfo aForeignKeyInfo = null;
               ObjectCatalog catalog = this.context.getCatalog();

               while(rs.next()) {
                  String pktable_cat = rs.getString(1);
                  String pktable_schem = rs.getString(2);
                  String pktable_name = rs.getString(3);
                  String pkcolumn_name = rs.getString(4);
                  String fktable_cat = rs.getString(5);
                  String fktable_schem = rs.getString(6);
                  String fktable_name = rs.getString(7);
                  String fkcolumn_name = rs.getString(8);
                  short key_seq = rs.getShort(9);
                  String fK_NAME = rs.getString(12);
                  String pK_NAME = rs.getString(13);
                  // A KEY_SEQ of 1 or less, or the first row, starts a new key, and higher values
                  // add columns to the current one. Columns 12 and 13 are FK_NAME and PK_NAME.
                  if (aForeignKeyInfo == null || key_seq <= 1) {
                     String pKQName = this.buildQualifiedName(dbm, pktable_cat, pktable_schem, pktable_name);
                     String fKQName = this.buildQualifiedName(dbm, fktable_cat, fktable_schem, fktable_name);
                     // The catalog lookup uses the same qualified-name format as
                     // createProcedureInfo, so tables listed through getTables are found, while
                     // tables stored under other names are not.
                     TableDescriptor aPrimaryKeyTable = (TableDescriptor)catalog.findByName(pKQName);
                     TableDescriptor aForeignKeyTable = (TableDescriptor)catalog.findByName(fKQName);
                     if (aPrimaryKeyTable != null && aForeignKeyTable != null) {
                        aForeignKeyInfo = new ForeignKeyInfo(this.environment);
                        aForeignKeyInfo.setForeignKeyName(fK_NAME);
                        aForeignKeyInfo.setPrimaryKeyName(pK_NAME);
                        aForeignKeyInfo.setPrimaryKeyTable(aPrimaryKeyTable);
                        aForeignKeyInfo.setForeignKeyTable(aForeignKeyTable);
                        aForeignKeyInfo.addPrimaryKeyColumn(pkcolumn_name);
                        aForeignKeyInfo.addForeignKeyColumn(fkcolumn_name);
                        keys.add(aForeignKeyInfo);
                     } else {
                        CrystalAssert.check(false);
                     }
                  } else {
                     aForeignKeyInfo.addPrimaryKeyColumn(pkcolumn_name);
                     aForeignKeyInfo.addForeignKeyColumn(fkcolumn_name);
                  }
               }

               rs.close();
               return keys;
            }
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Finds the value type, size and null guess of a formula expression by preparing a SELECT of
    * that expression over the catalog's tables and reading the statement's result metadata. If no
    * metadata can be obtained, the statement is closed and FailedToParseExpression is thrown. Only
    * the first described column is used.
    */
   public ProcedureMeta describeQuery(Object connection, String query, ObjectCatalog catalog) throws QueryEngineException2 {
      try {
         ConnectionHolder targetConnection = (ConnectionHolder)connection;
         // The SQL comes from buildTableQuery, which selects the expression under the name expr1
         // from the catalog's tables, or from a system table when the catalog is empty.
         String sql = this.buildTableQuery(targetConnection, query, catalog);
         PreparedStatement ps = targetConnection.connection.prepareStatement(sql);
         ResultSetMetaData rsmd;

         try {
            rsmd = ps.getMetaData();
         } catch (Throwable e) {
            // some drivers only report metadata after execution
            try {
               ps.execute();
               rsmd = ps.getMetaData();
            } catch (Throwable e2) {
               rsmd = null;
            }
         }

         if (rsmd == null) {
            try {
               ps.close();
            } catch (Throwable e) {
               logger.error("[JLin]", e);
            }

            throw new QueryEngineException2(ErrorMessages.getDefault(), "FailedToParseExpression");
         } else {
            List list;

            try {
               list = this.describeColumns(rsmd);
            } finally {
               try {
                  ps.close();
               } catch (Throwable e) {
                  logger.error("[JLin]", e);
               }
            }

            // An empty column list also ends in FailedToParseExpression; extra columns only fire
            // the assertion.
            CrystalAssert.check(list.size() == 1);
            if (!list.isEmpty()) {
               ResultColumn rc = (ResultColumn)list.get(0);
               ProcedureMeta meta = new ProcedureMeta();
               meta.valueType = rc.getValueType();
               meta.size = rc.getSize();
               meta.nullGuess = rc.getNullGuess();
               meta.subType = rc.getSubType();
               return meta;
            } else {
               throw new QueryEngineException2(ErrorMessages.getDefault(), "FailedToParseExpression");
            }
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Generates the query's SQL text with a generator configured from the live connection's driver
    * name, the product dialect and the quoting.
    */
   @Override
   public String buildSql(Query query, boolean bForDesign) throws QueryEngineException2, DriverIOException {
      StringBuilder exchangeNum = new StringBuilder();
      StringBuilder conformanceLevel = new StringBuilder();
      this.getDriverInfo(exchangeNum, conformanceLevel);
      SqlDialect sqlDialect = new SqlDialect();
      this.setupQuoting(sqlDialect);
      SqlGenerator generator = new SqlGenerator(exchangeNum.toString(), conformanceLevel.toString(), sqlDialect);
      SqlWriter outText = new SqlWriter();
      generator.generate(query, sqlDialect, false, outText);
      return outText.toSql(false);
   }

   /**
    * Wraps a result object together with the connection URL it came from. For a ResultSet the URL
    * is read through its statement's connection metadata; for a RowSet its command and URL are
    * copied. Any other object raises DriverIOException, and SQL errors only fire an assertion,
    * leaving the properties incomplete.
    */
   @Override
   public QueryDriver.DriverResultInfo getResultSetInfo(Object val) throws QueryEngineException2, DriverIOException {
      QueryDriver.DriverResultInfo queryInfo = new QueryDriver.DriverResultInfo();
      queryInfo.result = val;
      if (val instanceof ResultSet) {
         ResultSet rs = (ResultSet)queryInfo.result;

         try {
            Statement aStatement = rs.getStatement();
            if (aStatement != null) {
               Connection aConnection = aStatement.getConnection();
               if (aConnection != null) {
                  DatabaseMetaData dbm = aConnection.getMetaData();
                  if (dbm != null) {
                     ConnectionParameter aParam = new ConnectionParameter(this.environment);
                     aParam.setName("url");
                     aParam.setValueType(ValueType.string);
                     aParam.setValue(StringValue.fromString(dbm.getURL()));
                     queryInfo.properties.add(aParam);
                  }
               }
            }
         } catch (SQLException e) {
            CrystalAssert.check(false);
         }
      } else {
         if (!(val instanceof RowSet)) {
            throw new DriverIOException();
         }

         RowSet rs = (RowSet)queryInfo.result;

         try {
            queryInfo.command = rs.getCommand();
            ConnectionParameter aParam = new ConnectionParameter(this.environment);
            aParam.setName("url");
            aParam.setValueType(ValueType.string);
            aParam.setValue(StringValue.fromString(rs.getUrl()));
            queryInfo.properties.add(aParam);
         } catch (SQLException e) {
            CrystalAssert.check(false);
         }
      }

      return queryInfo;
   }

   /**
    * Runs generated SQL for a query. Scrollable queries ask for 1004
    * (ResultSet.TYPE_SCROLL_INSENSITIVE) and others for 1003 (TYPE_FORWARD_ONLY); the first table
    * collected from the query is passed as the procedure for procedure calls.
    */
   public Object executeQuery(Object connection, Query query, CommandType commandType, String sql, ColumnSelection columnSelection) throws QueryEngineException2 {
      int resultSetType = query.getOptions().scrollable ? 1004 : 1003;
      TableDescriptor main = null;
      Iterator tables = CommandInfo.collectTables(query, false).iterator();
      if (tables.hasNext()) {
         main = (TableDescriptor)tables.next();
      }

      return this.executeStatement(connection, main, query.getParameters(), resultSetType, commandType, sql, columnSelection);
   }

   /**
    * Executes a procedure call or plain SQL and returns the first ResultSet that has columns. A
    * procedure call binds the caller's parameters with the SQL types from
    * getProcedureParameterList; for the driver named exactly "Oracle JDBC driver" the result comes
    * from a cursor out parameter. Plain SQL that yields no result set is closed and reported as
    * NoResultsReturnedByQuery. The statement stays open with the returned set, and closeResultSet
    * releases both.
    */
   public Object executeStatement(Object connection, TableDescriptor procedure, ColumnSelection params, int resultSetType, CommandType commandType, String sql, ColumnSelection columnSelection) throws QueryEngineException2 {
      if (connection == null) {
         throw new QueryEngineException2(ErrorMessages.getDefault(), "ServerInfoRequired");
      } else {
         Statement aStatement = null;

         try {
            ConnectionHolder aConnectionHolder = (ConnectionHolder)connection;
            CallableStatement aCallableStatement = null;
            int outParameter = 1;
            if (commandType == CommandType.PROCEDURE_CALL) {
               aCallableStatement = aConnectionHolder.connection.prepareCall(sql);
               List infoList = new ArrayList();
               // infoList is filled in step with the parameter list, so bindParameters can pair
               // each bound value with its SQL type.
               List paramList = this.getProcedureParameterList(aConnectionHolder, procedure, params, infoList);
               if (this.driverName.equalsIgnoreCase("Oracle JDBC driver")) {
                  // Oracle returns the result set through a REF CURSOR out parameter
                  boolean bResult = false;

                  // outParameter ends at the 1-based position of the first pointer parameter; with
                  // parameters (IN a, CURSOR c) the loop passes a, increments to 2 and stops at c.
                  for(Iterator it = paramList.iterator(); it.hasNext(); ++outParameter) {
                     ColumnType aPara = (ColumnType)it.next();
                     if (aPara.getValueType() == ValueType.pointer) {
                        bResult = true;
                        break;
                     }
                  }

                  if (!bResult) {
                     throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
                  }

                  // The out parameter is registered with type code -10, and bindParameters is told
                  // to skip that position so the input values fall around it.
                  aCallableStatement.registerOutParameter(outParameter, -10);
                  this.bindParameters(aCallableStatement, params, outParameter, infoList);
                  aCallableStatement.execute();
               } else {
                  // -1 matches no position, so the parameters are bound in order with no gap.
                  this.bindParameters(aCallableStatement, params, -1, infoList);
                  aCallableStatement.execute();
                  aStatement = aCallableStatement;
               }
            } else {
               // Driver names containing DB2 get a default statement; other drivers get the
               // requested scroll type with 1007 (ResultSet.CONCUR_READ_ONLY).
               if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("DB2") >= 0) {
                  aStatement = aConnectionHolder.connection.createStatement();
               } else {
                  aStatement = aConnectionHolder.connection.createStatement(resultSetType, 1007);
               }

               // A false from execute, meaning the first result is an update count or there is
               // none, closes the statement and reports no results.
               if (!aStatement.execute(sql)) {
                  aStatement.close();
                  throw new NoResultsException(ErrorMessages.getDefault(), "NoResultsReturnedByQuery");
               }
            }

            // Walks the results until one has at least one column; getMoreResults returning false
            // together with getUpdateCount returning -1 means the results are used up. Update
            // counts and column-less sets are passed over.
            do {
               ResultSet rs;
               if (commandType == CommandType.PROCEDURE_CALL && this.driverName.equalsIgnoreCase("Oracle JDBC driver")) {
                  rs = (ResultSet)aCallableStatement.getObject(outParameter);
               } else {
                  rs = aStatement.getResultSet();
               }

               if (rs != null && rs.getMetaData().getColumnCount() > 0) {
                  return rs;
               }
            } while(aStatement.getMoreResults() || aStatement.getUpdateCount() != -1);

            throw new NoResultsException(ErrorMessages.getDefault(), "NoResultsReturnedByQuery");
         } catch (SQLException e) {
            // On a SQL error the statement is closed before rethrowing; a failure while closing is
            // only logged, so the original error is the one reported.
            try {
               if (aStatement != null) {
                  aStatement.close();
               }
            } catch (SQLException closeError) {
               logger.error("[JLin]", closeError);
            }

            throw new DriverException(e);
         }
      }
   }

   /**
    * Rewinds a scrollable result set to before its first row and returns true; a forward-only set
    * (1003) is left as it is and false is returned.
    */
   public boolean resetCursor(Object resultSet, boolean moveToZeroRow) throws QueryEngineException2 {
      try {
         ResultSet rs = (ResultSet)resultSet;
         if (rs.getType() == 1003) {
            return false;
         } else {
            rs.beforeFirst();
            return true;
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Closes the result set and then the statement that produced it, which executeStatement left
    * open.
    */
   public void closeResultSet(Object resultSet) throws QueryEngineException2 {
      try {
         ResultSet rs = (ResultSet)resultSet;
         Statement aStatement = rs.getStatement();
         if (rs != null) {
            rs.close();
         }

         if (aStatement != null) {
            aStatement.close();
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Describes the result columns through describeColumns; the handle is checked only for null,
    * and a null handle throws NullPointerException.
    */
   public List getResultSetColumns(Object resultSet, Object connectionHandle) throws QueryEngineException2 {
      try {
         if (connectionHandle == null) {
            throw new NullPointerException();
         } else {
            ResultSet rs = (ResultSet)resultSet;
            ResultSetMetaData rsmd = rs.getMetaData();
            return this.describeColumns(rsmd);
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Converts a read value to the formula type matching the expected ValueType code: codes 0 to 6
    * and 16 to 18 become number, 7 currency, 8 boolean, 9 date, 10 time, 11 string and 15
    * dateTime. Any other code returns the value unchanged.
    */
   FormulaValue coerceToType(FormulaValue value, ValueType type) {
      switch (type.value()) {
         case 0:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 1:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 2:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 3:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 4:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 5:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 6:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 7:
            value = FormulaValue.coerce(value, FormulaValueType.currency);
            break;
         case 8:
            value = FormulaValue.coerce(value, FormulaValueType.bool);
            break;
         case 9:
            value = FormulaValue.coerce(value, FormulaValueType.date);
            break;
         case 10:
            value = FormulaValue.coerce(value, FormulaValueType.time);
            break;
         case 11:
            value = FormulaValue.coerce(value, FormulaValueType.string);
            break;
         case 15:
            value = FormulaValue.coerce(value, FormulaValueType.dateTime);
            break;
         case 16:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 17:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         case 18:
            value = FormulaValue.coerce(value, FormulaValueType.number);
            break;
         default:
            break;
      }

      return value;
   }

   /**
    * Finds a result column by index or by name. By name, occurrence counts matches from 0, so
    * occurrence 1 returns the second column with that name; case sensitivity follows the query,
    * and null means there is no such occurrence. The ColumnLocation holds the 1-based index and
    * the type after mapSqlType, which readValue switches on.
    */
   public Object locateColumn(Object resultSet, QueryDriver.ColumnQuery query) throws QueryEngineException2 {
      try {
         ResultSet rs = (ResultSet)resultSet;
         ResultSetMetaData rsmd = rs.getMetaData();
         if (query.byName) {
            int columnCount = rsmd.getColumnCount();
            int targetCount = 0;

            for(int i = 1; i <= columnCount; ++i) {
               String name = rsmd.getColumnName(i);
               if (query.caseSensitive ? name.equals(query.name) : name.equalsIgnoreCase(query.name)) {
                  if (targetCount == query.occurrence) {
                     return new JdbcJndiDriver.ColumnLocation(i, rsmd.getColumnType(i), rsmd.getColumnTypeName(i));
                  }

                  ++targetCount;
               }
            }

            return null;
         } else {
            // The index is used as given, so it must already be 1-based as JDBC expects.
            return new JdbcJndiDriver.ColumnLocation(query.index, rsmd.getColumnType(query.index), rsmd.getColumnTypeName(query.index));
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Moves one row forward or back; moving back needs a scrollable result set.
    */
   public boolean moveCursor(Object resultSet, boolean moveForward) throws QueryEngineException2 {
      try {
         ResultSet rs = (ResultSet)resultSet;
         return moveForward ? rs.next() : rs.previous();
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Reads one cell into an engine value, switching on the mapped java.sql.Types code stored in
    * the ColumnLocation. SQL NULL, and read failures in several branches, return null. For
    * unsigned expected types, negative raw values are widened, and results that are FormulaValue
    * instances are coerced to expectedType at the end. SQL errors become DriverException and other
    * failures JdbcError.
    */
   public CrystalValue readValue(Object resultSet, Object location, ValueType expectedType) throws QueryEngineException2 {
      try {
         ResultSet rs = (ResultSet)resultSet;
         JdbcJndiDriver.ColumnLocation col = (JdbcJndiDriver.ColumnLocation)location;
         int columnIndex = col.index;
         CrystalValue outValue;
         switch (col.sqlType) {
            case -13:
               // Oracle BFILE, read through the driver's own API by reflection
               try {
                  Class aClass;
                  // Walks up from the result set's class to the first class whose name ends with
                  // OracleResultSet, or to the top of the hierarchy, and looks up getBFILE there;
                  // any reflective failure returns null.
                  for(aClass = rs.getClass(); aClass.getSuperclass() != null && !aClass.getName().endsWith("OracleResultSet"); aClass = aClass.getSuperclass()) {
                  }

                  Method getBFILE = aClass.getMethod("getBFILE", int.class);
                  Object f = getBFILE.invoke(rs, new Integer(columnIndex));
                  if (f == null) {
                     return null;
                  }

                  f.getClass().getMethod("openFile").invoke(f);
                  Method getBinaryStream = f.getClass().getMethod("getBinaryStream");
                  InputStream aFileStream = (InputStream)getBinaryStream.invoke(f);
                  if (aFileStream == null) {
                     return null;
                  }

                  Method length = f.getClass().getMethod("length");
                  byte[] aBytes = new byte[((Long)length.invoke(f)).intValue()];
                  if (aBytes == null) {
                     return null;
                  }

                  aFileStream.read(aBytes);
                  outValue = BinaryValue.fromByteArray(aBytes);
                  aFileStream.close();
                  Method closeFile = f.getClass().getMethod("closeFile");
                  closeFile.invoke(f);
               } catch (Throwable e) {
                  return null;
               }
               break;
            // BIT (-7) and BOOLEAN (16) are read as booleans; wasNull is valid only after a getter
            // call, which is why the value is read before the null check.
            case -7:
            case 16:
               outValue = BooleanValue.fromBoolean(rs.getBoolean(columnIndex));
               if (rs.wasNull()) {
                  return null;
               }
               break;
            // TINYINT (-6) is read as a short; for an int8u expected type a negative value is
            // masked to 8 bits, so -56 becomes 200.
            case -6: {
               long longValue = rs.getShort(columnIndex);
               if (rs.wasNull()) {
                  return null;
               }

               if (expectedType == ValueType.int8u && longValue < 0L) {
                  longValue &= 0xffL;
               }

               outValue = NumberValue.fromLong(longValue);
               break;
            }
            // BIGINT (-5). A signed column is read as a long; for an int64u expected type a
            // negative long is shifted up by 2^64 in floating point, so -1 becomes about
            // 1.8446744073709552E19.
            case -5: {
               if (rs.getMetaData().isSigned(columnIndex)) {
                  long longValue = rs.getLong(columnIndex);
                  if (rs.wasNull()) {
                     return null;
                  }

                  if (expectedType == ValueType.int64u && longValue < 0L) {
                     outValue = NumberValue.fromDouble(Math.pow(2.0D, 64.0D) + (double)longValue);
                  } else {
                     outValue = NumberValue.fromLong(longValue);
                  }
                  break;
               }

               // An unsigned column is read as a double, so values above Long.MAX_VALUE are kept
               // at double precision instead of overflowing a long.
               double dblValue = rs.getDouble(columnIndex);
               if (rs.wasNull()) {
                  return null;
               }

               if (expectedType == ValueType.int64u && dblValue < 0.0D) {
                  dblValue += Math.pow(2.0D, 64.0D);
               }

               outValue = NumberValue.fromDouble(dblValue);
               break;
            }
            // LONGVARBINARY (-4) is streamed in 2048-byte chunks and reassembled; an empty stream
            // reads as null.
            case -4: {
               InputStream is = rs.getBinaryStream(columnIndex);
               if (is == null) {
                  return null;
               }

               Vector vb = new Vector();
               int lastRead = 0;
               int total = 0;

               try {
                  byte[] chunk = new byte[2048];

                  for(int read = is.read(chunk); read > 0; read = is.read(chunk)) {
                     vb.add(Arrays.copyOf(chunk, read));
                     total += read;
                     lastRead = read;
                  }
               } catch (IOException e) {
                  return null;
               }

               if (vb.size() == 0) {
                  return null;
               }

               // Each chunk is stored trimmed to the bytes actually read; the last chunk holds
               // lastRead bytes, and the array holds the total of all chunks.
               byte[] aBytes = new byte[total];
               int offset = 0;

               for(int i = 0; i < vb.size() - 1; ++i) {
                  byte[] part = (byte[])vb.elementAt(i);
                  System.arraycopy(part, 0, aBytes, offset, part.length);
                  offset += part.length;
               }

               System.arraycopy((byte[])vb.elementAt(vb.size() - 1), 0, aBytes, offset, lastRead);
               outValue = BinaryValue.fromByteArray(aBytes);
               break;
            }
            // VARBINARY (-3) and BINARY (-2) become a string when the expected type code is 11,
            // the code coerceToType maps to string, and raw bytes otherwise.
            case -3:
            case -2:
               if (expectedType.value() == 11) {
                  outValue = StringValue.fromString(rs.getString(columnIndex));
               } else {
                  byte[] aBytes = rs.getBytes(columnIndex);
                  outValue = BinaryValue.fromByteArray(aBytes);
               }

               if (rs.wasNull()) {
                  return null;
               }
               break;
            // LONGVARCHAR (-1). Driver names containing DB2 are read through the ASCII stream,
            // each 2048-byte block decoded with the platform default charset; other drivers use
            // the character stream. Stream failures return null.
            case -1:
               if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("DB2") >= 0) {
                  try {
                     InputStream is = rs.getAsciiStream(columnIndex);
                     if (is == null) {
                        return null;
                     }

                     StringBuilder sb = new StringBuilder();
                     byte[] tempBytes = new byte[2048];

                     for(int unread = is.read(tempBytes); unread > 0; unread = is.read(tempBytes)) {
                        sb.append(new String(tempBytes, 0, unread));
                     }

                     outValue = StringValue.fromString(sb.toString());
                  } catch (Exception e) {
                     return null;
                  }
               } else {
                  try {
                     Reader reader = rs.getCharacterStream(columnIndex);
                     if (reader == null) {
                        return null;
                     }

                     StringBuilder sb = new StringBuilder();
                     char[] tempChars = new char[2048];

                     for(int unread = reader.read(tempChars); unread > 0; unread = reader.read(tempChars)) {
                        sb.append(new String(tempChars, 0, unread));
                     }

                     outValue = StringValue.fromString(sb.toString());
                  } catch (IOException e) {
                     return null;
                  }
               }
               break;
            // Types.NULL carries no value.
            case 0:
               return null;
            // CHAR (1) and VARCHAR (12) are read as strings.
            case 1:
            case 12:
               outValue = StringValue.fromString(rs.getString(columnIndex));
               if (rs.wasNull()) {
                  return null;
               }
               break;
            case 2:
            case 3: {
               BigDecimal num = rs.getBigDecimal(columnIndex);
               if (rs.wasNull()) {
                  return null;
               }

               // NUMERIC (2) and DECIMAL (3) are scaled by 100 before
               // NumberValue.fromScaledDouble, so 12.34 is passed as 1234.0.
               outValue = NumberValue.fromScaledDouble(num.movePointRight(2).doubleValue());
               break;
            }
            // INTEGER (4) is read as a long; for an int32u expected type a negative value is
            // masked to 32 bits, so -1 becomes 4294967295.
            case 4: {
               long longValue = rs.getLong(columnIndex);
               if (rs.wasNull()) {
                  return null;
               }

               if (expectedType == ValueType.int32u && longValue < 0L) {
                  longValue &= 0xffffffffL;
               }

               outValue = NumberValue.fromLong(longValue);
               break;
            }
            case 5: {
               long longValue;
               // SMALLINT (5). Signed columns are read as a short and unsigned ones as a long, so
               // values above 32767 survive; an int16u expected type masks negatives, turning -1
               // into 65535.
               if (rs.getMetaData().isSigned(columnIndex)) {
                  longValue = rs.getShort(columnIndex);
               } else {
                  longValue = rs.getLong(columnIndex);
               }

               if (rs.wasNull()) {
                  return null;
               }

               if (expectedType == ValueType.int16u && longValue < 0L) {
                  longValue &= 0xffffL;
               }

               outValue = NumberValue.fromLong(longValue);
               break;
            }
            // FLOAT (6), REAL (7) and DOUBLE (8) are read as doubles.
            case 6:
            case 7:
            case 8: {
               double dblValue = rs.getDouble(columnIndex);
               if (rs.wasNull()) {
                  return null;
               }

               // NumberValue.fromDouble throws IllegalArgumentException for a value it cannot
               // hold; the handler rethrows unless the value times 100 overflows to infinity.
               try {
                  outValue = NumberValue.fromDouble(dblValue);
               } catch (IllegalArgumentException e) {
                  // values that overflow once scaled are clamped to the largest representable number
                  if (Double.isInfinite(dblValue * 100.0D)) {
                     outValue = dblValue > 0.0D ? NumberValue.fromScaledDouble(Double.MAX_VALUE) : NumberValue.fromScaledDouble(-1.7976931348623157E308D);
                  } else {
                     throw e;
                  }
               }
               break;
            }
            // DATALINK, OTHER and the object types (2000 to 2003 and 2006) are rendered through
            // the toString of the object the driver returns.
            case 70:
            case 1111:
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2006: {
               Object anObject = rs.getObject(columnIndex);
               if (anObject == null) {
                  return null;
               }

               outValue = StringValue.fromString(anObject.toString());
               break;
            }
            // DATE (91) is passed through a Calendar in the default time zone into a DateValue.
            case 91: {
               Date aDate = rs.getDate(columnIndex);
               if (rs.wasNull() || null == aDate) {
                  return null;
               }

               Calendar inDate = Calendar.getInstance();
               inDate.setTime(aDate);
               outValue = DateValue.fromCalendar(inDate);
               break;
            }
            case 92: {
               Time aTime = rs.getTime(columnIndex);
               if (rs.wasNull() || null == aTime) {
                  return null;
               }

               Calendar inTime = Calendar.getInstance();
               inTime.setTime(aTime);
               outValue = TimeValue.fromCalendar(inTime);
               break;
            }
            // TIMESTAMP (93) is split into date and time parts. The time is built from
            // HOUR_OF_DAY, MINUTE and SECOND (Calendar fields 11, 12, 13) plus getNanos, so
            // precision finer than milliseconds is kept.
            case 93: {
               Timestamp aTimestamp = rs.getTimestamp(columnIndex);
               if (rs.wasNull() || null == aTimestamp) {
                  return null;
               }

               Calendar inDT = Calendar.getInstance();
               inDT.setTime(aTimestamp);
               int nanos = aTimestamp.getNanos();
               DateValue aDateValue = DateValue.fromCalendar(inDT);
               TimeValue aTimeValue = TimeValue.fromHMSN(inDT.get(11), inDT.get(12), inDT.get(13), nanos);
               outValue = DateTimeValue.fromDateAndTimeValues(aDateValue, aTimeValue);
               break;
            }
            // BLOB (2004) is read whole into an array sized by its length cast to int; readFully
            // stops early if the stream ends first.
            case 2004: {
               Blob aBlob = rs.getBlob(columnIndex);
               if (aBlob == null) {
                  return null;
               }

               byte[] aBytes = new byte[(int)aBlob.length()];
               InputStream is = aBlob.getBinaryStream();
               if (is == null) {
                  return null;
               }

               try {
                  readFully(is, aBytes);
               } catch (IOException e) {
                  return null;
               } finally {
                  try {
                     is.close();
                  } catch (IOException e) {
                     logger.error("[JLin]", e);
                  }
               }

               outValue = BinaryValue.fromByteArray(aBytes);
               break;
            }
            case 2005: {
               Clob aClob = rs.getClob(columnIndex);
               if (aClob == null) {
                  return null;
               }

               int clobLength = (int)aClob.length();
               // A null or zero-length CLOB (2005) reads as null, so an empty CLOB cannot be told
               // apart from SQL NULL here.
               if (clobLength <= 0) {
                  return null;
               }

               Reader reader;

               try {
                  reader = aClob.getCharacterStream();
               } catch (Exception e) {
                  // If getCharacterStream throws, the ASCII stream is read instead, into a buffer
                  // twice the character length, and decoded with the platform charset; a failure
                  // there returns null.
                  try {
                     InputStream is = aClob.getAsciiStream();
                     if (is == null) {
                        return null;
                     }

                     byte[] aBytes = new byte[clobLength * 2];
                     int count = readFully(is, aBytes);
                     outValue = StringValue.fromString(new String(aBytes, 0, count));
                     break;
                  } catch (Exception e2) {
                     return null;
                  }
               }

               if (reader == null) {
                  return null;
               }

               // The char buffer holds exactly the reported length; if the stream ends early,
               // readFully returns fewer characters and only those are kept.
               char[] aChars = new char[clobLength];

               int charCount;

               try {
                  charCount = readFully(reader, aChars);
               } catch (IOException e) {
                  return null;
               }

               outValue = StringValue.fromString(String.copyValueOf(aChars, 0, charCount));
               break;
            }
            // Type codes not listed above fall back to getString, and a SQLException from that
            // getter returns null instead of failing the row.
            default:
               try {
                  outValue = StringValue.fromString(rs.getString(columnIndex));
               } catch (SQLException e) {
                  return null;
               }

               if (rs.wasNull()) {
                  return null;
               }
               break;
         }

         // Only FormulaValue results are coerced; coerceToType maps the expected type's code to a
         // formula type and leaves unlisted codes alone.
         if (outValue != null && outValue instanceof FormulaValue) {
            return this.coerceToType((FormulaValue)outValue, expectedType);
         }

         return outValue;
      } catch (SQLException e) {
         throw new DriverException(e);
      } catch (Throwable e) {
         // Reflection, I/O and runtime failures not caught above, including a NumberValue range
         // error that is rethrown, come out as JdbcError.
         throw new QueryEngineException2(ErrorMessages.getDefault(), "JdbcError", e);
      }
   }

   /**
    * Delegates to the ConnectionHolder; a null handle throws NullPointerException.
    */
   public List getCatalogItems(Object connectionHandle, int type) throws QueryEngineException2 {
      if (connectionHandle == null) {
         throw new NullPointerException();
      } else {
         return ((ConnectionHolder)connectionHandle).getCatalogItems(type);
      }
   }

   /**
    * Does nothing here, so column options leave the connection as it is.
    */
   public void applyOptions(Object connectionHandle, ColumnList columns) throws QueryEngineException2 {
   }

   public List getSupportedItems(Object connectionHandle, QueryDriver.FieldNameSource source) throws QueryEngineException2 {
      return null;
   }

   public String translateName(String tableName) {
      return null;
   }

   /**
    * Builds a descriptor for a getTables or getProcedures row found by findTableByName. Non-empty
    * catalog and schema values from the row replace the parsed ones and become the qualifiers,
    * while the qualified name stays the caller's text. Table types are looked up in BaseDriver's
    * tableKindsByTypeName; an unknown type fires an assertion and defaults to TABLE, and an empty
    * name returns null.
    */
   protected TableDescriptor createTableInfo(String inCat, String inSchem, String inName, String tableName, ResultSet rs, boolean isProcedural) throws SQLException {
      String cat = rs.getString(1);
      String schem = rs.getString(2);
      if (schem != null && schem.length() > 0) {
         inSchem = schem;
      }

      if (cat != null && cat.length() > 0) {
         inCat = cat;
      }

      // getTables rows carry TABLE_TYPE in column 4 and REMARKS in column 5; getProcedures rows
      // carry REMARKS in column 7 and no type.
      String tableTypeName = isProcedural ? null : rs.getString(4);
      String description = rs.getString(isProcedural ? 7 : 5);
      if (inName != null && inName.length() != 0) {
         String qName = tableName;
         List list = new ArrayList();
         if (inCat != null && inCat.length() > 0) {
            list.add(inCat);
         }

         if (inSchem != null && inSchem.length() > 0) {
            list.add(inSchem);
         }

         String[] qualifiers = list.isEmpty() ? null : (String[])list.toArray(new String[0]);
         TableKind tableType = null;
         if (isProcedural) {
            tableType = TableKind.PROCEDURE;
         } else if (tableTypeName != null) {
            tableType = (TableKind)this.tableKindsByTypeName.get(tableTypeName);
         }

         if (tableType == null) {
            CrystalAssert.check(false);
            tableType = TableKind.TABLE;
         }

         DatabaseTable aTableDescriptor = new DatabaseTable(this.environment, this.context);
         aTableDescriptor.setTableName(inName);
         aTableDescriptor.setQualifiedName(qName);
         aTableDescriptor.setQualifiers(qualifiers);
         aTableDescriptor.setDescription(description);
         aTableDescriptor.setTableType(tableType);
         aTableDescriptor.setFromDatabase(true);
         return aTableDescriptor;
      } else {
         CrystalAssert.check(false);
         return null;
      }
   }

   /**
    * Works like createTableInfo but takes catalog, schema and name from the row and builds the
    * qualified name with buildQualifiedName; getTables uses it to list both tables and procedures.
    */
   protected TableDescriptor createProcedureInfo(DatabaseMetaData dbm, ResultSet rs, boolean isProcedural) throws SQLException {
      String cat = rs.getString(1);
      String schem = rs.getString(2);
      String name = rs.getString(3);
      String tableTypeName = isProcedural ? null : rs.getString(4);
      String description = rs.getString(isProcedural ? 7 : 5);
      // Column 8 is PROCEDURE_TYPE, where 1 is DatabaseMetaData.procedureNoResult; such procedures
      // are not listed.
      short procedureType = isProcedural ? rs.getShort(8) : (short)0;
      if (name != null && name.length() != 0) {
         if (isProcedural && procedureType == 1) {
            return null;
         } else {
            String qName = this.buildQualifiedName(dbm, cat, schem, name);
            List list = new ArrayList();
            if (cat != null && cat.length() > 0) {
               list.add(cat);
            }

            if (schem != null && schem.length() > 0) {
               list.add(schem);
            }

            String[] qualifiers = list.isEmpty() ? null : (String[])list.toArray(new String[0]);
            TableKind tableType = null;
            if (isProcedural) {
               tableType = TableKind.PROCEDURE;
            } else if (tableTypeName != null) {
               tableType = (TableKind)this.tableKindsByTypeName.get(tableTypeName);
            }

            if (tableType == null) {
               CrystalAssert.check(false);
               tableType = TableKind.TABLE;
            }

            DatabaseTable aTableDescriptor = new DatabaseTable(this.environment, this.context);
            aTableDescriptor.setTableName(name);
            aTableDescriptor.setQualifiedName(qName);
            aTableDescriptor.setQualifiers(qualifiers);
            aTableDescriptor.setDescription(description);
            aTableDescriptor.setTableType(tableType);
            aTableDescriptor.setFromDatabase(true);
            return aTableDescriptor;
         }
      } else {
         CrystalAssert.check(false);
         return null;
      }
   }

   /**
    * Turns a getColumns row, or a getProcedureColumns row, into a ColumnInfo with an engine type,
    * size and null guess. Procedure rows other than result-set columns (COLUMN_TYPE 3,
    * procedureColumnResult) are dropped. The type comes from mapSqlType and then mapColumnType,
    * with overrides for currency type names and per-driver adjustments to type and size.
    */
   protected ColumnInfo2 createColumnInfo(DatabaseMetaData dbm, ResultSet rs, TableDescriptor table, boolean isProcedural) throws SQLException {
      String name = rs.getString(4);
      short columnType = isProcedural ? rs.getShort(5) : (short)0;
      // Column positions differ by source: DATA_TYPE is 5 for getColumns and 6 for
      // getProcedureColumns, TYPE_NAME is 6 or 7, the size is 7 (COLUMN_SIZE) or 9 (LENGTH), and
      // REMARKS is 12 or 13.
      short sqlDataType = rs.getShort(isProcedural ? 6 : 5);
      String typeName;
      if (!isProcedural) {
         typeName = rs.getString(6);
      } else {
         typeName = rs.getString(7);
      }

      int displaySize = rs.getInt(isProcedural ? 9 : 7);
      String description = rs.getString(isProcedural ? 13 : 12);
      if (name != null && name.length() != 0) {
         if (isProcedural && columnType != 3) {
            return null;
         } else {
            ValueType crColumnType = this.mapColumnType(this.mapSqlType(sqlDataType, typeName), (Object)typeName);
            // NUMERIC or DECIMAL with the type name CURRENCY or MONEY becomes currency. Otherwise
            // a TINYINT on a SQLSERVER-named driver becomes int8u, ORACLE names get display size
            // 64 for INTERVAL types and 18 for ROWID types, and a MYSQL SET type's size is
            // multiplied by 64, so 3 becomes 192.
            if (sqlDataType != 2 && sqlDataType != 3 || typeName.compareToIgnoreCase("CURRENCY") != 0 && typeName.compareToIgnoreCase("MONEY") != 0) {
               if (sqlDataType == -6 && (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SQLSERVER") >= 0 || this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SQL SERVER") >= 0)) {
                  crColumnType = ValueType.int8u;
               } else if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") >= 0) {
                  if (typeName.toUpperCase(Locale.ENGLISH).indexOf("INTERVAL") >= 0) {
                     displaySize = 64;
                  }

                  if (typeName.toUpperCase(Locale.ENGLISH).indexOf("ROWID") >= 0) {
                     displaySize = 18;
                  }
               } else if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("MYSQL") >= 0 && typeName.toUpperCase(Locale.ENGLISH).indexOf("SET") >= 0) {
                  displaySize *= 64;
               }
            } else {
               crColumnType = ValueType.currency;
            }

            // Nullability comes from isNullableType on the SQL type, not from the metadata
            // NULLABLE column. Table columns are sized by sizeForType, and procedure result
            // columns keep the raw length.
            boolean nullable = this.isNullableType(sqlDataType);
            int columnNullGuess = nullable ? 1 : 0;
            int size = isProcedural ? displaySize : this.sizeForType(crColumnType, displaySize, nullable);
            ColumnInfo aColumnInfo = new ColumnInfo(this.environment, table);
            aColumnInfo.setName(name);
            aColumnInfo.setDescription(description != null ? description : "");
            aColumnInfo.setValueType(crColumnType);
            aColumnInfo.setSize(size);
            aColumnInfo.setNullGuess(columnNullGuess);
            return aColumnInfo;
         }
      } else {
         return null;
      }
   }

   /**
    * Turns a getProcedureColumns row into a parameter definition and, when info is given, records
    * the mapped SQL type for binding. Apart from the unknown-direction case handled by name, only
    * input parameters (1) and in/out REF CURSOR parameters (2) pass. A REF CURSOR becomes a CURSOR
    * kind with pointer value type, which executeStatement uses to find the result-set output.
    */
   protected ColumnType createParameterInfo(DatabaseMetaData dbm, TableDescriptor table, ResultSet rs, ColumnSelection params, JdbcJndiDriver.ParameterInfo info) throws SQLException, QueryEngineException2 {
      String name = rs.getString(4);
      short paraDirection = rs.getShort(5);
      short sqlDataType = rs.getShort(6);
      String typeName = rs.getString(7);
      int displaySize = rs.getInt(9);
      short nullableCode = rs.getShort(12);
      String description = rs.getString(13);
      if (name != null && name.length() != 0) {
         if (paraDirection == 0 && params != null) {
            // direction unknown: keep only parameters the caller knows by name
            Iterator it = params.iterator();
            boolean bFound = false;

            while(it.hasNext() && !bFound) {
               ParameterItem aParameterItem = (ParameterItem)it.next();
               if (aParameterItem != null && aParameterItem.getDefinition().getName().compareToIgnoreCase(name) == 0) {
                  bFound = true;
               }
            }

            if (!bFound) {
               return null;
            }
         } else if (paraDirection != 1 && (paraDirection != 2 || !typeName.equalsIgnoreCase("REF CURSOR"))) {
            return null;
         }

         int mappedSqlType = this.mapSqlType(sqlDataType, typeName);
         ValueType crColumnType = this.mapColumnType(mappedSqlType, (Object)typeName);
         int columnNullGuess = this.isNullableType(sqlDataType) ? 1 : 0;
         int size = displaySize;
         ColumnKind aKind;
         switch (paraDirection) {
            case 0:
            case 1:
               aKind = ColumnKind.INPUT;
               break;
            case 2:
               aKind = ColumnKind.INPUT_OUTPUT;
               break;
            case 4:
               aKind = ColumnKind.OUTPUT;
               break;
            case 5:
               aKind = ColumnKind.RETURN_VALUE;
               break;
            default:
               CrystalAssert.check(false);
               aKind = ColumnKind.UNKNOWN;
               break;
         }

         if (typeName.equalsIgnoreCase("REF CURSOR") && paraDirection == 2) {
            aKind = ColumnKind.CURSOR;
            crColumnType = ValueType.pointer;
         }

         ColumnDefinition aColumnDefinition = new ColumnDefinition(this.environment, table);
         aColumnDefinition.setName(name);
         aColumnDefinition.setDescription(description);
         aColumnDefinition.setValueType(crColumnType);
         aColumnDefinition.setSize(size);
         aColumnDefinition.setNullGuess(columnNullGuess);
         // setNullable uses the NULLABLE column (12), where 0 is columnNoNulls, while the null
         // guess comes from the SQL type.
         aColumnDefinition.setNullable(nullableCode != 0);
         aColumnDefinition.setKind(aKind);
         // info.sqlType holds the mapped type, which bindParameters passes to setNull and checks
         // against BINARY (-2).
         if (info != null) {
            info.sqlType = mappedSqlType;
         }

         return aColumnDefinition;
      } else {
         return null;
      }
   }

   /**
    * Joins catalog, schema and name the way the database orders them. The catalog and separator go
    * in front when the catalog comes first and after the name otherwise, and the schema is always
    * followed by '.'. Catalog c, schema s, name t and separator '@' at the end give "s.t@c".
    * Metadata failures keep the defaults: catalog first and '.'.
    */
   protected String buildQualifiedName(DatabaseMetaData dbm, String cat, String schem, String name) {
      boolean catFirst = true;
      String separator = ".";

      try {
         catFirst = dbm.isCatalogAtStart();
      } catch (SQLException e) {
         CrystalAssert.check(false);
      }

      try {
         separator = dbm.getCatalogSeparator();
      } catch (SQLException e) {
         CrystalAssert.check(false);
      }

      StringBuilder aBuffer = new StringBuilder();
      if (separator == null || separator.length() == 0) {
         separator = ".";
      }

      if (catFirst && cat != null && cat.length() > 0) {
         aBuffer.append(cat);
         aBuffer.append(separator);
      }

      if (schem != null && schem.length() > 0) {
         aBuffer.append(schem);
         aBuffer.append('.');
      }

      aBuffer.append(name);
      if (!catFirst && cat != null && cat.length() > 0) {
         aBuffer.append(separator);
         aBuffer.append(cat);
      }

      return aBuffer.toString();
   }

   /**
    * Splits a qualified name back into catalog, schema and name, unquoting each part. The catalog
    * is removed first when catalogs are supported, so with the catalog first, "s.t" yields catalog
    * s and name t rather than a schema; the schema is then taken before the first '.'. An empty
    * resulting name or a metadata error returns null after an assertion.
    */
   protected QualifiedName parseQualifiedName(DatabaseMetaData dbm, String name) {
      try {
         boolean catFirst = dbm.isCatalogAtStart();
         String separator = dbm.getCatalogSeparator();
         if (separator == null || separator.length() == 0) {
            separator = ".";
         }

         boolean supportsCatalogs = dbm.supportsCatalogsInDataManipulation();
         boolean supportsSchema = dbm.supportsSchemasInDataManipulation();
         String realName = name;
         QualifiedName names = new QualifiedName();
         int lastIndex;
         if (supportsCatalogs) {
            if (catFirst) {
               lastIndex = realName.indexOf(separator);
               if (lastIndex >= 0) {
                  if (lastIndex > 0) {
                     names.catalog = NameUtil.unquote(realName.substring(0, lastIndex));
                  }

                  realName = realName.substring(lastIndex + separator.length());
               }
            } else {
               lastIndex = realName.lastIndexOf(separator);
               // With the catalog at the end, a leading separator is dropped and no catalog is
               // set.
               if (lastIndex == 0) {
                  realName = realName.substring(separator.length());
               } else if (lastIndex > 0) {
                  names.catalog = NameUtil.unquote(realName.substring(lastIndex + separator.length()));
                  realName = realName.substring(0, lastIndex);
               }
            }
         }

         if (supportsSchema) {
            lastIndex = realName.indexOf(46);
            if (lastIndex >= 0) {
               if (lastIndex > 0) {
                  names.schema = NameUtil.unquote(realName.substring(0, lastIndex));
               }

               realName = realName.substring(lastIndex + 1);
            }
         }

         names.name = NameUtil.unquote(realName);
         if (names.name != null && names.name.length() != 0) {
            return names;
         } else {
            CrystalAssert.check(false);
            return null;
         }
      } catch (SQLException e) {
         CrystalAssert.check(false);
         return null;
      }
   }

   /**
    * Maps a descriptor's stored qualifiers to catalog and schema by what the database supports in
    * data manipulation. With catalogs supported, the first qualifier is the catalog and the
    * second, if present and schemas are supported, is the schema; with schemas only, the second
    * qualifier if there is one, otherwise the first, is the schema. A descriptor without
    * qualifiers gives just the bare name, and an empty name or a metadata error gives null.
    */
   protected QualifiedName getQualifiedNameParts(DatabaseMetaData dbm, TableDescriptor table) {
      try {
         QualifiedName names = new QualifiedName();
         names.name = table.getTableName();
         if (names.name != null && names.name.length() != 0) {
            String[] qualifers = table.getQualifiers();
            if (qualifers != null && qualifers.length != 0) {
               CrystalAssert.check(qualifers.length <= 2);
               boolean supportsCatalogs = dbm.supportsCatalogsInDataManipulation();
               boolean supportsSchema = dbm.supportsSchemasInDataManipulation();
               if (supportsCatalogs) {
                  names.catalog = qualifers[0];
                  if (supportsSchema && qualifers.length > 1) {
                     names.schema = qualifers[1];
                  }
               } else if (supportsSchema && qualifers.length > 1) {
                  names.schema = qualifers[1];
               } else {
                  CrystalAssert.check(supportsSchema);
                  CrystalAssert.check(qualifers.length <= 1);
                  names.schema = qualifers[0];
               }

               return names;
            } else {
               return names;
            }
         } else {
            CrystalAssert.check(false);
            return null;
         }
      } catch (SQLException e) {
         CrystalAssert.check(false);
         return null;
      }
   }

   /**
    * Copies one named value from Properties into the spec as a string parameter when it is present
    * and non-empty. It returns true whenever the arguments are usable, whether or not a value was
    * added.
    */
   protected boolean addPropertyIfPresent(String key, Properties properties, ConnectionSpec spec) {
      if (spec != null && properties != null && key != null && key.length() != 0) {
         try {
            String value = properties.getProperty(key);
            if (value != null && value.length() > 0) {
               ConnectionParameter aParam = new ConnectionParameter(this.environment);
               if (aParam != null) {
                  aParam.setName(key);
                  aParam.setValueType(ValueType.string);
                  aParam.setValue(StringValue.fromString(value));
                  spec.properties.add(aParam);
               }
            }
         } catch (QueryEngineException2 e) {
            CrystalAssert.check(false);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Adds a string parameter only for a non-empty key and value and returns false otherwise, so
    * null metadata values such as a missing user name are left out without error.
    */
   protected boolean addProperty(String key, String value, ConnectionSpec spec) throws QueryEngineException2 {
      if (spec != null && key != null && key.length() != 0 && value != null && value.length() != 0) {
         ConnectionParameter aParam = new ConnectionParameter(this.environment);
         aParam.setName(key);
         aParam.setValueType(ValueType.string);
         aParam.setValue(StringValue.fromString(value));
         spec.properties.add(aParam);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Splits connection fields into name/value pairs and a password. Names are upper-cased. A field
    * whose name contains PASSWORD feeds the password builder from its unmasked value, the last
    * such field winning. Other values lose the first two and the last character of their string
    * form, and values of two characters or fewer are dropped. If no password field exists at all,
    * a trusted connection=true pair is added, which also takes part in isSameConnection's list
    * comparison.
    */
   protected boolean extractLogonProperties(FieldCollection inList, List outList, StringBuilder pwListBuilder) {
      if (inList != null && outList != null) {
         boolean bSecurity = false;

         try {
            for (DataBinding aBinding : (Iterable<DataBinding>)inList) {
               if (aBinding != null) {
                  String fieldName = aBinding.getName().toUpperCase(Locale.ENGLISH);
                  if (fieldName.indexOf("PASSWORD") < 0) {
                     CrystalValue aValue = aBinding.getValue();
                     if (aValue != null) {
                        String valueString = aValue.toString();
                        if (valueString != null && valueString.length() > 2) {
                           outList.add(new ConnectionProperty(fieldName, valueString.substring(2, valueString.length() - 1)));
                        }
                     }
                  } else {
                     bSecurity = true;
                     // Password fields must be ConnectionParameter instances so that the unmasked
                     // value can be read.
                     ConnectionParameter aParam = (ConnectionParameter)aBinding;
                     if (aParam != null) {
                        CrystalValue aValue = aParam.getUnmaskedValue();
                        if (aValue != null) {
                           String valueString = aValue.toString();
                           if (valueString != null && valueString.length() > 2) {
                              pwListBuilder.delete(0, pwListBuilder.length());
                              pwListBuilder.append(valueString.substring(2, valueString.length() - 1));
                           }
                        }
                     }
                  }
               }
            }
         } catch (QueryEngineException2 e) {
            CrystalAssert.check(false);
         }

         if (!bSecurity) {
            outList.add(new ConnectionProperty("trusted connection", "true"));
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Describes each result column from ResultSetMetaData: name, engine type, size and null guess.
    * Currency comes from isCurrency, except for ORACLE drivers, where NUMERIC or DECIMAL columns
    * named CURRENCY or MONEY count. Other types map through mapSqlType and mapColumnTypeBySign
    * using the column's signedness, and ORACLE INTERVAL columns get display size 64.
    */
   List describeColumns(ResultSetMetaData rsmd) throws SQLException {
      List list = new ArrayList();
      int columns = rsmd.getColumnCount();

      for(int i = 1; i <= columns; ++i) {
         String name = rsmd.getColumnName(i);
         int sqlType = rsmd.getColumnType(i);
         String typeName = rsmd.getColumnTypeName(i);
         int displaySize = rsmd.getColumnDisplaySize(i);
         if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") >= 0 && typeName.toUpperCase(Locale.ENGLISH).indexOf("INTERVAL") >= 0) {
            displaySize = 64;
         }

         boolean isSigned = rsmd.isSigned(i);
         boolean bCurrency = false;
         if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") >= 0) {
            if ((sqlType == 2 || sqlType == 3) && (typeName.compareToIgnoreCase("CURRENCY") == 0 || typeName.compareToIgnoreCase("MONEY") == 0)) {
               bCurrency = true;
            }
         } else {
            bCurrency = rsmd.isCurrency(i);
         }

         ValueType crColumnType;
         if (bCurrency) {
            crColumnType = ValueType.currency;
         } else {
            crColumnType = this.mapColumnTypeBySign(this.mapSqlType(sqlType, typeName), !isSigned);
         }

         boolean nullable = this.isNullableType(sqlType);
         int columnNullGuess = nullable ? 1 : 0;
         int resultSize = this.sizeForType(crColumnType, displaySize, nullable);
         ColumnInfo aColumnInfo = new ColumnInfo(this.environment);
         aColumnInfo.setName(name);
         aColumnInfo.setValueType(crColumnType);
         aColumnInfo.setSize(resultSize);
         aColumnInfo.setNullGuess(columnNullGuess);
         list.add(aColumnInfo);
      }

      return list;
   }

   /**
    * Builds a query that selects the given expression under the name expr1 over the given tables,
    * using a generator configured from the live connection. With no tables, drivers named ORACLE
    * or DB2 select from SYS.ALL_USERS or SYSIBM.SYSDBAUTH, and other drivers get no table at all.
    */
   String buildTableQuery(Object aHandle, String aTableName, ObjectCatalog omitTable) throws QueryEngineException2 {
      StringBuilder exchangeNum = new StringBuilder();
      StringBuilder conformanceLevel = new StringBuilder();
      SqlDialect sqlDialect = new SqlDialect();
      this.getDriverInfo(exchangeNum, conformanceLevel);
      SqlGenerator generator = new SqlGenerator(exchangeNum.toString(), conformanceLevel.toString(), sqlDialect);
      SelectExpression select = new SelectExpression(this.context, aTableName, "expr1", null);
      int count = omitTable.size();
      if (count == 0) {
         // no tables given: select from a system table that always exists
         String catalog = null;
         String table = null;
         if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") >= 0) {
            table = "ALL_USERS";
            catalog = "SYS.ALL_USERS";
         } else if (this.driverName.toUpperCase(Locale.ENGLISH).indexOf("DB2") >= 0) {
            table = "SYSDBAUTH";
            catalog = "SYSIBM.SYSDBAUTH";
         }

         if (table != null && catalog != null) {
            DatabaseTable aTable = new DatabaseTable(this.environment, this.context);
            aTable.setTableName(table);
            aTable.setAlias(table);
            aTable.setQualifiedName(catalog);
            select.getTables().add(aTable);
         }
      } else {
         for(int i = 0; i < count; ++i) {
            select.getTables().add(omitTable.get(i));
         }
      }

      Query query = new CommandInfo(this.environment);
      query.getExpressions().add(select);
      SqlWriter outText = new SqlWriter();
      generator.generate(query, sqlDialect, false, outText);
      return outText.toSql(false);
   }

   /**
    * Decides whether two sets of connection fields describe the same connection. Both are parsed
    * as logon input; with compareCredentials set, the passwords, user ids and JNDI usernames must
    * match. The connection string, database and JNDI name must then match, with null equal to
    * empty. Only when all six of those values are null are the full pair lists compared, by size
    * and then by name (ignoring case) and exact value.
    */
   public boolean isSameConnection(FieldCollection connectionParameters1, FieldCollection connectionParameters2, String connectionName1, String connectionName2, byte[] connectionInfo1, byte[] connectionInfo2, ComparisonOptions options) {
      if (connectionParameters1 != null && connectionParameters2 != null) {
         List list1 = new ArrayList();
         List list2 = new ArrayList();
         StringBuilder server1 = new StringBuilder();
         StringBuilder server2 = new StringBuilder();
         // server1 and server2 receive the passwords, because extractLogonProperties writes the
         // password into its builder argument.
         if (!this.extractLogonProperties(connectionParameters1, list1, server1)) {
            return false;
         } else if (!this.extractLogonProperties(connectionParameters2, list2, server2)) {
            return false;
         } else {
            JdbcJndiDriver.ConnectionProperties props1 = new JdbcJndiDriver.ConnectionProperties(list1);
            JdbcJndiDriver.ConnectionProperties props2 = new JdbcJndiDriver.ConnectionProperties(list2);
            if (options.compareCredentials) {
               if (server1.toString().compareTo(server2.toString()) != 0) {
                  return false;
               }

               if (!this.equalsNullSafe(props1.userId, props2.userId)) {
                  return false;
               }

               if (!this.equalsNullSafe(props1.jndiUsername, props2.jndiUsername)) {
                  return false;
               }
            }

            // Two inputs holding only database=db1 but different url fields give a set
            // databaseName, so the lists are not compared and the result is true.
            if (!this.equalsNullSafe(props1.connectionString, props2.connectionString)) {
               return false;
            } else if (!this.equalsNullSafe(props1.databaseName, props2.databaseName)) {
               return false;
            } else if (!this.equalsNullSafe(props1.jndiName, props2.jndiName)) {
               return false;
            } else {
               if (props1.connectionString == null && props2.connectionString == null && props1.databaseName == null && props2.databaseName == null && props1.jndiName == null && props2.jndiName == null) {
                  if (list1.size() != list2.size()) {
                     return false;
                  }

                  for (ConnectionProperty p1 : (List<ConnectionProperty>)list1) {
                     ConnectionProperty p2 = null;

                     for (ConnectionProperty pTemp : (List<ConnectionProperty>)list2) {
                        if (p1.name.equalsIgnoreCase(pTemp.name)) {
                           p2 = pTemp;
                           break;
                        }
                     }

                     if (p2 == null) {
                        return false;
                     }

                     if (!p2.value.equals(p1.value)) {
                        return false;
                     }
                  }
               }

               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Compares with null treated as the empty string, so null equals ""; the comparison is
    * case-sensitive.
    */
   private boolean equalsNullSafe(String text1, String text2) {
      if (text1 == null) {
         text1 = "";
      }

      if (text2 == null) {
         text2 = "";
      }

      int ctrl = text1.compareTo(text2);
      return ctrl == 0;
   }

   /**
    * Fills the buffer until it is full or the stream ends and returns the count read; a read of
    * zero bytes just loops again.
    */
   private static int readFully(InputStream is, byte[] buffer) throws IOException {
      int offset = 0;
      while(offset < buffer.length) {
         int read = is.read(buffer, offset, buffer.length - offset);
         if (read < 0) {
            break;
         }

         offset += read;
      }

      return offset;
   }

   /**
    * Same loop for characters, used for CLOB text.
    */
   private static int readFully(Reader reader, char[] buffer) throws IOException {
      int offset = 0;
      while(offset < buffer.length) {
         int read = reader.read(buffer, offset, buffer.length - offset);
         if (read < 0) {
            break;
         }

         offset += read;
      }

      return offset;
   }

   /**
    * Replaces the first {password} token, matched with exact case, by the password. Empty input
    * gives an empty string, and a null password leaves the URL unchanged.
    */
   private String substitutePassword(String urlWithToken, String password) {
      if (urlWithToken != null && urlWithToken.length() != 0) {
         if (password == null) {
            return urlWithToken;
         } else {
            String urlWithPassword = null;
            String token = "{password}";
            int index = urlWithToken.indexOf(token);
            if (index == -1) {
               return urlWithPassword;
            } else {
               String newURL = urlWithToken.substring(0, index);
               newURL = newURL + password;
               int endIndexOfToken = token.length();
               if (urlWithToken.length() > index + endIndexOfToken) {
                  newURL = newURL + urlWithToken.substring(index + endIndexOfToken);
               }

               return newURL;
            }
         }
      } else {
         return "";
      }
   }

   /**
    * Returns true when a field named exactly JDBC_LOGON_PROPERTIES, matched with case, has a
    * string form equal to Yes ignoring case; that string form is compared without the trimming
    * extractLogonProperties applies.
    */
   private boolean isJdbcLogonPropertiesEnabled(FieldCollection inList) {
      try {
         for (DataBinding aBinding : (Iterable<DataBinding>)inList) {
            if (aBinding != null && aBinding.getName().compareTo("JDBC_LOGON_PROPERTIES") == 0) {
               CrystalValue aValue = aBinding.getValue();
               if (aValue != null) {
                  String valueString = aValue.toString();
                  if (valueString != null && valueString.compareToIgnoreCase("Yes") == 0) {
                     return true;
                  }
               }
            }
         }

         return false;
      } catch (QueryEngineException2 e) {
         CrystalAssert.check(false);
         return false;
      }
   }

   /**
    * Formats a parameter value as SQL literal text through a generator configured from the live
    * connection and appends it to output.
    */
   public void buildValueSql(ValueType dataType, int subType, CrystalValue paramValue, boolean IsVariablePart, StringBuilder output) throws QueryEngineException2 {
      StringBuilder exchangeNum = new StringBuilder();
      StringBuilder conformanceLevel = new StringBuilder();
      this.getDriverInfo(exchangeNum, conformanceLevel);
      SqlDialect sqlDialect = new SqlDialect();
      this.setupQuoting(sqlDialect);
      SqlGenerator generator = new SqlGenerator(exchangeNum.toString(), conformanceLevel.toString(), sqlDialect);
      generator.formatValue(dataType, subType, paramValue, IsVariablePart, sqlDialect, output);
   }

   /**
    * Fills two descriptors for SqlGenerator from the context's connection: the driver name in
    * outCatalog and a dialect id, chosen from the database product name and version, in outType.
    * Null metadata gives "dummy" and ODBC3Default, and an empty driver name becomes "dummy".
    */
   void getDriverInfo(StringBuilder outCatalog, StringBuilder outType) throws QueryEngineException2 {
      outCatalog.delete(0, outCatalog.length());
      outType.delete(0, outType.length());
      ConnectionHolder connectionHolder = (ConnectionHolder)this.context.getConnection();

      try {
         DatabaseMetaData dbm = connectionHolder.connection.getMetaData();
         if (dbm == null) {
            outCatalog.append("dummy");
            outType.append("ODBC3Default");
            return;
         }

         String driver = dbm.getDriverName();
         outCatalog.append(driver);
         // Driver names starting with JDBC-ODBC Bridge, when long enough, lose their first 18
         // characters and their last one.
         if (driver.startsWith("JDBC-ODBC Bridge") && driver.length() - 5 > 18) {
            outCatalog.delete(0, outCatalog.length());
            outCatalog.append(driver.substring(18, driver.length() - 1));
         }

         if (driver.length() == 0) {
            outCatalog.append("dummy");
         }

         String prodName = dbm.getDatabaseProductName();
         // The prefix tests run in order, so the longer product prefix checked here is matched
         // before the plain "SQL Server" prefix; that prefix, with the two others in the next
         // test, picks a Sybase id by version.
         if (prodName.startsWith("Microsoft SQL Server")) {
            outType.append("ODBC3SQLServer");
         } else if (prodName.startsWith("ACCESS")) {
            outType.append("ODBC3Access");
         } else if (!prodName.startsWith("SQL Server") && !prodName.startsWith("Sybase SQL Server") && !prodName.startsWith("Adaptive Server Enterprise")) {
            if (prodName.startsWith("Informix")) {
               outType.append("ODBC3Informix");
            } else if (prodName.startsWith("Oracle")) {
               // Version strings starting with Oracle9 or Oracle Database 10 select ODBC3Oracle9;
               // other versions select ODBC3Oracle.
               String prodVersion = dbm.getDatabaseProductVersion();
               if (prodVersion.startsWith("Oracle9")) {
                  outType.append("ODBC3Oracle9");
               } else if (prodVersion.startsWith("Oracle Database 10")) {
                  outType.append("ODBC3Oracle9");
               } else {
                  outType.append("ODBC3Oracle");
               }
            } else if (prodName.startsWith("DB2")) {
               outType.append("ODBC3DB2");
            } else if (prodName.startsWith("MySQL")) {
               outType.append("ODBC3MySQL");
            } else {
               outType.append("ODBC3Default");
            }
         } else {
            String version = dbm.getDatabaseProductVersion();
            if (version.startsWith("11")) {
               outType.append("ODBC3Sybase11");
            } else {
               outType.append("ODBC3Sybase");
            }
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Copies the catalog separator, identifier quote and catalog position from the live connection
    * into the dialect; null metadata leaves the dialect untouched. The same string serves as
    * opening and closing quote, and no schema separator is set.
    */
   void setupQuoting(SqlDialect sqlDialect) throws QueryEngineException2 {
      ConnectionHolder connectionHolder = (ConnectionHolder)this.context.getConnection();

      try {
         DatabaseMetaData dbm = connectionHolder.connection.getMetaData();
         if (dbm == null) {
            return;
         }

         sqlDialect.catalogSeparator = dbm.getCatalogSeparator();
         sqlDialect.schemaSeparator = null;
         String idQuote = dbm.getIdentifierQuoteString();
         sqlDialect.closeQuote = idQuote;
         sqlDialect.openQuote = idQuote;
         if (dbm.isCatalogAtStart()) {
            sqlDialect.catalogPosition = CatalogPosition.START;
         } else {
            sqlDialect.catalogPosition = CatalogPosition.END;
         }

         // Products named Oracle use a DB_LINK catalog position whatever isCatalogAtStart reports;
         // DB2, Apache Derby and XML product names force START.
         String prodName = dbm.getDatabaseProductName();
         if (prodName.startsWith("Oracle")) {
            sqlDialect.catalogPosition = CatalogPosition.DB_LINK;
         } else if (prodName.startsWith("DB2")) {
            sqlDialect.catalogPosition = CatalogPosition.START;
         } else if (prodName.startsWith("Apache Derby")) {
            sqlDialect.catalogPosition = CatalogPosition.START;
         } else if (prodName.startsWith("XML")) {
            sqlDialect.catalogPosition = CatalogPosition.START;
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   // The blob's first character is the delimiter; the tokens are the driver class,
   // then anything up to the first token holding "jdbc:" (the URL), then key=value properties.
   String expandConnectionString(String inPropertiesBlob, String database, String userId, String password, Properties connProps) {
      if (inPropertiesBlob != null && inPropertiesBlob.length() >= 2 && connProps != null) {
         String delim = String.valueOf(inPropertiesBlob.charAt(0));
         String list = inPropertiesBlob.substring(1);
         this.driverName = null;
         String connectURL = null;
         connProps.clear();
         // StringTokenizer treats consecutive delimiters as one, so empty fields disappear instead
         // of shifting later positions.
         StringTokenizer lexer = new StringTokenizer(list, delim);
         if (lexer.hasMoreTokens()) {
            this.driverName = lexer.nextToken();
         }

         while(lexer.hasMoreTokens()) {
            connectURL = this.expandPlaceholders(lexer.nextToken(), database, userId, password);
            if (connectURL != null && connectURL.toUpperCase(Locale.ENGLISH).indexOf("JDBC:") >= 0) {
               break;
            }
         }

         while(lexer.hasMoreTokens()) {
            String token = lexer.nextToken();
            int x = token.indexOf(61);
            if (x == -1) {
               continue;
            }

            // Only the value after the first '=' is expanded; the key is used verbatim, so
            // "user=a=b" sets user to "a=b".
            connProps.setProperty(token.substring(0, x), this.expandPlaceholders(token.substring(x + 1), database, userId, password));
         }

         return connectURL;
      } else {
         return null;
      }
   }

   /**
    * Fills placeholders. {database} is replaced even when the database is null, by an empty
    * string, while {userid} and {password} stay in place when their values are null. Only the
    * first occurrence of each, ignoring case, is replaced.
    */
   String expandPlaceholders(String str, String database, String userId, String password) {
      if (str == null) {
         return null;
      } else {
         if (database == null) {
            database = "";
         }

         String result = this.replaceIgnoreCase(str, "{database}", database);
         if (userId != null) {
            result = this.replaceIgnoreCase(result, "{userid}", userId);
         }

         if (password != null) {
            result = this.replaceIgnoreCase(result, "{password}", password);
         }

         return result;
      }
   }

   String replaceIgnoreCase(String str, String find, String repl) {
      if (str == null) {
         return null;
      } else {
         String findUpr = find.toUpperCase(Locale.ENGLISH);
         int i = str.toUpperCase(Locale.ENGLISH).indexOf(findUpr);
         if (i < 0) {
            return str;
         } else {
            StringBuilder aBuffer = new StringBuilder(str);
            aBuffer.replace(i, i + find.length(), repl);
            return aBuffer.toString();
         }
      }
   }

   /**
    * Normalizes a raw java.sql.Types code by its type name when the code is OTHER, ROWID (-8),
    * DATE, TIMESTAMP, JAVA_OBJECT, BINARY or one of the other listed codes; other codes pass
    * through unchanged. typeName must be non-null for those codes. Name prefixes map to standard
    * codes, some depending on the driver name, and an unmatched name keeps the original code.
    */
   int mapSqlType(int sqlType, String typeName) {
      if (sqlType != 1111 && sqlType != -100 && sqlType != -101 && sqlType != -102 && sqlType != -103 && sqlType != -104 && sqlType != -8 && sqlType != -13 && sqlType != 91 && sqlType != 93 && sqlType != 2000 && sqlType != -2) {
         return sqlType;
      } else {
         typeName = typeName.toUpperCase(Locale.ENGLISH);
         if (typeName.startsWith("BOOLEAN")) {
            return 16;
         } else if (typeName.startsWith("TIMESTAMP")) {
            // TIMESTAMP names become VARCHAR (12) for SQLSERVER-named drivers and TIMESTAMP (93)
            // for others.
            return this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SQLSERVER") >= 0 || this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SQL SERVER") >= 0 ? 12 : 93;
         } else if (typeName.startsWith("DATETIME")) {
            return 93;
         } else if (typeName.startsWith("NCHAR")) {
            return 1;
         } else if (typeName.startsWith("NVARCHAR")) {
            return 12;
         } else if (typeName.startsWith("BLOB")) {
            return 2004;
         } else if (typeName.startsWith("TINYBLOB")) {
            return this.driverName.toUpperCase(Locale.ENGLISH).indexOf("MYSQL") >= 0 ? 2004 : sqlType;
         } else if (typeName.startsWith("CLOB")) {
            return this.driverName.toUpperCase(Locale.ENGLISH).indexOf("INFORMIX") >= 0 ? -1 : 2005;
         } else if (typeName.startsWith("NCLOB")) {
            return 2005;
         } else if (typeName.startsWith("FLOAT")) {
            return 2;
         } else if (typeName.startsWith("ROWID")) {
            return 1;
         } else if (typeName.startsWith("BFILE")) {
            return this.driverName.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") >= 0 ? -13 : 1111;
         } else if (typeName.startsWith("DATE") && !typeName.startsWith("DATETIME")) {
            return this.driverName.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") >= 0 ? 93 : 91;
         } else if (typeName.startsWith("INT ")) {
            return 4;
         } else if (typeName.startsWith("YEAR")) {
            return this.driverName.toUpperCase(Locale.ENGLISH).indexOf("MYSQL") >= 0 ? 5 : sqlType;
         } else {
            // INTERVAL names are read as CHAR (1) text.
            return typeName.startsWith("INTERVAL") ? 1 : sqlType;
         }
      }
   }

   /**
    * Binds input values to 1-based positions of a callable statement, walking the selection and
    * the parallel SQL-type list together and stopping when either runs out. The position equal to
    * skipIndex is jumped over along with its info entry, so with skipIndex 2 the second item is
    * bound at position 3 with the third info entry. Only INPUT-kind items are bound, but every
    * item still advances the position.
    */
   void bindParameters(CallableStatement aCallableStatement, ColumnSelection params, int skipIndex, List infoList) throws QueryEngineException2, SQLException {
      Iterator pi = params.iterator();
      Iterator ii = infoList.iterator();
      int currentPos = 0;

      while(pi.hasNext() && ii.hasNext()) {
         // skip the position taken by the registered out parameter
         if (++currentPos == skipIndex) {
            ++currentPos;
            ii.next();
            if (!ii.hasNext()) {
               return;
            }
         }

         ParameterItem aParameterItem = (ParameterItem)pi.next();
         if (aParameterItem == null) {
            continue;
         }

         JdbcJndiDriver.ParameterInfo aParameterInfo = (JdbcJndiDriver.ParameterInfo)ii.next();
         if (aParameterInfo == null) {
            continue;
         }

         CrystalValue aValue = aParameterItem.getValue();
         ColumnType aColumnType = aParameterItem.getDefinition();
         if (aColumnType.getKind() == ColumnKind.INPUT) {
            if (aValue == null) {
               // A null input is bound as SQL NULL using the type recorded from metadata.
               aCallableStatement.setNull(currentPos, aParameterInfo.sqlType);
               continue;
            }

            // The setter is chosen by the ValueType code: 0 to 5 setInt, 6 setDouble, 7 and 16
            // BigDecimal, 8 boolean, 9 date, 10 time, 11 string, 15 timestamp, 17 and 18 long; any
            // other code raises UnexpectedQueryEngineError.
            switch (aColumnType.getValueType().value()) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
                  aCallableStatement.setInt(currentPos, ((NumberValue)aValue).getInt());
                  continue;
               case 6:
                  aCallableStatement.setDouble(currentPos, ((NumberValue)aValue).getDouble());
                  continue;
               case 7:
               case 16: {
                  // The numeric's string form loses its first two and last characters before being
                  // parsed as a BigDecimal, the same trimming used for logon values.
                  String snumber = ((NumericValue)aValue).toString();
                  String longDigit = snumber.substring(2, snumber.length() - 1);
                  aCallableStatement.setBigDecimal(currentPos, new BigDecimal(longDigit));
                  continue;
               }
               case 8:
                  aCallableStatement.setBoolean(currentPos, ((BooleanValue)aValue).getBoolean());
                  continue;
               case 9: {
                  String sdate = ((DateValue)aValue).toString();
                  // The date parts are cut from fixed positions of the DateValue's string form
                  // (characters 2-5, 7-8 and 10-11) and joined as yyyy-mm-dd for Date.valueOf.
                  aCallableStatement.setDate(currentPos, Date.valueOf(sdate.substring(2, 6) + "-" + sdate.substring(7, 9) + "-" + sdate.substring(10, 12)));
                  continue;
               }
               case 10: {
                  String stime = ((TimeValue)aValue).toString();
                  aCallableStatement.setTime(currentPos, Time.valueOf(stime.substring(2, 4) + ":" + stime.substring(5, 7) + ":" + stime.substring(8, 10)));
                  continue;
               }
               case 11:
                  // For SQLSERVER-named drivers, a string bound to a BINARY (-2) parameter is
                  // parsed as hexadecimal into a long, so "ff" binds 255; invalid hex raises
                  // InvalidParameterValue.
                  if ((this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SQLSERVER") >= 0 || this.driverName.toUpperCase(Locale.ENGLISH).indexOf("SQL SERVER") >= 0) && aParameterInfo.sqlType == -2) {
                     try {
                        aCallableStatement.setLong(currentPos, Long.parseLong(((StringValue)aValue).getString(), 16));
                     } catch (NumberFormatException e) {
                        throw new QueryEngineException2(ErrorMessages.getDefault(), "InvalidParameterValue");
                     }
                  } else {
                     aCallableStatement.setString(currentPos, ((StringValue)aValue).getString());
                  }
                  continue;
               case 15: {
                  String sdate = ((DateTimeValue)aValue).getDateValue().toString();
                  String stime = ((DateTimeValue)aValue).getTimeValue().toString();
                  String dummyDate = sdate.substring(2, 6) + "-" + sdate.substring(7, 9) + "-" + sdate.substring(10, 12);
                  String dummyHour = stime.substring(2, 4) + ":" + stime.substring(5, 7) + ":" + stime.substring(8, 10);
                  // The timestamp is rebuilt from the date and time strings with a zero fraction,
                  // so sub-second parts are not bound.
                  aCallableStatement.setTimestamp(currentPos, Timestamp.valueOf(dummyDate + " " + dummyHour + ".000000000"));
                  continue;
               }
               case 17:
               case 18:
                  aCallableStatement.setLong(currentPos, ((NumberValue)aValue).getLong());
                  continue;
               default:
                  throw new QueryEngineException2(ErrorMessages.getDefault(), "UnexpectedQueryEngineError");
            }
         }
      }

   }

   /**
    * Lists a procedure's bindable parameters and, when infoList is given, fills it with one
    * ParameterInfo per kept parameter in the same order, for bindParameters. Metadata rows are
    * filtered through createParameterInfo with the caller's selection and deduplicated by name. If
    * getProcedureColumns returns null, the caller's own definitions are used, with SQL types from
    * toSqlType.
    */
   public List getProcedureParameterList(Object aHandle, TableDescriptor table, ColumnSelection params, List infoList) throws QueryEngineException2 {
      try {
         ConnectionHolder aConnectionHolder = (ConnectionHolder)aHandle;
         DatabaseMetaData dbm = aConnectionHolder.connection.getMetaData();
         if (dbm == null) {
            return null;
         } else {
            List paramList = new ArrayList();
            QualifiedName names = this.getQualifiedNameParts(dbm, table);
            if (names == null) {
               return paramList;
            } else {
               if (table.getTableType() == TableKind.PROCEDURE) {
                  ResultSet crs = dbm.getProcedureColumns(names.catalog, names.schema, names.name, null);
                  if (crs != null) {
                     Map nameMap = new TreeMap();

                     while(crs.next()) {
                        JdbcJndiDriver.ParameterInfo aInfo = null;
                        // A ParameterInfo is created for every row but added only when the row is
                        // kept, which keeps infoList aligned with paramList.
                        if (infoList != null) {
                           aInfo = new JdbcJndiDriver.ParameterInfo();
                        }

                        ColumnType aColumn = this.createParameterInfo(dbm, table, crs, params, aInfo);
                        if (aColumn != null && nameMap.get(aColumn.getName()) == null) {
                           paramList.add(aColumn);
                           if (infoList != null) {
                              infoList.add(aInfo);
                           }

                           nameMap.put(aColumn.getName(), aColumn);
                        }
                     }

                     crs.close();
                  } else if (params != null) {
                     for (ParameterItem aParameterItem : (Iterable<ParameterItem>)params) {
                        if (aParameterItem == null) {
                           continue;
                        }

                        ColumnType aColumn = aParameterItem.getDefinition();
                        if (aColumn == null) {
                           continue;
                        }

                        paramList.add(aColumn);
                        if (infoList != null) {
                           JdbcJndiDriver.ParameterInfo aInfo = new JdbcJndiDriver.ParameterInfo();
                           aInfo.sqlType = this.toSqlType(aColumn.getValueType());
                           infoList.add(aInfo);
                        }
                     }
                  }
               }

               return paramList;
            }
         }
      } catch (SQLException e) {
         throw new DriverException(e);
      }
   }

   /**
    * Locator returned by locateColumn and used by readValue: the 1-based column index and the type
    * code after mapSqlType, computed once when the column is located.
    */
   private class ColumnLocation {
      final int index;
      final int sqlType;

      ColumnLocation(int index, int rawType, String typeName) {
         this.index = index;
         this.sqlType = JdbcJndiDriver.this.mapSqlType(rawType, typeName);
      }
   }

   /**
    * SQL type of one parameter, either the mapped metadata type or the result of toSqlType, paired
    * by position with the parameter list.
    */
   class ParameterInfo {
      int sqlType;
   }

   /**
    * Sorts the upper-cased logon pairs into named connection settings and, when both a class name
    * and a URL are given, builds the delimited connection string that expandConnectionString later
    * parses. Empty values are ignored, and later pairs overwrite earlier ones.
    */
   private class ConnectionProperties {
      public String jndiName = null;
      public String databaseName = null;
      public String userId = null;
      public String databaseDll = null;
      public String connectionString = null;
      public String initialContext = null;
      public String jndiUsername = null;
      public String driverClassName = null;
      public String connectionUrl = null;
      /**
       * Cleared when an oracle.jdbc class comes with a URL that buildOracleUrl cannot rewrite;
       * logon then fails with InvalidURLOrClassName.
       */
      public boolean valid = true;
      public boolean useJdbcDsn = false;

      public ConnectionProperties(List propertylist) {
         if (propertylist == null) {
            CrystalAssert.check(false);
            return;
         }

         String jdbcDsnList = null;

         for (ConnectionProperty prop : (List<ConnectionProperty>)propertylist) {
            if (prop.value == null || prop.value.length() == 0) {
               continue;
            }

            String key = prop.name;
            // Connection Name or either JNDI data source key switches on Use JDBC DSN and supplies
            // the DSN name; dsn, data source, server and a PreQEServerName not starting with jdbc:
            // supply the JNDI name directly.
            if (key.compareToIgnoreCase("JNDI DATA SOURCE NAME") != 0 && key.compareToIgnoreCase("JNDI DATASOURCE NAME") != 0 && key.compareToIgnoreCase("Connection Name") != 0) {
               if (key.compareToIgnoreCase("Use JDBC DSN") == 0 && prop.value.compareToIgnoreCase("true") == 0) {
                  this.useJdbcDsn = true;
               } else if (key.compareToIgnoreCase("JDBC DSN List") == 0) {
                  jdbcDsnList = prop.value;
               } else if (key.compareToIgnoreCase("dsn") != 0 && key.compareToIgnoreCase("data source") != 0 && key.compareToIgnoreCase("server") != 0 && key.compareToIgnoreCase("PreQEServerName") != 0) {
                  if (key.compareToIgnoreCase("database") == 0) {
                     this.databaseName = prop.value;
                  } else if (key.compareToIgnoreCase("user id") == 0) {
                     this.userId = prop.value;
                  } else if (key.compareToIgnoreCase("DatabaseDll") == 0) {
                     this.databaseDll = prop.value;
                  } else if (key.compareToIgnoreCase("JDBC Connection String") == 0) {
                     this.connectionString = prop.value;
                  } else if (key.compareToIgnoreCase("INITIAL CONTEXT") == 0) {
                     this.initialContext = prop.value;
                  } else if (key.compareToIgnoreCase("JNDI Username") == 0) {
                     this.jndiUsername = prop.value;
                  } else if (key.compareToIgnoreCase("DATABASE CLASS NAME") == 0) {
                     this.driverClassName = prop.value;
                  } else if (key.compareToIgnoreCase("Connection URL") == 0) {
                     this.connectionUrl = prop.value;
                  }
               } else if (key.compareToIgnoreCase("PreQEServerName") == 0 && prop.value.startsWith("jdbc:")) {
                  this.connectionUrl = prop.value;
               } else {
                  this.jndiName = prop.value;
               }
            } else {
               this.useJdbcDsn = true;
               jdbcDsnList = prop.value;
            }
         }

         // A DSN name from those keys replaces the JNDI name, so Connection Name Sales with server
         // h1 gives jndiName Sales.
         if (this.useJdbcDsn && jdbcDsnList != null && jdbcDsnList.length() != 0) {
            this.jndiName = jdbcDsnList;
         }

         // build a "!driver!url..." connection string with placeholders for missing credentials
         if (this.driverClassName != null && this.driverClassName.length() > 0 && this.connectionUrl != null && this.connectionUrl.length() > 0) {
            String jdbcUrlPrefix = "!" + this.driverClassName + "!";
            String sep = ";";
            boolean appendDatabase = false;
            boolean appendUserId = false;
            boolean appendPassword = false;
            // For oracle.jdbc classes the login part of the URL is rewritten to
            // {userid}/{password}, and nothing else is appended.
            if (this.driverClassName.indexOf("oracle.jdbc") != -1) {
               String oracleUrl = JdbcJndiDriver.this.buildOracleUrl(this.connectionUrl, true);
               jdbcUrlPrefix = jdbcUrlPrefix + oracleUrl;
               if (oracleUrl.length() == 0) {
                  this.valid = false;
               }
            } else if (this.driverClassName.compareToIgnoreCase("com.microsoft.jdbc.sqlserver.SQLServerDriver") == 0) {
               // For the class compared here, missing DatabaseName, user and password settings are
               // appended with ';', so they stay inside the URL token instead of becoming separate
               // properties.
               jdbcUrlPrefix = jdbcUrlPrefix + this.connectionUrl;
               sep = ";";
               if (this.connectionUrl.toLowerCase(Locale.ENGLISH).indexOf("databasename=") == -1) {
                  appendDatabase = true;
               }

               if (this.connectionUrl.toLowerCase(Locale.ENGLISH).indexOf("user=") == -1) {
                  appendUserId = true;
               }

               if (this.connectionUrl.toLowerCase(Locale.ENGLISH).indexOf("password=") == -1) {
                  appendPassword = true;
               }
            } else if (!this.driverClassName.toLowerCase(Locale.ENGLISH).startsWith("com.mysql") && !this.driverClassName.toLowerCase(Locale.ENGLISH).startsWith("org.gjt.mm.mysql")) {
               // Other drivers get a missing user and password as separate '!' tokens, which
               // become driver properties.
               jdbcUrlPrefix = jdbcUrlPrefix + this.connectionUrl;
               sep = "!";
               if (this.connectionUrl.toLowerCase(Locale.ENGLISH).indexOf("user=") == -1) {
                  appendUserId = true;
               }

               if (this.connectionUrl.toLowerCase(Locale.ENGLISH).indexOf("password=") == -1) {
                  appendPassword = true;
               }
            } else {
               // For class names with the two mysql prefixes, a missing user goes into the URL as
               // the query string "?user={userid}", and a missing password is appended with '&'.
               jdbcUrlPrefix = jdbcUrlPrefix + this.connectionUrl;
               sep = "&";
               if (this.connectionUrl.toLowerCase(Locale.ENGLISH).indexOf("user=") == -1) {
                  jdbcUrlPrefix = jdbcUrlPrefix + "?user={userid}";
               }

               if (this.connectionUrl.toLowerCase(Locale.ENGLISH).indexOf("password=") == -1) {
                  appendPassword = true;
               }
            }

            if (appendDatabase) {
               jdbcUrlPrefix = jdbcUrlPrefix + sep + "DatabaseName=" + "{database}";
            }

            if (appendUserId) {
               jdbcUrlPrefix = jdbcUrlPrefix + sep + "user=" + "{userid}";
            }

            if (appendPassword) {
               jdbcUrlPrefix = jdbcUrlPrefix + sep + "password=" + "{password}";
            }

            // The built string replaces any JDBC Connection String read from the pairs.
            this.connectionString = jdbcUrlPrefix;
         }
      }
   }
}
