/*
 * One node of the group tree, linking to its parent and children and carrying its group
 * information and depth in the hierarchy.
 */
package com.dranetor.reports.formattedcontentmodel;

import java.util.List;

public interface IFCMGroupTreeNode
{
    public abstract List<IFCMGroupTreeNode> getChildren();

    public abstract IFCMGroupTreeNode getParent();

    public abstract IFCMGroupInfo getGroupInfo();

    public abstract int getLevelInHierarchy();
}
