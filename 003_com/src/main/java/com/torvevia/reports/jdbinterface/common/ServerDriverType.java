/*
 * Classifies a database from the product name and version its driver reports. getServerDriverType
 * scans the constants in declaration order for the first keyword found in the upper-cased name and
 * then, only for ORACLE, refines the choice from the lower-cased version; the is methods group the
 * resulting constants by vendor.
 */
package com.torvevia.reports.jdbinterface.common;

/**
 *    This enum defines the types of drivers (databases),
 * recognized from keywords in the database product name
 * and, for Oracle, the product version.
 */
public enum ServerDriverType
{
    /**
     * UNKNOWN and JAVABEAN have no keyword, so the scan skips both; UNKNOWN is the fallback and
     * JAVABEAN is never returned by getServerDriverType.
     */
    UNKNOWN(null), 
    SQLSERVER("SQLSERVER"),
    SQLSERVER2005("MICROSOFT SQL SERVER 2005 JDBC DRIVER"),
    SQLSERVERV2("MICROSOFT SQL SERVER JDBC DRIVER 2.0"),
    ORACLE("ORACLE"),
    /**
     * These lower-case keywords can never match the upper-cased name, and ORACLE comes first in
     * any case, so these constants are reached only through the version check.
     */
    ORACLE9("oracle9i"),
    ORACLE10("oracle database 10g"),
    ORACLE11("oracle database 11gr1"),
    MYSQL("MYSQL"),
    DERBY("DERBY"), 
    IBMDB2("DB2"),
    SYBASE("JCONNECT"),
    IBMCLOUDSPACE("CLOUDSPACE"),  
    INFORMIX("INFORMIX"), 
    NETEZZA("NETEZZA"),
    POSTGRESQL("POSTGRESQL"),
    HANA("HDB"),
    JAVABEAN(null);

    
    private String keyword;
    ServerDriverType(String keyword)
    {
    	this.keyword = keyword;
    }
    
	public boolean isOracle() {
        return this == ORACLE9 || this==ORACLE10 || this==ORACLE11 || this==ORACLE;
    }

    public boolean isSQLServer() {
        return this==SQLSERVER || this== SQLSERVER2005 || this==SQLSERVERV2;
    }

    public boolean isMySQL() {
    	return this==MYSQL;
    }

    public boolean isIBMDB2() {
    	return this==IBMDB2;
    }

    public boolean isDerby() {
    	return this==DERBY;
    }

    public boolean isSybase() {
    	return this==SYBASE;
    }
    
    public boolean isIBMCloudspace() {
    	return this==IBMCLOUDSPACE;
    }

    public boolean isInformix() {
    	return this==INFORMIX;
    }

    public boolean isNetezza() {
    	return this==NETEZZA;
    }
    
    public boolean isPostgreSQL() {
    	return this==POSTGRESQL;
    }
    
    public boolean isHana() {
    	return this==HANA;
    }
    
    static public ServerDriverType getServerDriverType(String databaseProductName, String dataBaseProductVersion) {
    	ServerDriverType type = UNKNOWN;
    	
    	// databaseProductName must not be null, since it is upper-cased first; for example
    	// PostgreSQL becomes POSTGRESQL and matches POSTGRESQL, and a name holding both the ORACLE
    	// and MYSQL keywords returns ORACLE because it is declared first.
    	String adjustedName = databaseProductName.toUpperCase();
    	for (ServerDriverType t : ServerDriverType.values()) {
    		if (t.keyword!=null && adjustedName.indexOf(t.keyword)!=-1) {
    			type = t;
    			break;
    		}
    	}
    	
    	// for oracle the databaseProductName is not enough to find the right type
    	// we have to look at the version
		if (type==ServerDriverType.ORACLE) {
			// A null version keeps plain ORACLE; a version containing Oracle Database 10g matches
			// ORACLE10 once lower-cased.
			String v = dataBaseProductVersion != null ? dataBaseProductVersion.toLowerCase() : null;
			if (v!=null) {
				if (v.indexOf(ServerDriverType.ORACLE9.keyword)!=-1)
					type = ServerDriverType.ORACLE9;
				else if (v.indexOf(ServerDriverType.ORACLE10.keyword)!=-1)
					type = ServerDriverType.ORACLE10;
				else if (v.indexOf(ServerDriverType.ORACLE11.keyword)!=-1)
					type = ServerDriverType.ORACLE11;
			}
		}    	
		
    	return type; 
    }
};

//
// end of ServerDriverType
//
