package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalRuntimeException;

/**
 * Adds no state: every constructor passes its arguments unchanged to the base class.
 */
public class ReportDefinitionException extends ReportDefinitionException2
{
	public ReportDefinitionException (CrystalResourcesFactory factory, String key)
	{
		super (factory, key);
	}

	public ReportDefinitionException (CrystalResourcesFactory factory, String key, Throwable cause)
	{
		super (factory, key, cause);
	}

	public ReportDefinitionException (CrystalResourcesFactory factory, String key, Object arguments)
	{
		super (factory, key, arguments);
	}

	public ReportDefinitionException (CrystalResourcesFactory factory, String key, Object arguments, Throwable cause)
	{
		super (factory, key, arguments, cause);
	}

	public ReportDefinitionException (CrystalException cause)
	{
		super (cause);
	}

	public ReportDefinitionException (String componentId1, String componentId2, CrystalResourcesFactory factory, String key)
	{
		super (componentId1, componentId2, factory, key);
	}

	public ReportDefinitionException (String componentId1, String componentId2, CrystalResourcesFactory factory, String key, Throwable cause)
	{
		super (componentId1, componentId2, factory, key, cause);
	}

	public ReportDefinitionException (String componentId1, String componentId2, CrystalResourcesFactory factory, String key, Object arguments)
	{
		super (componentId1, componentId2, factory, key, arguments);
	}

	public ReportDefinitionException (String componentId1, String componentId2, CrystalResourcesFactory factory, String key, Object arguments, Throwable cause)
	{
		super (componentId1, componentId2, factory, key, arguments, cause);
	}

	public ReportDefinitionException (String componentId1, String componentId2, CrystalException cause)
	{
		super (componentId1, componentId2, cause);
	}

	public ReportDefinitionException (String componentId1, String componentId2, CrystalRuntimeException cause)
	{
		super (componentId1, componentId2, cause);
	}
}
