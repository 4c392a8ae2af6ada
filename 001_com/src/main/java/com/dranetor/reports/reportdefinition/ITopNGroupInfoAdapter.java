/*
 * Extends the Top N group info with setters for group limit, default percentage, how others are
 * handled, sort direction, and the formula's name and description.
 */
package com.dranetor.reports.reportdefinition;

public interface ITopNGroupInfoAdapter extends ITopNGroupInfo
{
	public void setGroupLimit(int limit);

	public void setDefaultTopPercentage(double percent);

	public void setIncludeOthers(boolean includeOthers);

	public void setAscending(boolean ascending);

	public void setFormulaName(String formulaname);

	public void setFormulaDescription(FormulaDescription formulaName);

	public void setSuppressOthers(boolean suppressOthers);
}
