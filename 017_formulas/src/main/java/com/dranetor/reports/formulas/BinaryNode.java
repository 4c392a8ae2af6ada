package com.dranetor.reports.formulas;

import com.dranetor.reports.common.Diagnostics;

/**
 * ArrayNode with zero, one or two children.
 */
final class BinaryNode extends ParserFactory implements Formula.BinaryFormula {

    /**
     * Create a node with a left and a right operand.
     * 
     * @param sourceNode The initial source span.
     * @param operatorType The parser operator.
     * @param left The left child.
     * @param right The right child.
     */
    BinaryNode(ExpressionNode sourceNode, ExpressionKind operatorType,
            ExpressionNode left, ExpressionNode right) {

        // The left operand is added first so that it lands at index 0 and the right operand at
        // index 1.
        this(sourceNode, operatorType);
        setLeft(left);
        setRight(right);
    }

    /**
     * Copy another BinaryNode including its children.
     */
    BinaryNode(BinaryNode original) {
        // The ArrayNode copy constructor copies the children and the flatten setting.
        super(original);
    }

    /**
     * Create a node with no children.
     * 
     * @param sourceNode The initial source span.
     * @param operatorType The parser operator.
     */
    BinaryNode(ExpressionNode sourceNode, ExpressionKind operatorType) {
        super(sourceNode, operatorType);
        // operatorType must be in TokenStream.dateValueTokens, the same set ParserFactory.create
        // checks before choosing BinaryNode.
        Diagnostics.Assertions.check(TokenStream.dateValueTokens.contains(operatorType));
    }

    /**
     * Disallow more than two children.
     * 
     * @return true if the current child count is less than two.
     */
    boolean acceptsChildren() {
        // Once two children exist, addChild throws IllegalStateException.
        return getChildCount() < 2;
    }

    ArrayNode copy() {
        return new BinaryNode(this);
    }

    ExpressionNode peekLeft() {
        ExpressionNode result = null;

        if (getChildCount() >= 1) {
            // Returns null when there are no children. The child at index 0 may itself be a null
            // placeholder.
            result = getChild(0);
        }

        return result;
    }

    ExpressionNode peekRight() {
        ExpressionNode result = null;

        if (getChildCount() >= 2) {
            result = getChild(1);
        }

        return result;
    }

    /**
     * Set the left operand of an operator.
     * 
     * @param newLeft The new operand.
     * @return A discarded operand or null.
     */
    ExpressionNode setLeft(ExpressionNode newLeft) {
        ExpressionNode result = null;

        if (getChildCount() == 0) {
            addChild(newLeft);
        } else {
            // Replaces index 0. If flattening is on and newLeft is an empty wrapper, the child is
            // removed instead, and the right operand shifts to index 0.
            result = setChild(0, newLeft);
        }

        return result;
    }

    /**
     * Set the right operand of an operator.
     * 
     * @param newRight The new operand.
     * @return A discarded operand or null.
     */
    ExpressionNode setRight(ExpressionNode newRight) {
        ExpressionNode result = null;

        if (getChildCount() == 0) {
            // A null placeholder keeps the right operand at index 1 when no left operand has been
            // set yet.
            addChild(null);
            addChild(newRight);
        } else if (getChildCount() == 1) {
            addChild(newRight);
        } else {
            // Returns the replaced right operand.
            result = setChild(1, newRight);
        }

        return result;
    }

    public Formula getLeft() {
        return peekLeft();
    }

    public Formula getRight() {
        return peekRight();
    }
}
