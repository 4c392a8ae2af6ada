/*
 * Registers DateTimeValue as six DateTimeFunction overloads with the same argument sets, in the
 * same order, as DateTime. Unlike DateTimeFunctionFactory, it uses the constructor that passes no
 * syntax to the base class. The static block fills the list once, and one shared factory instance
 * serves it by index.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class DateTimeValueFunctionFactory implements FormulaFunctionFactory
{
    private static ArrayList instances = new ArrayList();

    private static DateTimeValueFunctionFactory instance = new DateTimeValueFunctionFactory();

    public static DateTimeValueFunctionFactory getInstance()
    {
        return instance;
    }

    private DateTimeValueFunctionFactory()
    {
    }

    @Override
    public int getNFunctionInstances()
    {
        return instances.size();
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        // The cast to DateTimeFunction holds because the static block adds only that type.
        return (DateTimeFunction) instances.get(n);
    }

    private static final FormulaFunctionArgumentDefinition argumentSets[][] = {
	    { CommonArguments.number },
	    { CommonArguments.string }, { CommonArguments.date },
	    { CommonArguments.date, CommonArguments.time },
	    { CommonArguments.numberYYYY, CommonArguments.numberMMonth,
		    CommonArguments.numberDD },
	    { CommonArguments.numberYYYY, CommonArguments.numberMMonth,
		    CommonArguments.numberDD, CommonArguments.numberHH,
		    CommonArguments.numberMMin, CommonArguments.numberSS }, };

    static
    {
        int i;
        
        // There is one entry per argument set, so getNFunctionInstances() reports 6 and index i
        // takes argumentSets[i].
        for (i = 0; i < argumentSets.length; ++i)
        {
            instances.add(new DateTimeFunction("DateTimeValue", "datetimevalue",
                    argumentSets[i]));
        }
    }
}
