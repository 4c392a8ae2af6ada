package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * This class represents a binary operator.
 */
public final class BinaryOperatorNode extends OperatorNode implements FieldExpression.BinaryOperator {

	/**
	 * Creates a new <code>BinaryOperatorNode</code> instance, making a copy of
	 * the <code>from</code> parameter.
	 *
	 * @param from The <code>BinaryOperatorNode</code> to copy.
	 *
	 * @param childTree true to obtain a deep copy, or false to obtain a shallow copy.
	 */
	BinaryOperatorNode(BinaryOperatorNode from, boolean childTree) {
		super(from, childTree);
	}

	/**
	 * Creates a new <code>BinaryOperatorNode</code> object with the given node type
	 * and settings copied from the given node. Asserts that the given node type
	 * represents a binary operator.
	 *
	 * @param from The <code>ExpressionNode</code> to copy most settings from.
	 * @param type The <code>NodeType</code> of this binary operator.
	 */
	BinaryOperatorNode(ExpressionNode from, ExpressionNodeType type) {
		super(from, type);
		// Only checked through CrystalAssert; a non-binary type still produces a node if
		// assertions are not active.
		CrystalAssert.ASSERT(FormulaParser.BinaryOperator.contains(type));
	}

	/**
	 * Creates a new <code>BinaryOperatorNode</code> object of
	 * the given node type with no children. Asserts that the given node type
	 * represents a binary operator.
	 *
	 * @param opType The <code>NodeType</code> of this binary operator.
	 */
	public BinaryOperatorNode(ExpressionNodeType opType) {
		super(opType);
		CrystalAssert.ASSERT(FormulaParser.BinaryOperator.contains(opType));
	}

	/**
	 * Creates a new <code>BinaryOperatorNode</code> object of the given node type,
	 * with settings copied from the given node and with the given left and right
	 * operands.
	 *
	 * @param from The <code>ExpressionNode</code> to copy most settings from.
	 * @param opType The <code>NodeType</code> of this binary operator.
	 * @param leftChild The <code>ExpressionNode</code> to assign as the left operand.
	 * @param rightChild The <code>ExpressionNode</code> to assign as the right operand.
	 */
	BinaryOperatorNode(ExpressionNode from, ExpressionNodeType opType, ExpressionNode leftChild,
			ExpressionNode rightChild) {
		this(from, opType);
		this.setLeftOperand(leftChild);
		// The left operand must be set first: setRightOperand on an empty node would insert a null
		// left operand.
		this.setRightOperand(rightChild);
	}

