/*
 * Registers the time-conversion functions through one shared factory instance. There are four
 * CTime overloads, for a number, a string, a date-time and an hour-minute-second triple, plus
 * DateTimeToTime and DTSToTimeField.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class TimeFactory implements FormulaFunctionFactory
{
    private static TimeFactory timeFactory = new TimeFactory();
    
    private TimeFactory()
    {
        
    }
    
    
    
    
    public static TimeFactory getTimeFactory()
    {
        return timeFactory;
    }
    
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return timeFunctions[i];
    }
    
    public int getNFunctionInstances()
    {
        return timeFunctions.length;
    }
    
    /**
     * Declared before timeFunctions because that initializer indexes these rows and static fields
     * initialize in textual order.
     */
    private final static FormulaFunctionArgumentDefinition[][] timeArguments =
    {
        { CommonArguments.number },
        { CommonArguments.string },
        { CommonArguments.dateTime },
        { CommonArguments.numberHour, CommonArguments.numberMin,
                CommonArguments.numberSec }
    };
    
    /**
     * Entries 0 to 3 are CTime, one per argument row. Entry 4, DateTimeToTime, reuses the
     * date-time row, and entry 5, DTSToTimeField, reuses the string row, so those two argument
     * arrays are each passed to two definitions.
     */
    private static FormulaFunctionDefinition[] timeFunctions =
    {
        new TimeFunction("CTime", "ctime", timeArguments[0]),
        new TimeFunction("CTime", "ctime", timeArguments[1]),
        new TimeFunction("CTime", "ctime", timeArguments[2]),
        new TimeFunction("CTime", "ctime", timeArguments[3]),
        new TimeFunction("DateTimeToTime", "datetimetotime", timeArguments[2]),
        new TimeFunction("DTSToTimeField", "dtstotimefield", timeArguments[1])
    };
}
