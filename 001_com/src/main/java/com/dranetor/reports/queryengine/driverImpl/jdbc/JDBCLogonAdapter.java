/*
 * Turns a list of name/value connection tokens into JDBC logon settings, written into two
 * Properties objects. logonProperties receives the URL, driver class, password type and related
 * keys, and driverProperties sometimes receives a user entry. GetUserLogonInfo first tries
 * HardWiredAdapter, which recognises a fixed set of data source names, and falls back to
 * AutoAdapter when that fails. AutoAdapter works out a numeric server type, from the driver named
 * in an ODBC ini section or from the DatabaseDll token, then builds that type's URL pattern. Both
 * adapters store the data source name and DatabaseDll value in the enclosing instance's fields, so
 * those values are shared between them and carry over between calls on one instance.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.SystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Properties;


public class JDBCLogonAdapter
{
    /**
     * Key names used for tokens and for logonProperties entries, matched or written as the same
     * literal text inside the adapters.
     */
    final String DSN_KEY = "dsn";
    static final String USER_ID_KEY = "user id";
    static final String PASSWORD_KEY = "password";
    static final String DATABASE_KEY = "database";
    static final String JDBC_DRIVER_KEY = "jdbc driver";
    static final String URL_KEY = "url";
    static final String PASSWORD_TYPE_KEY = "password type";
    /**
     * Marker text embedded literally in generated URLs where a password belongs, so the URL itself
     * never holds the real password.
     */
    final String PASSWORD_PLACEHOLDER = "{password}";
    static final String PROTOCOL_KEY = "protocol";
    static final String HOSTNAME_KEY = "hostname";
    static final String PORT_NUMBER_KEY = "portnumber";
    static final String SID_KEY = "sid";
    static final String SERVER_KEY = "server";
    /**
     * Last DatabaseDll token value parsed by either adapter; AutoAdapter compares it
     * case-insensitively against dll file names to choose how the server type is found.
     */
    String databaseDll;
    /**
     * Value of the last dsn, data source or server token; both adapters overwrite it, and it keeps
     * its earlier value when a later token list has none of those names.
     */
    String dataSourceName;
    
    public JDBCLogonAdapter() {
        this.databaseDll = "";
        this.dataSourceName = "";
    }
    
    /**
     * Returns false at once for an empty token list, leaving both Properties untouched. Each
     * matched HardWiredAdapter branch yields a non-empty URL and driver and a password type from 1
     * to 3, so it writes properties only when it returns true. AutoAdapter therefore receives the
     * caller's objects unchanged, though the outer fields already hold the values HardWiredAdapter
     * parsed.
     */
    public boolean GetUserLogonInfo(final List<PropertyToken> keyValNames, final Properties driverProperties, final Properties logonProperties) {
        final int n = 0;
        if (keyValNames.isEmpty()) {
            return false;
        }
        boolean logonInfo = new HardWiredAdapter().getLogonInfo(keyValNames, driverProperties, logonProperties);
        if (!logonInfo) {
            logonInfo = new AutoAdapter().getLogonInfo(keyValNames, driverProperties, logonProperties);
        }
        return logonInfo;
    }
    
    /**
     * One name/value pair of the connection string; the adapters match name case-insensitively by
     * calling methods on it, so name must not be null when a token is processed.
     */
    private class PropertyToken
    {
        public String name;
        public String value;
        
        public PropertyToken(final String name, final String value) {
            this.name = name;
            this.value = value;
        }
    }
    
    /**
     * Per-server lookup used by AutoAdapter: setServerName supplies the entry to look for,
     * getLogonProperties fills the passed Properties and reports success, and getServerType gives
     * the code adopted only when that call returns true.
     */
    interface ILogonProperties
    {
        int getServerType();
        
        boolean getLogonProperties(final Properties p0);
        
        void setServerName(final String p0);
        
        String getServerName();
    }
    
    // Derives the JDBC connection settings from the DSN configuration of the data source.
    class AutoAdapter
    {
        /**
         * Server type codes 1 to 5 select the URL pattern in getLogonInfo; 0 means nothing was
         * recognised, which only the ODBC DatabaseDll can still turn into a URL.
         */
        static final String SERVER_NAME_KEY = "servername";
        static final int SERVER_TYPE_UNKNOWN = 0;
        static final int SERVER_TYPE_ORACLE = 1;
        static final int SERVER_TYPE_SQL_SERVER = 2;
        static final int SERVER_TYPE_DB2 = 3;
        static final int SERVER_TYPE_SYBASE = 4;
        static final int SERVER_TYPE_INFORMIX = 5;
        /**
         * OS codes stored in osType; only 1 changes behaviour, sending loadDsnProperties to the
         * Windows path and making getServerTypeFromDriver use a fixed port for server type 2.
         */
        static final int OS_UNKNOWN = 0;
        static final int OS_WINDOWS = 1;
        static final int OS_SUN = 2;
        static final int OS_OTHER = 3;
        /**
         * Set by getLogonInfo from os.name before any DSN loading; keeps its previous value, 0 on
         * a new adapter, when os.name is null.
         */
        int osType;
        static final String USE_DSN_PROPERTIES_KEY = "UseDSNProperties";
        
        public AutoAdapter() {
            this.osType = 0;
        }
        
        /**
         * Parses the tokens, finds a server type, builds the URL for it and writes the result into
         * logonProperties. Tokens named dsn, data source or server set the shared data source
         * name, and when a name repeats the last token wins.
         */
        boolean getLogonInfo(final List<PropertyToken> keyValNames, final Properties driverProperties, final Properties logonProperties) {
            boolean isOdbcDll = false;
            boolean trustedConnection = false;
            boolean useDsnProperties = false;
            String userId = "";
            String database = "";
            for (final PropertyToken token : keyValNames) {
                final String name = token.name;
                // Names are matched ignoring case; a token whose name matches none of the checked
                // keys is ignored.
                if (name.compareToIgnoreCase("dsn") != 0 && name.compareToIgnoreCase("data source") != 0 && name.compareToIgnoreCase("server") != 0) {
                    if (name.compareToIgnoreCase("user id") == 0) {
                        userId = token.value;
                    }
                    else if (name.compareToIgnoreCase("database") == 0) {
                        database = token.value;
                    }
                    else if (name.compareToIgnoreCase("DatabaseDll") == 0) {
                        JDBCLogonAdapter.this.databaseDll = token.value;
                        // Only this dll name, ignoring case, sends the code down the ODBC ini
                        // route; any other value is later tested by getServerTypeFromDllName.
                        if (JDBCLogonAdapter.this.databaseDll.compareToIgnoreCase("crdb_odbc.dll") == 0) {
                            isOdbcDll = true;
                        }
                    }
                    else if (name.compareToIgnoreCase("trusted connection") == 0) {
                        if (token.value.compareToIgnoreCase("true") == 0) {
                            trustedConnection = true;
                        }
                    }
                    else if (name.compareToIgnoreCase("UseDSNProperties") == 0) {
                        final String value = token.value;
                        // Accepts true, yes or 1 in any case; any other value leaves
                        // useDsnProperties false.
                        if (value.compareToIgnoreCase("true") == 0 || value.compareToIgnoreCase("Yes") == 0 || value.compareToIgnoreCase("1") == 0) {
                            useDsnProperties = true;
                        }
                    }
                }
                else {
                    JDBCLogonAdapter.this.dataSourceName = token.value;
                }
            }
            if (JDBCLogonAdapter.this.dataSourceName == null) {
                return false;
            }
            // osType must be set here, before loadDsnProperties and getServerTypeFromDriver read
            // it. The test is a prefix check: an os.name starting with Windows gives 1, one
            // starting with Sun gives 2, any other non-null value gives 3.
            final String osName = System.getProperty("os.name");
            if (osName != null) {
                if (osName.indexOf("Windows") == 0) {
                    this.osType = 1;
                }
                else if (osName.indexOf("Sun") == 0) {
                    this.osType = 2;
                }
                else {
                    this.osType = 3;
                }
            }
            // Starts empty; on the ODBC route it is filled from the ini section and amended by
            // getServerTypeFromDriver, otherwise only a logon-properties lookup can add entries.
            final Properties dsnProperties = new Properties();
            int serverType;
            if (isOdbcDll) {
                this.loadDsnProperties(dsnProperties);
                serverType = this.getServerTypeFromDriver(dsnProperties);
            }
            else {
                serverType = this.getServerTypeFromDllName(dsnProperties);
            }
            String protocol = "";
            String port = "";
            String sid = "";
            String hostname = "";
            String url;
            String jdbcDriver;
            int passwordType;
            // Type 1 puts user id and placeholder in the URL itself: user rpt, hostname h1, port
            // 1521 and sid s1 give jdbc:oracle:thin:rpt/{password}@h1:1521:s1.
            if (serverType == 1) {
                protocol = "jdbc:oracle:thin:";
                port = dsnProperties.getProperty("portnumber");
                sid = dsnProperties.getProperty("sid");
                hostname = dsnProperties.getProperty("hostname");
                url = protocol + userId + '/' + "{password}" + '@' + hostname + ':' + port + ':' + sid;
                jdbcDriver = "oracle.jdbc.OracleDriver";
                passwordType = 1;
            }
            else if (serverType == 2) {
                protocol = "jdbc:microsoft:sqlserver://";
                port = dsnProperties.getProperty("portnumber");
                hostname = dsnProperties.getProperty("server");
                url = protocol + hostname + ':' + port;
                if (!trustedConnection) {
                    url = url + ";user=" + userId + ';' + "password=" + "{password}";
                    // Replaces the token's database with the ini value, which may be null; then
                    // neither DatabaseName nor the database logon entry is written.
                    if (useDsnProperties) {
                        database = dsnProperties.getProperty("database");
                    }
                    if (database != null && database.length() > 0) {
                        url = url + ";DatabaseName=" + database;
                    }
                    passwordType = 1;
                }
                else {
                    passwordType = 3;
                }
                jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                // Written for trusted and untrusted connections alike; in the trusted case it is
                // the token's database, since UseDSNProperties is consulted only on the untrusted
                // path.
                if (database != null) {
                    logonProperties.setProperty("database", database);
                }
            }
            else if (serverType == 3) {
                protocol = "jdbc:db2:";
                url = protocol + database;
                jdbcDriver = "COM.ibm.db2.jdbc.app.DB2Driver";
                passwordType = 2;
                driverProperties.setProperty("user", userId);
                logonProperties.setProperty("database", database);
            }
            else if (serverType == 4) {
                protocol = "jdbc:sybase:Tds:";
                port = dsnProperties.getProperty("portnumber");
                hostname = dsnProperties.getProperty("hostname");
                url = protocol + hostname + ':' + port + '/' + database;
                jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";
                passwordType = 2;
                driverProperties.setProperty("user", userId);
                logonProperties.setProperty("database", database);
            }
            else if (serverType == 5) {
                protocol = "jdbc:informix-sqli://";
                port = dsnProperties.getProperty("portnumber");
                hostname = dsnProperties.getProperty("hostname");
                final String serverName = dsnProperties.getProperty("servername");
                url = protocol + hostname + ':' + port + '/' + database + ':' + "INFORMIXSERVER=" + serverName + ';' + "user=" + userId + ';' + "password=" + "{password}";
                jdbcDriver = "com.informix.jdbc.IfxDriver";
                passwordType = 1;
                if (serverName != null) {
                    logonProperties.setProperty("server", serverName);
                }
                logonProperties.setProperty("database", database);
            }
            else {
                // An unrecognised type is usable only through the ODBC dll, whose URL is built
                // from the data source name, e.g. jdbc:odbc:Sales;UID=rpt;password={password};
                // with password type 1.
                if (!isOdbcDll) {
                    return false;
                }
                url = "jdbc:odbc:" + JDBCLogonAdapter.this.dataSourceName + ';' + "UID=" + userId + ';' + "password=" + "{password}" + ';';
                jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
                passwordType = 1;
            }
            // URL, driver and password type are written whenever a branch was chosen. The optional
            // entries below are written only when non-null and non-empty, so otherwise any such
            // key already in the Properties stays as it was.
            logonProperties.setProperty("url", url);
            logonProperties.setProperty("jdbc driver", jdbcDriver);
            logonProperties.setProperty("password type", new Integer(passwordType).toString());
            if (userId != null && userId.length() > 0) {
                logonProperties.setProperty("user id", userId);
            }
            if (protocol != null && protocol.length() > 0) {
                logonProperties.setProperty("protocol", protocol);
            }
            if (port != null && port.length() > 0) {
                logonProperties.setProperty("portnumber", port);
            }
            if (sid != null && sid.length() > 0) {
                logonProperties.setProperty("sid", sid);
            }
            if (hostname != null && hostname.length() > 0) {
                logonProperties.setProperty("hostname", hostname);
            }
            // Each branch reaching this point assigns a non-empty URL, a non-empty driver class
            // and a password type of 1, 2 or 3, so the check holds on every path that gets here.
            return url != null && url.length() > 0 && jdbcDriver != null && jdbcDriver.length() > 0 && passwordType > 0 && passwordType < 4;
        }
        
        /**
         * Picks the source by osType, so it must run after getLogonInfo has set that field.
         */
        boolean loadDsnProperties(final Properties properties) {
            boolean windowsDsnProperties = true;
            if (this.osType == 1) {
                windowsDsnProperties = this.loadWindowsDsnProperties(properties);
            }
            else {
                windowsDsnProperties = this.loadDsnFromIniFile(properties);
            }
            return windowsDsnProperties;
        }
        
        boolean loadWindowsDsnProperties(final Properties properties) {
            return true;
        }
        
        // Reads the key=value entries of the data source's section from the file named by ODBCINI.
        boolean loadDsnFromIniFile(final Properties properties) {
            // loaded stays true once the file has been read, even if no section matched. False
            // comes back when ODBCINI is unset or empty, or when a caught error occurs; the error
            // is then printed to standard output.
            boolean loaded = true;
            try {
                final String iniPath = SystemInfo.getenv("ODBCINI");
                if (iniPath != null && iniPath.length() != 0) {
                    final BufferedReader reader = new BufferedReader(new FileReader(iniPath));
                    try {
                    // The trimmed header line must equal [name] exactly; compareTo is
                    // case-sensitive, so [sales] does not match a data source name of Sales.
                    final String sectionHeader = '[' + JDBCLogonAdapter.this.dataSourceName + ']';
                    boolean inSection = false;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String trimmed = line.trim();
                        if (trimmed.length() <= 0) {
                            continue;
                        }
                        // Once inside the section, the next line starting with [ ends the scan, so
                        // only the named section's entries are read.
                        if (inSection && trimmed.charAt(0) == '[') {
                            break;
                        }
                        // Lines starting with # are comments. The header line itself reaches the =
                        // search below once inSection turns true, but a plain [name] header has no
                        // = and adds nothing.
                        if (trimmed.charAt(0) != '#') {
                            if (!inSection) {
                                inSection = trimmed.compareTo(sectionHeader) == 0;
                            }
                            if (inSection) {
                                // Splits at the first = and lowercases only the key:
                                // Driver=/opt/lib/crmss.so stores driver as /opt/lib/crmss.so.
                                // Spaces around = stay in key and value, and a repeated key keeps
                                // the last value.
                                final int index = trimmed.indexOf('=');
                                if (index != -1) {
                                    final String key = trimmed.substring(0, index);
                                    final String value = trimmed.substring(index + 1);
                                    properties.setProperty(key.toLowerCase(), value);
                                }
                            }
                        }
                    }
                    }
                    finally {
                        // Closing in finally releases the file even if readLine throws; the
                        // IOException then reaches the catch below.
                        reader.close();
                    }
                    return loaded;
                }
                return false;
            }
            catch (FileNotFoundException ex) {
                System.out.println(ex);
                loaded = false;
            }
            catch (NullPointerException ex) {
                System.out.println(ex);
                loaded = false;
            }
            catch (IOException ex) {
                System.out.println(ex);
                loaded = false;
            }
            catch (UnsatisfiedLinkError ex) {
                System.out.println(ex);
                loaded = false;
            }
            return loaded;
        }
        
        /**
         * Classifies the ini section's driver file by the prefix of its lowercased base name and
         * may add hostname, server and portnumber entries that getLogonInfo later reads. Returns 0
         * when there is no driver entry or no prefix matches.
         */
        int getServerTypeFromDriver(final Properties properties) {
            int n = 0;
            final String property = properties.getProperty("driver");
            ILogonProperties logonProps = null;
            if (property != null) {
                // The base name follows the last backslash, or else the last slash; with neither,
                // lastIndexOf gives -1 and substring(0) keeps the whole value. Example:
                // /usr/lib/CRMSS23.so becomes crmss23.so, type 2.
                int n2 = property.lastIndexOf('\\');
                if (n2 == -1) {
                    n2 = property.lastIndexOf('/');
                }
                final String lowerCase = property.substring(n2 + 1).toLowerCase();
                // crora must be tested before cror, since every crora name also starts with cror
                // and would otherwise reach the lookup branch.
                if (lowerCase.startsWith("crora")) {
                    n = 1;
                }
                else if (lowerCase.startsWith("cror") || lowerCase.startsWith("sqora")) {
                    final String property5 = properties.getProperty("servername");
                    logonProps = new OracleLogonProperties();
                    logonProps.setServerName(property5);
                }
                else if (lowerCase.startsWith("sqlsrv32") || lowerCase.startsWith("crmss")) {
                    n = 2;
                    // On osType 1 the port is fixed at 1433 and the host is whatever server entry
                    // the DSN has. Elsewhere address is split at the first comma (char 44): host1,
                    // 1433 gives server host1 and portnumber 1433, both trimmed. An address
                    // without a comma sets neither.
                    if (this.osType == 1) {
                        properties.setProperty("portnumber", "1433");
                    }
                    else {
                        final String property2 = properties.getProperty("address");
                        if (property2 != null) {
                            final int index = property2.indexOf(44);
                            if (index != -1) {
                                final String substring = property2.substring(0, index);
                                properties.setProperty("portnumber", property2.substring(index + 1).trim());
                                properties.setProperty("server", substring.trim());
                            }
                        }
                    }
                }
                else if (lowerCase.startsWith("db2cli") || lowerCase.startsWith("crdb2")) {
                    n = 3;
                }
                else if (lowerCase.startsWith("crase")) {
                    n = 4;
                    // Split at the first comma like address above, but both parts are stored
                    // untrimmed.
                    final String property3 = properties.getProperty("networkaddress");
                    if (property3 != null) {
                        final int index2 = property3.indexOf(44);
                        if (index2 != -1) {
                            properties.setProperty("hostname", property3.substring(0, index2));
                            properties.setProperty("portnumber", property3.substring(index2 + 1));
                        }
                    }
                }
                else if (lowerCase.startsWith("sysybnt") || lowerCase.startsWith("syodase")) {
                    n = 4;
                    // Hostname comes from servername and the port is fixed at 5000; both are set
                    // only when servername exists.
                    final String property4 = properties.getProperty("servername");
                    if (property4 != null) {
                        properties.setProperty("hostname", property4);
                        properties.setProperty("portnumber", "5000");
                    }
                }
                else if (lowerCase.startsWith("crifcl")) {
                    n = 5;
                }
                else if (lowerCase.startsWith("crinf")) {
                    n = 5;
                    properties.setProperty("portnumber", "1526");
                }
                else if (lowerCase.startsWith("iclit")) {
                    n = 5;
                    properties.setProperty("portnumber", "1526");
                }
                // Non-null only after the cror or sqora branch; the type is taken from the lookup
                // only if it reports success.
                if (logonProps != null && logonProps.getLogonProperties(properties)) {
                    n = logonProps.getServerType();
                }
            }
            return n;
        }
        
        /**
         * Used when DatabaseDll is not the ODBC dll. Only two dll names, compared ignoring case,
         * select a lookup, each given the data source name as server name; any other name returns
         * 0, which makes getLogonInfo return false.
         */
        int getServerTypeFromDllName(final Properties properties) {
            int n = 0;
            ILogonProperties logonProps = null;
            if (JDBCLogonAdapter.this.databaseDll.compareToIgnoreCase("crdb_oracle.dll") == 0) {
                final String serverName = JDBCLogonAdapter.this.dataSourceName;
                logonProps = new OracleLogonProperties();
                logonProps.setServerName(serverName);
            }
            else if (JDBCLogonAdapter.this.databaseDll.compareToIgnoreCase("crdb_p2sdb2.dll") == 0) {
                final String serverName2 = JDBCLogonAdapter.this.dataSourceName;
                logonProps = new DB2LogonProperties();
                logonProps.setServerName(serverName2);
            }
            // DB2LogonProperties reports success without reading anything, so its dll name yields
            // type 3 and leaves the Properties unchanged.
            if (logonProps != null && logonProps.getLogonProperties(properties)) {
                n = logonProps.getServerType();
            }
            return n;
        }
        
        /**
         * Lookup for server type 3 that adds no entries and reports success unconditionally;
         * getLogonProperties does not read the stored server name.
         */
        class DB2LogonProperties implements ILogonProperties
        {
            String serverName;
            
            @Override
            public String getServerName() {
                return this.serverName;
            }
            
            @Override
            public void setServerName(final String serverName) {
                this.serverName = serverName;
            }
            
            @Override
            public int getServerType() {
                return 3;
            }
            
            @Override
            public boolean getLogonProperties(final Properties properties) {
                return true;
            }
        }
        
        /**
         * Lookup for server type 1 that fills hostname, portnumber and sid from a
         * connect-descriptor entry keyed by serverName; setServerName must be called first, since
         * getLogonProperties uppercases serverName.
         */
        class OracleLogonProperties implements ILogonProperties
        {
            String serverName;
            
            @Override
            public String getServerName() {
                return this.serverName;
            }
            
            @Override
            public void setServerName(final String serverName) {
                this.serverName = serverName;
            }
            
            @Override
            public int getServerType() {
                return 1;
            }
            
            // Looks up the server's entry in the names file and extracts host, port and SID.
            @Override
            public boolean getLogonProperties(final Properties properties) {
                // Without a names file the lookup reports failure and adds nothing.
                final File tnsNamesFile = this.getTnsNamesFile();
                if (tnsNamesFile == null) {
                    return false;
                }
                boolean found = true;
                try {
                    final BufferedReader reader = new BufferedReader(new FileReader(tnsNamesFile));
                    // Both the entry name and each line are uppercased, so the match ignores case.
                    final String serverKey = this.serverName.toUpperCase();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String trimmed = line.trim();
                        if (trimmed.length() <= 0 || trimmed.charAt(0) == '#') {
                            continue;
                        }
                        final String upperCase = trimmed.toUpperCase();
                        // The line must start with the server name and be longer than it. The =
                        // test below rejects lines where the name is only a prefix: looking for
                        // ORA, the line ORA2 = ... leaves 2 = ..., which does not start with =.
                        if (!upperCase.startsWith(serverKey) || upperCase.length() <= serverKey.length()) {
                            continue;
                        }
                        final String rest = upperCase.substring(serverKey.length());
                        if (rest.length() <= 0 || rest.trim().charAt(0) != '=') {
                            continue;
                        }
                        // The remainder from = onward seeds the descriptor, and further characters
                        // come from the same reader until the parentheses balance, so an entry
                        // spanning several lines is collected whole.
                        final String descriptor = this.readConnectDescriptor(rest, reader);
                        if (descriptor.length() > 0) {
                            // Host, then port, then SID or, failing that, SERVICE_NAME must all be
                            // found. Each value is stored as soon as it is found, so a later miss
                            // still leaves earlier entries in the Properties; values are uppercase
                            // because the descriptor was uppercased.
                            if (this.parseDescriptorPart(descriptor, "(HOST", "hostname", properties).length() > 0) {
                                if (this.parseDescriptorPart(descriptor, "(PORT", "portnumber", properties).length() > 0) {
                                    if (this.parseDescriptorPart(descriptor, "(SID", "sid", properties).length() == 0
                                            && this.parseDescriptorPart(descriptor, "(SERVICE_NAME", "sid", properties).length() == 0) {
                                        found = false;
                                    }
                                }
                                else {
                                    found = false;
                                }
                            }
                            else {
                                found = false;
                            }
                        }
                        // Only the first entry whose name matches is examined; the loop stops
                        // after it.
                        break;
                    }
                    reader.close();
                    return found;
                }
                catch (FileNotFoundException ex) {
                    System.out.println(ex);
                    found = false;
                }
                catch (NullPointerException ex) {
                    System.out.println(ex);
                    found = false;
                }
                catch (IOException ex) {
                    System.out.println(ex);
                    found = false;
                }
                // Caught errors are printed to standard output and turn the result false.
                return found;
            }
            
            File getTnsNamesFile() {
                return null;
            }
            
            /**
             * Feeds the given text, then single characters from reader, through appendChar until
             * isBalanced holds, and returns the text uppercased. Example:
             * =(DESCRIPTION=(ADDRESS=(HOST=h1) has 3 opens and 1 close; reading (PORT=1521)))
             * brings both to 4 and returns =(DESCRIPTION=(ADDRESS=(HOST=H1)(PORT=1521))). An
             * IOException gives an empty string.
             */
            String readConnectDescriptor(final String str, final Reader reader) {
                final StringAndCounterHolder stringAndCounterHolder = new StringAndCounterHolder();
                char nextChar = ' ';
                for (int i = 0; i < str.length(); ++i) {
                    nextChar = str.charAt(i);
                    this.appendChar(nextChar, stringAndCounterHolder);
                }
                try {
                    while (!stringAndCounterHolder.isBalanced()) {
                        nextChar = (char)reader.read();
                        this.appendChar(nextChar, stringAndCounterHolder);
                    }
                }
                catch (IOException ex) {
                    System.out.println(ex);
                    return "";
                }
                return stringAndCounterHolder.text.toUpperCase();
            }
            
            /**
             * Finds the first occurrence of marker s2 in s, stores the text between the first =
             * and the first ) after it under key s3, and returns what follows that ). Example:
             * (HOST in ...(HOST=H1)(PORT=1521))) stores H1 and returns (PORT=1521))). Callers pass
             * the whole descriptor each time, so the returned text serves only as a found signal;
             * it is empty when the marker or a closing ) is missing.
             */
            String parseDescriptorPart(final String s, final String s2, final String s3, final Properties properties) {
                String substring = "";
                final int index = s.indexOf(s2);
                if (index != -1) {
                    String s4 = s.substring(index + 1);
                    // 41 is the character ) and 61 below is =.
                    final int index2 = s4.indexOf(41);
                    if (index2 != -1) {
                        final String substring2 = s4.substring(0, index2);
                        substring = s4.substring(index2 + 1);
                        s4 = substring2.substring(substring2.indexOf(61) + 1);
                        properties.setProperty(s3, s4);
                    }
                }
                return substring;
            }
            
            /**
             * Drops spaces, carriage returns and line feeds, so the collected descriptor contains
             * none of them, and counts parentheses for isBalanced.
             */
            void appendChar(final char c, final StringAndCounterHolder stringAndCounterHolder) {
                if (c != ' ' && c != '\r' && c != '\n') {
                    stringAndCounterHolder.text += new Character(c).toString();
                    if (c == '(') {
                        ++stringAndCounterHolder.openCount;
                    }
                    else if (c == ')') {
                        ++stringAndCounterHolder.closeCount;
                    }
                }
            }
            
            /**
             * Accumulator passed between readConnectDescriptor and appendChar: the text built so
             * far and the counts of ( and ) appended to it.
             */
            class StringAndCounterHolder
            {
                String text;
                int openCount;
                int closeCount;
                
                StringAndCounterHolder() {
                    this.text = "";
                    this.openCount = 0;
                    this.closeCount = 0;
                }
                
                /**
                 * Requires at least one ( before the counts may match, so reading continues past a
                 * bare = line until a parenthesised descriptor has closed.
                 */
                boolean isBalanced() {
                    return this.openCount != 0 && this.openCount == this.closeCount;
                }
            }
        }
    }
    
    // Maps well-known data source names to fixed JDBC connection settings.
    class HardWiredAdapter
    {
        /**
         * Parses user id, DatabaseDll, trusted connection and the data source name as AutoAdapter
         * does, but ignores database and UseDSNProperties, then matches the name
         * case-insensitively against a fixed list. An unlisted name returns false before anything
         * is written, letting GetUserLogonInfo fall back to AutoAdapter.
         */
        boolean getLogonInfo(final List<PropertyToken> keyValNames, final Properties driverProperties, final Properties logonProperties) {
            String userId = "";
            boolean trustedConnection = false;
            for (final PropertyToken token : keyValNames) {
                final String name = token.name;
                final String value = token.value;
                if (name.compareToIgnoreCase("dsn") != 0 && name.compareToIgnoreCase("data source") != 0 && name.compareToIgnoreCase("server") != 0) {
                    if (name.compareToIgnoreCase("user id") == 0) {
                        userId = value;
                    }
                    else if (name.compareToIgnoreCase("DatabaseDll") == 0) {
                        JDBCLogonAdapter.this.databaseDll = value;
                    }
                    else if (name.compareToIgnoreCase("trusted connection") == 0) {
                        if (value.compareToIgnoreCase("true") == 0) {
                            trustedConnection = true;
                        }
                    }
                }
                else {
                    JDBCLogonAdapter.this.dataSourceName = value;
                }
            }
            if (JDBCLogonAdapter.this.dataSourceName == null) {
                return false;
            }
            String url = "";
            String jdbcDriver = "";
            // n2 is the password type written below: 1 when the URL carries user and the
            // placeholder, 2 when the user goes into driverProperties instead, 3 for trusted
            // connections whose URL has neither.
            int n2 = 1;
            if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("DDW_ORA") || JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("DD_ORA") || JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("OR_ORA")) {
                final String protocol = "jdbc:oracle:thin:";
                final String port = "1521";
                final String sid = "rus14";
                final String hostname = "dbhost-a.example";
                url = protocol + userId + '/' + "{password}" + '@' + hostname + ':' + port + ':' + sid;
                jdbcDriver = "oracle.jdbc.OracleDriver";
                n2 = 1;
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("OR817")) {
                final String protocol2 = "jdbc:oracle:thin:";
                final String port2 = "1521";
                final String sid2 = "or817";
                final String hostname2 = "dbhost-b.example";
                url = protocol2 + userId + '/' + "{password}" + '@' + hostname2 + ':' + port2 + ':' + sid2;
                jdbcDriver = "oracle.jdbc.OracleDriver";
                n2 = 1;
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("OR817SOL")) {
                final String protocol3 = "jdbc:oracle:thin:";
                final String port3 = "1531";
                final String sid3 = "or817sol";
                final String hostname3 = "dbhost-c.example";
                url = protocol3 + userId + '/' + "{password}" + '@' + hostname3 + ':' + port3 + ':' + sid3;
                jdbcDriver = "oracle.jdbc.OracleDriver";
                n2 = 1;
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("DDW_DB2") || JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("IBM_DB2")) {
                // These URLs are fixed text with no user or password; the user id travels in
                // driverProperties as user.
                final String protocol = "jdbc:db2:IBM_DB2";
                url = protocol;
                jdbcDriver = "COM.ibm.db2.jdbc.app.DB2Driver";
                n2 = 2;
                driverProperties.setProperty("user", userId);
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("DB2-XTREME")) {
                final String protocol = "jdbc:db2:xtr9u8";
                url = protocol;
                jdbcDriver = "COM.ibm.db2.jdbc.app.DB2Driver";
                n2 = 2;
                driverProperties.setProperty("user", userId);
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("DDW_INF")) {
                final String protocol = "jdbc:informix-sqli://dbhost-d.example:1526/sanity:INFORMIXSERVER=sanity";
                url = protocol + ";user=" + userId + ";password=" + "{password}";
                jdbcDriver = "com.informix.jdbc.IfxDriver";
                n2 = 1;
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("INFORMIX-XTREME")) {
                final String protocol = "jdbc:informix-sqli://dbhost-e.example:1501/xtreme_en:INFORMIXSERVER=ifmx_fr";
                url = protocol + ";user=" + userId + ";password=" + "{password}";
                jdbcDriver = "com.informix.jdbc.IfxDriver";
                n2 = 1;
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("MYSQL_MY")) {
                final String protocol = "jdbc:mysql://dbhost-f.example:3306/sanity";
                url = protocol + ";user=" + userId + ";password=" + "{password}";
                jdbcDriver = "org.gjt.mm.mysql.Driver";
                n2 = 1;
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("CRSS") || JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("VANQASQL01")) {
                // Each such name has two fixed URLs: a trusted connection gets the one without
                // credentials and type 3, otherwise user and placeholder are appended and the type
                // is 1.
                if (trustedConnection) {
                    final String protocol = "jdbc:microsoft:sqlserver://dbhost-b.example:1433;DatabaseName=pubs";
                    url = protocol;
                    jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                    n2 = 3;
                }
                else {
                    final String protocol = "jdbc:microsoft:sqlserver://dbhost-b.example:1433;DatabaseName=pubs;user=" + userId + ";password=" + "{password}";
                    url = protocol;
                    jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                    n2 = 1;
                }
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("ADAPT")) {
                if (trustedConnection) {
                    final String protocol = "jdbc:microsoft:sqlserver://dbhost-g.example:1433;DatabaseName=adapt";
                    url = protocol;
                    jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                    n2 = 3;
                }
                else {
                    final String protocol = "jdbc:microsoft:sqlserver://dbhost-g.example:1433;DatabaseName=adapt;user=" + userId + ";password=" + "{password}";
                    url = protocol;
                    jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                    n2 = 1;
                }
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("MS_SS")) {
                if (trustedConnection) {
                    final String protocol = "jdbc:microsoft:sqlserver://dbhost-d.example:1433;DatabaseName=sanity";
                    url = protocol;
                    jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                    n2 = 3;
                }
                else {
                    final String protocol = "jdbc:microsoft:sqlserver://dbhost-d.example:1433;DatabaseName=sanity;user=" + userId + ";password=" + "{password}";
                    url = protocol;
                    jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                    n2 = 1;
                }
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("XTREME SAMPLE DATABASE") || JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("XTREME SAMPLE DATABASE 9")) {
                if (trustedConnection) {
                    final String protocol = "jdbc:microsoft:sqlserver://dbhost-b.example:1433;DatabaseName=xtreme";
                    url = protocol;
                    jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                    n2 = 3;
                }
                else {
                    final String protocol = "jdbc:microsoft:sqlserver://dbhost-b.example:1433;DatabaseName=xtreme;user=" + userId + ";password=" + "{password}";
                    url = protocol;
                    jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                    n2 = 1;
                }
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("DDW_SYB")) {
                final String protocol = "jdbc:sybase:Tds:dbhost-h.example:5000/sanity";
                url = protocol;
                jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";
                n2 = 2;
                driverProperties.setProperty("user", userId);
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("SYBASE-XTREME")) {
                final String protocol = "jdbc:sybase:Tds:dbhost-e.example:5000/syb_en";
                url = protocol;
                jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";
                n2 = 2;
                driverProperties.setProperty("user", userId);
            }
            else if (JDBCLogonAdapter.this.dataSourceName.equalsIgnoreCase("TPCDSQL7")) {
                final String protocol = "jdbc:sybase:Tds:dbhost-i.example:5000/tpcsf00067";
                url = protocol;
                jdbcDriver = "com.sybase.jdbc2.jdbc.SybDriver";
                n2 = 2;
                driverProperties.setProperty("user", userId);
            }
            else {
                return false;
            }
            // Only driver, URL, password type and, for types other than 3, user id are written;
            // unlike AutoAdapter no protocol, host, port, sid or database keys are set.
            logonProperties.setProperty("jdbc driver", jdbcDriver);
            logonProperties.setProperty("url", url);
            logonProperties.setProperty("password type", new Integer(n2).toString());
            logonProperties.setProperty("jdbc driver", jdbcDriver);
            logonProperties.setProperty("url", url);
            // Trusted connections carry no user id.
            if (n2 != 3) {
                logonProperties.setProperty("user id", userId);
            }
            // Every listed name assigns a non-empty URL and driver and a type of 1, 2 or 3, so a
            // matched name returns true.
            return url != null && url.length() > 0 && jdbcDriver != null && jdbcDriver.length() > 0 && n2 > 0 && n2 < 4;
        }
    }
}
