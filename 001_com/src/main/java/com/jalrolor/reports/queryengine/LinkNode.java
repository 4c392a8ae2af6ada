/*
 * Represents a link expression as a binary tree in which each node has an operator and, on each
 * side, at most one operand: a database field, a constant value or a nested node. The setters keep
 * one operand per side by clearing the other two kinds, and a side's operand type is derived from
 * whichever of them is non-null. Two stateful walks run over the tree. Calling resolve and then
 * resolveTail repeatedly hands back nodes children first, using the resolved flags. Calling
 * getFirstTable and then nextTable repeatedly yields the tables of field operands on one side,
 * using the visited flags; since both sets of flags persist between calls, each walk has to start
 * with its reset call.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

public class LinkNode extends QEBase implements ILinkNode
{
    /**
     * Starts as OP_UNKNOWN until a caller sets one; none of the walks in this class read it.
     */
    protected LinkOperator operator = LinkOperator.OP_UNKNOWN;
    protected IDatabaseField leftField = null;
    protected IDatabaseField rightField = null;
    protected CrystalValue leftValue = null;
    protected CrystalValue rightValue = null;
    protected ILinkNode leftNode = null;
    protected ILinkNode rightNode = null;
    /**
     * Created with the node and reused by setText, which empties and refills it rather than
     * replacing it.
     */
    protected StringBuilder text = new StringBuilder();
    /**
     * Set once nextTable has finished with that side's operand; resetVisited(true) clears both at
     * the start of each table walk.
     */
    protected boolean leftVisited = false;
    protected boolean rightVisited = false;
    /**
     * Set when resolveTail returns this node; resetVisited(false), called from resolve, clears it.
     */
    protected boolean resolved = false;

    public LinkNode(Session session) {
        super(session);
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // Children are cloned in turn so the copy owns its own subtree, and the text gets a new
        // builder so later edits to one node's text don't show in the other.
        LinkNode copy = (LinkNode)super.clone();

        if (this.leftNode != null) {
            copy.leftNode = (LinkNode)this.leftNode.clone();
        }
        if (this.rightNode != null) {
            copy.rightNode = (LinkNode)this.rightNode.clone();
        }
        if (this.text != null) {
            copy.text = new StringBuilder(this.text.toString());
        }

        return copy;
    }

    @Override
    public LinkOperator getOperator() {
        return this.operator;
    }
    @Override
    public void setOperator(LinkOperator op) {
        this.operator = op;
    }

    @Override
    public LinkOperandType getLeftOperandType()
    {
        // Checked in the order field, value, node; a new node has all three null and so reports
        // NONE.
        if (this.leftField != null) {
            return LinkOperandType.FIELD;
        }
        else if (this.leftValue != null) {
            return LinkOperandType.VALUE;
        }
        else if (this.leftNode != null) {
            return LinkOperandType.NODE;
        }
        return LinkOperandType.NONE;
    }
    @Override
    public LinkOperandType getRightOperandType() {
        if (this.rightField != null) {
            return LinkOperandType.FIELD;
        }
        if (this.rightValue != null) {
            return LinkOperandType.VALUE;
        }
        if (this.rightNode != null) {
            return LinkOperandType.NODE;
        }
        return LinkOperandType.NONE;
    }

    @Override
    public IDatabaseField getLeftField() {
        return this.leftField;
    }
    @Override
    public void setLeftField(IDatabaseField field)
    {
        // When the side holds another kind or nothing, the value and node are dropped so only the
        // field remains; passing null after that leaves the side NONE.
        if (this.getLeftOperandType() != LinkOperandType.FIELD) {
            this.leftValue = null;
            this.leftNode = null;
        }

        this.leftField = field;
    }
    @Override
    public IDatabaseField getRightField() {
        return this.rightField;
    }
    @Override
    public void setRightField(IDatabaseField field) {
        if (this.getRightOperandType() != LinkOperandType.FIELD) {
            this.rightValue = null;
            this.rightNode = null;
        }

        this.rightField = field;
    }

    @Override
    public CrystalValue getLeftValue() {
        return this.leftValue;
    }
    @Override
    public void setLeftValue(CrystalValue v) {
        // Same rule as setLeftField: any other kind on this side is cleared before the value is
        // stored.
        if (this.getLeftOperandType() != LinkOperandType.VALUE) {
            this.leftField = null;
            this.leftNode = null;
        }

        this.leftValue = v;
    }

    @Override
    public CrystalValue getRightValue() {
        return this.rightValue;
    }
    @Override
    public void setRightValue(CrystalValue v) {
        if (this.getRightOperandType() != LinkOperandType.VALUE) {
            this.rightField = null;
            this.rightNode = null;
        }

        this.rightValue = v;
    }

    @Override
    public ILinkNode getLeftNode() {
        return this.leftNode;
    }
    @Override
    public void setLeftNode(ILinkNode node) {
        // Same rule again for a nested node, so getLeftOperandType reports NODE afterwards unless
        // node is null.
        if (this.getLeftOperandType() != LinkOperandType.NODE) {
            this.leftField = null;
            this.leftValue = null;
        }

        this.leftNode = node;
    }

    @Override
    public ILinkNode getRightNode() {
        return this.rightNode;
    }
    @Override
    public void setRightNode(ILinkNode node) {
        if (this.getRightOperandType() != LinkOperandType.NODE) {
            this.rightField = null;
            this.rightValue = null;
        }

        this.rightNode = node;
    }

    /**
     * Adds the left-side field of this node and of every node nested on either side, depth first
     * and left before right. For example, for (A.x = B.y) AND (C.z = D.w) the list gets A.x, then
     * C.z; value operands add nothing.
     */
    public static void collectLeftFields(ILinkNode node, List fields) throws QueryEngineException {
        LinkOperandType operandType = node.getLeftOperandType();

        if (operandType == LinkOperandType.FIELD) {
            IDatabaseField field = node.getLeftField();
            // contains skips a field that is already listed (compared with equals), so each
            // appears once.
            if (field != null && !fields.contains(field)) {
                fields.add(field);
            }
        }

        if (operandType == LinkOperandType.NODE) {
            ILinkNode child = node.getLeftNode();

            if (child != null) {
                collectLeftFields(child, fields);
            }
        }

        if (node.getRightOperandType() == LinkOperandType.NODE) {
            ILinkNode child = node.getRightNode();

            if (child != null) {
                collectLeftFields(child, fields);
            }
        }
    }

    /**
     * Mirror of collectLeftFields, except that the right child is visited before the left, so for
     * the same example the list gets D.w, then B.y.
     */
    public static void collectRightFields(ILinkNode node, List fields) throws QueryEngineException {
        LinkOperandType operandType = node.getRightOperandType();

        if (operandType == LinkOperandType.FIELD) {
            IDatabaseField field = node.getRightField();
            if (field != null && !fields.contains(field)) {
                fields.add(field);
            }
        }

        if (operandType == LinkOperandType.NODE) {
            ILinkNode child = node.getRightNode();

            if (child != null) {
                collectRightFields(child, fields);
            }
        }

        if (node.getLeftOperandType() == LinkOperandType.NODE) {
            ILinkNode child = node.getLeftNode();

            if (child != null) {
                collectRightFields(child, fields);
            }
        }
    }

    /**
     * Needs a LinkNode because the walk uses its visited flags; the sorted set keeps one copy of a
     * table that several fields share.
     */
    public static void collectLeftTables(ILinkNode node, SortedSet tables) throws QueryEngineException {
        CrystalAssert.assertTrue(node != null);
        ((LinkNode)node).collectTables(SideOfNode.LEFT, tables);
    }

    public static void collectRightTables(ILinkNode node, SortedSet tables) throws QueryEngineException {
        CrystalAssert.assertTrue(node != null);
        ((LinkNode)node).collectTables(SideOfNode.RIGHT, tables);
    }

    public String getText()
    {
        if (this.text == null) {
            return null;
        }
        return this.text.toString();
    }
    /**
     * Empties the buffer in place; a null argument leaves the text empty rather than null.
     */
    public void setText(String s) {
        this.text.delete(0, this.text.length());
        if (s != null)
            this.text.append(s);
    }

    /**
     * Clears the table walk flags when forTableWalk is true, otherwise the
     * resolved flags, in this node and all nested nodes.
     */
    void resetVisited(boolean forTableWalk)
    {
        if (forTableWalk) {
            this.leftVisited = false;
            this.rightVisited = false;
        }
        else {
            this.resolved = false;
        }

        // Recurses only into NODE operands, which reaches every node of the subtree.
        if (this.getLeftOperandType() == LinkOperandType.NODE) {
            LinkNode node = (LinkNode)this.getLeftNode();
            node.resetVisited(forTableWalk);
        }
        if (this.getRightOperandType() == LinkOperandType.NODE) {
            LinkNode node = (LinkNode)this.getRightNode();
            node.resetVisited(forTableWalk);
        }
    }

    /**
     * Clears all resolved flags so each call starts a fresh pass; the later nodes come from
     * calling resolveTail on this same root.
     */
    public ILinkNode resolve() throws QueryEngineException
    {
        this.resetVisited(false);
        return this.resolveTail();
    }

    /**
     * Returns the next node, children first, whose operands are all
     * resolved and marks it resolved; null once this node is resolved.
     */
    public ILinkNode resolveTail() throws QueryEngineException
    {
        if (this.resolved) {
            return null;
        }

        // For a root (L AND R) whose children L and R have only field operands, resolve returns L,
        // and then resolveTail returns R, then the root, then null; each call descends to the
        // leftmost unresolved node.
        boolean leftHandled = false;
        boolean rightHandled = false;
        LinkNode leftNode = null;
        LinkNode rightNode = null;

        LinkOperandType leftOperandType = this.getLeftOperandType();
        // TRY operands count as leaves here, like fields and values.
        if ((leftOperandType == LinkOperandType.FIELD) || (leftOperandType == LinkOperandType.VALUE) || (leftOperandType == LinkOperandType.TRY))
        {
            leftHandled = true;
        }
        else if (leftOperandType == LinkOperandType.NODE) {
            leftNode = (LinkNode)this.getLeftNode();
            leftHandled = leftNode.resolved;
        }
        else {
            // A side with no operand stops the resolve pass with an error.
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
        // An unresolved left child is worked on before the right side is looked at.
        if (!leftHandled) {
            return leftNode.resolveTail();
        }

        LinkOperandType rightOperandType = this.getRightOperandType();
        if ((rightOperandType == LinkOperandType.FIELD) || (rightOperandType == LinkOperandType.VALUE) || (rightOperandType == LinkOperandType.TRY))
        {
            rightHandled = true;
        }
        else if (rightOperandType == LinkOperandType.NODE) {
            rightNode = (LinkNode)this.getRightNode();
            rightHandled = rightNode.resolved;
        }
        else {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

        // Both sides are done, so this node is the one returned, and marking it lets the parent
        // move on at the next call.
        if (rightHandled) {
            this.resolved = true;
            return this;
        }

        // The right child is still pending, and its own nodes come out before this one.
        return rightNode.resolveTail();
    }

    /**
     * Appends each table that nextTable yields, in walk order; a list would hold a table once for
     * every field that uses it.
     */
    public void collectTables(SideOfNode side, Collection tables) throws QueryEngineException {
        ITable table = this.getFirstTable(side);

        while (table != null) {
            tables.add(table);
            table = this.nextTable(side);
        }
    }

    @Override
    public ITable getFirstTable(SideOfNode side) throws QueryEngineException
    {
        // Without this reset, a second walk over an already visited tree would return null at
        // once.
        this.resetVisited(true);
        return this.nextTable(side);
    }

    /**
     * Returns the table of the next field operand on the given side,
     * or null when there are no more.
     */
    @Override
    public ITable nextTable(SideOfNode side) throws QueryEngineException
    {
        // For (A.x = 5) AND (B.y = C.z) with side LEFT, the calls return A's table, then B's, then
        // null; with side RIGHT they return only C's. A field is marked visited even when its side
        // is skipped, so the walk moves past it.
        if (!this.leftVisited) {
            LinkOperandType leftOperandType = this.getLeftOperandType();

            if (leftOperandType == LinkOperandType.FIELD) {
                this.leftVisited = true;

                if (side != SideOfNode.RIGHT) {
                    return this.getLeftField().getTable();
                }
            }
            else if (leftOperandType == LinkOperandType.VALUE) {
                this.leftVisited = true;
            }
            else {
                // Any other kind is handled as a nested node, and a NONE side has no node and
                // throws.
                ILinkNode node = this.getLeftNode();

                if (node == null) {
                    throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }

                // The child keeps its own position, so this side stays open until the child runs
                // out of tables.
                ITable t = ((LinkNode)node).nextTable(side);
                if (t != null) {
                    return t;
                }
                this.leftVisited = true;
            }
        }

        if (!this.rightVisited) {
            LinkOperandType rightOperandType = this.getRightOperandType();

            if (rightOperandType == LinkOperandType.FIELD) {
                this.rightVisited = true;

                if (side != SideOfNode.LEFT) {
                    return this.getRightField().getTable();
                }
            }
            else if (rightOperandType == LinkOperandType.VALUE) {
                this.rightVisited = true;
            }
            else {
                ILinkNode node = this.getRightNode();

                if (node == null) {
                    throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                ITable t = ((LinkNode)node).nextTable(side);

                if (t != null) {
                    return t;
                }

                this.rightVisited = true;
            }
        }

        // Both sides are visited, so this node yields nothing more until the next reset.
        return null;
    }
}
