package com.jalrolor.reports.formulas;

/**
 * The AST node representation for Option Loop.
 * A special leaf node that records the maximum number of loop iterations given by the option.
 */
public final class OptionLoopNode extends LeafNode
{
	private int maxIterations;

	/**
	 * Takes position data from the source node but keeps the given count rather than reading one
	 * from the source.
	 */
	OptionLoopNode(ExpressionNode source, int maxIterations)
	{
		super(source, ExpressionNodeType.OptionLoop);
		this.maxIterations = maxIterations;
	}


	public OptionLoopNode(int maxIterations)
	{
		super(ExpressionNodeType.OptionLoop);
		this.maxIterations = maxIterations;
	}


	/**
	 * Get the number of loop iterations specified by the option.
	 */
	public int getMaxIterations()
	{
		return maxIterations;
	}


	@Override
	boolean matchesType(ExpressionNode node)
	{
		if (node == this)
			return true;

		// Base equality and the same iteration count must both hold; a node of any other class
		// never matches.
		if (node instanceof OptionLoopNode && super.matchesType(node))
			return maxIterations == ((OptionLoopNode)node).maxIterations;

		return false;
	}


	public String toString(String indentStr, String postfix)
	{
		// Add the max number of iterations into the generic node text.
		return super.toString(indentStr, "") + "|" + maxIterations + postfix;
	}


	public String toFormulaText(FormulaInfo.Syntax syntax, int indentPos)
	{
		return "option loop " + maxIterations;
	}
}
