package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.MessageCatalog;
import com.dranetor.reports.common.LocalizableException;

/**
 * Adds no state: every constructor passes its arguments unchanged to the base class.
 */
public class ReportDefinitionException extends ReportDefinitionException2
{
	public ReportDefinitionException (MessageCatalog factory, String key)
	{
		super (factory, key);
	}

	public ReportDefinitionException (MessageCatalog factory, String key, Throwable cause)
	{
		super (factory, key, cause);
	}

	public ReportDefinitionException (MessageCatalog factory, String key, Object arg0)
	{
		super (factory, key, arg0);
	}

	public ReportDefinitionException (MessageCatalog factory, String key, Object arg0, Throwable cause)
	{
		super (factory, key, arg0, cause);
	}

	public ReportDefinitionException (LocalizableException cause)
	{
		super (cause);
	}
}
