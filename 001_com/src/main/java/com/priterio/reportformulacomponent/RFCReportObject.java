package com.priterio.reportformulacomponent;

/**
 * The interface representing the subset of the ReportObject properties needed by the RFC.
 */
public interface RFCReportObject 
{
	/**
	 * Returns whether the object is visible.
	 * @return whether the object is visible.
	 */
	public boolean  isVisible();

	/**
	 * Returns the grid object of the object
	 * @return the grid object of the object
	 */
	public RFCGridObject getGridObject();
}
