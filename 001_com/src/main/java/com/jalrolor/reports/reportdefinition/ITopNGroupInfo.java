package com.jalrolor.reports.reportdefinition;

/**
 * This interface provides access to information about Top N group information
 * on the field.
 *
 */
public interface ITopNGroupInfo
{
	/**
	 * Returns the number of values for Top N count in the group.
	 */
	public int getCount();

	/**
	 * Returns the percent value for the Top N percent in the group.
	 */
	public double getPercent();

	/**
	 * Returns if remaining non-Top or bottom N values are included
	 * into "Others" group.
	 */
	public boolean isIncludeOthers();

	/**
	 * Returns if "all" values are considered for Top or bottom N.
	 */
	public boolean isAll();

	/**
	 * Other option label
	 */
	public String getOthersLabel();

	/**
	 * Returns a conditional group sort field that is applicable for this group.
	 */
	public ConditionalGroupSortFormulaFieldDefinition getSortField();

	/**
	 * Percent mode can be set only through ITopNGroupInfoAdapter, while setCount and setThreshold
	 * below already belong to this interface.
	 */
	public boolean isPercentMode();

	/**
	 * Returns the sort order for Top N.
	 */
	public int getSortOrder();

	/**
	 * Top n threshold
	 */
	public double getThreshold();

	/**
	 * update current count within group
	 * @param count
	 */
	public void setCount(int count);

	/**
	 * update current threshold field
	 */
	public void setThreshold(double threshold);

}
