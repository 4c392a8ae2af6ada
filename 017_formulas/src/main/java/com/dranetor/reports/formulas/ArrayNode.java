package com.dranetor.reports.formulas;

/**
 * An internal formula node with a list of ordered children that may be null.
 */
class ArrayNode extends ExpressionNode {

    /**
     * Read once when the class loads, so describe output uses the platform's line ending.
     */
    private static final String LINE_SEPARATOR =

    System.getProperty("line.separator");

    /**
     * An ordered collection of zero or more children.
     */
    private final BoundArguments children;

    /**
     * Whether empty wrappers are dropped instead of added as children.
     */
    private boolean flatten;

    /**
     * Instantiate an ArrayNode without children.
     * 
     * @param source The text region.
     * @param kind The type of node.
     */
    ArrayNode(ExpressionNode source, ExpressionKind kind) {
        super(source, kind);
        // Children start empty and flattening starts off.
        this.children = new BoundArguments();
    }

    /**
     * Instantiate an ArrayNode like another with the given children.
     * 
     * @param original The original.
     * @param args The new arguments.
     */
    ArrayNode(ArrayNode original, BoundArguments args) {
        // The children are added directly, bypassing addChild, so they do not widen the range,
        // pass acceptsChildren or get flattened. flatten is not copied either.
        this(original, original.kind);
        children.addAll(args);
    }

    /**
     * Instantiate an ArrayNode like another with the given children.
     * 
     * @param original The original.
     * @param args The new arguments.
     */
    ArrayNode(ArrayNode original, ExpressionNode[] args) {
        // Same as above: this is a direct add with no range update, limit check or flattening.
        this(original, original.kind);
        children.addAll(args);
    }

    /**
     * Clone an ArrayNode.
     * 
     * @param original The original to clone.
     */
    ArrayNode(ArrayNode original) {
        this(original, original.kind);
        for (int index = 0; index < original.getChildCount(); index++) {
            // Goes through addChild, so acceptsChildren applies and the range is rewidened over
            // the same children.
            addChild(original.getChild(index));
        }
        // flatten is set only after the loop, so empty wrappers already in the original are
        // copied, not dropped.
        this.flatten = original.flatten;
    }

    /**
     * Update the starting index relative to a child.
     * 
     * @param otherNode The child being added.
     */
    private void updateStart(ExpressionNode otherNode) {
        // Texts are compared by reference, so a child parsed from a different string does not
        // affect the range, even if the content is equal. -1 means unset. Example: start 5 with a
        // child starting at 2 becomes 2.
        if (text == otherNode.text && otherNode.startIndex >= 0) {
            startIndex = startIndex == -1 ? otherNode.startIndex : Math
                    .min(startIndex, otherNode.startIndex);
        }
    }

    /**
     * Update the end index relative to a child.
     * 
     * @param otherNode The child being added.
     * @see #updateStart
     */
    private void updateEnd(ExpressionNode otherNode) {
        // Example: end 7 with a child ending at 10 becomes 10; a child end of -1 is ignored.
        if (text == otherNode.text && otherNode.endIndex >= 0) {
            endIndex = endIndex == -1 ? otherNode.endIndex : Math
                    .max(endIndex, otherNode.endIndex);
        }
    }

    /**
     * Update the source indices.
     * 
     * @param otherNode The child added.
     * @see #updateStart
     */
    private void updateRange(ExpressionNode otherNode) {
        // The range only grows; removing or replacing a child never shrinks it.
        updateStart(otherNode);
        updateEnd(otherNode);
    }

    /**
     * Hook for subclasses that limit the number of children.
     * 
     * @return true if another child may be added.
     */
    boolean acceptsChildren() {
        return true;
    }

