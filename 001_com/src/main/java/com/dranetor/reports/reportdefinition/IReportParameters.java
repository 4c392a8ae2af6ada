package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;

/**
 * The report parameters interface provides access to parameters.
 * 
 * @see IDataSourceParameters
 */
public interface IReportParameters
{
	/**
	 * @return Total number of parameters.
	 */
	int getParameterCount();
	
	/**
	 * @return Index of current parameter.
	 * @see #getDataSourceParameters(int)
	 */
	int getCurrentIndex();
	   
	/**
	 * @return specific datasource parameters.
	 */
	IDataSourceParameters getDataSourceParameters(int index);
	
	ReportDocument getReportDocument();

	/**
	 * Takes a document argument, named here as the read-write one, separate from the document
	 * getReportDocument returns.
	 */
	GlobalFormulaState.Snapshot getFormulaSnapshot(ReportDocument readWriteRD);
}
