/*
 * Turns a list of connection properties into JDBC settings and writes them into an output
 * Properties object: a driver class name, a URL, a password type and related host entries, plus,
 * for some targets, a user name in the driver properties. resolve first tries DsnNameResolver,
 * which maps a fixed set of data source names to fixed URLs. Only when that finds no match does it
 * fall back to OdbcPropertyLoader, which reads the data source's own definition. Both passes scan
 * the same input list and store the data source name and database DLL in this resolver's two
 * mutable fields, which the loader's helper methods then read. Under the loader, a DriverHandler
 * chosen by driver file or DLL name fills host, port and sid entries and reports a numeric
 * database kind that selects the URL form.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.queryengine.util.EnvironmentVariables;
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
 * An instance keeps state from its last resolve call in dataSourceName and databaseDll, so two
 * concurrent resolve calls on one instance would overwrite each other's values.
 */
public class DsnConnectionResolver implements ConnectionResolver {
   final String DSN_KEY = "dsn";
   static final String USER_ID_KEY = "user id";
   static final String PASSWORD_KEY = "password";
   static final String DATABASE_KEY = "database";
   static final String JDBC_DRIVER_KEY = "jdbc driver";
   static final String URL_KEY = "url";
   /**
    * The value written under this key is "1" when the URL embeds the user and the {password}
    * placeholder. It is "2" when the URL has no credentials and the user goes into the driver
    * properties as "user". It is "3" when the trustedConnection flag left both out of the URL.
    */
   static final String PASSWORD_TYPE_KEY = "password type";
   /**
    * Marks where the password belongs inside generated URLs; nothing in this class replaces it
    * with a real password.
    */
   final String PASSWORD_PLACEHOLDER = "{password}";
   static final String PROTOCOL_KEY = "protocol";
   static final String HOSTNAME_KEY = "hostname";
   static final String PORT_NUMBER_KEY = "portnumber";
   static final String SID_KEY = "sid";
   static final String SERVER_KEY = "server";
   /**
    * Set from the DatabaseDll connection property during either scan; while it stays "",
    * resolveNativeDriverKind matches no DLL and yields kind 0.
    */
   String databaseDll = "";
   /**
    * Set from the last dsn, data source or server property; both nested classes read it through
    * the outer instance, and loadOdbcIniProperties uses it as the section name to look for.
    */
   String dataSourceName = "";

   /**
    * Returns false at once for an empty list. A name found in the fixed table never has its
    * definition file or TNS entry consulted, because the loader runs only after the table fails.
    * The table's failing paths write nothing to outConnectionProperties, so the loader starts from
    * whatever the caller passed in.
    */
   public boolean resolve(List connectionProperties, Properties driverProperties, Properties outConnectionProperties) {
      boolean success = false;
      if (connectionProperties.isEmpty()) {
         return false;
      } else {
         DsnConnectionResolver.DsnNameResolver nameResolver = this.new DsnNameResolver();
         if (nameResolver != null) {
            success = nameResolver.resolveByDsnName(connectionProperties, driverProperties, outConnectionProperties);
         }

         // The fallback rescans the whole list itself and overwrites dataSourceName and
         // databaseDll, so both passes work from the same input.
         if (!success) {
            DsnConnectionResolver.OdbcPropertyLoader odbcLoader = this.new OdbcPropertyLoader();
            if (odbcLoader != null) {
               success = odbcLoader.resolveConnection(connectionProperties, driverProperties, outConnectionProperties);
            }
         }

         return success;
      }
   }

