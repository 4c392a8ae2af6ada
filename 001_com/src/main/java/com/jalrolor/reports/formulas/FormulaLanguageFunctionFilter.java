package com.jalrolor.reports.formulas;

/**
 * Criteria for selecting formula language functions.
 */
public class FormulaLanguageFunctionFilter
{
	public String name;

	/**
	 * Syntax to match; secondarySyntax gives a further one.
	 */
	public FormulaInfo.Syntax syntax;

	public FormulaInfo.Syntax secondarySyntax;
}
