package com.dranetor.reports.queryengine.driver;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Connection to a JDBC data source object.
 *
 * 
 */
class DataSourceConnector
{
	/**
	 * Attempts to open a connection to the indicated <code>DataSource</code>.  The
	 * user and password are not passed on; the connection is requested from the
	 * data source without them.
	 *
	 * @param dataSource points to a <code>DataSource</code> object.
	 * @return a <code>java.sql.Connection</code> object, or <code>null</code> if
	 *         the data source type is not supported.
	 */
	static Connection openConnection(Object dataSource, String user, String password)
			throws SQLException
	{
		// Only javax.sql.DataSource objects are handled, and the user and password are ignored
		// even when given. Any other object, including null, yields null instead of an exception,
		// so callers must check the result.
		if (dataSource instanceof DataSource)
			return ((DataSource)dataSource).getConnection();

		return null;
	}
}
