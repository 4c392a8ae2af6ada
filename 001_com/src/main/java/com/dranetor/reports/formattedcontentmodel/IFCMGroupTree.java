/*
 * A tree of report groups, offering its root node and lookup of a node by group path.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.GroupPath;

public interface IFCMGroupTree
{
    public abstract IFCMGroupTreeNode findGroupTreeNode(GroupPath groupPath);

    public abstract IFCMGroupTreeNode getRootNode();
}
