/*
 * Stores a driver name and a runtime location from the constructor and returns that name as the
 * driver type. Each connection request gets a new CSConnection, and connectivity queries go to
 * CSConnection's static lookup.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.driver.ConnectionOptions;
import com.torvevia.reports.jdbinterface.driver.IDriver;
import com.dranetor.reports.common.dblogoninfo.DatabaseConnectivityKind;

import java.util.List;

/**
 * Driver that creates CS connections.
 *
 */

public class CSDriver implements IDriver {

	/**
	 * Set by the constructor and returned unchanged by GetDriverType.
	 */
	protected String crdbDriverName = null;
	protected int runtimeLocation=0;


	public CSDriver(String databaseDriverName, int runtimeLocation) {
		this.crdbDriverName = databaseDriverName;
		this.runtimeLocation = runtimeLocation;
	}

	/**
	 * @see com.torvevia.reports.jdbinterface.driver.IDriver#CreateConnection(java.util.List)
	 */
	public IConnection CreateConnection(final List<ConnectionOptions>  connectionProperties) {
		// The connection options are not read here; every call builds a separate CSConnection with
		// its no-argument constructor.
		return new CSConnection();
	}
	
	// query the connectivites supported by database driver
	public static List<DatabaseConnectivityKind> getCSSupportedConnectivities(String driverName) {
		return CSConnection.getCSSupportedConnectivities(driverName);
	}

    public String GetDriverType() {
        return this.crdbDriverName;
    }
}
