package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;

/**
 * The AST node representation for a group of nodes.
 * This is actually an N-ary tree but subclasses may restrict the
 * addition of children.
 */
public class ParentNode extends ExpressionNode
{
	/**
	 * Children list; it may hold null entries, which add and set store as given.
	 */
	private final ExpressionNodeList children = new ExpressionNodeList();
	private boolean skipEmptyExpressions;


	/**
	 * With copyChildren false the copy is empty but keeps type and positions. With true, each
	 * child is re-added through add, so canAdd and position merging apply again. The skip setting
	 * is copied only after the children, so copying never drops empty expressions.
	 */
	ParentNode(ParentNode source, boolean copyChildren)
	{
		super(source, source.type);
		if (copyChildren)
		{
			for (int i = 0; i < source.size(); i++)
				add(source.get(i));
		}
		this.skipEmptyExpressions = source.skipEmptyExpressions;
	}


	/**
	 * Children are taken as given, with no canAdd check, position merge or skipping, and the skip
	 * setting is not copied.
	 */
	ParentNode(ParentNode source, ExpressionNodeList templateChildren)
	{
		super(source, source.type);
		children.add(templateChildren);
	}


	public ParentNode(ExpressionNodeType type, ExpressionNodeList templateChildren)
	{
		super(type);
		children.add(templateChildren);
	}


	ParentNode(ParentNode source, ExpressionNode[] templateChildren)
	{
		super(source, source.type);
		children.add(templateChildren);
	}


	public ParentNode(ExpressionNodeType type, ExpressionNode[] templateChildren)
	{
		super(type);
		children.add(templateChildren);
	}


	ParentNode(ExpressionNode source, ExpressionNodeType nodeType)
	{
		super(source, nodeType);
	}


	public ParentNode(ExpressionNodeType nodeType)
	{
		super(nodeType);
	}


	private void mergeFirstPosition(ExpressionNode source)
	{
		// Only nodes compiled from the same text contribute, and -1 means unset; a start of 10 merged with
		// 4 gives 4.
		if (text == source.text && source.startLocation >= 0)
		{
			// Take the first and smallest position of the source data.
			startLocation = (startLocation == -1 ? source.startLocation : Math.min(startLocation, source.startLocation));
		}
	}


	private void mergeLastPosition(ExpressionNode source)
	{
		if (text == source.text && source.endLocation >= 0)
		{
			// Take the last and largest position of the source data.
			endLocation = (endLocation == -1 ? source.endLocation : Math.max(endLocation, source.endLocation));
		}
	}


	private void mergePositions(ExpressionNode source)
	{
		mergeFirstPosition(source);
		mergeLastPosition(source);
	}


	/**
	 * Subclasses override this to cap the number of children; add throws IllegalStateException
	 * once it returns false.
	 */
	boolean canAdd() {
		// We allow any node with children to have expressions added to it.
		return true;
	}


	/**
	 * Add the expression node to the list of children, merging its positions into ours.
	 * Null nodes are added as they are.
	 */
	public void add(ExpressionNode node)
	{
		if (!canAdd())
			throw new IllegalStateException("add is not permitted.");

		// A null child is kept without touching positions, so child indexes still line up.
		if (node == null)
		{
			children.add((ExpressionNode)null);
		}
		else
		{
			// Positions merge before the skip check, so a skipped empty expression still widens
			// this node's span.
			mergePositions(node);

			// Only add the node if it isn't an empty expression
			// if the option to skip them has been chosen
			if (!skipEmptyExpressions || !node.isEmptyExpression())
			{
				children.add(node);
			}
		}
	}


	/**
	 * Conditionally flatten the given expression node before adding it as a child of ourselves.
	 * If the child has the given node type and has children, its children are added
	 * instead of the child itself, so the resulting AST is 'flattened out' rather than nested.
	 * Otherwise the child is added as it is.
	 */
	void addFlattened(ExpressionNodeType thisType, ExpressionNode child)
	{
		// The cast assumes any node of the matching type with children is a ParentNode.
		if (thisType == child.type && child.size() > 0)
		{
			ParentNode childParent = (ParentNode)child;
			// The first position comes from the flattened node before its children and the last
			// after them, so the span covers the whole nested node.
			mergeFirstPosition(childParent);

			// Don't assign the old parent as owner, but add the new children.
			for (int i = 0; i < childParent.size(); i++)
			{
				add(childParent.get(i));
			}
			mergeLastPosition(childParent);
		}
		else
		{
			// The child is unrelated, so add it as a child.
			add(child);
		}
	}


	ParentNode shallowCopy()
	{
		return new ParentNode(this, false);
	}


	ParentNode deepCopy()
	{
		return new ParentNode(this, true);
	}


	public ExpressionNode get(int index)
	{
		return children.get(index);
	}


	/**
	 * Set the specified node at the given index.
	 * If empty expressions are skipped and the node is one, the node at the index is removed instead.
	 */
	public ExpressionNode set(int index, ExpressionNode node)
	{
		// A null entry replaces the child with no position change.
		if (node == null)
		{
			return children.set(index, (ExpressionNode)null);
		}

		mergePositions(node);

		// Check if we should skip empty expressions
		if (skipEmptyExpressions && node.isEmptyExpression())
		{
			// Return the removed value
			return children.remove(index);
		}

		return children.set(index, node);
	}


