package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents group sort options
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface ITopNSort extends ISort
{
    // properties

    /**
     * Is true if groups in the report; that are below the top or bottom N groups are discarded
     * (i.e., no record data for those groups is read from the database). Otherwise, if false,
     * all groups in the report for the last, or <none</span> group specified by the GroupIndex
     * property are read from the database.
     */
    public boolean getDiscardOthers();

    /**
     * Sets whether groups below the top or bottom N groups are discarded.
     */
    public void setDiscardOthers(boolean value);

    /**
     * Gets the specific N number of groups for the condition result set.
     */
    public int getNIndividualGroups();

    /**
     * Sets the specific N number of groups for the condition result set.
     */
    public void setNIndividualGroups(int value);

    /**
     * Gets the percentage of groups of the total number of groups for the condition result set.
     * The value of the percentage can range from 0.0-100.0. If 0, then no groups will appear in
     * the result set; if 100, all groups will appear. Otherwise the specified percentage of groups
     * will appear in the result set.
     */
    public double getPercentageValue();

    /**
     * Sets the percentage of groups of the total number of groups for the condition result set.
     * The value of the percentage can range from 0.0-100.0. If 0, then no groups will appear in
     * the result set; if 100, all groups will appear. Otherwise the specified percentage of groups
     * will appear in the result set.
     */
    public void setPercentageValue(double value);

    /**
     * Gets the name for the group name field of the group of not in top/bottom N groups.
     */
    public String getNotInTopBottomName();

    /**
     * Sets the name for the group name field of the group of not in top/bottom N groups.
     */
    public void setNotInTopBottomName(String value);

    /**
     * Gets all the condition formulas in the TopN grouping object.
     */
    public com.dranetor.sdk.occa.report.data.TopNConditionFormulas getConditionFormulas();

    /**
     * Sets all the condition formulas in the TopN grouping object.
     */
    public void setConditionFormulas(com.dranetor.sdk.occa.report.data.TopNConditionFormulas value);

    /**
     * Gets whether to include any ties at the top or bottom of the group list.
     */
    public boolean getWithTies();

    /**
     * Sets whether to include any ties at the top or bottom of the group list.
     */
    public void setWithTies(boolean value);

}
