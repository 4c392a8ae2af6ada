/*
 * Declares cloneable group options: condition formulas and hierarchical options, both writable,
 * plus a read-only isSortedHierarchically flag. The boolean and date group options extend this
 * with their own conditions.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IGroupOptions extends IClone {

    GroupOptionsConditionFormulas getConditionFormulas() ;

    void setConditionFormulas(GroupOptionsConditionFormulas conditionFormulas) ;

    /**
     * @return <code>true</code> if the group is sorted hierarchically.
     */
    boolean isSortedHierarchically();

    IHierarchicalOptions getHierarchicalOptions();

    void setHierarchicalOptions(IHierarchicalOptions hierarchicalOptions);

}
