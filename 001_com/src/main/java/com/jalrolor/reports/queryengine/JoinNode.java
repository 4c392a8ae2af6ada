/*
 * Models a binary join tree in which each node joins a left and a right operand, each either a
 * table or a child JoinNode, and carries a join type, an enforced setting and a tree of link nodes
 * for its join condition. The setters keep each side to one kind of operand, and the operand-type
 * getters classify a side as table, node, empty or both. Static helpers gather the tables or nodes
 * under a tree and prune the link trees, collapsing children that have no link. Two stateful
 * iterations walk the tree through per-node flags: resetAndGetFirstTable followed by repeated
 * getFirstTable calls yields tables left to right, and resetAndFindNode followed by repeated
 * findNode calls yields nodes children first. A reset restarts any iteration of that kind already
 * in progress on the subtree.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JoinNode extends QEBase implements IJoinNode {
    protected JoinType joinType = JoinType.inner;
    protected ITable leftTable = null;
    protected ITable rightTable = null;
    protected IJoinNode leftNode = null;
    protected IJoinNode rightNode = null;
    protected ILinkNode link = null;
    /**
     * Table iteration flags, set once getFirstTable has returned every table on that side, and
     * cleared by resetState(true).
     */
    protected boolean leftVisited = false;
    protected boolean rightVisited = false;
    /**
     * Node iteration flag, set when findNode returns this node, which happens only after every
     * node below it; cleared by resetState(false).
     */
    protected boolean exhausted = false;
    protected boolean marked = false;
    /**
     * Reused buffer: setText empties and refills it, and clone gives the copy a buffer of its own.
     */
    protected StringBuilder text = new StringBuilder();
    protected TableJoinEnforcedType enforcedType;

    /**
     * A new node has no operands and no link, an inner join type and the ENFORCED_1 enforced
     * setting.
     */
    public JoinNode(Session session) {
        super(session);
        this.enforcedType = TableJoinEnforcedType.ENFORCED_1;
    }

    /**
     * Deep-copies the child join nodes and the link tree, so pruning or rewiring the copy leaves
     * the original untouched; the casts need the children to be JoinNode and the link a LinkNode.
     * The text buffer is copied too, while the tables are left as super.clone set them.
     */
    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        final JoinNode clone = (JoinNode)super.clone();
        if (this.leftNode != null) {
            clone.leftNode = (JoinNode)this.leftNode.clone();
        }
        if (this.rightNode != null) {
            clone.rightNode = (JoinNode)this.rightNode.clone();
        }
        if (this.link != null) {
            clone.link = (LinkNode)this.link.clone();
        }
        if (this.text != null) {
            clone.text = new StringBuilder(this.text);
        }
        return clone;
    }

    @Override
    public JoinType getJoinType() {
        return this.joinType;
    }

    @Override
    public void setJoinType(final JoinType joinType) {
        this.joinType = joinType;
    }

    @Override
    public ITable getLeftTable() {
        return this.leftTable;
    }

    /**
     * A non-null table replaces any left child node, keeping the side to one operand; passing null
     * clears the table and leaves the node as it is. setRightTable does the same on the right.
     */
    @Override
    public void setLeftTable(final ITable leftTable) {
        this.leftTable = leftTable;
        if (this.leftTable != null) {
            this.leftNode = null;
        }
    }

    @Override
    public ITable getRightTable() {
        return this.rightTable;
    }

    @Override
    public void setRightTable(final ITable rightTable) {
        this.rightTable = rightTable;
        if (this.rightTable != null) {
            this.rightNode = null;
        }
    }

    @Override
    public IJoinNode getLeftNode() {
        return this.leftNode;
    }

    /**
     * A non-null node replaces any left table; setRightNode mirrors this on the right, so through
     * these setters a side never holds both.
     */
    @Override
    public void setLeftNode(final IJoinNode leftNode) {
        this.leftNode = leftNode;
        if (this.leftNode != null) {
            this.leftTable = null;
        }
    }

    @Override
    public IJoinNode getRightNode() {
        return this.rightNode;
    }

    @Override
    public void setRightNode(final IJoinNode rightNode) {
        this.rightNode = rightNode;
        if (this.rightNode != null) {
            this.rightTable = null;
        }
    }

    @Override
    public ILinkNode getLinkNode() {
        return this.link;
    }

    @Override
    public void setLinkNode(final ILinkNode link) {
        this.link = link;
    }

    /**
     * Classifies the left side: tableOnly or nodeOnly when exactly one is set, empty when neither
     * is, and both only when table and node are set together, which the setters never produce.
     */
    @Override
    public JoinOperandType getLeftOperandType() {
        if (this.leftTable != null && this.leftNode == null) {
            return JoinOperandType.tableOnly;
        }
        if (this.leftNode != null && this.leftTable == null) {
            return JoinOperandType.nodeOnly;
        }
        if (this.leftNode != null || this.leftTable != null) {
            return JoinOperandType.both;
        }
        return JoinOperandType.empty;
    }

    @Override
    public JoinOperandType getRightOperandType() {
        if (this.rightTable != null && this.rightNode == null) {
            return JoinOperandType.tableOnly;
        }
        if (this.rightNode != null && this.rightTable == null) {
            return JoinOperandType.nodeOnly;
        }
        if (this.rightNode != null || this.rightTable != null) {
            return JoinOperandType.both;
        }
        return JoinOperandType.empty;
    }

    /**
     * Adds this subtree's tables to the collection, each only once, with a child node's tables
     * added before the table on the same side. LEFT visits both operands, RIGHT only the left
     * operand and BOTH only the right operand, and the same side value is passed to every child;
     * the casts need the children to be JoinNode.
     */
    public void collectTablesOnSide(final SideOfNode sideOfNode, final Collection collection) {
        if (sideOfNode == SideOfNode.RIGHT || sideOfNode == SideOfNode.LEFT) {
            final ITable leftTable = this.getLeftTable();
            final IJoinNode leftNode = this.getLeftNode();
            // A side holding both a table and a node fails the assertion and ends the whole call,
            // so a mixed left side also skips the right side.
            if (leftTable != null && leftNode != null) {
                CrystalAssert.assertTrue(false);
                return;
            }
            if (leftNode != null) {
                ((JoinNode)leftNode).collectTablesOnSide(sideOfNode, collection);
            }
            if (leftTable != null && !collection.contains(leftTable)) {
                collection.add(leftTable);
            }
        }
        if (sideOfNode == SideOfNode.BOTH || sideOfNode == SideOfNode.LEFT) {
            final ITable rightTable = this.getRightTable();
            final IJoinNode rightNode = this.getRightNode();
            if (rightTable != null && rightNode != null) {
                CrystalAssert.assertTrue(false);
                return;
            }
            if (rightNode != null) {
                ((JoinNode)rightNode).collectTablesOnSide(sideOfNode, collection);
            }
            if (rightTable != null && !collection.contains(rightTable)) {
                collection.add(rightTable);
            }
        }
    }

    /**
     * Same walk as collectTablesOnSide but through the IJoinNode interface, and every child is
     * visited with LEFT, so below the starting node both operands of each child are gathered.
     * Example: root [child(T1,T2), T3] with BOTH adds only T3, with RIGHT adds T1 and T2, and with
     * LEFT adds T1, T2, T3.
     */
    public static void collectTables(final IJoinNode joinNode, final Collection collection, final SideOfNode sideOfNode) {
        if (joinNode == null) {
            CrystalAssert.assertTrue(false);
            return;
        }
        if (sideOfNode == SideOfNode.RIGHT || sideOfNode == SideOfNode.LEFT) {
            final ITable leftTable = joinNode.getLeftTable();
            final IJoinNode leftNode = joinNode.getLeftNode();
            if (leftTable != null && leftNode != null) {
                CrystalAssert.assertTrue(false);
                return;
            }
            if (leftNode != null) {
                collectTables(leftNode, collection, SideOfNode.LEFT);
            }
            if (leftTable != null && !collection.contains(leftTable)) {
                collection.add(leftTable);
            }
        }
        if (sideOfNode == SideOfNode.BOTH || sideOfNode == SideOfNode.LEFT) {
            final ITable rightTable = joinNode.getRightTable();
            final IJoinNode rightNode = joinNode.getRightNode();
            if (rightTable != null && rightNode != null) {
                CrystalAssert.assertTrue(false);
                return;
            }
            if (rightNode != null) {
                collectTables(rightNode, collection, SideOfNode.LEFT);
            }
            if (rightTable != null && !collection.contains(rightTable)) {
                collection.add(rightTable);
            }
        }
    }

    /**
     * Appends the nodes in post-order, children before their parent and left before right, so the
     * root comes last; a node already in the list is skipped along with its subtree. Example: root
     * [child(T1,T2), T3] gives [child, root].
     */
    public static void collectJoinNodes(final IJoinNode joinNode, final List list) throws QueryEngineException {
        if (joinNode == null || list.contains(joinNode)) {
            return;
        }
        if (joinNode.getLeftOperandType() != JoinOperandType.tableOnly) {
            final IJoinNode leftNode = joinNode.getLeftNode();
            if (leftNode != null) {
                collectJoinNodes(leftNode, list);
            }
        }
        if (joinNode.getRightOperandType() != JoinOperandType.tableOnly) {
            final IJoinNode rightNode = joinNode.getRightNode();
            if (rightNode != null) {
                collectJoinNodes(rightNode, list);
            }
        }
        if (!list.contains(joinNode)) {
            list.add(joinNode);
        }
    }

    // Returns true if the link node is kept as it is; otherwise it is dropped and a
    // replacement, if any, is added to the list.
    public static boolean pruneLink(final ILinkNode linkNode, final List list) {
        if (linkNode == null) {
            CrystalAssert.assertTrue(false);
            return false;
        }
        // OP_UNKNOWN links are always dropped with no replacement, and any operator other than OP_AND
        // is kept as it is. Only OP_AND nodes are pruned further, through their two children.
        final LinkOperator operator = linkNode.getOperator();
        if (operator == LinkOperator.OP_UNKNOWN) {
            return false;
        }
        if (operator != LinkOperator.OP_AND) {
            return true;
        }
        final ILinkNode leftLink = linkNode.getLeftNode();
        final ILinkNode rightLink = linkNode.getRightNode();
        // One-slot list that receives a child's replacement; it is cleared and reused for the
        // right child, by which point any left replacement has already been set on this node.
        final ArrayList replacements = new ArrayList(1);
        boolean leftDropped = false;
        // A missing child counts as dropped, the same as an OP_UNKNOWN child.
        if (leftLink != null) {
            if (!pruneLink(leftLink, replacements)) {
                if (replacements.size() > 0) {
                    // The child was dropped but left a survivor, which takes its place under this
                    // node, so this side still counts as kept.
                    linkNode.setLeftNode((ILinkNode)replacements.get(0));
                }
                else {
                    leftDropped = true;
                }
            }
        }
        else {
            leftDropped = true;
        }
        boolean rightDropped = false;
        replacements.clear();
        if (rightLink != null) {
            if (!pruneLink(rightLink, replacements)) {
                if (replacements.size() > 0) {
                    linkNode.setRightNode((ILinkNode)replacements.get(0));
                }
                else {
                    rightDropped = true;
                }
            }
        }
        else {
            rightDropped = true;
        }
        // Both sides survived, possibly after an in-place replacement, so this node stays in the
        // tree.
        if (!leftDropped && !rightDropped) {
            return true;
        }
        // With both sides gone nothing replaces this node; for example, OP_AND over two OP_UNKNOWN
        // links returns false and leaves the list unchanged.
        if (leftDropped && rightDropped) {
            return false;
        }
        // Exactly one side was dropped, so this node is dropped too and the surviving child goes
        // to the caller as the replacement. For example, OP_AND over x and an OP_UNKNOWN link returns
        // false with x in the list.
        if (leftDropped) {
            list.add(rightLink);
        }
        if (rightDropped) {
            list.add(leftLink);
        }
        CrystalAssert.assertTrue(list != null);
        return false;
    }

    /**
     * Prunes this node's link tree in place and then walks the child nodes. If pruning drops the
     * root link, the node takes the survivor that pruneLink returned, or null when there is none.
     * A child with a link is simplified recursively, while a child without one is replaced on this
     * side by its left table.
     */
    public static void simplifyLinks(final IJoinNode joinNode) {
        if (joinNode == null) {
            return;
        }
        final ILinkNode linkNode = joinNode.getLinkNode();
        if (linkNode != null) {
            final ArrayList list = new ArrayList(1);
            ILinkNode replacement = null;
            if (!pruneLink(linkNode, list)) {
                if (list.size() > 0) {
                    replacement = (ILinkNode)list.get(0);
                }
                joinNode.setLinkNode(replacement);
            }
        }
        final IJoinNode leftNode = joinNode.getLeftNode();
        if (leftNode != null) {
            if (leftNode.getLinkNode() != null) {
                simplifyLinks(leftNode);
            }
            else {
                // A child without a link is expected to wrap only a left table: for example, a
                // left child [T1] with no link turns this side into table T1. If the child has no
                // left table, the assertion fails and the child stays.
                CrystalAssert.assertTrue(leftNode.getRightTable() == null);
                final ITable leftTable = leftNode.getLeftTable();
                CrystalAssert.assertTrue(leftTable != null);
                if (leftTable != null) {
                    joinNode.setLeftNode(null);
                    joinNode.setLeftTable(leftTable);
                }
            }
        }
        final IJoinNode rightNode = joinNode.getRightNode();
        if (rightNode != null) {
            if (rightNode.getLinkNode() != null) {
                simplifyLinks(rightNode);
            }
            else {
                CrystalAssert.assertTrue(rightNode.getRightTable() == null);
                final ITable rightTable = rightNode.getLeftTable();
                CrystalAssert.assertTrue(rightTable != null);
                if (rightTable != null) {
                    joinNode.setRightNode(null);
                    joinNode.setRightTable(rightTable);
                }
            }
        }
    }

    /**
     * Compares structure: true for the same node (by equals), or when both nodes hold equal
     * tables, or no table, on each side, the same enforced and join types, and child nodes that
     * match recursively. Links and text are not compared, so two inner, ENFORCED_1 joins of T1 and
     * T2 match even when their conditions differ.
     */
    @Override
    public boolean isJoinedTo(final IJoinNode joinNode) {
        if (joinNode == null) {
            return false;
        }
        if (this.equals(joinNode)) {
            return true;
        }
        final ITable leftTable = joinNode.getLeftTable();
        if (this.leftTable != null && leftTable != null) {
            if (!this.leftTable.equals(leftTable)) {
                return false;
            }
        }
        else if (this.leftTable != null || leftTable != null) {
            return false;
        }
        final ITable rightTable = joinNode.getRightTable();
        if (this.rightTable != null && rightTable != null) {
            if (!this.rightTable.equals(rightTable)) {
                return false;
            }
        }
        else if (this.rightTable != null || rightTable != null) {
            return false;
        }
        final TableJoinEnforcedType otherEnforcedType = joinNode.getEnforcedType();
        if (!this.enforcedType.equals(otherEnforcedType)) {
            return false;
        }
        final JoinType otherJoinType = joinNode.getJoinType();
        if (!this.joinType.equals(otherJoinType)) {
            return false;
        }
        final IJoinNode leftNode = joinNode.getLeftNode();
        if (this.leftNode != null && leftNode != null) {
            if (!this.leftNode.isJoinedTo(leftNode)) {
                return false;
            }
        }
        else if (this.leftNode != null || leftNode != null) {
            return false;
        }
        final IJoinNode rightNode = joinNode.getRightNode();
        if (this.rightNode != null && rightNode != null) {
            if (!this.rightNode.isJoinedTo(rightNode)) {
                return false;
            }
        }
        else if (this.rightNode != null || rightNode != null) {
            return false;
        }
        return true;
    }

    // Resets the table traversal flags when forTables is true, otherwise the node traversal flag.
    void resetState(final boolean forTables) {
        if (forTables) {
            this.leftVisited = false;
            this.rightVisited = false;
        }
        else {
            this.exhausted = false;
        }
        // Only nodeOnly sides are followed, which are the sides the iterations descend into; the
        // cast needs the child to be a JoinNode.
        if (this.getLeftOperandType() == JoinOperandType.nodeOnly) {
            ((JoinNode)this.getLeftNode()).resetState(forTables);
        }
        if (this.getRightOperandType() == JoinOperandType.nodeOnly) {
            ((JoinNode)this.getRightNode()).resetState(forTables);
        }
    }

    /**
     * Starting point for table iteration: it clears the visited flags down the tree and returns
     * the first table, and later tables come from calling getFirstTable again.
     */
    public ITable resetAndGetFirstTable() throws QueryEngineException {
        this.resetState(true);
        return this.getFirstTable();
    }

    // Returns the next table not yet visited, left side first, or null when all are visited.
    public ITable getFirstTable() throws QueryEngineException {
        if (!this.leftVisited) {
            final JoinOperandType leftType = this.getLeftOperandType();
            if (leftType == JoinOperandType.tableOnly) {
                this.leftVisited = true;
                return this.getLeftTable();
            }
            // Example with root [child(T1,T2), T3] after a reset: successive calls return T1, T2,
            // T3 and then null. The root marks its left side visited only once the child first
            // returns null.
            if (leftType == JoinOperandType.nodeOnly) {
                final ITable firstTable = ((JoinNode)this.getLeftNode()).getFirstTable();
                if (firstTable != null) {
                    return firstTable;
                }
                this.leftVisited = true;
            }
            else {
                // A side holding both a table and a node cannot be ordered and raises
                // UnexpectedQueryEngineError, while an empty side is simply marked visited.
                if (leftType != JoinOperandType.empty) {
                    throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                this.leftVisited = true;
            }
        }
        if (!this.rightVisited) {
            final JoinOperandType rightType = this.getRightOperandType();
            if (rightType == JoinOperandType.tableOnly) {
                this.rightVisited = true;
                return this.getRightTable();
            }
            if (rightType == JoinOperandType.nodeOnly) {
                final ITable firstTable2 = ((JoinNode)this.getRightNode()).getFirstTable();
                if (firstTable2 != null) {
                    return firstTable2;
                }
                this.rightVisited = true;
            }
            else {
                if (rightType != JoinOperandType.empty) {
                    throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                this.rightVisited = true;
            }
        }
        return null;
    }

    /**
     * Starting point for node iteration: it clears the exhausted flags down the tree and returns
     * the leftmost deepest node.
     */
    public IJoinNode resetAndFindNode() throws QueryEngineException {
        this.resetState(false);
        return this.findNode();
    }

    // Returns the next join node in post-order that has not been returned yet, or null.
    public IJoinNode findNode() throws QueryEngineException {
        // Each call descends into the first child not yet exhausted, left before right, and a node
        // is returned and marked exhausted only when neither side has anything left. Example with
        // root [child(T1,T2), T3]: calls return child, root, then null.
        if (this.exhausted) {
            return null;
        }
        boolean leftExhausted = false;
        boolean rightExhausted = false;
        JoinNode joinNode = null;
        JoinNode joinNode2 = null;
        final JoinOperandType leftType = this.getLeftOperandType();
        if (leftType == JoinOperandType.tableOnly || leftType == JoinOperandType.empty) {
            leftExhausted = true;
        }
        else {
            // A left side holding both a table and a node raises UnexpectedQueryEngineError.
            if (leftType != JoinOperandType.nodeOnly) {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            joinNode2 = (JoinNode)this.getLeftNode();
            leftExhausted = joinNode2.exhausted;
        }
        if (!leftExhausted) {
            return joinNode2.findNode();
        }
        final JoinOperandType rightType = this.getRightOperandType();
        if (rightType == JoinOperandType.tableOnly || rightType == JoinOperandType.empty) {
            rightExhausted = true;
        }
        else if (rightType == JoinOperandType.nodeOnly) {
            joinNode = (JoinNode)this.getRightNode();
            rightExhausted = joinNode.exhausted;
        }
        if (rightExhausted) {
            this.exhausted = true;
            return this;
        }
        return joinNode.findNode();
    }

    public String getText() {
        if (this.text == null) {
            return null;
        }
        return this.text.toString();
    }

    /**
     * The buffer is emptied before appending, so a null argument leaves the text empty rather than
     * null.
     */
    public void setText(final String s) {
        this.text.delete(0, this.text.length());
        if (s != null) {
            this.text.append(s);
        }
    }

    public void setMarked(final boolean marked) {
        this.marked = marked;
    }

    public boolean isMarked() {
        return this.marked;
    }

    @Override
    public TableJoinEnforcedType getEnforcedType() {
        return this.enforcedType;
    }

    public void setEnforcedType(final TableJoinEnforcedType enforcedType) {
        this.enforcedType = enforcedType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        this.appendTo(sb);
        return sb.toString();
    }

    /**
     * Writes a bracketed nesting of qualified table names, each followed by a space, with the
     * child written before the table on each side; for example, root [child(T1,T2), T3] prints
     * [[T1 T2 ]T3 ]. Children that are not JoinNode instances are left out.
     */
    private void appendTo(final StringBuilder sb) {
        sb.append("[");
        if (this.leftNode != null && this.leftNode instanceof JoinNode) {
            ((JoinNode)this.leftNode).appendTo(sb);
        }
        if (this.leftTable != null) {
            sb.append(this.leftTable.getQualifiedName() + " ");
        }
        if (this.rightNode != null && this.rightNode instanceof JoinNode) {
            ((JoinNode)this.rightNode).appendTo(sb);
        }
        if (this.rightTable != null) {
            sb.append(this.rightTable.getQualifiedName() + " ");
        }
        sb.append("]");
    }
}
