/*
 * Keeps a tree of report groups, where each node holds one ReportGroup in the inherited data field
 * and its children in the inherited subnodes list. findSubnode walks down by VisualGroupPath: at
 * each level it picks the child whose group ID equals the path's ID for that level, until the
 * node's level equals the path's level. insertSubnode descends the same way to the parent of the
 * target level. It then places the node by index, with visual subnodes first and hierarchical
 * children after them, and fills any gap with null entries. Lookups skip these null entries.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.ReportGroup;
import com.dranetor.Utilities.NodeContent;
import com.dranetor.Utilities.TreeNode;

public class GroupTreeNode extends TreeNode
{

    public GroupTreeNode(NodeContent nodeContent, ReportGroup reportGroup, NodeContent nodeContent1)
    {
        // The first NodeContent is passed twice to the superclass; getNodeContent returns it
        // through openContent.
        super(nodeContent, nodeContent, reportGroup, nodeContent1);
    }

    public NodeContent getNodeContent()
    {
        return openContent;
    }

    public ReportGroup getReportGroup()
    {
        return (ReportGroup)data;
    }

    public void setReportGroup(ReportGroup reportGroup)
    {
        data = reportGroup;
    }

    public int getGroupID()
    {
        return getReportGroup().getVisualGroupPath().getGroupID();
    }

    public int getNSubnodes()
    {
        return subnodes.size();
    }

    public GroupTreeNode getNthSubnode(int i)
    {
        return (GroupTreeNode)subnodes.get(i);
    }

    public GroupTreeNode findSubnode(ReportGroup reportGroup)
    {
        if (reportGroup == null)
        {
            return null;
        } else
        {
            return findSubnode(reportGroup.getVisualGroupPath());
        }
    }

    public GroupTreeNode findSubnode(ReportGroup.VisualGroupPath visualGroupPath)
    {
        if (visualGroupPath == null)
        {
            return null;
        }
        // Compares this node's level with the path's level. A path shallower than this node cannot
        // lie below it, an equal level means this node is the target, and a deeper path continues
        // with the child selected by the path's group ID at this level.
        int levelN = getReportGroup().getVisualGroupLevelN();
        if (levelN > visualGroupPath.getLevelN())
        {
            return null;
        }
        if (levelN == visualGroupPath.getLevelN())
        {
            return this;
        }
        int groupID = visualGroupPath.getGroupIDForLevel(levelN);
        GroupTreeNode groupTreeNode = findSubnodeByGroupID(groupID);
        if (groupTreeNode == null)
        {
            return null;
        } else
        {
            return groupTreeNode.findSubnode(visualGroupPath);
        }
    }

    /**
     * Linear search that skips null placeholder entries, which insertSubnode can leave in the
     * list.
     */
    private GroupTreeNode findSubnodeByGroupID(int groupID)
    {
        int nSubnodes = getNSubnodes();
        for (int i = 0; i < nSubnodes; i++)
        {
            GroupTreeNode groupTreeNode = getNthSubnode(i);
            if (groupTreeNode != null && groupTreeNode.getGroupID() == groupID)
            {
                return groupTreeNode;
            }
        }

        return null;
    }

    public void removeAllSubnodes()
    {
        subnodes.clear();
    }

    public GroupTreeNode insertSubnode(GroupTreeNode groupTreeNode, ReportGroup.VisualGroupPath visualGroupPath)
    {
        // Keeps recursing until this node is one level above the path's level. Each intermediate
        // node on the path must already exist, and the node returned is the direct parent that
        // received the insert.
        int levelN = getReportGroup().getVisualGroupLevelN();
        int groupID = visualGroupPath.getGroupIDForLevel(levelN);
        if (levelN < visualGroupPath.getLevelN() - 1)
        {
            return findSubnodeByGroupID(groupID).insertSubnode(groupTreeNode, visualGroupPath);
        }
        int nSubnodes = getNSubnodes();
        // subnodes up to and including the last visual subnode before the first hierarchical child
        int nVisualSubnodes = 0;
        // Null entries do not end the count. Counting stops at the first hierarchical child, so a
        // list of visual, null, visual, hierarchical gives 3.
        for (int i = 0; i < nSubnodes; i++)
        {
            GroupTreeNode subnode = getNthSubnode(i);
            if (subnode == null)
            {
                continue;
            }
            if (!ReportGroup.isHierarchicalChildN(subnode.getGroupID()))
            {
                nVisualSubnodes = i + 1;
                continue;
            }
            break;
        }

        int nHierarchicalSubnodes = nSubnodes - nVisualSubnodes;
        int insertIndex;
        int fillStart;
        // A visual subgroup goes to its own subgroup number, counted from index 0. A hierarchical
        // child goes after all visual subnodes, offset by its child number.
        if (ReportGroup.isVisualSubgroup(groupID))
        {
            insertIndex = ReportGroup.getVisualSubgroupN(groupID);
            fillStart = nVisualSubnodes;
        } else
        {
            insertIndex = nVisualSubnodes + ReportGroup.getHierarchicalChildN(groupID);
            fillStart = nVisualSubnodes + nHierarchicalSubnodes;
        }
        // Example: with 2 visual and 1 hierarchical subnode, hierarchical child 2 gives
        // insertIndex 4 and fillStart 3. insertSubnodeAt then receives null at indexes 3 and 4,
        // and setSubnodeAt places the node at index 4. When insertIndex is below fillStart, no
        // entry is added and the existing slot is replaced.
        for (int i = fillStart; i <= insertIndex; i++)
        {
            insertSubnodeAt(null, i);
        }

        setSubnodeAt(groupTreeNode, insertIndex);
        return this;
    }
}
