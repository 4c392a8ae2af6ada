package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Base class for nodes in the total tree.
 */
abstract class TotalNode extends TotalElement implements
        NodeLocator {
    /**
     * child group of this TotalNode
     */
    private NodeGroup childNode = null;

    /**
     * Construct an unitialized node.
     * 
     * @param grpLink
     *            a Group Link that establishes the section placement
     * @param groupKey
     *            group key value
     */
    TotalNode(Value grpLink, Value groupKey) {
        super(grpLink, groupKey);
    }

    /**
     * create and initialize child.
     */
    public void initialize() {
        super.initialize();
        this.childNode = createChild();
        // Registration happens after the child is created, so the registry sees a fully built
        // node.
        this.getRegistry().register(this);
    }

    /**
     * create child
     * 
     * @return a new child group node
     */
    NodeGroup createChild() {
        NodeGroup child = null;
        com.dranetor.reports.totaller.definition.TotalFormat totalFmt = getTotalFormat();
        int layoutLevel = getLevel();
        // A child group exists only while a deeper level remains; the last level gets no child and
        // is a leaf.
        if (layoutLevel < totalFmt.getLevelCount() - 1) {
            com.dranetor.reports.totaller.definition.GroupLink groupDef = totalFmt
                    .getGroupLink(layoutLevel + 1);
            child = new NodeGroup(
                    getContext(), groupDef, this);
        }
        return child;
    }

    /**
     * create a new leaf node
     * 
     * @return a new leaf node for this totaller
     */
    abstract NodeGroup createLeafNode();

    /**
     * retrieve child node.
     * 
     * @return this node's child
     */
    NodeGroup getChild() {
        return this.childNode;
    }

    /**
     * get number of nodes in the child group
     * 
     * @return the number of child nodes, 0 if none
     */
    int getChildLevel() {
        return this.childNode == null ? 0 : childNode.getNodeCount();
    }

    /**
     * get start index of this group node in the grid
     * 
     * @return the start index of this group node
     */
    int getStartIndex() {
        return 0;
    }

    /**
     * get base offset
     * 
     * @return the base offset
     */
    int getBaseOffset() {
        return 0;
    }

    /**
     * Get the cell indexed by layout level and record number.
     * 
     * @param recnum
     *            - Record number.
     * @param nodeLevel
     *            - Level of node.
     * @param coord
     *            - Indices.
     * @return the node
     */
    public TotalNode findByRecord(int recnum, int nodeLevel, int[] coord) {
        if (this.childNode != null) {
            return this.childNode.findByRecord(recnum, nodeLevel, coord);
        }
        // Reaching a node with no child means the record or level points below the tree's leaves.
        throw new IllegalArgumentException(
                "Record number / group level does not indicate a " +
                        "valid totaller node");
    }

    /**
     * Get the node associated with the given group path.
     * 
     * @param groupPath
     *            - Group path.
     * @return the node
     */
    public TotalNode findByGroupPath(IntPath groupPath) {
        if (this.childNode != null) {
            TotalNode node = this.childNode.findByGroupPath(groupPath);
            return node;
        }
        throw new IllegalArgumentException("Group path does not indicate a " +
                "valid totaller node");
    }

    /**
     * apply record filter to evaluation nodes.
     * 
     * @throws TotallerException
     *             - exception while filtering.
     * @param visitor
     *            - Visitor object.
     * @param record
     *            - Record key.
     */
    public void applyFilter(FieldKey record, LayoutVisitor visitor)
            throws TotallerException {
        if (visitor != null) {
            visitor.enter(this);
        }
        // pass to superclass
        super.applyFilter(record, visitor);
        // pass along depth-first
        if (this.childNode != null) {
            this.childNode.applyFilter(record, visitor);
        }
    }

    /**
     * Add nodes in this tree to indices in a 1-dimensional coordinate system.
     * 
     * @param extents
     *            current index
     * @param visitor
     *            for output, or null for simple expand-count
     * @throws TotallerException
     *             - if visitor can not visit this node.
     */
    public void traverse(IndexCursor extents, LayoutVisitor visitor)
            throws TotallerException {
        // Both indices start at the cursor's current value before children move it.
        this.recordIndex = extents.value;
        this.layoutIndex = this.recordIndex;
        if (visitor != null) {
            visitor.enter(this);
        }

        if (this.childNode != null) {
            this.childNode.traverse(extents, visitor);
        } else {
            // this is the leaf-level node, move index along the axis.
            extents.value += this.extent;
        }

        // emit, if requested; label shown only when not suppressed
        if (visitor != null) {
            if (getTotalDefinition().getTotalFormat().isSuppressed() == false) {
                emitLabel(visitor, true);
            } else {
                emitLabel(visitor, false);
            }
        }
    }

    /**
     * Recursively lay out all the grids in this grid tree using the given
     * indices.
     * 
     * @param extents
     *            indices that show the area already used for TotalNodes
     * @param recIndices
     *            indices that show the area already used for output rows
     * @throws TotallerException
     *             - if layout fails.
     */
    public void layout(IndexCursor extents, IndexCursor recIndices)
            throws TotallerException {
        this.layoutIndex = extents.value;

        if (this.childNode != null) {
            // child counts its records from 0, then the previous count is added
            int tempRecIndex = recIndices.value;
            recIndices.value = 0;
            this.childNode.layout(extents, recIndices);
            this.extent = recIndices.value;
            recIndices.value += tempRecIndex;
        } else {
            extents.value += this.extent;
            recIndices.value += this.extent;
        }

        // Suppressed nodes are laid out for space but never completed.
        if (getTotalDefinition().getTotalFormat().isSuppressed() == false) {
            completeLayout();
        }
    }

    /**
     * Method visitNodes
     * 
     * @param visitor
     *            - Visitor object.
     * @throws TotallerException
     *             - Exception while processing the visitor from children node.
     */
    public void visitNodes(LayoutVisitor visitor) throws TotallerException {
        if (this.childNode != null) {
            this.childNode.visitNodes(visitor);
        }

        // emit; label shown only when not suppressed
        if (getTotalDefinition().getTotalFormat().isSuppressed() == false) {
            emitLabel(visitor, true);
        } else {
            emitLabel(visitor, false);
        }
    }

    /**
     * Assign record indices to the nodes in this tree.
     * 
     * @param extents
     *            current index
     * @param visitor
     *            visitor, or null
     * @throws TotallerException
     *             - if visitor can not visit this node.
     */
    public void traverseRecords(IndexCursor extents,
            LayoutVisitor visitor) throws TotallerException {
        this.recordIndex = extents.value;

        if (visitor != null) {
            visitor.enter(this);
        }
        if (this.childNode != null) {
            this.childNode.traverseRecords(extents, visitor);
        } else {
            // this is the leaf-level node, move index along the axis.
            extents.value += this.extent;
        }
    }

    /**
     * Close this node and dependencies.
     * 
     * @throws TotallerException
     *             - if closing fails.
     */
    public void close() throws TotallerException {
        if (this.childNode != null) {
            this.childNode.close();
        }
    }

    /**
     * Accept visitor and pass it on to the child group.
     * 
     * @param visitor
     *            - visitor for current node.
     * @throws TotallerException
     *             - if visitor gives error on current node.
     */
    public void accept(NodeVisitor visitor) throws TotallerException {
        visitor.visit(this);
        // The visitor sees this node before its children, but layout completes after them.
        if (childNode != null) {
            childNode.accept(visitor);
        }
        if (getTotalDefinition().getTotalFormat().isSuppressed() == false) {
            completeLayout();
        }
    }
}
