/*
 * Exposes one formula function definition, an IsNumericFunction named "IsNumeric" with identifier
 * "isnumeric" and the basic syntax, through a shared factory instance that callers enumerate by
 * index.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class IsNumericFunctionFactory implements FormulaFunctionFactory {

	private IsNumericFunctionFactory() {
		
	}
	
	public static FormulaFunctionFactory getInstance() {
		return instance;
	}
	
	public FormulaFunctionDefinition getFunctionInstance(int index) {
		// Only index 0 is valid, matching the count of one that getNFunctionInstances reports.
		if (index != 0) throw new IndexOutOfBoundsException();
		return function;
	}

	public int getNFunctionInstances() {
		return 1;
	}

	private static FormulaFunctionFactory instance = new IsNumericFunctionFactory();
	 
		private static FormulaFunctionDefinition function = new IsNumericFunction("IsNumeric", "isnumeric", FormulaInfo.Syntax.basicSyntax);
}
