package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class MultiOperatorNode extends OperatorNode
										implements EvaluationResult.MultiOperandFormula {
	MultiOperatorNode(MultiOperatorNode original, boolean keepGrandchildren) {
		super(original, keepGrandchildren);
	}

	MultiOperatorNode(MultiOperatorNode original, ExpressionNodeList children) {
		super(original, children);
	}

	MultiOperatorNode(MultiOperatorNode original, ExpressionNode[] children) {
		super(original, children);
	}

    /**
     * Only statement operator types may be used here. The list and array constructors do not check
     * this.
     */
    MultiOperatorNode(ExpressionNode original, ExpressionNodeType nodeType) {
    	super(original, nodeType);

    	// The type must be a statement operator.
		Assertions.check(ExpressionNodeTypeSet.statementOps.containsType(nodeType));
    }

    public MultiOperatorNode(ExpressionNodeType nodeType) {
    	super(nodeType);

    	// The type must be a statement operator.
		Assertions.check(ExpressionNodeTypeSet.statementOps.containsType(nodeType));
    }

    public MultiOperatorNode(ExpressionNodeType nodeType,
              ExpressionNodeList operands) {
    	super(nodeType, operands);
    }

	public MultiOperatorNode(ExpressionNodeType nodeType,
              ExpressionNode[] nodes) {
    	super(nodeType, nodes);
    }

    public ExpressionNode getOperand(int opnd) {
		return get(opnd);
    }

    public ExpressionNode setOperand(int opnd, ExpressionNode value) {
		return set(opnd, value);
    }

	// Any child can be added without conflict
	boolean canAddChild() {
		return true;
	}

	ParentNode copyEmpty() {
		return new MultiOperatorNode(this, false);
	}

    ParentNode copyWithChildren() {
    	return new MultiOperatorNode(this, true);
    }

	/**
	 * Return the number of subexpressions contained by the top-level
	 * expression.
	 */
	public int getNSubexpressions() {
		return size();
	}

	/**
	 * Return the <i>n</i>\ th subexpression.
	 * Requires:  <code>0 &le; n &lt; this.getNSubexpressions()</code>
	 */
	public EvaluationResult getSubexpression(int n) {
		return get(n);
	}

	/**
	 * Print the node to a String, as if it were written in the script.
	 * @return A String representing the formula text.
	 */
	public String toFormulaText(FormulaInfo.Syntax syntax, int tabLevel) {
		StringBuffer t = new StringBuffer();
		boolean inParens = false;
		// A nested semicolon list with more than one statement gets wrapped in parentheses, and
		// the two extra columns carry into the indentation of the lines that follow.
		if (nodeType == ExpressionNodeType.Semicolon && 
			(tabLevel > 0)          && 
			(this.size() > 1)) {
			t.append("( ");
			inParens = true;
			tabLevel += 2;        // For the two parens 
		}
		for (int i = 0; i < this.size(); i++) {
			ExpressionNode operand = getOperand(i);
			// Parenthesize operands that have more than one child, unless the operand is an
			// IfSequence or a plain binary operator. A ConditionalNode is always wrapped.
			boolean needParens = ((operand.size() > 1) && 
                   (operand.getNodeType() != ExpressionNodeType.IfSequence)) &&
                   (!(operand instanceof BinaryOperatorNode) ||
	                (operand instanceof ConditionalNode));
			// The separator and any line break depend on this node's type, and only these four
			// types are supported.
			if (i > 0) {
				switch(nodeType.value()) {
					case 63:
						t.append(" and");
						newLine(tabLevel, t);
						break;
					case 64:
						t.append(" or");
						newLine(tabLevel, t);
						break;
					case 35: {
						t.append(", ");
						break;
					}
					case 30: {
						t.append(";");
						newLine(tabLevel, t);
						break;
					}
					default:
						Assertions.check(false);
						t.append("?");
				    	break;
				}
			}
			if (needParens) {
				t.append('(');
				tabLevel += 1;
			}
			t.append(this.getOperand(i).toFormulaText(syntax, tabLevel));
			if (needParens) {
				t.append(')');
				// tabLevel is a local copy, so changes to it affect only later operands of this
				// node.
				tabLevel -= 1;
			}
		}
		if (inParens) {
			t.append(" )");
			tabLevel -= 2;
		}
		return t.toString();
	}
}
