package com.dranetor.reports.reportdefinition;

/**
 * Adds a count, a percentage, a sort formula and two setters to the shared Top N group contract.
 */
public interface ITopNGroupInfo extends com.torvevia.reports.dpom.ITopNGroupInfo
{
	public int getTopNCount();

	public double getPercentage();

	@Override
	public boolean isTieIncluded();

	/**
	 * @return a FormulaFieldDefinition containing Top N conditional group sort information,
	 * or null if not found.
	 */
	public ConditionalGroupSortFormulaFieldDefinition getSortFormula();

	public void setTopPercentage(double percentage);

	public void setTopNCount(int topNCount);
}
