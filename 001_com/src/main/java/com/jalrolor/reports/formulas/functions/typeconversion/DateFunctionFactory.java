/*
 * Builds the Date function's overloads once at class load and serves them by index through a
 * single shared factory instance. The static block adds one DateFunction per argument set, each
 * under crystalSyntax. The factory therefore reports four instances, in the order number, string,
 * date-time, then year/month/day.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

public class DateFunctionFactory implements FormulaFunctionFactory
{
    private static ArrayList instances = new ArrayList();

    private static DateFunctionFactory instance = new DateFunctionFactory();

    public static DateFunctionFactory getInstance()
    {
        return instance;
    }

    private DateFunctionFactory()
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
        return (DateFunction) instances.get(n);
    }

    private static final FormulaFunctionArgumentDefinition argumentSets[][] = {
	    { CommonArguments.number },
		{ CommonArguments.string },
		{ CommonArguments.dateTime },
		{ CommonArguments.numberYYYY, CommonArguments.numberMMonth,
				CommonArguments.numberDD }, };

    /**
     * Static initializers run in textual order, so instances and argumentSets already exist when
     * this loop fills the list.
     */
    static
    {
        int i;
        
        for (i = 0; i < argumentSets.length; ++i)
        {
            instances.add(new DateFunction("Date", "date", argumentSets[i],
                              FormulaInfo.Syntax.crystalSyntax));
        }
    }
}
