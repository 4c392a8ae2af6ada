package com.dranetor.reports.reportdefinition;

/**
 * Callback applied to one Section at a time, with caller-supplied localData.
 */
public interface ForEachSectionMethodProvider
{

	/**
	 * Apply this method to the given Section.
	 */
	public boolean apply(Section s, Object localData);
}
