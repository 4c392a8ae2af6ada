package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.BitVector;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.IReportDefinition;

import org.apache.log4j.Logger;

/**
 * Writes the group tree of a report data source to an archive, level by level.
 * The number of nodes written at each level can be limited, and the output can be
 * restricted to the part of the tree around a given root group.
 */

final class GroupTreeEncapsulator
{
    private static final Logger logger = Logger.getLogger(GroupTreeEncapsulator.class);

    /**
     * Caps the number of group area pairs written, and sets the fixed length of the node limit
     * array built in encapsulate. Levels beyond it are never written.
     */
    private static final int maxGroupAreaPairs = 25;

    private static final int encapsulationVersion = 13*100 + 60;

    /**
     * The report definition object.
     */
    private final IReportDefinition reportDefinition;

    private final ITslvOutputRecordArchive archive;
    private final IReportContextNode rootNode;

    private final GroupPath rootGroup;
    private final int rootIndex;
    private final int maxLevels;
    /**
     * Budget of nodes still allowed per group level in the current level pass, indexed by group
     * level minus one. -1 means unlimited and 0 means no more nodes.
     */
    private final int[] remainingNodes;
    /**
     * Starting limits, used to refill remainingNodes after each level pass, because every pass
     * shares and decrements the same array.
     */
    private final int[] originalNodeLimits;
    private final boolean flat;

    private GroupTreeEncapsulator(ReportDataContext dataSource,
                                  ITslvOutputRecordArchive archive,
                                  GroupPath rootGroup,
                                  int rootIndex,
                                  int maxLevels,
                                  int[] remainingNodes)
        throws DataEngineException
    {
        this.archive = archive;
        this.rootGroup = rootGroup;
        this.rootIndex = rootIndex;
        this.maxLevels = maxLevels;
        this.remainingNodes = remainingNodes;
        this.originalNodeLimits = new int[remainingNodes.length];
        // Copied rather than shared, because remainingNodes is counted down while writing and must
        // be restorable.
        System.arraycopy(remainingNodes, 0, this.originalNodeLimits, 0, remainingNodes.length);

        this.reportDefinition = dataSource.getReportDefinition();
        // Without the group tree option the tree is flat: the root count is written as 0 and no
        // levels are written.
        this.flat = ! this.reportDefinition.getReportOptions().getCreateGroupTree();
        this.rootNode = dataSource.getContextNode(GroupPath.ROOT_GROUP_PATH);
    }

    static void encapsulate(ReportDataContext dataSource,
                            ITslvOutputRecordArchive archive,
                            GroupPath rootGroup,
                            int rootIndex,
                            int maxLevels,
                            int[] nodeLimits)
        throws ArchiveException, DataEngineException
    {
        int[] adjustedNodeLimits = new int[maxGroupAreaPairs];
        for (int i = 0; i < maxGroupAreaPairs; i++) {
            // A missing or zero limit becomes -1 (unlimited), since the countdown only stops on
            // reaching 0. For example {0, 10, ...} becomes {-1, 10, ...}.
            adjustedNodeLimits[i] = (nodeLimits != null && nodeLimits[i] != 0) ? nodeLimits[i] : -1;
        }
        GroupTreeEncapsulator instance = new GroupTreeEncapsulator(dataSource, archive, rootGroup, rootIndex, maxLevels, adjustedNodeLimits);
        instance.encapsulateTree();
    }

    private void encapsulateTree()
        throws ArchiveException, DataEngineException
    {
        // GroupTree record
        this.archive.startRecord(400, GroupTreeEncapsulator.encapsulationVersion, 1);

        int nGroupAreaPairs = this.reportDefinition.getGroupCount();

        // Limit the number of group area pairs to the maximum allowed.
        assert nGroupAreaPairs < 32767: "Invalid number of group area pairs to encapsulate (" + nGroupAreaPairs + ").";
        // Pairs beyond the cap are left out of the count, the visibility bits and the level
        // records.
        if (nGroupAreaPairs > GroupTreeEncapsulator.maxGroupAreaPairs)
            nGroupAreaPairs = GroupTreeEncapsulator.maxGroupAreaPairs;

        this.archive.storeInt16Compressed(nGroupAreaPairs);  // maximum number of group levels

        // Group area pair i maps to bit i + 1. With three pairs and only the second hidden, the
        // vector is 1 | 2 | 8 = 11.
        int visibilityVector = BitVector.setBit(0, 0); // bit zero, which represents details, is always visible

        for (int i = 0; i < nGroupAreaPairs; i++) {
            if (this.reportDefinition.getGroupAreaPair(i).isVisible()) {
                visibilityVector = BitVector.setBit(visibilityVector, i + 1);
            }
        }

        this.archive.storeInt32(visibilityVector);  // the group level visibility bit vector
        // Now write the root node data (which is really just the top-level count)
        int rootCount = 0;
        // A flat tree or a missing root node writes a root count of 0.
        if ((! this.flat) && (this.rootNode != null)) {
            rootCount = this.rootNode.getChildCount();
        }
        assert rootCount >= 0 : "Root node's children must be >= 0";
        this.archive.storeInt32Compressed(rootCount);
        this.archive.endRecord();  // this ends the GROUP_TREE record

        // Encapsulate all levels
        int nRecords = 0;
        if (this.rootNode != null) {
            nRecords = this.rootNode.getCount();
        }
        assert nRecords >= 0 : "Number of records for the root node must be >= 0";
        if (logger.isDebugEnabled()) {
            logger.debug("Encapsulating Totaller: maxNNodes = " + this.remainingNodes + " nGroupAreaPairs = " + nGroupAreaPairs + " nRecords = " + nRecords);
            // Note
            // if visibilityVector = 21, then (1<<0) | (1<<2) | (1<<4) = 1 | 4 | 16,
            //  so levels 0, 2 and 4 would have their visibility set to true
            for (int i = 1; i <= nGroupAreaPairs; i++) {
                if (BitVector.isBitSet(visibilityVector, i)) {
                    logger.debug("    level " + i + " is visible");
                }
                else {
                    logger.debug("    level " + i + " is not visible");
                }
            }
        }
        // Level records are only written for a non-flat tree whose root reports a positive level.
        if ((! this.flat) &&  (nRecords > 0)) {
            this.encapsulateLevels(nGroupAreaPairs);
        }

        // The end-of-group-tree record is always written, even when no levels were written
        this.archive.startRecord(0, GroupTreeEncapsulator.encapsulationVersion, 0);
        this.archive.endRecord();
    }

