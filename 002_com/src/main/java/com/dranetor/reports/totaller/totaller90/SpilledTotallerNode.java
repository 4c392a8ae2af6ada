/*
 * Represents one group node in a tree of totals whose subtotallers are stored level by level in a
 * SpilledTotaller. A node is identified by its GroupPath, which gives its level, and by nodeN, its
 * index in that level's subtotaller list. Every move to a child, sibling, parent or neighbour
 * builds a new node object from record ranges. A node's first print-time record and its record
 * count select the covering slice of the next level down, and the parent's range bounds its
 * siblings. Child and sibling ranges are computed lazily and cached in fields, and new siblings
 * receive the cached sibling range. Summary values come from the totaller's summary manager;
 * merged groups are first resolved to their merged subtotaller.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IGroupingConditionValue;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.CrystalIndexOutOfBoundsException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

class SpilledTotallerNode extends TotallerNodeInternalBase {
    private final SpilledTotaller spilledTotaller;
    /**
     * Index into this level's subtotaller list; equals and hashCode combine it with the totaller
     * and the group path.
     */
    private final int nodeN;
    private final GroupPath groupPath;
    private final SpilledSubtotallerLevel level;
    private final SpilledSubtotaller spilledSubtotaller;
    /**
     * Sibling range cache as a half-open span of node indexes. Top-level nodes keep the defaults
     * of first 0 and count 1, because getSiblingRange fills these fields only for levels above
     * zero.
     */
    private boolean bValidSiblingRange = false;
    private int firstSiblingNodeN = 0;
    private int nSiblingNodes = 1;
    /**
     * Child range cache; nChildren stays 0 when no deeper level exists.
     */
    private boolean bValidChildrenRange = false;
    private int firstChildNodeN = 0;
    private int nChildren = 0;
    /**
     * Built once by getHierarchyInfo and reused afterwards.
     */
    private IHierarchyInfo hierarchyInfo = null;

    public SpilledTotallerNode(SpilledTotaller spilledTotaller, int nodeN, GroupPath groupPath) {
        this.spilledTotaller = spilledTotaller;
        this.nodeN = nodeN;
        this.groupPath = groupPath;
        // Must follow the groupPath assignment, because getGroupLevel reads groupPath.
        this.level = spilledTotaller.getNthSpilledSubtotallerLevel(getGroupLevel());
        SpilledSubtotaller nthSubtotallerTemp = this.level.getNthSubtotaller(nodeN);
        this.spilledSubtotaller = new SpilledSubtotaller(nthSubtotallerTemp);
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SpilledTotallerNode) {
            SpilledTotallerNode otherNode = (SpilledTotallerNode) obj;
            return this.spilledTotaller.equals(otherNode.spilledTotaller) && this.nodeN == otherNode.nodeN && this.groupPath.equals(otherNode.groupPath);
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Seeds with 17 and multiplies by 37 before folding in nodeN, the totaller hash and then
        // the path hash, using the same fields as equals. For nodeN 2 the first step gives 37*17+2
        // = 631.
        return (37 * ((37 * ((37 * 17) + this.nodeN)) + this.spilledTotaller.hashCode())) + this.groupPath.hashCode();
    }

    public boolean hasChildren() {
        // Only checks that a deeper level exists, not whether this node's records actually reach
        // any child subtotaller.
        return getGroupLevel() + 1 < this.spilledTotaller.getNSpilledSubtotallerLevels();
    }

    public int getNChildren() {
        if (!this.bValidChildrenRange) {
            getChildrenRange();
        }
        return this.nChildren;
    }

    public ITotallerNode getNthChildNode(int index) {
        // getNChildren also fills firstChildNodeN, which the child index below depends on. For
        // example, with the first child at 10 and index 2, the child is node 12.
        if (index >= getNChildren()) {
            throw new CrystalIndexOutOfBoundsException("JRC00004975");
        }
        GroupPath childGroupPath = this.groupPath.getChildGroupPath(index);
        return new SpilledTotallerNode(this.spilledTotaller, this.firstChildNodeN + index, childGroupPath);
    }

    public ITotallerNode getChildNode(int recordN) {
        int firstPrintTimeRecordN = getPrintTimeRecordN();
        // recordN must lie inside this node's print-time span. A node that starts at record 100
        // with 5 records accepts 100 through 104.
        if (recordN < firstPrintTimeRecordN || recordN > (firstPrintTimeRecordN + getNRecords()) - 1) {
            throw new CrystalIndexOutOfBoundsException("JRC00004976");
        }
        ITotallerNode childNode = null;
        int groupLevel = getGroupLevel();
        // Bottom-level nodes fall through and return null.
        if (groupLevel + 1 < this.spilledTotaller.getNSpilledSubtotallerLevels()) {
            SpilledSubtotallerLevel childLevel = this.spilledTotaller.getNthSpilledSubtotallerLevel(groupLevel + 1);
            int nodeN = childLevel.getSubtotallerIndex(recordN);
            if (!this.bValidChildrenRange) {
                getChildrenRange();
            }
            // The child's position among its siblings is its offset from the first child, and that
            // offset extends the group path.
            int siblingN = nodeN - this.firstChildNodeN;
            GroupPath siblingGroupPath = this.groupPath.getChildGroupPath(siblingN);
            childNode = new SpilledTotallerNode(this.spilledTotaller, nodeN, siblingGroupPath);
        }
        return childNode;
    }

    public boolean hasNextSiblingNode() {
        if (!this.bValidSiblingRange) {
            getSiblingRange();
        }
        // The next index must stay below first plus count, the end of the half-open sibling span.
        if (this.nodeN + 1 < this.firstSiblingNodeN + this.nSiblingNodes) {
            return true;
        }
        return false;
    }

    public ITotallerNode getNextSiblingNode() {
        ITotallerNode nextSiblingNode = null;
        if (!this.bValidSiblingRange) {
            getSiblingRange();
        }
        if (this.nodeN + 1 < this.firstSiblingNodeN + this.nSiblingNodes) {
            GroupPath siblingGroupPath = this.groupPath.getNextSiblingGroupPath();
            nextSiblingNode = new SpilledTotallerNode(this.spilledTotaller, this.nodeN + 1, siblingGroupPath);
            // getSiblingRange has always set the flag by this point, so the cached range is always
            // passed on and the new node skips the parent lookup.
            if (this.bValidSiblingRange) {
                ((SpilledTotallerNode) nextSiblingNode).setSiblingRange(this.firstSiblingNodeN, this.nSiblingNodes);
            }
        }
        return nextSiblingNode;
    }

    public ITotallerNode getPrevSiblingNode() {
        ITotallerNode prevSiblingNode = null;
        if (!this.bValidSiblingRange) {
            getSiblingRange();
        }
        if (this.nodeN > this.firstSiblingNodeN) {
            GroupPath siblingGroupPath = this.groupPath.getPrevSiblingGroupPath();
            prevSiblingNode = new SpilledTotallerNode(this.spilledTotaller, this.nodeN - 1, siblingGroupPath);
            if (this.bValidSiblingRange) {
                ((SpilledTotallerNode) prevSiblingNode).setSiblingRange(this.firstSiblingNodeN, this.nSiblingNodes);
            }
        }
        return prevSiblingNode;
    }

    public ITotallerNode getNextNode() {
        ITotallerNode nextNode = null;
        if (!this.bValidSiblingRange) {
            getSiblingRange();
        }
        // Inside the same parent it steps to the sibling. Otherwise the next node in this level
        // belongs to a different parent, so it is fetched by the record just past this node. A
        // node at record 100 with 5 records looks up record 105.
        if (this.nodeN + 1 < this.firstSiblingNodeN + this.nSiblingNodes) {
            nextNode = getNextSiblingNode();
        } else {
            int groupLevel = getGroupLevel();
            if (this.nodeN + 1 < this.level.getNSubtotallers()) {
                int nextRecordN = getPrintTimeRecordN() + getNRecords();
                nextNode = this.spilledTotaller.fetchTotallerNode(groupLevel, nextRecordN);
            }
        }
        return nextNode;
    }

    public ITotallerNode getPrevNode() {
        ITotallerNode prevNode = null;
        if (!this.bValidSiblingRange) {
            getSiblingRange();
        }
        // Mirrors getNextNode. Past the first sibling it fetches the node that holds the record
        // just before this node's first print-time record.
        if (this.nodeN > this.firstSiblingNodeN) {
            prevNode = getPrevSiblingNode();
        } else if (this.nodeN > 0) {
            int prevRecordN = getPrintTimeRecordN() - 1;
            prevNode = this.spilledTotaller.fetchTotallerNode(getGroupLevel(), prevRecordN);
        }
        return prevNode;
    }

    public ITotallerNode getParentNode() {
        ITotallerNode parentNode = null;
        // Top-level nodes have no parent and get null.
        if (getGroupLevel() > 0) {
            GroupPath parentGroupPath = this.groupPath.getParentGroupPath();
            try {
                parentNode = this.spilledTotaller.fetchTotallerNode(parentGroupPath);
            } catch (TotallerException e) {
                // The checked TotallerException is wrapped, because this method declares none.
                throw new RuntimeException(e);
            }
        }
        return parentNode;
    }

    public int getNRecords() {
        return this.spilledSubtotaller.getNRecords();
    }

    public int getSortOrderRecordN() {
        // A merged group takes its sort-order record from the merged subtotaller that the level
        // finds for this node's print-time record.
        if (this.spilledSubtotaller.isMergedGroup()) {
            SpilledSubtotaller mergedSubtotaller = this.level.getMergedSubtotaller(this.spilledSubtotaller, this.spilledSubtotaller.getPrintTimeRecordN());
            return mergedSubtotaller.getFirstRecordN();
        }
        return this.spilledSubtotaller.getFirstRecordN();
    }

    public int getPrintTimeRecordN() {
        return this.spilledSubtotaller.getPrintTimeRecordN();
    }

    public int getNSortOrderRecordRanges() {
        // For a merged group, firstRecordN and summaryOffset bound an inclusive run of merged
        // subtotallers. Values 3 and 5 give 3 ranges; a group that is not merged always has 1.
        if (this.spilledSubtotaller.isMergedGroup()) {
            int firstRecordN = this.spilledSubtotaller.getFirstRecordN();
            int summaryOffset = this.spilledSubtotaller.getSummaryOffset();
            CrystalAssert.ASSERT(firstRecordN < this.level.getNMergedSubtotallers());
            CrystalAssert.ASSERT(summaryOffset < this.level.getNMergedSubtotallers());
            CrystalAssert.ASSERT(firstRecordN <= summaryOffset);
            return (summaryOffset - firstRecordN) + 1;
        }
        return 1;
    }

    public int getFirstRecordNumberInRange(int range) {
        CrystalAssert.ASSERT(this.spilledSubtotaller.isMergedGroup());
        int firstRecordN = this.spilledSubtotaller.getFirstRecordN();
        CrystalAssert.ASSERT(range <= this.spilledSubtotaller.getSummaryOffset() - firstRecordN);
        // Range 0 maps to merged subtotaller firstRecordN. The largest allowed range is
        // summaryOffset minus firstRecordN.
        return this.level.getNthMergedSubtotaller(firstRecordN + range).getFirstRecordN();
    }

    public int getNRecordsInRange(int range) {
        CrystalAssert.ASSERT(this.spilledSubtotaller.isMergedGroup());
        int firstRecordN = this.spilledSubtotaller.getFirstRecordN();
        CrystalAssert.ASSERT(range <= this.spilledSubtotaller.getSummaryOffset() - firstRecordN);
        return this.level.getNthMergedSubtotaller(firstRecordN + range).getNRecords();
    }

    public int getGroupLevel() {
        return this.groupPath.getGroupLevel();
    }

    public GroupPath fetchGroupPath() {
        return this.groupPath;
    }

    public boolean isOthersGroup() {
        return this.spilledSubtotaller.isOthersGroup();
    }

    public boolean isMergedGroup() {
        return this.spilledSubtotaller.isMergedGroup();
    }

    public boolean inSuppressedOthersGroup() {
        // Always false for this node type.
        return false;
    }

    public FormulaValue fetchRawNodeNameValue() throws TotallerException {
        return this.level.fetchNodeName(this.nodeN);
    }

    public FormulaValue fetchGroupConditionValue() throws TotallerException {
        return this.level.fetchNodeValue(this.nodeN);
    }

    public CrystalValue fetchSummarizedValue(IAdvancedSummaryField summary) throws TotallerException {
        // A delegated merged summary is tried first; a null result falls back to the merged
        // subtotaller's stored summary.
        if (this.spilledSubtotaller.isMergedGroup()) {
            CrystalValue value = handleMergedDelegatedSummary(summary);
            if (value != null) {
                return value;
            }
            SpilledSubtotaller mergedSubtotaller = this.level.getMergedSubtotaller(this.spilledSubtotaller, this.spilledSubtotaller.getPrintTimeRecordN());
            return this.spilledTotaller.getSummaryManager().fetchSummaryValue(mergedSubtotaller, summary);
        }
        return this.spilledTotaller.getSummaryManager().fetchSummaryValue(this.spilledSubtotaller, summary);
    }

    public void logContents(String indent, boolean verbose, boolean full) {
    }

    public int getSummaryOffset() {
        return this.spilledSubtotaller.getSummaryOffset();
    }

    /**
     * The first child is the child-level subtotaller that contains this node's first print-time
     * record. The count is the number of child subtotallers inside this node's record span. The
     * flag is set before the level test, so a bottom-level node caches zero children.
     */
    private void getChildrenRange() {
        if (!this.bValidChildrenRange) {
            this.bValidChildrenRange = true;
            int level = this.groupPath.getGroupLevel();
            if (level + 1 < this.spilledTotaller.getNSpilledSubtotallerLevels()) {
                int firstRecordN = getPrintTimeRecordN();
                SpilledSubtotallerLevel childLevel = this.spilledTotaller.getNthSpilledSubtotallerLevel(level + 1);
                this.firstChildNodeN = childLevel.getSubtotallerIndex(firstRecordN);
                this.nChildren = childLevel.getNSubtotallersInRange(firstRecordN, getNRecords());
            }
        }
    }

    /**
     * The parent is the subtotaller one level up that contains this node's first record. Siblings
     * are the subtotallers of this level that fall inside the parent's record span.
     */
    private void getSiblingRange() {
        if (!this.bValidSiblingRange) {
            this.bValidSiblingRange = true;
            int level = this.groupPath.getGroupLevel();
            if (level > 0) {
                SpilledSubtotallerLevel parent = this.spilledTotaller.getNthSpilledSubtotallerLevel(level - 1);
                SpilledSubtotaller parentSubtotaller = parent.findSubtotaller(getPrintTimeRecordN());
                this.firstSiblingNodeN = this.level.getSubtotallerIndex(parentSubtotaller.getPrintTimeRecordN());
                this.nSiblingNodes = this.level.getNSubtotallersInRange(parentSubtotaller.getPrintTimeRecordN(), parentSubtotaller.getNRecords());
            }
        }
    }

    /**
     * Lets a neighbour that is already built take over this node's sibling range without repeating
     * the parent lookup.
     */
    private void setSiblingRange(int firstNodeN, int nNodes) {
        this.bValidSiblingRange = true;
        this.firstSiblingNodeN = firstNodeN;
        this.nSiblingNodes = nNodes;
    }

    public boolean isLeafNode() {
        return this.level.isBottomLevel();
    }

    public IHierarchyInfo getHierarchyInfo() {
        if (this.hierarchyInfo == null) {
            int hierarchyLevel = -1;
            int nHierarchyChildren = 0;
            int nHierarchyDescendants = 0;
            int nRecords = getNRecords();
            // Without extended info, or with a negative hierarchy level, the node reports level -1
            // and counts only its own records.
            SpilledSubtotallerLevel.ExtendedHierarchyInfo extendedHierarchyInfo = this.level.getNthExtendedHierarchyInfo(this.nodeN);
            if (extendedHierarchyInfo != null) {
                hierarchyLevel = extendedHierarchyInfo.getLevelInHierarchy();
                nHierarchyChildren = extendedHierarchyInfo.getNChildrenInHierarchy();
                nHierarchyDescendants = extendedHierarchyInfo.getNDescendantsInHierarchy();
                if (hierarchyLevel >= 0) {
                    // Hierarchy descendants are read as the entries directly after this node in
                    // the level list. A node with 4 records whose two descendants hold 3 and 2
                    // records reports 9.
                    for (int i = 0; i < nHierarchyDescendants; i++) {
                        SpilledSubtotaller descendant = this.level.getNthSubtotaller(this.nodeN + 1 + i);
                        nRecords += descendant.getNRecords();
                    }
                }
            }
            this.hierarchyInfo = new HierarchyInfo(hierarchyLevel, nHierarchyChildren, nHierarchyDescendants, nRecords);
        }
        return this.hierarchyInfo;
    }

    public CrystalValue getValue(IField field) throws FieldFetchException {
        // Only summary fields can be read; any other field trips the assertion when assertions are
        // enabled, and otherwise it throws.
        if (field instanceof IAdvancedSummaryField) {
            try {
                return fetchSummarizedValue((IAdvancedSummaryField) field);
            } catch (TotallerException err) {
                // The TotallerException is kept as the cause of the FieldFetchException.
                throw new FieldFetchException("", err);
            }
        }
        assert false;
        throw new CrystalIllegalArgumentException("JRC00004977", "TotallerNode only support get value for summary field");
    }

    public IGroupingConditionValue getConditionFieldValue() throws TotallerException {
        throw new UnsupportedOperationException();
    }

    public boolean sharesConditionFieldValueRange(IGroupingConditionValue value) throws TotallerException {
        throw new UnsupportedOperationException();
    }

    public int getFirstPrintTimeRecordN() throws CrystalException {
        // Returns the same value as getPrintTimeRecordN.
        return this.spilledSubtotaller.getPrintTimeRecordN();
    }
}