	/**
	 * Creates a new <code>BinaryOperatorNode</code> object of
	 * the given node type and with the given left and right operands.
	 * Asserts that the given node type represents a binary operator.
	 *
	 * @param opType The <code>NodeType</code> of this binary operator.
	 * @param leftChild The <code>ExpressionNode</code> to assign as the left operand.
	 * @param rightChild The <code>ExpressionNode</code> to assign as the right operand.
	 */
	public BinaryOperatorNode(ExpressionNodeType opType, ExpressionNode leftChild,
			ExpressionNode rightChild) {
		this(opType);
		this.setLeftOperand(leftChild);
		this.setRightOperand(rightChild);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	boolean canAdd() {
		// Caps the node at exactly the two operand slots, left at index 0 and right at index 1.
		return (this.size() < 2);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	ParentNode copyNoChildren() {
		return new BinaryOperatorNode(this, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	ParentNode shallowCopy() {
		return new BinaryOperatorNode(this, true);
	}

	/**
	 * Gets the left operand, or <code>null</code> if there is none.
	 */
	public ExpressionNode getLeftOperand() {
		return (this.size() < 1) ? null : this.get(0);
	}

	/**
	 * Gets the right operand, or <code>null</code> if there is none.
	 */
	public ExpressionNode getRightOperand() {
		return (this.size() < 2) ? null : this.get(1);
	}

	/**
	 * Sets the left operand and returns the previous one, if any.
	 */
	public ExpressionNode setLeftOperand(ExpressionNode child) {
		if (this.size() == 0) {
			this.add(child);
			return null;
		}
		// Returns the replaced left operand so callers can reuse or dispose it.
		return this.set(0, child);
	}

	/**
	 * Sets the right operand and returns the previous one, if any. A missing left
	 * operand is filled with <code>null</code>.
	 */
	public ExpressionNode setRightOperand(ExpressionNode child) {
		if (this.size() == 0) {
			// Index 1 is always the right operand, so a null placeholder keeps the left slot at
			// index 0.
			this.add(null);
			this.add(child);
			return null;
		}
		if (this.size() == 1) {
			this.add(child);
			return null;
		}
		return this.set(1, child);
	}

	/**
	 * {@inheritDoc}
	 */
	public FieldExpression getLeftSubexpression() {
		return getLeftOperand();
	}

	/**
	 * {@inheritDoc}
	 */
	public FieldExpression getRightSubexpression() {
		return getRightOperand();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toFormulaText(FormulaInfo.Syntax syntax, int currentColumn) {
		StringBuilder builder = new StringBuilder();
		// Operands with more than one child, or statement sequences, are bracketed so the output
		// parses back with the same grouping.
		boolean doLeftParen = (getLeftOperand().size() > 1) || (getLeftOperand().nodeType == ExpressionNodeType.Semicolon);
		boolean doRightParen = (getRightOperand().size() > 1) ||
				(getRightOperand().nodeType == ExpressionNodeType.Semicolon);
		boolean doExtraClosingBracket = false;

		if (doLeftParen)
			builder.append('(');
		// A null left or right operand throws NullPointerException here; this method requires both
		// operands to be set.
		builder.append(getLeftOperand().toFormulaText(syntax, currentColumn));
		if (doLeftParen)
			builder.append(')');

		switch (nodeType.value()) {
			case 29: {
				builder.append(" := ");
				// Assignment does not bracket a compound right side, only a statement sequence, so
				// "x := a + b" is printed without parentheses.
				doRightParen = (getRightOperand().nodeType == ExpressionNodeType.Semicolon);
				break;
			}

			case 36: {
				builder.append(" % ");
				break;
			}

			case 43: {
				builder.append(" & ");
				break;
			}

			case 44: {
				builder.append(" + ");
				break;
			}

			case 45: {
				builder.append(" - ");
				break;
			}

			case 38: {
				builder.append(" * ");
				break;
			}

			case 39: {
				builder.append(" / ");
				break;
			}

			case 41: {
				builder.append(" \\ ");
				break;
			}

			case 42: {
				builder.append(" mod ");
				break;
			}

			case 40: {
				builder.append(" ^ ");
				break;
			}

			case 47: {
				builder.append(" to ");
				break;
			}

			case 48: {
				builder.append(" _to ");
				break;
			}

			case 49: {
				builder.append(" to_ ");
				break;
			}

			case 50: {
				builder.append(" _to_ ");
				break;
			}

			case 56: {
				builder.append(" in ");
				break;
			}

			// subarray operators: the right operand goes inside brackets
			case 118:
			case 119:
			case 139: {
				builder.append(" [");
				doExtraClosingBracket = true;
				// The brackets already delimit the right operand, so parentheses would be
				// redundant; the matching ']' is added after the operand.
				doRightParen = false;
				break;
			}

			case 57:
			case 60:
			case 61:
			case 62:
			case 58:
			case 59: {
				// Nested switch groups the comparison operators so they share a single outer case.
				switch (nodeType.value()) {
					case 57: {
						builder.append(" < ");
						break;
					}

					case 60: {
						builder.append(" <= ");
						break;
					}

					case 61: {
						builder.append(" = ");
						break;
					}

					case 62: {
						builder.append(" <> ");
						break;
					}

					case 58: {
						builder.append(" > ");
						break;
					}

					case 59: {
						builder.append(" >= ");
						break;
					}
				}

				break;
			}

			case 65: {
				builder.append(" xor ");
				break;
			}

			case 66: {
				builder.append(" eqv ");
				break;
			}

			case 67: {
				builder.append(" imp ");
				break;
			}

			case 90: {
				builder.append(" like ");
				break;
			}

			case 91: {
				builder.append(" startsWith ");
				break;
			}

			default: {
				// An unknown node type is flagged, and "?" keeps the text readable instead of
				// throwing.
				CrystalAssert.ASSERT(false);
				builder.append("?");

				break;
			}
		}

		if (doRightParen)
			builder.append('(');
		builder.append(getRightOperand().toFormulaText(syntax, currentColumn));
		if (doRightParen)
			builder.append(')');
		if (doExtraClosingBracket)
			builder.append(']');
		return builder.toString();
	}
}