    private void encapsulateLevels(final int nGroupAreaPairs)
        throws ArchiveException, DataEngineException
    {
        int levels = nGroupAreaPairs;
        // A non-zero maxLevels with a root group stops that many levels below the root group. For
        // example, root group level 2, maxLevels 1 and 5 pairs write levels 1 to 3.
        if ((this.maxLevels != 0) && (this.rootGroup != null) && (this.maxLevels + this.rootGroup.getGroupLevel() < levels)) {
            levels = this.maxLevels + this.rootGroup.getGroupLevel();
        }
        for (int level = 1; level <= levels; level++) {
            if (logger.isDebugEnabled()) {
                logger.debug("    encapsulating level " + level);
            }
            // Write the group level information

            // the group level with nodes in between
            this.archive.startRecord(402, GroupTreeEncapsulator.encapsulationVersion, 1);
            this.archive.storeInt16Compressed(level); // the group level

            // The flags for this level, only one flag, to tell whether we are in an
            // hierarchical group or not.
            // In a hierarchical group intermediate records must be shown.
            int flags = 0;
            // Levels are 1-based, and group area pairs are 0-based.
            if (this.reportDefinition.getGroupAreaPair(level - 1).getGroupOptions().isGroupHierarchically()) {
                // Want to show all group levels for hierarchical fields.
                flags = BitVector.setBit(flags, 1);
            }
            this.archive.storeInt8u(flags);

            this.archive.endRecord();  // end of a group level
            // Now write the "number of records" value for each node at this level.
            this.encapsulateNodes(level, this.rootNode);
            // Now that we are done with this level, push back the remaining values to the initial values for the next call
            for (int i = 0; i < level; i++) {
                if ((this.originalNodeLimits != null) && (this.originalNodeLimits[i] != 0)) {
                    this.remainingNodes[i] = this.originalNodeLimits[i];
                }
                else {
                    this.remainingNodes[i] = -1;
                }
            }
            // Write the EndRecord command for this group level
            this.archive.startRecord(403, GroupTreeEncapsulator.encapsulationVersion, 0);
            this.archive.endRecord();  // end of a group area pair
        }
    }

