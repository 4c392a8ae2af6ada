package com.jalrolor.reports.formulas.functions;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;

/**
 * <p>
 * For generating functions on the fly.
 * </p>
 */
public interface FormulaFunctionFactory
{
	/**
	 * Instance count. getFunctionInstance accepts only indexes from 0 up to this count minus one.
	 */
	int getNFunctionInstances();
	
	/**
	 *  Returns the function instance with the given index.
	 *
	 *   @param base 0..getNFunctionInstances() - 1.
	 */

	FormulaFunctionDefinition getFunctionInstance(int base);

}
