package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Node having a condition and a statement. This class represents if clauses,
 * select statements, while statements, for statements, case clauses and default
 * clauses.
 */
public abstract class ConditionalNode extends ParentNode {
	/**
	 * Creates a new <code>ConditionalNode</code> instance of the given node type that has
	 * the settings of the given node but no children.
	 *
	 * @param from The <code>ExpressionNode</code> from which to copy settings.
	 *
	 * @param type The <code>NodeType</code> of this conditional statement, which should
	 * be a valid conditional statement type.
	 */
	ConditionalNode(ExpressionNode from, ExpressionNodeType type) {
		// Children are not added here; the concrete subclasses add condition and statement in
		// their own order.
		super(from, type);
	}

	/**
	 * Creates a new <code>ConditionalNode</code> instance of the given node type and
	 * without children.
	 *
	 * @param type The <code>NodeType</code> of this conditional statement, which should
	 * be a valid conditional statement type.
	 */
	ConditionalNode(ExpressionNodeType type) {
		super(type);
	}

	/**
	 * Creates a new <code>ConditionalNode</code> instance, making a copy of the
	 * <code>from</code> parameter.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 *
	 * @param tree <code>true</code> to obtain a deep copy, or <code>false</code> to
	 * obtain a shallow copy.
	 */
	ConditionalNode(ConditionalNode from, boolean tree) {
		super(from, tree);
	}

	/**
	 * Creates an if clause with settings copied from the given node.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 * @param condition The condition of the if clause.
	 * @param child The single statement of the if clause.
	 */
	static ConditionalNode makeIfClause(ExpressionNode from, ExpressionNode condition,
										ExpressionNode child) {
		return new ConditionFirstNode(from, ExpressionNodeType.IfClause, condition, child);
	}

	/**
	 * Creates an if clause.
	 *
	 * @param condition The condition of the if clause.
	 * @param child The single statement of the if clause.
	 */
	public static ConditionalNode makeIfClause(ExpressionNode condition, ExpressionNode child) {
		return new ConditionFirstNode(ExpressionNodeType.IfClause, condition, child);
	}

	/**
	 * Creates a case clause with settings copied from the given node.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 * @param condition The condition of the case clause.
	 * @param child The single statement of the case clause.
	 */
	static ConditionalNode makeCaseClause(ExpressionNode from, ExpressionNode condition,
										  ExpressionNode child) {
		return new ConditionFirstNode(from, ExpressionNodeType.CaseClause, condition, child);
	}

	/**
	 * Creates a case clause.
	 *
	 * @param condition The condition of the case clause.
	 * @param child The single statement of the case clause.
	 */
	public static ConditionalNode makeCaseClause(ExpressionNode condition, ExpressionNode child) {
		return new ConditionFirstNode(ExpressionNodeType.CaseClause, condition, child);
	}

	/**
	 * Creates a default clause, which has no condition, with settings copied from the
	 * given node.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 * @param child The single statement of the default clause.
	 */
	static ConditionalNode makeDefaultClause(ExpressionNode from, ExpressionNode child) {
		// Default clauses store a null condition at index 0, so getCondition returns null for them
		// and toFormulaText never reads it.
		return new ConditionFirstNode(from, ExpressionNodeType.DefaultClause, null, child);
	}

	/**
	 * Creates a default clause, which has no condition.
	 *
	 * @param child The single statement of the default clause.
	 */
	public static ConditionalNode makeDefaultClause(ExpressionNode child) {
		return new ConditionFirstNode(ExpressionNodeType.DefaultClause, null, child);
	}

	/**
	 * Creates a select statement with settings copied from the given node.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 * @param condition The condition of the select statement.
	 * @param child The statement of the select statement.
	 */
	static ConditionalNode makeSelection(ExpressionNode from, ExpressionNode condition,
										 ParentNode child) {
		// Takes a ParentNode statement, since a select holds its case clauses as the statement.
		return new ConditionFirstNode(from, ExpressionNodeType.Selection, condition, child);
	}

	/**
	 * Creates a select statement.
	 *
	 * @param condition The condition of the select statement.
	 * @param child The statement of the select statement.
	 */
	public static ConditionalNode makeSelection(ExpressionNode condition, ParentNode child) {
		return new ConditionFirstNode(ExpressionNodeType.Selection, condition, child);
	}

