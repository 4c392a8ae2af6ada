/*
 * Declares a node of a totaller's group tree, extending IContextNode. It adds navigation to the
 * parent, children, siblings, ancestors and the next node, along with per-index counts and value
 * and record indexes. It also covers completeness and emptiness checks, condition matching,
 * summary values and a describe method. Several IContextNode methods are redeclared to return
 * ITotallerNode.
 */
package com.dranetor.reports.totaller;

import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;

public interface ITotallerNode extends IContextNode {

    /**
     * An empty marker type. Values from getConditionValue are passed back into matches.
     */
    public interface IConditionFieldValue {
    }

    ITotallerNode getParent() throws TotallerException;

    ITotallerNode getFirstChild() throws TotallerException;

    boolean hasChildren() throws TotallerException;

    @Override // com.torvevia.reports.dpom.IContextNode
    int getChildCount() throws TotallerException;

    ITotallerNode getNextSibling() throws TotallerException;

    ITotallerNode getPreviousSibling() throws TotallerException;

    /**
     * Counts this node's children, with the deep flag passed through to the implementation.
     */
    int countChildren(boolean deep) throws TotallerException;

    int getIndex();

    int getValueIndex(int index);

    int getRecordIndex(int index);

    int getCount(int index) throws TotallerException;

    int getGroupPathLevel() throws TotallerException;

    boolean isComplete() throws TotallerException;

    boolean isEmpty();

    /**
     * True for the others group (the node the groups outside a top/bottom N are merged into).
     */
    boolean isMergeable();

    IConditionFieldValue getConditionValue() throws TotallerException;

    boolean matches(IConditionFieldValue conditionValue) throws TotallerException;

    CrystalValue getNodeSummaryValue(IAdvancedSummaryField summaryField) throws TotallerException;

    void describe(String prefix, boolean compact, boolean indent);

    boolean isGroup();

    @Override // com.torvevia.reports.dpom.IContextNode
    int getLevel();

    @Override // com.torvevia.reports.dpom.IContextNode
    int getSize();

    /**
     * These overrides narrow IContextNode's return types to ITotallerNode, so callers can keep
     * navigating without casts.
     */
    @Override // com.torvevia.reports.dpom.IContextNode
    ITotallerNode getAncestor(int level) throws TotallerException;

    @Override // com.torvevia.reports.dpom.IContextNode
    ITotallerNode getChild(int index) throws TotallerException;

    @Override // com.torvevia.reports.dpom.IContextNode
    ITotallerNode getNextNode() throws TotallerException;

    @Override // com.torvevia.reports.dpom.IContextNode
    IHierarchyInfo getHierarchyInfo() throws TotallerException;

    @Override // com.torvevia.reports.dpom.IContextNode
    GroupPath getGroupPath() throws TotallerException;

    @Override // com.torvevia.reports.dpom.IContextNode
    FormulaValue getFormulaValue() throws TotallerException;

    FormulaValue getDefaultValue() throws TotallerException;

    int getLevel2();

    boolean isLastChild() throws TotallerException;
}
