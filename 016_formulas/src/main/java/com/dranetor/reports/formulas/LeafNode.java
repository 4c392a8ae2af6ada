package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;

public class LeafNode extends ExpressionNode {
    LeafNode(ExpressionNode sourceNode, ExpressionNodeType nodeType) {
        super(sourceNode, nodeType);
    }

	LeafNode(String sourceText, ExpressionNodeType nodeType) {
		super(sourceText, nodeType);
	}

	LeafNode(ExpressionNodeType nodeType) {
		super(nodeType);
	}

	/**
	 * Leaves never have children. The method is final so no subclass can report any.
	 */
	final int size() {
		return 0;
	}

	/**
	 * Print the node to a String, as if it were written in the script.
	 * @return A String representing the formula text.
	 */
	public String toFormulaText(FormulaInfo.Syntax syntax, int tabLevel) {
		// Only these two node types have text here. Other leaf types must override this method or
		// they hit the assertion and print "?".
		switch (nodeType.value()) {
			case 127:
				return "exit while";
			case 128:
				return "exit for";
			default:
				Assertions.check(false);
				return "?";
		}
	}
}
