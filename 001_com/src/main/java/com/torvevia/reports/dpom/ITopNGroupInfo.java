package com.torvevia.reports.dpom;

/**
 * Public interface to define "Top N" or "Bottom N" group options.
 *
 */
public interface ITopNGroupInfo
{
	/**
	 * Whether the "Top N" or "Bottom N" option is based on the number of groups or a
	 * percentage of the total.
	 * @return <code>true</code> if the option uses a percentage
	 */
	boolean isPercent();

	/**
	 * Whether ties are included in the "Top N" or "Bottom N" selection.
	 */
	boolean isTieIncluded();

	/**
	 * Whether the "Top N" or "Bottom N" option is for the top or bottom "N" groups.
	 * @return <code>true</code> if the option specifies "Bottom N"
	 */
	boolean isBottom();

	/**
	 * Returns the value for the ranking option used.
	 * @return the value used for the option
	 */
	double getValue();

	/**
	 * Returns a label describing the option.
	 * @return the label
	 */
	String getLabel();

	/**
	 * Returns the number of items which will be included in the top/bottom expression.
	 */
	int getCount();

	/**
	 * Whether the groups outside the top N are dropped rather than kept as "others"; not by default.
	 */
	default boolean isDiscardOthers()
	{
		return false;
	}
}
