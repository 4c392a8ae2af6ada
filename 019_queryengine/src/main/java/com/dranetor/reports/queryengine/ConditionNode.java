/*
 * Models a binary condition tree. Each node holds an operator and, on each side, one of a field
 * expression, a constant value or a nested node; the setters clear the other two. Static
 * collectors walk the tree to gather the distinct fields, or their tables, from left or right
 * sides. Two cursor-style traversals keep their position in per-node flags: simplify resets the
 * resolved flags and simplifyNode then returns nodes bottom-up one call at a time, while
 * getFirstChild resets the visited flags and getSecondChild returns field tables one call at a
 * time. The traversals cast nested nodes to ConditionNode, so other QueryElement types there throw
 * ClassCastException.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

public class ConditionNode extends QueryBase implements QueryElement
{
    protected BindFlags operator = BindFlags.FLAG_OBJ_4096;
    protected ColumnExpression leftField = null;
    protected ColumnExpression rightField = null;
    protected CrystalValue leftValue = null;
    protected CrystalValue rightValue = null;
    protected QueryElement leftNode = null;
    protected QueryElement rightNode = null;
    /**
     * The buffer is non-null from construction, and setText reuses it rather than replacing it.
     */
    protected StringBuffer text = new StringBuffer();
    /**
     * leftVisited and rightVisited are the cursor for getSecondChild, cleared by
     * resetVisited(true).
     */
    protected boolean leftVisited = false;
    protected boolean rightVisited = false;
    /**
     * Marks a node that simplifyNode has already returned. resetVisited(false) clears it.
     */
    protected boolean resolved = false;

    public ConditionNode(QuerySession session)
    {
        super(session);
    }

    public synchronized Object clone() throws CloneNotSupportedException
    {
        // The nested nodes and the text buffer are duplicated, so the copy's traversal flags and
        // text change independently of this node. Nested nodes must be ConditionNode instances for
        // the casts.
        ConditionNode copy = (ConditionNode)super.clone();
        if (this.leftNode != null)
            copy.leftNode = (ConditionNode)this.leftNode.clone();
        if (this.rightNode != null)
            copy.rightNode = (ConditionNode)this.rightNode.clone();
        if (this.text != null)
            copy.text = new StringBuffer(this.text.toString());
        return copy;
    }

    public BindFlags getSource() throws QueryEngineException
    {
        return this.operator;
    }

    public void setSource(BindFlags operator) throws QueryEngineException
    {
        this.operator = operator;
    }

    public ValueSourceKind getFilter() throws QueryEngineException
    {
        // Checks the field, then the value, then the node, and reports the first one set. NONE
        // means the left side is empty. Example: after setStartValue(v) only leftValue is
        // non-null, so this returns VALUE.
        if (this.leftField != null)
            return ValueSourceKind.FIELD;
        if (this.leftValue != null)
            return ValueSourceKind.VALUE;
        if (this.leftNode != null)
            return ValueSourceKind.NODE;
        return ValueSourceKind.NONE;
    }

    public ValueSourceKind getCriteria() throws QueryEngineException
    {
        if (this.rightField != null)
            return ValueSourceKind.FIELD;
        if (this.rightValue != null)
            return ValueSourceKind.VALUE;
        if (this.rightNode != null)
            return ValueSourceKind.NODE;
        return ValueSourceKind.NONE;
    }

    public ColumnExpression getSortKey() throws QueryEngineException
    {
        return this.leftField;
    }

    public void setSortKey(ColumnExpression field) throws QueryEngineException
    {
        // Switching the left side to a field drops any value or nested node. If the side is
        // already a field, only the field is replaced.
        if (this.getFilter() != ValueSourceKind.FIELD)
        {
            this.leftValue = null;
            this.leftNode = null;
        }
        this.leftField = field;
    }

    public ColumnExpression getGroupKey() throws QueryEngineException
    {
        return this.rightField;
    }

    public void setGroupKey(ColumnExpression field) throws QueryEngineException
    {
        // Same rule as setSortKey, applied to the right side.
        if (this.getCriteria() != ValueSourceKind.FIELD)
        {
            this.rightValue = null;
            this.rightNode = null;
        }
        this.rightField = field;
    }

    public CrystalValue getStartValue() throws QueryEngineException
    {
        return this.leftValue;
    }

    public void setStartValue(CrystalValue value) throws QueryEngineException
    {
        if (this.getFilter() != ValueSourceKind.VALUE)
        {
            this.leftField = null;
            this.leftNode = null;
        }
        this.leftValue = value;
    }

    public CrystalValue getEndValue() throws QueryEngineException
    {
        return this.rightValue;
    }

    public void setEndValue(CrystalValue value) throws QueryEngineException
    {
        if (this.getCriteria() != ValueSourceKind.VALUE)
        {
            this.rightField = null;
            this.rightNode = null;
        }
        this.rightValue = value;
    }

    public QueryElement getLeftOperand() throws QueryEngineException
    {
        return this.leftNode;
    }

    public void setLeftOperand(QueryElement node) throws QueryEngineException
    {
        if (this.getFilter() != ValueSourceKind.NODE)
        {
            this.leftField = null;
            this.leftValue = null;
        }
        this.leftNode = node;
    }

    public QueryElement getRightOperand() throws QueryEngineException
    {
        return this.rightNode;
    }

    public void setRightOperand(QueryElement node) throws QueryEngineException
    {
        if (this.getCriteria() != ValueSourceKind.NODE)
        {
            this.rightField = null;
            this.rightValue = null;
        }
        this.rightNode = node;
    }

    /**
     * Collects the left-side fields of this node and of every nested node on either side, skipping
     * duplicates. Example: A has left field f1 and right node B, and B has left field f2 and right
     * field f3; the list becomes [f1, f2].
     */
    public static void collectLeftFields(QueryElement element, List list) throws QueryEngineException
    {
        ValueSourceKind kind = element.getFilter();
        if (kind == ValueSourceKind.FIELD)
        {
            ColumnExpression field = element.getSortKey();
            if (field != null && !list.contains(field))
                list.add(field);
        }
        if (kind == ValueSourceKind.NODE)
        {
            QueryElement node = element.getLeftOperand();
            if (node != null)
                collectLeftFields(node, list);
        }
        if (element.getCriteria() == ValueSourceKind.NODE)
        {
            QueryElement node = element.getRightOperand();
            if (node != null)
                collectLeftFields(node, list);
        }
    }

    /**
     * Mirror of collectLeftFields that visits the right side first. For the same A and B it yields
     * [f3].
     */
    public static void collectRightFields(QueryElement element, List list) throws QueryEngineException
    {
        ValueSourceKind kind = element.getCriteria();
        if (kind == ValueSourceKind.FIELD)
        {
            ColumnExpression field = element.getGroupKey();
            if (field != null && !list.contains(field))
                list.add(field);
        }
        if (kind == ValueSourceKind.NODE)
        {
            QueryElement node = element.getRightOperand();
            if (node != null)
                collectRightFields(node, list);
        }
        if (element.getFilter() == ValueSourceKind.NODE)
        {
            QueryElement node = element.getLeftOperand();
            if (node != null)
                collectRightFields(node, list);
        }
    }

    /**
     * Like collectLeftFields, but it stores each field's getTable2() result, so two fields of one
     * table add a single entry. A null element fails the assertion.
     */
    public static void collectLeftColumns(QueryElement element, List list) throws QueryEngineException
    {
        Assertions.check(element != null);
        ValueSourceKind kind = element.getFilter();
        if (kind == ValueSourceKind.FIELD)
        {
            ColumnExpression field = element.getSortKey();
            if (field != null)
            {
                FieldRef column = field.getTable2();
                if (!list.contains(column))
                    list.add(column);
            }
        }
        if (kind == ValueSourceKind.NODE)
        {
            QueryElement child = element.getLeftOperand();
            if (child != null)
                collectLeftColumns(child, list);
        }
        if (element.getCriteria() == ValueSourceKind.NODE)
        {
            QueryElement child = element.getRightOperand();
            if (child != null)
                collectLeftColumns(child, list);
        }
    }

    /**
     * Mirror of collectLeftColumns for right-side fields, walking the right subtree before the
     * left one.
     */
    public static void collectRightColumns(QueryElement element, List list) throws QueryEngineException
    {
        Assertions.check(element != null);
        ValueSourceKind kind = element.getCriteria();
        if (kind == ValueSourceKind.FIELD)
        {
            ColumnExpression field = element.getGroupKey();
            if (field != null)
            {
                FieldRef column = field.getTable2();
                if (!list.contains(column))
                    list.add(column);
            }
        }
        if (kind == ValueSourceKind.NODE)
        {
            QueryElement child = element.getRightOperand();
            if (child != null)
                collectRightColumns(child, list);
        }
        if (element.getFilter() == ValueSourceKind.NODE)
        {
            QueryElement child = element.getLeftOperand();
            if (child != null)
                collectRightColumns(child, list);
        }
    }

    public String getText()
    {
        if (this.text == null)
            return null;
        return this.text.toString();
    }

    /**
     * Passing null empties the buffer, so getText then returns an empty string rather than null.
     */
    public void setText(String text)
    {
        this.text.delete(0, this.text.length());
        if (text != null)
            this.text.append(text);
    }

    // true clears the side-visited flags, false clears the resolved flag, on this node and its subnodes
    void resetVisited(boolean visitedFlags) throws QueryEngineException
    {
        if (visitedFlags)
        {
            this.leftVisited = false;
            this.rightVisited = false;
        }
        else
            this.resolved = false;
        // Nested nodes on either side are reset recursively, so a call on the root resets the
        // whole tree.
        if (this.getFilter() == ValueSourceKind.NODE)
            ((ConditionNode)this.getLeftOperand()).resetVisited(visitedFlags);
        if (this.getCriteria() == ValueSourceKind.NODE)
            ((ConditionNode)this.getRightOperand()).resetVisited(visitedFlags);
    }

    public QueryElement simplify() throws QueryEngineException
    {
        // Clears every resolved flag in the tree and returns the first node to process. Later
        // calls to simplifyNode on the same root continue from there.
        this.resetVisited(false);
        return this.simplifyNode();
    }

    // Returns the next node, in post-order, whose operands are all resolved and marks it resolved;
    // null once this node itself is resolved.
    public QueryElement simplifyNode() throws QueryEngineException
    {
        if (this.resolved)
            return null;
        // Example: A has nested nodes B and C on its left and right, each holding only fields or
        // values. Successive calls on A return B, then C, then A, then null.
        boolean leftDone = false;
        boolean rightDone = false;
        ConditionNode leftChild = null;
        ConditionNode rightChild = null;
        ValueSourceKind kind = this.getFilter();
        // OTHER, like FIELD and VALUE, counts as an already resolved side. An empty side throws.
        if (kind == ValueSourceKind.FIELD || kind == ValueSourceKind.VALUE || kind == ValueSourceKind.OTHER)
        {
            leftDone = true;
        }
        else if (kind == ValueSourceKind.NODE)
        {
            leftChild = (ConditionNode)this.getLeftOperand();
            leftDone = leftChild.resolved;
        }
        else
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        // The left subtree is finished before the right side is examined.
        if (!leftDone)
            return leftChild.simplifyNode();
        kind = this.getCriteria();
        if (kind == ValueSourceKind.FIELD || kind == ValueSourceKind.VALUE || kind == ValueSourceKind.OTHER)
        {
            rightDone = true;
        }
        else if (kind == ValueSourceKind.NODE)
        {
            rightChild = (ConditionNode)this.getRightOperand();
            rightDone = rightChild.resolved;
        }
        else
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        if (rightDone)
        {
            this.resolved = true;
            return this;
        }
        return rightChild.simplifyNode();
    }

    public FieldRef getFirstChild(SideOfNode role) throws QueryEngineException
    {
        // Clears every visited flag in the tree, so the scan starts again from the leftmost field.
        this.resetVisited(true);
        return this.getSecondChild(role);
    }

    // Returns the table of the next field not yet visited; fields on the side named by role are skipped.
    public FieldRef getSecondChild(SideOfNode role) throws QueryEngineException
    {
        if (!this.leftVisited)
        {
            // Example: A has left field f1 and right field f2. getFirstChild(toSide) returns the
            // table of f1. The next getSecondChild(toSide) marks the right side visited, skips f2
            // and returns null.
            ValueSourceKind kind = this.getFilter();
            if (kind == ValueSourceKind.FIELD)
            {
                this.leftVisited = true;
                if (role != SideOfNode.fromSide)
                    return this.getSortKey().getTable2();
            }
            else
                if (kind == ValueSourceKind.VALUE)
                {
                    // A constant side has no table, so it is only marked visited.
                    this.leftVisited = true;
                }
                else
                {
                    // An empty side also lands here and throws, because it has no nested node.
                    QueryElement node = this.getLeftOperand();
                    if (node == null)
                        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    FieldRef column;
                    // The side stays unvisited while the nested node still yields tables, so the
                    // next call resumes inside it. The side is marked visited only once that
                    // subtree returns null.
                    if ((column = ((ConditionNode)node).getSecondChild(role)) != null)
                        return column;
                    this.leftVisited = true;
                }
        }
        if (!this.rightVisited)
        {
            ValueSourceKind kind = this.getCriteria();
            if (kind == ValueSourceKind.FIELD)
            {
                this.rightVisited = true;
                if (role != SideOfNode.toSide)
                    return this.getGroupKey().getTable2();
            }
            else
                if (kind == ValueSourceKind.VALUE)
                {
                    this.rightVisited = true;
                }
                else
                {
                    QueryElement node = this.getRightOperand();
                    if (node == null)
                        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    FieldRef column;
                    if ((column = ((ConditionNode)node).getSecondChild(role)) != null)
                        return column;
                    this.rightVisited = true;
                }
        }
        // Reached once both sides are exhausted, or when the only remaining fields sit on the
        // skipped side.
        return null;
    }
}
