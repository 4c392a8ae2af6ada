package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * This is the definition of the mutable object that represents group options.
 * <p/>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface IGroupOptions extends IClone
{

    // methods

    /**
     * Gets the condition formulas defining the object group. This property
     * returns null for non specified grouping.
     * <p>
     * For some of the grouping types, not all conditions are used.
     * This method will add unused columns for those conditions, so that the developer
     * may deal with all the conditions in the same way regardless of the type
     * of grouping.
     */
    public GroupOptionsConditionFormulas getConditionFormulas();

    /**
     * Sets the condition formulas defining the object group. This property
     * returns null for non specified grouping.
     * <p>
     * For some of the grouping types, not all conditions are used.
     * This method will add unused columns for those conditions, so that the developer
     * may deal with all the conditions in the same way regardless of the type
     * of grouping.
     */
    public void setConditionFormulas(GroupOptionsConditionFormulas value);

    /**
     * Gets whether the group is sorted hierarchically or not.
     */
    public boolean isSortedHierarchically();

    /**
     * Gets the options for hierarchical sorting.
     */
    public IHierarchicalOptions getHierarchicalOptions();

    /**
     * Sets the options for hierarchical sorting.
     */
    public void setHierarchicalOptions(IHierarchicalOptions value);
}
