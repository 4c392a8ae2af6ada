package com.dranetor.reports.formulas;

/**
 * A leaf node of a given kind.
 */
class SimpleNode extends ExitNode {

    /**
     * Instantiate a leaf node.
     * 
     * @param source The text region.
     * @param kind The type of node.
     */
    SimpleNode(ExpressionNode source, ExpressionKind kind) {
        // No check is made on the kind, so any kind can be used for a leaf.
        super(source, kind);
    }
}
