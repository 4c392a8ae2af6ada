/*
 * Leaf node of the formula semantic graph that carries a name string; both constructors fix its
 * node type as Name. Two such nodes match when the base type check passes and their names are
 * equal ignoring case, and the name is appended to the node's debug text.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;

//========================================================================================
//	
//  Semantic graph node for tracking operands containing names.
//
//========================================================================================

final class NameNode extends LeafNode
{
	private String name;
	
	//----------------------------------------------------------------------------------------
	//  Constructors
	//----------------------------------------------------------------------------------------
	NameNode(final ExpressionNode token, final String name)
	{
		super(token, ExpressionNodeType.Name);
		
		this.name = name;
	}

	/**
	 * Creates a name node without an expression node.
	 */
	public NameNode(String name)
	{
		super(ExpressionNodeType.Name);
		this.name = name;
	}
	//----------------------------------------------------------------------------------------
	//  Methods
	//----------------------------------------------------------------------------------------
	public String getName()
	{
		return name;
	}
	
	@Override
	boolean matchesType(final ExpressionNode node)
	{
		if(node == this)
			return true;
		
		// Both the runtime class and the inherited type check must agree before names are
		// compared, so a leaf of another class never matches.
		if(!(node instanceof NameNode) || !super.matchesType(node))
			return false;
		
		// Case is ignored under the parser's shared locale, so "Total" and "TOTAL" match.
		return StringUtil.equalsIgnoreCase(this.name, ((NameNode)node).name, FormulaParserBase.locale);
	}
	
	@Override
	public String toString(String msg, final String literals)
	{
		// The base text is built with empty literals, then this node appends "|", the name and the
		// caller's literals: a base text "X" with name "foo" and literals ";" gives "X|foo;".
		msg = super.toString(msg, "");
		msg += '|';
		msg += name;
		msg += literals;
		
		return msg;
	}
	
	@Override
	public String toFormulaText(FormulaInfo.Syntax syntax, int flags)
	{
		// Name nodes are not expected to be converted to formula text.
		CrystalAssert.assertTrue(false);
		// If the assertion lets execution continue, the stored name is returned unchanged.
		return name;
	}

}
