package com.dranetor.reports.formulas;

import com.dranetor.reports.common.Diagnostics;

/**
 * ArrayNode with at most one child.
 */
final class UnaryNode extends ParserFactory implements Formula.UnaryFormula {

    /**
     * Create a node with no children.
     * 
     * @param source The initial source span.
     */
    UnaryNode(ExpressionNode source) {
        // The kind is taken from the source, so source.kind must pass the skippableTokens
        // assertion below.
        this(source, source.kind);
    }

    /**
     * Copy another UnaryNode including its child.
     * 
     * @param original The node to copy.
     */
    UnaryNode(UnaryNode original) {
        super(original);
    }

    /**
     * Create a node with no children.
     * 
     * @param source The initial source span.
     * @param kind The node type.
     */
    UnaryNode(ExpressionNode source, ExpressionKind kind) {
        super(source, kind);
        // Every kind given to a UnaryNode must be in TokenStream.skippableTokens.
        Diagnostics.Assertions.check(TokenStream.skippableTokens.contains(kind));
    }

    /**
     * Create a node with one operand.
     * 
     * @param source The initial source span.
     * @param kind The node type.
     * @param operand The single operand.
     */
    UnaryNode(ExpressionNode source, ExpressionKind kind, ExpressionNode operand) {
        this(source, kind);
        // The operand is added only after the kind check; a null operand is kept as a placeholder.
        addChild(operand);
    }

    /**
     * Create a node with one operand.
     * 
     * @param source The initial source span.
     * @param operand The single operand.
     */
    UnaryNode(ExpressionNode source, ExpressionNode operand) {
        this(source);
        addChild(operand);
    }

    /**
     * Get the operand of this node.
     * 
     * @return The operand or null.
     */
    ExpressionNode peekOperand() {
        ExpressionNode result = null;

        if (getChildCount() >= 1) {
            result = getChild(0);
        }

        return result;
    }

    /**
     * Set the operand of this node.
     * 
     * @param operand The new operand.
     * @return The discarded operand or null.
     */
    ExpressionNode setOperand(ExpressionNode operand) {
        ExpressionNode result = null;

        if (getChildCount() == 0) {
            addChild(operand);
        } else {
            // Replaces index 0 and returns the old operand. With flattening on, an empty wrapper
            // removes the operand instead.
            result = setChild(0, operand);
        }

        return result;
    }

    public Formula getOperand() {
        return peekOperand();
    }

    /**
     * Restrict this node to at most one child.
     * 
     * @return true only if the current child count is zero.
     */
    boolean acceptsChildren() {
        // A second addChild throws IllegalStateException.
        return getChildCount() < 1;
    }

    ArrayNode copy() {
        // The copy keeps the child and the flatten setting.
        return new UnaryNode(this);
    }
}
