package com.jalrolor.reports.reportdefinition;

/**
 * Provides access to {@link IDataSourceParameters} for the parameter fields.
 */
public interface IReportParameters
{

	public int getDataSourceCount();

	public int getParameterCount();

	/**
	 * Two separate counts exist. This index pairs with getDataSourceCount, not getParameterCount.
	 */
	public IDataSourceParameters getDataSourceParameters(int index);

	public ReportDocument getReportDocument();

	public boolean hasParameters();

}
