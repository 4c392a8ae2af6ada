/*
 * Wraps one totaller node as both a tree node and its own group info, so getGroupInfo hands back
 * this same object. The child count, level in hierarchy and children in hierarchy come from the
 * node's getLevel, getHAlign and getVAlign values. Each child is a new adapter over withIndent(i).
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTreeNode;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Adapts a totaller group node to the group tree node and group info
 * interfaces
 */

public class GroupTreeNodeAdapter implements IFCMGroupTreeNode, IFCMGroupInfo
{

    final CellFormat groupNode;

    public GroupTreeNodeAdapter(CellFormat c)
    {
        this.groupNode = c;
    }

    public int getNChildren()
    {
        return this.groupNode.getLevel();
    }

    public IFCMGroupTreeNode getNthChildNode(int i)
    {
        // Makes a new adapter on each call; the index is not checked against getNChildren here.
        return new GroupTreeNodeAdapter(this.groupNode.withIndent(i));
    }

    public IFCMGroupInfo getGroupInfo()
    {
        return this;
    }

    public int getGroupLevel()
    {
        return this.groupNode.getFont().getGroupLevel();
    }

    public String getGroupName()
    {
        String r = null;
        try
        {
            // A TotallerException is swallowed and leaves the name as null.
            r = this.groupNode.getTextValue();
        }
        catch (TotallerException e)
        {
            // no name available
        }
        return r;
    }

    public int[] getGroupPath()
    {
        return this.groupNode.getFont().getGroupPath();
    }

    public String getGroupNamePath()
    {
        // The group name path is always null for these nodes.
        return null;
    }

    /**
     * @see IFCMGroupInfo#getLevelInHierarchy
     */

    public int getLevelInHierarchy()
    {
        return this.groupNode.getHAlign();
    }

    /**
     * @see IFCMGroupInfo#getNChildrenInHierarchy
     */

    public int getNChildrenInHierarchy()
    {
        return this.groupNode.getVAlign();
    }

}