   // Fixed JDBC settings for a set of known data source names.
   class DsnNameResolver {
      /**
       * Scans the connection properties, then picks settings by the data source name, compared
       * without regard to case. Several names share one branch; for example DD_ORA, dd_ora and
       * OR_ORA all reach the same final else. Returns true once driver, URL, password type and
       * (unless the trustedConnection flag applies) user id are written, and false with no output
       * for any name not in the table.
       */
      boolean resolveByDsnName(List connectionProperties, Properties driverProperties, Properties outConnectionProperties) {
         String userId = "";
         String password = "";
         String database = "";
         // Only the value "true", in any case, turns this on; "yes" or "1" leave it false.
         boolean trustedConnection = false;
         boolean isDsn = false;
         Iterator iter = connectionProperties.iterator();

         // Every path after the inner scan returns, so the body of this outer loop runs only once.
         while(true) {
            // For repeated keys the later entry wins, because each match overwrites the earlier
            // value; keys must match whole, ignoring case, so "userid" without the blank is not
            // read.
            while(iter.hasNext()) {
               ConnectionProperty conProp = (ConnectionProperty)iter.next();
               String key = conProp.name;
               // dsn, data source and server are synonyms here, and all three write the shared
               // name field that the loader later reads.
               if (key.compareToIgnoreCase("dsn") == 0 || key.compareToIgnoreCase("data source") == 0 || key.compareToIgnoreCase("server") == 0) {
                  DsnConnectionResolver.this.dataSourceName = conProp.value;
               } else if (key.compareToIgnoreCase("user id") == 0) {
                  userId = conProp.value;
               } else if (key.compareToIgnoreCase("database") == 0) {
                  database = conProp.value;
               } else if (key.compareToIgnoreCase("DatabaseDll") == 0) {
                  DsnConnectionResolver.this.databaseDll = conProp.value;
                  if (DsnConnectionResolver.this.databaseDll.compareToIgnoreCase("crdb_odbc.dll") == 0) {
                     isDsn = true;
                  }
               } else if (key.compareToIgnoreCase("trusted connection") == 0) {
                  if (conProp.value.compareToIgnoreCase("true") == 0) {
                     trustedConnection = true;
                  }
               } else if (key.compareToIgnoreCase("UseDSNProperties") == 0) {
                  String yesNo = conProp.value;
                  if (yesNo.compareToIgnoreCase("true") == 0 || yesNo.compareToIgnoreCase("Yes") == 0 || yesNo.compareToIgnoreCase("1") == 0) {
                     boolean use_DSN = true;
                  }
               }
            }

            // The field starts as "", so this returns false only when a property supplied a null
            // value.
            if (DsnConnectionResolver.this.dataSourceName == null) {
               return false;
            }

            String sid = "";
            String trustedConnection2 = "";
            // The three names in this test share the last else branch of the chain; every other
            // name is checked one by one below.
            if (!DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("DDW_ORA") && !DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("DD_ORA") && !DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("OR_ORA")) {
               if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("OR817")) {
                  String host = "server1.example";
                  String port = "1521";
                  sid = "or817";
                  // The URL has the form user/{password}@host:port:sid; for example, user id rpt
                  // gives jdbc:oracle:thin:rpt/{password}@server1.example:1521:or817, and an empty
                  // user id leaves just "/{password}" before the '@'.
                  trustedConnection2 = "jdbc:oracle:thin:" + userId + '/' + "{password}" + '@' + host + ':' + port + ':' + sid;
                  String driver = "oracle.jdbc.OracleDriver";
                  outConnectionProperties.setProperty("jdbc driver", driver);
                  outConnectionProperties.setProperty("url", trustedConnection2);
                  outConnectionProperties.setProperty("password type", "1");
                  outConnectionProperties.setProperty("jdbc driver", driver);
                  outConnectionProperties.setProperty("url", trustedConnection2);
                  outConnectionProperties.setProperty("user id", userId);
                  return true;
               } else if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("OR817SOL")) {
                  String host = "server2.example";
                  String port = "1531";
                  sid = "or817sol";
                  trustedConnection2 = "jdbc:oracle:thin:" + userId + '/' + "{password}" + '@' + host + ':' + port + ':' + sid;
                  String driver = "oracle.jdbc.OracleDriver";
                  outConnectionProperties.setProperty("jdbc driver", driver);
                  outConnectionProperties.setProperty("url", trustedConnection2);
                  outConnectionProperties.setProperty("password type", "1");
                  outConnectionProperties.setProperty("jdbc driver", driver);
                  outConnectionProperties.setProperty("url", trustedConnection2);
                  outConnectionProperties.setProperty("user id", userId);
                  return true;
               } else if (!DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("DDW_DB2") && !DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("IBM_DB2")) {
                  if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("DB2-XTREME")) {
                     trustedConnection2 = "jdbc:db2:xtr9u8";
                     String driver = "COM.ibm.db2.jdbc.app.DB2Driver";
                     outConnectionProperties.setProperty("jdbc driver", driver);
                     outConnectionProperties.setProperty("url", trustedConnection2);
                     outConnectionProperties.setProperty("password type", "2");
                     // With password type 2 the URL carries no user, so the user name travels in
                     // driverProperties under "user" instead.
                     driverProperties.setProperty("user", userId);
                     outConnectionProperties.setProperty("jdbc driver", driver);
                     outConnectionProperties.setProperty("url", trustedConnection2);
                     outConnectionProperties.setProperty("user id", userId);
                     return true;
                  } else if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("DDW_INF")) {
                     // User and the {password} placeholder follow the INFORMIXSERVER setting as
                     // semicolon-separated URL parameters.
                     trustedConnection2 = "jdbc:informix-sqli://server3.example:1526/sanity:INFORMIXSERVER=sanity;user=" + userId + ";password=" + "{password}";
                     String driver = "com.informix.jdbc.IfxDriver";
                     outConnectionProperties.setProperty("jdbc driver", driver);
                     outConnectionProperties.setProperty("url", trustedConnection2);
                     outConnectionProperties.setProperty("password type", "1");
                     outConnectionProperties.setProperty("jdbc driver", driver);
                     outConnectionProperties.setProperty("url", trustedConnection2);
                     outConnectionProperties.setProperty("user id", userId);
                     return true;
                  } else if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("INFORMIX-XTREME")) {
                     trustedConnection2 = "jdbc:informix-sqli://server4.example:1501/xtreme_en:INFORMIXSERVER=ifmx_fr;user=" + userId + ";password=" + "{password}";
                     String driver = "com.informix.jdbc.IfxDriver";
                     outConnectionProperties.setProperty("jdbc driver", driver);
                     outConnectionProperties.setProperty("url", trustedConnection2);
                     outConnectionProperties.setProperty("password type", "1");
                     outConnectionProperties.setProperty("jdbc driver", driver);
                     outConnectionProperties.setProperty("url", trustedConnection2);
                     outConnectionProperties.setProperty("user id", userId);
                     return true;
                  } else if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("MYSQL_MY")) {
                     // The user id and {password} placeholder are appended after the database name
                     // as ';' parameters.
                     trustedConnection2 = "jdbc:mysql://server5.example:3306/sanity;user=" + userId + ";password=" + "{password}";
                     String driver = "org.gjt.mm.mysql.Driver";
                     outConnectionProperties.setProperty("jdbc driver", driver);
                     outConnectionProperties.setProperty("url", trustedConnection2);
                     outConnectionProperties.setProperty("password type", "1");
                     outConnectionProperties.setProperty("jdbc driver", driver);
                     outConnectionProperties.setProperty("url", trustedConnection2);
                     outConnectionProperties.setProperty("user id", userId);
                     return true;
                  } else if (!DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("CRSS") && !DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("VANQASQL01")) {
                     if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("ADAPT")) {
                        // With the trustedConnection flag set, the URL omits user and password,
                        // type 3 is written and no user id entry is set. Without the flag, user
                        // and {password} are appended as URL parameters with type 1.
                        if (trustedConnection) {
                           trustedConnection2 = "jdbc:microsoft:sqlserver://server6.example:1433;DatabaseName=adapt";
                           String driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "3");
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                        } else {
                           trustedConnection2 = "jdbc:microsoft:sqlserver://server6.example:1433;DatabaseName=adapt;user=" + userId + ";password=" + "{password}";
                           String driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "1");
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("user id", userId);
                        }

                        return true;
                     } else if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("MS_SS")) {
                        if (trustedConnection) {
                           trustedConnection2 = "jdbc:microsoft:sqlserver://server3.example:1433;DatabaseName=sanity";
                           String driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "3");
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                        } else {
                           trustedConnection2 = "jdbc:microsoft:sqlserver://server3.example:1433;DatabaseName=sanity;user=" + userId + ";password=" + "{password}";
                           String driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "1");
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("user id", userId);
                        }

                        return true;
                     } else if (!DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("XTREME SAMPLE DATABASE") && !DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("XTREME SAMPLE DATABASE 9")) {
                        // The three Tds names differ only in host and database; all use type 2
                        // with the user in driverProperties.
                        if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("DDW_SYB")) {
                           trustedConnection2 = "jdbc:sybase:Tds:server7.example:5000/sanity";
                           String driver = "com.sybase.jdbc2.jdbc.SybDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "2");
                           driverProperties.setProperty("user", userId);
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("user id", userId);
                           return true;
                        } else if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("SYBASE-XTREME")) {
                           trustedConnection2 = "jdbc:sybase:Tds:server4.example:5000/syb_en";
                           String driver = "com.sybase.jdbc2.jdbc.SybDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "2");
                           driverProperties.setProperty("user", userId);
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("user id", userId);
                           return true;
                        } else if (DsnConnectionResolver.this.dataSourceName.equalsIgnoreCase("TPCDSQL7")) {
                           trustedConnection2 = "jdbc:sybase:Tds:server8.example:5000/tpcsf00067";
                           String driver = "com.sybase.jdbc2.jdbc.SybDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "2");
                           driverProperties.setProperty("user", userId);
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("user id", userId);
                           return true;
                        } else {
                           // Unknown data source name: nothing has been written, and resolve moves
                           // on to OdbcPropertyLoader.
                           return false;
                        }
                     } else {
                        if (trustedConnection) {
                           trustedConnection2 = "jdbc:microsoft:sqlserver://server1.example:1433;DatabaseName=xtreme";
                           String driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "3");
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                        } else {
                           trustedConnection2 = "jdbc:microsoft:sqlserver://server1.example:1433;DatabaseName=xtreme;user=" + userId + ";password=" + "{password}";
                           String driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("password type", "1");
                           outConnectionProperties.setProperty("jdbc driver", driver);
                           outConnectionProperties.setProperty("url", trustedConnection2);
                           outConnectionProperties.setProperty("user id", userId);
                        }

                        return true;
                     }
                  } else {
                     if (trustedConnection) {
                        trustedConnection2 = "jdbc:microsoft:sqlserver://server1.example:1433;DatabaseName=pubs";
                        String driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                        outConnectionProperties.setProperty("jdbc driver", driver);
                        outConnectionProperties.setProperty("url", trustedConnection2);
                        outConnectionProperties.setProperty("password type", "3");
                        outConnectionProperties.setProperty("jdbc driver", driver);
                        outConnectionProperties.setProperty("url", trustedConnection2);
                     } else {
                        trustedConnection2 = "jdbc:microsoft:sqlserver://server1.example:1433;DatabaseName=pubs;user=" + userId + ";password=" + "{password}";
                        String driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                        outConnectionProperties.setProperty("jdbc driver", driver);
                        outConnectionProperties.setProperty("url", trustedConnection2);
                        outConnectionProperties.setProperty("password type", "1");
                        outConnectionProperties.setProperty("jdbc driver", driver);
                        outConnectionProperties.setProperty("url", trustedConnection2);
                        outConnectionProperties.setProperty("user id", userId);
                     }

                     return true;
                  }
               } else {
                  // DDW_DB2 and IBM_DB2 both get the fixed URL jdbc:db2:IBM_DB2 with the user
                  // passed in driverProperties.
                  trustedConnection2 = "jdbc:db2:IBM_DB2";
                  String driver = "COM.ibm.db2.jdbc.app.DB2Driver";
                  outConnectionProperties.setProperty("jdbc driver", driver);
                  outConnectionProperties.setProperty("url", trustedConnection2);
                  outConnectionProperties.setProperty("password type", "2");
                  driverProperties.setProperty("user", userId);
                  outConnectionProperties.setProperty("jdbc driver", driver);
                  outConnectionProperties.setProperty("url", trustedConnection2);
                  outConnectionProperties.setProperty("user id", userId);
                  return true;
               }
            } else {
               String host = "server9.example";
               String port = "1521";
               sid = "rus14";
               // For user id rpt this yields
               // jdbc:oracle:thin:rpt/{password}@server9.example:1521:rus14.
               trustedConnection2 = "jdbc:oracle:thin:" + userId + '/' + "{password}" + '@' + host + ':' + port + ':' + sid;
               String driver = "oracle.jdbc.OracleDriver";
               outConnectionProperties.setProperty("jdbc driver", driver);
               outConnectionProperties.setProperty("url", trustedConnection2);
               outConnectionProperties.setProperty("password type", "1");
               outConnectionProperties.setProperty("jdbc driver", driver);
               outConnectionProperties.setProperty("url", trustedConnection2);
               outConnectionProperties.setProperty("user id", userId);
               return true;
            }
         }
      }
   }

   // Derives JDBC settings from the data source definition (odbc.ini or the database DLL).
   class OdbcPropertyLoader {
      static final String SERVERNAME_KEY = "servername";
      /**
       * Kind codes returned by the resolve...Kind methods and tested as plain numbers 1 to 5 in
       * resolveConnection; 0 means no kind was found.
       */
      static final int KIND_NONE = 0;
      static final int KIND_ORACLE = 1;
      static final int KIND_SQLSERVER = 2;
      static final int KIND_DB2 = 3;
      static final int KIND_SYBASE = 4;
      static final int KIND_INFORMIX = 5;
      /**
       * Set by resolveConnection from os.name before any file is read. loadDsnProperties and
       * resolveOdbcDriverKind branch on it, so they rely on resolveConnection having run first. It
       * keeps its previous value when os.name is null.
       */
      int platform = 0;
      /**
       * Of these codes, only 1 changes behaviour in the methods below.
       */
      static final int PLATFORM_UNKNOWN = 0;
      static final int PLATFORM_WINDOWS = 1;
      static final int PLATFORM_SUN = 2;
      static final int PLATFORM_OTHER = 3;
      static final String USE_DSN_PROPERTIES_KEY = "UseDSNProperties";

      /**
       * Scans the same keys as the name table, determines the platform and database kind, then
       * builds a URL from the host, port, sid, server and database values that the kind methods
       * stored in odbcProperties. Only entries for the chosen kind are filled, and empty optional
       * values are left out of the output. Returns true when URL and driver are non-empty and the
       * password type is 1, 2 or 3.
       */
      boolean resolveConnection(List connectionProperties, Properties driverProperties, Properties outConnectionProperties) {
         // Set when DatabaseDll is crdb_odbc.dll. It decides whether the data source definition is
         // read, and whether the generic jdbc:odbc: URL is allowed when no kind is found.
         boolean CRDB_ODBC = false;
         boolean trustedConnection = false;
         // UseDSNProperties accepts true, Yes or 1 in any case. It only matters for kind 2, where
         // the definition's database replaces the one from the connection list.
         boolean useDsn = false;
         String userId = "";
         String database = "";
         Iterator iter = connectionProperties.iterator();

         ConnectionProperty conProp;
         // Same scan rules as the name table: later duplicates win and keys must match whole,
         // ignoring case.
         while(iter.hasNext()) {
            conProp = (ConnectionProperty)iter.next();
            String key = conProp.name;
            if (key.compareToIgnoreCase("dsn") == 0 || key.compareToIgnoreCase("data source") == 0 || key.compareToIgnoreCase("server") == 0) {
               DsnConnectionResolver.this.dataSourceName = conProp.value;
            } else if (key.compareToIgnoreCase("user id") == 0) {
               userId = conProp.value;
            } else if (key.compareToIgnoreCase("database") == 0) {
               database = conProp.value;
            } else if (key.compareToIgnoreCase("DatabaseDll") == 0) {
               DsnConnectionResolver.this.databaseDll = conProp.value;
               if (DsnConnectionResolver.this.databaseDll.compareToIgnoreCase("crdb_odbc.dll") == 0) {
                  CRDB_ODBC = true;
               }
            } else if (key.compareToIgnoreCase("trusted connection") == 0) {
               if (conProp.value.compareToIgnoreCase("true") == 0) {
                  trustedConnection = true;
               }
            } else if (key.compareToIgnoreCase("UseDSNProperties") == 0) {
               String yesNo = conProp.value;
               if (yesNo.compareToIgnoreCase("true") == 0 || yesNo.compareToIgnoreCase("Yes") == 0 || yesNo.compareToIgnoreCase("1") == 0) {
                  useDsn = true;
               }
            }
         }

         if (DsnConnectionResolver.this.dataSourceName == null) {
            return false;
         } else {
            int databaseKind = 0;
            String os = System.getProperty("os.name");
            if (os != null) {
               // indexOf(...) == 0 works as a starts-with test; for example "Windows 10" gives 1,
               // "SunOS" gives 2 and "Linux" gives 3.
               if (os.indexOf("Windows") == 0) {
                  this.platform = 1;
               } else if (os.indexOf("Sun") == 0) {
                  this.platform = 2;
               } else {
                  this.platform = 3;
               }
            }

            Properties odbcProperties = new Properties();
            // For crdb_odbc.dll the data source's key=value entries are loaded first and the kind
            // comes from their driver file name. For other DLLs odbcProperties starts empty and
            // only a DriverHandler can fill it.
            if (CRDB_ODBC) {
               this.loadDsnProperties(odbcProperties);
               databaseKind = this.resolveOdbcDriverKind(odbcProperties);
            } else {
               databaseKind = this.resolveNativeDriverKind(odbcProperties);
            }

            String driverValue = "";
            String pwType = "";
            // Holds the password type. It starts at 1 and each branch sets it, so only kind 2 with
            // the trustedConnection flag produces 3.
            int jdbcDriver = 1;
            String jdbcUrl = "";
            String protocol = "";
            String portNumber = "";
            String sid = "";
            String hostname = "";
            String server = "";
            // Kind 1 builds the URL from the hostname, portnumber and sid entries; for example
            // host db1, port 1521, sid orcl and user rpt give
            // jdbc:oracle:thin:rpt/{password}@db1:1521:orcl.
            if (databaseKind == 1) {
               protocol = "jdbc:oracle:thin:";
               portNumber = odbcProperties.getProperty("portnumber");
               sid = odbcProperties.getProperty("sid");
               hostname = odbcProperties.getProperty("hostname");
               jdbcUrl = protocol + userId + '/' + "{password}" + '@' + hostname + ':' + portNumber + ':' + sid;
               driverValue = "oracle.jdbc.OracleDriver";
               jdbcDriver = 1;
            } else if (databaseKind == 2) {
               protocol = "jdbc:microsoft:sqlserver://";
               portNumber = odbcProperties.getProperty("portnumber");
               hostname = odbcProperties.getProperty("server");
               jdbcUrl = protocol + hostname + ':' + portNumber;
               if (trustedConnection) {
                  jdbcDriver = 3;
               } else {
                  jdbcUrl = jdbcUrl + ";user=" + userId + ';' + "password=" + "{password}";
                  jdbcDriver = 1;
                  // If the definition has no database entry, database becomes null, and both
                  // DatabaseName and the database output entry are skipped.
                  if (useDsn) {
                     database = odbcProperties.getProperty("database");
                  }

                  if (database != null && database.length() > 0) {
                     jdbcUrl = jdbcUrl + ";DatabaseName=";
                     jdbcUrl = jdbcUrl + database;
                  }
               }

               driverValue = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
               // Unlike the optional entries at the end, this is written even when database is an
               // empty string.
               if (database != null) {
                  outConnectionProperties.setProperty("database", database);
               }
            } else if (databaseKind == 3) {
               protocol = "jdbc:db2:";
               // No host or port is needed: the URL is jdbc:db2: followed by the database, for
               // example jdbc:db2:sales, with the user in driverProperties and password type 2.
               jdbcUrl = protocol + database;
               driverValue = "COM.ibm.db2.jdbc.app.DB2Driver";
               jdbcDriver = 2;
               driverProperties.setProperty("user", userId);
               outConnectionProperties.setProperty("database", database);
            } else if (databaseKind == 4) {
               protocol = "jdbc:sybase:Tds:";
               portNumber = odbcProperties.getProperty("portnumber");
               hostname = odbcProperties.getProperty("hostname");
               // Host, port and database form the URL, for example jdbc:sybase:Tds:db1:5000/sales,
               // with the user passed in driverProperties.
               jdbcUrl = protocol + hostname + ':' + portNumber + '/' + database;
               driverValue = "com.sybase.jdbc2.jdbc.SybDriver";
               jdbcDriver = 2;
               driverProperties.setProperty("user", userId);
               outConnectionProperties.setProperty("database", database);
            } else if (databaseKind == 5) {
               protocol = "jdbc:informix-sqli://";
               portNumber = odbcProperties.getProperty("portnumber");
               hostname = odbcProperties.getProperty("hostname");
               server = odbcProperties.getProperty("servername");
               jdbcUrl = protocol + hostname + ':' + portNumber + '/' + database + ':' + "INFORMIXSERVER=" + server + ';' + "user=" + userId + ';' + "password=" + "{password}";
               driverValue = "com.informix.jdbc.IfxDriver";
               jdbcDriver = 1;
               // Kind 5 is the only branch that also reports the server name under the server key.
               outConnectionProperties.setProperty("server", server);
               outConnectionProperties.setProperty("database", database);
            } else {
               // With no recognised kind, only crdb_odbc.dll sources get a URL; for any other DLL
               // the method returns false here before writing any output.
               if (!CRDB_ODBC) {
                  return false;
               }

               // Generic bridge URL built from the data source name; for example name Sales and
               // user rpt give jdbc:odbc:Sales;UID=rpt;password={password};.
               jdbcUrl = "jdbc:odbc:" + DsnConnectionResolver.this.dataSourceName + ';' + "UID=" + userId + ';' + "password=" + "{password}" + ';';
               driverValue = "sun.jdbc.odbc.JdbcOdbcDriver";
               jdbcDriver = 1;
            }

            // URL, driver and password type are written for every kind. The optional entries below
            // are written only when non-empty, which leaves any existing entry under that key as
            // it was.
            outConnectionProperties.setProperty("url", jdbcUrl);
            outConnectionProperties.setProperty("jdbc driver", driverValue);
            outConnectionProperties.setProperty("password type", (new Integer(jdbcDriver)).toString());
            if (userId != null && userId.length() > 0) {
               outConnectionProperties.setProperty("user id", userId);
            }

            if (protocol != null && protocol.length() > 0) {
               outConnectionProperties.setProperty("protocol", protocol);
            }

            if (portNumber != null && portNumber.length() > 0) {
               outConnectionProperties.setProperty("portnumber", portNumber);
            }

            if (sid != null && sid.length() > 0) {
               outConnectionProperties.setProperty("sid", sid);
            }

            if (hostname != null && hostname.length() > 0) {
               outConnectionProperties.setProperty("hostname", hostname);
            }

            return jdbcUrl != null && jdbcUrl.length() > 0 && driverValue != null && driverValue.length() > 0 && jdbcDriver > 0 && jdbcDriver < 4;
         }
      }

      /**
       * Platform 1 goes to loadRegistryProperties; every other platform, including unknown 0, goes
       * to the file named by ODBCINI.
       */
      boolean loadDsnProperties(Properties properties) {
         boolean RetCode = false;
         if (this.platform == 1) {
            RetCode = this.loadRegistryProperties(properties);
         } else {
            RetCode = this.loadOdbcIniProperties(properties);
         }

         return RetCode;
      }

      boolean loadRegistryProperties(Properties properties) {
         return true;
      }

      // Reads the key=value lines of the data source's section in the file named by ODBCINI.
      boolean loadOdbcIniProperties(Properties properties) {
         // Returns false when ODBCINI is unset or empty, the file is missing or reading fails. A
         // file that lacks the section still returns true, with no entries added.
         boolean success = true;

         try {
            String fileName = EnvironmentVariables.getenv("ODBCINI");
            if (fileName != null && fileName.length() != 0) {
               File file = new File(fileName);
               BufferedReader reader = new BufferedReader(new FileReader(fileName));
               String key = "";
               String value = "";
               // The header to look for; for example name Sales gives [Sales]. It must equal the
               // trimmed line exactly, including letter case.
               String DSN = '[' + DsnConnectionResolver.this.dataSourceName + ']';
               boolean found = false;

               String trimmedLine;
               while((trimmedLine = reader.readLine()) != null) {
                  trimmedLine = trimmedLine.trim();
                  if (trimmedLine.length() <= 0) {
                     continue;
                  }

                  // Once inside the section, the next line starting with '[' ends it; blank lines
                  // and lines starting with '#' are skipped everywhere.
                  if (found && trimmedLine.charAt(0) == '[') {
                     break;
                  }

                  if (trimmedLine.charAt(0) != '#') {
                     int DSNnameLength;
                     if (!found) {
                        DSNnameLength = trimmedLine.compareTo(DSN);
                        found = DSNnameLength == 0;
                     }

                     if (found) {
                        // indexOf(61) finds the first '='. The key before it is lowercased but not
                        // trimmed, so a line must read Driver=... with no blank before '=' to be
                        // found as "driver". The value keeps everything after that first '='. The
                        // header line itself has no '=' and adds nothing.
                        DSNnameLength = trimmedLine.indexOf(61);
                        if (DSNnameLength != -1) {
                           key = trimmedLine.substring(0, DSNnameLength);
                           value = trimmedLine.substring(DSNnameLength + 1);
                           properties.setProperty(key.toLowerCase(), value);
                        }
                     }
                  }
               }

               reader.close();
               return success;
            }

            return false;
         } catch (FileNotFoundException e) {
            System.out.println(e);
            success = false;
         } catch (NullPointerException e) {
            System.out.println(e);
            success = false;
         } catch (IOException e) {
            System.out.println(e);
            success = false;
         } catch (UnsatisfiedLinkError e) {
            System.out.println(e);
            success = false;
         }

         return success;
      }

      // Determines the database kind from the ODBC driver file name.
      int resolveOdbcDriverKind(Properties properties) {
         int databaseKind = 0;
         String driver = properties.getProperty("driver");
         DsnConnectionResolver.DriverHandler driverHandler = null;
         if (driver != null) {
            int index = driver.lastIndexOf(92);
            if (index == -1) {
               index = driver.lastIndexOf(47);
            }

            String driverName = driver.substring(index + 1).toLowerCase(Locale.ENGLISH);
            String server;
            // crora must be tested before cror, because crora also starts with cror. crora gives
            // kind 1 directly from the definition's hostname, portnumber and sid entries, while
            // other cror and sqora names are looked up by servername through TnsNamesResolver.
            if (driverName.startsWith("crora")) {
               databaseKind = 1;
            } else if (!driverName.startsWith("cror") && !driverName.startsWith("sqora")) {
               if (!driverName.startsWith("sqlsrv32") && !driverName.startsWith("crmss")) {
                  if (!driverName.startsWith("db2cli") && !driverName.startsWith("crdb2")) {
                     String databaseName;
                     int loc;
                     if (driverName.startsWith("crase")) {
                        databaseKind = 4;
                        // networkaddress is split at its first comma into host and port; for
                        // example db1,5000 gives hostname db1 and portnumber 5000.
                        databaseName = properties.getProperty("networkaddress");
                        if (databaseName != null) {
                           loc = databaseName.indexOf(44);
                           properties.setProperty("hostname", databaseName.substring(0, loc));
                           properties.setProperty("portnumber", databaseName.substring(loc + 1));
                        }
                     } else if (!driverName.startsWith("sysybnt") && !driverName.startsWith("syodase")) {
                        // crifcl sets no port, so portnumber has to come from the definition
                        // itself; crinf and iclit fix it at 1526.
                        if (driverName.startsWith("crifcl")) {
                           databaseKind = 5;
                        } else if (driverName.startsWith("crinf")) {
                           databaseKind = 5;
                           properties.setProperty("portnumber", "1526");
                        } else if (driverName.startsWith("iclit")) {
                           databaseKind = 5;
                           properties.setProperty("portnumber", "1526");
                        }
                     } else {
                        // These names use servername as the hostname and fix the port at 5000.
                        databaseKind = 4;
                        server = properties.getProperty("servername");
                        if (server != null) {
                           properties.setProperty("hostname", server);
                           properties.setProperty("portnumber", "5000");
                        }
                     }
                  } else {
                     databaseKind = 3;
                  }
               } else {
                  databaseKind = 2;
                  // On Windows the port is fixed at 1433 and the server entry must come from the
                  // definition. Elsewhere the address entry, for example "db1, 1433", is split at
                  // its first comma and both parts are trimmed into server and portnumber; without
                  // a comma nothing is stored.
                  if (this.platform == 1) {
                     properties.setProperty("portnumber", "1433");
                  } else {
                     server = properties.getProperty("address");
                     int commaIndex = server.indexOf(44);
                     if (commaIndex != -1) {
                        String hostName = server.substring(0, commaIndex);
                        properties.setProperty("portnumber", server.substring(commaIndex + 1).trim());
                        properties.setProperty("server", hostName.trim());
                     }
                  }
               }
            } else {
               server = properties.getProperty("servername");
               driverHandler = this.new TnsNamesResolver();
               if (driverHandler != null) {
                  driverHandler.setServerName(server);
               }
            }

            // Only the TNS branch sets a handler. Its kind replaces the current value only when
            // loadProperties succeeds; otherwise the kind stays 0.
            if (driverHandler != null && driverHandler.loadProperties(properties)) {
               databaseKind = driverHandler.getDriverKind();
            }
         }

         return databaseKind;
      }

      // Determines the database kind from the configured database DLL.
      int resolveNativeDriverKind(Properties properties) {
         int databaseKind = 0;
         DsnConnectionResolver.DriverHandler driverHandler = null;
         if (DsnConnectionResolver.this.databaseDll.compareToIgnoreCase("crdb_oracle.dll") == 0) {
            String serverName = DsnConnectionResolver.this.dataSourceName;
            driverHandler = this.new TnsNamesResolver();
            if (driverHandler != null) {
               driverHandler.setServerName(serverName);
            }
         } else if (DsnConnectionResolver.this.databaseDll.compareToIgnoreCase("crdb_p2sdb2.dll") == 0) {
            String serverName = DsnConnectionResolver.this.dataSourceName;
            driverHandler = this.new DefaultDriverHandler();
            if (driverHandler != null) {
               driverHandler.setServerName(serverName);
            }
         }

         if (driverHandler != null && driverHandler.loadProperties(properties)) {
            databaseKind = driverHandler.getDriverKind();
         }

         return databaseKind;
      }

      /**
       * Handler that looks serverName up as an entry in the file from findTnsFile, stores
       * hostname, portnumber and sid, and always reports kind 1.
       */
      class TnsNamesResolver implements DsnConnectionResolver.DriverHandler {
         String serverName;

         public String getServerName() {
            return this.serverName;
         }

         public void setServerName(String serverName) {
            this.serverName = serverName;
         }

         public int getDriverKind() {
            return 1;
         }

         /**
          * Stops at the first entry whose upper-cased line starts with serverName followed, after
          * blanks, by '='; for SALES, a line starting SALES2 = or SALES.WORLD = does not match.
          * success becomes false only when that entry lacks HOST, lacks PORT, or lacks both SID
          * and SERVICE_NAME, or when reading fails; no matching entry leaves it true.
          */
         public boolean loadProperties(Properties properties) {
            File tnsNamesFile = this.findTnsFile();
            if (tnsNamesFile == null) {
               return false;
            } else {
               boolean success = true;

               try {
                  BufferedReader reader = new BufferedReader(new FileReader(tnsNamesFile));
                  String trimmedLine = "";
                  String key = "";
                  boolean found = false;
                  // A null serverName ends in the NullPointerException handler and a false result.
                  String serverName = this.serverName.toUpperCase(Locale.ENGLISH);

                  while((trimmedLine = reader.readLine()) != null) {
                     trimmedLine = trimmedLine.trim();
                     if (trimmedLine.length() <= 0) {
                        continue;
                     }

                     if (trimmedLine.charAt(0) != '#') {
                        String upperTrimmedLine = trimmedLine.toUpperCase(Locale.ENGLISH);
                        if (upperTrimmedLine.startsWith(serverName) && upperTrimmedLine.length() > serverName.length()) {
                           key = upperTrimmedLine.substring(serverName.length());
                           if (key.length() > 0 && key.trim().charAt(0) == '=') {
                              // The rest of this line, starting at '=', begins the value.
                              // readTnsValue keeps reading the same reader when the parentheses
                              // are not yet closed, so the outer loop would resume after the
                              // entry.
                              String tnsAddress = this.readTnsValue(key, reader);
                              if (tnsAddress.length() > 0) {
                                 // Each field is searched in the whole value, and the returned
                                 // text serves only as a found flag. Values arrive upper-cased, so
                                 // (HOST=db1) stores hostname DB1.
                                 key = this.extractTnsField(tnsAddress, "(HOST", "hostname", properties);
                                 if (key.length() > 0) {
                                    key = this.extractTnsField(tnsAddress, "(PORT", "portnumber", properties);
                                    if (key.length() > 0) {
                                       key = this.extractTnsField(tnsAddress, "(SID", "sid", properties);
                                       if (key.length() == 0) {
                                          // SERVICE_NAME is accepted in place of SID and stored
                                          // under the same sid key.
                                          key = this.extractTnsField(tnsAddress, "(SERVICE_NAME", "sid", properties);
                                          if (key.length() == 0) {
                                             success = false;
                                          }
                                       }
                                    } else {
                                       success = false;
                                    }
                                 } else {
                                    success = false;
                                 }
                              }
                              break;
                           }
                        }
                     }
                  }

                  reader.close();
               } catch (FileNotFoundException e) {
                  System.out.println(e);
                  success = false;
               } catch (NullPointerException e) {
                  System.out.println(e);
                  success = false;
               } catch (IOException e) {
                  System.out.println(e);
                  success = false;
               }

               return success;
            }
         }

         File findTnsFile() {
            File f = null;
            String fileName = "";
            return f;
         }

         // Collects the entry's value, without blanks and line breaks, until its parentheses balance.
         String readTnsValue(String value, Reader ReaderInstance) {
            DsnConnectionResolver.OdbcPropertyLoader.TnsNamesResolver.ParenthesisTracker parens = this.new ParenthesisTracker();
            int c = 32;

            // The part already read from the current line is fed in first, so parentheses opened
            // on that line count toward the balance.
            for(int i = 0; i < value.length(); ++i) {
               c = value.charAt(i);
               this.appendTnsChar((char)c, parens);
            }

            try {
               // Reads one character at a time until at least one '(' has been seen and every '('
               // is closed; a value spread over three lines is read up to its last ')'. Characters
               // after that stay in the reader.
               while(!parens.isBalanced()) {
                  c = ReaderInstance.read();
                  this.appendTnsChar((char)c, parens);
               }
            } catch (IOException e) {
               System.out.println(e);
               return "";
            }

            // Upper-casing here is why the stored host, port and sid values come out in upper
            // case.
            value = parens.text.toUpperCase(Locale.ENGLISH);
            return value;
         }

         // Stores the value of "(FIELD=value)" under propertyName; returns the text after it, or "" if absent.
         String extractTnsField(String tnsAddress, String field, String propertyName, Properties properties) {
            int loc = tnsAddress.indexOf(field);
            String val = "";
            String rest = "";
            if (loc != -1) {
               // For field (PORT in (HOST=DB1)(PORT=1521)(SID=ORCL): skipping the '(' gives
               // PORT=1521)(SID=ORCL), the first ')' splits off the rest (SID=ORCL), and the text
               // after '=' leaves 1521.
               val = tnsAddress.substring(loc + 1);
               loc = val.indexOf(41);
               if (loc != -1) {
                  rest = val.substring(loc + 1);
                  val = val.substring(0, loc);
                  loc = val.indexOf(61);
                  val = val.substring(loc + 1);
                  properties.setProperty(propertyName, val);
               }
            }

            return rest;
         }

         void appendTnsChar(char c, DsnConnectionResolver.OdbcPropertyLoader.TnsNamesResolver.ParenthesisTracker parens) {
            // Only blanks, carriage returns and line feeds are dropped; tabs and all other
            // characters stay in the text and are counted.
            if (c != ' ' && c != '\r' && c != '\n') {
               parens.text = parens.text + c;
               if (c == '(') {
                  parens.openParens += 1;
               } else if (c == ')') {
                  parens.closeParens += 1;
               }

            }
         }

         class ParenthesisTracker {
            String text = "";
            int openParens = 0;
            int closeParens = 0;

            /**
             * Requiring at least one '(' means a value whose first part has no parentheses, such
             * as a bare '=', keeps reading instead of counting as complete.
             */
            boolean isBalanced() {
               return this.openParens != 0 && this.openParens == this.closeParens;
            }
         }
      }

      /**
       * Handler used for crdb_p2sdb2.dll: it reads no file, adds no entries and reports kind 3, so
       * resolveConnection builds the jdbc:db2: URL from the database property alone.
       */
      class DefaultDriverHandler implements DsnConnectionResolver.DriverHandler {
         String serverName;

         public String getServerName() {
            return this.serverName;
         }

         public void setServerName(String serverName) {
            this.serverName = serverName;
         }

         public int getDriverKind() {
            return 3;
         }

         public boolean loadProperties(Properties properties) {
            return true;
         }
      }
   }

   /**
    * Contract used by the kind-resolving methods: setServerName is called first, then
    * loadProperties fills the shared Properties object, and getDriverKind is read only when
    * loading returned true.
    */
   interface DriverHandler {
      int getDriverKind();

      boolean loadProperties(Properties properties);

      void setServerName(String serverName);

      String getServerName();
   }
}
