package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * If attempt at logging on to an external database through JDBC cannot be completed, then any code using JDBC should
 * convert any JDBC exceptions into JDBCLogonFailedException and "throw" it.
 * 
 */
public class JDBCLogonFailedException extends LogonFailedException
{

	/**
	 * Every instance reports that logon is required. No constructor can change this.
	 */
	public static final boolean logonIsRequired = true;

	
	/**
	 * Constructor JDBCLogonFailedException.
	 */
	public JDBCLogonFailedException(String RCI, String debugInfo, CrystalResourcesFactory resourcesFactory, String resourceKey)
	{
		// All constructors pass through unchanged, so message text comes from resourceKey in
		// resourcesFactory.
		super(RCI, debugInfo, resourcesFactory, resourceKey);
	}

	/**
	 * Constructor JDBCLogonFailedException.
	 */
	public JDBCLogonFailedException(String RCI, String debugInfo, CrystalResourcesFactory resourcesFactory, String resourceKey, Throwable cause)
	{
		super(RCI, debugInfo, resourcesFactory, resourceKey, cause);
	}

	/**
	 * Constructor JDBCLogonFailedException.
	 */
	public JDBCLogonFailedException(String RCI, String debugInfo, CrystalResourcesFactory resourcesFactory, String resourceKey, Object substitutionStrings)
	{
		super(RCI, debugInfo, resourcesFactory, resourceKey, substitutionStrings);
	}

	/**
	 * Constructor JDBCLogonFailedException.
	 */
	public JDBCLogonFailedException(String RCI, String debugInfo, CrystalResourcesFactory resourcesFactory, String resourceKey, Object substitutionStrings, Throwable cause)
	{
		super(RCI, debugInfo, resourcesFactory, resourceKey, substitutionStrings, cause);
	}

	/**
	 * must override base version to return true
	 */
	public boolean GetIsLogonRequired()
	{
		// Always true, whatever the cause of the failure.
		return logonIsRequired;
	}

}
