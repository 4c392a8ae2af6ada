/*
 * Marks a database logon that failed for want of a required parameter, as a DBException subtype
 * with no members of its own.
 */
package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * This Exception will get thrown back when login to a database
 * failed because a required parameter has not been supplied.
 * 
 */
public class MissingParameterException extends DBException
{
	/**
	 * Each constructor passes its arguments unchanged to the DBException constructor of the same
	 * shape; the overloads add a message parameter, a root cause or both, and the last wraps an
	 * existing CrystalException in place of a message ID.
	 */
	public MissingParameterException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID);
	}

	public MissingParameterException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Throwable rootCause)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, rootCause);
	}

	public MissingParameterException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm);
	}

	public MissingParameterException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm, Throwable rootCause)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm, rootCause);
	}

	public MissingParameterException(String componentName, String cltCodeBaseForClass, CrystalException rootCause)
	{
		super(componentName, cltCodeBaseForClass, rootCause);
	}
}
