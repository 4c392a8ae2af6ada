package com.jalrolor.reports.reportdefinition;

/**
 * Implemented by objects that hold report objects.
 *
 */
public interface IReportObjectContainer
{
	/**
	 * Containers expose their objects only through a ReportObjectList.
	 */
	public ReportObjectList getReportObjectList();

	/**
	 * The report definition the container belongs to.
	 */
	public ReportDefinition getReportDefinition();

}
