/*
 * Keeps a whole group tree in memory under a RootGroupNode and answers subtotal lookups from it.
 * Records enter through bind, which hands each ChangeContext to the root tree. start then prepares
 * the tree once, according to the mode reported by isOthers, isMixed or isSupported, and ends the
 * groups through finish. Lookups by group level and record number go through findSubtotaller and
 * come back wrapped in a NodeCursor whose GroupPath carries the summary registry key in front;
 * lookups by GroupPath strip that key first. fillCache turns one record number into the record
 * range and group-level boundaries that a PendingSegment needs.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridCells;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.TotalsFormatter;
import com.dranetor.reports.totaller.TotalsSink;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.summary.SummaryRegistry;

class InMemoryTotaller extends AbstractEncapsulator {

    /**
     * Root of the group tree, built by the constructor with this totaller as owner; every lookup
     * and every bound record starts here.
     */
    RootGroupNode subtotals = null;

    InMemoryTotaller(GroupTree2 m_root, GridCells m_crossTabMap, TotalsFormatter m_formatter) {
        super(m_root, m_crossTabMap, m_formatter, null);
        this.subtotals = new RootGroupNode(this);
    }

    public void bind(ChangeContext record) throws TotallerException {
        // The node index is passed only in the "others" mode; in every other mode the root binds
        // records with a null index.
        NodeLevels index = this.isOthers() ? this.nodeIndex : null;
        this.subtotals.bindRecord(record, index);
    }

    public void start() throws TotallerException {
        int count = this.getCount();
        // An empty tree needs no numbering, sorting or ending, so start returns before any of it,
        // tracing included.
        if (count == 0) {
            return;
        }
        // At most one preparation runs: collapsing "others" groups, numbering checkpoints, or
        // numbering nodes with an optional sort and a translator build. If none of the three modes
        // holds, the tree is left as bound.
        if (this.isOthers()) {
            this.subtotals.collapseOthers(this.nodeIndex);
        } else if (this.isMixed()) {
            MutableInteger checkpointNumber = new MutableInteger();
            this.subtotals.numberCheckpoints(checkpointNumber, this.nodeIndex);
        } else if (this.isSupported()) {
            MutableInteger nodeNum = new MutableInteger();
            this.subtotals.numberNodes(nodeNum, this.nodeIndex);
            // Sorting runs after the nodes are numbered and before the translators are built from
            // the tree.
            if (this.context.requiresSort()) {
                this.subtotals.sortGroups();
            }
            MutableInteger nodeTranslator = new MutableInteger();
            MutableInteger countTranslator = new MutableInteger();
            this.subtotals.buildTranslators(nodeTranslator, countTranslator);
        }
        if (this.getSettings().needsGroupIndex()) {
            GroupIndex groupIndex = new GroupIndex(this.context);
            this.subtotals.setGroupIndex(groupIndex);
        }
        // finish is skipped when this object is also a LocalizedNode.
        if (!(this instanceof LocalizedNode)) {
            this.finish();
        }
        if (this.getSettings().isTracing()) {
            this.encapsulateGroups(null, "End of noMoreRecords");
        }
    }

    /**
     * Ends the root group first. It then ends the first node of each child level, following that
     * node's own child level downward; the walk stops at the first missing or empty level.
     */
    public void finish() {
        SummaryRegistry wrapper = this.getGroupTotaller();
        wrapper.endGroup(this.subtotals);
        GroupLevel2 level = this.subtotals.getChildLevel();
        while (level != null && level.getNodeCount() > 0) {
            GroupNode node = level.getNode(0);
            wrapper.endGroup(node);
            level = node.getChildLevel();
        }
    }

    public int getCount() {
        return this.subtotals == null ? 0 : this.subtotals.getRecordCount();
    }

    /**
     * Level 0 is reported as never in range. For deeper levels a total must exist for the record,
     * which the assertion checks before the cast.
     */
    public boolean isInRange(int groupLevel, int recordNum) {
        if (groupLevel == 0) {
            return false;
        }
        Totaller result = this.getTotal(groupLevel, recordNum);
        CrystalAssert.check(result != null);
        return ((SummaryLevel) result).isInRange();
    }

    /**
     * Works from the node at the deepest group level that holds recordNum; start and end bound the
     * record range chosen for that node.
     */
    void fillCache(int recordNum, PendingSegment cache) throws TotallerException {
        int groupLevel = -1;
        int yesNo = -1;
        cache.setEndGroupLevel(-1);
        cache.setStartGroupLevel(-1);
        SummaryLevel node = (SummaryLevel) this.getTotal(
                this.context.getGroupCount() - 1, recordNum);
        cache.setGroupNumbers(node.getGroupNumbers());
        int start = -1;
        int end = -1;
        // With checkpoints, the node's records form consecutive runs beginning at its start
        // record. For example, start 10 with runs of 3 and 4 records puts record 14 in the second
        // run, records 13 to 16. A record past every run raises TotallerException.
        if (node.hasCheckpoints()) {
            boolean found = false;
            int nCheckpoints = node.getCheckpointCount();
            int i = 0;
            int checkpointStart = node
                    .getStartRecord(false);
            while (i < nCheckpoints) {
                yesNo = node.getCheckpointValue(i);
                int nRecords = node.getCheckpointRecordCount(i);
                if (recordNum >= checkpointStart
                        && recordNum < checkpointStart + nRecords) {
                    cache.setRecordRange(checkpointStart, yesNo, nRecords);
                    start = checkpointStart;
                    end = checkpointStart + nRecords - 1;
                    found = true;
                    break;
                }
                checkpointStart = checkpointStart + nRecords;
                i++;
            }
            if (!found) {
                throw new TotallerException(TotallerResources.getFactory(), "Record number does not map to a valid subtotaller");
            }
        } else {
            yesNo = node.getYesNo();
            start = node.getStartRecord(false);
            cache.setRecordRange(start, yesNo, node.getRecordCount());
            end = start + node.getRecordCount() - 1;
        }
        // Walk up the parents, marking the levels whose groups start or end on this range.
        while (node != null) {
            int cnt = node.getRecordCount();
            groupLevel = node.getGroupLevel();
            int rec = node.getStartRecord(false);
            // Ancestors are visited from the deepest level outward, so when several levels share
            // the range's first or last record, the last call made is for the outermost of them.
            if (start == rec) {
                cache.setStartGroupLevel(groupLevel);
                if (this.context.isDebugEnabled()) {
                    this.context.getLogger().debug("GL " + groupLevel + "  Start of " + node.getDescription());
                }
            }
            if (end == rec + cnt - 1) {
                cache.setEndGroupLevel(groupLevel);
                if (this.context.isDebugEnabled()) {
                    this.context.getLogger().debug("GL " + groupLevel + "  End of " + node.getDescription());
                }
            }
            // A split node marks the level just above its own.
            if (node.isSplit()) {
                cache.markGroupLevel(node.getGroupLevel() - 1, true);
            }
            node = (SummaryLevel) node.getParent();
        }
    }

    /**
     * groupNumbers gets one slot per level down to groupLevel and is handed to the tree search; at
     * level 0 it is null.
     */
    public Totaller getTotal(int groupLevel, int recordNum) {
        GroupNode node = null;
        int[] groupNumbers = groupLevel == 0 ? null : new int[groupLevel];
        node = this.findSubtotaller(groupLevel, recordNum, groupNumbers);
        if (node == null) {
            return null;
        }
        GroupPath groupVal = new GroupPath(groupNumbers)
                .prepend(this.getSummaryRegistryKey());
        NodeCursor totaller = new NodeCursor(this, node, groupVal);
        return totaller;
    }

    public Totaller getTotalAt(int groupLevel, int recordNum, int printCount) {
        // A non-negative printCount fails the assertion; the result is the same lookup as
        // getTotal.
        if (printCount >= 0) {
            CrystalAssert.check(false);
        }
        return this.getTotal(groupLevel, recordNum);
    }

    public Totaller getTotalFor(GroupPath groupValue) {
        // The registry key is stripped for the tree search but kept on the returned cursor; a path
        // that matches no node gives null.
        GroupPath realGroupValue = groupValue.strip(this.getSummaryRegistryKey());
        if (realGroupValue.getGroupLevel() == 0) {
            NodeCursor result = new NodeCursor(this, this.subtotals, groupValue);
            return result;
        }
        GroupNode node = this.subtotals.findNode(realGroupValue);
        return node == null ? null : new NodeCursor(this, node, groupValue);
    }

    GroupNode findSubtotaller(int groupLevel, int recordNum, int[] groupNumbers) {
        GroupNode node = null;
        // groupLevel must be below the configured group count. A record number at or past the
        // root's record count gives null rather than an exception.
        if (groupLevel >= this.context.getGroupCount()) {
            throw new IllegalArgumentException("Illegal arugment in findSubtotaller:  groupLevel");
        }
        if (recordNum >= this.subtotals.getRecordCount()) {
            return null;
        }
        if (groupLevel == 0) {
            node = subtotals;
        } else {
            node = this.subtotals.locateNode(groupLevel, recordNum, groupNumbers);
        }
        return node;
    }

    public GroupPath getArea(int groupLevel, int recordNum) {
        Totaller node = this.getTotal(groupLevel, recordNum);
        CrystalAssert.check(node != null);
        return node.getGroupNumbers();
    }

    public Grid createTotals(int groupLevel, int recordNum, CrossTabObject crossTab) throws TotallerException {
        // No group numbers are collected here; the grid comes straight from the located node.
        GroupNode node = this.findSubtotaller(groupLevel, recordNum, (int[]) null);
        Grid result = node.getCrossTabGrid(crossTab);
        return result;
    }

    public void build(GroupPath groupValue, TotalsSink out) throws TotallerException {
        GroupPath realGroupValue = groupValue.strip(this.getSummaryRegistryKey());
        if (realGroupValue.getGroupLevel() == 0) {
            this.subtotals.emitTotals(out);
        } else {
            GroupNode node = this.subtotals.findNode(realGroupValue);
            node.emitTotals(out);
        }
    }

    /**
     * level indexes the nodes of the root's first child level; without a child level the name is
     * the empty string.
     */
    String getGroupName(int level) throws TotallerException {
        String result = "";
        GroupLevel2 next = this.subtotals.getChildLevel();
        if (next != null) {
            result = next.getNode(level).getName();
        }
        return result;
    }

}