    /**
     * Add a child.
     * 
     * @param otherNode the node to add; may be null.
     */
    void addChild(ExpressionNode otherNode) {
        // The limit is checked first, so a full node throws even when a null is added.
        if (!acceptsChildren()) {
            throw new IllegalStateException("add is not permitted.");
        } else if (otherNode == null) {
            // A null is kept as a positional placeholder and leaves the range unchanged.
            children.add((ExpressionNode) null);
        } else {
            // The range is widened even when the empty wrapper is then dropped.
            updateRange(otherNode);
            // When flattening, empty wrappers are not added.
            if (!flatten || !otherNode.isEmptyWrapper()) {
                children.add(otherNode);
            }
        }
    }

    /**
     * Add the children of a node of the given kind, or the node itself otherwise.
     * 
     * @param operatorType The kind whose nodes are merged.
     * @param otherNode The node to add.
     */
    void addFlattened(ExpressionKind operatorType, ExpressionNode otherNode) {
        // Merges only a node of the same kind with at least one child. Anything else, including an
        // empty node of that kind, is added as one child. A node with children is always an
        // ArrayNode, so the cast holds.
        if (operatorType == otherNode.kind && otherNode.getChildCount() > 0) {
            ArrayNode foreign = (ArrayNode) otherNode;
            // The start is taken from the merged node before its children and the end after them,
            // so its own span is covered even if it is wider than its children.
            updateStart(foreign);
            for (int index = 0; index < foreign.getChildCount(); index++) {
                addChild(foreign.getChild(index));
            }
            updateEnd(foreign);
        } else {
            addChild(otherNode);
        }
    }

    /**
     * Create a copy of this node.
     * 
     * @return A clone of this object.
     */
    ArrayNode copy() {
        return new ArrayNode(this);
    }

    /**
     * Get a child.
     * 
     * @param index A zero-based child index.
     * @return The requested node or null.
     */
    ExpressionNode getChild(int index) {
        return children.get(index);
    }

    /**
     * Replace an existing child.
     * 
     * @param index An index for a previously added child.
     * @param otherNode The node that will replace the current child.
     * @return The discarded node.
     */
    ExpressionNode setChild(int index, ExpressionNode otherNode) {
        if (otherNode == null) {
            // Replacing with null does not change the range.
            return children.set(index, null);
        } else {
            updateRange(otherNode);
            // When flattening, an empty wrapper removes the child.
            if (flatten && otherNode.isEmptyWrapper()) {
                // Removing shifts later children down by one, so the indexes after this one
                // change.
                return children.remove(index);
            } else {
                return children.set(index, otherNode);
            }
        }
    }

    /**
     * Set or disable flattening.
     * 
     * @param useFlattening true to drop nodes that are empty wrappers.
     */
    void setFlatten(boolean useFlattening) {
        // Affects only later addChild and setChild calls; existing children are left as they are.
        this.flatten = useFlattening;
    }

    /**
     * Count the children.
     * 
     * @return The number of children.
     * @see ExpressionNode#getChildCount
     */
    final int getChildCount() {
        return children.size();
    }

    /**
     * Describe this node and children.
     * 
     * @see ExpressionNode#describe
     */
    public String describe(String prefix, String suffix) {
        // An empty indent means only the suffix follows this node's own line.
        return describe(prefix, "", suffix);
    }

    /**
     * Describe this node and its children, one per line.
     * 
     * @param prefix The current level's prefix.
     * @param indent Text put before the suffix of this node's line.
     * @param suffix The common suffix.
     * @return The formatted string.
     */
    public String describe(String prefix, String indent, String suffix) {
        // Children are indented one level deeper.
        String childPrefix = "    " + prefix;

        // Show the base information.
        String result = super.describe(prefix, indent + suffix);

        // Append descriptions of children.
        for (int counter = 0; counter < getChildCount(); counter++) {
            // Each child goes on its own line, indented four more spaces per level. The indent is
            // not passed on, and null children print as "null".
            result += LINE_SEPARATOR + describe(getChild(counter), childPrefix, suffix);
        }

        // Example: prefix "(" gives "    (" for children and "        (" for grandchildren.
        return result;
    }
}
