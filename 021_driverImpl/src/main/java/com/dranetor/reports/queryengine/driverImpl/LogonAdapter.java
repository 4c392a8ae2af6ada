/*
 * Turns a list of logon properties for a report data source into JDBC connection settings: a
 * driver class name, a URL that may hold a password placeholder, a password type and related
 * values, all written into the caller's metaData Properties, with the user name also put into
 * conProperties for some driver types. getUserLogonInfo first asks HardcodedLogonResolver, which
 * matches the data source name against a fixed table. Only when that fails does it ask
 * DriverConfigResolver, which reads ODBC ini settings or a TNS entry through a DriverStrategy to
 * detect the driver type, then builds the URL for that type. Both inner resolvers store the data
 * source name and database DLL in the outer instance's fields, so these values are shared between
 * them and persist across calls on one instance.
 */
package com.dranetor.reports.queryengine.driverImpl;

import com.torvevia.reports.jdbinterface.common.SystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This class is an implementation of LogonProvider interface. It attempts to determine
 * and provide the logon information based on the data source the user has specified.
 */
public class LogonAdapter implements LogonProvider
{
    //MetaData keys
    final String dsnKey = "dsn";

    /**
     * Names in the logon list are compared with these keys case-insensitively in both resolvers.
     * userIdKey is also the metaData key under which the resolved user name is written.
     */
    static final String userIdKey = "user id";
    static final String passwordKey = "password";

    /**
     * Used to read the database name from the logon list or from DSN properties, and also as the
     * metaData key for the database name passed on.
     */
    static final String databaseKey = "database";

    // jdbc driver properties
    static final String jdbcDriverKey = "jdbc driver";
    /**
     * metaData receives the built JDBC URL under this key; for password type 1 the URL still
     * contains passwordPlaceholder.
     */
    static final String urlKey = "url";
    /**
     * The value is stored as the decimal text of 1, 2 or 3, following the scheme noted where
     * passwordType is declared in resolveLogon.
     */
    static final String passwordTypeKey = "password type";

    final String passwordPlaceholder =   "{password}";  //replace this with the password

    static  final String protocolKey =   "protocol";
    /**
     * These keys serve twice: as keys into the lower-cased ODBC or TNS properties that detection
     * fills, and as metaData keys for the values copied out at the end of resolveLogon.
     */
    static final String hostnameKey =   "hostname";
    static final String portNumberKey =   "portnumber";
    static final String sidKey =  "sid";
    /**
     * serverKey is accepted as a logon name for the data source, is read from the driver
     * properties as the host for DRIVER_MSSQL, and is the metaData key for the INFORMIXSERVER
     * value of DRIVER_INFORMIX.
     */
    static final String serverKey=        "server";

    /**
     * The name of the DLL the driver is using
     */
    String databaseDll = "";

    /**
     * The data source name, can be ODBC or an Oracle DSN
     */
    String dataSourceName= "";


    /**
     *  This method is the defined strategy for resolving users logon information.
     */
    public boolean getUserLogonInfo(List authProperties, Properties conProperties, Properties metaData)
    {
        // An empty logon list ends resolution at once, so neither resolver runs and the outer
        // fields keep whatever an earlier call left in them.
        if (authProperties.isEmpty())
        {
            return false;
        }
        boolean returnVal = false;

        //first we try the hardcoded data sources, else we continue with
        //the driver configuration of the data source
        HardcodedLogonResolver hardCodedResolver = new HardcodedLogonResolver();
        if (hardCodedResolver!= null)
        {
            // The hardcoded table is consulted first; when it matches, the driver configuration is
            // never read, so a name in that table takes precedence over any ODBC or TNS setting of
            // the same name.
            returnVal = hardCodedResolver.resolveHardcodedLogon(authProperties, conProperties, metaData);
        }
        if(!returnVal)
        {
            // Reached only when no hardcoded entry matched. metaData is still untouched at this
            // point, because the hardcoded resolver writes only in branches that return true; the
            // new resolver parses the same authProperties again.
            DriverConfigResolver resolver = new DriverConfigResolver();
            if(resolver != null)
            {
                returnVal = resolver.resolveLogon(authProperties, conProperties, metaData);
            }
        }
        return returnVal;

    }


    /**
     * This interface defines the DriverStrategy that is used to detect the type of driver
     * being used for a data source.
     */

    interface DriverStrategy
    {
        /**
         * setServerName gives the entry to look up, and prepare fills the passed Properties with
         * connection values and reports success. detectDriverType and detectDriverFromDll read
         * getType only after prepare returned true.
         */
        public int  getType();
        public boolean prepare(Properties prop);
        public void   setServerName(String servName);
        public String getServerName();
    }


    /**
     *  A class for resolving user logon information, given the dataSource.
     */
    class DriverConfigResolver{
        /**
         * Key of the server name as read from an ODBC section. For DRIVER_INFORMIX its value
         * becomes INFORMIXSERVER in the URL; for some other prefixes it is the host or the TNS
         * entry to look up.
         */
        static final String serverNameKey = "servername";

        //Driver Types
        static final int DRIVER_NONE      = 0;
        /**
         * Codes returned by the detection methods. DRIVER_NONE (0) makes resolveLogon fall back to
         * a generic ODBC URL when the DLL was the ODBC one, and fail otherwise.
         */
        static final int DRIVER_ORACLE    = 1;
        static final int DRIVER_MSSQL     = 2;
        static final int DRIVER_DB2       = 3;
        static final int DRIVER_SYBASE    = 4;
        static final int DRIVER_INFORMIX  = 5;

        //OS Types
        static final int OS_UNKNOWN       = 0;
        /**
         * osType is set by resolveLogon from the os.name system property. It decides whether
         * loadDriverSettings reads an ini file and how detectDriverType finds the DRIVER_MSSQL
         * port.
         */
        static final int OS_WINDOWS       = 1;
        static final int OS_SUN           = 2;
        static final int OS_OTHER         = 3;

        //OS Type used
        int osType                        = OS_UNKNOWN;

        /**
         * Name of the logon property whose value lets a DRIVER_MSSQL database name come from the
         * DSN properties instead of from the logon list.
         */
        static final String useDsnPropertiesKey           = "UseDSNProperties";

        /**
         * Attempts to resolve user logon information using the ODBC.INI resolver.
         * This method builds the JDBCURL string and loads up any additional properties
         * defined on the DSN the user has specified, into the metaData.
         */

