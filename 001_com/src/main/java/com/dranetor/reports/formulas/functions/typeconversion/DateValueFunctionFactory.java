/*
 * Registers the DateValue formula function as four CDateFunction overloads, one per argument list,
 * built once on class load through the constructor without a syntax. Callers count and fetch the
 * overloads by index through the shared instance.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class DateValueFunctionFactory implements FormulaFunctionFactory
{
    /**
     * This must be declared before the static block that adds to it, or it would still be null
     * there.
     */
    private static ArrayList functions = new ArrayList();

    private static DateValueFunctionFactory instance = new DateValueFunctionFactory();

    private DateValueFunctionFactory()
    {
    }

    public static DateValueFunctionFactory getInstance()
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
        {CommonArguments.numberYYYY,
             CommonArguments.numberMMonth,
             CommonArguments.numberDD}
    };

    static
    {
        // Index i of functions matches argumentLists[i], so index 2, for example, takes one
        // date-time.
        for (int i = 0; i < DateValueFunctionFactory.argumentLists.length; ++i)
        {
            functions.add(new CDateFunction("DateValue", "datevalue",
                                                 DateValueFunctionFactory.argumentLists[i]));
        }
    }
}
