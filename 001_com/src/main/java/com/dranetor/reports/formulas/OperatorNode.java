package com.dranetor.reports.formulas;

import java.util.List;

/**
 * This is the base class of the operator nodes.
 */
public abstract class OperatorNode extends ParentNode
{
    /**
     * Constructs a copy of o. copyChildren tells whether the children are copied as well.
     */
    OperatorNode(OperatorNode o, boolean copyChildren)
    {
        super(o, copyChildren);
    }

    OperatorNode(OperatorNode o, List<ExpressionNode> newop)
    {
        super(o, newop);
    }

    OperatorNode(ExpressionNodeType newop, List<ExpressionNode> operands)
    {
        super(newop, operands);
    }

    OperatorNode(OperatorNode o, ExpressionNode[] newop)
    {
        super(o, newop);
    }

    OperatorNode(ExpressionNodeType newop, ExpressionNode[] operands)
    {
        super(newop, operands);
    }

    OperatorNode(ExpressionNode o, ExpressionNodeType newop)
    {
        super(o, newop);
    }

    public OperatorNode(ExpressionNodeType newop)
    {
        super(newop);
    }

    /**
     * Constructs a new sequence (semicolon) node.
     *
     * @param child the first child.
     */
    static public OperatorNode makeSequenceNode(ExpressionNode child)
    {
        OperatorNode sequence = new MultiOperatorNode(child, ExpressionNodeType.Semicolon);
        // Only sequence nodes are marked to skip empty operands. Comma nodes made below are not.
        sequence.setSkipEmpty(true);
        return sequence;
    }

    /**
     * Constructs a new comma node.
     *
     * @param child the first child.
     * @return A OperatorNode with a comma precedence.
     */
    static OperatorNode makeCommaNode(ExpressionNode child)
    {
        return new MultiOperatorNode(child, ExpressionNodeType.Comma);
    }

    /**
     * Constructs a new OperatorNode of the type determined by the operator.
     *
     * @param leftChild    the first child.
     * @param operatorType
     * @return A new binary or multi OperatorNode.
     */
    static OperatorNode createOperatorNode(ExpressionNode leftChild, ExpressionNodeType operatorType)
    {
        // The binary set is checked first, so a type in both sets becomes a BinaryOperatorNode. A
        // type in neither set throws.
        if (FormulaParser.binaryOperatorTypes.contains(operatorType))
            return new BinaryOperatorNode(leftChild, operatorType);
        else if (FormulaParser.multiOperatorTypes.contains(operatorType))
            return new MultiOperatorNode(leftChild, operatorType);
        else
            throw new IllegalArgumentException("operatorType must be in the BinaryOperator or MultiOperator set.");
    }

    /**
     * If node allows adding operands and operand is of the same operator then node is returned, otherwise a node is
     * constructed with operator operand.operator as the root node and children operand and node.
     *
     * @param node The original parent node.
     * @return node, or the new node.
     */
    static OperatorNode appendOperand(OperatorNode node, ExpressionNode operand)
    {
        // If node accepts more operands and has the same type, it is returned as is, and operand
        // is not added here. Otherwise a new root of operand's type is built with node added under
        // it. Callers must keep the returned node.
        if (!node.isAddAllowed() || operand.nodeType != node.nodeType)
        {
            OperatorNode newNode = OperatorNode.createOperatorNode(operand, operand.nodeType);
            newNode.add(node);
            return newNode;
        }
        return node;
    }
}
