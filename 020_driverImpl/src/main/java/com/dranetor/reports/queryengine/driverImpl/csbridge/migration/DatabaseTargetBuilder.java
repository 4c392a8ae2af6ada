/*
 * Maps the DBMS name and version strings reported by a connection, plus the driver version for
 * desktop file sources, to a fixed database target name. The public entry point picks a vendor by
 * substring tests on the name, in a set order. It then either returns a constant or hands off to a
 * private per-vendor helper that reads the major version through CSUtils. Every method is static
 * and keeps no state, and any unmatched input yields null rather than an exception from this
 * class.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.dranetor.reports.queryengine.driverImpl.csbridge.CSUtils;

/**
 * Build detailed DatabaseTarget from DBMS name and version information.
 */
public class DatabaseTargetBuilder {
    /**
     * Private so the class serves only as a holder of static methods and is never instantiated.
     */
    private DatabaseTargetBuilder() {
    }

    /**
     * Build database target from DBMS information
     *
     * @param dbmsName DBMS name
     * @param dbmsVersion DBMS version
     * @param driverVersion driver version
     * @return matched database target name.
     */
    public static String buildDatabaseTarget(String dbmsName,
                                             String dbmsVersion,
                                             String driverVersion) {
        // Both name and version are required; a missing one gives null before any vendor test
        // runs.
        if (CSUtils.isEmpty(dbmsName) || CSUtils.isEmpty(dbmsVersion)) {
            return null;
        }
        String databaseTarget = null;
        // Tests run top to bottom and the first hit wins, so a name containing several vendor
        // strings takes the earliest branch.
        if (dbmsName.contains("Microsoft SQL Server")) {
            databaseTarget = buildSQLServerDatabaseTarget(dbmsName, dbmsVersion);
        } else if (dbmsName.contains("Oracle")) {
            databaseTarget = buildOracleDatabaseTarget(dbmsName, dbmsVersion);
        } else if (dbmsName.contains("ACCESS")) {
            databaseTarget = buildAccessDatabaseTarget(dbmsName, dbmsVersion, driverVersion);
        } else if (dbmsName.contains("EXCEL")) {
            databaseTarget = buildExcelDatabaseTarget(dbmsName, dbmsVersion, driverVersion);
        } else if (dbmsName.contains("DB2") || dbmsName.equalsIgnoreCase("AS")) {
            databaseTarget = buildDB2DatabaseTarget(dbmsName, dbmsVersion);
        } else if (dbmsName.contains("MySQL")) {
            databaseTarget = "MySQL 5";
        } else if (dbmsName.contains("SQL Anywhere")) {
            databaseTarget = buildSybaseSQLAnywhereDatabaseTarget(dbmsName, dbmsVersion);
        } else if (dbmsName.contains("Sybase ASIQ")) {
            databaseTarget = "Sybase ASIQ 12";
        } else if (dbmsName.contains("Sybase IQ")) {
            databaseTarget = "Sybase IQ 15";
        } else if (dbmsName.contains("Teradata")) {
            databaseTarget = buildTeradataDatabaseTarget(dbmsVersion);
        } else if (dbmsVersion.contains("Adaptive Server Enterprise")) {
            databaseTarget = buildSybaseASEDatabaseTarget(dbmsVersion);
        } else if (dbmsName.contains("HP Neoview")) {
            databaseTarget = "HP Neoview";
        } else if (dbmsName.contains("SAP DB")) {
            databaseTarget = "MaxDB 7.7";
        } else if (dbmsName.contains("OpenEdge")) {
            databaseTarget = "Progress OpenEdge 10";
        } else if (dbmsName.contains("Informix")) {
            databaseTarget = "Informix Dynamic Server 11";
        } else if (dbmsName.contains("Netezza")) {
            databaseTarget = buildNetezzaDatabaseTarget(dbmsVersion);
        } else if (dbmsName.contains("HDB")) {
            databaseTarget = "SAP HANA database 1.0";
        }
        // Null here means no branch matched or the chosen helper found no supported version.
        return databaseTarget;
    }

    private static String buildTeradataDatabaseTarget(String dbmsVersion) {
        StringBuffer databaseTarget = new StringBuffer();
        databaseTarget.append("Teradata ");
        int majorVersion = 13;
        if (dbmsVersion.contains("Teradata Database")) {
            // Skips 18 characters, the length of "Teradata Database " with its trailing space, so
            // the major-version parse starts at the number following that prefix.
            majorVersion = CSUtils.getMajorVersion(dbmsVersion.substring(18));
        } else {
            majorVersion = CSUtils.getMajorVersion(dbmsVersion);
        }
        databaseTarget.append(majorVersion);
        return databaseTarget.toString();
    }

    private static String buildSybaseASEDatabaseTarget(String dbmsVersion) {
        StringBuffer databaseTarget = new StringBuffer();
        databaseTarget.append("Sybase Adaptive Server Enterprise ");
        // The version part comes wholly from CSUtils.getSybaseVersion, appended after the fixed
        // product prefix.
        databaseTarget.append(CSUtils.getSybaseVersion(dbmsVersion));
        return databaseTarget.toString();
    }

