/*
 * Supplies six overloads of the CDateTime formula function from a singleton factory, each a
 * GroupPairWrapper under the same name built over one row of argDefinitions. Callers take the
 * factory from getInstance, read the count from getNFunctionInstances and fetch each overload by
 * index, so a definition's position in functions is its lookup key.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class CDateTimeFunctionFactory implements FormulaFunctionFactory {

    private CDateTimeFunctionFactory() 
	{
    }

    public static CDateTimeFunctionFactory getInstance() 
	{
        return instance;
    }

    /**
     * Valid indexes run from 0 to 5; anything outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n) {
        return functions[n];
    }

    public int getNFunctionInstances() {
        return functions.length;
    }

    private static CDateTimeFunctionFactory instance = new CDateTimeFunctionFactory();

    /**
     * Rows in order: a number, a string, a date, a date plus a time, year-month-day numbers, and
     * year-month-day-hour-minute-second numbers. The array is declared before functions so it is
     * already initialized when functions reads it.
     */
    private static final FormulaFunctionArgumentDefinition[][] argDefinitions = new FormulaFunctionArgumentDefinition[][]
	{
        {CommonArguments.number},
        {CommonArguments.string},
        {CommonArguments.date},
        {CommonArguments.date, CommonArguments.time},
        {CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD},
        {CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD,
		CommonArguments.numberHH, CommonArguments.numberMMin, CommonArguments.numberSS},
    };

    private static FormulaFunctionDefinition functions[] = 
	{
        new GroupPairWrapper("CDateTime", "cdatetime", argDefinitions[0]),
        new GroupPairWrapper("CDateTime", "cdatetime", argDefinitions[1]),
        new GroupPairWrapper("CDateTime", "cdatetime", argDefinitions[2]),
        new GroupPairWrapper("CDateTime", "cdatetime", argDefinitions[3]),
        new GroupPairWrapper("CDateTime", "cdatetime", argDefinitions[4]),
        new GroupPairWrapper("CDateTime", "cdatetime", argDefinitions[5]),
    };

}
