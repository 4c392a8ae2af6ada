/*
 * Holds the string names of connector network layers and database kinds, and a fixed table of
 * which layer-and-database pairs count as supported. Class initialization fills
 * supportedDatabaseMap once from these constants, pairing each database name with a layer it can
 * be reached through. isCurrentSupport then answers by a key lookup in that map. Callers build a
 * CSIdentifier from a layer name and a database name, in that order, and pass it in; with the map
 * left as the static block fills it, only the pairs listed there report support.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides consts for the connector kinds
 */
public class CSConnectorKinds {

	/**
	 * Network layer names, the first half of each CSIdentifier key built below. Only ODBC, JDBC,
	 * OLE DB, DB2 CAE, Oracle OCI and Sybase CTL appear in supportedDatabaseMap. So
	 * isCurrentSupport returns false for any pair whose layer is BO_OC, Essbase, JavaBean, JCO,
	 * OLE DB OLAP or SAP BAPI, unless other code adds entries.
	 */
	public final static String NETWORKLAYER_BO_OC = "BO_OC";
	public final static String NETWORKLAYER_ODBC = "ODBC";
	public final static String NETWORKLAYER_DB2_CAE = "DB2 CAE";
	public final static String NETWORKLAYER_ESSBASE = "Essbase";
	public final static String NETWORKLAYER_JAVABEAN = "JavaBean";
	public final static String NETWORKLAYER_JCO = "JCO";
	public final static String NETWORKLAYER_JDBC = "JDBC";
	public final static String NETWORKLAYER_OLEDB = "OLE DB";
	public final static String NETWORKLAYER_OLE_DB_OLAP = "OLE DB OLAP";
	public final static String NETWORKLAYER_ORACLE_OCI = "Oracle OCI";
	public final static String NETWORKLAYER_SAP_BAPI = "SAP BAPI";
	public final static String NETWORKLAYER_SYBASE_CTL = "Sybase CTL";

