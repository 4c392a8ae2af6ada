/*
 * Turns a list of name/value connection attributes into JDBC logon settings (a driver class, a URL
 * that may carry a {password} placeholder, a password type and a user id), written into an output
 * Properties object. getUserLogonInfo first tries a table of data source names with fixed settings
 * and, when none matches, derives the settings from the data source's ODBC configuration or from
 * its native driver library name. That second path reads the data source's section of the ini file
 * named by ODBCINI, sorts the driver library into a numbered database type, and for some Oracle
 * drivers hands the lookup to a resolver that parses a tnsnames-style file. Both paths rescan the
 * same attributes and store the data source and library names on the enclosing adapter, where the
 * later steps read them.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.queryengine.util.SystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Properties;

/**
 * An instance keeps the last scanned data source and library names, so an adapter reused across
 * calls keeps them until a later scan meets a matching attribute and overwrites them.
 */
public class LogonAdapter implements ILogonAdapter
{
    /**
     * Key texts for the output settings; the methods below write the same texts as literals, so
     * editing a constant here does not change what they write.
     */
    final String dsnKey = "dsn";
    static final String userIdKey = "user id";
    static final String passwordKey = "password";
    static final String databaseKey = "database";
    static final String jdbcDriverKey = "jdbc driver";
    static final String urlKey = "url";
    static final String passwordTypeKey = "password type";
    /**
     * URLs keep this literal in place of the real password; in this code password type 1 goes with
     * a URL that contains it.
     */
    final String passwordPlaceholder = "{password}";
    static final String protocolKey = "protocol";
    static final String hostnameKey = "hostname";
    static final String portNumberKey = "portnumber";
    static final String sidKey = "sid";
    static final String serverKey = "server";
    /**
     * Set from the DatabaseDll attribute and read by resolveNativeDllType to choose a resolver.
     */
    String dllName;
    /**
     * Set from whichever dsn, data source or server attribute comes last in the list; used as the
     * key for the fixed table, the ini section header and the tnsnames entry.
     */
    String dataSourceName;
    
    /**
     * Both names start empty rather than null, so compareToIgnoreCase on dllName in
     * resolveNativeDllType works even when no DatabaseDll attribute was given.
     */
    public LogonAdapter() {
        this.dllName = "";
        this.dataSourceName = "";
    }
    
    /**
     * list holds ConnectionProperty items; properties receives the user for drivers that take it
     * as a connection property, and properties2 receives the logon settings. Returns false for an
     * empty list or when neither strategy produces settings.
     */
    public boolean getUserLogonInfo(final List list, final Properties properties, final Properties properties2) {
        boolean b = false;
        if (list.isEmpty()) {
            return b;
        }
        final BaseTotaller baseTotaller = new BaseTotaller();
        if (baseTotaller != null) {
            // Fixed settings take precedence: the ODBC path runs only when no known data source
            // name matched.
            b = baseTotaller.tryKnownServerLogon(list, properties, properties2);
        }
        if (!b) {
            final GroupPairWrapper groupPairWrapper = new GroupPairWrapper();
            if (groupPairWrapper != null) {
                b = groupPairWrapper.tryOdbcLogon(list, properties, properties2);
            }
        }
        return b;
    }
    