        boolean resolveLogon(List authProperties, Properties conProperties, Properties metaData)
        {
            // Values collected from the logon list. Anything absent stays empty, and when a name
            // repeats the last occurrence wins, because each match simply overwrites.
            String userName = "";
            String databaseName = "";
            boolean isODBC = false;
            boolean isMsSqlTrustedConnection = false;
            boolean isUseDsnProperties       = false;
            boolean retVal = false;
            String key;



            LogonProperty prop;
            Iterator iter = authProperties.iterator();
            for(;iter.hasNext();)
            {
                // Each element is cast to LogonProperty, so an element of any other type stops the
                // method with a ClassCastException.
                prop = (LogonProperty) iter.next();

                key = prop.name;
                // Three names (dsn, data source, server) are accepted for the data source name, in
                // any case; for example DSN and Data Source both match.
                if ((key.compareToIgnoreCase(dsnKey) == 0) ||
                    (key.compareToIgnoreCase("data source") == 0) ||
                    (key.compareToIgnoreCase(serverKey) == 0))
                {
                    //this is ODBC, oracle,DB2, informix or sybase
                    dataSourceName = prop.value;
                }
                else if(key.compareToIgnoreCase(userIdKey) == 0) //user ID
                {
                    userName = prop.value;
                }
                else if(key.compareToIgnoreCase(databaseKey) == 0)
                {
                    databaseName = prop.value;
                }
                else if(key.compareToIgnoreCase("DatabaseDll") == 0)
                {
                    databaseDll = prop.value;
                    // Only this DLL name marks the data source as ODBC; any other DLL name is
                    // later mapped by detectDriverFromDll instead.
                    if(databaseDll.compareToIgnoreCase("crdb_odbc.dll") == 0)
                    {
                        isODBC = true;
                    }
                }
                else if(key.compareToIgnoreCase("trusted connection") == 0)
                {
                    // Only the text true, in any case, sets a trusted connection; unlike
                    // UseDSNProperties, Yes and 1 are not accepted here.
                    if (prop.value.compareToIgnoreCase("true") == 0)
                    {
                        isMsSqlTrustedConnection = true;
                    }
                }
                else if(key.compareToIgnoreCase(useDsnPropertiesKey) == 0)
                {
                    String dsnPertiesKey = prop.value;
                    // Accepts true, Yes or 1 in any case; any other value, or no such property,
                    // keeps the database name from the logon list.
                    if(dsnPertiesKey.compareToIgnoreCase("true") == 0 ||
                        dsnPertiesKey.compareToIgnoreCase("Yes") == 0 ||
                        dsnPertiesKey.compareToIgnoreCase("1") == 0)
                    {
                        isUseDsnProperties = true;
                    }
                }
            }

            // dataSourceName becomes null only when a logon property supplies a null value; an
            // empty name passes this check.
            if(dataSourceName == null)
            {
                return false;
            }

            //find out which OS we are running on
            String osName = System.getProperty("os.name");
            // Each test is a prefix check through indexOf == 0: the two tested prefixes give
            // OS_WINDOWS or OS_SUN, any other non-null name gives OS_OTHER, and a missing property
            // leaves osType unchanged. This has to run before loadDriverSettings and
            // detectDriverType, which both branch on osType.
            if(osName != null)
            {
                if(osName.indexOf("Windows") == 0)
                {
                    osType = OS_WINDOWS;
                }
                else if(osName.indexOf("Sun") == 0)
                {
                    osType = OS_SUN;
                }
                else
                {
                    osType = OS_OTHER;
                }
            }

            String jdbcDriverType = "";
            String jdbcUrl =        "";
            //we know the data source, lets look up the ODBC.ini and
            // resolve the current user's logon information
            Properties odbcProperties = new Properties();
            // odbcProperties collects the lower-cased ini keys or the TNS values. The detection
            // methods read it and add to it (port, host, server), and the driver branches below
            // read those values back.
            int driver = DRIVER_NONE;

            // For the ODBC DLL the DSN section is loaded first so that detectDriverType can read
            // its driver entry. If nothing is loaded, detectDriverType finds no driver entry and
            // returns DRIVER_NONE, which leads to the generic ODBC URL below.
            if(isODBC)
            {
                //read odbc.ini
                loadDriverSettings(odbcProperties);
                driver= detectDriverType(odbcProperties);

            }
            // Other DLLs are resolved by their name alone. odbcProperties is still empty here and
            // is filled only by a strategy's prepare.
            if(!isODBC)
            {
                //resolve the driver from the database DLL
                driver = detectDriverFromDll(odbcProperties);
            }
            String jdbcProtocol                = "";
            String portNumber               = "";
            String sid                      = "";
            String hostName                 = "";
            String dsnName                  = "";
            String informixServer           = "";
            //1: password placeholder in the url, 2: user and password, 3: trusted connection
            int passwordType                = 1;
            // Example with user u1, hostname h, portnumber 1521 and sid s: the URL is the protocol
            // followed by u1/{password}@h:1521:s. These values come from TNS lookup through
            // odbcProperties.
            if(driver == DRIVER_ORACLE)
            {
                jdbcProtocol                = "jdbc:oracle:thin:";
                portNumber                  = odbcProperties.getProperty(portNumberKey);
                sid                         = odbcProperties.getProperty(sidKey);
                hostName                    = odbcProperties.getProperty(hostnameKey);

                jdbcUrl = jdbcProtocol + userName  + '/' + passwordPlaceholder +  '@' + hostName +
                          ':' + portNumber + ':' +  sid ;


                jdbcDriverType =   "oracle.jdbc.OracleDriver";

                passwordType = 1;
            }
            else if(driver == DRIVER_MSSQL)
            {
                jdbcProtocol = "jdbc:microsoft:sqlserver://";
                portNumber = odbcProperties.getProperty(portNumberKey);
                hostName =  odbcProperties.getProperty(serverKey);
                // Unlike the other branches, this one needs both host and port, and it returns
                // false before anything is written to metaData when either is missing.
                if(hostName == null || portNumber == null)
                {
                    return false;
                }

                //the protocol w/o any specified database
                jdbcUrl =  jdbcProtocol + hostName + ':' + portNumber  ;

                // Example with server h, port 1433, user u1, no trusted connection and database
                // db: the URL is the protocol followed by
                // h:1433;user=u1;password={password};DatabaseName=db. With a trusted connection
                // the user and password part is left out.
                if(!isMsSqlTrustedConnection)
                {
                    jdbcUrl +=  ";user=" + userName + ';' + "password="  +
                                  passwordPlaceholder;
                }
                    // Optionally take the database from the DSN properties
                    if (isUseDsnProperties)
                    {
                        // When UseDSNProperties is set, the DSN's database entry replaces the
                        // logon-list value even if it is null. A null or empty name adds no
                        // DatabaseName segment, and a null one also skips the metaData database
                        // entry below.
                        databaseName = odbcProperties.getProperty(databaseKey);
                    }

                    if (databaseName != null && databaseName.length() > 0)
                    {
                        jdbcUrl +=  ";" + "DatabaseName="  ;
                        jdbcUrl += databaseName;
                    }
                // Password type 3 marks a URL that carries no credentials at all; type 1 means the
                // placeholder must be replaced in the URL.
                if(!isMsSqlTrustedConnection)
                {
                    passwordType = 1;
                }
                else
                {
                    passwordType = 3;
                }
                jdbcDriverType = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                if (databaseName != null)
                    metaData.setProperty(databaseKey,databaseName);
            }
            else if(driver == DRIVER_DB2)
            {
                // The URL names only the database taken from the logon list. The user goes into
                // conProperties under user, and password type 2 keeps the credentials out of the
                // URL.
                jdbcProtocol = "jdbc:db2:";
                jdbcUrl = jdbcProtocol + databaseName  ;
                jdbcDriverType = "COM.ibm.db2.jdbc.app.DB2Driver";
                passwordType = 2;
                conProperties.setProperty("user",userName);
                metaData.setProperty(databaseKey,databaseName);
            }
            else if(driver == DRIVER_SYBASE)
            {
                // Example with hostname h, port 5000 and database db: the URL is the protocol
                // followed by h:5000/db. Host and port come from detectDriverType, which splits
                // networkaddress or fixes the port at 5000.
                jdbcProtocol = "jdbc:sybase:Tds:";
                portNumber = odbcProperties.getProperty(portNumberKey);
                hostName =  odbcProperties.getProperty(hostnameKey);

                jdbcUrl = jdbcProtocol + hostName + ':' + portNumber;
                jdbcUrl += '/' + databaseName;


                jdbcDriverType = "com.sybase.jdbc2.jdbc.SybDriver";
                passwordType = 2;
                conProperties.setProperty("user",userName);
                metaData.setProperty(databaseKey,databaseName);
            }
            else if(driver == DRIVER_INFORMIX)
            {
                jdbcProtocol = "jdbc:informix-sqli://";
                portNumber = odbcProperties.getProperty(portNumberKey);
                hostName   = odbcProperties.getProperty(hostnameKey);
                informixServer = odbcProperties.getProperty(serverNameKey);

                // Example with host h, port 1526, database db, servername srv and user u1: the URL
                // is the protocol followed by
                // h:1526/db:INFORMIXSERVER=srv;user=u1;password={password}.
                jdbcUrl = jdbcProtocol + hostName + ':' + portNumber +  '/'     +
                                         databaseName + ':' + "INFORMIXSERVER=" +
                                         informixServer + ';' + "user="         +
                                         userName +  ';' +  "password=" +  passwordPlaceholder;
                jdbcDriverType = "com.informix.jdbc.IfxDriver";
                passwordType = 1;
                metaData.setProperty(serverKey,informixServer);
                metaData.setProperty(databaseKey,databaseName);
            }
            else if(isODBC)
            {
                // Reached only when the DLL was the ODBC one but no specific driver was
                // recognised. The DSN name itself goes into the URL; for example dsn d and user u1
                // give jdbc:odbc:d;UID=u1;password={password};.
                jdbcUrl =   "jdbc:odbc:" + dataSourceName + ';'+
                            "UID=" + userName + ';' + "password=" + passwordPlaceholder + ';';

                jdbcDriverType = "sun.jdbc.odbc.JdbcOdbcDriver";
                passwordType = 1;
            }
            else
            {
                // A non-ODBC DLL with no detected driver cannot be resolved, so nothing is written
                // to metaData.
                return false;
            }
            // These three entries are written whenever a driver branch succeeded. The optional
            // entries below are added only when non-empty, so values already present in metaData
            // under those keys are left as they were.
            metaData.setProperty(urlKey, jdbcUrl);
            metaData.setProperty(jdbcDriverKey, jdbcDriverType);
            // Produces the decimal text, for example 3 becomes "3", the same form as the literal
            // strings the hardcoded resolver writes.
            metaData.setProperty(passwordTypeKey, new Integer(passwordType).toString());

            if ( (userName != null) && (userName.length() > 0) )
            {
                metaData.setProperty(userIdKey, userName);
            }

            if ( (jdbcProtocol != null) && (jdbcProtocol.length() > 0) )
            {
                metaData.setProperty(protocolKey, jdbcProtocol);
            }

            if ( (portNumber != null) && (portNumber.length() > 0) )
            {
                metaData.setProperty(portNumberKey, portNumber);
            }

            if ( (sid != null) && (sid.length() > 0) )
            {
                metaData.setProperty(sidKey, sid);
            }

            if ( (hostName !=  null) && (hostName.length() > 0) )
            {
                metaData.setProperty(hostnameKey, hostName);
            }

            //return
            retVal = ( (jdbcUrl != null) && ( jdbcUrl.length() > 0) &&
                       (jdbcDriverType != null) && ( jdbcDriverType.length() > 0) &&
                       (passwordType > 0) && ( passwordType < 4));
            // Success needs a non-empty URL and driver class and a password type from 1 to 3.
            return retVal;
        }

