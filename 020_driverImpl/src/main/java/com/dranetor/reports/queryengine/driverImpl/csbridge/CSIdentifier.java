/*
 * Identifies a ConnectionServer database target by its network layer and database target name,
 * both passed through CSUtils.toUpperCase on construction. equals and hashCode use both fields, so
 * the class works as a map key, for instance for the cached connection descriptions in
 * CSLocalModeEnvironment. The is* predicates classify the pair by upper-case substring tests.
 * dbTargetBelongsToOneFamily combines those predicates to decide whether two targets count as the
 * same database.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import java.util.Locale;

/**
 * Internal identifier for ConnectionServer database target. 
 *
 */
public class CSIdentifier {
	
	private final String networkLayer;
	private final String databaseTarget;
	
	public CSIdentifier(CSEnvironment csEnv) {
		this.networkLayer = CSUtils.toUpperCase(csEnv.getNetworkLayer());
		this.databaseTarget = CSUtils.toUpperCase(csEnv.getDatabaseTarget());
	}

	public CSIdentifier(String networkLayer, String databaseTarget) {
		this.networkLayer = CSUtils.toUpperCase(networkLayer);
		this.databaseTarget = CSUtils.toUpperCase(databaseTarget);
	}
	
	/**
	 * Comparison is exact on the stored upper-cased values, so "Oracle 11" and "ORACLE 11" give
	 * equal identifiers through either constructor.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CSIdentifier))
			return false;
		CSIdentifier csId = (CSIdentifier) obj;
		if (!this.networkLayer.equals(csId.networkLayer))
			return false;
		if (!this.databaseTarget.equals(csId.databaseTarget))
			return false;
		return true;
	}
	
	/**
	 * Only database targets are compared; network layers are ignored. Targets equal ignoring case
	 * match, and so do two targets of one family. "ORACLE 11" and "ORACLE 12", both over an ODBC
	 * layer, pass isGenericOracle and give true, while an Oracle target and a DB2 target give
	 * false.
	 */
	public boolean dbTargetBelongsToOneFamily(CSIdentifier newcsID) {
		//for those case we treat DBTaget as the same one even it is not the same
		if ((this.databaseTarget.equalsIgnoreCase(newcsID.databaseTarget)) ||
				(isSybase() && newcsID.isSybase()) ||
				(isOracle() && newcsID.isOracle()) ||
				(isSQLServer() && newcsID.isSQLServer()) ||
				(isMySQL() && newcsID.isMySQL()) ||
				(isDB2() && newcsID.isDB2()) ||
				(isInformix() && newcsID.isInformix()) ||
				(isHPNeoview() && newcsID.isHPNeoview()) ||
				(isAccess() && newcsID.isAccess()) ||
				(isNetezza() && newcsID.isNetezza()) ||
				(isExcel() && newcsID.isExcel())
				) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// XOR of the two field hashes, consistent with equals since both use the same two fields.
		return (this.networkLayer.hashCode() ^ this.databaseTarget.hashCode() );
	}

	public boolean isOLEDB() {
		return this.networkLayer.contains("OLE DB");
	}

	public boolean isODBC() {
		return this.networkLayer.contains("ODBC");
	}

	public boolean isJDBC() {
		return this.networkLayer.contains("JDBC");
	}
	
	/**
	 * These are substring tests, so any layer whose name contains ODBC, OLE DB or JDBC counts,
	 * including one named with "ODBC3".
	 */
	public boolean isGenericDriver() {
		return (isODBC() || isOLEDB() || isJDBC());
	}

	public boolean isNativeSybase() {
		return this.networkLayer.contains("SYBASE CTL");
	}

	public boolean isJDBCSybase() {
		return this.databaseTarget.contains("SYBASE") && this.networkLayer.contains("JDBC");
	}

	public boolean isGenericSybase() {
		// Both searches use upper-case text, matching the target as the constructors stored it.
		return isGenericDriver() && ( this.databaseTarget.contains("SYBASE") || this.databaseTarget.contains("SQL ANYWHERE"));
	}

	/**
	 * A target is Sybase through a native Sybase CTL layer, or when a Sybase or SQL Anywhere
	 * target sits on a generic layer.
	 */
	public boolean isSybase() {
		return (isNativeSybase() || isGenericSybase() || isJDBCSybase());
	}

	public boolean isNativeOracle() {
		return this.networkLayer.contains("ORACLE OCI");
	}

	public boolean isJDBCOracle() {
		// Lower-casing with Locale.ENGLISH makes this test independent of how the stored target is
		// cased.
		return this.databaseTarget.toLowerCase(Locale.ENGLISH).contains("oracle") && this.networkLayer.contains("JDBC");
	}

	public boolean isGenericOracle() {
		return isGenericDriver() && this.databaseTarget.contains("ORACLE");
	}

	public boolean isOracle() {
		return (isNativeOracle() || isGenericOracle() || isJDBCOracle());
	}

	/**
	 * Decided by the target alone, whatever the network layer.
	 */
	public boolean isSQLServer() {
		return this.databaseTarget.contains("MS SQL SERVER");
	}

	public boolean isODBCSQLServer() {
		return this.databaseTarget.contains("MS SQL SERVER") && this.networkLayer.contains("ODBC");
	}
	
	public boolean isOLEDBSQLServer() {
		return this.databaseTarget.contains("MS SQL SERVER") && this.networkLayer.contains("OLE DB");
	}
	
	public boolean isNativeDB2() {
		return this.networkLayer.contains("DB2 CAE");
	}

	public boolean isGenericDB2() {
		return isGenericDriver() && this.databaseTarget.contains("DB2");
	}

	/**
	 * Matches any target containing Z/OS, with no check for DB2 in the name.
	 */
	public boolean isDB2ZOS() {
		return this.databaseTarget.contains("Z/OS");
	}

	public boolean isDB2() {
		return isGenericDB2() || isNativeDB2() || isDB2ZOS();
	}

	public boolean isMySQL() {
		return this.databaseTarget.contains("MYSQL");
	}

	public boolean isODBCMySQL() {
		return this.databaseTarget.contains("MYSQL") && this.networkLayer.contains("ODBC");
	}

	public boolean isInformix() {
		return this.databaseTarget.contains("INFORMIX");
	}

	public boolean isAccess() {
		return this.databaseTarget.contains("ACCESS");
	}

	public boolean isExcel() {
		return this.databaseTarget.contains("EXCEL");
	}

	public boolean isHPNeoview() {
		return this.databaseTarget.contains("HP NEOVIEW");
	}
	
	public boolean isNetezza() {
		return this.databaseTarget.contains("NETEZZA");
	}
	
	public boolean isJDBCHana() {
		return this.databaseTarget.contains("HANA") && this.networkLayer.contains("JDBC");
	}
	
	public boolean isODBCHana() {
		return this.databaseTarget.contains("HANA") && this.networkLayer.contains("ODBC");
	}
	
	public boolean isHana() {
		return this.databaseTarget.contains("HANA") ;
	}
	
	public boolean isProgress() {
		return this.databaseTarget.contains("PROGRESS");
	}
	
	public boolean isJDBCProgress() {
		return this.databaseTarget.contains("PROGRESS") && this.networkLayer.contains("JDBC");
	}
	public boolean isJDBCMySQL() {
		return this.databaseTarget.contains("MYSQL") && this.networkLayer.contains("JDBC");
	}
}
