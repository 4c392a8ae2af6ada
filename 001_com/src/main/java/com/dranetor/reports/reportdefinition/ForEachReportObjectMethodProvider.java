package com.dranetor.reports.reportdefinition;

/**
 * Callback applied to one ReportObject at a time, with caller-supplied localData.
 */
public interface ForEachReportObjectMethodProvider
{

	/**
	 * Apply this method to the given ReportObject.
	 */
	public boolean apply(ReportObject ro, Object localData);
}
