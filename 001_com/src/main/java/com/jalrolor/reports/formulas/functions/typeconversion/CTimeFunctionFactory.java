/*
 * Supplies the CTime formula function and two other function names from a singleton factory. All
 * six entries are GridValueStore definitions built over rows of argDefinitions, and callers fetch
 * them by index from 0 to getNFunctionInstances() - 1.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class CTimeFunctionFactory implements FormulaFunctionFactory {

    private CTimeFunctionFactory() 
	{
    }

    public static CTimeFunctionFactory getInstance() 
	{
        return instance;
    }


    public FormulaFunctionDefinition getFunctionInstance(int n) 
	{
        return functions[n];
    }

    public int getNFunctionInstances() 
	{
        return functions.length;
    }

    private static CTimeFunctionFactory instance = new CTimeFunctionFactory();

    /**
     * Two rows are shared: DateTimeToTime reuses the dateTime row (index 2) and DTSToTimeField
     * reuses the string row (index 1). The array must stay above functions because static fields
     * initialize in textual order.
     */
    private static final FormulaFunctionArgumentDefinition[][] argDefinitions = new FormulaFunctionArgumentDefinition[][]
	{
        {CommonArguments.number},
        {CommonArguments.string},
        {CommonArguments.dateTime},
        {CommonArguments.numberHour, CommonArguments.numberMin, CommonArguments.numberSec},
     };

    private static FormulaFunctionDefinition functions[] = 
	{
        new GridValueStore("CTime", "ctime", argDefinitions[0]),
        new GridValueStore("CTime", "ctime", argDefinitions[1]),
        new GridValueStore("CTime", "ctime", argDefinitions[2]),
		// 3 numeric arguments: hour, minutes, seconds
		new GridValueStore("CTime", "ctime", argDefinitions[3]),
		new GridValueStore("DateTimeToTime", "datetimetotime", argDefinitions[2]),
		new GridValueStore("DTSToTimeField", "dtstotimefield", argDefinitions[1]),
     };

}
