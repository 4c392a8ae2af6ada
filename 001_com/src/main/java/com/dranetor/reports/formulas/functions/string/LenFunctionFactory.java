package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * A factory for the Len function, which returns the length of a given string
 */
class LenFunctionFactory implements FormulaFunctionFactory {
	private static FormulaFunctionFactory INSTANCE = new LenFunctionFactory();
	
    /*****************************************************************************************
     * Define the function definition for the Len function
     *
     */
    private static FormulaFunctionDefinition lenFunction = 
    	new LenFunction( 
    			"Len", 
    			"len",
    			FormulaInfo.Syntax.basicSyntax
    	);


	private LenFunctionFactory() {}
	
	public static FormulaFunctionFactory getInstance() {
		return INSTANCE;
	}
	
	/**
	 * The instance index is ignored, so every index returns the same Len definition. That
	 * definition is built for Basic syntax, and the count is fixed at 1.
	 */
	public FormulaFunctionDefinition getFunctionInstance(int instance) {
		return lenFunction;	
	}

	public int getNFunctionInstances() {
		return 1;
	}
	
	

}
