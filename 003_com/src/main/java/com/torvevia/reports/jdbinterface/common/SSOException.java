/*
 * Groups single sign-on logon failures under one abstract DBException type, so only concrete
 * subclasses can be created and callers can catch all of them by this type.
 */
package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * This Exception will get thrown back when login to a database
 * failed because sso information not provided
 * 
 */
public abstract class SSOException extends DBException
{
	/**
	 * Each constructor passes its arguments unchanged to the DBException constructor of the same
	 * shape; the overloads add a message parameter, a root cause or both, and the last wraps a
	 * CrystalException in place of a message ID.
	 */
	public SSOException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID);
	}

	public SSOException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Throwable rootCause)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, rootCause);
	}

	public SSOException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm);
	}

	public SSOException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm, Throwable rootCause)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm, rootCause);
	}

	public SSOException(String componentName, String cltCodeBaseForClass, CrystalException rootCause)
	{
		super(componentName, cltCodeBaseForClass, rootCause);
	}
}
