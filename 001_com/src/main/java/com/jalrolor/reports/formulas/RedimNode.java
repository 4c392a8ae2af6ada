package com.jalrolor.reports.formulas;

/**
 * The AST node representation for a Redim statement.
 * Identifies if Redim should preserve array data contents when the size is changed.
 * Child 0 is the variable node of the array.
 * Child 1 is the new dimension of the array.
 */
public final class RedimNode extends ParentNode
{
	private boolean preserved;

	/**
	 * Children go through add, so even a null node is stored, keeping index 0 as the variable and
	 * 1 as the dimension.
	 */
	RedimNode(ExpressionNode source, boolean preserved, ExpressionNode varNode, ExpressionNode boundsNode)
	{
		super(source, ExpressionNodeType.Redim);
		this.preserved = preserved;
		add(varNode);
		add(boundsNode);
	}


	public RedimNode(boolean preserved, ExpressionNode varNode, ExpressionNode boundsNode)
	{
		super(ExpressionNodeType.Redim);
		this.preserved = preserved;
		add(varNode);
		add(boundsNode);
	}


	RedimNode(RedimNode source, boolean copyChildren)
	{
		super(source, copyChildren);
		this.preserved = source.preserved;
	}


	/**
	 * Capping at two makes any further add throw IllegalStateException.
	 */
	@Override
	boolean canAdd()
	{
		// We only ever have two child nodes - for the array and its dimension.
		return size() < 2;
	}


	@Override
	ParentNode shallowCopy()
	{
		return new RedimNode(this, false);
	}


	@Override
	ParentNode deepCopy()
	{
		return new RedimNode(this, true);
	}


	/**
	 * The variable of the array being redimensioned.
	 */
	public ExpressionNode getVariable()
	{
		return get(0);
	}


	/**
	 * The new dimension of the array.
	 */
	public ExpressionNode getDimension()
	{
		return get(1);
	}


	/**
	 * Should the Redim preserve the existing array elements ?
	 */
	public boolean isPreserved()
	{
		return preserved;
	}


	/**
	 * Set the variable of the array being redimensioned.
	 */
	public ExpressionNode setVariable(ExpressionNode varNode)
	{
		// This goes through set, so when empty expressions are skipped an empty node removes the
		// variable and shifts the dimension to index 0.
		return set(0, varNode);
	}


	/**
	 * Set the new dimension of the array.
	 */
	public ExpressionNode setDimension(ExpressionNode boundsNode)
	{
		return set(1, boundsNode);
	}


	/**
	 * Set whether the Redim should preserve the existing array elements ?
	 */
	public void setIsPreserved(boolean isPreserved)
	{
		this.preserved = isPreserved;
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

		// The preserve flag is compared first; type, position and child equality come from the
		// base class.
		if (!(node instanceof RedimNode)
				|| (preserved != ((RedimNode)node).preserved) )
			return false;

		return super.matchesType(node);
	}


	/**
	 * A textual representation of the node, including the guts of the node.
	 * Subclasses that need to display more should override this directly.
	 */
	public String toString(String indentStr, String postfix)
	{
		return super.toString(indentStr, "|" + preserved, postfix);
	}


	/**
	 * Generate an accurate Crystal formula text form of ourselves and all our contents.
	 */
	public String toFormulaText(FormulaInfo.Syntax syntax, int indentPos)
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("redim ");
		if (preserved)
			buffer.append("preserve ");
		// Output has the form "redim preserve x [n]", with "preserve " only when set.
		buffer.append(getVariable().toFormulaText(syntax, indentPos)).append(" [");
		buffer.append(getDimension().toFormulaText(syntax, indentPos)).append(']');

		return buffer.toString();
	}
}
