/*
 * Registers the TimeValue formula function as four TimeConstructorFunction overloads, built once
 * on class load through the constructor without a syntax argument. The argument shapes match those
 * of the Time factory. Callers count and fetch overloads by index through the shared instance.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class TimeValueFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Declared before the static block that fills it, so it is not null when add is first called.
     */
    private static ArrayList functions = new ArrayList();

    private static TimeValueFunctionFactory instance = new TimeValueFunctionFactory();

    private TimeValueFunctionFactory()
    {
    }

    public static TimeValueFunctionFactory getInstance()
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
        // Adds one overload per list in list order, so getFunctionInstance(0) is the single-number
        // form.
        for (int i = 0; i < TimeValueFunctionFactory.argumentLists.length; ++i)
        {
            functions.add(new TimeConstructorFunction("TimeValue", "timevalue",
                                                          TimeValueFunctionFactory.argumentLists[i]));
        }
    }
}
