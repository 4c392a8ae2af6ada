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

	// Some implementations name the values above in their own words; each such name stands for
	// the member it returns.

	/** Same as getCount. */
	public default int getIndividualGroups()
	{
		return getCount();
	}

	/** The count a new copy starts from: the count. */
	public default int getDefaultTopN()
	{
		return getCount();
	}

	/** Same as getPercent. */
	public default double getTopPercentage()
	{
		return getPercent();
	}

	/** The percentage a new copy starts from: the percentage. */
	public default double getDefaultTopPercentage()
	{
		return getPercent();
	}

	/** The groups outside the top N are dropped instead of going to "Others". */
	public default boolean isDiscardOtherGroups()
	{
		return !isIncludeOthers();
	}

	/** Tied values count as one place; off unless the implementation keeps it. */
	public default boolean isWithTies()
	{
		return false;
	}

	/** Same as getOthersLabel. */
	public default String getOthersName()
	{
		return getOthersLabel();
	}

	/** Same as isPercentMode. */
	public default boolean isTopNValueIsPercentage()
	{
		return isPercentMode();
	}
}