	/**
	 * Database names, the second half of each key. Support is decided per pair, not per name: a
	 * database listed here may be accepted over one layer and rejected over another. Several
	 * names, such as the Hyperion Essbase, Informix 10 and Sybase Adaptive Server 15 entries, are
	 * paired with no layer at all in the static block.
	 */
	public final static String DB_BP_CONSOLIDATION = "Business Planning and Consolidation";
	public final static String DB_DATAFEDERATOR_XIR3 = "Data Federator Server XI R3";
	public final static String DB_DATAFEDERATOR_XIR4 = "Data Federator Server XI R4";
	public final static String DB_DB2_Z_OS_V9 = "DB2 for z/OS v9";
	public final static String DB_DB2_I_V6 = "DB2 for i v6";
	public final static String DB_DB2_UDB_I_V5 = "DB2 UDB for iSeries v5";
	public final static String DB_DB2_UDB_V8 = "DB2 UDB v8";
	public final static String DB_DB2_UDB_Z_OS_V8 = "DB2 UDB for z/OS v8";
	public final static String DB_DB2_V9 = "DB2 v9";
	public final static String DB_DERBY_10_EMBEDDED = "Derby 10 Embedded";
	public final static String DB_EXCEL = "Excel Spreadsheet";
	public final static String DB_GENERIC_JAVABEAM = "Generic JavaBean datasource";
	public final static String DB_GENERIC_JDBC = "Generic JDBC datasource";
	public final static String DB_GENERIC_ODBC = "Generic ODBC datasource";
	public final static String DB_GENERIC_ODBC3 = "Generic ODBC3 datasource";
	public final static String DB_GENERIC_OLEDB = "Generic OLEDB Provider";
	public final static String DB_GREENPLUM_V3 = "GreenPlum 3";
	public final static String DB_HANA_V1 = "SAP HANA database 1.0";
	public final static String DB_HP_NEOVIEW = "HP Neoview";
	public final static String DB_HYPERION_ESSBASE_V7 = "Hyperion Essbase 7";
	public final static String DB_HYPERION_ESSBASE_V9 = "Hyperion Essbase 9";
	public final static String DB_INFORMIX_DS_V10 = "Informix Dynamic Server 10";
	public final static String DB_INFORMIX_DS_V11 = "Informix Dynamic Server 11";
	public final static String DB_INGRES_V9 = "Ingres Database 9";
	public final static String DB_MAXDB_V7_7 = "MaxDB 7.7";
	public final static String DB_MS_ACCESS_2003 = "MS Access 2003";
	public final static String DB_MS_ACCESS_2007 = "MS Access 2007";
	public final static String DB_MS_ACCESS_2010 = "MS Access 2010";
	public final static String DB_MS_ANALYSIS_2005 = "MS Analysis Services 2005";
	public final static String DB_MS_ANALYSIS_2008 = "MS Analysis Services 2008";
	public final static String DB_MS_ANALYSIS_2010 = "MS Analysis Services 2010";
	public final static String DB_MS_EXCEL_2003 = "MS Excel 2003";
	public final static String DB_MS_EXCEL_2007 = "MS Excel 2007";
	public final static String DB_MS_EXCEL_2010 = "MS Excel 2010";
	public final static String DB_MS_SQL_2005 = "MS SQL Server 2005";
	public final static String DB_MS_SQL_2008 = "MS SQL Server 2008";
	public final static String DB_MS_SQL_2010 = "MS SQL Server 2010";
	public final static String DB_MYSQL_V5 = "MySQL 5"; 
	/**
	 * The unversioned Netezza name is paired only with ODBC. Under JDBC only the numbered versions
	 * 4 to 6 are listed, so a JDBC key carrying this plain name is not supported.
	 */
	public final static String DB_NETEZZA = "Netezza Server";
	public final static String DB_NETEZZA_V4 = "Netezza Server 4";
	public final static String DB_NETEZZA_V5 = "Netezza Server 5";
	public final static String DB_NETEZZA_V6 = "Netezza Server 6";
	public final static String DB_OPENACCESS_SFORCE = "OpenAccess for Salesforce";
	public final static String DB_ORACLE_V10 = "Oracle 10";
	public final static String DB_ORACLE_V11 = "Oracle 11";
	public final static String DB_PHSQLDB_V1_8_EMBEDDED = "HSQLDB 1.8 Embedded";
	public final static String DB_POSTGRESSQL_V8 = "PostgreSQL 8";
	public final static String DB_PROFITABILITY_COST_MANAGEMENT = "Profitability and Cost Management"; 
	public final static String DB_PROGRESS_OPENEDGE_V10 = "Progress OpenEdge 10";
	public final static String DB_SAP_BW = "SAP Business Warehouse";
	public final static String DB_SAP_ERP = "SAP ERP";
	public final static String DB_STRATEGY_MANAGEMENT = "Strategy Management";
	public final static String DB_SYBASE_ADAPTIVE_SERVER_ENT_V15 = "Sybase Adaptive Server Enterprise 15";
	public final static String DB_SYBASE_ADAPTIVE_SERVER_ENT_V15_5 = "Sybase Adaptive Server Enterprise 15.5";
	public final static String DB_SYBASE_ASIQ_V12 = "Sybase ASIQ 12";
	public final static String DB_SYBASE_IQ_V15 = "Sybase IQ 15";
	public final static String DB_SYBASE_SQL_ANYWHERE_V10 = "Sybase SQL Anywhere 10";
	public final static String DB_SYBASE_SQL_ANYWHERE_V11 = "Sybase SQL Anywhere 11";
	public final static String DB_SYBASE_SQL_ANYWHERE_V12 = "Sybase SQL Anywhere 12";
	public final static String	DB_SYSBAE_ADAPTIVE_SERVER_V15 = "Sybase Adaptive Server 15";
	public final static String DB_TERADATA_V12 = "Teradata 12";
	public final static String DB_TERADATA_V13 = "Teradata 13";
	public final static String DB_TEXT_FILES = "Text Files"; 
	
	
	/**
	 * Keys are layer-and-database pairs, and every value the static block puts in is Boolean.TRUE.
	 * isCurrentSupport reads only key presence, so a pair mapped to FALSE would still count as
	 * supported. Each key is a fresh CSIdentifier instance, so a caller's separately built
	 * identifier matches only if CSIdentifier defines equals and hashCode over its two names. The
	 * field is public and not final, so other code can add pairs or replace the map, which changes
	 * every later answer.
	 */
	public static Map<CSIdentifier,Boolean> supportedDatabaseMap = new HashMap<CSIdentifier,Boolean>();
	static {
		// The static block runs once when the class is initialized, before isCurrentSupport can be
		// reached, so the table is complete for the first lookup. ODBC has the longest list,
		// including both generic ODBC names, which appear under no other layer.
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_GENERIC_ODBC), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_GENERIC_ODBC3), Boolean.TRUE);

		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_DB2_I_V6), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_DB2_UDB_I_V5), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_EXCEL), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_HANA_V1), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_ACCESS_2003), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_ACCESS_2007), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_ACCESS_2010), Boolean.TRUE);

		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_EXCEL_2003), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_EXCEL_2007), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_EXCEL_2010), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_SQL_2005), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_SQL_2008), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MS_SQL_2010), Boolean.TRUE);
		
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_NETEZZA), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_NETEZZA_V4), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_NETEZZA_V5), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_NETEZZA_V6), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_PROGRESS_OPENEDGE_V10), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MAXDB_V7_7), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_MYSQL_V5), Boolean.TRUE);
		
		
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_SYBASE_ASIQ_V12), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_SYBASE_IQ_V15 ), Boolean.TRUE);
		
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_SYBASE_SQL_ANYWHERE_V10), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_SYBASE_SQL_ANYWHERE_V11), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_SYBASE_SQL_ANYWHERE_V12), Boolean.TRUE);
		
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_TERADATA_V12), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ODBC,DB_TERADATA_V13), Boolean.TRUE);
		
		// JDBC entries overlap with the ODBC ones for many databases, but not all. Oracle 10 and
		// 11, DB2 v9, Informix 11 and the Sybase Adaptive Server Enterprise versions are reached
		// over JDBC and not ODBC. Excel, Access, DB2 for i and the generic ODBC names are ODBC
		// only.
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_DB2_V9), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_HANA_V1), Boolean.TRUE);

		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_GENERIC_JDBC), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_INFORMIX_DS_V11), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_MAXDB_V7_7), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_MS_SQL_2005), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_MS_SQL_2008), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_MS_SQL_2010), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_MYSQL_V5), Boolean.TRUE);
		
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_NETEZZA_V4), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_NETEZZA_V5), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_NETEZZA_V6), Boolean.TRUE);
		
		// Oracle 10 and 11 also appear under Oracle OCI below; each layer needs its own entry
		// because the key includes the layer.
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_ORACLE_V10), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_ORACLE_V11), Boolean.TRUE);
		
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_PROGRESS_OPENEDGE_V10), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_SYBASE_ADAPTIVE_SERVER_ENT_V15), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_SYBASE_ADAPTIVE_SERVER_ENT_V15_5), Boolean.TRUE);
		
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_SYBASE_ASIQ_V12), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_SYBASE_IQ_V15), Boolean.TRUE);
		
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_SYBASE_SQL_ANYWHERE_V10), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_SYBASE_SQL_ANYWHERE_V11), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_SYBASE_SQL_ANYWHERE_V12), Boolean.TRUE);

		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_TERADATA_V12), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_JDBC,DB_TERADATA_V13), Boolean.TRUE);
		
		
		// OLE DB accepts only the generic provider name and the three MS SQL Server versions,
		// which are also listed under ODBC and JDBC.
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_OLEDB,DB_GENERIC_OLEDB), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_OLEDB,DB_MS_SQL_2005), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_OLEDB,DB_MS_SQL_2008), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_OLEDB,DB_MS_SQL_2010), Boolean.TRUE);
		
		
		// DB2 for z/OS v9 is paired only with DB2 CAE, so the same name under JDBC or ODBC is not
		// supported. DB2 v9 is listed under both DB2 CAE and JDBC.
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_DB2_CAE,DB_DB2_Z_OS_V9), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_DB2_CAE,DB_DB2_V9), Boolean.TRUE);

		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ORACLE_OCI,DB_ORACLE_V10), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_ORACLE_OCI,DB_ORACLE_V11), Boolean.TRUE);

		// Sybase CTL covers the two Adaptive Server Enterprise versions, which JDBC also lists;
		// the plain Adaptive Server 15 name is not paired here.
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_SYBASE_CTL,DB_SYBASE_ADAPTIVE_SERVER_ENT_V15), Boolean.TRUE);
		supportedDatabaseMap.put(new CSIdentifier(NETWORKLAYER_SYBASE_CTL,DB_SYBASE_ADAPTIVE_SERVER_ENT_V15_5), Boolean.TRUE);
	}

	/**
	 * determine if we current support this connection
	 */
	public static boolean isCurrentSupport( CSIdentifier dbInfo ){
		// The result is true exactly when the pair is a key in supportedDatabaseMap. For example,
		// an identifier built from NETWORKLAYER_JDBC and DB_ORACLE_V11 matches the entry added in
		// the JDBC section and yields true, while NETWORKLAYER_ODBC with DB_ORACLE_V11 has no
		// entry and yields false. A null argument yields false, since HashMap accepts null in
		// containsKey and the static block never puts a null key.
		return supportedDatabaseMap.containsKey(dbInfo);
	}
}
