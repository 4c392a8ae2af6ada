/*
 * Connects the query engine to databases through JDBC and converts between JDBC results and report
 * values. A connection is opened in one of three ways: from a delimited connection string loaded
 * through a reflected Driver, from a JNDI data source, or through a logon adapter class. The
 * resulting FunctionCatalog travels back into most methods as serverInfo, while detectDriverSyntax
 * and setSqlSyntax fetch it from cachedRecord instead. Catalog metadata is turned into table,
 * column, index, relation and parameter objects, and SQL text is produced by an SqlGenerator set
 * up from that metadata. Result sets are then read through executeCommand, getColumnInfo,
 * moveCursor and readValue. The driverName field is shared state: logon must have set it before
 * executeCommand, readValue, mapColumnType or bindParameters, because each of them branches on it.
 */
package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.common.DebugMode;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.BaseValue;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.DecimalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.sql.SqlGenerator;
import com.dranetor.reports.queryengine.sql.SqlSyntax;
import com.dranetor.reports.queryengine.quoting.QualifierPosition;
import com.dranetor.reports.queryengine.TableListRequest;
import com.dranetor.reports.queryengine.ColumnExpression;
import com.dranetor.reports.queryengine.LogonMatchOptions;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QuerySession;
import com.dranetor.reports.queryengine.CachedRecord;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.metadata.PropertyModel;
import com.dranetor.reports.queryengine.metadata.ResultTable;
import com.dranetor.reports.queryengine.model.TableList;
import com.dranetor.reports.queryengine.CommandBuilder;
import com.dranetor.reports.queryengine.ResultCursor;
import com.dranetor.reports.queryengine.ParameterDefinition;
import com.dranetor.reports.queryengine.ColumnKind;
import com.dranetor.reports.queryengine.ConnectionException;
import com.dranetor.reports.queryengine.RowsetException;
import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.QueryValues;
import com.dranetor.reports.queryengine.RangeCriteria;
import com.dranetor.reports.queryengine.BoundaryKind;
import com.dranetor.reports.queryengine.SelectQuery;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.IndexDefinition;
import com.dranetor.reports.queryengine.CommandFactory;
import com.dranetor.reports.queryengine.QueryType;
import com.dranetor.reports.queryengine.Column;
import com.dranetor.reports.queryengine.ExpressionInfo;
import com.dranetor.reports.queryengine.ParameterValue;
import com.dranetor.reports.queryengine.StoredProcedureParameter;

import java.io.IOException;
import java.io.InputStream;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * JDBC implementation of the driver rowset contract. Each instance is bound to one CachedRecord,
 * which supplies the session, the server info used for syntax detection and the table list used to
 * resolve foreign keys.
 */
public class JdbcDriver extends DriverBase implements DriverRowset {
   /**
    * Receives info-level messages that record which connection path logon took: local naming
    * context, remote naming context or logon adapter.
    */
   private static final Logger logger;
   /**
    * Supplies the session passed to super, the server info read by detectDriverSyntax and
    * setSqlSyntax, and the table list searched by getForeignKeys. It is also handed to every
    * ResultCursor built for a table.
    */
   protected CachedRecord cachedRecord;
   /**
    * Set first by parseConnectionString or from the adapter's "jdbc driver" property so that
    * loadDriverClass knows which class to instantiate. After a successful connect it is replaced
    * by DatabaseMetaData.getDriverName(), and later driver-specific branches compare against that
    * reported name.
    */
   protected String driverName;
   /**
    * Instance created by loadDriverClass. It is reset to null before each load, so a failed load
    * leaves no stale driver behind.
    */
   protected Driver driver;
   final String logonAdapterClassName;
   protected Class logonAdapterClass;
   final String jdbcLogonPropertiesKey;
   /**
    * Placeholder tokens. replacePlaceholders matches them regardless of case, while
    * substitutePassword matches "{password}" only in this exact case.
    */
   static final String databasePlaceholder = "{database}";
   static final String userIdPlaceholder = "{userid}";
   static final String passwordPlaceholder = "{password}";
   /**
    * Logon property names. extractLogonProperties upper-cases the names it stores, so every lookup
    * against these keys has to ignore case.
    */
   static final String jdbcDriverKey = "jdbc driver";
   static final String dsnKey = "dsn";
   static final String urlKey = "url";
   static final String dataSourceKey = "data source";
   static final String serverKey = "server";
   static final String databaseKey = "database";
   static final String userIdKey = "user id";
   static final String passwordKey = "password";
   /**
    * Prefix for the last local JNDI lookup that logon tries, after the plain or INITIAL
    * CONTEXT-prefixed name has failed.
    */
   static final String jndiPrefix = "java:comp/env/jdbc/";
   static final String databaseDllKey = "DatabaseDll";
   static final String connectionStringKey = "JDBC CONNECTION STRING";
   static final String initialContextKey = "INITIAL CONTEXT";
   static final String jndiDataSourceNameKey = "JNDI DATA SOURCE NAME";
   /**
    * Chunk length that readValue uses when it reads long binary and long character columns as
    * streams.
    */
   static final int bufferSize = 2048;
   /**
    * System property read with Boolean.getBoolean. When it is "true", logon falls back to
    * logonWithAdapter instead of failing whenever no data source is found.
    */
   static final String debuggingPropertyName = "CrystalDebugging";

   /**
    * Factory entry point that returns a new driver bound to the given record. The record must not
    * be null, because the constructor reads its query engine.
    */
   public static DriverRowset create(CachedRecord cachedRecord) throws QueryEngineException {
      return new JdbcDriver(cachedRecord);
   }

   /**
    * The session comes from the record's query engine cast to QuerySession. The field resets that
    * follow are field initialisers. cachedRecord is assigned last.
    */
   protected JdbcDriver(CachedRecord cachedRecord) {
      super((QuerySession)cachedRecord.getQueryEngine());
      this.cachedRecord = null;
      this.driverName = null;
      this.driver = null;
      this.logonAdapterClassName = "com.dranetor.reports.queryengine.driver.LogonAdapter";
      this.logonAdapterClass = null;
      this.jdbcLogonPropertiesKey = "JDBC Logon Properties";
      this.cachedRecord = cachedRecord;
   }

