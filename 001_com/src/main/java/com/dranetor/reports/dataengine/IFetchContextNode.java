package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;

/**
 * Gives the context (group) nodes of a report view by group path, and the view they belong to.
 */
public interface IFetchContextNode
{
    IReportViewInfo getViewInfo();

    IReportContextNode getContextNode(GroupPath groupPath) throws DataEngineException;

    /**
     * The context node of a record: the node at the group level that holds the record with the
     * given print-time number, and the child index within it.
     */
    IReportContextNode findNode(int groupLevel, int recordNumber, int childIndex) throws DataEngineException;

    default IReportContextNode getGroupNode(GroupPath groupPath) throws DataEngineException
    {
        return getContextNode(groupPath);
    }

    default IReportContextNode getReportContextNode(GroupPath groupPath) throws DataEngineException
    {
        return getContextNode(groupPath);
    }

    default IReportContextNode fetchContextNode(GroupPath groupPath) throws DataEngineException
    {
        return getContextNode(groupPath);
    }
}