        /**
         * On windows this only checks that ODBC is available; elsewhere it loads
         * all the properties of the data source defined in the file named by the
         * ODBCINI environment variable into the properties object. It doesn't
         * specifically search for any property.
         */
        boolean loadDriverSettings(Properties prop)
        {
            boolean success = false;
            // Branches on osType, so resolveLogon must set it first. On Windows nothing is read
            // into prop and true is returned.
            if(osType == OS_WINDOWS)
            {
                success = checkOdbcAvailable(prop);
            }
            else
            {
                success = loadOdbcIniSettings(prop);
            }
            return success;
        }
        /**
         * Assumes ODBC is always available on windows.
         */
        boolean checkOdbcAvailable(Properties prop)
        {
            // Leaves prop untouched, so on Windows the DSN's driver entry is absent and
            // detectDriverType returns DRIVER_NONE.
            return true;
        }

        /**
         * Reads the ini file named by the ODBCINI environment variable and copies the key=value
         * lines of the section headed by [dataSourceName] into prop. Returns false when the
         * variable is unset or empty or when reading fails, and true otherwise, even when the
         * section is not found.
         */
        boolean loadOdbcIniSettings(Properties prop)
        {
            boolean status = true;

            try
            {
                String odbcIniName = SystemInfo.getenv("ODBCINI");
                if (odbcIniName != null
                    && odbcIniName.length() != 0)
                {
                    File odbcIniFile = new File(odbcIniName);
                    BufferedReader iniReader = new BufferedReader( new FileReader(odbcIniName) );

                    String line             = "";
                    String lineUpper        = "";
                    // The header match is exact and case-sensitive on the trimmed line: a data
                    // source d1 needs the line [d1], and [D1] does not match.
                    String sectionHeader = "[" + dataSourceName + "]";
                    boolean isReadEntry = false;
                    int position        = 0;
                    String key          = "";
                    String value        = "";
                    while ( (line = iniReader.readLine()) != null)
                    {
                        line = line.trim();

                        if (line.length()<=0)
                        {
                            continue;
                        }
                        if (isReadEntry && line.charAt(0)=='[')
                        {
                            break;
                        }

                        // Lines starting with # are skipped both inside and outside the wanted
                        // section.
                        if (line.charAt(0)=='#')
                        {
                            continue;
                        }
                        if (!isReadEntry)
                        {
                            isReadEntry = (line.compareTo(sectionHeader) == 0);
                        }
                        // The wanted header line itself sets isReadEntry, but it is then skipped
                        // below because it holds no '='; the next header line ends the section
                        // through the break above.
                        if (isReadEntry)
                        {
                            // The line is split at the first '='. Key and value are not trimmed,
                            // so a line Driver = x is stored under the key "driver " with the
                            // value " x".
                            position = line.indexOf('=');
                            if (position == -1)
                            {
                                continue;
                            }

                            key   = line.substring(0, position);
                            value = line.substring(position+1);
                            // Keys are lower-cased so that later lookups such as driver, address,
                            // networkaddress and servername match whatever case the ini file uses.
                            prop.setProperty(key.toLowerCase(), value);
                        }
                    } //end of while
                    iniReader.close();
                    iniReader = null;
                }
                else
                {
                    // An unset or empty ODBCINI counts as failure, and nothing is read.
                    status = false;
                }

            }
            catch(FileNotFoundException fnfe)
            {
                // Each failure prints the exception to standard output and reports false; entries
                // already copied into prop stay there.
                System.out.println(fnfe);
                status = false;
            }
            catch(NullPointerException npe)
            {
                System.out.println(npe);
                status = false;
            }
            catch(IOException ioe)
            {
                System.out.println(ioe);
                status = false;
            }
            catch(UnsatisfiedLinkError ule)
            {
                System.out.println(ule);
                status = false;
            }
            return status;
        }


