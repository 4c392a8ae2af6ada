/*
 * Registers DateValue as four DateFunction overloads taking a number, a string, a date-time, or
 * year, month and day numbers. They are built with the constructor that passes no syntax. The
 * static block fills the list once at class load, and the shared factory instance serves entries
 * by index.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class DateValueFunctionFactory implements FormulaFunctionFactory
{
    private static ArrayList instances = new ArrayList();

    private static DateValueFunctionFactory instance = new DateValueFunctionFactory();

    public static DateValueFunctionFactory getInstance()
    {
        return instance;
    }

    private DateValueFunctionFactory()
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
        // Index i maps to argumentSets[i], and only DateFunction objects are added, which keeps
        // this cast valid.
        return (DateFunction) instances.get(n);
    }

    private static final FormulaFunctionArgumentDefinition argumentSets[][] = {
	    { CommonArguments.number },
		{ CommonArguments.string }, { CommonArguments.dateTime },
		{ CommonArguments.numberYYYY, CommonArguments.numberMMonth,
				CommonArguments.numberDD } };

    static
    {
        int i;
        
        for (i = 0; i < argumentSets.length; ++i)
        {
            instances.add(new DateFunction("DateValue", "datevalue", argumentSets[i]));
        }
    }
}
