package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Raised when a database connector or database target is not supported. The message is looked up
 * from the resource factory by key, with the name of the unsupported connector or target.
 */
public class UnsupportedDBException extends DBException
{
	public UnsupportedDBException(String componentName, String cltCodeBaseForClass, CrystalResourcesFactory resources, String messageID, Object msgParm)
	{
		super(componentName, cltCodeBaseForClass, resources, messageID, msgParm);
	}
}
