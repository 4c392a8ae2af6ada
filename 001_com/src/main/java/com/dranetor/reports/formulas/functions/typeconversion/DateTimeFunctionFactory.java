/*
 * Registers the DateTime formula function as six DateTimeConstructorFunction overloads, one per
 * argument list, each created with crystalSyntax when the class loads. The lists cover a number, a
 * string, a date, a date with a time, year-month-day numbers, and the same three plus hour, minute
 * and second. Callers count and fetch the overloads by index through the shared instance.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class DateTimeFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Filled by the static block below, and its declaration must stay above that block so it is
     * not null when add runs.
     */
    private static ArrayList functions = new ArrayList();

    private static DateTimeFunctionFactory instance = new DateTimeFunctionFactory();

    private DateTimeFunctionFactory()
    {
    }

    public static DateTimeFunctionFactory getInstance()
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
        // Keeps index i of functions aligned with argumentLists[i], so index 5 is the six-number
        // form whose hour, minute and second DateTimeConstructorFunction checks.
        for (int i = 0; i < DateTimeFunctionFactory.argumentLists.length; ++i)
        {
            functions.add(new DateTimeConstructorFunction("DateTime", "datetime",
                                                              DateTimeFunctionFactory.argumentLists[i],
                                                              FormulaInfo.Syntax.crystalSyntax));
        }
    }
}
