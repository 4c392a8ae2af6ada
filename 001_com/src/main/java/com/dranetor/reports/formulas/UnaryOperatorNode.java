/*
 * A formula expression tree node for an operator with one operand, stored as child 0 of the
 * inherited child list. Constructors that take a node type check it against
 * FormulaParser.unaryOperatorTypes, and isAddAllowed limits the node to one child. toFormulaText
 * writes a prefix chosen by the node type's numeric value, followed by the operand's text, wrapped
 * in parentheses when required.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class UnaryOperatorNode extends OperatorNode implements FieldExpression.UnaryOperator {
	UnaryOperatorNode(ExpressionNode other) {
		this(other, other.nodeType);
	}
	UnaryOperatorNode(UnaryOperatorNode other, boolean deep) {
		super(other, deep);
	}
	UnaryOperatorNode(ExpressionNode other, ExpressionNodeType nodeType) {
		super(other, nodeType);
		CrystalAssert.ASSERT(FormulaParser.unaryOperatorTypes.contains(nodeType));
	}
	public UnaryOperatorNode(ExpressionNodeType nodeType) {
		super(nodeType);
		CrystalAssert.ASSERT(FormulaParser.unaryOperatorTypes.contains(nodeType));
	}
	UnaryOperatorNode(ExpressionNode other, ExpressionNodeType nodeType, ExpressionNode operand) {
		this(other, nodeType);
		add(operand);
	}
    public UnaryOperatorNode(ExpressionNodeType nodeType, ExpressionNode operand) {
        this(nodeType);
        add(operand);
    }
	UnaryOperatorNode(ExpressionNode other, ExpressionNode operand) {
		this(other);
		add(operand);
	}
    /**
     * Returns null while no child has been added.
     */
    public ExpressionNode getOperand() {
        return size() < 1 ? null : get(0);
    }
    /**
     * Returns the replaced operand, or null when the slot was empty and the operand was appended
     * instead.
     */
    public ExpressionNode setOperand(ExpressionNode operand) {
        if (size() == 0) {
            add(operand);
            return null;
        } else {
            return set(0, operand);
        }
    }
    
    // FieldExpression.UnaryOperator interface
    public FieldExpression getSubexpression() {
        return getOperand();
    }

	/**
	 * Allows an add only while the node is empty, so a second operand is refused.
	 */
	@Override
	boolean isAddAllowed() {
		return (size() < 1);
	}
	@Override
	ParentNode copyWithoutChildren() {
		return new UnaryOperatorNode(this, false);
	}
	@Override
	ParentNode copyWithChildren() {
		return new UnaryOperatorNode(this, true);
	}

	/**
	 * Requires an operand to be present, since both the parenthesis test and the output read it
	 * directly.
	 */
	@Override
	public String toFormulaText(FormulaInfo.Syntax syntax, int indent) {
		StringBuilder result = new StringBuilder();
		// Parentheses are used when the operand has more than one child or is a Semicolon node.
		// For example, value 122 with a two-child operand writes "-(" followed by the operand text
		// and ")".
		boolean needParens = getOperand().size() > 1 || getOperand().nodeType == ExpressionNodeType.Semicolon;
		switch (nodeType.value()) {
		case 37:
			result.append("not ");
			break;
		case 46:
			result.append('$');
			break;
		case 110:
			result.append("isNull ");
			// This prefix always takes parentheses, whatever the operand's shape.
			needParens = true;
			break;
		case 51:
			result.append("upTo ");
			break;
		case 52:
			result.append("upTo_ ");
			break;
		case 53:
			result.append("upFrom ");
			break;
		case 54:
			result.append("upFrom_ ");
			break;
		// These values write no prefix and no parentheses, so only the operand's text is produced.
		case 131:
		case 150:
			needParens = false;
			break;
		case 121:
			result.append('+');
			break;
		case 122:
			result.append('-');
			break;
		case 132:
		case 134:
		case 135:
		case 136:
			needParens = false;
			break;
		// An unexpected type triggers the assertion and writes "?" as its prefix.
		default:
			CrystalAssert.ASSERT(false);
			result.append("?");
			break;
		}
		if (needParens)
			result.append('(');
		result.append(getOperand().toFormulaText(syntax, indent));
		if (needParens)
			result.append(')');
		return result.toString();
	}
}
