/*
 * Lists the database families whose logon pages are laid out differently, with unknown as the
 * result for unrecognized configuration strings.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

/**
 * Differentiates the various JDBC logon styles.
 */
public enum JDBCLogonStyle
{
	msSQLServer,
	oracle,
	db2,
	mySQL,
	unknown;

	/**
	 * Matches case-insensitively, for example "sqlserver" gives msSQLServer and "Postgres" gives
	 * unknown; a null argument throws NullPointerException.
	 */
	public static JDBCLogonStyle getLogonStyleByConfigString(String strLogonStyle)
	{
		JDBCLogonStyle logonStyle = unknown;
		
		if (strLogonStyle.equalsIgnoreCase("DB2"))
		{
			logonStyle = db2;
		}
		else if (strLogonStyle.equalsIgnoreCase("SQLServer"))
		{
			logonStyle = msSQLServer;
		}
		else if (strLogonStyle.equalsIgnoreCase("Oracle"))
		{
			logonStyle = oracle;
		}
		else if (strLogonStyle.equalsIgnoreCase("MySQL"))
		{
			logonStyle = mySQL;
		}
		
		return logonStyle;
	}
}