	/**
	 * Remove the node at the specified index.
	 */
	public void remove(int index)
	{
		children.remove(index);
	}


	/**
	 * Clear all the expressions.
	 */
	public void clear()
	{
		children.clear();
	}


	/**
	 * Set the skipEmptyExpressions field
	 */
	void setSkipEmptyExpressions(boolean skipIt)
	{
		skipEmptyExpressions = skipIt;
	}


	/**
	 * The number of children that are present at this node.
	 */
	public final int size()
	{
		return children.size( );
	}


	/**
	 * Compare our equality with another node.
	 * You must check for base class equality in subclasses before any child equality.
	 * Recursion will compare equality for you.
	 */
	@Override
	boolean matchesType(ExpressionNode node)
	{
		if (node == this)
			return true;

		// The base comparison runs before any children are compared, as subclasses must also do.
		if (!(node instanceof ParentNode) || !super.matchesType(node))
			return false;

		// Compare every child node of ourselves with the other node (which is known to be a ParentNode).
		ParentNode otherNode = (ParentNode)node;
		if (size() != otherNode.size())
			return false;

		for (int i = 0; i < size(); i++)
		{
			// Children are compared pairwise in order.
			if (!ExpressionNode.isSameExpression(get(i), otherNode.get(i)))
				return false;
		}
		return true;
	}


	/**
	 * A textual representation of the node, including the guts of the node.
	 * Subclasses that need to display more should override this directly.
	 */
	public String toString(String indentStr, String postfix)
	{
		return toString(indentStr, "", postfix);
	}


	public String toString(String indentStr, String prefix, String postfix)
	{
		// Each nesting level indents children four spaces further.
		String childIndentStr = "    " + indentStr;
		String text = super.toString(indentStr, prefix + postfix);
		for (int i = 0; i < size(); i++)
		{
			text += lineSeparator + ExpressionNode.toString(get(i), childIndentStr, postfix);
		}

		return text;
	}


	/**
	 * Generate an accurate Crystal formula text form of ourselves and all our contents.
	 */
	public String toFormulaText(FormulaInfo.Syntax syntax, int indentPos)
	{
		StringBuilder buffer = new StringBuilder();

		// The node type selects the output form; any other type asserts and writes a placeholder.
		switch (type.value())
		{
		case 116:
			buffer.append('[');
			for (int i = 0; i < size(); i++)
			{
				// Separate array elements with a comma and space.
				if (i > 0)
					buffer.append(", ");
				buffer.append(get(i).toFormulaText(syntax, indentPos));
			}
			buffer.append(']');
			break;

		case 144:
			{
				// Output all the conditional sections.
				for (int i = 0; i < size(); i++)
				{
					if (i > 0)
					{
						// Output any 'else' separator between each condition.
						appendNewlineIndent(indentPos, buffer);
						buffer.append("else ");
					}

					ExpressionNode child = get(i);
					ConditionalNode condition = null;
					ExpressionNode unconditional = null;

					// Only the last child may be unconditional; earlier children are cast to
					// ConditionalNode.
					if (i == size() - 1)
					{
						// This is the last node.
						// It might be conditional or it might not.
						if (child instanceof ConditionalNode)
						{
							condition = (ConditionalNode)child;
							ExpressionNode conditionExpr = condition.getCondition();
							if (conditionExpr instanceof ValueNode)
							{
								// This is the last node.
								// If the conditional form is constant with a value of 'true' then output it as straight text.
								FormulaValue value = ((ValueNode)conditionExpr).getValue();
								if (value instanceof BooleanValue)
								{
									// A constant true condition on the last child prints only its
									// statement, so it reads as a plain else branch.
									if (((BooleanValue)value).getBoolean())
										unconditional = condition.getStatement();
								}
							}
						}
						else
						{
							// The final statement is without a condition, so it's unconditional.
							unconditional = child;
						}
					}
					else
					{
						// All nodes except the last are conditional.
						condition = (ConditionalNode)child;
					}

					if (unconditional == null)
					{
						buffer.append("if ");
						// Indent is 3 past "if " on the first branch and 8 past "else if " on
						// later ones.
						buffer.append(condition.getCondition().toFormulaText(syntax, indentPos + (i > 0 ? 8 : 3)));
						appendNewlineIndent(indentPos, buffer);

						// Put 'then' on a new line, followed by the statement.
						buffer.append("then ");
						// 5 matches the width of "then ".
						buffer.append(condition.getStatement().toFormulaText(syntax, indentPos + 5));
					}
					else
					{
						// An unconditional statement is output by itself.
						buffer.append(unconditional.toFormulaText(syntax, indentPos + 5));
					}
				}
			}
			break;

		case 147:
			// Concatenate the list of conditional statements.
			for (int i = 0; i < size(); i++)
			{
				// Each conditional writes its own full text with no separator between them.
				buffer.append(((ConditionalNode)get(i)).toFormulaText(syntax, indentPos));
			}
			break;

		default:
			CrystalAssert.a(false);
			buffer.append("?");			// Illegal.
			break;
		}

		return buffer.toString();
	}
}
