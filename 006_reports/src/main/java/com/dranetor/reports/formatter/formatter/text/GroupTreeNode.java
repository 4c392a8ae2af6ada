/*
 * Wraps a Totaller node as both a group tree node and its own group info, so getGroupInfo returns
 * this. Children are reached through Totaller.withIndex. The parent is found by dropping the last
 * entry of the level indexes and asking the data engine for the totaller at that shorter path.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.dataengine.IFetchTotallerNode;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTreeNode;
import com.dranetor.reports.totaller.Totaller;

class GroupTreeNode implements IFCMGroupTreeNode, IFCMGroupInfo
{
    private final Totaller node;
    /**
     * Used only to look up parent nodes; it is passed on to every child and parent built from this
     * node.
     */
    private final IFetchTotallerNode dataEngine;

    public GroupTreeNode(Totaller node, IFetchTotallerNode dataEngine)
    {
        this.node = node;
        this.dataEngine = dataEngine;
    }

    /**
     * The child count is read from the node's depth.
     */
    public int getNChildren()
    {
        return node.getDepth();
    }

    public IFCMGroupTreeNode getNthChildNode(int n)
    {
        return new GroupTreeNode(node.withIndex(n), dataEngine);
    }

    public IFCMGroupInfo getGroupInfo()
    {
        return this;
    }

    public int getGroupLevel()
    {
        return node.getAlignment().getGroupLevel();
    }

    public int[] getGroupPath()
    {
        return node.getAlignment().getPath();
    }

    public String getGroupName() throws CrystalException
    {
        return node.getTitle();
    }

    public int getLevelInHierarchy()
    {
        return node.getCount();
    }

    public int getNChildrenInHierarchy()
    {
        return node.getIndex();
    }

    public String getGroupNamePath() throws CrystalException
    {
        return node.getTitle();
    }

    /**
     * Returns null when the node has no group path or its level indexes are empty. For level
     * indexes [2, 0, 5] the parent path is [2, 0]. A single entry gives an empty parent path,
     * which is still looked up.
     */
    public IFCMGroupTreeNode getParentNode() throws CrystalException
    {
        GroupPath val = node.getAlignment();

        if (null == val)
        {
            return null;
        }

        int[] groupPath = val.getLevelIndexes();

        if (groupPath.length == 0)
        {
            return null;
        }

        // get path to parent
        int[] parentPath = new int[groupPath.length - 1];
        System.arraycopy(groupPath, 0, parentPath, 0, parentPath.length);

        // find grid for the path to the parent
        GroupPath value = new GroupPath(parentPath);
        Totaller parentNode = dataEngine.getTotallerNode(value);

        return new GroupTreeNode(parentNode, dataEngine);
    }
}
