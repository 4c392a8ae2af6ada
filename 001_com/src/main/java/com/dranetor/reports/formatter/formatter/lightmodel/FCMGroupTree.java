/*
 * Exposes the report's group hierarchy through a fetch context node. create returns a real tree
 * only when the report options ask for one. Lookups turn the report context node for a group path
 * into a GroupTreeNode wrapper.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTreeNode;

/**
 * Provides a method for retrieving group tree nodes.
 */
public class FCMGroupTree implements IFCMGroupTree
{

    private final IFetchContextNode node;

    /**
     * Retrieves an IFCMGroupTree instance, or an empty group tree if the
     * report's options do not enable it.
     */
    public static IFCMGroupTree create(IFetchContextNode node)
    {
        // The node, its view info, report definition and options are dereferenced in a chain, so
        // all must be non-null.
        if (node.getViewInfo().getReportDefinition().getReportOptions().getCreateGroupTree())
        {
            return new FCMGroupTree(node);
        }
        else
        {
            return new EmptyGroupTree();
        }
    }

    private FCMGroupTree(IFetchContextNode node)
    {
        assert(null != node);

        this.node = node;
    }

    /**
     * The local node shadows the field, so this.node is the fetch node. A DataEngineException is
     * rethrown unchecked as IllegalStateException, a missing context node gives null, and each hit
     * wraps a new GroupTreeNode.
     */
    public IFCMGroupTreeNode findGroupTreeNode(GroupPath fieldID)
    {
        IReportContextNode node = null;
        try
        {
            node = this.node.getReportContextNode(fieldID);
        }
        catch (DataEngineException ex)
        {
            throw new IllegalStateException(ex);
        }

        if (null == node)
        {
            return null;
        }

        return new GroupTreeNode(node, this.node);
    }

    /**
     * Same lookup as findGroupTreeNode, fixed to the root group path.
     */
    public IFCMGroupTreeNode getRootNode()
    {
        IReportContextNode node = null;
        try
        {
            node = this.node.getReportContextNode(GroupPath.ROOT_GROUP_PATH);
        }
        catch (DataEngineException ex)
        {
            throw new IllegalStateException(ex);
        }

        if (null == node)
        {
            return null;
        }

        return new GroupTreeNode(node, this.node);
    }

}
