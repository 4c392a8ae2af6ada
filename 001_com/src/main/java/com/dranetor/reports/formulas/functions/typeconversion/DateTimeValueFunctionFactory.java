/*
 * Registers the DateTimeValue formula function as six DateTimeConstructorFunction overloads, built
 * once when the class loads, with the same argument shapes as DateTime. Unlike the DateTime
 * factory, it uses the constructor that takes no syntax, so no syntax is passed on. Callers count
 * and fetch overloads by index through the shared instance.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class DateTimeValueFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Declared above the static block that fills it, so it exists when the first add runs.
     */
    private static ArrayList functions = new ArrayList();

    private static DateTimeValueFunctionFactory instance = new DateTimeValueFunctionFactory();

    private DateTimeValueFunctionFactory()
    {
    }

    public static DateTimeValueFunctionFactory getInstance()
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
        {CommonArguments.date},
        {CommonArguments.date,
             CommonArguments.time},
        {CommonArguments.numberYYYY,
             CommonArguments.numberMMonth,
             CommonArguments.numberDD},
        {CommonArguments.numberYYYY,
             CommonArguments.numberMMonth,
             CommonArguments.numberDD,
             CommonArguments.numberHH,
             CommonArguments.numberMMin,
             CommonArguments.numberSS}
    };

    static
    {
        // Adds one overload per list in list order, so getFunctionInstance(3) returns the
        // date-and-time form.
        for (int i = 0; i < DateTimeValueFunctionFactory.argumentLists.length; ++i)
        {
            functions.add(new DateTimeConstructorFunction("DateTimeValue", "datetimevalue",
                                                              DateTimeValueFunctionFactory.argumentLists[i]));
        }
    }
}
