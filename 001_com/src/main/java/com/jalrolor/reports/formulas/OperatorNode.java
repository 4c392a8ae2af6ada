package com.jalrolor.reports.formulas;

abstract public class OperatorNode extends ParentNode {

    OperatorNode(OperatorNode other, boolean deep) {
        super(other, deep);
    }
    
    OperatorNode(OperatorNode other, ExpressionNodeList children) {
        super(other, children);
    }

    OperatorNode(ExpressionNodeType type, ExpressionNodeList operands) {
        super(type, operands);
    }
    
    OperatorNode(OperatorNode other,  ExpressionNode[] children) {
        super(other, children);
    }

    OperatorNode(ExpressionNodeType type, ExpressionNode[] operands) {
        super(type, operands);
    }
    
    OperatorNode(ExpressionNode parent, ExpressionNodeType type) {
        super(parent, type);
    }

    public OperatorNode(ExpressionNodeType type) {
        super(type);
    }

   
    /** Makes a sequence of expressions (separated by semicolons) that skips empty expressions.
      */
    static OperatorNode newSequence(ExpressionNode first) {
        // Empty statements, for example between consecutive semicolons, are skipped in this
        // sequence.
        OperatorNode node = new MultiOperatorNode(first, ExpressionNodeType.Semicolon);
        node.setSkipEmptyExpressions(true);
        return node;
    }
    
    static OperatorNode newCommaList(ExpressionNode first) {
        return new MultiOperatorNode(first, ExpressionNodeType.Comma);
    }

    /**
     * The binary set is checked before the separator set. A type in neither set throws
     * IllegalArgumentException.
     */
    static OperatorNode create(ExpressionNode first, ExpressionNodeType operatorType) {
        if (TokenCursor.binaryOperators.contains(operatorType)) {
            return new BinaryOperatorNode(first, operatorType);
        }
        else if (TokenCursor.separatorOperators.contains(operatorType)) {
            return new MultiOperatorNode(first, operatorType);
        }
        else {
            throw new IllegalArgumentException("operatorType must be in the BinaryOperator or MultiOperator set.");
        }
    }

/** If the current operator can take more operands and has the same type as
 * the other node then the current operator is returned. Otherwise the current
 * operator is added to a new operator of the other node's type, which is returned.
 */
static OperatorNode combine(OperatorNode left, ExpressionNode op) {
    // A new node is built only when left cannot take more operands or the types differ. Otherwise
    // left is returned, so a chain using one separator keeps growing a single node.
    if (!left.canAdd() || op.type!=left.type) {
        OperatorNode newOp = OperatorNode.create(op, op.type);
        newOp.add(left);
        return newOp;
    }
    return left;            
}

}
