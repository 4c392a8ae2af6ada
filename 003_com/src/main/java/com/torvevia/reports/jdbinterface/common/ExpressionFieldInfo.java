package com.torvevia.reports.jdbinterface.common;

/**
 * This class contains information about a field computed by the server from an expression.
 * 
 */
public class ExpressionFieldInfo extends FieldInfo
{
	/// Text of the expression, in the syntax of the server.
	public String expressionText = null;

	public ExpressionFieldInfo()
	{
		this.fieldKind = FieldKind.expression;
	}
}