    /**
     * Inner class so that its attribute scan writes dataSourceName and dllName on the enclosing
     * adapter.
     */
    class BaseTotaller
    {
        // Maps a fixed set of data source names to hard-wired JDBC settings.
        boolean tryKnownServerLogon(final List list, final Properties properties, final Properties properties2) {
            String s = "";
            String s2 = "";
            int n = 0;
            int n2 = 0;
            int n3 = 0;
            // Attribute names match in any case. Of the values read here, the settings built below
            // use only the data source name, the user id and the trusted connection flag.
            for (final ConnectionProperty attribute : (List<ConnectionProperty>) list) {
                final String name = attribute.name;
                if (name.compareToIgnoreCase("dsn") == 0 || name.compareToIgnoreCase("data source") == 0 || name.compareToIgnoreCase("server") == 0) {
                    LogonAdapter.this.dataSourceName = attribute.value;
                }
                else if (name.compareToIgnoreCase("user id") == 0) {
                    s = attribute.value;
                }
                else if (name.compareToIgnoreCase("database") == 0) {
                    s2 = attribute.value;
                }
                else if (name.compareToIgnoreCase("DatabaseDll") == 0) {
                    LogonAdapter.this.dllName = attribute.value;
                    if (LogonAdapter.this.dllName.compareToIgnoreCase("crdb_odbc.dll") == 0) {
                        n = 1;
                    }
                }
                else if (name.compareToIgnoreCase("trusted connection") == 0) {
                    // Only the text true, in any case, sets the trusted flag; Yes or 1 do not,
                    // unlike UseDSNProperties.
                    if (attribute.value.compareToIgnoreCase("true") == 0) {
                        n2 = 1;
                    }
                }
                else {
                    if (name.compareToIgnoreCase("UseDSNProperties") != 0) {
                        continue;
                    }
                    final String value = attribute.value;
                    // true, Yes or 1 in any case turn UseDSNProperties on; any other value leaves
                    // it off.
                    if (value.compareToIgnoreCase("true") != 0 && value.compareToIgnoreCase("Yes") != 0 && value.compareToIgnoreCase("1") != 0) {
                        continue;
                    }
                    n3 = 1;
                }
            }
            if (LogonAdapter.this.dataSourceName == null) {
                return false;
            }
            String s3 = "";
            final String s4 = "";
            // Names compare in any case and the first matching branch writes its settings and
            // returns true. The user id goes into the URL before the placeholder: user u gives
            // jdbc:oracle:thin:u/{password}@ followed by the fixed host, port 1521 and SID, with
            // password type 1.
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("DDW_ORA") || LogonAdapter.this.dataSourceName.equalsIgnoreCase("DD_ORA") || LogonAdapter.this.dataSourceName.equalsIgnoreCase("OR_ORA")) {
                final String string = "jdbc:oracle:thin:" + s + '/' + "{password}" + '@' + "host-a.example" + ':' + "1521" + ':' + "rus14";
                final String s5 = "oracle.jdbc.OracleDriver";
                properties2.setProperty("jdbc driver", s5);
                properties2.setProperty("url", string);
                properties2.setProperty("password type", "1");
                properties2.setProperty("jdbc driver", s5);
                properties2.setProperty("url", string);
                properties2.setProperty("user id", s);
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("OR817")) {
                final String string2 = "jdbc:oracle:thin:" + s + '/' + "{password}" + '@' + "host-b.example" + ':' + "1521" + ':' + "or817";
                final String s6 = "oracle.jdbc.OracleDriver";
                properties2.setProperty("jdbc driver", s6);
                properties2.setProperty("url", string2);
                properties2.setProperty("password type", "1");
                properties2.setProperty("jdbc driver", s6);
                properties2.setProperty("url", string2);
                properties2.setProperty("user id", s);
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("OR817SOL")) {
                final String string3 = "jdbc:oracle:thin:" + s + '/' + "{password}" + '@' + "host-c.example" + ':' + "1531" + ':' + "or817sol";
                final String s7 = "oracle.jdbc.OracleDriver";
                properties2.setProperty("jdbc driver", s7);
                properties2.setProperty("url", string3);
                properties2.setProperty("password type", "1");
                properties2.setProperty("jdbc driver", s7);
                properties2.setProperty("url", string3);
                properties2.setProperty("user id", s);
                return true;
            }
            // Password type 2 branches keep all credentials out of the URL and also put the user
            // into properties under user, so the driver receives it as a connection property.
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("DDW_DB2") || LogonAdapter.this.dataSourceName.equalsIgnoreCase("IBM_DB2")) {
                // The URL names a fixed database, not the database attribute.
                final String string4 = "jdbc:db2:" + "IBM_DB2";
                final String s8 = "COM.ibm.db2.jdbc.app.DB2Driver";
                properties2.setProperty("jdbc driver", s8);
                properties2.setProperty("url", string4);
                properties2.setProperty("password type", "2");
                properties.setProperty("user", s);
                properties2.setProperty("jdbc driver", s8);
                properties2.setProperty("url", string4);
                properties2.setProperty("user id", s);
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("DB2-XTREME")) {
                final String s9 = "jdbc:db2:xtr9u8";
                final String s10 = "COM.ibm.db2.jdbc.app.DB2Driver";
                properties2.setProperty("jdbc driver", s10);
                properties2.setProperty("url", s9);
                properties2.setProperty("password type", "2");
                properties.setProperty("user", s);
                properties2.setProperty("jdbc driver", s10);
                properties2.setProperty("url", s9);
                properties2.setProperty("user id", s);
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("DDW_INF")) {
                // The Informix URL carries the server name plus user and placeholder after the
                // port and database, so password type 1 applies.
                final String string5 = "jdbc:informix-sqli://" + "host-d.example" + ':' + "1526" + '/' + "sanity" + ':' + "INFORMIXSERVER=" + "sanity" + ';' + "user=" + s + ';' + "password=" + "{password}";
                final String s11 = "com.informix.jdbc.IfxDriver";
                properties2.setProperty("jdbc driver", s11);
                properties2.setProperty("url", string5);
                properties2.setProperty("password type", "1");
                properties2.setProperty("jdbc driver", s11);
                properties2.setProperty("url", string5);
                properties2.setProperty("user id", s);
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("INFORMIX-XTREME")) {
                final String string6 = "jdbc:informix-sqli://" + "host-e.example" + ':' + "1501" + '/' + "xtreme_en" + ':' + "INFORMIXSERVER=" + "ifmx_fr" + ';' + "user=" + s + ';' + "password=" + "{password}";
                final String s12 = "com.informix.jdbc.IfxDriver";
                properties2.setProperty("jdbc driver", s12);
                properties2.setProperty("url", string6);
                properties2.setProperty("password type", "1");
                properties2.setProperty("jdbc driver", s12);
                properties2.setProperty("url", string6);
                properties2.setProperty("user id", s);
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("MYSQL_MY")) {
                // Same pattern as Informix: user and placeholder are appended to the URL with
                // semicolons, password type 1.
                final String string7 = "jdbc:mysql://" + "host-f.example" + ':' + "3306" + '/' + "sanity" + ';' + "user=" + s + ';' + "password=" + "{password}";
                final String s13 = "org.gjt.mm.mysql.Driver";
                properties2.setProperty("jdbc driver", s13);
                properties2.setProperty("url", string7);
                properties2.setProperty("password type", "1");
                properties2.setProperty("jdbc driver", s13);
                properties2.setProperty("url", string7);
                properties2.setProperty("user id", s);
                return true;
            }
            // A trusted connection gives password type 3, leaves user and password out of the URL
            // and writes no user id; otherwise type 1 and user u appends
            // ;user=u;password={password} after DatabaseName=pubs.
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("CRSS") || LogonAdapter.this.dataSourceName.equalsIgnoreCase("VANQASQL01")) {
                String string8 = "jdbc:microsoft:sqlserver://" + "host-b.example" + ':' + "1433" + ";" + "DatabaseName=" + "pubs";
                String s14 = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                int n12 = 1;
                if (n2 == 0) {
                    n12 = 1;
                    string8 = string8 + ';' + "user=" + s + ';' + "password=" + "{password}";
                }
                else {
                    n12 = 3;
                }
                properties2.setProperty("jdbc driver", s14);
                properties2.setProperty("url", string8);
                properties2.setProperty("password type", Integer.toString(n12));
                properties2.setProperty("jdbc driver", s14);
                properties2.setProperty("url", string8);
                if (n2 == 0) {
                    properties2.setProperty("user id", s);
                }
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("ADAPT")) {
                String string9 = "jdbc:microsoft:sqlserver://" + "host-g.example" + ':' + "1433" + ";" + "DatabaseName=" + "adapt";
                String s15 = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                int n13 = 1;
                if (n2 == 0) {
                    n13 = 1;
                    string9 = string9 + ';' + "user=" + s + ';' + "password=" + "{password}";
                    s15 = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                }
                else {
                    n13 = 3;
                }
                properties2.setProperty("jdbc driver", s15);
                properties2.setProperty("url", string9);
                properties2.setProperty("password type", Integer.toString(n13));
                properties2.setProperty("jdbc driver", s15);
                properties2.setProperty("url", string9);
                if (n2 == 0) {
                    properties2.setProperty("user id", s);
                }
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("MS_SS")) {
                String string10 = "jdbc:microsoft:sqlserver://" + "host-d.example" + ':' + "1433" + ";" + "DatabaseName=" + "sanity";
                String s16 = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                int n14 = 1;
                if (n2 == 0) {
                    n14 = 1;
                    string10 = string10 + ';' + "user=" + s + ';' + "password=" + "{password}";
                }
                else {
                    n14 = 3;
                }
                properties2.setProperty("jdbc driver", s16);
                properties2.setProperty("url", string10);
                properties2.setProperty("password type", Integer.toString(n14));
                properties2.setProperty("jdbc driver", s16);
                properties2.setProperty("url", string10);
                if (n2 == 0) {
                    properties2.setProperty("user id", s);
                }
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("XTREME SAMPLE DATABASE") || LogonAdapter.this.dataSourceName.equalsIgnoreCase("XTREME SAMPLE DATABASE 9")) {
                String string11 = "jdbc:microsoft:sqlserver://" + "host-b.example" + ':' + "1433" + ";" + "DatabaseName=" + "xtreme";
                String s17 = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                int n15 = 1;
                if (n2 == 0) {
                    n15 = 1;
                    string11 = string11 + ';' + "user=" + s + ';' + "password=" + "{password}";
                }
                else {
                    n15 = 3;
                }
                properties2.setProperty("jdbc driver", s17);
                properties2.setProperty("url", string11);
                properties2.setProperty("password type", Integer.toString(n15));
                properties2.setProperty("jdbc driver", s17);
                properties2.setProperty("url", string11);
                if (n2 == 0) {
                    properties2.setProperty("user id", s);
                }
                return true;
            }
            // Sybase entries follow the DB2 pattern: type 2, user passed through properties, URL
            // of the form jdbc:sybase:Tds:host:port/database.
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("DDW_SYB")) {
                final String s18 = "jdbc:sybase:Tds:" + "host-h.example" + ':' + "5000" + '/' + "sanity";
                final String s19 = "com.sybase.jdbc2.jdbc.SybDriver";
                properties2.setProperty("jdbc driver", s19);
                properties2.setProperty("url", s18);
                properties2.setProperty("password type", "2");
                properties.setProperty("user", s);
                properties2.setProperty("jdbc driver", s19);
                properties2.setProperty("url", s18);
                properties2.setProperty("user id", s);
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("SYBASE-XTREME")) {
                final String s20 = "jdbc:sybase:Tds:" + "host-e.example" + ':' + "5000" + '/' + "syb_en";
                final String s21 = "com.sybase.jdbc2.jdbc.SybDriver";
                properties2.setProperty("jdbc driver", s21);
                properties2.setProperty("url", s20);
                properties2.setProperty("password type", "2");
                properties.setProperty("user", s);
                properties2.setProperty("jdbc driver", s21);
                properties2.setProperty("url", s20);
                properties2.setProperty("user id", s);
                return true;
            }
            if (LogonAdapter.this.dataSourceName.equalsIgnoreCase("TPCDSQL7")) {
                final String s22 = "jdbc:sybase:Tds:" + "host-i.example" + ':' + "5000" + '/' + "tpcsf00067";
                final String s23 = "com.sybase.jdbc2.jdbc.SybDriver";
                properties2.setProperty("jdbc driver", s23);
                properties2.setProperty("url", s22);
                properties2.setProperty("password type", "2");
                properties.setProperty("user", s);
                properties2.setProperty("jdbc driver", s23);
                properties2.setProperty("url", s22);
                properties2.setProperty("user id", s);
                return true;
            }
            // An unknown name is not an error here; getUserLogonInfo then tries the ODBC path.
            return false;
        }
    }
    
    /**
     * Holds the OS type detected in tryOdbcLogon; loadDriverSettings and resolveOdbcDriverType
     * read it, so they give correct results only after that detection step.
     */
    class GroupPairWrapper
    {
        static final String serverNameKey = "servername";
        static final int osNone = 0;
        static final int osWindows = 1;
        static final int osSun = 2;
        static final int osOther = 3;
        /**
         * Database codes returned by the resolve methods and tested in tryOdbcLogon, where the
         * branches use the matching literal numbers.
         */
        static final int dbNone = 0;
        static final int dbOracle = 1;
        static final int dbSqlServer = 2;
        static final int dbDb2 = 3;
        static final int dbSybase = 4;
        static final int dbInformix = 5;
        int osType;
        static final String useDsnPropertiesKey = "UseDSNProperties";
        
        public GroupPairWrapper() {
            this.osType = 0;
        }
        
        // Builds the JDBC settings from the ODBC or native driver configuration of the data source.
        boolean tryOdbcLogon(final List list, final Properties properties, final Properties properties2) {
            int n = 0;
            int n2 = 0;
            int n3 = 0;
            String s = "";
            String s2 = "";
            // Same scan as in BaseTotaller; here the database value, the crdb_odbc.dll flag, the
            // trusted flag and UseDSNProperties all shape the result.
            for (final ConnectionProperty attribute : (List<ConnectionProperty>) list) {
                final String name = attribute.name;
                if (name.compareToIgnoreCase("dsn") == 0 || name.compareToIgnoreCase("data source") == 0 || name.compareToIgnoreCase("server") == 0) {
                    LogonAdapter.this.dataSourceName = attribute.value;
                }
                else if (name.compareToIgnoreCase("user id") == 0) {
                    s = attribute.value;
                }
                else if (name.compareToIgnoreCase("database") == 0) {
                    s2 = attribute.value;
                }
                else if (name.compareToIgnoreCase("DatabaseDll") == 0) {
                    LogonAdapter.this.dllName = attribute.value;
                    if (LogonAdapter.this.dllName.compareToIgnoreCase("crdb_odbc.dll") == 0) {
                        // Only crdb_odbc.dll selects the ini path below; any other library name is
                        // classified by resolveNativeDllType.
                        n = 1;
                    }
                }
                else if (name.compareToIgnoreCase("trusted connection") == 0) {
                    if (attribute.value.compareToIgnoreCase("true") == 0) {
                        n2 = 1;
                    }
                }
                else {
                    if (name.compareToIgnoreCase("UseDSNProperties") != 0) {
                        continue;
                    }
                    final String value = attribute.value;
                    if (value.compareToIgnoreCase("true") != 0 && value.compareToIgnoreCase("Yes") != 0 && value.compareToIgnoreCase("1") != 0) {
                        continue;
                    }
                    n3 = 1;
                }
            }
            if (LogonAdapter.this.dataSourceName == null) {
                return false;
            }
            // Must run before loadDriverSettings and resolveOdbcDriverType. The os.name prefix
            // test is case-sensitive: Windows gives 1, Sun gives 2, anything else 3, and a missing
            // property leaves 0, which loadDriverSettings treats like any non-Windows system.
            this.osType = 0;
            final String property = System.getProperty("os.name");
            if (property != null) {
                if (property.indexOf("Windows") == 0) {
                    this.osType = 1;
                }
                else if (property.indexOf("Sun") == 0) {
                    this.osType = 2;
                }
                else {
                    this.osType = 3;
                }
            }
            // Scratch settings for this data source: ini entries under lower-case keys plus any
            // host, port, server or sid that the resolvers add.
            Properties properties3 = new Properties();
            int n4;
            // For the ODBC library, load the data source's configuration and classify by its
            // driver entry; otherwise classify by the native library name alone.
            if (n != 0) {
                this.loadDriverSettings(properties3);
                n4 = this.resolveOdbcDriverType(properties3);
            }
            else {
                n4 = this.resolveNativeDllType(properties3);
            }
            // s7 becomes the URL, s3 the driver class, n5 the password type and s5 the protocol
            // prefix; string, s6 and string2 hold port, SID and host for the optional outputs
            // written at the end.
            String s3 = "";
            final String s4 = "";
            int n5 = 1;
            String s5 = "";
            String string = "";
            String s6 = "";
            String string2 = "";
            String s7 = "";
            if (n4 == 1) {
                s5 = "jdbc:oracle:thin:";
                // URL form jdbc:oracle:thin:user/{password}@host:port:sid, e.g. user u, host h,
                // port 1521 and sid s give jdbc:oracle:thin:u/{password}@h:1521:s.
                string = properties3.getProperty("portnumber");
                s6 = properties3.getProperty("sid");
                string2 = properties3.getProperty("hostname");
                s7 = s5 + s + '/' + "{password}" + '@' + string2 + ':' + string + ':' + s6;
                s3 = "oracle.jdbc.OracleDriver";
                n5 = 1;
            }
            else if (n4 == 2) {
                s5 = "jdbc:microsoft:sqlserver://";
                string = properties3.getProperty("portnumber");
                string2 = properties3.getProperty("server");
                s7 = s5 + string2 + ':' + string;
                // Credentials and database are appended only for a non-trusted connection; with
                // UseDSNProperties on, the ini's database entry replaces the attribute value and
                // may be null, hence the check before appending. A trusted connection keeps the
                // bare server:port URL with password type 3.
                if (n2 == 0) {
                    n5 = 1;
                    s7 = s7 + ";" + "user=" + s + ';' + "password=" + "{password}";
                    if (n3 != 0) {
                        s2 = properties3.getProperty("database");
                    }
                    if (s2 != null && s2.length() > 0) {
                        s7 += ";" + "DatabaseName=";
                        s7 += s2;
                    }
                }
                else {
                    n5 = 3;
                }
                s3 = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                // The database setting is written for trusted and non-trusted connections alike
                // whenever a value is known.
                if (s2 != null) {
                    properties2.setProperty("database", s2);
                }
            }
            else if (n4 == 3) {
                // The database attribute is the whole location: database d gives jdbc:db2:d, and
                // type 2 passes the user through properties instead of the URL.
                s5 = "jdbc:db2:";
                s7 = s5 + s2;
                s3 = "COM.ibm.db2.jdbc.app.DB2Driver";
                n5 = 2;
                properties.setProperty("user", s);
                properties2.setProperty("database", s2);
            }
            else if (n4 == 4) {
                // E.g. host h, port 5000 and database d give jdbc:sybase:Tds:h:5000/d; the user
                // goes through properties as for DB2.
                s5 = "jdbc:sybase:Tds:";
                string = properties3.getProperty("portnumber");
                string2 = properties3.getProperty("hostname");
                s7 = s5 + string2 + ':' + string + '/' + s2;
                s3 = "com.sybase.jdbc2.jdbc.SybDriver";
                n5 = 2;
                properties.setProperty("user", s);
                properties2.setProperty("database", s2);
            }
            else if (n4 == 5) {
                // The ini's servername entry becomes INFORMIXSERVER in the URL and, when present,
                // the server output setting.
                s5 = "jdbc:informix-sqli://";
                string = properties3.getProperty("portnumber");
                string2 = properties3.getProperty("hostname");
                final String property2 = properties3.getProperty("servername");
                s7 = s5 + string2 + ':' + string + '/' + s2 + ':' + "INFORMIXSERVER=" + property2 + ';' + "user=" + s + ';' + "password=" + "{password}";
                s3 = "com.informix.jdbc.IfxDriver";
                n5 = 1;
                if (property2 != null) {
                    properties2.setProperty("server", property2);
                }
                properties2.setProperty("database", s2);
            }
            else {
                // Unrecognised type: a native library gives up, while the ODBC library falls back
                // to the JDBC-ODBC bridge, e.g. data source X and user u give
                // jdbc:odbc:X;UID=u;password={password};.
                if (n == 0) {
                    return false;
                }
                s7 = "jdbc:odbc:" + LogonAdapter.this.dataSourceName + ';' + "UID=" + s + ';' + "password=" + "{password}" + ';';
                s3 = "sun.jdbc.odbc.JdbcOdbcDriver";
                n5 = 1;
            }
            // The three core settings are written every time; the optional ones below only when
            // non-empty, so an earlier value in a reused properties2 is left as it was.
            properties2.setProperty("url", s7);
            properties2.setProperty("jdbc driver", s3);
            properties2.setProperty("password type", new Integer(n5).toString());
            if (s != null && s.length() > 0) {
                properties2.setProperty("user id", s);
            }
            if (s5 != null && s5.length() > 0) {
                properties2.setProperty("protocol", s5);
            }
            if (string != null && string.length() > 0) {
                properties2.setProperty("portnumber", string);
            }
            if (s6 != null && s6.length() > 0) {
                properties2.setProperty("sid", s6);
            }
            if (string2 != null && string2.length() > 0) {
                properties2.setProperty("hostname", string2);
            }
            // Success needs a non-empty URL, a non-empty driver class and a password type from 1
            // to 3.
            return s7 != null && s7.length() > 0 && s3 != null && s3.length() > 0 && n5 > 0 && n5 < 4;
        }
        
        /**
         * Windows (osType 1) uses loadFromRegistry; every other value, including 0, reads the ini
         * file.
         */
        boolean loadDriverSettings(final Properties properties) {
            boolean b = true;
            if (this.osType == 1) {
                b = this.loadFromRegistry(properties);
            }
            else {
                b = this.loadFromOdbcIni(properties);
            }
            return b;
        }
        
        /**
         * Adds no settings and reports success, so on Windows resolveOdbcDriverType finds no
         * driver entry, returns 0, and tryOdbcLogon falls back to the JDBC-ODBC bridge.
         */
        boolean loadFromRegistry(final Properties properties) {
            return true;
        }
        
        // Reads the data source's section of the file named by ODBCINI into lower-cased keys.
        boolean loadFromOdbcIni(final Properties properties) {
            boolean b = true;
            try {
                // No ODBCINI value means there is no file to read, reported as false with
                // properties untouched.
                final String getenv = SystemInfo.getenv("ODBCINI");
                if (getenv == null || getenv.length() == 0) {
                    return false;
                }
                final File file = new File(getenv);
                final BufferedReader bufferedReader = new BufferedReader(new FileReader(getenv));
                try {
                // The header must match exactly, case included, after the line is trimmed: data
                // source X matches only the line [X].
                final String sectionHeader = '[' + LogonAdapter.this.dataSourceName + ']';
                boolean inSection = false;
                String trim;
                while ((trim = bufferedReader.readLine()) != null) {
                    trim = trim.trim();
                    if (trim.length() <= 0) {
                        continue;
                    }
                    // Reading stops at the first section header after the wanted one, so later
                    // sections cannot overwrite its keys.
                    if (inSection && trim.charAt(0) == '[') {
                        break;
                    }
                    // Lines starting with # are skipped. Keys are lower-cased so lookups such as
                    // driver and servername do not depend on the file's casing, e.g. Driver=lib
                    // gives driver mapped to lib; the value is everything after the first =.
                    if (trim.charAt(0) != '#') {
                        if (!inSection) {
                            inSection = (trim.compareTo(sectionHeader) == 0);
                        }
                        if (inSection) {
                            final int index = trim.indexOf('=');
                            if (index != -1) {
                                final String substring = trim.substring(0, index);
                                final String substring2 = trim.substring(index + 1);
                                properties.setProperty(substring.toLowerCase(), substring2);
                            }
                        }
                    }
                }
                }
                finally {
                    // Closing in finally releases the file even when reading throws.
                    bufferedReader.close();
                }
            }
            catch (FileNotFoundException ex) {
                System.out.println(ex);
                b = false;
            }
            catch (NullPointerException ex2) {
                System.out.println(ex2);
                b = false;
            }
            catch (IOException ex3) {
                System.out.println(ex3);
                b = false;
            }
            catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                System.out.println(unsatisfiedLinkError);
                b = false;
            }
            return b;
        }
        
        // Derives the database type from the ODBC driver library name.
        int resolveOdbcDriverType(final Properties properties) {
            int n = 0;
            DriverPropertyResolver resolver = null;
            final String property = properties.getProperty("driver");
            if (property != null) {
                // Strips the directory at the last backslash, or at the last forward slash when
                // there is none: C:\d\SQLSRV32.DLL becomes sqlsrv32.dll, which starts with
                // sqlsrv32 and gives type 2.
                int lastIndex = property.lastIndexOf('\\');
                if (lastIndex == -1) {
                    lastIndex = property.lastIndexOf('/');
                }
                final String s = property.substring(lastIndex + 1).toLowerCase();
                // crora is tested before cror because every crora name also starts with cror;
                // crora gives type 1 with no tnsnames lookup.
                if (s.startsWith("crora")) {
                    n = 1;
                }
                else if (s.startsWith("cror") || s.startsWith("sqora")) {
                    // These Oracle drivers leave the type at 0 unless the tnsnames resolver
                    // succeeds, which then supplies type 1 along with host, port and sid.
                    final String property3 = properties.getProperty("servername");
                    resolver = new TnsNamesStrategy();
                    if (resolver != null) {
                        resolver.setServerName(property3);
                    }
                }
                else if (s.startsWith("sqlsrv32") || s.startsWith("crmss")) {
                    n = 2;
                    // On Windows the port is fixed at 1433; elsewhere the address entry is split
                    // at its first comma (44 is ','), e.g. X, 1433 gives server X and portnumber
                    // 1433, and without a comma neither is set.
                    if (this.osType == 1) {
                        properties.setProperty("portnumber", "1433");
                    }
                    else {
                        final String property4 = properties.getProperty("address");
                        if (property4 != null) {
                            final int index = property4.indexOf(44);
                            if (index != -1) {
                                final String substring = property4.substring(0, index);
                                properties.setProperty("portnumber", property4.substring(index + 1).trim());
                                properties.setProperty("server", substring.trim());
                            }
                        }
                    }
                }
                else if (s.startsWith("db2cli") || s.startsWith("crdb2")) {
                    n = 3;
                }
                else if (s.startsWith("crase")) {
                    n = 4;
                    // networkaddress is split at its first comma into hostname and portnumber
                    // without trimming, e.g. h,5000 gives h and 5000.
                    final String property5 = properties.getProperty("networkaddress");
                    if (property5 != null) {
                        final int index2 = property5.indexOf(44);
                        if (index2 != -1) {
                            properties.setProperty("hostname", property5.substring(0, index2));
                            properties.setProperty("portnumber", property5.substring(index2 + 1));
                        }
                    }
                }
                else if (s.startsWith("sysybnt") || s.startsWith("syodase")) {
                    n = 4;
                    // These drivers take the host from servername with a fixed port 5000, set only
                    // when servername exists.
                    final String property6 = properties.getProperty("servername");
                    if (property6 != null) {
                        properties.setProperty("hostname", property6);
                        properties.setProperty("portnumber", "5000");
                    }
                }
                else if (s.startsWith("crifcl")) {
                    // Type 5 with no default port, so the port comes only from a portnumber entry
                    // in the ini section.
                    n = 5;
                }
                else if (s.startsWith("crinf")) {
                    n = 5;
                    properties.setProperty("portnumber", "1526");
                }
                else if (s.startsWith("iclit")) {
                    n = 5;
                    properties.setProperty("portnumber", "1526");
                }
                // A resolver that fails leaves the type chosen above, which is 0 for the Oracle
                // drivers that use one.
                if (resolver != null && resolver.apply(properties)) {
                    n = resolver.getDriverType();
                }
            }
            return n;
        }
        
        /**
         * Only two native library names are recognised, compared in any case; any other name
         * returns 0 and tryOdbcLogon gives up. The data source name is passed on as the server
         * name to look up.
         */
        int resolveNativeDllType(final Properties properties) {
            int n = 0;
            DriverPropertyResolver resolver = null;
            if (LogonAdapter.this.dllName.compareToIgnoreCase("crdb_oracle.dll") == 0) {
                final String dataSourceName = LogonAdapter.this.dataSourceName;
                resolver = new TnsNamesStrategy();
                if (resolver != null) {
                    resolver.setServerName(dataSourceName);
                }
            }
            else if (LogonAdapter.this.dllName.compareToIgnoreCase("crdb_p2sdb2.dll") == 0) {
                final String dataSourceName2 = LogonAdapter.this.dataSourceName;
                resolver = new GridValueStore();
                if (resolver != null) {
                    resolver.setServerName(dataSourceName2);
                }
            }
            if (resolver != null && resolver.apply(properties)) {
                n = resolver.getDriverType();
            }
            return n;
        }
        
        /**
         * Reports DB2 (type 3) and accepts any properties without changing them, so the DB2 URL is
         * built from the database attribute alone.
         */
        class GridValueStore implements DriverPropertyResolver
        {
            String serverName;
            
            public GridValueStore() {
            }
            
            public String getServerName() {
                return this.serverName;
            }
            
            public void setServerName(final String serverName) {
                this.serverName = serverName;
            }
            
            public int getDriverType() {
                return 3;
            }
            
            public boolean apply(final Properties properties) {
                return true;
            }
        }
        
        /**
         * Looks up the server name in a tnsnames-style file, copies HOST, PORT and SID or
         * SERVICE_NAME into the properties, and reports Oracle (type 1).
         */
        class TnsNamesStrategy implements DriverPropertyResolver
        {
            String serverName;
            
            public TnsNamesStrategy() {
            }
            
            public String getServerName() {
                return this.serverName;
            }
            
            public void setServerName(final String serverName) {
                this.serverName = serverName;
            }
            
            public int getDriverType() {
                return 1;
            }
            
            public boolean apply(final Properties properties) {
                final File tnsNamesFile = this.getTnsNamesFile();
                if (tnsNamesFile == null) {
                    return false;
                }
                boolean b = true;
                try {
                    final BufferedReader bufferedReader = new BufferedReader(new FileReader(tnsNamesFile));
                    String string = "";
                    String substring = "";
                    int i = 0;
                    // Upper-casing both the server name and each line makes the match
                    // case-insensitive; lines starting with # are comments.
                    final String upperCase = this.serverName.toUpperCase();
                    final char c2 = '=';
                    final char c3 = '#';
                    while ((string = bufferedReader.readLine()) != null) {
                        string = string.trim();
                        if (string.length() > 0 && string.charAt(0) != c3) {
                            substring = string.toUpperCase();
                            // The entry name must be followed by more text whose first non-blank
                            // character is =, so for server ORCL the line ORCL = (... matches
                            // while ORCL.WORLD = ( and ORCLX = ( do not.
                            if (substring.startsWith(upperCase) && substring.length() > upperCase.length()) {
                                final String substring2 = substring.substring(upperCase.length());
                                if (substring2.length() <= 0) {
                                    continue;
                                }
                                i = substring2.trim().charAt(0);
                                if (i != c2) {
                                    continue;
                                }
                                // An entry may span several lines, so readTnsValue keeps reading
                                // from the same reader until its parentheses balance.
                                final String readTnsValue = this.readTnsValue(substring2, bufferedReader);
                                if (readTnsValue.length() > 0) {
                                    // HOST is checked first, then PORT, then SID with SERVICE_NAME
                                    // as fallback, both stored under sid; the first missing field
                                    // makes apply return false, though fields found before it stay
                                    // in properties.
                                    if (this.parseTnsField(readTnsValue, "(HOST", "hostname", properties).length() <= 0) {
                                        b = false;
                                    }
                                    else if (this.parseTnsField(readTnsValue, "(PORT", "portnumber", properties).length() <= 0) {
                                        b = false;
                                    }
                                    else if (this.parseTnsField(readTnsValue, "(SID", "sid", properties).length() == 0 && this.parseTnsField(readTnsValue, "(SERVICE_NAME", "sid", properties).length() == 0) {
                                        b = false;
                                    }
                                }
                                // Only the first matching entry is used.
                                break;
                            }
                        }
                    }
                    bufferedReader.close();
                }
                catch (FileNotFoundException ex) {
                    System.out.println(ex);
                    b = false;
                }
                catch (NullPointerException ex2) {
                    System.out.println(ex2);
                    b = false;
                }
                catch (IOException ex3) {
                    System.out.println(ex3);
                    b = false;
                }
                return b;
            }
            
            // No file is located, so apply() always fails.
            File getTnsNamesFile() {
                File file = null;
                String path = "";
                return file;
            }
            
            // Collects characters until the parentheses of the entry are balanced.
            String readTnsValue(String concatenateTnsValues, final Reader reader) {
                // Starts with the text left on the matched line after the name, then pulls single
                // characters from the reader; e.g. =(DESCRIPTION= has one open parenthesis, so
                // reading continues until a closing one levels the counts.
                final ParenState parenState = new ParenState();
                for (int i = 0; i < concatenateTnsValues.length(); ++i) {
                    final char c = concatenateTnsValues.charAt(i);
                    this.appendChar(c, parenState);
                }
                int read = 0;
                try {
                    while (!parenState.isComplete()) {
                        read = reader.read();
                        this.appendChar((char)read, parenState);
                    }
                }
                catch (IOException ex) {
                    System.out.println(ex);
                    return "";
                }
                // Returns the collected text upper-cased with spaces and line breaks removed, or
                // empty text after a read error.
                concatenateTnsValues = parenState.text.toUpperCase();
                return concatenateTnsValues;
            }
            
            /**
             * Finds the tag, takes the text up to the next ) and stores what follows its first =
             * under key s2; e.g. for (ADDRESS=(HOST=H)(PORT=1521)) and tag (HOST it stores H as
             * hostname and returns (PORT=1521)). Returns empty text when the tag is absent, which
             * apply treats as a missing field.
             */
            String parseTnsField(String substring, final String s, final String s2, final Properties properties) {
                final int index = substring.indexOf(s);
                String substring2 = "";
                if (index != -1) {
                    substring2 = substring.substring(index + 1);
                    final int index2 = substring2.indexOf(')');
                    if (index2 != -1) {
                        substring = substring2.substring(0, index2);
                        substring2 = substring2.substring(index2 + 1);
                        final int index3 = substring.indexOf('=');
                        properties.setProperty(s2, substring.substring(index3 + 1));
                    }
                }
                return substring2;
            }
            
            /**
             * Spaces, carriage returns and line feeds are dropped while tabs and other characters
             * are kept; each ( and ) is counted to track balance.
             */
            void appendChar(final char c, final ParenState parenState) {
                if (c != ' ' && c != '\r' && c != '\n') {
                    parenState.text += c;
                    if (c == '(') {
                        ++parenState.openCount;
                    }
                    else if (c == ')') {
                        final ParenState parenState2 = parenState;
                        ++parenState2.closeCount;
                    }
                }
            }
            
            /**
             * Text collected so far plus the counts of opening and closing parentheses seen in it.
             */
            class ParenState
            {
                String text;
                int openCount;
                int closeCount;
                
                ParenState() {
                    this.text = "";
                    this.openCount = 0;
                    this.closeCount = 0;
                }
                
                /**
                 * Complete once at least one ( has been seen and all are closed, so text before
                 * the first ( never completes the value.
                 */
                boolean isComplete() {
                    boolean b = false;
                    if (this.openCount != 0 && this.openCount == this.closeCount) {
                        b = true;
                    }
                    return b;
                }
            }
        }
    }
    
    /**
     * Callers set the server name first, then call apply to fill the properties, and read
     * getDriverType only when apply returns true.
     */
    interface DriverPropertyResolver
    {
        String getServerName();
        
        void setServerName(final String p0);
        
        int getDriverType();
        
        boolean apply(final Properties p0);
    }
}
