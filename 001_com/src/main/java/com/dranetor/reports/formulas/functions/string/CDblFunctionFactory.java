/*
 * Publishes three overloads of the CDbl formula function, one each for a currency, a boolean and a
 * string argument, all carried out by ToNumberFunction. The engine reaches them through the
 * singleton by asking for the count and then for each instance by index.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * This class generates the CDbl function
 */
public class CDblFunctionFactory implements FormulaFunctionFactory {
	
	private static CDblFunctionFactory INSTANCE = new CDblFunctionFactory();
	
	private CDblFunctionFactory() {}
	
	public static CDblFunctionFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Indexes 0 to 2 pick the currency, boolean and string overloads in that order; any other
	 * index makes the array access throw.
	 */
	public FormulaFunctionDefinition getFunctionInstance(int instance) {
		return functionInstances[instance];	
	}
	
	public int getNFunctionInstances() {
		return functionInstances.length;
	}
	
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
	     	{ CommonArguments.currX },
	     	{CommonArguments.boolX},
	     	{ CommonArguments.strX }
    };
    
    /**
     * Built while the class initialises by reading argumentSets, which works only because
     * argumentSets is declared above this field and is filled first.
     */
    private static FormulaFunctionDefinition[] functionInstances = {
		new ToNumberFunction("CDbl", "cdbl", argumentSets[0]), 
		new ToNumberFunction("CDbl", "cdbl", argumentSets[1]),
		new ToNumberFunction("CDbl", "cdbl", argumentSets[2])
	};	

}
