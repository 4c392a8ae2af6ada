package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupSettings;
import com.dranetor.reports.reportdefinition.SortOrder;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.GroupLevelTotals;
import com.dranetor.reports.totaller.summaries.GroupTree;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.summaries.TotalsBuilder;
import com.dranetor.reports.totaller.summary.SummaryRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * A group node bound to a group level context, which supplies its totals and its summary registry. </p>
 */
class GroupNode3 extends GroupNode {
    /**
     * The relevant context for this group position.
     */
    private GroupLevel2 context = null;

    /**
     * Extended information about this node in the tree.
     */
    NodeState state = null;

    /**
     * The context is stored before initialize() runs, so the accessors that read it already see
     * this level during initialisation.
     */
    GroupNode3(Value startValue, Value endValue, GroupLevel2 context) {
        super(startValue, endValue);
        this.context = context;
        initialize();
    }

    public AbstractEncapsulator getResultCache() {
        return context.getContext();
    }

    public TotalsBuilder getNode() {
        return context.getSummaryInfo();
    }

    GroupLevelTotals getCursorNode() {
        return (GroupLevelTotals)context.getSummaryInfo();
    }

    public SummaryRegistry getSummaryRegistry() {
        return context.getRecordSource();
    }

    GroupTree getScope() {
        return context.getSummaryInfo().getGroupTree();
    }

    /**
     * Returns this node's own context; no new level is created.
     */
    GroupLevel2 newChild() {
        return this.context;
    }

    void setContext(GroupLevel2 context) {
        this.context = context;
    }

    public void handleChange(ChangeContext nodeChangeInfo, NodeLevels collector) throws TotallerException {
        super.handleChange(nodeChangeInfo, collector);
    }

    /**
     * <p>
     * Registers this node with the collector, starts its group unless the tree suppresses starting, and
     * finishes the group of the child context when the tree's finish level lies below this node.
     * </p>
     * 
     * @param collector (Optional) a collector
     * @throws TotallerException if something goes wrong.
     */
    void accept(NodeLevels collector) throws TotallerException {
        GroupTree2 tree = getTree();
        GroupLevel2 context = this.getChild();
        boolean hasStarted = true;

        if (collector != null)
            collector.register(this);

        // The group is started only when the tree's start level lies deeper than this node and
        // starting is not suppressed.
        if (tree.getStartLevel() > getDepth()) {
            if (tree.isStartSuppressed()) {
                hasStarted = false;
            }
            if (hasStarted) {
                getSummaryRegistry().startGroup(this);
            }
        }

        // Finishing depends only on the finish level, so it runs even when starting was skipped or
        // suppressed above.
        if (tree.getFinishLevel() > getDepth()) {
            context.finishGroup(collector);
        }
    }

    /**
     * <p>
     * Formats the name of this group, either from its own values or through the result cache's data source.
     * </p>
     */
    String getFormattedValue() throws TotallerException {
        if (getTree().usesOwnGroupNames()) {
            return formatOwnValue();
        }
        // The cast assumes the context's summary info is a GroupLevelTotals.
        GroupLevelTotals _this = (GroupLevelTotals)getNode();
        return getResultCache().getDataSource().formatValue(_this.getOptions(), getValue());
    }

    private String formatOwnValue() {
        GroupLevelTotals opts = getCursorNode();
        String ret;
        GroupSettings gf = opts.getDefinition();

        if (!isOthersGroup()) {
            Value low = null;
            Value high = null;

            // A range passes both bounds; a specified order passes the start value as the low
            // bound; any other order passes it as the high bound.
            if (gf.isRange()) {
                low = getStartValue();
                high = getEndValue();
            } else if (gf.getSortOrder() == SortOrder.SPECIFIED) {
                low = getStartValue();
            } else {
                high = getStartValue();
            }

            StringValue sv = ValueFormatter.formatGroupName(low, high, null, gf, true, false, opts.getOptions().getDisplayFormat(), getTree().getFormatContext());

            // A null formatted name yields an empty string rather than null.
            ret = (sv == null ? "" : sv.getString());
        } else {
            // The others group always shows its configured name, ignoring the node's values.
            ret = gf.getOthersGroupName().getText();
        }
        return ret;
    }

