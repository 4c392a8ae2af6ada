package com.torvevia.reports.jdbinterface.driver;

/**
* The options with which to create a new connection.
* 
*/
public enum ConnectionOptions {
        /**
	 * The connection should not be shared with others.
	 * 
	 */
	nonSharable,
	/**
	 * The connection is for design time only.
	 * 
	 */
	forDesignOnly
}
