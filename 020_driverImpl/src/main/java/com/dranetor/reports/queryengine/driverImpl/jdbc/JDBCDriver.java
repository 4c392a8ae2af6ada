package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.driver.ConnectionOptions;
import com.torvevia.reports.jdbinterface.driver.IDriver;

import java.util.List;

public class JDBCDriver implements IDriver {

	/**
	 * The type string this driver registers under with the engine.
	 */
	public static final String driverType = "JDBC (JNDI)";
	
	/**
	 * Retrieves the type of driver to register with the engine. 
	 * @return The type of driver.
	 */	
	public String GetDriverType() {
		return driverType;
	}

	public IConnection CreateConnection(List<ConnectionOptions> connectionProperties) {
		// connectionProperties is ignored. Each call returns a new, separate connection.
		return new JDBCConnection();
	}

}
