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
}
