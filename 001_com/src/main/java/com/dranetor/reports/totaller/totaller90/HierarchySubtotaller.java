/*
 * Treats one group of a report grouping as a subtotaller that can also be a node in a parent/child
 * tree. loadRowValues reads a row's parent and instance values into a fresh GroupNode.
 * collectNodes then walks the tree depth-first, appending each node to a sorted collection,
 * recording its depth and child count and optionally sorting its children. computeSubtotals
 * recurses bottom-up, linking each child's summaries into its parent. Totaller, subtotal info and
 * summary manager all come from the SubtotallerLevel held in context, so context must be set
 * before those calls are made.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.dranetor.reports.common.FieldFetchException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.totaller.FetchGroupNameHelper;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class HierarchySubtotaller extends Subtotaller
{
    /**
     * Enclosing level; the delegating getters dereference it without a null check.
     */
    private SubtotallerLevel context;
    /**
     * Cached on the first processed row by captureGroupNames when the totaller has no name
     * fetcher; a cached value makes getStartFormula skip the fetcher.
     */
    FormulaValue groupName;
    /**
     * Returned as the end formula; it stays null if no row has been captured.
     */
    FormulaValue groupCondition;
    /**
     * Null for non-hierarchical groups, and each method that reads the tree falls back to a
     * default when it is null.
     */
    GroupNode node;

    // Parent/instance values and child subtotallers of one node in a hierarchical group.
    static class GroupNode
    {
        CrystalValue startValue;
        CrystalValue endValue;
        int level;
        int order;
        int childCount;
        HierarchySubtotaller parent;
        List<HierarchySubtotaller> children;

        GroupNode() {
            this.startValue = null;
            this.endValue = null;
            // Stays -1 until collectNodes assigns the node's depth.
            this.level = -1;

            this.order = 0;

            // Snapshot of children.size() taken in collectNodes, so children added later are not
            // reflected in getDefaultIndex.
            this.childCount = 0;
            this.parent = null;
            this.children = new ArrayList<HierarchySubtotaller>();
        }

        static GroupNode create() {
            return new GroupNode();
        }
    }


    /**
     * Record ranges (start offset, row count) that this entry covers when it gathers entries of
     * several groups, in the order they were added.
     */
    private final List<int[]> ranges = new ArrayList<int[]>();

    /**
     * Each range is a two-element array of start and count, read back by index in insertion order;
     * an index outside the list makes List.get throw.
     */
    void addRange(int start, int count) {
        this.ranges.add(new int[] {start, count});
    }

    int getRangeCount() {
        return this.ranges.size();
    }

    int getRangeStart(int index) {
        return this.ranges.get(index)[0];
    }

    int getRangeLength(int index) {
        return this.ranges.get(index)[1];
    }

    /**
     * The hierarchy node's level and its parent's index among its siblings; the top answer as a
     * plain subtotaller does.
     */
    @Override
    int getHierarchyLevel() {
        return this.node == null ? super.getHierarchyLevel() : this.node.level;
    }

    @Override
    int getHierarchyParent() {
        // Falls back for a non-hierarchical group, a root node, or a node that has no level to
        // search.
        if (this.node == null || this.node.parent == null || this.context == null) {
            return super.getHierarchyParent();
        }
        // The parent's position within the enclosing level, as indexOf reports it.
        return this.context.indexOf(this.node.parent);
    }

    HierarchySubtotaller(final CrystalValue startValue, final CrystalValue endValue, final SubtotallerLevel context) {
        super(startValue, endValue);
        this.context = null;

        this.groupName = null;
        this.groupCondition = null;
        this.node = null;
        // Context is assigned before onStart runs, so the start hook can reach the level's
        // totaller and infos.
        this.context = context;
        this.onStart();
    }

    @Override
    public Totaller getTotaller() {
        return this.context.getTotaller();
    }

    @Override
    public SubtotalInfo getSubtotalInfo() {
        return this.context.getSubtotalInfo();
    }

    protected GroupSubtotalInfo getGroupSubtotalInfo() {
        return (GroupSubtotalInfo)this.context.getSubtotalInfo();
    }

    @Override
    public SummaryManager getSummaryManager() {
        return this.context.getSummaryManager();
    }

    /**
     * The level this node is an entry of (its own context), as opposed to its child level.
     */
    protected SubtotallerLevel createNode() {
        return this.context;
    }

    @Override
    SubtotallerLevel getParentLevel() {
        return this.context;
    }

    void setContext(final SubtotallerLevel context) {
        this.context = context;
    }

    @Override
    public void processRow(final IRow row) throws TotallerException {
        // Base row processing runs first; names are then captured only when no outside fetcher
        // exists.
        super.processRow(row);
        if (this.shouldFetchGroupName()) {
            this.captureGroupNames(row);
        }
    }

    @Override
    protected FormulaValue getStartFormula() throws TotallerException {
        if (this.groupName != null) {
            return this.groupName;
        }
        final IFetchGroupName fetchGroupName = this.getTotaller().getFetchGroupName();
        final IGroupOptions groupOptions = this.getGroupSubtotalInfo().getGroupOptions();
        // Hierarchical grouping fetches by the index of the first leaf reached through the first
        // child of each node; otherwise this group's own index is used.
        return fetchGroupName.fetch(this.getGroupSubtotalInfo().isHierarchical() ? this.getFirstIndex() : this.getStartOffset(), groupOptions, this.isSpecifiedOrder());
    }

    @Override
    protected FormulaValue getEndFormula() throws TotallerException {
        return this.groupCondition;
    }

    int getFirstIndex() {
        // Follows the first child node down until a node with no children, whose group index is
        // returned.
        return (this.node == null || this.node.children.isEmpty()) ? this.getStartOffset() : this.node.children.get(0).getFirstIndex();
    }

    @Override
    int getUnsetIndex() {
        // Also -1 for a node whose depth collectNodes has not yet set.
        return (this.node == null) ? -1 : this.node.level;
    }

    @Override
    int getDefaultIndex() {
        return (this.node == null) ? 0 : this.node.childCount;
    }

    @Override
    int getDefaultCount() {
        // Counts all descendants: for A with children B and D, where B has child C, the result is
        // 2 plus 1 from B plus 0 from D and C, which is 3.
        if (this.node == null) {
            return 0;
        }
        final int size = this.node.children.size();
        int n = size;
        for (int i = 0; i < size; ++i) {
            n += this.node.children.get(i).getDefaultCount();
        }
        return n;
    }

    @Override
    int getLength() {
        // Own rows plus the lengths of all descendants, summed recursively.
        int n = this.getRowCount();
        if (this.node != null) {
            for (int size = this.node.children.size(), i = 0; i < size; ++i) {
                n += this.node.children.get(i).getLength();
            }
        }
        return n;
    }

    @Override
    protected SubtotallerLevel createChild() {
        return buildChild();
    }

    /**
     * Without an outside group-name fetcher the names are captured from the group's own rows.
     */
    /**
     * Whether this node merely collects other groups (the others group); a plain group does not.
     */
    boolean isCollection() {
        return false;
    }

    /**
     * True when the totaller supplies no fetcher; names then come from the group's own first row.
     */
    boolean shouldFetchGroupName() {
        return this.getTotaller().getFetchGroupName() == null;
    }

    boolean isSpecifiedOrder() {
        return this.getGroupSubtotalInfo().isSpecifiedOrder();
    }

    boolean hasSubtotal() {
        return this.getSubtotalInfo().isHierarchical();
    }

    /**
     * Requires node to be non-null. n is the depth given to this node, and children receive n + 1;
     * b asks for children to be sorted before they are visited, so the list receives nodes in
     * pre-order following the sorted child order.
     */
    void collectNodes(final SortedCollection list, final int n, final boolean b) {
        list.insertAt(list.size(), this);
        this.node.level = n;
        this.node.childCount = this.node.children.size();
        if (b) {
            // Sorts the children list in place, so later getFirstIndex and computeSubtotals calls
            // see this order too.
            Collections.sort(this.node.children, this.getTotallerInfo().getConditionValueComparator());
        }
        for (int i = 0, size = this.node.children.size(); i < size; ++i) {
            final HierarchySubtotaller hierarchySubtotaller = this.node.children.get(i);
            // A node listed as its own child would recurse without end; this check stops that case
            // with an exception.
            if (hierarchySubtotaller == this) {
                throw new IllegalStateException("Programming error, there is something wrong in the implementation!");
            }
            hierarchySubtotaller.collectNodes(list, n + 1, b);
        }
    }

    /**
     * Post-order: each child's subtotals are finished before they are linked into this node, so a
     * parent's summaries include the complete totals of its children.
     */
    void computeSubtotals(final List list) throws TotallerException {
        if (this.node == null) {
            return;
        }
        for (int i = 0; i < this.node.children.size(); ++i) {
            final HierarchySubtotaller hierarchySubtotaller = this.node.children.get(i);
            if (hierarchySubtotaller == this) {
                throw new IllegalStateException("Programming error, there is something wrong in the implementation!");
            }
            hierarchySubtotaller.computeSubtotals(list);
            this.getSummaryManager().linkSummariesWithList(this, hierarchySubtotaller, list);
        }
    }

    void loadRowValues(final IRow row) throws FieldFetchException {
        final GroupSubtotalInfo groupSubtotalInfo = this.getGroupSubtotalInfo();
        // Non-hierarchical groups keep node null.
        if (!groupSubtotalInfo.isHierarchical()) {
            return;
        }
        final IField parentField = groupSubtotalInfo.getParentField();
        final IField instanceField = groupSubtotalInfo.getInstanceField();
        CrystalAssert.ASSERT(parentField != null && instanceField != null);
        // Every call builds a new node, which drops any children attached to the previous one.
        this.node = GroupNode.create();
        this.node.startValue = row.getValue(parentField);
        this.node.endValue = row.getValue(instanceField);
    }

    private void captureGroupNames(final IRow row) {
        // Only the first row that reaches here sets the name and condition.
        if (this.groupName != null) {
            return;
        }
        final IGroupOptions groupOptions = this.getGroupSubtotalInfo().getGroupOptions();
        this.groupName = FetchGroupNameHelper.fetch(row, groupOptions, this.isSpecifiedOrder());
        // An empty string replaces a missing name so that getStartFormula returns it instead of
        // consulting the fetcher.
        if (this.groupName == null) {
            this.groupName = StringValue.empty;
        }
        this.groupCondition = FetchGroupNameHelper.fetchOrDefault(row, groupOptions, this.isSpecifiedOrder());
    }
}
