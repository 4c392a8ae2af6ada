/*
 * Serves a fixed table of five DateFunction definitions through one shared factory instance. Four
 * are CDate overloads, one per argument set: a number, a string, a date-time, or year, month and
 * day numbers. The fifth registers DateTimeToDate with the same single date-time argument set as
 * the third CDate entry.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class CDateFunctionFactory implements FormulaFunctionFactory
{
    private CDateFunctionFactory()
    {
    }


    private static CDateFunctionFactory instance = new CDateFunctionFactory();


    public static CDateFunctionFactory getInstance()
    {
        return instance;
    }


    @Override
    public int getNFunctionInstances()
    {
        return functions.length;
    }


    @Override
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException, so callers must stay
        // below getNFunctionInstances().
        return functions[n];
    }

    private static final FormulaFunctionArgumentDefinition argumentSets[][] = {
	    { CommonArguments.number },
		{ CommonArguments.string }, { CommonArguments.dateTime },
		{ CommonArguments.numberYYYY, CommonArguments.numberMMonth,
				CommonArguments.numberDD }, };

    private static FormulaFunctionDefinition[] functions = {
	    new DateFunction("CDate", "cdate", argumentSets[0]),
		new DateFunction("CDate", "cdate", argumentSets[1]),
		new DateFunction("CDate", "cdate", argumentSets[2]),
		new DateFunction("CDate", "cdate", argumentSets[3]),
		new DateFunction("DateTimeToDate", "datetimetodate",
				argumentSets[2]), };
}
