/*
 * Registers the DateTime function under crystalSyntax as six DateTimeFunction overloads, one per
 * argument set: a number, a string, a date, a date with a time, year/month/day, and year/month/day
 * with hour/minute/second. The static block builds the list once at class load, after instances
 * and argumentSets exist. The single shared factory instance then serves it by index.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class DateTimeFunctionFactory implements FormulaFunctionFactory
{
    private static ArrayList instances = new ArrayList();

    private static DateTimeFunctionFactory instance = new DateTimeFunctionFactory();

    public static DateTimeFunctionFactory getInstance()
    {
        return instance;
    }

    private DateTimeFunctionFactory()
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
        // The index follows argumentSets order, so 4 and 5 are the 3- and 6-number forms that
        // DateTimeFunction.validate range-checks. An out-of-range index throws
        // IndexOutOfBoundsException.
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
        
        for (i = 0; i < argumentSets.length; ++i)
        {
            instances
                    .add(new DateTimeFunction("DateTime", "datetime",
                            argumentSets[i],
                            FormulaInfo.Syntax.crystalSyntax));
        }
    }
}
