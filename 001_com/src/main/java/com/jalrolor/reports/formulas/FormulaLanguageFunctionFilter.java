package com.jalrolor.reports.formulas;

/**
 * Criteria for selecting formula language functions.
 */
public class FormulaLanguageFunctionFilter
{
	public String name;

	/**
	 * Syntax to match; visibleSyntax must also be among the function's visible syntaxes.
	 */
	public FormulaInfo.Syntax syntax;

	public FormulaInfo.Syntax visibleSyntax;
}
