package com.dranetor.reports.formulas;

/**
 * <code>SyntaxTransition</code> records the metadata for a syntax transition.
 */
public class SyntaxTransition {
	/** 
	 * The text of the transition.
	 */
	public String text;

	/**
	 * The syntax from which the transition is made.
	 */
	public FormulaInfo.Syntax fromSyntax;
	
	/**
	 * The syntax to which the transition should be made. 
	 */
	public FormulaInfo.Syntax toSyntax;
}
