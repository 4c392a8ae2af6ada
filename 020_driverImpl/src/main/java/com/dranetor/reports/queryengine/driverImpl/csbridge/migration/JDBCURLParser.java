/*
 * Splits a JDBC URL into datasource, database and, for Informix, server name, using a regular
 * expression chosen by the driver class name. parse() must run first. It looks up the pattern,
 * matches it case-insensitively from the start of the URL, reads group 2 as the datasource and
 * group 3 as the database, and for SQL Server drivers then reduces the database to the value of
 * its database or databaseName property. The getters stay null until parse() stores values in
 * them.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to parse URL string to logon properties; Datasource, Database,
 * InformixServer for specified JDBC driver class.
 */
public class JDBCURLParser {

    private String datasource = null;
    private String database = null;
    private String jdbcurl = null;
    private String className = null;
    private String informixServer = null;
    /**
     * Each pattern holds group 1 for the scheme prefix, group 2 for the datasource and group 3 for
     * the database; Informix adds group 4, and the hsqldb pattern has only two groups.
     */
    private static final Map<String, String> patternMap = new HashMap<String, String>();

    //Initialize pattern map
    static {
        patternMap.put("com.microsoft.sqlserver.jdbc.SQLServerDriver",
                       "^(jdbc:sqlserver://)([^;]*);?(.*)");
        patternMap.put("com.microsoft.jdbc.sqlserver.SQLServerDriver",
                       "^(jdbc:microsoft:sqlserver://)([^;]*);?(.*)");
        patternMap.put("com.ibm.db2.jcc.DB2Driver",
                       "^(jdbc:db2://)([^/]*)/(.*)");
        patternMap.put("com.sybase.jdbc3.jdbc.SybDriver",
                       "^(jdbc:sybase:Tds:)([^/]*)/?(.*)");
        patternMap.put("com.sybase.jdbc4.jdbc.SybDriver",
                       "^(jdbc:sybase:Tds:)([^/]*)/?(.*)");
        // For example "jdbc:oracle:thin:@host:1521:ORCL" gives datasource "host:1521" and database
        // "ORCL", since group 2 must end in a colon and digits followed by another colon.
        patternMap.put("oracle.jdbc.driver.OracleDriver",
                       "^(jdbc:oracle:thin:.*@)(.*:[0-9]*):(.*)");
        patternMap.put("oracle.jdbc.OracleDriver",
                       "^(jdbc:oracle:thin:.*@)(.*:[0-9]*):(.*)");
        patternMap.put("com.hp.t4jdbc.HPT4Driver",
                       "^(jdbc:hpt4jdbc://)(.*:[0-9]*)/?(.*)");
        patternMap.put("com.mysql.jdbc.Driver",
                       "^(jdbc:mysql://)([^/]*)/?([^?]*)");
        patternMap.put("org.gjt.mm.mysql.Driver",
                       "^(jdbc:mysql://)([^/]*)/?([^?]*)");
        patternMap.put("com.ddtek.jdbc.openedge.OpenEdgeDriver",
                       "^(jdbc:datadirect:openedge://)([^;].*);databaseName=(.*)");
        patternMap.put("com.sap.db.jdbc.Driver",
                       "^(jdbc:sap://)(.*:[0-9]*)/?(.*)");
        patternMap.put("com.sap.dbtech.jdbc.DriverSapDB",
                       "^(jdbc:sapdb://)([^/]*)/?(.*)");
        patternMap.put("org.netezza.Driver",
                       "^(jdbc:netezza://)([^/]*)/?(.*)");
        // Informix Example - "jdbc:informix-sqli://127.0.0.1:1528/test:INFORMIXSERVER=port_216;user=informix;password=password";
        patternMap.put("com.informix.jdbc.IfxDriver",
                       "^(jdbc:informix-sqli://)([^/]*)/?([^:].*):informixserver=([^;]*)");
        // Teradata Example -> DBC/SYSTEMFE=0,CLIENT_CHARSET=KANJI932
        patternMap.put("com.ncr.teradata.TeraDriver",
                       "^(jdbc:teradata://)([^/]*)/?(.*)");
        patternMap.put("com.teradata.jdbc.TeraDriver",
                       "^(jdbc:teradata://)([^/]*)/?(.*)");
        patternMap.put("org.postgresql.Driver",
                       "^(jdbc:postgresql://)([^/]*)/?([^?]*)");
        // Only two groups, so parse handles a match here through its hsqldb special case.
        patternMap.put("org.hsqldb.jdbcDriver",
                       "^(jdbc:hsqldb:file:)(.*)");
    }

    public JDBCURLParser(String className, String jdbcurl) {
        this.className = className;
        this.jdbcurl = jdbcurl;
    }

    /**
     * Parse URL based on specific JDBC driver
     *
     * @return true if the URL was parsed for the driver
     */
    public boolean parse() {
        // A class name with no pattern, including null, makes parse fail before any matching.
        String regex = patternMap.get(className);
        if (regex == null) {
            return false;
        }
        // CASE_INSENSITIVE also lets the lowercase informixserver= in the Informix pattern match
        // INFORMIXSERVER= in a URL.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(jdbcurl);
        // find() with the ^ anchor requires the prefix at the start but allows unmatched text
        // after the pattern.
        boolean found = matcher.find();
        /**
         * Trap if the matched string doesnt group at least to 3 or 4(for
         * INFORMIX driver)
         *
         */
        if (!found || matcher.groupCount() < 3) {
            //Special case for hsqldb by checking one specific class name
            if (found && className.equalsIgnoreCase("org.hsqldb.jdbcDriver")) {
                // For hsqldb the file path after the prefix becomes the datasource and the
                // database stays null.
                datasource = matcher.group(2);
                return true;
            } else {
                //Failed to parse URL by pattern
                return false;
            }
        } else { //Succeed
            datasource = matcher.group(2);
            database = matcher.group(3);
            if (className.equals("com.informix.jdbc.IfxDriver")) {
                //jdbc url must have informixserver name in the URL string
                if (matcher.groupCount() < 4) {
                    return false;
                } else {
                    informixServer = matcher.group(4);
                }
            }
            // Runs only after a full match, once database holds group 3.
            additionalSteps();
            return true;
        }
    }

    /**
     * Post parsing for databases
     *
     */
    private void additionalSteps() {
        //extract sqlserver database name
        if (className.equals("com.microsoft.sqlserver.jdbc.SQLServerDriver") ||
            className.equals("com.microsoft.jdbc.sqlserver.SQLServerDriver")) {
            // Group 3 is the ;-separated property tail; every key=value pair is checked and the
            // last database or databaseName pair wins.
            String[] properties =
                database.split(";");
            String name = "";
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] != "") {
                    String[] pair =
                        properties[i].split("=");
                    if (pair.length > 1 &&
                        (pair[0].equalsIgnoreCase("database") ||
                         pair[0].equalsIgnoreCase("databasename"))) {
                        name = pair[1];
                    }
                }
            }
            // If no such pair exists the database becomes an empty string, which
            // JDBCConnectionResolver then replaces with its DATABASE logon property.
            database = name;
        }

    }

    public String getDatasource() {
        return datasource;
    }

    public String getDatabase() {
        return database;
    }

    public String getInformixServer() {
        return informixServer;
    }


}
