/*
 * Registers the Date formula function as four CDateFunction overloads, one per argument list,
 * built once when the class loads. Callers size the set with getNFunctionInstances and read each
 * overload by index through the shared instance.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;

public class DateFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Holds the overloads in argument-list order, and it is declared above the static block so the
     * list exists before the block adds to it.
     */
    private static List functions = new ArrayList();

    private static DateFunctionFactory instance = new DateFunctionFactory();

    private DateFunctionFactory()
    {
    }

    public static DateFunctionFactory getInstance()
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
        // Index i of functions matches argumentLists[i], so index 3 takes year, month and day, and
        // every overload is given crystalSyntax.
        for (int i = 0; i < DateFunctionFactory.argumentLists.length; ++i)
        {
            functions.add(new CDateFunction("Date", "date",
                                                 DateFunctionFactory.argumentLists[i],
                                                 FormulaInfo.Syntax.crystalSyntax));
        }
    }
}