        //This is used only for ODBC. This method works only on the
        //assumption that each drivers ODBCDLL is unique: so that
        //if we need to know which type of db driver is in use, all we
        //need to do in this case is to look for some unique substring
        //in ODBCDLL value
        int detectDriverType(Properties prop)
        {
            int driver      = DRIVER_NONE;
            // Reads the lower-cased driver entry loaded from the DSN section; without it the
            // result is DRIVER_NONE.
            String odbcDll  = prop.getProperty("driver");
            DriverStrategy strategy = null;

            if(odbcDll != null)
            {
                // Keeps only the file name. The last backslash is used if there is one, otherwise
                // the last slash; for example /usr/lib/crmss99.so gives crmss99.so. With neither,
                // index stays -1 and substring(0) keeps the whole value.
                int index = odbcDll.lastIndexOf('\\');

                if(index == -1)
                {
                    index = odbcDll.lastIndexOf('/');
                }
                String odbcLower = odbcDll.substring(index + 1);
                odbcLower = odbcLower.toLowerCase();


                //order is important, specific(long) to general(short)
                if(odbcLower.startsWith("crora"))
                {
                    // crora must be tested before cror, because every crora name also starts with
                    // cror and would otherwise go to the TNS lookup.
                    driver = DRIVER_ORACLE;
                }
                else if(odbcLower.startsWith("cror") || (odbcLower.startsWith("sqora")))
                {
                    //the connection settings come from the TNS entry of the server
                    String servName = prop.getProperty(DriverConfigResolver.serverNameKey);
                    // driver stays DRIVER_NONE in this branch until the strategy's prepare
                    // succeeds below. The DSN's servername selects the TNS entry.
                    strategy = new TnsDriverResolver();
                    if (strategy != null)
                    {
                        strategy.setServerName(servName);
                    }

                }
                else if(odbcLower.startsWith("sqlsrv32") || (odbcLower.startsWith("crmss")))
                {
                    driver = DRIVER_MSSQL;

                    if(osType == OS_WINDOWS)
                    {
                        //on windows the default port is used
                        prop.setProperty(portNumberKey,"1433");
                    }
                    else         //elsewhere the address is given as SERVER,PORT
                    {           //and is broken up and added as individual properties
                        // Example: address h,1433 gives server h and portnumber 1433, both
                        // trimmed. An address without a comma adds neither, and resolveLogon then
                        // returns false for lack of host or port.
                        String nwAdd   = prop.getProperty("address");
                        if(nwAdd != null)
                        {
                            int   addIndex = nwAdd.indexOf(',');
                            if(addIndex != -1)
                            {
                                String addStr  = nwAdd.substring(0,addIndex);
                                prop.setProperty(portNumberKey,nwAdd.substring(addIndex+1).trim());
                                prop.setProperty(serverKey,addStr.trim());
                            }
                        }
                    }

                }
                else if(odbcLower.startsWith("db2cli") || (odbcLower.startsWith("crdb2")))
                {
                    driver = DRIVER_DB2 ;
                }
                else if((odbcLower.startsWith("crase")))
                {
                    driver = DRIVER_SYBASE;
                    // networkaddress h,5000 gives hostname h and portnumber 5000; unlike the
                    // address split above, neither part is trimmed.
                    String sybaseAdd  = prop.getProperty("networkaddress");
                    if(sybaseAdd != null)
                    {
                        int commaIndex   = sybaseAdd.indexOf(',');
                        if(commaIndex != -1)
                        {
                            String sybServer = sybaseAdd.substring(0,commaIndex);
                            String sybPort   = sybaseAdd.substring(commaIndex + 1);
                            prop.setProperty(hostnameKey,sybServer);
                            prop.setProperty(portNumberKey, sybPort);
                        }
                    }

                }
                else if(odbcLower.startsWith("sysybnt") || (odbcLower.startsWith("syodase")))
                {

                    driver = DRIVER_SYBASE;
                    // The DSN's servername becomes the host and the port is fixed at 5000, but
                    // only when servername is present.
                    String servName = prop.getProperty(serverNameKey);
                    if(servName != null)
                    {
                        prop.setProperty(hostnameKey, servName);
                        prop.setProperty(portNumberKey,"5000");
                    }

                }
                else if(odbcLower.startsWith("crifcl"))
                {

                    // No port is set for this prefix, so the URL takes whatever portnumber the DSN
                    // section supplies.
                    driver = DRIVER_INFORMIX;
                }

                else if(odbcLower.startsWith("crinf"))
                {

                    driver = DRIVER_INFORMIX;
                    // The other two prefixes force port 1526, replacing any portnumber that came
                    // from the DSN section.
                    prop.setProperty(portNumberKey,"1526");
                }

                else if(odbcLower.startsWith("iclit"))
                {

                    driver = DRIVER_INFORMIX;
                    prop.setProperty(portNumberKey,"1526");
                }

                boolean isDriverLoaded = false;
                // Only the TNS branch sets a strategy here. Its prepare adds hostname, portnumber
                // and sid to prop and, when it succeeds, replaces driver with the strategy's type.
                if (strategy != null)
                {
                    isDriverLoaded = strategy.prepare(prop);
                    if(isDriverLoaded)
                    {
                        //get the type of driver
                        driver = strategy.getType();
                    }

                }
            }
            return driver;
        }
        /**
         * Gives the driver type based on the database DLL. This only works for
         * Oracle and DB2.
         */

