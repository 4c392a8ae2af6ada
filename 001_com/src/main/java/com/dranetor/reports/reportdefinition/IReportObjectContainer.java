/*
 * Gives access to the report definition that a container's objects belong to.
 */
package com.dranetor.reports.reportdefinition;

public interface IReportObjectContainer
{
	public IReportDefinition getReportDefinition();
}
