/*
 * Supplies the two overloads of the CCur formula function from a singleton factory that callers
 * query by count and index. Both entries are ToCurrencyFunction instances and differ only in
 * taking a currency or a string argument.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class CCurFunctionFactory implements FormulaFunctionFactory {

    private CCurFunctionFactory() 
	{
    }

    public static CCurFunctionFactory getInstance() 
	{
        return instance;
    }


    public FormulaFunctionDefinition getFunctionInstance(int n) 
	{
        return functions[n];
    }

    public int getNFunctionInstances() 
	{
        return functions.length;
    }

    private static CCurFunctionFactory instance = new CCurFunctionFactory();

    /**
     * Each row is one argument list and must stay declared above functions, because static fields
     * initialize in textual order and functions indexes into it.
     */
    private static final FormulaFunctionArgumentDefinition[][] argDefinitions = new FormulaFunctionArgumentDefinition[][]
	{
        {CommonArguments.currency},
        {CommonArguments.string},
    };

    private static FormulaFunctionDefinition functions[] = 
	{
        new ToCurrencyFunction("CCur", "ccur", argDefinitions[0]),
        new ToCurrencyFunction("CCur", "ccur", argDefinitions[1]),
    };

}
