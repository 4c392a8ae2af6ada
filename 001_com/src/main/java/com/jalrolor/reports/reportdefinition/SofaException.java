/*
 * Exception type for SOFA errors in the report definition layer; each constructor forwards to
 * ReportDefinitionException, keeping the resource factory, the message key, the optional arguments
 * and the cause.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class SofaException extends ReportDefinitionException
{

	public SofaException( CrystalResourcesFactory crf, String key)
	{
		super(crf, key);
	}

	public SofaException( CrystalResourcesFactory crf, String key, Throwable origExc)
	{
		super(crf, key, origExc);
	}

	public SofaException( CrystalResourcesFactory crf, String key, Object arguments)
	{
		super(crf, key, arguments);
	}

	public SofaException( CrystalResourcesFactory crf, String key, Object arguments, Throwable origExc)
	{
		super(crf, key, arguments, origExc);
	}

	public SofaException(CrystalException e)
	{
		super(e);
	}

	/**
	 * Wraps any other exception under the "COMException" key from ReportDefinitionResources and
	 * keeps it as the cause.
	 */
	public SofaException(Exception e)
	{
		super(
         ReportDefinitionResources.getFactory(), "COMException", e);
	}
}
