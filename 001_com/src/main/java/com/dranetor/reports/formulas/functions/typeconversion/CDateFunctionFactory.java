/*
 * Serves a fixed set of five formula function overloads, all CDateFunction objects, through one
 * shared factory instance. Four are named CDate, one per argument list. The fifth, DateTimeToDate,
 * reuses the single date-time list. Callers count the overloads with getNFunctionInstances and
 * fetch each one by index.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CDateFunctionFactory implements FormulaFunctionFactory
{
    private static CDateFunctionFactory instance = new CDateFunctionFactory();

    private CDateFunctionFactory()
    {
    }

    public static CDateFunctionFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Indexes run from 0 to 4 in the order of the functions array, and any other index throws
        // ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentLists = {
        {CommonArguments.number},
        {CommonArguments.string},
        {CommonArguments.dateTime},
        {CommonArguments.numberYYYY,
             CommonArguments.numberMMonth,
             CommonArguments.numberDD}
    };
    /**
     * This must stay below argumentLists because static fields are set in text order, so if it
     * came first each constructor would receive a null list.
     */
    private static FormulaFunctionDefinition[] functions = {
        new CDateFunction("CDate", "cdate",
                               CDateFunctionFactory.argumentLists[0]),
        new CDateFunction("CDate", "cdate",
                               CDateFunctionFactory.argumentLists[1]),
        new CDateFunction("CDate", "cdate",
                               CDateFunctionFactory.argumentLists[2]),
        new CDateFunction("CDate", "cdate",
                               CDateFunctionFactory.argumentLists[3]),
        new CDateFunction("DateTimeToDate", "datetimetodate",
                               CDateFunctionFactory.argumentLists[2])
    };
}
