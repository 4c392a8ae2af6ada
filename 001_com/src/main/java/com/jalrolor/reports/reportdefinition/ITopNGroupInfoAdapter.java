package com.jalrolor.reports.reportdefinition;

/**
 * This interface allows changing the Top N group information
 * on the field.
 *
 */
public interface ITopNGroupInfoAdapter extends ITopNGroupInfo
{

	/**
	 * Allows changing the value.
	 * @param order
	 */
	public void setSortOrder(int order);

	/**
	 * allows changing the value.
	 * @param percent
	 */
	public void setPercent(double percent);

	public void setIncludeOthers(boolean includeOthers);

	public void setAll(boolean all);

	/**
	 * Other option label
	 */
	public void setOthersLabel(String label);

	/**
	 * The formula description is set here, while ITopNGroupInfo exposes only a conditional sort
	 * field through getSortField, not a description.
	 */
	public void setFormulaDescription(FormulaDescription formulaDesc);

	public void setPercentMode(boolean cb);

}