	/**
	 * Creates a beginning-condition while statement with settings copied from the
	 * given node.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 * @param condition The condition of the while statement.
	 * @param child The statement of the while statement.
	 */
	static ConditionalNode makeBeginConditionWhile(ExpressionNode from,
												   ExpressionNode condition, ExpressionNode child) {
		return new ConditionFirstNode(from, ExpressionNodeType.BeginningConditionWhile,
				condition, child);
	}

	/**
	 * Creates a beginning-condition while statement.
	 *
	 * @param condition The condition of the while statement.
	 * @param child The statement of the while statement.
	 */
	public static ConditionalNode makeBeginConditionWhile(ExpressionNode condition,
														  ExpressionNode child) {
		return new ConditionFirstNode(ExpressionNodeType.BeginningConditionWhile,
				condition, child);
	}

	/**
	 * Creates a no-exit beginning-condition while statement with settings copied from
	 * the given node.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 * @param condition The condition of the while statement.
	 * @param child The statement of the while statement.
	 */
	static ConditionalNode makeNoExitBeginConditionWhile(ExpressionNode from,
														 ExpressionNode condition, ExpressionNode child) {
		return new ConditionFirstNode(from, ExpressionNodeType.NoExitBeginningConditionWhile,
				condition, child);
	}

	/**
	 * Creates a no-exit beginning-condition while statement.
	 *
	 * @param condition The condition of the while statement.
	 * @param child The statement of the while statement.
	 */
	public static ConditionalNode makeNoExitBeginConditionWhile(ExpressionNode condition,
																ExpressionNode child) {
		return new ConditionFirstNode(ExpressionNodeType.NoExitBeginningConditionWhile,
				condition, child);
	}

	/**
	 * Creates an end-condition while statement with settings copied from the given
	 * node.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 * @param statement The statement of the while statement.
	 * @param condition The condition of the while statement.
	 */
	static ConditionalNode makeEndConditionWhile(ExpressionNode from, ExpressionNode statement,
												 ExpressionNode condition) {
		// End-condition loops are the only kind built as ConditionSecondNode, keeping the
		// statement first to match source order "do ... while".
		return new ConditionSecondNode(from, ExpressionNodeType.EndConditionWhile, statement, condition);
	}

	/**
	 * Creates an end-condition while statement.
	 *
	 * @param statement The statement of the while statement.
	 * @param condition The condition of the while statement.
	 */
	public static ConditionalNode makeEndConditionWhile(ExpressionNode statement,
														ExpressionNode condition) {
		return new ConditionSecondNode(ExpressionNodeType.EndConditionWhile, statement, condition);
	}

	/**
	 * Creates a for statement with settings copied from the given node.
	 *
	 * @param from The <code>ExpressionNode</code> to copy.
	 * @param condition The condition of the for statement.
	 * @param child The statements of the for statement.
	 */
	static ConditionalNode makeForStatement(ExpressionNode from, ForConditionNode condition,
											ExpressionNode child) {
		return new ConditionFirstNode(from, ExpressionNodeType.ForStatement, condition, child);
	}

