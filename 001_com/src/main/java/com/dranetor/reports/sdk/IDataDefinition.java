package com.dranetor.reports.sdk;

import com.dranetor.sdk.occa.report.data.Fields;

/**
 * The data definition of a report document or subreport, as this client API shows it.
 */
public interface IDataDefinition
{
	/**
	 * Gets the collection of Parameters that are associated with the current report document or
	 * subreport
	 */
	public Fields getParameterFields();
}
