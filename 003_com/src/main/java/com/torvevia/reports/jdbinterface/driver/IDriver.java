package com.torvevia.reports.jdbinterface.driver;

import com.torvevia.reports.jdbinterface.connection.IConnection;

import java.util.List;

/**
 * The driver exposes the capabilities of the database vendor to JDB interface
 * clients.
 * 
 * 
 */

public interface IDriver {

	/**
	 * The vendor id.
	 * 
	 * 
	 */
	String GetDriverType();

	/**
	 * Creates a connection for use with JDB interface.
	 * 
	 * @param options
	 *            A list of driver connection creation options.
	 * 
	 * @return An instantiated IConnection object.
	 * 
	 */
	IConnection CreateConnection(java.util.List<ConnectionOptions> options);
}
