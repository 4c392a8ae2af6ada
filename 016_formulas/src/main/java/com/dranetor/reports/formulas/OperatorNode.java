/*
 * Builds operator nodes for formula expression trees: the constructors only pass through to
 * ParentNode, while the static helpers pick the concrete class from the node type, with expression
 * operators becoming BinaryOperatorNode and statement operators MultiOperatorNode. extendOperator
 * lets a caller grow one flat operator node across repeated operators of the same type.
 */
package com.dranetor.reports.formulas;

public abstract class OperatorNode extends ParentNode {

	OperatorNode(OperatorNode original, boolean keepGrandchildren) {
    	 super(original, keepGrandchildren);
    }

	OperatorNode(OperatorNode original, ExpressionNodeList children) {
    	 super(original, children);
    }

	OperatorNode(ExpressionNodeType nodeType, ExpressionNodeList children) {
    	 super(nodeType, children);
    }

	OperatorNode(OperatorNode original, ExpressionNode[] children) {
    	 super(original, children);
    }

    OperatorNode(ExpressionNodeType nodeType, ExpressionNode[] children) {
    	super(nodeType, children);
    }

    OperatorNode(ExpressionNode original, ExpressionNodeType nodeType) {
    	super(original, nodeType);
    }

    public OperatorNode(ExpressionNodeType nodeType) {
    	super(nodeType);
    }

    /**
     *  Creates a semicolon list that skips empty entries.
     */
    static OperatorNode semicolonList(ExpressionNode source0) {
    	OperatorNode result = new MultiOperatorNode(source0, ExpressionNodeType.Semicolon);
		result.setSkipEmpty(true);
    	return result;
    }

	static OperatorNode commaList(ExpressionNode source0) {
		return new MultiOperatorNode(source0, ExpressionNodeType.Comma);
	}

	static OperatorNode createOperator(ExpressionNode sourceNode,
			ExpressionNodeType nodeType) {
		// expressionOps is tested first, so a type found in both sets yields a BinaryOperatorNode.
		if (ExpressionNodeTypeSet.expressionOps.containsType(nodeType)) {
			return new BinaryOperatorNode(sourceNode, nodeType);
		} else if (ExpressionNodeTypeSet.statementOps.containsType(nodeType)) {
			return new MultiOperatorNode(sourceNode, nodeType);
		} else {
			throw new IllegalArgumentException(
					"operatorType must be in the BinaryOperator or MultiOperator set.");
		}
	}

    /**
     *  Returns <tt>operand1</tt> if it accepts further children and has the
     *  node type of <tt>nextOperand</tt>; otherwise creates an operator of
     *  <tt>nextOperand</tt>'s type with <tt>operand1</tt> as its child.
     */
	static OperatorNode extendOperator(OperatorNode operand1,
										ExpressionNode nextOperand) {
		OperatorNode result = null;
		// For a chain such as a and b and c, each call returns the same node, so repeated
		// operators of one type can share a single node instead of nesting.
		if (	operand1.canAddChild() &&
				(nextOperand.nodeType == operand1.nodeType)) {
			result = operand1;
		} else {
			// nextOperand supplies only the source node and type here; operand1 becomes the new
			// operator's first child.
			result =
					createOperator(
							nextOperand,
							nextOperand.nodeType);
			result.add(operand1);
		}
		return result;
	}
}