        int detectDriverFromDll(Properties prop)
        {
            int driver      = DRIVER_NONE;
            DriverStrategy strategy = null;
            // The DLL name from the logon list is compared case-insensitively, and any name other
            // than these two returns DRIVER_NONE. The data source name serves as the server name
            // to look up.
            if(databaseDll.compareToIgnoreCase("crdb_oracle.dll") == 0)
            {
                String serverName = dataSourceName;
                //the connection settings come from the TNS entry of the server
                strategy = new TnsDriverResolver();
                if(strategy != null)
                {
                    strategy.setServerName(serverName);
                }
            }
            else if(databaseDll.compareToIgnoreCase("crdb_p2sdb2.dll") == 0)
            {
                String serverName = dataSourceName;
                // The fixed strategy needs no lookup, so this DLL name always yields DRIVER_DB2.
                strategy = new FixedDriverStrategy();
                if(strategy != null)
                {
                    strategy.setServerName(serverName);
                }
            }

            boolean isDriverLoaded = false;
            // prop is the empty odbcProperties from resolveLogon and receives the strategy's
            // values, which the DRIVER_ORACLE branch then reads.
            if(strategy != null)
            {
                isDriverLoaded = strategy.prepare(prop);
                if(isDriverLoaded)
                {
                    //get the type of driver
                    driver = strategy.getType();
                }
            }
            return driver;
        }

        /**
         * This class always reports the DB2 driver type.
         */

        class FixedDriverStrategy implements DriverStrategy
        {
            String serverName;
            public FixedDriverStrategy()
            {
            }
            public String getServerName()
            {
                return serverName;
            }
            public void setServerName(String servName)
            {
                serverName = servName;
            }
            public int getType()
            {
                return DRIVER_DB2;
            }
            /**
             * Adds nothing to prop and always succeeds, so the DRIVER_DB2 branch of resolveLogon
             * works from the logon list alone.
             */
            public boolean prepare(Properties prop)
            {
                return true;
            }

        }

        /**
         * This class uses a TNS file to extract connection properties
         * for oracle database drivers into the prop param.
         */