    private static String buildSybaseSQLAnywhereDatabaseTarget(String dbmsName,
                                                               String dbmsVersion) {
        StringBuffer databaseTarget = new StringBuffer();
        databaseTarget.append("Sybase SQL Anywhere ");
        final int defaultSupportVersion = 12;
        int majorVer = defaultSupportVersion;
        try {
            majorVer = CSUtils.getMajorVersion(dbmsVersion);
            // Clamps to the range 10..12: a parsed 11 stays 11, while 16 or 9 both become 12,
            // giving "Sybase SQL Anywhere 12".
            if (majorVer > defaultSupportVersion || majorVer < 10) {
                majorVer = defaultSupportVersion;//The max allowed version is 12, and the min is 10
            }
            databaseTarget.append(majorVer);
        } catch (NumberFormatException e) {
            databaseTarget.append(majorVer);
        }
        return databaseTarget.toString();
    }

    private static String buildSQLServerDatabaseTarget(String dbmsName,
                                                       String dbmsVersion) {
        // Only major version 10 maps to 2008; 9 and every other value, including higher ones, give
        // 2005.
        int majorVer = CSUtils.getMajorVersion(dbmsVersion);
        if (majorVer == 10) {
            return "MS SQL Server 2008";
        } else if (majorVer == 9) {
            return "MS SQL Server 2005";
        } else {
            return "MS SQL Server 2005";
        }
    }

    private static String buildOracleDatabaseTarget(String dbmsName,
                                                    String dbmsVersion) {
        // The named releases are checked first, so a version starting "Oracle Database 11g" yields
        // "Oracle 11" without parsing a number.
        if (dbmsVersion.startsWith("Oracle Database 10g")) {
            return "Oracle 10";
        } else if (dbmsVersion.startsWith("Oracle Database 11g")) {
            return "Oracle 11";
        } else {
            int majorVer = CSUtils.getMajorVersion(dbmsVersion);
            if (majorVer == 10) {
                return "Oracle 10";
            } else if (majorVer == 11) {
                return "Oracle 11";
            }
        }
        // Any other major version, for example 12, gives null, which the caller returns unchanged.
        return null; //other cases are not implemented
    }

    private static String buildAccessDatabaseTarget(String dbmsName,
                                                    String dbmsVersion,
                                                    String driverVersion) {
        // Access and Excel are told apart by the driver version rather than the DBMS version, so
        // without it no target is built.
        if (CSUtils.isEmpty(driverVersion)) {
            return null;
        }
        // A driver version holding "2010" or the engine name gives 2010, one holding "2007" gives
        // 2007, and anything else, such as "2003" or an unrelated string, gives 2003.
        if (driverVersion.contains("2010") ||
            driverVersion.contains("Microsoft Access database engine")) {
            return "MS Access 2010";
        } else if (driverVersion.contains("2007")) {
            return "MS Access 2007";
        } else {
            return "MS Access 2003";
        }
    }

    private static String buildExcelDatabaseTarget(String dbmsName,
                                                   String dbmsVersion,
                                                   String driverVersion) {
        if (CSUtils.isEmpty(driverVersion)) {
            return null;
        }
        // Same year tests as Access without the engine-name match; any unmatched driver version
        // defaults to 2003.
        if (driverVersion.contains("2010")) {
            return "MS Excel 2010";
        } else if (driverVersion.contains("2007")) {
            return "MS Excel 2007";
        } else {
            return "MS Excel 2003";
        }
    }

    private static String buildDB2DatabaseTarget(String dbmsName,
                                                 String dbmsVersion) {
        //v8, dbmsVersion starts with "SQL08"
        if (dbmsVersion.startsWith("SQL08")) {
            return "DB2 UDB v8";
        }
        //v9, dbmsVersion starts with "SQL09"
        else if (dbmsVersion.startsWith("SQL09")) {
            return "DB2 v9";
        } else {
            int majorVer = CSUtils.getMajorVersion(dbmsVersion);
            // The iSeries names get their own targets for majors 6 and 5; for other majors they
            // fall through to the general checks below, so an "AS" server at major 9 yields "DB2
            // v9".
            if (dbmsName.equalsIgnoreCase("AS") ||
                dbmsName.equalsIgnoreCase("DB2/400 SQL")) {
                if (majorVer == 6) {
                    return "DB2 for i v6";
                } else if (majorVer == 5) {
                    return "DB2 UDB for iSeries v5";
                }
            }
            if (majorVer == 9) {
                return "DB2 v9";
            } else if (majorVer == 8) {
                return "DB2 UDB v8";
            }
        }
        // Reached for any major version other than 8 or 9, or 5 and 6 for the iSeries names, so
        // the caller gets null.
        return null;//not implemented
    }

    private static String buildNetezzaDatabaseTarget(String dbmsVersion) {
        // Majors 4 and 5 keep their own number; 6 and any other value, such as 3 or 7, give
        // "Netezza Server 6".
        int majorVer = CSUtils.getMajorVersion(dbmsVersion);
        if (majorVer == 4) {
            return "Netezza Server 4";
        } else if (majorVer == 5) {
            return "Netezza Server 5";
        } else if (majorVer == 6) {
            return "Netezza Server 6";
        } else {
            return "Netezza Server 6";
        }
    }

}
