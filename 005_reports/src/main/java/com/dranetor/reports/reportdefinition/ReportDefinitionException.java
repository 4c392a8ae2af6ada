/*
 * Exception type for report-definition errors. Every constructor passes its arguments unchanged to
 * ReportDefinitionException2 and adds no state of its own. The overloads name a message by a
 * resources factory and a key, optionally with arguments and a cause, or wrap an existing
 * CrystalException.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalRuntimeException;

public class ReportDefinitionException extends ReportDefinitionException2
{
	/**
	 * The factory and key pick the message; the overloads below add message arguments, a cause, or
	 * both.
	 */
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

	/**
	 * This family adds a root-cause ID and a debug string before the usual arguments, and its last
	 * two overloads wrap a checked or runtime Crystal exception.
	 */
	public ReportDefinitionException (String rootCauseID, String debugString, CrystalResourcesFactory factory, String key)
	{
		super (rootCauseID, debugString, factory, key);
	}

	public ReportDefinitionException (String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Throwable cause)
	{
		super (rootCauseID, debugString, factory, key, cause);
	}

	public ReportDefinitionException (String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Object arguments)
	{
		super (rootCauseID, debugString, factory, key, arguments);
	}

	public ReportDefinitionException (String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Object arguments, Throwable cause)
	{
		super (rootCauseID, debugString, factory, key, arguments, cause);
	}

	public ReportDefinitionException (String rootCauseID, String debugString, CrystalException cause)
	{
		super (rootCauseID, debugString, cause);
	}

	public ReportDefinitionException (String rootCauseID, String debugString, CrystalRuntimeException cause)
	{
		super (rootCauseID, debugString, cause);
	}
}
