/*
 * Signals an invalid section as a ReportDefinitionException. Each constructor passes its arguments
 * unchanged to the matching superclass constructor. Most take a resource factory and resource ID,
 * with optional options and an optional inner cause.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class InvalidSectionException extends ReportDefinitionException
{

	public InvalidSectionException(CrystalResourcesFactory res, String ResourceID)
	{
		super(res, ResourceID);
	}

    public InvalidSectionException(CrystalResourcesFactory res, String ResourceID, Throwable innerException)
    {
        super(res, ResourceID, innerException);
    }

    public InvalidSectionException(CrystalResourcesFactory res, String ResourceID, Object options)
    {
        super(res, ResourceID, options);
    }

    public InvalidSectionException(CrystalResourcesFactory res, String ResourceID, Object options, Throwable innerException)
    {
        super(res, ResourceID, options, innerException);
    }

	/**
	 * Wraps an existing CrystalException without a resource ID of its own.
	 */
	public InvalidSectionException(CrystalException cause)
	{
		super(cause);
	}
}
