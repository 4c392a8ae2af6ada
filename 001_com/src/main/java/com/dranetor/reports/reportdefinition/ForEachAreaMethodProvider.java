package com.dranetor.reports.reportdefinition;

/**
 * Callback applied to one Area at a time, with caller-supplied localData.
 */
public interface ForEachAreaMethodProvider
{

	/** Apply this method to the given Area. */
	public boolean apply(Area a, Object localData);
}
