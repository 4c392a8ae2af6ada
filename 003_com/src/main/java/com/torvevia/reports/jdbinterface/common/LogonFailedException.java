/*
 * Signals a failed database logon as a DBException subtype; every constructor passes its arguments
 * unchanged to the DBException constructor of the same shape, and GetIsLogonRequired marks the
 * failure as one that needs a logon.
 */
package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * This Exception will get thrown back when login to a database
 * was unsuccessful.
 * 
 */
public class LogonFailedException extends DBException
{
	/**
	 * The overloads differ only in adding a message parameter, a root cause or both to the message
	 * ID; the last one wraps an existing CrystalException in place of a message ID.
	 */
	public LogonFailedException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID);
	}

	public LogonFailedException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Throwable rootCause)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, rootCause);
	}

	public LogonFailedException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm);
	}

	public LogonFailedException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm, Throwable rootCause)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm, rootCause);
	}

	public LogonFailedException(String componentName, String cltCodeBaseForClass, CrystalException rootCause)
	{
		super(componentName, cltCodeBaseForClass, rootCause);
	}

	/**
	 * Returns true for every instance, whichever constructor built it.
	 */
	public boolean GetIsLogonRequired()
	{
		return true;
	}
}
