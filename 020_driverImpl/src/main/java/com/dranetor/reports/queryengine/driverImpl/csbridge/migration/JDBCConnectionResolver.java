/*
 * Resolves a JDBC connection by turning the driver class name logon property into a database
 * target, then fills required logon parameters from the connection URL. The constructor sets the
 * inherited initialDatabaseTarget from a static class-name table. It falls back to the generic
 * JDBC target when the class is unknown or the target is not listed under JDBC in
 * CSConnectorKinds.supportedDatabaseMap, and records in genericPropsMap which logon property feeds
 * each generic key. fillLogonRequriedParameters later reads that target: for a specific one it
 * parses the URL with JDBCURLParser, for the generic one it passes the raw URL and class name
 * through, then it defers to the superclass for the rest.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSConnectorKinds;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSIdentifier;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSUtils;
import com.dranetor.reports.queryengine.driverImpl.csbridge.ICSLogonParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class will match a database target name by using the JDBC.className
 * property
 */
public class JDBCConnectionResolver extends AbstractConnectionResolver {
    /**
     * Keyed by the exact, case-sensitive driver class name; filled once by the static block and
     * only read afterwards.
     */
    private static final Map<String,String> className2DatabaseTarget =
        new HashMap<String,String>();
    private final String _Server = "Server";
    private final String _URL = "Connection URL";
    //class name property
    private final String _Class_Name = "Database Class Name";
    /**
     * Target used whenever no supported specific target is found; fillLogonRequriedParameters
     * compares against it to choose between URL parsing and passing the URL through.
     */
    private final String _Generic_Datasource = "Generic JDBC datasource";
    private final String _CS_Class = "CLASS";
    private final String _INFORMIXSERVER = "INFORMIXSERVER";
    //class names that are matched to specific database target names
    static {
        className2DatabaseTarget.put("oracle.jdbc.driver.OracleDriver", "Oracle 10");
        className2DatabaseTarget.put("oracle.jdbc.OracleDriver", "Oracle 10");
        className2DatabaseTarget.put("com.microsoft.jdbc.sqlserver.SQLServerDriver", "MS SQL Server 2005");
        className2DatabaseTarget.put("com.microsoft.sqlserver.jdbc.SQLServerDriver", "MS SQL Server 2005");
        className2DatabaseTarget.put("COM.ibm.db2.jdbc.app.DB2Driver", "DB2 v9");
        className2DatabaseTarget.put("com.ibm.db2.jcc.DB2Driver", "DB2 v9");
        className2DatabaseTarget.put("com.mysql.jdbc.Driver", "MySQL 5");
        className2DatabaseTarget.put("org.gjt.mm.mysql.Driver", "MySQL 5");
        className2DatabaseTarget.put("org.postgresql.Driver", "PostgreSQL 8");
        className2DatabaseTarget.put("org.netezza.Driver", "Netezza Server");
        className2DatabaseTarget.put("com.ddtek.jdbc.openedge.OpenEdgeDriver", "PostgreSQL 8");
        className2DatabaseTarget.put("com.sybase.jdbc3.jdbc.SybDriver",
                                    "Sybase Adaptive Server Enterprise 15");
        className2DatabaseTarget.put("com.sybase.jdbc4.jdbc.SybDriver",
                                     "Sybase Adaptive Server Enterprise 15.5");
        className2DatabaseTarget.put("org.netezza.Driver", "Netezza Server");
        className2DatabaseTarget.put("com.informix.jdbc.IfxDriver", "Informix Dynamic Server 11");
        className2DatabaseTarget.put("com.ncr.teradata.TeraDriver", "Teradata 13");
        className2DatabaseTarget.put("com.teradata.jdbc.TeraDriver", "Teradata 13");
        className2DatabaseTarget.put("com.hp.t4jdbc.HPT4Driver", "HP Neoview");
        // Uses the same key as an earlier put; the HashMap keeps only this later value, so the
        // OpenEdge driver resolves to "Progress OpenEdge 10".
        className2DatabaseTarget.put("com.ddtek.jdbc.openedge.OpenEdgeDriver", "Progress OpenEdge 10");
        className2DatabaseTarget.put("com.sap.db.jdbc.Driver", "SAP HANA database 1.0");
        className2DatabaseTarget.put("com.sap.dbtech.jdbc.DriverSapDB", "MaxDB 7.7");

    }

