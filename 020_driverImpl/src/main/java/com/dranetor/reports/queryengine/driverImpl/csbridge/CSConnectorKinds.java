/*
 * Holds the fixed names of connection network layers and database products, and a table of which
 * (network layer, database) pairs count as currently supported. A static initializer fills the
 * table once when the class loads, keying each entry with a CSIdentifier built from a layer string
 * and a database string. isCurrentSupport answers a lookup by testing only whether a pair is a key
 * in that table. The initializer writes the same literal text as the constants rather than
 * referring to them, so a constant and its table entry match only while their strings stay
 * identical.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import java.util.HashMap;
import java.util.Map;

public class CSConnectorKinds {
   /**
    * Network layer names form the first half of a CSIdentifier key. BO_OC, Essbase, JavaBean, JCO,
    * OLE DB OLAP and SAP BAPI are defined here but never appear in the table below, so any pair
    * using them is reported as unsupported.
    */
   public static final String NETWORKLAYER_BO_OC = "BO_OC";
   public static final String NETWORKLAYER_ODBC = "ODBC";
   public static final String NETWORKLAYER_DB2_CAE = "DB2 CAE";
   public static final String NETWORKLAYER_ESSBASE = "Essbase";
   public static final String NETWORKLAYER_JAVABEAN = "JavaBean";
   public static final String NETWORKLAYER_JCO = "JCO";
   public static final String NETWORKLAYER_JDBC = "JDBC";
   public static final String NETWORKLAYER_OLEDB = "OLE DB";
   public static final String NETWORKLAYER_OLE_DB_OLAP = "OLE DB OLAP";
   public static final String NETWORKLAYER_ORACLE_OCI = "Oracle OCI";
   public static final String NETWORKLAYER_SAP_BAPI = "SAP BAPI";
   public static final String NETWORKLAYER_SYBASE_CTL = "Sybase CTL";
   /**
    * Database product names form the second half of a key. Several of these, such as MS SQL Server
    * 2005, MS Access 2003 or DB2 UDB v8, are never put in the table, so no layer makes them
    * supported.
    */
   public static final String DB_BP_CONSOLIDATION = "Business Planning and Consolidation";
   public static final String DB_DATAFEDERATOR_XIR3 = "Data Federator Server XI R3";
   public static final String DB_DATAFEDERATOR_XIR4 = "Data Federator Server XI R4";
   public static final String DB_DB2_Z_OS_V9 = "DB2 for z/OS v9";
   public static final String DB_DB2_I_V6 = "DB2 for i v6";
   public static final String DB_DB2_UDB_I_V5 = "DB2 UDB for iSeries v5";
   public static final String DB_DB2_UDB_V8 = "DB2 UDB v8";
   public static final String DB_DB2_UDB_Z_OS_V8 = "DB2 UDB for z/OS v8";
   public static final String DB_DB2_V9 = "DB2 v9";
   public static final String DB_DERBY_10_EMBEDDED = "Derby 10 Embedded";
   public static final String DB_EXCEL = "Excel Spreadsheet";
   public static final String DB_GENERIC_JAVABEAM = "Generic JavaBean datasource";
   public static final String DB_GENERIC_JDBC = "Generic JDBC datasource";
   public static final String DB_GENERIC_ODBC = "Generic ODBC datasource";
   public static final String DB_GENERIC_ODBC3 = "Generic ODBC3 datasource";
   public static final String DB_GENERIC_OLEDB = "Generic OLEDB Provider";
   public static final String DB_GREENPLUM_V3 = "GreenPlum 3";
   public static final String DB_HANA_V1 = "SAP HANA database 1.0";
   public static final String DB_HP_NEOVIEW = "HP Neoview";
   public static final String DB_HYPERION_ESSBASE_V7 = "Hyperion Essbase 7";
   public static final String DB_HYPERION_ESSBASE_V9 = "Hyperion Essbase 9";
   public static final String DB_INFORMIX_DS_V10 = "Informix Dynamic Server 10";
   public static final String DB_INFORMIX_DS_V11 = "Informix Dynamic Server 11";
   public static final String DB_INGRES_V9 = "Ingres Database 9";
   public static final String DB_MAXDB_V7_7 = "MaxDB 7.7";
   public static final String DB_MS_ACCESS_2003 = "MS Access 2003";
   public static final String DB_MS_ACCESS_2007 = "MS Access 2007";
   public static final String DB_MS_ACCESS_2010 = "MS Access 2010";
   public static final String DB_MS_ANALYSIS_2005 = "MS Analysis Services 2005";
   public static final String DB_MS_ANALYSIS_2008 = "MS Analysis Services 2008";
   public static final String DB_MS_ANALYSIS_2010 = "MS Analysis Services 2010";
   public static final String DB_MS_EXCEL_2003 = "MS Excel 2003";
   public static final String DB_MS_EXCEL_2007 = "MS Excel 2007";
   public static final String DB_MS_EXCEL_2010 = "MS Excel 2010";
   public static final String DB_MS_SQL_2005 = "MS SQL Server 2005";
   public static final String DB_MS_SQL_2008 = "MS SQL Server 2008";
   public static final String DB_MS_SQL_2010 = "MS SQL Server 2010";
   public static final String DB_MYSQL_V5 = "MySQL 5";
   public static final String DB_NETEZZA = "Netezza Server";
   public static final String DB_NETEZZA_V4 = "Netezza Server 4";
   public static final String DB_NETEZZA_V5 = "Netezza Server 5";
   public static final String DB_NETEZZA_V6 = "Netezza Server 6";
   public static final String DB_OPENACCESS_SFORCE = "OpenAccess for Salesforce";
   public static final String DB_ORACLE_V10 = "Oracle 10";
   public static final String DB_ORACLE_V11 = "Oracle 11";
   public static final String DB_PHSQLDB_V1_8_EMBEDDED = "HSQLDB 1.8 Embedded";
   public static final String DB_POSTGRESSQL_V8 = "PostgreSQL 8";
   public static final String DB_PROFITABILITY_COST_MANAGEMENT = "Profitability and Cost Management";
   public static final String DB_PROGRESS_OPENEDGE_V10 = "Progress OpenEdge 10";
   public static final String DB_SAP_BW = "SAP Business Warehouse";
   public static final String DB_SAP_ERP = "SAP ERP";
   public static final String DB_STRATEGY_MANAGEMENT = "Strategy Management";
   public static final String DB_SYBASE_ADAPTIVE_SERVER_ENT_V15 = "Sybase Adaptive Server Enterprise 15";
   public static final String DB_SYBASE_ADAPTIVE_SERVER_ENT_V15_5 = "Sybase Adaptive Server Enterprise 15.5";
   public static final String DB_SYBASE_ASIQ_V12 = "Sybase ASIQ 12";
   public static final String DB_SYBASE_IQ_V15 = "Sybase IQ 15";
   public static final String DB_SYBASE_SQL_ANYWHERE_V10 = "Sybase SQL Anywhere 10";
   public static final String DB_SYBASE_SQL_ANYWHERE_V11 = "Sybase SQL Anywhere 11";
   public static final String DB_SYBASE_SQL_ANYWHERE_V12 = "Sybase SQL Anywhere 12";
   public static final String DB_SYSBAE_ADAPTIVE_SERVER_V15 = "Sybase Adaptive Server 15";
   public static final String DB_TERADATA_V12 = "Teradata 12";
   public static final String DB_TERADATA_V13 = "Teradata 13";
   public static final String DB_TEXT_FILES = "Text Files";
   /**
    * Created by this field initializer, which Java runs before the static block further down
    * because static initialization follows textual order. Every value stored is true, so only the
    * keys carry meaning. The map is public and mutable, so code elsewhere can change the answers
    * isCurrentSupport gives.
    */
   public static Map<CSIdentifier, Boolean> supportedDatabaseMap = new HashMap();

   /**
    * Ignores the stored Boolean and only tests key presence, so a key mapped to false would still
    * count as supported. The result depends on CSIdentifier's equals and hashCode matching both
    * strings. For example, a key of "JDBC" with "Oracle 11" returns true, while "ODBC" with
    * "Oracle 11" returns false, because Oracle 11 is registered only under JDBC and Oracle OCI.
    */
   public static boolean isCurrentSupport(CSIdentifier csIdentifier) {
      return supportedDatabaseMap.containsKey(csIdentifier);
   }

   static {
      // Twenty-three ODBC pairs, the largest group. The same database may appear under more than
      // one layer; MS SQL Server 2008, for instance, is also registered under JDBC and OLE DB, and
      // each layer needs its own entry. Keys are compared as a pair, so a database string alone is
      // never enough to match.
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Generic ODBC datasource"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Generic ODBC3 datasource"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "DB2 for i v6"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "DB2 UDB for iSeries v5"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Excel Spreadsheet"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "SAP HANA database 1.0"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "MS Access 2007"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "MS Access 2010"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "MS Excel 2007"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "MS Excel 2010"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "MS SQL Server 2008"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "MS SQL Server 2010"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Netezza Server"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Netezza Server 4"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Netezza Server 5"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Netezza Server 6"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "MaxDB 7.7"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "MySQL 5"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Sybase IQ 15"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Sybase SQL Anywhere 11"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Sybase SQL Anywhere 12"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Teradata 12"), true);
      supportedDatabaseMap.put(new CSIdentifier("ODBC", "Teradata 13"), true);
      // Twenty JDBC pairs. Some of these, such as Oracle 10 and 11, Informix Dynamic Server 11 and
      // the Sybase Adaptive Server Enterprise versions, have no ODBC entry, so the same product
      // can be supported under JDBC and not under ODBC.
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "DB2 v9"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "SAP HANA database 1.0"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Generic JDBC datasource"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Informix Dynamic Server 11"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "MaxDB 7.7"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "MS SQL Server 2008"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "MS SQL Server 2010"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "MySQL 5"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Netezza Server 4"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Netezza Server 5"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Netezza Server 6"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Oracle 10"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Oracle 11"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Sybase Adaptive Server Enterprise 15"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Sybase Adaptive Server Enterprise 15.5"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Sybase IQ 15"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Sybase SQL Anywhere 11"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Sybase SQL Anywhere 12"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Teradata 12"), true);
      supportedDatabaseMap.put(new CSIdentifier("JDBC", "Teradata 13"), true);
      // OLE DB is supported only for the generic provider and two MS SQL Server versions. The
      // layer string here is "OLE DB" with a space, matching NETWORKLAYER_OLEDB, and differs from
      // "OLE DB OLAP", which gets no entry.
      supportedDatabaseMap.put(new CSIdentifier("OLE DB", "Generic OLEDB Provider"), true);
      supportedDatabaseMap.put(new CSIdentifier("OLE DB", "MS SQL Server 2008"), true);
      supportedDatabaseMap.put(new CSIdentifier("OLE DB", "MS SQL Server 2010"), true);
      // DB2 CAE covers DB2 for z/OS v9, which no other layer lists, and DB2 v9, which JDBC lists
      // too.
      supportedDatabaseMap.put(new CSIdentifier("DB2 CAE", "DB2 for z/OS v9"), true);
      supportedDatabaseMap.put(new CSIdentifier("DB2 CAE", "DB2 v9"), true);
      // Oracle OCI repeats the two Oracle versions that JDBC also supports, so both layers return
      // true for Oracle 10 and Oracle 11.
      supportedDatabaseMap.put(new CSIdentifier("Oracle OCI", "Oracle 10"), true);
      supportedDatabaseMap.put(new CSIdentifier("Oracle OCI", "Oracle 11"), true);
      // Sybase CTL covers only the two Adaptive Server Enterprise versions. Sybase Adaptive Server
      // 15, a separate constant, is not registered under any layer. That makes 52 entries in all,
      // spread over the six layers ODBC, JDBC, OLE DB, DB2 CAE, Oracle OCI and Sybase CTL.
      supportedDatabaseMap.put(new CSIdentifier("Sybase CTL", "Sybase Adaptive Server Enterprise 15"), true);
      supportedDatabaseMap.put(new CSIdentifier("Sybase CTL", "Sybase Adaptive Server Enterprise 15.5"), true);
   }
}