        class TnsDriverResolver implements DriverStrategy
        {
            String serverName;
            public TnsDriverResolver()
            {
            }
            public String getServerName()
            {
                return serverName;
            }
            public void setServerName(String servName)
            {
                serverName = servName;
            }
            public int getType()
            {
                return DRIVER_ORACLE;
            }
            /**
             * Scans the TNS file for a line that starts with the server name, in any case,
             * followed by '='. It reads that entry up to balanced parentheses and extracts HOST,
             * PORT and SID or SERVICE_NAME into prop under hostname, portnumber and sid. Returns
             * true only when all three are found.
             */
            public boolean prepare(Properties prop)
            {
                boolean retVal = false;
                File tnsFile = locateTnsFile();
                // When no file is located there is nothing to read, and the caller keeps
                // DRIVER_NONE.
                if(tnsFile == null)
                {
                    return false;
                }
                String line = "";
                String lineUpper = "";
                String dataSourceNameUpper =  "";
                boolean isReadEntry = false;
                int position    = 0;
                String key      = "";
                String value    = "";
                BufferedReader tnsReader = null;
                try
                {
                    tnsReader = new BufferedReader( new FileReader(tnsFile));
                    // serverName must be set before prepare is called; a null name raises
                    // NullPointerException here, which the catch below turns into false.
                    dataSourceNameUpper = serverName.toUpperCase();
                    while ( (line = tnsReader.readLine()) != null)
                    {
                        line = line.trim();

                        if (line.length()<=0)
                        {
                            continue;
                        }
                        if (line.charAt(0)=='#')
                        {
                            continue;
                        }
                        lineUpper = line.toUpperCase();
                        if(lineUpper.startsWith(dataSourceNameUpper))
                        {
                            //the name alone on a line is no match
                            if(lineUpper.length() <= dataSourceNameUpper.length())
                            {
                                continue;
                            }
                            // Example for server S1: the line S1 = (DESCRIPTION=...) matches,
                            // while S1_X = (...) is rejected because the text after the name does
                            // not start with '=' once trimmed.
                            String nextSeg = lineUpper.substring(dataSourceNameUpper.length());
                            if(nextSeg.length() > 0)
                            {
                                if(nextSeg.trim().charAt(0) == '=')
                                {
                                    //we have found a possible match
                                    key = readTnsEntry(nextSeg,tnsReader);
                                    // readTnsEntry keeps reading characters past this line, so an
                                    // entry may span several lines. An empty result means the file
                                    // ended before the parentheses balanced.
                                    if(key.length() > 0)
                                    {
                                        //read the host, port and sid of the entry
                                        String address = "";
                                        String port    = "";
                                        String service = "";
                                        // Each lookup searches the whole entry from its start, not
                                        // the remainder returned by the previous lookup. The
                                        // stored values are upper case because readTnsEntry
                                        // upper-cases the entry.
                                        address = extractTnsValue(key, "(HOST","hostname", prop);
                                        if(address.length() > 0)
                                        {
                                            port = extractTnsValue(key, "(PORT","portnumber", prop);
                                            if(port.length() > 0)
                                            {
                                                // Extract service name, only if sid is not there....
                                                service = extractTnsValue(key, "(SID","sid", prop);
                                                if (service.length() == 0)
                                                {
                                                    // SERVICE_NAME is also stored under sid, so the
                                                    // DRIVER_ORACLE URL places it where a SID would go.
                                                    service = extractTnsValue(key, "(SERVICE_NAME","sid", prop);
                                                }
                                                retVal = (service.length() > 0);
                                                if (service.length() == 0)
                                                {
                                                    retVal = false;
                                                }
                                            }
                                            else
                                            {
                                                retVal = false;
                                            }
                                        }
                                        else
                                        {
                                            retVal = false;
                                        }
                                    }
                                    // The first line that matches the name ends the scan, whether
                                    // or not its entry held all three values.
                                    break;
                                }
                            }
                        }
                    } //end of while
                    tnsReader.close();
                }
                catch(FileNotFoundException fnfe)
                {
                    System.out.println(fnfe);
                    retVal = false;
                }
                catch(NullPointerException npe)
                {
                    System.out.println(npe);
                    retVal = false;
                }
                catch(IOException ioe)
                {
                    System.out.println(ioe);
                    retVal = false;
                }
                finally
                {
                    if (tnsReader != null)
                    {
                        try
                        {
                            tnsReader.close();
                        }
                        catch(IOException closeEx)
                        {
                            System.out.println(closeEx);
                        }
                    }
                }
                return retVal;
            }

            /**
             * Attempts to find the TNS file. No location is known, so no file is returned.
             */
            File locateTnsFile()
            {
                File   retVal    = null;
                String tnsPath   = "";
                return retVal;
            }
            /**
             * Extracts the value after the keyIn and returns the rest of the
             * entry after its closing parenthesis, or "" if the key is not there.
             */
            String extractTnsValue(String key, String startKey, String nameOfKey, Properties prop)
            {
                // Example: for key =(ADDRESS=(HOST=H)(PORT=1521)) and startKey (HOST, the
                // remainder starts at HOST=H), the text before the first ')' is HOST=H, and H is
                // stored under nameOfKey. The method returns (PORT=1521)). With no '=', the whole
                // text is stored. prepare judges success by the length of this returned remainder,
                // not by the stored value.
                int startHPIndex = key.indexOf(startKey);
                int endHPIndex   = -1;
                String nextVal   = "";
                if(startHPIndex != -1)
                {
                    String remainder = key.substring(startHPIndex + 1);
                    endHPIndex = remainder.indexOf(')');
                    if(endHPIndex != -1)
                    {
                        String  hstVal  = remainder.substring(0,endHPIndex);
                        int eqIndex     = hstVal.indexOf('=');
                        nextVal = remainder.substring(endHPIndex + 1);
                        hstVal  = hstVal.substring(eqIndex + 1);
                        prop.setProperty(nameOfKey,hstVal);
                    }
                }
                return nextVal;
            }
            /**
             * Reads an entry from the tns file, only the one we are looking for,
             * until its parentheses are balanced.
             */
            String readTnsEntry(String valSeen, Reader in) //the value we have seen is of the from "varName(+stuff)" or "varName   ( stuff)"
            {
                // Feeds the rest of the matched line through appendTnsChar, then reads single
                // characters until the tracker reports balanced parentheses. Returns the collected
                // text upper-cased, or "" at end of file or on a read error.
                String retVal = "";
                ParenthesisTracker pTracker = new ParenthesisTracker();
                int bufSize = 32;
                for(int i = 0 ;i < valSeen.length();i ++)
                {
                    appendTnsChar(valSeen.charAt(i), pTracker);
                }

                try
                {
                    while(!pTracker.isBalanced()) //take care... the buffer cannot have spaces or \r\n
                    {
                        // in is the BufferedReader that prepare reads lines from, so these
                        // characters are taken from the lines after the matched one.
                        int next = in.read();
                        if(next == -1)
                        {
                            return "";
                        }
                        appendTnsChar((char)next, pTracker);
                    }
                    retVal = pTracker.buffer;
                }
                catch(IOException ioe)
                {
                    System.out.println(ioe);
                    return "";
                }
                return retVal.toUpperCase();
            }


            /**
             * Appends a char to buf, determines whether the char is a open
             * or close parenthesis...and increments the open or closing parenthesis count
             * Doesn't add spaces, or \r and \n breaks to the buffer.
             */
            void appendTnsChar(char c, ParenthesisTracker pTracker)
            {
                // Only space, CR and LF are dropped; tabs and other characters are kept. For
                // example HOST = h becomes HOST=h.
                if(c == ' ' || c == '\r' || c == '\n')
                {
                    return;
                }
                pTracker.buffer += c;
                if(c == '(')
                {
                    pTracker.openParens ++;
                }
                else if(c == ')')
                {
                    pTracker.closeParens ++;
                }
            }
            /**
             * Holds the text gathered for one entry with its counts of opening and closing
             * parentheses; readTnsEntry creates a new one for each call.
             */
            class ParenthesisTracker
            {
                String  buffer      = "";
                int     openParens  = 0;
                int     closeParens = 0;
                boolean isBalanced()
                {
                    // Requires at least one '(' so that a line holding only '=' keeps the reading
                    // going. For example =(A=(B=1)) ends with two opening and two closing
                    // parentheses.
                    return (openParens != 0  && (openParens == closeParens));
                }
            }

        }
    }

    /**
     * Maps a fixed set of data source names, compared case-insensitively, directly to a driver
     * class, URL and password type without reading any driver configuration. An unknown name
     * returns false with metaData and conProperties unchanged.
     */
    class HardcodedLogonResolver{

