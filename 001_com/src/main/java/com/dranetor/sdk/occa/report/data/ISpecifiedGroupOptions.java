package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents group options for
 * 'Specified order' type groups.
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface ISpecifiedGroupOptions extends com.dranetor.sdk.occa.report.data.IGroupOptions
{
    // properties

    /**
     * Gets the filters to apply in this group. The order of the filters in the collection determines
     * the order of the groups that are created.
     * <p>
     * Each filter must contain a single task item, and each task item must use the equality
     * operator (=) and have a valid group value. The filters in the collection are punched on
     * the report definition in the same order.
     */
    public Filters getSpecifiedValueFilters();

    /**
     * Sets the filters to apply in this group. The order of the filters in the collection determines
     * the order of the groups that are created.
     * <p>
     * Each filter must contain a single task item, and each task item must use the equality
     * operator (=) and have a valid group value. The filters in the collection are punched on
     * the report definition in the same order.
     */
    public void setSpecifiedValueFilters(Filters value);

    /**
     * Gets the value, if any, for the group name corresponding to group instances
     * that do not match any of the SpecifiedValueFilters.
     * <p>
     * This string must exactly match the group value used in one of the filters above.
     */
    public String getUnspecifiedValuesName();

    /**
     * Sets the value, if any, for the group name corresponding to group instances
     * that do not match any of the SpecifiedValueFilters.
     * <p>
     * This string must exactly match the group value used in one of the filters above.
     */
    public void setUnspecifiedValuesName(String value);

    /**
     * Gets the type of grouping for the group instances that do not match any of the SpecifiedValueFilters.
     */
    public UnspecifiedValuesType getUnspecifiedValuesType();

    /**
     * Sets the type of grouping for the group instances that do not match any of the SpecifiedValueFilters.
     */
    public void setUnspecifiedValuesType(UnspecifiedValuesType value);

}
