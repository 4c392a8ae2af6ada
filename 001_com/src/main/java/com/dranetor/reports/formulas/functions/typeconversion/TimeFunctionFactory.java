/*
 * Registers the Time formula function as four TimeConstructorFunction overloads, each created with
 * crystalSyntax when the class loads. The argument shapes are one number, one string, one
 * date-time, or hour, minute and second numbers. Callers count and fetch overloads by index
 * through the shared instance.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class TimeFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Declared above the static block so the list exists before the block adds to it.
     */
    private static ArrayList functions = new ArrayList();

    private static TimeFunctionFactory instance = new TimeFunctionFactory();

    private TimeFunctionFactory()
    {
    }

    public static TimeFunctionFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return (FormulaFunctionDefinition)functions.get(index);
    }

    public int getNFunctionInstances()
    {
        return functions.size();
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentLists = {
        {CommonArguments.number},
        {CommonArguments.string},
        {CommonArguments.dateTime},
        {CommonArguments.numberHour,
             CommonArguments.numberMin,
             CommonArguments.numberSec}
    };

    static
    {
        // Keeps index order equal to argumentLists, so index 3 is the only three-argument overload
        // and the one TimeConstructorFunction range-checks.
        for (int i = 0; i < TimeFunctionFactory.argumentLists.length; ++i)
        {
            functions.add(new TimeConstructorFunction("Time", "time",
                                                          TimeFunctionFactory.argumentLists[i],
                                                          FormulaInfo.Syntax.crystalSyntax));
        }
    }
}