	/**
	 * Creates a for statement.
	 *
	 * @param condition The condition of the for statement.
	 * @param child The statements of the for statement.
	 */
	static public ConditionalNode makeForStatement(ForConditionNode condition, ExpressionNode child) {
		return new ConditionFirstNode(ExpressionNodeType.ForStatement, condition, child);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	boolean canAdd() {
		// Two slots only: condition and statement, in an order fixed by the concrete subclass.
		return (size() < 2);
	}

	/**
	 * Gets the condition of this <code>ConditionalNode</code>.
	 *
	 * @return The <code>ExpressionNode</code> giving the condition of this conditional node.
	 */
	abstract public ExpressionNode getCondition();

	/**
	 * Gets the statement of this <code>ConditionalNode</code>.
	 *
	 * @return The <code>ExpressionNode</code> giving the statement of this conditional node.
	 */
	abstract public ExpressionNode getStatement();

	/**
	 * Sets the condition of this <code>ConditionalNode</code>.
	 *
	 * @param condition The <code>ExpressionNode</code> to set the condition to.
	 */
	abstract public ExpressionNode setCondition(ExpressionNode condition);

	/**
	 * Sets the statement of this <code>ConditionalNode</code>.
	 *
	 * @param statement The <code>ExpressionNode</code> to set the statement to.
	 */
	abstract public ExpressionNode setStatement(ExpressionNode statement);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toFormulaText(FormulaInfo.Syntax syntax, int currentColumn) {
		StringBuilder builder = new StringBuilder();
		ExpressionNode condition = getCondition();
		ExpressionNode statement = getStatement();

		// Types 125 and 145 print nothing at all, neither condition nor statement.
		switch (nodeType.value()) {
			case 125:
			case 145: {
				break;
			}

			case 146: {
				builder.append("select ");
				// The column offsets match the keyword just written, e.g. "select " is 7
				// characters, so nested text continues at currentColumn + 7.
				builder.append(condition.toFormulaText(syntax, currentColumn + 7));
				// No newline is inserted here; each case clause inside the statement starts its
				// own line.
				builder.append(statement.toFormulaText(syntax, currentColumn));

				break;
			}

			case 148: {
				startNewLine(currentColumn, builder);
				builder.append("case ");
				builder.append(condition.toFormulaText(syntax, currentColumn + 5));
				builder.append(":");
				// The clause body is indented four columns past the case keyword.
				startNewLine(currentColumn + 4, builder);
				builder.append(statement.toFormulaText(syntax, currentColumn + 4));
				break;
			}

			case 149: {
				startNewLine(currentColumn, builder);
				builder.append("default:");
				startNewLine(currentColumn + 4, builder);
				builder.append(statement.toFormulaText(syntax, currentColumn + 4));
				break;
			}

			case 126: {
				builder.append("do ");
				builder.append(statement.toFormulaText(syntax, currentColumn + 3));
				startNewLine(currentColumn, builder);
				builder.append("while ");
				builder.append(condition.toFormulaText(syntax, currentColumn + 6));
				break;
			}

			case 124: {
				builder.append("while ");
				builder.append(condition.toFormulaText(syntax, currentColumn + 6));
				startNewLine(currentColumn, builder);
				builder.append("do ");
				builder.append(statement.toFormulaText(syntax, currentColumn + 3));
				break;
			}

			case 120: {
				// For statements always hold a ForConditionNode as condition, as makeForStatement
				// enforces, so this cast holds for type 120.
				ForConditionNode forNode = (ForConditionNode) condition;
				builder.append("for ");
				builder.append(forNode.getVariable().getName());
				builder.append(" := ");
				builder.append(forNode.getStart().toFormulaText(syntax, currentColumn + 4));
				builder.append(" to ");
				builder.append(forNode.getEnd().toFormulaText(syntax, currentColumn + 4));
				if (forNode.hasStep()) {
					builder.append(" step ");
					builder.append(forNode.getStep().toFormulaText(syntax, currentColumn +
							4));
				}

				startNewLine(currentColumn, builder);
				builder.append("do ");
				builder.append(statement.toFormulaText(syntax, currentColumn + 3));
				break;
			}

			default: {
				// Unknown types are flagged, and "?" keeps the text usable.
				CrystalAssert.ASSERT(false);
				builder.append("?");

				break;
			}
		}

		return builder.toString();
	}

	/**
	 * This class represents conditional statements that have the condition as the first
	 * child and the statement as the second child.
	 */
	private static final class ConditionFirstNode extends ConditionalNode {
		/**
		 * Creates a new <code>ConditionFirstNode</code> class.
		 *
		 * @param from The <code>ExpressionNode</code> from which to copy settings.
		 * @param type The <code>NodeType</code> of this conditional statement.
		 * @param condition The condition of this node.
		 * @param statement The statement of this node.
		 */
		ConditionFirstNode(ExpressionNode from, ExpressionNodeType type, ExpressionNode condition,
						   ExpressionNode statement) {
			super(from, type);
			// Order matters: getCondition reads index 0 and getStatement reads index 1.
			this.add(condition);
			this.add(statement);
		}

		/**
		 * Creates a new <code>ConditionFirstNode</code> class.
		 *
		 * @param type The <code>NodeType</code> of this conditional statement.
		 * @param condition The condition of this node.
		 * @param statement The statement of this node.
		 */
		ConditionFirstNode(ExpressionNodeType type, ExpressionNode condition, ExpressionNode statement) {
			super(type);
			this.add(condition);
			this.add(statement);
		}

		/**
		 * Creates a new <code>ConditionFirstNode</code> class, making a copy of
		 * the <code>from</code> parameter.
		 *
		 * @param from The <code>ExpressionNode</code> to copy.
		 * @param tree <code>true</code> to obtain a deep copy, or <code>false</code> to
		 * obtain a shallow copy.
		 */
		ConditionFirstNode(ConditionFirstNode from, boolean tree) {
			super(from, tree);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		ParentNode copyNoChildren() {
			// false gives a copy without children and true gives one with them, as the ParentNode
			// copy constructor interprets the flag.
			return new ConditionFirstNode(this, false);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		ParentNode shallowCopy() {
			return new ConditionFirstNode(this, true);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dranetor.reports.formulas.ConditionalNode#getCondition()
		 */
		@Override
		public ExpressionNode getCondition() {
			return get(0);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dranetor.reports.formulas.ConditionalNode#getStatement()
		 */
		@Override
		public ExpressionNode getStatement() {
			return get(1);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dranetor.reports.formulas.ConditionalNode#setCondition(com.dranetor.reports.formulas.ExpressionNode)
		 */
		@Override
		public ExpressionNode setCondition(ExpressionNode condition) {
			return set(0, condition);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dranetor.reports.formulas.ConditionalNode#setStatement(com.dranetor.reports.formulas.ExpressionNode)
		 */
		@Override
		public ExpressionNode setStatement(ExpressionNode statement) {
			return set(1, statement);
		}
	}

	/**
	 * This class represents conditional statements that have the condition as the
	 * second child and the statement as the first child.
	 */
	private static final class ConditionSecondNode extends ConditionalNode {
		/**
		 * Creates a new <code>ConditionSecondNode</code> class.
		 *
		 * @param from The <code>ExpressionNode</code> from which to copy settings.
		 * @param type The <code>NodeType</code> of this conditional statement.
		 * @param statement The statement of this node.
		 * @param condition The condition of this node.
		 */
		ConditionSecondNode(ExpressionNode from, ExpressionNodeType type, ExpressionNode statement,
							ExpressionNode condition) {
			super(from, type);
			// Statement is added first, reversing ConditionFirstNode's layout; the getters below
			// read the swapped indices.
			this.add(statement);
			this.add(condition);
		}

		/**
		 * Creates a new <code>ConditionSecondNode</code> class.
		 *
		 * @param type The <code>NodeType</code> of this conditional statement.
		 * @param statement The statement of this node.
		 * @param condition The condition of this node.
		 */
		ConditionSecondNode(ExpressionNodeType type, ExpressionNode statement, ExpressionNode condition) {
			super(type);
			this.add(statement);
			this.add(condition);
		}

		/**
		 * Creates a new <code>ConditionSecondNode</code> class, making a copy of
		 * the <code>from</code> parameter.
		 *
		 * @param from The <code>ExpressionNode</code> to copy.
		 * @param tree <code>true</code> to obtain a deep copy, or <code>false</code> to
		 * obtain a shallow copy.
		 */
		ConditionSecondNode(ConditionSecondNode from, boolean tree) {
			super(from, tree);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		ParentNode copyNoChildren() {
			return new ConditionSecondNode(this, false);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		ParentNode shallowCopy() {
			return new ConditionSecondNode(this, true);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dranetor.reports.formulas.ConditionalNode#getCondition()
		 */
		@Override
		public ExpressionNode getCondition() {
			return get(1);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dranetor.reports.formulas.ConditionalNode#getStatement()
		 */
		@Override
		public ExpressionNode getStatement() {
			return get(0);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dranetor.reports.formulas.ConditionalNode#setCondition(com.dranetor.reports.formulas.ExpressionNode)
		 */
		@Override
		public ExpressionNode setCondition(ExpressionNode condition) {
			return set(1, condition);
		}

		/**
		 * {@inheritDoc}
		 * @see com.dranetor.reports.formulas.ConditionalNode#setStatement(com.dranetor.reports.formulas.ExpressionNode)
		 */
		@Override
		public ExpressionNode setStatement(ExpressionNode statement) {
			return set(0, statement);
		}
	}
}