    /**
     * Adds this node and, depth first, the nodes under it to the passed list, recording each node's
     * depth and child count; the child lists are cleared afterwards.
     * @param into
     * @param order
     */
    void collectInto(ArrayList into, int order) {
        // State exists only after initState found distinct bounds, so only such nodes may be
        // collected.
        CrystalAssert.check(state != null);

        into.add(this);
        state.order = order;
        // This counts direct children only; a node listed among its own children is subtracted
        // below, e.g. children [this, a, b] gives 2.
        state.descendantCount = state.children.size();

        // collect all nodes 'under' this one
        int n = state.children.size();
        for (int i = 0; i < n; i++) {
            GroupNode3 n2 = (GroupNode3)state.children.get(i);
            // Skipping itself keeps the recursion from looping on this node.
            if (n2 == this) {
                state.descendantCount--;
                continue;
            }
            n2.collectInto(into, order + 1);
        }

        // we no longer need this information, so clear it out.
        state.children.clear();
    }

    /**
     * Get the 'order' (a depth, 0-based) for this group.
     * 
     * @return the order or -1 if not collected.
     */
    int childOffset() {
        // -1 means the node was never collected or has no state.
        return (state == null ? -1 : state.order);
    }

    /**
     * Get the number of child nodes recorded when this group was collected.
     * 
     * @return the child count, or 0 if not collected.
     */
    int childSize() {
        return (state == null ? 0 : state.descendantCount);
    }

    boolean isCounted() {
        return getNode().hasDistinctBounds();
    }

    /**
     * Collect the tree of nodes under this group, sorting each child list with
     * the tree's comparator when sort is set.
     */
    void collectSorted(ArrayList into, int order, boolean sort) {

        // Inserting at the current size appends, so every parent lands before its children in
        // depth-first order.
        int idx = into.size();
        into.add(idx, this);

        state.order = order;
        state.descendantCount = state.children.size();

        if (sort) {
            // The child list is sorted in place before recursing, so siblings are visited in
            // comparator order.
            Collections.sort(state.children, getTree().getComparator());
        }

        // collect all children, excluding self.
        int n = state.children.size();
        for (int i = 0; i < n; i++) {
            if (state.children.get(i) == this) {
                state.descendantCount--;
                continue;
            }
            ((GroupNode3)state.children.get(i)).collectSorted(into, order + 1, sort);
        }

        // Clearing consumes the children: a second collection records zero children, and
        // linkChildren must run before this to link anything.
        state.children.clear();
    }

    /**
     * Links the children, depth first, to this node in the summary registry.
     */
    void linkChildren(List data) throws TotallerException {
        // Nodes without state, those lacking distinct bounds, have nothing to link.
        if (state == null) {
            return;
        }

        for (int i = 0; i < state.children.size(); i++) {
            GroupNode3 child = (GroupNode3)state.children.get(i);
            if (child == this) {
                continue;
            }
            // Each child's own subtree is linked before the child is linked to this node, so
            // linking proceeds bottom-up.
            child.linkChildren(data);
            getSummaryRegistry().linkChild(this, child, data);
        }
    }

    void initState(ChangeContext nodeChangeInfo) throws ChangeException {
        GroupLevelTotals opts = getCursorNode();

        // Without distinct bounds state stays null, so childOffset gives -1 and childSize gives 0.
        if (!opts.hasDistinctBounds()) {
            return;
        }

        FieldDefinition2 start = opts.getStartField();
        FieldDefinition2 end = opts.getEndField();

        CrystalAssert.check(start != null && end != null);

        // A fresh state replaces any earlier one, dropping its recorded children.
        state = NodeState.create();
        state.startValue = nodeChangeInfo.getFieldValue(start);
        state.endValue = nodeChangeInfo.getFieldValue(end);
    }

    /**
     * Per-node bookkeeping used while collecting; order stays -1 until the node is collected.
     */
    static class NodeState {
        Value startValue = null;
        Value endValue = null;

        int order = -1; // not set.
        int position = 0;
        int descendantCount = 0;

        GroupNode3 parent = null;
        ArrayList children = new ArrayList();

        static NodeState create() {
            return new NodeState();
        }

    }
}
