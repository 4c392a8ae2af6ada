package com.jalrolor.reports.formulas;

/**
 * Optional arguments are allowed in formula functions.  If an optional
 * argument is not specified in a call to the formula function, this
 * definition tells what the default value is.
 *
 * @see FormulaFunctionDefinition#getArguments
 */
public interface FormulaFunctionOptionalArgumentDefinition extends FormulaFunctionArgumentDefinition
{
	/**
	 * Gets the default value for the optional argument.
	 */
	FormulaValueReference getDefaultValue();
}
