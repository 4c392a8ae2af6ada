package com.dranetor.reports.formulas;

/**
 * The base class for nodes without children.
 */
class ExitNode extends ExpressionNode {

    /**
     * Instantiate a leaf node.
     * 
     * @param source The text region.
     * @param kind The type of node.
     */
    ExitNode(ExpressionNode source, ExpressionKind kind) {
        super(source, kind);
    }

    /**
     * A leaf has no children.
     * 
     * @return zero always.
     */
    final int getChildCount() {
        // This is final so that no leaf subclass can report children, which keeps isEmptyWrapper
        // and addFlattened from treating a leaf as an ArrayNode.
        return 0;
    }
}
