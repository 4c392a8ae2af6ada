/*
 * Registers the Time function under crystalSyntax as four TimeFunction overloads taking a number,
 * a string, a date-time, or hour, minute and second numbers. The static block fills the list once
 * at class load, and the single shared factory instance serves it by index.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class TimeFunctionFactory implements FormulaFunctionFactory
{
    
    private static ArrayList instances = new ArrayList();

    private static TimeFunctionFactory instance = new TimeFunctionFactory();

    
    public static TimeFunctionFactory getInstance()
    {
        return instance;
    }

    
    private TimeFunctionFactory()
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
        // Index 3 is the three-number form that TimeFunction.validate range-checks. An index
        // outside 0 to 3 throws IndexOutOfBoundsException.
        return (TimeFunction) instances.get(n);
    }

    private static final FormulaFunctionArgumentDefinition argumentSets[][] = {
	    { CommonArguments.number },
	    { CommonArguments.string }, { CommonArguments.dateTime },
	    { CommonArguments.numberHour, CommonArguments.numberMin,
			    CommonArguments.numberSec } };

    static
    {
        int i;
        
        for (i = 0; i < argumentSets.length; ++i)
        {
            instances.add(new TimeFunction("Time", "time", argumentSets[i],
                                               FormulaInfo.Syntax.crystalSyntax));
        }
    }
}
