package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Exception raised by the database interface layer. The message is looked up from the resource
 * factory by key; componentName and cltCodeBaseForClass are the component ids of the error.
 */
public class DBException extends CrystalException
{
	public DBException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID);
	}

	public DBException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Throwable rootCause)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, rootCause);
	}

	public DBException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm);
	}

	public DBException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm, Throwable rootCause)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm, rootCause);
	}

	public DBException(String componentName, String cltCodeBaseForClass, CrystalException rootCause)
	{
		super(componentName, cltCodeBaseForClass, rootCause);
	}
}
