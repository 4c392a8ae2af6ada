/*
 * Registers the CStr formula function as one ToTextFunction per argument signature. The signatures
 * cover strings, booleans, numbers and currency values with optional numeric and string formatting
 * arguments, and dates, times and date-times followed by string arguments. A static block turns
 * each row of argumentSets into an instance in the same order. The engine enumerates these
 * instances through getNFunctionInstances and getFunctionInstance on the singleton.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a group of functions for the CStr function, which 
 * converts any value into a string
 */
public class CStrFunctionFactory implements FormulaFunctionFactory {
	
	private static CStrFunctionFactory INSTANCE = new CStrFunctionFactory();
	
	private CStrFunctionFactory() {}
	
	public static CStrFunctionFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Index i returns the overload built from argumentSets[i]; an index outside the list makes
	 * List.get throw IndexOutOfBoundsException.
	 */
	public FormulaFunctionDefinition getFunctionInstance(int instance) {
		return functionInstances.get(instance);	
	}
	
	public int getNFunctionInstances() {
		return functionInstances.size();
	}
	
    /**
     * Each row is one accepted signature. Rows with the same leading value type differ only in how
     * many trailing arguments they take: for example numX alone, then numX with numY, and so on up
     * to four arguments.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
     	{ CommonArguments.strX },
     	{ CommonArguments.boolX },
     	{ CommonArguments.numX },
    	{ CommonArguments.numX, CommonArguments.numY },
    	{ CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ },
    	{ CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW },
    	{ CommonArguments.currX },
    	{ CommonArguments.currX, CommonArguments.numY },
    	{ CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ },
    	{ CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW },
       	{ CommonArguments.numX, CommonArguments.strY },
    	{ CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ },
    	{ CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW },
   		{ CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ },
    	{ CommonArguments.currX, CommonArguments.strY },
    	{ CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ },
    	{ CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW },
    	{ CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ },
    	{ CommonArguments.dateX },
    	{ CommonArguments.dateX, CommonArguments.strY },
    	{ CommonArguments.timeX },
    	{ CommonArguments.timeX, CommonArguments.strY },
    	{ CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ },
    	{ CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW },
    	{ CommonArguments.dateTimeX },
    	{ CommonArguments.dateTimeX, CommonArguments.strY },
    	{ CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ },
    	{ CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW }
    };
    
    private static List<ToTextFunction> functionInstances = new ArrayList<ToTextFunction>();
    /**
     * Static initialisers run in textual order, so this block can read argumentSets only because
     * that field is declared above it. The list is filled once, when the class is first loaded.
     */
    static
    {
	    for(int i = 0; i < argumentSets.length; i++) 
	    {
	    	// Every overload shares the name "CStr" and the identifier "cstr"; only the argument
	    	// list tells them apart.
	    	functionInstances.add(new ToTextFunction("CStr", "cstr", argumentSets[i]));
	    }
    }

}
