/*
 * Registers a single formula function, CBool, through a shared singleton factory. Callers get the
 * factory from getInstance, read the count from getNFunctionInstances and fetch each definition by
 * index; the one definition is a ToBooleanFunction taking one currency argument.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class CBoolFunctionFactory implements FormulaFunctionFactory {

    private CBoolFunctionFactory() 
	{
    }

    public static CBoolFunctionFactory getInstance() 
	{
        return instance;
    }

    /**
     * n must be 0 here, since the array holds one entry; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n) 
	{
        return functions[n];
    }

    public int getNFunctionInstances() 
	{
        return functions.length;
    }

    private static CBoolFunctionFactory instance = new CBoolFunctionFactory();

    private static final FormulaFunctionArgumentDefinition[][] argDefinitions = new FormulaFunctionArgumentDefinition[][]
	{
        {CommonArguments.currency},
    };

    private static FormulaFunctionDefinition functions[] = 
	{
        new ToBooleanFunction("CBool", "cbool", argDefinitions[0]),
    };

}