    public JDBCConnectionResolver(List<ParameterInfo> logonProperties) {
        super(logonProperties);
        String className =
            CSUtils.getStringValueFromLogonProperties(_Class_Name, logonProperties);
        // A missing class name property gives a null key here, which has no entry, so the generic
        // target is used.
        initialDatabaseTarget = className2DatabaseTarget.get(className);
        //if a target name not found
        if (initialDatabaseTarget == null) {
            initialDatabaseTarget = _Generic_Datasource;
        } else {    //check if this connector name is one of supported connectors
            // Even a mapped target is dropped to generic unless the ("JDBC", target) identifier is
            // a key of the supported map.
            CSIdentifier tempIdentifier =
                new CSIdentifier("JDBC", initialDatabaseTarget);
            if (!CSConnectorKinds.supportedDatabaseMap.containsKey(tempIdentifier)) {
                initialDatabaseTarget = _Generic_Datasource;
            }
        }
        //put mapped properties
        if (_Generic_Datasource.equalsIgnoreCase(initialDatabaseTarget)) {
            genericPropsMap.put(_CS_Class, _Class_Name);
            genericPropsMap.put("DATASOURCE", _URL);
        } else {
            genericPropsMap.put("DATASOURCE", _Server);
        }
    }

    @Override
    public void fillLogonRequriedParameters(List<ICSLogonParameter> logonRequriedParameters) throws DBException {
        // Start empty so that, if nothing overwrites them, the isEmpty test in the loop leaves the
        // matching parameters untouched.
        String datasource = "";
        String database = "";
        String informixServer = "";
        String url = CSUtils.getStringValueFromLogonProperties(_URL, logonProperties);
        String className =
            CSUtils.getStringValueFromLogonProperties(_Class_Name, logonProperties);
        String userId =
            CSUtils.getStringValueFromLogonProperties("USER ID",
                                                             logonProperties);

        //process URL
        if (initialDatabaseTarget != _Generic_Datasource) {

            // A class name with no pattern in the parser, or a URL that does not fit its pattern,
            // makes parse return false, and the exception below carries the URL.
            JDBCURLParser urlParser = new JDBCURLParser(className, url);
            if (!urlParser.parse()) {
                throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING",
                                                 "",
                                                 DatabaseConnectorResources.getFactory(),
                                                 "FailedToParseJDBCURL",
                                                 url);
            }
            datasource = urlParser.getDatasource();
            database = urlParser.getDatabase();
            informixServer = urlParser.getInformixServer();

        } else { //will fall into here if class name is not found
            // Generic case: the whole URL becomes the datasource and the class name is used as the
            // database value.
            datasource = url;
            database = className;
        }

        if (CSUtils.isEmpty(database)) {
            database =
                    CSUtils.getStringValueFromLogonProperties("DATABASE",
                                                                  logonProperties);
        }
        //fill logon properties
        for (ICSLogonParameter csParameter : logonRequriedParameters) {
            String value = null;
            // Parameter IDs are compared case-insensitively; IDs other than these four keep value
            // null and are left for the superclass call.
            if (csParameter.getID().equalsIgnoreCase("DATASOURCE")) {
                value = datasource;
            } else if (csParameter.getID().equalsIgnoreCase("DATABASE")) {
                value = database;
            } else if (csParameter.getID().equalsIgnoreCase("USER")) {
                value = userId;
            } else if (csParameter.getID().equalsIgnoreCase(_INFORMIXSERVER)) {
                value = informixServer;
            }
            // Only non-empty values are written, so a parameter already holding a value is not
            // cleared by a blank one.
            if (!CSUtils.isEmpty(value)) {
                csParameter.setValue(value);
            }
        }
        //region: fill other logon properties
        super.fillLogonRequriedParameters(logonRequriedParameters);
        //endregion
    }

}
