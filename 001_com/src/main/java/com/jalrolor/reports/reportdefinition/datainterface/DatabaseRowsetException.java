/*
 * Signals a failed rowset access as a DataInterfaceException subtype; each constructor passes its
 * arguments unchanged to the matching superclass constructor, either wrapping a CrystalException
 * cause or building the message from a resource factory and key, with an optional parameter and
 * cause.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class DatabaseRowsetException extends DataInterfaceException 
{
	public DatabaseRowsetException(CrystalException cause)
	{
		super(cause);
	}

	public DatabaseRowsetException(CrystalResourcesFactory resourcesFactory, String resourceID)
	{
		super(resourcesFactory, resourceID);
	}

	public DatabaseRowsetException(CrystalResourcesFactory resourcesFactory, String resourceID, Throwable cause)
	{
		super(resourcesFactory, resourceID, cause);
	}

	/**
	 * DatabaseRowset uses this form when no rowset column matches a field, passing the field's
	 * full name as the parameter.
	 */
	public DatabaseRowsetException(CrystalResourcesFactory resourcesFactory, String resourceID, Object parameter)
	{
		super(resourcesFactory, resourceID, parameter);
	}

	public DatabaseRowsetException(CrystalResourcesFactory resourcesFactory, String resourceID, Object parameter, Throwable cause)
	{
		super(resourcesFactory, resourceID, parameter, cause);
	}
}
