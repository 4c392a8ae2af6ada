/*
 * Registers TimeValue as four TimeFunction overloads with the same argument sets and order as
 * Time, built with the constructor that passes no syntax to the base class. The static block fills
 * the list once at class load, and one shared factory instance serves it by index.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class TimeValueFunctionFactory implements FormulaFunctionFactory
{
    private static ArrayList instances = new ArrayList();

    private static TimeValueFunctionFactory instance = new TimeValueFunctionFactory();

    public static TimeValueFunctionFactory getInstance()
    {
        return instance;
    }

    private TimeValueFunctionFactory()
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
        return (TimeFunction) instances.get(n);
    }

    private static final FormulaFunctionArgumentDefinition argumentSets[][] = {
	    { CommonArguments.number },
	    { CommonArguments.string }, { CommonArguments.dateTime },
	    { CommonArguments.numberHour, CommonArguments.numberMin,
		    CommonArguments.numberSec }, };

    static
    {
        int i;
        
        // Static initializers run in textual order, so argumentSets is already set when this loop
        // adds one entry per set.
        for (i = 0; i < argumentSets.length; ++i)
        {
            instances.add(new TimeFunction("TimeValue", "timevalue",
                    argumentSets[i]));
        }
    }
}
