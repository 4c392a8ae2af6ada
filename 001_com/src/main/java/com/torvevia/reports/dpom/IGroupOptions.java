package com.torvevia.reports.dpom;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.enums.SortDirection;

/**
 *
 * Public interface describing the options of a group.
 *
 */
public interface IGroupOptions
{
    IField getConditionField();

    IGroupNameField getGroupNameField();

    IFormulaField getFormulaField();

    /**
     * Returns a raw int whose bit meanings are not defined by this interface.
     */
    int getFlags();

    SortDirection getSortDirection();

    ValueRangeList getValueRanges();

    boolean isKeepEmpty();

    /**
     * isAscending and getSortDirection are separate accessors for the group's ordering.
     */
    boolean isAscending();

    ITopNGroupInfo getTopNInfo();

    /**
     * Returns whether Top-N/Bottom-N filtering should be applied.
     */
    boolean isTopNEnabled();

    IField getSortField();

    IField getOrderField();

    IField getDistinctField();

    IField getHierarchyField();

    String getDescription();

    /**
     * The group condition code (how condition values fall into groups); by default the raw flags.
     */
    default int getGroupCondition()
    {
        return getFlags();
    }

    /**
     * The optional second condition field; none by default.
     */
    default IField getSecondConditionField()
    {
        return null;
    }

    /**
     * Whether a specified order names its groups; not by default.
     */
    default boolean isNamedOrder()
    {
        return false;
    }

    /**
     * Whether a specified order is given through value ranges.
     */
    default boolean isSpecifiedOrderFlag()
    {
        return getValueRanges() != null;
    }

    /**
     * Whether the group is grouped hierarchically; not by default.
     */
    default boolean isGroupHierarchically()
    {
        return false;
    }

    /**
     * The field holding the hierarchy parent key; none by default.
     */
    default IField getParentField()
    {
        return null;
    }

    /**
     * The field holding the hierarchy key of each instance; none by default.
     */
    default IField getInstanceField()
    {
        return null;
    }
}