    private void encapsulateNodes(final int level, final IReportContextNode node)
        throws ArchiveException, DataEngineException
    {
        assert node != null : "Context node should never be null.";

        final int childGroupLevel = node.getGroupPath().getGroupLevel() + 1;  // the group level of this set of nodes
        final int count = node.getChildCount();
        assert count >= 0 : "Context node " + node.getGroupPath() + " has " + count + " children.";
        // Returns without writing when the children are deeper than the target level, when the
        // budget for their level is used up, or when there are no children.
        if ((childGroupLevel > level) ||          // Child level exceeds the specified level, don't bother
            (this.remainingNodes[childGroupLevel - 1] == 0) ||  // no more nodes left for this level
            (count <= 0)) {                   // No children to deal with, nothing to do
            return;
        }
        int index = 0;                    // the first child to save
        int rootLevel = 0;

        if (this.rootGroup != null) {
            rootLevel = this.rootGroup.getGroupLevel();
        }
        // At the first level below the root group, or at level 1 when there is no root group, the
        // walk starts at rootIndex.
        if (childGroupLevel == rootLevel + 1) {

            // If the search for nodes is constricted to a certain index at a given level
            // then use the given rootIndex at that level
            index = this.rootIndex;
        }

        // Exclusive end bound. On levels above the root group it is narrowed to the path child, or
        // to a hierarchy subtree.
        int lastChildIndex = count;  // the last child to save

        // See if this is an immediate child of the caller's root node
        if ((this.rootGroup != null) && (rootLevel != 0) && (childGroupLevel <= rootLevel)) {
            // Use rootGroup values to know where to start
            assert this.rootGroup.getGroupIndex(childGroupLevel) < count: "The rootGroup.index(groupLevel) is " + this.rootGroup.getGroupIndex(childGroupLevel) + ", but there are " + count + " children.";

            // Special case when we are on the deepest level and the node count for it is limited (not -1):
            // write the nodes around the current one (which is in rootGroup) without exceeding the limit.
            // Otherwise only the path to the root group is written for this level.
            if ((childGroupLevel == level) && (this.remainingNodes[childGroupLevel - 1] != -1)) {
                // Special case
                // adjust index so that the chunk written is centered on the root group index
                if ((count - this.rootGroup.getGroupIndex(childGroupLevel)) < (this.remainingNodes[childGroupLevel - 1] / 2)) {
                    // if (rootIndex near the end)
                    index = Math.max(0, count - this.remainingNodes[childGroupLevel - 1]);
                }
                else {
                    // If the root group is not near the end, start half a limit before its index,
                    // or keep 0 when that is too close to the start. With a limit of 10 and 100
                    // children: index 20 starts at 15, index 97 starts at 90, and index 3 starts
                    // at 0.
                    if ((this.remainingNodes[childGroupLevel - 1] / 2) < this.rootGroup.getGroupIndex(childGroupLevel)) {
                        // if (rootIndex is sufficiently far from the beginning)
                        index = this.rootGroup.getGroupIndex(childGroupLevel) - (this.remainingNodes[childGroupLevel - 1] / 2);
                    }
                }
            }
            else {
                // Path only: exactly one child, the one on the root group's path.
                index = this.rootGroup.getGroupIndex(childGroupLevel);
                lastChildIndex = index + 1;

                // Special case
                // for hierarchical groups the number of records to be stored is extended
                // by the hierarchy information of the node.
                if ((childGroupLevel == level) && this.reportDefinition.getGroupAreaPair(childGroupLevel - 1).getGroupOptions().isGroupHierarchically()) {
                    IReportContextNode nd = node.getChild(index);
                    IHierarchyInfo hInfo = nd.getHierarchyInfo();
                    // At the target level of a hierarchical group, the descendants that follow
                    // the path child are written too (HierarchyInfo answers the descendant count
                    // in getFirstIndex).
                    lastChildIndex += hInfo.getFirstIndex();
                }
            }
        }
        // Ok, make sure that index is ok.
        assert index < node.getChildCount(): "The starting child index = " + index + ", but there are " + node.getChildCount() + " children.";

        // Iterate on this node, looking at each child
        for (int i = index; i < lastChildIndex && this.remainingNodes[childGroupLevel - 1] != 0; i++) {
            final IReportContextNode child = node.getChild(i);  // get a child node
            assert child != null;
            // Only children at the target level are written. Shallower children are only searched
            // through.
            if (childGroupLevel == level) {
                // Level matches desired level: write out the current node-count of the current child and skip to next
                this.encapsulateNode(child);
            }
            else {
                // Level mismatch: recurse for possibility that deeper level matches
                this.encapsulateNodes(level, child);
            }
            // Every visited child, whether written or only searched, uses one unit of its own
            // level's budget. So limits on shallower levels also cap how many branches deeper
            // passes search.
            this.remainingNodes[childGroupLevel - 1]--;
            if (this.remainingNodes[childGroupLevel - 1] == 0) {
                // No more nodes are allowed at this level
                break;
            }
        }
    }

    private void encapsulateNode(final IReportContextNode node)
        throws ArchiveException, DataEngineException
    {
        assert node != null;
        final GroupPath gp = node.getGroupPath();

        // Encapsulate the node and write it out
        this.archive.startRecord(401, GroupTreeEncapsulator.encapsulationVersion, 4);
        final int gl = gp.getGroupLevel();
        this.archive.storeInt16Compressed(gl);
        // The display value, empty if there is none
        StringValue displayValue = node.getDisplayValue();
        // A missing display value is written as an empty string, which keeps the field order
        // fixed.
        this.archive.storeString((displayValue == null) ? "" : displayValue.getString());
        if (logger.isDebugEnabled()) {
            logger.debug("Encapsulating node " + displayValue + ", gl = " + gl);
        }
        // One path index is written per level, from 1 to gl, so the record length depends on the
        // node's depth.
        for (int i = 1; i <= gl; i++) {
            this.archive.storeInt32Compressed(gp.getGroupIndex(i));  // the group path (index)
        }
        this.archive.storeInt32Compressed(node.getChildCount());  // the number of children parented by this node
        // Now store the hierarchical info (for groups using hierarchical grouping)
        IHierarchyInfo hInfo = node.getHierarchyInfo();
        // Negative hierarchy levels are written as 0.
        this.archive.storeInt16Compressed(((hInfo.getLevel() > 0) ? hInfo.getLevel() : 0));  // the hierarchical level
        this.archive.storeInt32Compressed(node.getFirstIndex());  // the index of this record inside its parent
        this.archive.endRecord();  // end of this node
    }
}
