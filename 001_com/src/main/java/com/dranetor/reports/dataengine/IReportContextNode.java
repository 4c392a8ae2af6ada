package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;

/**
 * A node in a report's group hierarchy. It can reach its children by index, its parent, and an
 * ancestor by level, and it exposes its group path, display value and formula value.
 */
public interface IReportContextNode
    extends IContextNode
{
    String getGroupName() throws FieldFetchException;

    int getIndex() throws DataEngineException;

    StringValue getDisplayValue() throws FieldFetchException;

    int getCount() throws DataEngineException;

    int getLevel() throws DataEngineException;

    IReportContextNode getChild(int child) throws DataEngineException;

    IReportContextNode getAncestor(int level) throws DataEngineException;

    IReportContextNode getParent() throws DataEngineException;

    IHierarchyInfo getHierarchyInfo() throws DataEngineException;

    GroupPath getGroupPath();

    FormulaValue getFormulaValue() throws FieldFetchException;

    /** The number of child nodes of this node. */
    int getChildCount() throws DataEngineException;

    /** The record node at the given index under this node. */
    IReportContextNode getRecordNode(int index) throws DataEngineException;

    /** The index of the first record of this node. */
    int getFirstIndex() throws DataEngineException;

    /** The value of this node's group, unformatted; null at the root. */
    FormulaValue getGroupFormulaValue() throws FieldFetchException;

    /** The formatted value of this node's group. */
    StringValue getGroupValue() throws FieldFetchException;

    /** The path of group values from the root down to this node. */
    String getPath() throws FieldFetchException;
}
