/*
 * Publishes three overloads of the ToNumber formula function, for a currency, a boolean and a
 * string argument. Each is carried out by ToNumberFunction, the same class that backs CDbl under a
 * different name. The engine reaches them through the singleton by count and index.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * This class generates the ToNumber function
 */
public class ToNumberFunctionFactory implements FormulaFunctionFactory {
	
	private static ToNumberFunctionFactory INSTANCE = new ToNumberFunctionFactory();
	
	private ToNumberFunctionFactory() {}
	
	public static ToNumberFunctionFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Indexes 0 to 2 pick the currency, boolean and string overloads; any other index makes the
	 * array access throw.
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
     * Reads argumentSets while the class initialises, which works only because argumentSets is
     * declared above this field and is filled first.
     */
    private static FormulaFunctionDefinition[] functionInstances = {
		new ToNumberFunction("ToNumber", "tonumber", argumentSets[0]), 
		new ToNumberFunction("ToNumber", "tonumber", argumentSets[1]),
		new ToNumberFunction("ToNumber", "tonumber", argumentSets[2])
	};	

}