        /**
         * Resolves the logon information of a fixed set of known data sources
         * whose connection settings are hardcoded here.
         * This method builds the JDBCURL string and loads it into the metaData.
         */

        boolean resolveHardcodedLogon(List authProperties, Properties conProperties, Properties metaData)
        {
            // Parses the logon list the same way resolveLogon does and writes the shared
            // dataSourceName and databaseDll fields. The branches below use the data source name,
            // the user name and the trusted-connection flag.
            String userName = "";
            String databaseName = "";
            boolean isODBC = false;
            boolean isMsSqlTrustedConnection = false;
            boolean isUseDsnProperties = false;
            String key;

            String jDbcDriver;

            LogonProperty prop;

            //read up the logon list
            Iterator iter = authProperties.iterator();
            for(;iter.hasNext();)
            {
                prop = (LogonProperty) iter.next();

                key = prop.name;

                // Here server is matched through a literal rather than serverKey; both hold the
                // same text.
                if ((key.compareToIgnoreCase(dsnKey) == 0) ||
                    (key.compareToIgnoreCase("data source") == 0) ||
                    (key.compareToIgnoreCase("server") == 0))
                {
                    //this is ODBC, oracle,DB2, informix or sybase
                    dataSourceName = prop.value;
                }
                else if(key.compareToIgnoreCase(userIdKey) == 0) //user ID
                {
                    userName = prop.value;
                }
                else if(key.compareToIgnoreCase("database") == 0)
                {
                    databaseName = prop.value;
                }
                else if(key.compareToIgnoreCase("DatabaseDll") == 0)
                {
                    databaseDll = prop.value;
                    if(databaseDll.compareToIgnoreCase("crdb_odbc.dll") == 0)
                    {
                        isODBC = true;
                    }
                }
                else if(key.compareToIgnoreCase("trusted connection") == 0)
                {
                    if (prop.value.compareToIgnoreCase("true") == 0)
                    {
                        isMsSqlTrustedConnection = true;
                    }
                }
                else if(key.compareToIgnoreCase("UseDSNProperties") == 0)
                {
                    String dsnPertiesKey = prop.value;
                    if(dsnPertiesKey.compareToIgnoreCase("true") == 0 ||
                        dsnPertiesKey.compareToIgnoreCase("Yes") == 0 ||
                        dsnPertiesKey.compareToIgnoreCase("1") == 0)
                    {
                        isUseDsnProperties = true;
                    }
                }
            }

            if(dataSourceName == null)
            {
                return false;
            }

            String jdbcDriverType = "";
            String jdbcUrl =        "";

            //look for the hardcoded data sources

            if(dataSourceName.equalsIgnoreCase("DDW_ORA") ||
               dataSourceName.equalsIgnoreCase("DD_ORA") ||
               dataSourceName.equalsIgnoreCase("OR_ORA"))
            {
                // Each matched branch writes the driver, URL and password type, and usually the
                // user id, then returns true at once, so the first matching name decides and no
                // later branch is tried.
                jdbcUrl =  "jdbc:oracle:thin:" + userName  + '/' + passwordPlaceholder +  '@' +
                    "server1.example" + ':' + "1521" + ':' + "rus14" ;
                jDbcDriver = "oracle.jdbc.OracleDriver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"1");

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                // The user id is written even when it is empty, whereas resolveLogon writes it
                // only when non-empty.
                metaData.setProperty(userIdKey,userName);
                return true;

            }
            else if(dataSourceName.equalsIgnoreCase("OR817"))
            {
                jdbcUrl =  "jdbc:oracle:thin:" + userName  + '/' + passwordPlaceholder +  '@' +
                    "server2.example" + ':' + "1521" + ':' + "or817" ;
                jDbcDriver = "oracle.jdbc.OracleDriver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"1");

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;

            }
            else if(dataSourceName.equalsIgnoreCase("OR817SOL"))
            {
                jdbcUrl =  "jdbc:oracle:thin:" + userName  + '/' + passwordPlaceholder +  '@' +
                    "server3.example" + ':' + "1531" + ':' + "or817sol" ;
                jDbcDriver = "oracle.jdbc.OracleDriver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"1");

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);

                return true;

            }
            else if(dataSourceName.equalsIgnoreCase("DDW_DB2") ||
                dataSourceName.equalsIgnoreCase("IBM_DB2"))
            {
                // The URL names a fixed database whatever database the logon list gives. The user
                // goes into conProperties under user, as password type 2 requires.
                jdbcUrl =  "jdbc:db2:IBM_DB2" ;
                jDbcDriver = "COM.ibm.db2.jdbc.app.DB2Driver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"2");
                conProperties.setProperty("user",userName);


                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;
            }
            else if(dataSourceName.equalsIgnoreCase("DB2-XTREME"))
            {
                jdbcUrl =  "jdbc:db2:" + "xtr9u8" ;
                jDbcDriver = "COM.ibm.db2.jdbc.app.DB2Driver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"2");
                conProperties.setProperty("user",userName);


                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;
            }
            else if(dataSourceName.equalsIgnoreCase("DDW_INF"))
            {

                // INFORMIXSERVER, user and placeholder are placed inside the URL, the same form
                // resolveLogon builds for DRIVER_INFORMIX.
                jdbcUrl =  "jdbc:informix-sqli://" + "server4.example" + ':' + "1526" +
                                         '/' + "sanity" + ':' + "INFORMIXSERVER=" +
                                         "sanity" + ';' + "user="         +
                                         userName +  ';' +  "password=" +  passwordPlaceholder;
                jDbcDriver = "com.informix.jdbc.IfxDriver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"1");

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;
            }
            else if(dataSourceName.equalsIgnoreCase("INFORMIX-XTREME"))
            {

                jdbcUrl =  "jdbc:informix-sqli://" + "server5.example" + ':' + "1501" +
                                         '/' + "xtreme_en" + ':' + "INFORMIXSERVER=" +
                                         "ifmx_fr" + ';' + "user="         +
                                         userName +  ';' +  "password=" +  passwordPlaceholder;
                jDbcDriver = "com.informix.jdbc.IfxDriver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"1");

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;
            }

