package com.jalrolor.reports.formulas;

/**
 * A type of advanced formula function definition that might choose to
 * accept or reject arguments based on the type and arity of the arguments.
 */
public interface SelectiveFormulaFunctionDefinition extends AdvancedFormulaFunctionDefinition
{
	/**
	 * Decide if the function has a valid definition with the given arguments.
	 * Pass in the formal definitions of the actual arguments used as parameters to the formula function.
	 * @return true if the function definition accepts the given arguments.
	 */
	boolean accepts(FormulaValueReference[] parms);
}