   /**
    * Instantiates driverName by reflection, so driverName must already be set. Each reflection
    * failure is reported as a distinct QueryEngineException that names the class. An instance that
    * does not implement java.sql.Driver is rejected as WrongDriverClass.
    */
   protected void loadDriverClass() throws QueryEngineException {
      try {
         this.driver = null;
         Object driverObject = Class.forName(this.driverName).newInstance();
         if (driverObject == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcDriverClassNotFound");
         } else if (driverObject instanceof Driver) {
            this.driver = (Driver)driverObject;
         } else {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "WrongDriverClass");
         }
      } catch (ClassNotFoundException e) {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcDriverNotFound", this.driverName, e);
      } catch (IllegalAccessException e) {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcDriverNotAccessible", this.driverName, e);
      } catch (InstantiationException e) {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "JdbcDriverNotInstantiated", this.driverName, e);
      }
   }

   /**
    * Answers capability queries by numeric property id. Most ids get fixed answers. Only ids 16
    * and 18 consult the connection's metadata, and they need serverInfo. If a metadata call throws
    * SQLException, the assertion fires and the value returned is whatever had been set so far,
    * possibly null.
    */
   public BaseValue getServerProperty(Object serverInfo, ServerProperty property) throws QueryEngineException {
      Object value = null;

      try {
         switch (property.getId()) {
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
               return BooleanValue.TRUE;
            case 10:
            case 11:
               value = BooleanValue.FALSE;
               break;
            case 16:
               // serverInfo is checked only here and for id 18, because the fixed answers need no
               // connection.
               if (serverInfo == null) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(), "ServerInfoRequired");

               }

               DatabaseMetaData metaData = ((FunctionCatalog)serverInfo).connection.getMetaData();
               // bit flags for the kinds of outer join the server supports
               long joinFlags = 1L;
               if (metaData.supportsLimitedOuterJoins()) {
                  joinFlags |= 2L;
               }

               if (metaData.supportsOuterJoins()) {
                  joinFlags |= 2L;
                  joinFlags |= 4L;
               }

               if (metaData.supportsFullOuterJoins()) {
                  joinFlags |= 8L;
               }

               value = NumberValue.fromLong(joinFlags);

               break;
            case 18:
               if (serverInfo == null) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(), "ServerInfoRequired");

               }

               // The quote string goes to the caller as is. Per JDBC, a driver without identifier
               // quoting reports a single space here.
               return StringValue.fromString(((FunctionCatalog)serverInfo).connection.getMetaData().getIdentifierQuoteString());
            default:
               value = BooleanValue.FALSE;
               break;
         }
      } catch (SQLException e) {
         Assert.assertTrue(false);
      }

      return (BaseValue)value;
   }

   public String getTypeName() {
      return "JDBC";
   }

   /**
    * Uses the JDBC URL reported by the connection as the server name. The literal "Server"
    * replaces a null metadata object, a null or empty URL, and any SQLException.
    */
   public String getServerName(Object serverInfo) throws QueryEngineException {
      try {
         DatabaseMetaData metaData = ((FunctionCatalog)serverInfo).connection.getMetaData();
         if (metaData == null) {
            Assert.assertTrue(false);
            return "Server";
         } else {
            String url = metaData.getURL();
            if (url == null || url.length() == 0) {
               url = "Server";
            }

            return url;
         }
      } catch (SQLException e) {
         Assert.assertTrue(false);
         return "Server";
      }
   }

   /**
    * Connects through an adapter class instantiated by fixed name. The adapter turns the extracted
    * logon properties into connection properties and driver settings. It is reached from logon
    * only when the debugging property is on and no data source could be found, and it reports
    * success the same way logon does.
    */
   public Object logonWithAdapter(LogonData queryData, LogonData parentData, LogonContext logonContext) throws QueryEngineException, DriverException {
      if (logger.isInfoEnabled()) {
         logger.info("Logon: Connecting to database without using JNDI ...");
      }

      if (queryData == null) {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

      } else {
         try {
            // Only the password lands in passwordBuffer. All other query properties go into
            // logonProperties under upper-cased names.
            Properties logonProperties = new Properties();
            StringBuffer passwordBuffer = new StringBuffer();
            this.extractLogonProperties(queryData.properties, logonProperties, passwordBuffer);
            String password = passwordBuffer.toString();
            Properties connectionProperties = new Properties();
            Properties adapterProperties = new Properties();
            // The adapter class is stored in logonAdapterClass before instantiation. A false
            // return from getUserLogonInfo means the adapter could not supply logon info and is
            // reported as an unexpected error.
            this.logonAdapterClass = Class.forName("com.dranetor.reports.queryengine.driver.LogonAdapter");
            UserLogonProvider logonAdapter = (UserLogonProvider)this.logonAdapterClass.newInstance();
            if (!logonAdapter.getUserLogonInfo(logonProperties, connectionProperties, adapterProperties)) {
               throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

            } else {
               String url = "";
               String passwordType = "";
               Enumeration propertyNames = adapterProperties.propertyNames();

               // Adapter property names are matched ignoring case. If two names differ only in
               // case, the one enumerated last wins.
               while(propertyNames.hasMoreElements()) {
                  String propertyName = propertyNames.nextElement().toString();
                  if (propertyName.compareToIgnoreCase("jdbc driver") == 0) {
                     this.driverName = adapterProperties.getProperty(propertyName);
                  } else if (propertyName.compareToIgnoreCase("url") == 0) {
                     url = adapterProperties.getProperty(propertyName);
                  } else if (propertyName.compareToIgnoreCase("password type") == 0) {
                     passwordType = adapterProperties.getProperty(propertyName);
                  }
               }

               // The password type decides where the password goes. Type 1 splices it into the URL
               // in place of "{password}". Type 2 passes it as the "password" connection property.
               // Any other number leaves it out. The adapter must supply a numeric "password
               // type", because the string is parsed as an Integer.
               Integer passwordTypeValue = new Integer(passwordType);
               if (passwordTypeValue == 1) {
                  url = this.substitutePassword(url, password);
               } else if (passwordTypeValue == 2 && password != null) {
                  connectionProperties.setProperty("password", password);
               }

               // driverName now holds the adapter's "jdbc driver" value, which loadDriverClass
               // instantiates before connect is called.
               this.loadDriverClass();
               FunctionCatalog connectionInfo = new FunctionCatalog();

               try {
                  connectionInfo.connection = this.driver.connect(url, connectionProperties);
               } catch (SQLException e) {
                  throw new ConnectionException(e);
               }

               // Driver.connect returns null when the driver does not accept the URL. That case is
               // reported as an unexpected error rather than as a connection failure.
               if (connectionInfo.connection == null) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

               } else {
                  // When the caller passed no parent data, a local LogonData is created so the
                  // addParameter calls below have a target. That object is not handed back to the
                  // caller.
                  if (parentData == null) {
                     parentData = new LogonData();
                     parentData.properties = new PropertyModel(false);
                  }

                  adapterProperties.setProperty("password", password);

                  try {
                     DatabaseMetaData metaData = connectionInfo.connection.getMetaData();
                     if (metaData == null) {
                        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

                     }

                     // Recording the reported driver name here means later checks, such as the
                     // Oracle and DB2 branches, compare against the name the connected driver
                     // gives itself, not the class name configured earlier.
                     this.driverName = metaData.getDriverName();
                     this.addParameter("jdbc driver", this.driverName, parentData);
                     this.addParameter("url", metaData.getURL(), parentData);
                     this.addParameter("user id", metaData.getUserName(), parentData);
                     this.addParameter("password", password, parentData);
                     return connectionInfo;
                  } catch (SQLException e) {
                     throw new ConnectionException(e);
                  }
               }
            }
         } catch (ClassNotFoundException e) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "LogonAdapterNotFound", "com.dranetor.reports.queryengine.driver.LogonAdapter", e);
         } catch (IllegalAccessException e) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "LogonAdapterNotAccessible", "com.dranetor.reports.queryengine.driver.LogonAdapter", e);
         } catch (InstantiationException e) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "LogonAdapterNotInstantiated", "com.dranetor.reports.queryengine.driver.LogonAdapter", e);
         }
      }
   }

   /**
    * Main logon path. It resolves a data source, connects, and writes the connection's driver
    * name, URL, user and password back into parentData. It returns a FunctionCatalog that wraps
    * the connection, and callers pass that object back as serverInfo. SQLException from the
    * metadata calls is wrapped in JdbcException.
    */
   public Object logon(LogonData queryData, LogonData parentData, LogonContext logonContext) throws QueryEngineException, DriverException {
      if (queryData == null) {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

      } else {
         try {
            boolean debugging = Boolean.getBoolean("CrystalDebugging");
            Properties logonProperties = new Properties();
            StringBuffer passwordBuffer = new StringBuffer();
            this.extractLogonProperties(queryData.properties, logonProperties, passwordBuffer);
            String password = passwordBuffer.toString();
            String dataSourceName = null;
            String databaseName = null;
            String userId = null;
            String databaseDll = null;
            String connectionString = null;
            String initialContextPrefix = null;
            Enumeration propertyNames = logonProperties.propertyNames();

            // Four property names (dsn, data source, server and JNDI DATA SOURCE NAME) all feed
            // dataSourceName. If several are present, whichever Properties enumerates last wins.
            while(propertyNames.hasMoreElements()) {
               String propertyName = propertyNames.nextElement().toString();
               if (propertyName.compareToIgnoreCase("dsn") == 0 || propertyName.compareToIgnoreCase("data source") == 0 || propertyName.compareToIgnoreCase("server") == 0 || propertyName.compareToIgnoreCase("JNDI DATA SOURCE NAME") == 0) {
                  dataSourceName = logonProperties.getProperty(propertyName);
               } else if (propertyName.compareToIgnoreCase("database") == 0) {
                  databaseName = logonProperties.getProperty(propertyName);
               } else if (propertyName.compareToIgnoreCase("user id") == 0) {
                  userId = logonProperties.getProperty(propertyName);
               } else if (propertyName.compareToIgnoreCase("DatabaseDll") == 0) {
                  databaseDll = logonProperties.getProperty(propertyName);
               } else if (propertyName.compareToIgnoreCase("JDBC CONNECTION STRING") == 0) {
                  connectionString = logonProperties.getProperty(propertyName);
               } else if (propertyName.compareToIgnoreCase("INITIAL CONTEXT") == 0) {
                  initialContextPrefix = logonProperties.getProperty(propertyName);
               }
            }

            FunctionCatalog connectionInfo = new FunctionCatalog();
            connectionInfo.connection = null;
            Object dataSource = null;
            // Only when DatabaseDll names the specific DLL checked here does the JDBC CONNECTION
            // STRING become the data source, as a String, so that the JNDI lookups below are
            // skipped.
            if (databaseDll != null && databaseDll.compareToIgnoreCase("crdb_jdbc.dll") == 0) {
               dataSource = connectionString;
            }

            // Without a connection string and without a data source name there is nothing to look
            // up. With debugging on, the adapter path is tried instead of failing.
            if (dataSource == null) {
               if (dataSourceName == null) {
                  if (debugging) {
                     return this.logonWithAdapter(queryData, parentData, logonContext);

                  }

                  throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

               }

               InitialContext context = null;

               // A context that cannot be created is not an error here. It leaves context null, so
               // the lookups are skipped and the not-found handling below decides the outcome.
               try {
                  context = new InitialContext();
               } catch (NamingException e) {
               }

               if (context != null) {
                  // Lookups are tried in order, with each NamingException ignored. With INITIAL
                  // CONTEXT set, prefix plus name is tried, otherwise the bare name. If that
                  // fails, "java:comp/env/jdbc/" plus name is tried. For a name "Sales" with no
                  // prefix, that means "Sales" and then "java:comp/env/jdbc/Sales".
                  try {
                     if (initialContextPrefix != null) {
                        dataSource = context.lookup(initialContextPrefix + dataSourceName);
                     } else {
                        dataSource = context.lookup(dataSourceName);
                     }
                  } catch (NamingException e) {
                  }

                  if (dataSource == null) {
                     try {
                        dataSource = context.lookup("java:comp/env/jdbc/" + dataSourceName);
                     } catch (NamingException e) {
                     }
                  }

                  // A failure to close the context aborts logon even when a data source has
                  // already been found.
                  try {
                     context.close();
                  } catch (Exception e) {
                     throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

                  }
               }

               // A second, remote naming context is tried only with debugging on and developer
               // mode active. Any failure to create or close that context leads to the adapter
               // path rather than to an error.
               if (dataSource == null) {
                  // with debugging on in developer mode, try the WebLogic JNDI server as well
                  if (debugging && DebugMode.isDeveloperMode()) {
                     Object remoteObject = null;
                     Hashtable environment = new Hashtable();
                     environment.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
                     environment.put("java.naming.provider.url", "t3://jndi-dev.example:7001");

                     try {
                        context = new InitialContext(environment);
                     } catch (NamingException e) {
                        return this.logonWithAdapter(queryData, parentData, logonContext);
                     }

                     if (context == null) {
                        return this.logonWithAdapter(queryData, parentData, logonContext);
                     }

                     try {
                        dataSource = context.lookup(dataSourceName);
                     } catch (NamingException e) {
                     }

                     if (dataSource == null) {
                        try {
                           dataSource = context.lookup("java:comp/env/jdbc/" + dataSourceName);
                        } catch (NamingException e) {
                        }
                     }

                     try {
                        context.close();
                     } catch (Exception e) {
                        return this.logonWithAdapter(queryData, parentData, logonContext);

                     }

                     if (dataSource != null && logger.isInfoEnabled()) {
                        logger.info("Logon: Connecting to database using WebLogic JNDI server on jndi-dev.example ...");
                     }
                  }
               } else if (logger.isInfoEnabled()) {
                  logger.info("Logon: Connecting to database using local JNDI server ...");
               }

               // Still nothing found. In debugging mode the adapter path is tried; otherwise the
               // error names the data source that could not be resolved.
               if (dataSource == null) {
                  if (debugging) {
                     return this.logonWithAdapter(queryData, parentData, logonContext);

                  }

                  throw new QueryEngineException(QueryEngineResources.getFactory(), "JNDINameNotFound", dataSourceName);

               }
            }

            String dataSourceString;
            // A String data source, whether it came from the connection string or from a JNDI
            // binding, is treated as a delimited connection string. Any other object is treated as
            // a pooled data source.
            if (dataSource instanceof String) {
               dataSourceString = (String)dataSource;
               Properties connectionProperties = new Properties();
               // parseConnectionString sets driverName as a side effect and returns the URL with
               // placeholders filled in. Both must be non-null before the driver is loaded.
               String url = this.parseConnectionString(dataSourceString, databaseName, userId, password, connectionProperties);
               if (this.driverName == null || url == null) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

               }

               this.loadDriverClass();

               try {
                  connectionInfo.connection = this.driver.connect(url, connectionProperties);
               } catch (SQLException e) {
                  throw new ConnectionException(e);
               }

               if (connectionInfo.connection == null) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

               }
            } else {
               // Every exception from DataSourceConnector, including the ConnectionException that
               // wraps an SQLException, lands in the outer catch. It is reported as
               // UnsupportedJNDIObject with the data source name.
               try {
                  try {
                     connectionInfo.connection = DataSourceConnector.connect(dataSource, userId, passwordBuffer.toString());
                  } catch (SQLException e) {
                     throw new ConnectionException(e);
                  }
               } catch (Exception e) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(), "UnsupportedJNDIObject", dataSourceName);
               }

               if (connectionInfo.connection == null) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(), "UnsupportedJNDIObject", dataSourceName);

               }
            }

            // Both connection paths converge here. The connection metadata supplies the values
            // recorded into parentData, and addParameter skips any that are null or empty.
            DatabaseMetaData metaData = connectionInfo.connection.getMetaData();
            if (metaData == null) {
               throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

            } else {
               this.driverName = metaData.getDriverName();
               this.addParameter("jdbc driver", this.driverName, parentData);
               this.addParameter("url", metaData.getURL(), parentData);
               this.addParameter("user id", metaData.getUserName(), parentData);
               this.addParameter("password", password, parentData);
               return connectionInfo;
            }
         } catch (SQLException e) {
            throw new JdbcException(e);
         }
      }
   }

   /**
    * A null serverInfo is ignored. Closing an existing connection wraps any SQLException in
    * JdbcException.
    */
   public void closeConnection(Object serverInfo) throws QueryEngineException {
      if (serverInfo == null) {
         ;
      } else {
         try {
            ((FunctionCatalog)serverInfo).connection.close();
         } catch (SQLException e) {
            throw new JdbcException(e);
         }
      }
   }

   /**
    * Lists tables and, optionally, stored procedures for the schema pattern in the request, with
    * no catalog or name filter. Rows that createTableInfo rejects are dropped. A connection
    * without metadata yields an empty list.
    */
   public List getTables(Object serverInfo, TableListRequest request, TableListOptions options, boolean useSchemaName) throws QueryEngineException {
      try {
         FunctionCatalog connectionInfo = (FunctionCatalog)serverInfo;
         List list = new ArrayList();
         DatabaseMetaData metaData = connectionInfo.connection.getMetaData();
         if (metaData == null) {
            return list;
         } else {
            // Per JDBC, a null types array means every table type. An empty array skips the table
            // query entirely, which leaves only procedures in the list.
            String[] types = this.getTableTypes(request);
            if (types == null || types.length > 0) {
               ResultSet tables = metaData.getTables(null, request.schemaPattern, null, types);

               while(tables.next()) {
                  FieldRef table = this.createTableInfo(metaData, tables, false);
                  if (table != null) {
                     list.add(table);
                  }
               }

               tables.close();
            }

            // Procedures are appended after the tables, and only when the request asks for them
            // and the database reports stored procedure support.
            if (request.includeProcedures && metaData.supportsStoredProcedures()) {
               ResultSet procedures = metaData.getProcedures(null, request.schemaPattern, null);

               FieldRef procedure;
               while(procedures.next()) {
                  procedure = this.createTableInfo(metaData, procedures, true);
                  if (procedure != null) {
                     list.add(procedure);
                  }
               }

               procedures.close();
               return list;
            } else {
               return list;
            }
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Resolves a qualified name to a single table, or failing that to a stored procedure, and
    * returns null when neither matches. Syntax is detected from the record's own connection, not
    * from serverInfo, so the two are expected to be the same server.
    */
   public FieldRef findTable(Object serverInfo, String qualifiedName) throws QueryEngineException {
      try {
         DatabaseMetaData metaData = ((FunctionCatalog)serverInfo).connection.getMetaData();
         if (metaData == null) {
            return null;
         } else {
            StringBuffer driverType = new StringBuffer();
            StringBuffer syntaxName = new StringBuffer();
            this.detectDriverSyntax(driverType, syntaxName);
            SqlSyntax syntax = new SqlSyntax();
            this.setSqlSyntax(syntax);
            StringBuffer tableNameBuffer = new StringBuffer();
            ArrayList qualifiers = new ArrayList();
            SqlGenerator generator = new SqlGenerator(driverType.toString(), syntaxName.toString(), syntax);
            generator.splitQualifiedName(driverType.toString(), syntaxName.toString(), qualifiedName, syntax, tableNameBuffer, qualifiers);
            String catalog = null;
            String schema = null;
            // Two qualifiers are read as catalog then schema. A single qualifier is read as
            // schema. With none, both stay null, which JDBC treats as no filter.
            int qualifierCount = qualifiers.size();
            if (qualifierCount == 2) {
               StringBuffer catalogBuffer = (StringBuffer)qualifiers.get(0);
               StringBuffer schemaBuffer = (StringBuffer)qualifiers.get(1);
               catalog = catalogBuffer.toString();
               schema = schemaBuffer.toString();
            } else if (qualifierCount == 1) {
               schema = ((StringBuffer)qualifiers.get(0)).toString();
            }

            String tableName = tableNameBuffer.toString();
            // Only the first matching row is used. The returned table keeps the caller's
            // qualifiedName as its qualified name.
            ResultSet results = metaData.getTables(catalog, schema, tableName, null);
            FieldRef table;
            if (results.next()) {
               table = this.createTable(catalog, schema, tableName, qualifiedName, results, false);
               if (table != null) {
                  results.close();
                  return table;
               }
            }

            results.close();
            // When no table matches, the name is retried as a procedure, but only if the database
            // supports stored procedures.
            if (metaData.supportsStoredProcedures()) {
               String productName = metaData.getDatabaseProductName();
               if (productName != null && productName.toUpperCase().startsWith("MICROSOFT SQL SERVER")) {
                  // drop the ";number" procedure version suffix
                  int semicolonIndex = tableName.indexOf(59);
                  // For example, "Orders;1" becomes "Orders". A semicolon at position 0 is left
                  // alone, so the name is never emptied.
                  if (semicolonIndex > 0) {
                     tableName = tableName.substring(0, semicolonIndex);
                  }
               }

               results = metaData.getProcedures(catalog, schema, tableName);
               if (results.next()) {
                  table = this.createTable(catalog, schema, tableName, qualifiedName, results, true);
                  if (table != null) {
                     results.close();
                     return table;
                  }
               }

               results.close();
               return null;
            } else {
               return null;
            }
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Returns the column definitions of a table or procedure. Procedure metadata goes through the
    * same createColumn as table metadata, which keeps only result columns. Returns null when the
    * connection has no metadata, and an empty list when the name cannot be split.
    */
   public List getColumns(Object serverInfo, FieldRef table, ICollectionBase parameters) throws QueryEngineException {
      try {
         DatabaseMetaData metaData = ((FunctionCatalog)serverInfo).connection.getMetaData();
         if (metaData == null) {
            return null;
         } else {
            List list = new ArrayList();
            TableNameParts parts = this.splitTableName(metaData, table);
            if (parts == null) {
               return list;
            } else {
               // Type info is read once per call and reused for every column that toValueType
               // maps.
               HashMap typeInfo = this.getTypeInfo(metaData);
               if (table.getTableType() == ColumnKind.STORED_PROCEDURE) {
                  ResultSet procedureColumns = metaData.getProcedureColumns(parts.catalog, parts.schema, parts.name, null);
                  if (procedureColumns != null) {
                     while(procedureColumns.next()) {
                        ColumnExpression column = this.createColumn(metaData, procedureColumns, typeInfo, true);
                        if (column != null) {
                           list.add(column);
                        }
                     }

                     procedureColumns.close();
                     return list;
                  }
               } else {
                  ResultSet columns = metaData.getColumns(parts.catalog, parts.schema, parts.name, null);
                  if (columns != null) {
                     while(columns.next()) {
                        ColumnExpression column = this.createColumn(metaData, columns, typeInfo, false);
                        if (column != null) {
                           list.add(column);
                        }
                     }

                     columns.close();
                     return list;
                  }
               }

               return list;
            }
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Lists the input parameters of a stored procedure, and any inout parameter whose type name is
    * REF CURSOR, because no parameter values are passed to createParameter. Parameter names are
    * deduplicated through a TreeMap, so the first row with a given name wins. Non-procedure tables
    * yield an empty list.
    */
   public List getProcedureParameters(Object serverInfo, FieldRef table) throws QueryEngineException {
      try {
         DatabaseMetaData metaData = ((FunctionCatalog)serverInfo).connection.getMetaData();
         if (metaData == null) {
            return null;
         } else {
            List list = new ArrayList();
            TableNameParts parts = this.splitTableName(metaData, table);
            if (parts == null) {
               return list;
            } else {
               if (table.getTableType() == ColumnKind.STORED_PROCEDURE) {
                  ResultSet procedureColumns = metaData.getProcedureColumns(parts.catalog, parts.schema, parts.name, null);
                  if (procedureColumns != null) {
                     Map byName = new TreeMap();

                     while(procedureColumns.next()) {
                        ParameterDefinition parameter = this.createParameter(metaData, table, procedureColumns, null, null);
                        if (parameter != null && byName.get(parameter.getName()) == null) {
                           list.add(parameter);
                           byName.put(parameter.getName(), parameter);
                        }
                     }

                     procedureColumns.close();
                     return list;
                  }
               }

               return list;
            }
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Builds index definitions from getIndexInfo and falls back to the primary key metadata when no
    * index looks primary. Failures in either metadata query are swallowed, so a driver without
    * index support still yields the indexes gathered so far.
    */
   public List getIndexes(Object serverInfo, FieldRef table) throws QueryEngineException {
      try {
         DatabaseMetaData metaData = ((FunctionCatalog)serverInfo).connection.getMetaData();
         if (metaData == null) {
            return null;
         } else {
            List list = new ArrayList();
            TableNameParts parts = this.splitTableName(metaData, table);
            if (parts == null) {
               return list;
            } else {
               boolean hasPrimaryIndex = false;

               try {
                  // unique=false asks for all indexes, not just unique ones. approximate=true lets
                  // the driver answer from cached statistics.
                  ResultSet indexInfo = metaData.getIndexInfo(parts.catalog, parts.schema, parts.name, false, true);
                  IndexDefinition index = null;

                  while(indexInfo.next()) {
                     // Standard getIndexInfo columns: 4 NON_UNIQUE (inverted here), 6 INDEX_NAME,
                     // 7 TYPE, 8 ORDINAL_POSITION and 9 COLUMN_NAME.
                     boolean unique = !indexInfo.getBoolean(4);
                     String indexName = indexInfo.getString(6);
                     short indexType = indexInfo.getShort(7);
                     short ordinalPosition = indexInfo.getShort(8);
                     String columnName = indexInfo.getString(9);
                     // rows of type 0 are table statistics, not indexes
                     if (indexType != 0) {
                        // Rows arrive grouped by index and ordered by position. Position 1 starts
                        // a new index and higher positions extend the current one. For example,
                        // rows (IX_A,1,c1), (IX_A,2,c2), (IX_B,1,c3) give IX_A[c1,c2] and
                        // IX_B[c3].
                        if (index != null && ordinalPosition > 1) {
                           index.addFieldName(columnName);
                        } else {
                           // An index counts as primary when its name starts with "primary" in any
                           // case, such as "PRIMARY" or "primary_idx".
                           boolean primary = indexName == null ? false : indexName.toLowerCase().startsWith("primary");
                           if (primary) {
                              hasPrimaryIndex = true;
                           }

                           index = new IndexDefinition(table);
                           index.setName(indexName);
                           index.setPrimary(primary);
                           index.setUnique(unique);
                           index.addFieldName(columnName);
                           list.add(index);
                        }
                     }
                  }

                  indexInfo.close();
               } catch (SQLException e) {
               }

               if (!hasPrimaryIndex) {
                  try {
                     // getPrimaryKeys columns used: 4 COLUMN_NAME and 6 PK_NAME. An unnamed key is
                     // called "PrimaryKey".
                     ResultSet primaryKeys = metaData.getPrimaryKeys(parts.catalog, parts.schema, parts.name);
                     IndexDefinition primaryKey = null;

                     while(primaryKeys.next()) {
                        String columnName = primaryKeys.getString(4);
                        String keyName = primaryKeys.getString(6);
                        if (primaryKey != null) {
                           primaryKey.addFieldName(columnName);
                        } else {
                           if (keyName == null || keyName.length() == 0) {
                              keyName = "PrimaryKey";
                           }

                           // If an index with the key's name is already listed, no second entry is
                           // added. primaryKey then stays null, so each later key row repeats this
                           // name check instead of appending a column.
                           boolean exists = false;
                           Iterator indexIterator = list.iterator();

                           while(indexIterator.hasNext()) {
                              IndexDefinition existing = (IndexDefinition)indexIterator.next();
                              if (existing == null) {
                                 Assert.assertTrue(false);
                              } else if (existing.getName().equals(keyName)) {
                                 exists = true;
                                 break;
                              }
                           }

                           if (!exists) {
                              primaryKey = new IndexDefinition(table);
                              primaryKey.setName(keyName);
                              primaryKey.setPrimary(true);
                              primaryKey.setUnique(true);
                              primaryKey.addFieldName(columnName);
                              list.add(primaryKey);
                           }
                        }
                     }

                     primaryKeys.close();
                     return list;
                  } catch (SQLException e) {
                  }
               }

               return list;
            }
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * At least one table is required. With both tables the cross reference between them is read.
    * With only the primary key table its exported keys are read, and with only the foreign key
    * table its imported keys.
    */
   public List getForeignKeys(Object serverInfo, FieldRef primaryKeyTable, FieldRef foreignKeyTable) throws QueryEngineException {
      try {
         DatabaseMetaData metaData = ((FunctionCatalog)serverInfo).connection.getMetaData();
         if (metaData == null) {
            return null;
         } else {
            List list = new ArrayList();
            // Either table may be null. Each non-null table is split into catalog, schema and name
            // parts using its stored qualifiers.
            TableNameParts primaryParts = primaryKeyTable == null ? null : this.splitTableName(metaData, primaryKeyTable);
            TableNameParts foreignParts = foreignKeyTable == null ? null : this.splitTableName(metaData, foreignKeyTable);
            if (primaryParts == null && foreignParts == null) {
               Assert.assertTrue(false);
               return null;
            } else {
               Object unused = null;
               ResultSet keys;
               // The metadata query is chosen by which tables are present. Both tables give a
               // cross reference, only the primary table gives exported keys, and only the foreign
               // table gives imported keys. All three return the same column layout.
               if (primaryParts != null && foreignParts != null) {
                  keys = metaData.getCrossReference(primaryParts.catalog, primaryParts.schema, primaryParts.name, foreignParts.catalog, foreignParts.schema, foreignParts.name);
               } else if (primaryParts != null) {
                  keys = metaData.getExportedKeys(primaryParts.catalog, primaryParts.schema, primaryParts.name);
               } else {
                  keys = metaData.getImportedKeys(foreignParts.catalog, foreignParts.schema, foreignParts.name);
               }

               RangeCriteria relation = null;
               // Tables are matched by the qualified name buildQualifiedName builds. Relations to
               // tables missing from the record's table list only trigger the assertion and are
               // left out.
               TableList tables = this.cachedRecord.getTableList();

               while(keys.next()) {
                  // Standard key columns: 1–4 primary catalog, schema, table and column; 5–8 the
                  // same for the foreign side; 9 KEY_SEQ; 12 FK_NAME; 13 PK_NAME.
                  String primaryCatalog = keys.getString(1);
                  String primarySchema = keys.getString(2);
                  String primaryTableName = keys.getString(3);
                  String primaryColumn = keys.getString(4);
                  String foreignCatalog = keys.getString(5);
                  String foreignSchema = keys.getString(6);
                  String foreignTableName = keys.getString(7);
                  String foreignColumn = keys.getString(8);
                  short keySequence = keys.getShort(9);
                  String foreignKeyName = keys.getString(12);
                  String primaryKeyName = keys.getString(13);
                  // Rows with KEY_SEQ above 1 belong to the current multi-column key, so they pass
                  // their column pair to the relation already built instead of creating a new one.
                  if (relation != null && keySequence > 1) {
                     relation.setStartFieldName(primaryColumn);
                     relation.setEndFieldName(foreignColumn);
                  } else {
                     String primaryName = this.buildQualifiedName(metaData, primaryCatalog, primarySchema, primaryTableName);
                     String foreignName = this.buildQualifiedName(metaData, foreignCatalog, foreignSchema, foreignTableName);
                     FieldRef primaryTable = (FieldRef)tables.findByName(primaryName);
                     FieldRef foreignTable = (FieldRef)tables.findByName(foreignName);
                     if (primaryTable == null || foreignTable == null) {
                        Assert.assertTrue(false);
                     } else {
                        // The relation is named after the foreign key and described by the primary
                        // key name, and it runs from the primary table to the foreign table.
                        relation = new RangeCriteria(this.session);
                        relation.setName(foreignKeyName);
                        relation.setDescription(primaryKeyName);
                        relation.setSourceFormula(primaryTable);
                        relation.setTargetFormula(foreignTable);
                        relation.setStartFieldName(primaryColumn);
                        relation.setEndFieldName(foreignColumn);
                        list.add(relation);
                     }
                  }
               }

               keys.close();
               return list;
            }
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Determines the type of an expression by preparing "select <expression> from <tables>" without
    * executing it and reading the first result column's metadata. The statement is closed in
    * finally before the column list is inspected.
    */
   public ExpressionInfo describeQuery(Object serverInfo, String sql, TableList tables) throws QueryEngineException {
      try {
         FunctionCatalog connectionInfo = (FunctionCatalog)serverInfo;
         String statementText = this.buildSelectStatement(connectionInfo, sql, tables);
         PreparedStatement prepared = connectionInfo.connection.prepareStatement(statementText);
         List columns;
         try {
            ResultSetMetaData resultMetaData = prepared.getMetaData();
            HashMap typeInfo = this.getTypeInfo(connectionInfo.connection.getMetaData());
            columns = this.describeColumns(resultMetaData, typeInfo);
         } finally {
            prepared.close();
         }

         Assert.assertTrue(columns.size() == 1);
         // An expression the driver reports with no result columns is treated as unparsable.
         if (columns.isEmpty()) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "FailedToParseExpression");
         } else {
            ColumnDefinition column = (ColumnDefinition)columns.get(0);
            ExpressionInfo info = new ExpressionInfo();
            info.valueType = column.getValueType();
            info.length = column.getLength();
            info.wideChar = column.getWideChar();
            info.precision = column.getPrecision();
            return info;
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Generates SQL for the query context with a fresh generator whose syntax comes from the
    * record's connection. The generator and the query text are each called with the false flag
    * shown.
    */
   public String buildSql(QueryContext queryContext, boolean isReadOnly) throws QueryEngineException, GeneralException {
      StringBuffer driverType = new StringBuffer();
      StringBuffer syntaxName = new StringBuffer();
      this.detectDriverSyntax(driverType, syntaxName);
      SqlSyntax syntax = new SqlSyntax();
      this.setSqlSyntax(syntax);
      SqlGenerator generator = new SqlGenerator(driverType.toString(), syntaxName.toString(), syntax);
      Query sink = new Query();
      generator.generate(queryContext, syntax, false, sink);
      return sink.getQuery(false);
   }

   /**
    * Describes an external rowset source. A ResultSet yields its connection URL, reached through
    * statement, connection and metadata, stopping at the first null. A RowSet yields its command
    * and URL. Any other source throws GeneralException. SQLExceptions only trigger an assertion,
    * so the handle is returned with whatever was filled in.
    */
   public DriverRowset.DriverHandle getSourceInfo(Object source) throws QueryEngineException, GeneralException {
      DriverRowset.DriverHandle handle = new DriverRowset.DriverHandle();
      handle.source = source;
      Object sourceObject;
      DatabaseMetaData metaData;
      Connection connection;
      Statement statement;
      if (source instanceof ResultSet) {
         sourceObject = (ResultSet)handle.source;

         try {
            statement = ((ResultSet)sourceObject).getStatement();
            if (statement != null) {
               connection = statement.getConnection();
               if (connection != null) {
                  metaData = connection.getMetaData();
                  if (metaData != null) {
                     CommandBuilder urlInfo = new CommandBuilder(this.session);
                     urlInfo.setName("url");
                     urlInfo.setValueType(ValueType.STRING);
                     urlInfo.setValue(StringValue.fromString(metaData.getURL()));
                     handle.infos.add(urlInfo);
                  }
               }
            }
         } catch (SQLException e) {
            Assert.assertTrue(false);
         }
      } else {
         if (!(source instanceof RowSet)) {
            throw new GeneralException();
         }

         sourceObject = (RowSet)handle.source;

         try {
            handle.command = ((RowSet)sourceObject).getCommand();
            CommandBuilder urlInfo = new CommandBuilder(this.session);
            urlInfo.setName("url");
            urlInfo.setValueType(ValueType.STRING);
            urlInfo.setValue(StringValue.fromString(((RowSet)sourceObject).getUrl()));
            handle.infos.add(urlInfo);
         } catch (SQLException e) {
            Assert.assertTrue(false);
         }
      }

      return handle;
   }

   /**
    * Runs either a stored procedure call or a plain statement and returns the first result set
    * that has columns. Callers later pass that result set to getColumnInfo, moveCursor, readValue
    * and closeResultSet. Result sets without columns are skipped through getMoreResults, and if
    * none has columns the query counts as returning no results.
    */
   public Object executeCommand(Object serverInfo, QueryContext queryContext, QueryType queryType, String sql, ICollectionBase practicalQueries) throws QueryEngineException {
      if (serverInfo == null) {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "ServerInfoRequired");

      } else {
         try {
            FunctionCatalog connectionInfo = (FunctionCatalog)serverInfo;
            Object statement = null;
            Object resultSet = null;
            Object callableStatement = null;
            // 1003 and 1004 are JDBC's forward-only and scroll-insensitive result set types.
            // Scrolling is requested only when the query options ask for it, because resetCursor
            // and backward moves depend on it.
            int resultSetType = 1003;
            if (queryContext.getOptions().scrollable) {
               resultSetType = 1004;
            }

            int outputIndex = 1;
            if (queryType == QueryType.STORED_PROCEDURE) {
               callableStatement = connectionInfo.connection.prepareCall(sql);
               // The first table collected from the query context is taken to be the procedure
               // being called.
               Iterator tableIterator = SelectQuery.collectColumns(queryContext, false).iterator();
               if (!tableIterator.hasNext()) {
                  throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

               }

               FieldRef procedure = (FieldRef)tableIterator.next();
               ArrayList parameterMetaData = new ArrayList();
               // parameterMetaData is filled in step with the definitions, one SQL type holder per
               // kept parameter, and bindParameters walks it alongside the parameter values.
               List definitions = this.getParameterDefinitions(connectionInfo, procedure, queryContext.getLabel(), parameterMetaData);
               if (!this.driverName.equalsIgnoreCase("Oracle JDBC driver")) {
                  // Passing -1 as the output index means no slot is skipped, because
                  // bindParameters counts slots from 1 upwards.
                  this.bindParameters((CallableStatement)callableStatement, queryContext, -1, parameterMetaData);
                  ((CallableStatement)callableStatement).execute();
                  statement = callableStatement;
               } else {
                  // Oracle returns the rows through a REF CURSOR output parameter
                  boolean found = false;
                  Iterator definitionIterator = definitions.iterator();

                  // outputIndex ends at the 1-based position of the first definition with
                  // direction THREE. For example, definitions [ONE, ONE, THREE] give 3. If none is
                  // found, the call is rejected.
                  while(definitionIterator.hasNext()) {
                     ParameterDefinition definition = (ParameterDefinition)definitionIterator.next();
                     if (definition.getDirection() == BoundaryKind.THREE) {
                        found = true;
                        break;
                     }

                     ++outputIndex;
                  }

                  if (!found) {
                     throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

                  }

                  ((CallableStatement)callableStatement).registerOutParameter(outputIndex, -10);
                  // The registered output slot is skipped during binding, so input values fill the
                  // positions around it.
                  this.bindParameters((CallableStatement)callableStatement, queryContext, outputIndex, parameterMetaData);
                  ((CallableStatement)callableStatement).execute();
               }
            } else {
               // Statements for drivers whose name contains DB2 are created with default settings.
               // All others request the chosen scroll type together with 1007, JDBC's read-only
               // concurrency.
               if (this.driverName.toUpperCase().indexOf("DB2") >= 0) {
                  statement = connectionInfo.connection.createStatement();
               } else {
                  statement = connectionInfo.connection.createStatement(resultSetType, 1007);
               }

               // execute returns false when the first result is an update count, which this path
               // treats as having no rows to report.
               if (!((Statement)statement).execute(sql)) {
                  throw new RowsetException(QueryEngineResources.getFactory(), "NoResultsReturnedByQuery");

               }
            }

            do {
               // The Oracle procedure path reads its rows from the REF CURSOR output parameter.
               // Every other path reads the statement's current result set.
               if (queryType == QueryType.STORED_PROCEDURE && this.driverName.equalsIgnoreCase("Oracle JDBC driver")) {
                  resultSet = (ResultSet)((CallableStatement)callableStatement).getObject(outputIndex);
               } else {
                  resultSet = ((Statement)statement).getResultSet();
               }

               if (resultSet == null) {
                  throw new RowsetException(QueryEngineResources.getFactory(), "NoResultsReturnedByQuery");

               }

               boolean hasColumns = ((ResultSet)resultSet).getMetaData().getColumnCount() > 0;
               if (hasColumns) {
                  return resultSet;
               }
            } while(((Statement)statement).getMoreResults());

            throw new RowsetException(QueryEngineResources.getFactory(), "NoResultsReturnedByQuery");
         } catch (SQLException e) {
            throw new JdbcException(e);
         }
      }
   }

   /**
    * Rewinds a scrollable result set to before its first row, so the next forward move lands on
    * row 1. Forward-only sets return false without moving, and the caller has to run the command
    * again.
    */
   public boolean resetCursor(Object resultSet, boolean flag) throws QueryEngineException {
      try {
         ResultSet set = (ResultSet)resultSet;
         if (set.getType() == 1003) {
            return false;
         } else {
            set.beforeFirst();
            return true;
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * A null result set is ignored. A close failure is wrapped in JdbcException.
    */
   public void closeResultSet(Object resultSet) throws QueryEngineException {
      try {
         ResultSet set = (ResultSet)resultSet;
         if (set != null) {
            set.close();
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Describes the result set's columns with the same mapping as describeQuery. The connection is
    * needed only for its type info.
    */
   public List getResultFields(Object resultSet, Object serverInfo) throws QueryEngineException {
      try {
         if (serverInfo == null) {
            throw new NullPointerException();
         } else {
            FunctionCatalog connectionInfo = (FunctionCatalog)serverInfo;
            ResultSetMetaData resultMetaData = ((ResultSet)resultSet).getMetaData();
            HashMap typeInfo = this.getTypeInfo(connectionInfo.connection.getMetaData());
            return this.describeColumns(resultMetaData, typeInfo);
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Locates a result column and returns a ColumnSpec holding its index and mapped type, for
    * readValue to use. By name, the occurrence field picks among duplicate names, counting from 0.
    * For columns ID, NAME, ID, a case-insensitive request for "id" with occurrence 1 returns
    * column 3. A name that is not found returns null.
    */
   public Object getColumnInfo(Object resultSet, DriverFetchRequest fetchRequest) throws QueryEngineException {
      try {
         ResultSetMetaData metaData = ((ResultSet)resultSet).getMetaData();
         String columnName;
         int columnIndex;
         if (fetchRequest.byName) {
            columnIndex = metaData.getColumnCount();
            int occurrence = 0;

            for(int column = 1; column <= columnIndex; ++column) {
               columnName = metaData.getColumnName(column);
               if (fetchRequest.caseSensitive) {
                  if (columnName.equals(fetchRequest.columnName)) {
                     if (occurrence == fetchRequest.occurrence) {
                        return new ColumnSpec(column, metaData.getColumnType(column), metaData.getColumnTypeName(column));
                     }

                     ++occurrence;
                  }
               } else if (columnName.equalsIgnoreCase(fetchRequest.columnName)) {
                  if (occurrence == fetchRequest.occurrence) {
                     return new ColumnSpec(column, metaData.getColumnType(column), metaData.getColumnTypeName(column));
                  }

                  ++occurrence;
               }
            }

            return null;
         } else {
            // An index request is used as given, so its range is checked only by the driver's
            // metadata calls.
            columnIndex = fetchRequest.columnIndex;
            return new ColumnSpec(columnIndex, metaData.getColumnType(columnIndex), metaData.getColumnTypeName(columnIndex));
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * true moves forward and false moves back. Per JDBC, moving back on a forward-only result set
    * throws, which surfaces here as JdbcException.
    */
   public boolean moveCursor(Object resultSet, boolean flag) throws QueryEngineException {
      try {
         ResultSet set = (ResultSet)resultSet;
         return flag ? set.next() : set.previous();
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Reads one cell and converts it to a report value, dispatching on the type that ColumnSpec
    * mapped, not on the raw JDBC type. SQL NULL, empty streams and stream read errors all give
    * null. Values that are FormulaValues are finally coerced toward crystalType.
    */
   public BaseValue readValue(Object resultSet, Object columnInfo, ValueType crystalType) throws QueryEngineException {
      try {
         ResultSet set = (ResultSet)resultSet;
         ColumnSpec column = (ColumnSpec)columnInfo;
         int index = column.index;
         Object value = null;
         switch (column.type) {
            // JDBC BIT and BOOLEAN. wasNull is valid only after the getter has run, which is why
            // each case reads first and checks second.
            case -7:
            case 16:
               BooleanValue booleanValue = BooleanValue.fromBoolean(set.getBoolean(index));
               if (set.wasNull()) {
                  return null;
               }

               value = booleanValue;
               break;
            // TINYINT is read as a short. For an unsigned-byte target, negative values are masked
            // to 8 bits: -1 becomes 255 and -128 becomes 128.
            case -6:
               long number = (long)set.getShort(index);
               if (set.wasNull()) {
                  return null;
               }

               if (crystalType == ValueType.UNSIGNED_BYTE && number < 0L) {
                  number &= 255L;
               }

               value = NumberValue.fromLong(number);
               break;
            // BIGINT. For an unsigned-long target, a negative value is shifted up by 2^64 into a
            // double. For example, -1 becomes 18446744073709551615, held as roughly
            // 1.8446744073709552E19.
            case -5:
               number = set.getLong(index);
               if (set.wasNull()) {
                  return null;
               }

               if (crystalType == ValueType.UNSIGNED_LONG && number < 0L) {
                  value = NumberValue.fromDouble((double)number + 1.8446744073709552E19);
               } else {
                  value = NumberValue.fromLong(number);
               }
               break;
            // LONGVARBINARY is read as a stream in 2048-byte chunks. readFully fills each chunk
            // completely except possibly the last, so only the last chunk's length needs tracking.
            case -4:
               InputStream binaryStream = set.getBinaryStream(index);
               if (binaryStream == null) {
                  return null;
               }

               Vector chunks = new Vector();
               int lastChunkLength = 0;

               try {
                  byte[] chunk = new byte[2048];

                  for(int read = readFully(binaryStream, chunk); read > 0; read = readFully(binaryStream, chunk)) {
                     chunks.add(chunk);
                     lastChunkLength = read;
                     chunk = new byte[2048];
                  }
               } catch (IOException e) {
                  return null;
               }

               if (chunks.size() == 0) {
                  return null;
               }

               // For a 5000-byte stream there are three chunks with a final length of 904, so the
               // array holds 2*2048 + 904 = 5000 bytes. The full chunks are copied first and then
               // the partial one.
               byte[] bytes = new byte[(chunks.size() - 1) * 2048 + lastChunkLength];
               int offset = 0;

               for(int chunkIndex = 0; chunkIndex < chunks.size() - 1; ++chunkIndex) {
                  System.arraycopy((byte[])chunks.elementAt(chunkIndex), 0, bytes, offset, 2048);
                  offset += 2048;
               }

               System.arraycopy((byte[])chunks.elementAt(chunks.size() - 1), 0, bytes, offset, lastChunkLength);
               value = BinaryValue.fromBytes(bytes);
               break;
            case -3:
            case -2:
               // BINARY and VARBINARY are returned as text when the target type code is 11, the
               // code coerceFormulaValue maps to strings, and as bytes otherwise.
               if (crystalType.getTypeCode() != 11) {
                  value = BinaryValue.fromBytes(set.getBytes(index));
               } else {
                  value = StringValue.fromString(set.getString(index));
               }

               if (set.wasNull()) {
                  return null;
               }
               break;
            case -1:
               // LONGVARCHAR is read through a character stream, except for drivers whose name
               // contains DB2. Those are read as an ASCII byte stream decoded with the platform
               // default charset.
               if (this.driverName.toUpperCase().indexOf("DB2") < 0) {
                  try {
                     Reader characterStream = set.getCharacterStream(index);
                     if (characterStream == null) {
                        return null;
                     }

                     StringBuffer text = new StringBuffer();
                     char[] chars = new char[2048];

                     for(int read = characterStream.read(chars); read > 0; read = characterStream.read(chars)) {
                        text.append(new String(chars, 0, read));
                     }

                     value = StringValue.fromString(text.toString());
                  } catch (IOException e) {
                     return null;
                  }
               } else {
                  try {
                     InputStream asciiStream = set.getAsciiStream(index);
                     if (asciiStream == null) {
                        return null;
                     }

                     StringBuffer text = new StringBuffer();
                     byte[] asciiBuffer = new byte[2048];

                     for(int read = asciiStream.read(asciiBuffer); read > 0; read = asciiStream.read(asciiBuffer)) {
                        text.append(new String(asciiBuffer, 0, read));
                     }

                     value = StringValue.fromString(text.toString());
                  } catch (Exception e) {
                     return null;
                  }
               }
               break;
            // Columns mapped to JDBC NULL never carry a value.
            case 0:
               return null;
            case 1:
            case 12:
               value = StringValue.fromString(set.getString(index));
               if (set.wasNull()) {
                  return null;
               }
               break;
            case 2:
            case 3:
               // NUMERIC and DECIMAL are scaled by 100 before conversion. For example, 12.34 is
               // passed to fromScaledDouble as 1234.0.
               BigDecimal decimal = set.getBigDecimal(index);
               if (set.wasNull()) {
                  return null;
               }

               double scaled = decimal.movePointRight(2).doubleValue();
               value = NumberValue.fromScaledDouble(scaled);
               break;
            case 4:
               number = (long)set.getInt(index);
               if (set.wasNull()) {
                  return null;
               }

               // INTEGER. For an unsigned-int target, negative values are masked to 32 bits, so -1
               // becomes 4294967295.
               if (crystalType == ValueType.UNSIGNED_INT && number < 0L) {
                  number &= 4294967295L;
               }

               value = NumberValue.fromLong(number);
               break;
            case 5:
               number = (long)set.getShort(index);
               if (set.wasNull()) {
                  return null;
               }

               // SMALLINT. For an unsigned-short target, negative values are masked to 16 bits, so
               // -1 becomes 65535.
               if (crystalType == ValueType.UNSIGNED_SHORT && number < 0L) {
                  number &= 65535L;
               }

               value = NumberValue.fromLong(number);
               break;
            case 6:
            case 7:
            case 8:
               double doubleValue = set.getDouble(index);
               if (set.wasNull()) {
                  return null;
               }

               value = NumberValue.fromDouble(doubleValue);
               break;
            // DATALINK, OTHER and the object-like types (JAVA_OBJECT, DISTINCT, STRUCT, ARRAY,
            // REF) are read as objects and reported as their toString text.
            case 70:
            case 1111:
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2006:
               Object object = set.getObject(index);
               if (object == null) {
                  return null;
               }

               value = StringValue.fromString(object.toString());
               break;
            case 91:
               Date date = set.getDate(index);
               if (set.wasNull()) {
                  return null;
               }

               // The date is taken apart through a Calendar in the JVM's default time zone.
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(date);
               value = DateValue.fromCalendar(calendar);
               break;
            case 92:
               Time time = set.getTime(index);
               if (set.wasNull()) {
                  return null;
               }

               calendar = Calendar.getInstance();
               calendar.setTime(time);
               value = TimeValue.fromCalendar(calendar);
               break;
            case 93:
               Timestamp timestamp = set.getTimestamp(index);
               if (set.wasNull()) {
                  return null;
               }

               calendar = Calendar.getInstance();
               calendar.setTime(timestamp);
               // Calendar keeps only milliseconds, so the nanoseconds come straight from the
               // Timestamp. Fields 11, 12 and 13 are Calendar's HOUR_OF_DAY, MINUTE and SECOND.
               int nanos = timestamp.getNanos();
               value = DateTimeValue.fromDateAndTimeValues(DateValue.fromCalendar(calendar), TimeValue.fromHMSN(calendar.get(11), calendar.get(12), calendar.get(13), nanos));
               break;
            case 2004:
               Blob blob = set.getBlob(index);
               if (blob == null) {
                  return null;
               }

               // The whole BLOB is read into an array sized from its length cast to int. readFully
               // stops early if the stream ends, leaving the rest of the array zero.
               byte[] blobBytes = new byte[(int)blob.length()];
               InputStream blobStream = blob.getBinaryStream();
               if (blobStream == null) {
                  return null;
               }

               try {
                  readFully(blobStream, blobBytes);
               } catch (IOException e) {
                  return null;
               }

               value = BinaryValue.fromBytes(blobBytes);
               break;
            case 2005:
               Clob clob = set.getClob(index);
               if (clob == null) {
                  return null;
               }

               // A CLOB whose length is zero or less is reported as null, not as an empty string.
               int clobLength = (int)clob.length();
               if (clobLength <= 0) {
                  return null;
               }

               char[] clobChars = null;
               Reader clobReader = null;

               try {
                  // If the character stream cannot be opened, the ASCII stream is tried instead,
                  // with a buffer twice the CLOB length. The break inside that handler leaves the
                  // switch with the decoded value set.
                  clobReader = clob.getCharacterStream();
               } catch (Exception e) {
                  try {
                     InputStream asciiStream = clob.getAsciiStream();
                     if (asciiStream == null) {
                        return null;
                     }

                     byte[] asciiBytes = new byte[clobLength * 2];
                     int asciiCount = readFully(asciiStream, asciiBytes);
                     value = StringValue.fromString(new String(asciiBytes, 0, asciiCount));
                     break;
                  } catch (Exception e2) {
                     return null;
                  }
               }

               if (clobReader == null) {
                  return null;
               }

               clobChars = new char[clobLength];
               int clobCount;

               try {
                  // clobCount can be shorter than the CLOB length if the reader ends early. Only
                  // the characters actually read are kept.
                  clobCount = readFully(clobReader, clobChars);
               } catch (IOException e) {
                  return null;
               }

               value = StringValue.fromString(String.copyValueOf(clobChars, 0, clobCount));
               break;
            default:
               // Any other mapped type is read as a string, and a driver that refuses getString
               // for the column yields null instead of an error.
               try {
                  value = StringValue.fromString(set.getString(index));
               } catch (SQLException e) {
                  return null;
               }

               if (set.wasNull()) {
                  return null;
               }
         }

         return value != null && value instanceof FormulaValue ? this.coerceFormulaValue((FormulaValue)value, crystalType) : (BaseValue)value;
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Delegates to the connection wrapper's loader, passing the record limit through. A null
    * serverInfo throws NullPointerException explicitly.
    */
   public List getRecords(Object serverInfo, int maxRecords) throws QueryEngineException {
      if (serverInfo == null) {
         throw new NullPointerException();
      } else {
         return ((FunctionCatalog)serverInfo).loadFunctions(maxRecords);
      }
   }

   /**
    * Builds a verified table or procedure cursor from the first row of a getTables or
    * getProcedures result. It keeps the caller's parsed names rather than the row's. Column 4 is
    * TABLE_TYPE for tables; REMARKS is column 5 for tables and column 7 for procedures.
    */
   protected FieldRef createTable(String catalog, String schema, String tableName, String qualifiedName, ResultSet resultSet, boolean isProcedure) throws SQLException {
      String tableType = isProcedure ? null : resultSet.getString(4);
      String remarks = resultSet.getString(isProcedure ? 7 : 5);
      short procedureType = 0;
      if (isProcedure) {
         procedureType = resultSet.getShort(8);
      }

      if (tableName != null && tableName.length() != 0) {
         String alias = qualifiedName;
         List qualifierList = new ArrayList();
         if (catalog != null && catalog.length() > 0) {
            qualifierList.add(catalog);
         }

         if (schema != null && schema.length() > 0) {
            qualifierList.add(schema);
         }

         // Qualifiers list the non-empty catalog and schema in that order. If both are empty the
         // array is null rather than empty, which splitTableName also accepts.
         String[] qualifiers = qualifierList.isEmpty() ? null : (String[])qualifierList.toArray(new String[0]);
         ColumnKind kind = null;
         if (isProcedure) {
            kind = ColumnKind.STORED_PROCEDURE;
         } else if (tableType != null) {
            // The driver's table type string is looked up in DriverBase.tableTypes. A type string
            // missing from that map falls back to TABLE after the assertion.
            kind = (ColumnKind)DriverBase.tableTypes.get(tableType);
         }

         if (kind == null) {
            Assert.assertTrue(false);
            kind = ColumnKind.TABLE;
         }

         ResultCursor table = new ResultCursor(this.session, this.cachedRecord);
         table.setTableName(tableName);
         table.setQualifiedName(alias);
         table.setQualifiers(qualifiers);
         table.setDescription(remarks);
         table.setTableType(kind);
         table.setVerified(true);
         return table;
      } else {
         Assert.assertTrue(false);
         return null;
      }
   }

   /**
    * Builds a verified table or procedure cursor from the current row of a getTables or
    * getProcedures listing, with its qualified name built from the row's catalog, schema and name.
    * Rows without a name are rejected.
    */
   protected FieldRef createTableInfo(DatabaseMetaData metaData, ResultSet resultSet, boolean isProcedure) throws SQLException {
      String catalog = resultSet.getString(1);
      String schema = resultSet.getString(2);
      String tableName = resultSet.getString(3);
      String tableType = isProcedure ? null : resultSet.getString(4);
      String remarks = resultSet.getString(isProcedure ? 7 : 5);
      short procedureType = 0;
      if (isProcedure) {
         procedureType = resultSet.getShort(8);
      }

      if (tableName != null && tableName.length() != 0) {
         // procedures of type 1 (no result) are skipped
         if (isProcedure && procedureType == 1) {
            return null;
         } else {
            String qualifiedName = this.buildQualifiedName(metaData, catalog, schema, tableName);
            List qualifierList = new ArrayList();
            if (catalog != null && catalog.length() > 0) {
               qualifierList.add(catalog);
            }

            if (schema != null && schema.length() > 0) {
               qualifierList.add(schema);
            }

            String[] qualifiers = qualifierList.isEmpty() ? null : (String[])qualifierList.toArray(new String[0]);
            ColumnKind kind = null;
            if (isProcedure) {
               kind = ColumnKind.STORED_PROCEDURE;
            } else if (tableType != null) {
               kind = (ColumnKind)DriverBase.tableTypes.get(tableType);
            }

            if (kind == null) {
               Assert.assertTrue(false);
               kind = ColumnKind.TABLE;
            }

            ResultCursor table = new ResultCursor(this.session, this.cachedRecord);
            table.setTableName(tableName);
            table.setQualifiedName(qualifiedName);
            table.setQualifiers(qualifiers);
            table.setDescription(remarks);
            table.setTableType(kind);
            table.setVerified(true);
            return table;
         }
      } else {
         Assert.assertTrue(false);
         return null;
      }
   }

   /**
    * Converts one row of getColumns or getProcedureColumns into a Column. The layouts differ:
    * tables give DATA_TYPE 5, TYPE_NAME 6, COLUMN_SIZE 7 and REMARKS 12, while procedures give
    * COLUMN_TYPE 5, DATA_TYPE 6, LENGTH 9 and REMARKS 13. Procedure rows carry no type name here,
    * so mapColumnType sees an empty name for them.
    */
   protected ColumnExpression createColumn(DatabaseMetaData metaData, ResultSet resultSet, HashMap typeInfo, boolean isProcedure) throws SQLException {
      String columnName = resultSet.getString(4);
      short columnUsage = 0;
      if (isProcedure) {
         columnUsage = resultSet.getShort(5);
      }

      short dataType = resultSet.getShort(isProcedure ? 6 : 5);
      String typeName = "";
      if (!isProcedure) {
         typeName = resultSet.getString(6);
      }

      int size = resultSet.getInt(isProcedure ? 9 : 7);
      String remarks = resultSet.getString(isProcedure ? 13 : 12);
      if (columnName != null && columnName.length() != 0) {
         // only result columns (type 3) of a procedure are fields
         if (isProcedure && columnUsage != 3) {
            return null;
         } else {
            ValueType valueType = this.toValueType(this.mapColumnType(dataType, typeName), typeInfo);
            // NUMERIC or DECIMAL columns whose type name is CURRENCY or MONEY, in any case, are
            // reported as currency instead of the mapped number type.
            if ((dataType == 2 || dataType == 3) && (typeName.compareToIgnoreCase("CURRENCY") == 0 || typeName.compareToIgnoreCase("MONEY") == 0)) {
               valueType = ValueType.CURRENCY;
            }

            boolean wideChar = this.isWideCharType(dataType);
            int wideCharFlag = wideChar ? 1 : 0;
            // Procedure columns keep the driver's LENGTH as is. Table columns have their length
            // derived by computeLength from the value type, size and wide-character flag.
            int length = isProcedure ? size : this.computeLength(valueType, size, wideChar);
            Column column = new Column(this.session);
            column.setName(columnName);
            column.setDescription(remarks != null ? remarks : "");
            column.setValueType(valueType);
            column.setLength(length);
            column.setWideChar(wideCharFlag);
            return column;
         }
      } else {
         Assert.assertTrue(false);
         return null;
      }
   }

   /**
    * Converts one getProcedureColumns row into a parameter, or returns null for rows that are not
    * bindable parameters. Usage 1 (in) is always kept, and usage 2 (inout) is kept only when its
    * type name is REF CURSOR. Usage 0 (unknown) is kept only when parameterValues holds a value
    * whose definition name matches, ignoring case. When parameterMeta is given, it receives the
    * mapped SQL type.
    */
   protected ParameterDefinition createParameter(DatabaseMetaData metaData, FieldRef table, ResultSet resultSet, ICollectionBase parameterValues, ParameterMeta parameterMeta) throws SQLException, QueryEngineException {
      String name = resultSet.getString(4);
      short columnUsage = resultSet.getShort(5);
      short dataType = resultSet.getShort(6);
      String typeName = resultSet.getString(7);
      int length = resultSet.getInt(9);
      short nullable = resultSet.getShort(12);
      String remarks = resultSet.getString(13);
      if (name != null && name.length() != 0) {
         if (columnUsage == 0 && parameterValues != null) {
            Iterator valueIterator = parameterValues.iterator();
            boolean found = false;

            while(valueIterator.hasNext() && !found) {
               ParameterValue parameterValue = (ParameterValue)valueIterator.next();
               if (parameterValue != null && parameterValue.getDefinition().getName().compareToIgnoreCase(name) == 0) {
                  found = true;
               }
            }

            if (!found) {
               return null;
            }
         } else if (columnUsage != 1 && (columnUsage != 2 || !typeName.equalsIgnoreCase("REF CURSOR"))) {
            return null;
         }

         HashMap typeInfo = this.getTypeInfo(metaData);
         int sqlType = this.mapColumnType(dataType, typeName);
         ValueType valueType = this.toValueType(sqlType, typeInfo);
         boolean wideChar = this.isWideCharType(dataType);
         int wideCharFlag = wideChar ? 1 : 0;
         int parameterLength = length;
         BoundaryKind direction;
         // Only usages 0, 1 and 2 get past the filter above, so in practice 0 and 1 become ONE and
         // 2 becomes THREE, the direction executeCommand looks for on the Oracle path.
         switch (columnUsage) {
            case 0:
            case 1:
               direction = BoundaryKind.ONE;
               break;
            case 2:
               direction = BoundaryKind.THREE;
               break;
            case 3:
            default:
               Assert.assertTrue(false);
               direction = BoundaryKind.NONE;
               break;
            case 4:
               direction = BoundaryKind.TWO;
               break;
            case 5:
               direction = BoundaryKind.FOUR;
         }

         StoredProcedureParameter parameter = new StoredProcedureParameter(table);
         parameter.setName(name);
         parameter.setDescription(remarks);
         parameter.setValueType(valueType);
         parameter.setLength(parameterLength);
         parameter.setWideChar(wideCharFlag);
         parameter.setNullable(nullable != 0);
         parameter.setDirection(direction);
         // The mapped SQL type is stored so that bindParameters can call setNull with a type the
         // driver accepts.
         if (parameterMeta != null) {
            parameterMeta.type = sqlType;
         }

         return parameter;
      } else {
         Assert.assertTrue(false);
         return null;
      }
   }

   /**
    * Joins catalog, schema and table the way the database writes them. With catalog "sales",
    * schema "dbo", table "orders" and a catalog at the start, the result is "sales.dbo.orders".
    * With the catalog at the end and separator "@", it is "dbo.orders@sales". Empty parts are
    * omitted, and the schema separator is always '.'.
    */
   protected String buildQualifiedName(DatabaseMetaData metaData, String catalog, String schema, String tableName) {
      boolean catalogAtStart = true;
      String catalogSeparator = ".";

      try {
         catalogAtStart = metaData.isCatalogAtStart();
      } catch (SQLException e) {
         Assert.assertTrue(false);
      }

      try {
         catalogSeparator = metaData.getCatalogSeparator();
      } catch (SQLException e) {
         Assert.assertTrue(false);
      }

      StringBuffer buffer = new StringBuffer();
      if (catalogSeparator == null || catalogSeparator.length() == 0) {
         catalogSeparator = ".";
      }

      if (catalogAtStart && catalog != null && catalog.length() > 0) {
         buffer.append(catalog);
         buffer.append(catalogSeparator);
      }

      if (schema != null && schema.length() > 0) {
         buffer.append(schema);
         buffer.append('.');
      }

      buffer.append(tableName);
      if (!catalogAtStart && catalog != null && catalog.length() > 0) {
         buffer.append(catalogSeparator);
         buffer.append(catalog);
      }

      return buffer.toString();
   }

   /**
    * Splits a name written by buildQualifiedName back into parts, handling only the parts the
    * database supports in data manipulation. For "sales.dbo.orders" with the catalog at the start
    * and both parts supported, this gives catalog "sales", schema "dbo" and name "orders". Quotes
    * are stripped from each part, and a name left empty returns null.
    */
   protected TableNameParts parseQualifiedName(DatabaseMetaData metaData, String name) {
      try {
         boolean catalogAtStart = metaData.isCatalogAtStart();
         String catalogSeparator = metaData.getCatalogSeparator();
         if (catalogSeparator == null || catalogSeparator.length() == 0) {
            catalogSeparator = ".";
         }

         boolean supportsCatalogs = metaData.supportsCatalogsInDataManipulation();
         boolean supportsSchemas = metaData.supportsSchemasInDataManipulation();
         String remainder = name;
         TableNameParts parts = new TableNameParts();
         if (supportsCatalogs) {
            if (catalogAtStart) {
               int separatorIndex = remainder.indexOf(catalogSeparator);
               if (separatorIndex >= 0) {
                  if (separatorIndex > 0) {
                     parts.catalog = QueryValues.stripQuotes(remainder.substring(0, separatorIndex));
                  }

                  remainder = remainder.substring(separatorIndex + catalogSeparator.length());
               }
            } else {
               // A catalog at the end is found with lastIndexOf, so dots inside the schema and
               // name do not split it off. A separator at position 0 is dropped without yielding a
               // catalog.
               int separatorIndex = remainder.lastIndexOf(catalogSeparator);
               if (separatorIndex == 0) {
                  remainder = remainder.substring(catalogSeparator.length());
               } else if (separatorIndex > 0) {
                  parts.catalog = QueryValues.stripQuotes(remainder.substring(separatorIndex + catalogSeparator.length()));
                  remainder = remainder.substring(0, separatorIndex);
               }
            }
         }

         if (supportsSchemas) {
            int dotIndex = remainder.indexOf(46);
            if (dotIndex >= 0) {
               if (dotIndex > 0) {
                  parts.schema = QueryValues.stripQuotes(remainder.substring(0, dotIndex));
               }

               remainder = remainder.substring(dotIndex + 1);
            }
         }

         parts.name = QueryValues.stripQuotes(remainder);
         if (parts.name == null || parts.name.length() == 0) {
            Assert.assertTrue(false);
            return null;
         }

         return parts;
      } catch (SQLException e) {
         Assert.assertTrue(false);
         return null;
      }
   }

   /**
    * Rebuilds catalog, schema and name from the table's stored qualifiers instead of parsing text.
    * When catalogs are supported, the first qualifier is the catalog and the second, if schemas
    * are supported, the schema. Otherwise the single qualifier is the schema. A table without a
    * name returns null.
    */
   protected TableNameParts splitTableName(DatabaseMetaData metaData, FieldRef table) {
      try {
         TableNameParts parts = new TableNameParts();
         parts.name = table.getTableName();
         if (parts.name == null || parts.name.length() == 0) {
            Assert.assertTrue(false);
            return null;
         } else {
            String[] qualifiers = table.getQualifiers();
            if (qualifiers != null && qualifiers.length != 0) {
               Assert.assertTrue(qualifiers.length <= 2);
               boolean supportsCatalogs = metaData.supportsCatalogsInDataManipulation();
               boolean supportsSchemas = metaData.supportsSchemasInDataManipulation();
               if (supportsCatalogs) {
                  parts.catalog = qualifiers[0];
                  if (supportsSchemas && qualifiers.length > 1) {
                     parts.schema = qualifiers[1];
                  }
               } else {
                  Assert.assertTrue(supportsSchemas);
                  Assert.assertTrue(qualifiers.length <= 1);
                  parts.schema = qualifiers[0];
               }

               return parts;
            } else {
               return parts;
            }
         }
      } catch (SQLException e) {
         Assert.assertTrue(false);
         return null;
      }
   }

   /**
    * Copies one non-empty value from pool into parentData as a string parameter. It returns true
    * whenever its arguments are usable, even if the key was missing.
    */
   protected boolean addPropertyParameter(String key, Properties pool, LogonData parentData) {
      if (parentData != null && pool != null && key != null && key.length() != 0) {
         try {
            String value = pool.getProperty(key);
            if (value != null && value.length() > 0) {
               CommandBuilder parameter = new CommandBuilder(this.session);
               if (parameter != null) {
                  parameter.setName(key);
                  parameter.setValueType(ValueType.STRING);
                  parameter.setValue(StringValue.fromString(value));
                  parentData.properties.add(parameter);
               }
            }
         } catch (QueryEngineException e) {
            Assert.assertTrue(false);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Adds a string parameter only when the key and value are both non-empty. The boolean tells the
    * caller whether anything was added.
    */
   protected boolean addParameter(String key, String value, LogonData parentData) throws QueryEngineException {
      if (parentData != null && key != null && key.length() != 0 && value != null && value.length() != 0) {
         CommandBuilder parameter = new CommandBuilder(this.session);
         parameter.setName(key);
         parameter.setValueType(ValueType.STRING);
         parameter.setValue(StringValue.fromString(value));
         parentData.properties.add(parameter);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Flattens the logon parameter table into pool under upper-cased names, and puts the password
    * into the buffer. Each stored value is the value's text with its first two characters and last
    * character removed, so only texts of three or more characters are stored; a 7-character text
    * yields 4 characters. When no name contains PASSWORD, "trusted connection" is set to "true".
    */
   protected boolean extractLogonProperties(ResultTable parameters, Properties pool, StringBuffer password) {
      if (parameters != null && pool != null) {
         boolean hasPassword = false;

         try {
            Iterator iterator = parameters.iterator();

            while(true) {
               while(true) {
                  while(true) {
                     CommandFactory property;
                     String propertyName;
                     do {
                        if (!iterator.hasNext()) {
                           if (!hasPassword) {
                              pool.setProperty("trusted connection", "true");
                           }

                           return true;
                        }

                        property = (CommandFactory)iterator.next();
                     } while(property == null);

                     // Upper-casing the names means every later lookup against pool has to ignore
                     // case, which all the loops in logon do.
                     propertyName = property.getName().toUpperCase();
                     if (propertyName.indexOf("PASSWORD") < 0) {
                        BaseValue value = property.getValue();
                        if (value != null) {
                           String text = value.toString();
                           if (text != null && text.length() > 2) {
                              pool.setProperty(propertyName, text.substring(2, text.length() - 1));
                           }
                        }
                     } else {
                        hasPassword = true;
                        // Password entries are read through getStoredValue on CommandBuilder
                        // instead of getValue. If several names contain PASSWORD, the last one
                        // processed wins, because the buffer is cleared before each append.
                        CommandBuilder passwordProperty = (CommandBuilder)property;
                        if (passwordProperty != null) {
                           BaseValue value = passwordProperty.getStoredValue();
                           if (value != null) {
                              String text = value.toString();
                              if (text != null && text.length() > 2) {
                                 password.delete(0, password.length());
                                 password.append(text.substring(2, text.length() - 1));
                              }
                           }
                        }
                     }
                  }
               }
            }
         } catch (QueryEngineException e) {
            Assert.assertTrue(false);
            if (!hasPassword) {
               pool.setProperty("trusted connection", "true");
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Describes result columns from ResultSetMetaData. The display size stands in for the column
    * size when computeLength derives the length.
    */
   List describeColumns(ResultSetMetaData metaData, HashMap typeInfo) throws SQLException {
      ArrayList list = new ArrayList();
      int columnCount = metaData.getColumnCount();

      for(int columnIndex = 1; columnIndex <= columnCount; ++columnIndex) {
         String columnName = metaData.getColumnName(columnIndex);
         int columnType = metaData.getColumnType(columnIndex);
         String columnTypeName = metaData.getColumnTypeName(columnIndex);
         int displaySize = metaData.getColumnDisplaySize(columnIndex);
         ValueType valueType = this.toValueType(this.mapColumnType(columnType, columnTypeName), typeInfo);
         boolean wideChar = this.isWideCharType(columnType);
         int wideCharFlag = wideChar ? 1 : 0;
         int length = this.computeLength(valueType, displaySize, wideChar);
         Column column = new Column(this.session);
         column.setName(columnName);
         column.setValueType(valueType);
         column.setLength(length);
         column.setWideChar(wideCharFlag);
         list.add(column);
      }

      return list;
   }

   /**
    * Builds "select <columns> from <qualified name> <alias>, ..." over every table in the list.
    * For example, tables T1 aliased x and T2 aliased y give "select a from T1 x, T2 y". With no
    * tables, no from clause is added.
    */
   String buildSelectStatement(Object serverInfo, String columns, TableList tables) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("select ");
      buffer.append(columns);
      if (!tables.isEmpty()) {
         buffer.append(" from ");
         boolean first = true;
         Iterator iterator = tables.iterator();

         while(iterator.hasNext()) {
            if (!first) {
               buffer.append(", ");
            }

            first = false;
            FieldRef table = (FieldRef)iterator.next();
            buffer.append(table.getQualifiedName());
            buffer.append(" ");
            buffer.append(table.getAlias());
         }
      }

      return buffer.toString();
   }

   /**
    * Decides whether two logon property sets name the same connection. Only keys present in the
    * old set are compared, so a key that exists only in the new set does not cause a mismatch.
    * User id and password are skipped unless compareCredentials is set, in which case both the
    * extracted and the given passwords must also be equal.
    */
   public boolean logonPropertiesMatch(ResultTable oldProps, ResultTable newProps, String oldPassword, String newPassword, byte[] oldPasswordEnc, byte[] newPasswordEnc, LogonMatchOptions options) {
      if (oldProps != null && newProps != null) {
         Properties oldProperties = new Properties();
         Properties newProperties = new Properties();
         StringBuffer oldPasswordBuffer = new StringBuffer();
         StringBuffer newPasswordBuffer = new StringBuffer();
         if (!this.extractLogonProperties(oldProps, oldProperties, oldPasswordBuffer)) {
            return false;
         } else if (!this.extractLogonProperties(newProps, newProperties, newPasswordBuffer)) {
            return false;
         } else {
            Enumeration propertyNames = oldProperties.propertyNames();

            while(propertyNames.hasMoreElements()) {
               String propertyName = propertyNames.nextElement().toString();
               String oldValue = oldProperties.getProperty(propertyName);
               String newValue = newProperties.getProperty(propertyName);
               if (options.compareCredentials || propertyName.compareToIgnoreCase("user id") != 0 && propertyName.compareToIgnoreCase("password") != 0) {
                  // A key that is missing on one side but present on the other is a mismatch.
                  // Missing on both sides counts as equal.
                  if (oldValue == null || newValue == null) {
                     if (oldValue != null || newValue != null) {
                        return false;
                     }
                  } else if (oldValue.compareTo(newValue) != 0) {
                     return false;
                  }
               }
            }

            if (options.compareCredentials && (oldPasswordBuffer.toString().compareTo(newPasswordBuffer.toString()) != 0 || !Objects.equals(oldPassword, newPassword))) {
               return false;
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Keeps reading until the buffer is full or the stream reports no more data, and returns the
    * number of bytes actually stored.
    */
   private static int readFully(InputStream stream, byte[] buffer) throws IOException {
      int total = 0;
      while(total < buffer.length) {
         int read = stream.read(buffer, total, buffer.length - total);
         if (read <= 0) {
            break;
         }

         total += read;
      }

      return total;
   }

   /**
    * Character counterpart of the byte version. It fills the buffer until the reader stops and
    * returns the number of characters stored.
    */
   private static int readFully(Reader reader, char[] buffer) throws IOException {
      int total = 0;
      while(total < buffer.length) {
         int read = reader.read(buffer, total, buffer.length - total);
         if (read <= 0) {
            break;
         }

         total += read;
      }

      return total;
   }

   /**
    * Replaces the first exact-case "{password}" in a connection string. For example,
    * "db=x;pwd={password};ssl=1" with password "p" gives "db=x;pwd=p;ssl=1". A null password
    * returns the string unchanged, an empty string returns "", and a string without the
    * placeholder returns null.
    */
   private String substitutePassword(String connectionString, String password) {
      if (connectionString != null && connectionString.length() != 0) {
         if (password == null) {
            return connectionString;
         } else {
            String placeholder = "{password}";
            int placeholderIndex = connectionString.indexOf("{password}");
            String result = null;
            if (placeholderIndex != -1) {
               String prefix = connectionString.substring(0, placeholderIndex);
               result = prefix + password;
               int placeholderLength = placeholder.length();
               if (connectionString.length() > placeholderIndex + placeholderLength) {
                  result = result + connectionString.substring(placeholderIndex + placeholderLength);
               }
            }

            return result;
         }
      } else {
         return "";
      }
   }

   /**
    * Looks for a parameter named exactly JDBC_LOGON_PROPERTIES whose value text is "Yes" in any
    * case. Errors while iterating are treated as no.
    */
   private boolean useJdbcLogonProperties(ResultTable parameters) {
      try {
         Iterator iterator = parameters.iterator();

         while(iterator.hasNext()) {
            CommandFactory property = (CommandFactory)iterator.next();
            if (property != null && property.getName().compareTo("JDBC_LOGON_PROPERTIES") == 0) {
               BaseValue value = property.getValue();
               if (value != null) {
                  String text = value.toString();
                  if (text != null && text.compareToIgnoreCase("Yes") == 0) {
                     return true;
                  }
               }
            }
         }

         return false;
      } catch (QueryEngineException e) {
         Assert.assertTrue(false);
         return false;
      }
   }

   /**
    * Renders a value as an SQL literal for the destination type, using a generator configured from
    * the record's connection.
    */
   public void formatSqlValue(ValueType destinationType, int destinationSize, BaseValue sourceValue, boolean outerJoin, StringBuffer dest) throws QueryEngineException {
      StringBuffer driverType = new StringBuffer();
      StringBuffer syntaxName = new StringBuffer();
      this.detectDriverSyntax(driverType, syntaxName);
      SqlSyntax syntax = new SqlSyntax();
      this.setSqlSyntax(syntax);
      SqlGenerator generator = new SqlGenerator(driverType.toString(), syntaxName.toString(), syntax);
      generator.formatValue(destinationType, destinationSize, sourceValue, outerJoin, syntax, dest);
   }

   /**
    * Produces the two strings that SqlGenerator needs: the driver name and a syntax name chosen
    * from the database product name and version. Without metadata, the defaults "dummy" and
    * "ODBC3Default" are used.
    */
   void detectDriverSyntax(StringBuffer requestorType, StringBuffer requestorId) throws QueryEngineException {
      requestorType.delete(0, requestorType.length());
      requestorId.delete(0, requestorId.length());
      FunctionCatalog connectionInfo = (FunctionCatalog)this.cachedRecord.getServerInfo();

      try {
         DatabaseMetaData metaData = connectionInfo.connection.getMetaData();
         if (metaData == null) {
            requestorType.append("dummy");
            requestorId.append("ODBC3Default");
            return;
         }

         String driverName = metaData.getDriverName();
         requestorType.append(driverName);
         // Bridge driver names longer than 23 characters are cut to the characters from index 18
         // up to, but not including, the last one. A 30-character name therefore keeps 11
         // characters.
         if (driverName.startsWith("JDBC-ODBC Bridge") && driverName.length() - 5 > 18) {
            requestorType.delete(0, requestorType.length());
            requestorType.append(driverName.substring(18, driverName.length() - 1));
         }

         if (driverName.length() == 0) {
            requestorType.append("dummy");
         }

         String productName = metaData.getDatabaseProductName();
         if (productName.startsWith("Microsoft SQL Server")) {
            requestorId.append("ODBC3SQLServer");
         } else if (productName.startsWith("ACCESS")) {
            requestorId.append("ODBC3Access");
         } else if (!productName.startsWith("SQL Server") && !productName.startsWith("Sybase SQL Server") && !productName.startsWith("Adaptive Server Enterprise")) {
            if (productName.startsWith("Informix")) {
               requestorId.append("ODBC3Informix");
            } else if (productName.startsWith("Oracle")) {
               String productVersion = metaData.getDatabaseProductVersion();
               if (productVersion.startsWith("Oracle9")) {
                  requestorId.append("ODBC3Oracle9");
               } else {
                  requestorId.append("ODBC3Oracle");
               }
            } else if (productName.startsWith("DB2")) {
               requestorId.append("ODBC3DB2");
            } else {
               requestorId.append("ODBC3Default");
            }
         } else {
            String productVersion = metaData.getDatabaseProductVersion();
            if (productVersion.startsWith("11")) {
               requestorId.append("ODBC3Sybase11");
            } else {
               requestorId.append("ODBC3Sybase");
            }
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Copies the quoting and qualifier conventions from the record's connection metadata into the
    * syntax. The same string is used as both opening and closing quote. For Oracle the qualifier
    * position is then forced to no qualifier, and for DB2 to the start.
    */
   void setSqlSyntax(SqlSyntax syntax) throws QueryEngineException {
      FunctionCatalog connectionInfo = (FunctionCatalog)this.cachedRecord.getServerInfo();

      try {
         DatabaseMetaData metaData = connectionInfo.connection.getMetaData();
         if (metaData == null) {
            return;
         }

         syntax.catalogSeparator = metaData.getCatalogSeparator();
         syntax.schemaSeparator = null;
         String quote = metaData.getIdentifierQuoteString();
         syntax.openQuote = quote;
         syntax.closeQuote = quote;
         if (metaData.isCatalogAtStart()) {
            syntax.qualifierPosition = QualifierPosition.QUALIFIER_AT_START;
         } else {
            syntax.qualifierPosition = QualifierPosition.QUALIFIER_AT_END;
         }

         String productName = metaData.getDatabaseProductName();
         if (productName.startsWith("Oracle")) {
            syntax.qualifierPosition = QualifierPosition.NO_QUALIFIER;
         } else if (productName.startsWith("DB2")) {
            syntax.qualifierPosition = QualifierPosition.QUALIFIER_AT_START;
         }

      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   // The first character of the string is the delimiter; then come the driver class, the URL and name=value properties.
   String parseConnectionString(String propertyString, String databaseName, String userName, String password, Properties properties) {
      // At least two characters are needed: the delimiter and one character of content.
      if (propertyString != null && propertyString.length() >= 2 && properties != null) {
         String delimiter = String.valueOf(propertyString.charAt(0));
         String body = propertyString.substring(1);
         // driverName is cleared before parsing, so an input with no tokens leaves it null, which
         // logon rejects.
         this.driverName = null;
         String url = null;
         properties.clear();
         // StringTokenizer merges adjacent delimiters, so empty fields vanish. For
         // "|drv|jdbc:x:{database}|user={userid}|flag" with database "db" and user "u", driverName
         // is "drv", the URL is "jdbc:x:db" and properties get user=u, while "flag", having no
         // '=', is dropped.
         StringTokenizer tokenizer = new StringTokenizer(body, delimiter);
         if (tokenizer.hasMoreTokens()) {
            this.driverName = tokenizer.nextToken();
         }

         if (tokenizer.hasMoreTokens()) {
            url = this.replacePlaceholders(tokenizer.nextToken(), databaseName, userName, password);
         }

         while(tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int equalsIndex = token.indexOf(61);
            if (equalsIndex < 0) {
               continue;
            }

            properties.setProperty(token.substring(0, equalsIndex), this.replacePlaceholders(token.substring(equalsIndex + 1), databaseName, userName, password));
         }

         return url;
      } else {
         return null;
      }
   }

   /**
    * Fills each placeholder once, in the order database, user id, password, skipping any whose
    * value is null. Because the steps run in sequence, a database name that itself contains
    * "{userid}" is filled by the next step.
    */
   String replacePlaceholders(String oldString, String databaseName, String userName, String password) {
      if (oldString == null) {
         return null;
      } else {
         String result = oldString;
         if (databaseName != null) {
            result = this.replaceIgnoreCase(result, "{database}", databaseName);
         }

         if (userName != null) {
            result = this.replaceIgnoreCase(result, "{userid}", userName);
         }

         if (password != null) {
            result = this.replaceIgnoreCase(result, "{password}", password);
         }

         return result;
      }
   }

   /**
    * Finds the first match on upper-cased copies and replaces that span in the original text, so
    * the rest of the text keeps its case. For example, "url:{Database}" with "db" gives "url:db".
    */
   String replaceIgnoreCase(String oldString, String oldPart, String newPart) {
      if (oldString == null) {
         return null;
      } else {
         String upperString = oldString.toUpperCase();
         String upperPart = oldPart.toUpperCase();
         int partIndex = upperString.indexOf(upperPart);
         if (partIndex < 0) {
            return oldString;
         } else {
            StringBuffer buffer = new StringBuffer(oldString);
            buffer.replace(partIndex, partIndex + oldPart.length(), newPart);
            return buffer.toString();
         }
      }
   }

   int mapColumnType(int jdbcType, String jdbcTypeName) {
      // Most codes pass through unchanged. Only OTHER, DATE, TIMESTAMP, JAVA_OBJECT and the listed
      // driver-specific codes are refined by their type name prefix. For example, "TIMESTAMP WITH
      // TIME ZONE" maps to 93 (TIMESTAMP).
      if (jdbcType != 1111 && jdbcType != -100 && jdbcType != -101 && jdbcType != -102 && jdbcType != -103 && jdbcType != -104 && jdbcType != -8 && jdbcType != -13 && jdbcType != 91 && jdbcType != 93 && jdbcType != 2000) {
         return jdbcType;
      } else {
         String upperTypeName = jdbcTypeName.toUpperCase();
         if (upperTypeName.startsWith("BOOLEAN")) {
            return 16;
         } else if (!upperTypeName.startsWith("TIMESTAMP") && !upperTypeName.startsWith("DATETIME")) {
            if (upperTypeName.startsWith("NCHAR")) {
               return 1;
            } else if (upperTypeName.startsWith("NVARCHAR")) {
               return 12;
            } else if (upperTypeName.startsWith("BLOB")) {
               return 2004;
            } else if (upperTypeName.startsWith("CLOB")) {
               // CLOB is reported as LONGVARCHAR (-1) for drivers whose name contains INFORMIX, so
               // readValue streams it as characters instead of using getClob.
               if (this.driverName.toUpperCase().indexOf("INFORMIX") >= 0) {
                  return -1;
               } else {
                  return 2005;
               }
            } else if (upperTypeName.startsWith("NCLOB")) {
               return 2005;
            } else if (upperTypeName.startsWith("FLOAT")) {
               return 2;
            } else if (upperTypeName.startsWith("ROWID")) {
               return 1;
            } else if (upperTypeName.startsWith("BFILE")) {
               return 1111;
            } else if (upperTypeName.startsWith("DATE") && !upperTypeName.startsWith("DATETIME")) {
               if (this.driverName.toUpperCase().indexOf("ORACLE") >= 0) {
                  return 93;
               } else {
                  return 91;
               }
            } else {
               return jdbcType;
            }
         } else {
            return 93;
         }
      }
   }

   /**
    * Binds parameter values in order against the parallel type list from getParameterDefinitions,
    * using 1-based positions. Only ONE-direction values are set, so other parameters leave their
    * slot unbound. Values are converted according to the definition's value type code.
    */
   void bindParameters(CallableStatement statement, QueryContext queryContext, int outputParameterIndex, List parameterMetaData) throws QueryEngineException, SQLException {
      Iterator valueIterator = queryContext.getLabel().iterator();
      Iterator metaIterator = parameterMetaData.iterator();
      int parameterIndex = 0;

      while(valueIterator.hasNext() && metaIterator.hasNext()) {
         // The output slot consumes one metadata entry and one position but no value. With output
         // slot 2, values [a, b] and three metadata entries, a binds at 1 and b at 3.
         if (++parameterIndex == outputParameterIndex) {
            // the output parameter takes no value; skip its slot
            ++parameterIndex;
            metaIterator.next();
            if (!metaIterator.hasNext()) {
               return;
            }
         }

         ParameterValue parameterValue = (ParameterValue)valueIterator.next();
         if (parameterValue != null) {
            ParameterMeta meta = (ParameterMeta)metaIterator.next();
            if (meta != null) {
               BaseValue value = parameterValue.getValue();
               ParameterDefinition definition = parameterValue.getDefinition();
               if (definition.getDirection() == BoundaryKind.ONE) {
                  if (value == null) {
                     // A missing value is bound as SQL NULL with the type recorded from the
                     // procedure metadata.
                     statement.setNull(parameterIndex, meta.type);
                  } else {
                     switch (definition.getValueType().getTypeCode()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                           statement.setInt(parameterIndex, ((NumberValue)value).getInt());
                           break;
                        case 6:
                           statement.setDouble(parameterIndex, ((NumberValue)value).getDouble());
                           break;
                        case 7:
                        case 16:
                           // The decimal's text is trimmed of its first two characters and its
                           // last character before BigDecimal parses it.
                           String decimalText = ((DecimalValue)(Object)value).toString();
                           decimalText = decimalText.substring(2, decimalText.length() - 1);
                           statement.setBigDecimal(parameterIndex, new BigDecimal(decimalText));
                           break;
                        case 8:
                           statement.setBoolean(parameterIndex, ((BooleanValue)value).getBoolean());
                           break;
                        case 9:
                           String dateText = ((DateValue)(Object)value).toString();
                           // Characters 2–5, 7–8 and 10–11 of the date text become year, month and
                           // day in the yyyy-mm-dd form that Date.valueOf requires.
                           statement.setDate(parameterIndex, Date.valueOf(dateText.substring(2, 6) + "-" + dateText.substring(7, 9) + "-" + dateText.substring(10, 12)));
                           break;
                        case 10:
                           String timeText = ((TimeValue)(Object)value).toString();
                           statement.setTime(parameterIndex, Time.valueOf(timeText.substring(2, 4) + ":" + timeText.substring(5, 7) + ":" + timeText.substring(8, 10)));
                           break;
                        case 11:
                           // For drivers whose name contains SQLSERVER, a string bound to a BINARY
                           // (-2) parameter is parsed as hexadecimal, so "1F" is sent as 31. Text
                           // that is not hex is reported as an invalid parameter value.
                           if (this.driverName.toUpperCase().indexOf("SQLSERVER") >= 0 && meta.type == -2) {
                              try {
                                 statement.setLong(parameterIndex, Long.parseLong(((StringValue)value).getString(), 16));
                              } catch (NumberFormatException e) {
                                 throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidParameterValue");
                              }
                           } else {
                              statement.setString(parameterIndex, ((StringValue)value).getString());
                           }
                           break;
                        case 12:
                        case 13:
                        case 14:
                        default:
                           throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                        case 15:
                           String dateTimeDate = ((DateTimeValue)(Object)value).getDateValue().toString();
                           String dateTimeTime = ((DateTimeValue)(Object)value).getTimeValue().toString();
                           String datePart = dateTimeDate.substring(2, 6) + "-" + dateTimeDate.substring(7, 9) + "-" + dateTimeDate.substring(10, 12);
                           String timePart = dateTimeTime.substring(2, 4) + ":" + dateTimeTime.substring(5, 7) + ":" + dateTimeTime.substring(8, 10);
                           // Date and time parts are joined with a zero fractional second, because
                           // Timestamp.valueOf requires the "yyyy-mm-dd hh:mm:ss.fffffffff" shape.
                           statement.setTimestamp(parameterIndex, Timestamp.valueOf(datePart + " " + timePart + ".000000000"));
                           break;
                        case 17:
                        case 18:
                           statement.setLong(parameterIndex, ((NumberValue)value).getLong());
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Returns the procedure's bindable parameter definitions and, if a list is supplied, a parallel
    * list of SQL type holders in the same order. Names are deduplicated so that both lists stay
    * aligned. If the driver returns no procedure column result set, the definitions come from the
    * supplied parameter values instead, typed through toSqlType.
    */
   public List getParameterDefinitions(Object serverInfo, FieldRef storedProcName, ICollectionBase parameters, List parameterMetaData) throws QueryEngineException {
      try {
         DatabaseMetaData metaData = ((FunctionCatalog)serverInfo).connection.getMetaData();
         if (metaData == null) {
            return null;
         } else {
            List list = new ArrayList();
            TableNameParts parts = this.splitTableName(metaData, storedProcName);
            if (parts == null) {
               return list;
            } else {
               if (storedProcName.getTableType() == ColumnKind.STORED_PROCEDURE) {
                  ResultSet procedureColumns = metaData.getProcedureColumns(parts.catalog, parts.schema, parts.name, null);
                  if (procedureColumns != null) {
                     Map byName = new TreeMap();

                     while(procedureColumns.next()) {
                        // A holder is created only when the caller wants metadata. It is added
                        // only when its parameter is kept, so the two lists keep the same length.
                        ParameterMeta meta = null;
                        if (parameterMetaData != null) {
                           meta = new ParameterMeta();
                        }

                        ParameterDefinition parameter = this.createParameter(metaData, storedProcName, procedureColumns, parameters, meta);
                        if (parameter != null && byName.get(parameter.getName()) == null) {
                           list.add(parameter);
                           if (parameterMetaData != null) {
                              parameterMetaData.add(meta);
                           }

                           byName.put(parameter.getName(), parameter);
                        }
                     }

                     procedureColumns.close();
                     return list;
                  }

                  if (parameters != null) {
                     Iterator iterator = parameters.iterator();

                     while(iterator.hasNext()) {
                        ParameterValue parameterValue = (ParameterValue)iterator.next();
                        if (parameterValue != null) {
                           ParameterDefinition definition = parameterValue.getDefinition();
                           if (definition != null) {
                              list.add(definition);
                              if (parameterMetaData != null) {
                                 ParameterMeta meta = new ParameterMeta();
                                 meta.type = this.toSqlType(definition.getValueType());
                                 parameterMetaData.add(meta);
                              }
                           }
                        }
                     }

                     return list;
                  }
               }

               return list;
            }
         }
      } catch (SQLException e) {
         throw new JdbcException(e);
      }
   }

   /**
    * Coerces a formula value to the formula type that matches the target's value type code. The
    * numeric codes map to number, and codes not listed are returned unchanged.
    */
   FormulaValue coerceFormulaValue(FormulaValue fv, ValueType crystalType) {
      switch (crystalType.getTypeCode()) {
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
            return FormulaValue.coerce(fv, FormulaValueType.number);
         case 7:
            return FormulaValue.coerce(fv, FormulaValueType.currency);
         case 8:
            return FormulaValue.coerce(fv, FormulaValueType.bool);
         case 9:
            return FormulaValue.coerce(fv, FormulaValueType.date);
         case 10:
            return FormulaValue.coerce(fv, FormulaValueType.time);
         case 11:
            return FormulaValue.coerce(fv, FormulaValueType.string);
         case 15:
            return FormulaValue.coerce(fv, FormulaValueType.dateTime);
         default:
            return fv;
      }
   }

   static {
      // All instances share one logger under the driver package's category.
      logger = Logger.getLogger("com.dranetor.reports.queryengine.driver");
   }

   /**
    * Holds the SQL type of one bindable parameter. createParameter fills it, and bindParameters
    * uses it for setNull and for the binary-parameter check.
    */
   class ParameterMeta {
      int type;
   }

   /**
    * Column locator handed back as opaque column info. Because the type is stored after
    * mapColumnType, readValue dispatches on the refined type; for example, an OTHER column named
    * "BOOLEAN" is read with getBoolean.
    */
   private class ColumnSpec {
      final int index;
      final int type;

      ColumnSpec(int index, int jdbcType, String jdbcTypeName) {
         this.index = index;
         this.type = JdbcDriver.this.mapColumnType(jdbcType, jdbcTypeName);
      }
   }
}