            else if(dataSourceName.equalsIgnoreCase("MYSQL_MY"))
            {

                // Uses the literal {password}, the same text as passwordPlaceholder, with ;
                // separators after the database.
                jdbcUrl =  "jdbc:mysql://" + "server6.example" + ":" + "3306" + "/" + "sanity" + ";" +
                                           "user" + "=" + userName + ";" + "password" + "=" + "{password}";
                jDbcDriver = "org.gjt.mm.mysql.Driver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"1");

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;
            }
            else if(dataSourceName.equalsIgnoreCase("CRSS") || dataSourceName.equalsIgnoreCase("VANQASQL01") )
            {
                //a user is required for this, unless trusted connection was checked
                if(!isMsSqlTrustedConnection)
                {
                    // The trusted-connection flag decides the URL form. Without it, the user and
                    // placeholder are appended and type 1 is set. With it they are left out, type
                    // 3 is set and no user id is written to metaData.
                    jdbcUrl =  "jdbc:microsoft:sqlserver://" + "server2.example" + ':' + "1433" +
                        ';' + "DatabaseName=" + "pubs" + ';' + "user" + "=" + userName + ';'
                        + "password" + "=" + passwordPlaceholder;
                    jDbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver" ;

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl  );
                    metaData.setProperty(passwordTypeKey,"1");

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl );
                    metaData.setProperty(userIdKey,userName);

                }
                else
                {
                    jdbcUrl =  "jdbc:microsoft:sqlserver://" + "server2.example" + ':' + "1433" +
                        ';' + "DatabaseName=" + "pubs";
                    jDbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver" ;

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl  );
                    metaData.setProperty(passwordTypeKey,"3");

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl );
                }


                return true;

            }

            else if(dataSourceName.equalsIgnoreCase("ADAPT"))
            {
                //a user is required for this, unless trusted connection was checked
                if(!isMsSqlTrustedConnection)
                {
                    jdbcUrl =  "jdbc:microsoft:sqlserver://" + "server7.example" + ':' + "1433" +
                        ';' + "DatabaseName=" + "adapt" + ';' + "user" + "=" + userName + ';'
                        + "password" + "=" + passwordPlaceholder;
                    jDbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver" ;

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl  );
                    metaData.setProperty(passwordTypeKey,"1");

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl );
                    metaData.setProperty(userIdKey,userName);

                }
                else
                {
                    jdbcUrl =  "jdbc:microsoft:sqlserver://" + "server7.example" + ':' + "1433" +
                        ';' + "DatabaseName=" + "adapt";
                    jDbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver" ;

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl  );
                    metaData.setProperty(passwordTypeKey,"3");

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl );
                }


                return true;

            }
            else if(dataSourceName.equalsIgnoreCase("MS_SS"))
            {
                //a user is required for this, unless trusted connection was checked
                if(!isMsSqlTrustedConnection)
                {
                    jdbcUrl =  "jdbc:microsoft:sqlserver://" + "server4.example" + ':' + "1433" +
                        ';' + "DatabaseName=" + "sanity" + ';' + "user" + "=" + userName + ';'
                        + "password" + "=" + passwordPlaceholder;
                    jDbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver" ;

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl  );
                    metaData.setProperty(passwordTypeKey,"1");

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl );
                    metaData.setProperty(userIdKey,userName);

                }
                else
                {
                    jdbcUrl =  "jdbc:microsoft:sqlserver://" + "server4.example" + ':' + "1433" +
                        ';' + "DatabaseName=" + "sanity";
                    jDbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver" ;

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl  );
                    metaData.setProperty(passwordTypeKey,"3");

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl );
                }


                return true;

            }
            else if(dataSourceName.equalsIgnoreCase("XTREME SAMPLE DATABASE") ||
                    dataSourceName.equalsIgnoreCase("XTREME SAMPLE DATABASE 9"))
            {
                //a user is required for this, unless trusted connection was checked
                if(!isMsSqlTrustedConnection)
                {
                    // Two names lead to this entry, so both select the same server and database.
                    jdbcUrl =  "jdbc:microsoft:sqlserver://" + "server2.example" + ':' + "1433" +
                        ';' + "DatabaseName=" + "xtreme" + ';' + "user" + "=" + userName + ';'
                        + "password" + "=" + passwordPlaceholder;
                    jDbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver" ;

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl  );
                    metaData.setProperty(passwordTypeKey,"1");

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl );
                    metaData.setProperty(userIdKey,userName);

                }
                else
                {
                    jdbcUrl =  "jdbc:microsoft:sqlserver://" + "server2.example" + ':' + "1433" +
                        ';' + "DatabaseName=" + "xtreme";
                    jDbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver" ;

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl  );
                    metaData.setProperty(passwordTypeKey,"3");

                    metaData.setProperty(jdbcDriverKey,jDbcDriver );
                    metaData.setProperty(urlKey, jdbcUrl );
                }


                return true;

            }
            else if(dataSourceName.equalsIgnoreCase("DDW_SYB"))
            {

                // These Tds entries use type 2, so the user name goes into conProperties and the
                // URL carries no credentials.
                jdbcUrl =  "jdbc:sybase:Tds:" + "server8.example" + ':' + "5000" +
                                          '/' + "sanity";
                jDbcDriver = "com.sybase.jdbc2.jdbc.SybDriver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"2");
                conProperties.setProperty("user",userName);

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;
            }
            else if(dataSourceName.equalsIgnoreCase("SYBASE-XTREME"))
            {

                jdbcUrl =  "jdbc:sybase:Tds:" + "server5.example" + ':' + "5000" +
                                          '/' + "syb_en";
                jDbcDriver = "com.sybase.jdbc2.jdbc.SybDriver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"2");
                conProperties.setProperty("user",userName);

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;
            }
            else if(dataSourceName.equalsIgnoreCase("TPCDSQL7"))
            {

                jdbcUrl =  "jdbc:sybase:Tds:" + "server9.example" + ':' + "5000" +
                                          '/' + "tpcsf00067";
                jDbcDriver = "com.sybase.jdbc2.jdbc.SybDriver" ;

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl  );
                metaData.setProperty(passwordTypeKey,"2");
                conProperties.setProperty("user",userName);

                metaData.setProperty(jdbcDriverKey,jDbcDriver );
                metaData.setProperty(urlKey, jdbcUrl );
                metaData.setProperty(userIdKey,userName);
                return true;
            }

            else
            {
                // Returning false here makes getUserLogonInfo try DriverConfigResolver, which
                // parses the same list again.
                return false;
            }
        }
    }

}
