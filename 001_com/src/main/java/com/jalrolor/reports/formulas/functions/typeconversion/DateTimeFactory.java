/*
 * Registers six CDateTime overloads through one shared factory instance. Each overload has the
 * same names but a different argument list, so a call can be told apart by its arguments. The
 * factory exposes the count and each definition by index 0 to 5.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class DateTimeFactory implements FormulaFunctionFactory
{
    private static DateTimeFactory dateTimeFactory = new DateTimeFactory();
    
    private DateTimeFactory()
    {
        
    }
    
    
    
    
    public static DateTimeFactory getDateTimeFactory()
    {
        return dateTimeFactory;
    }
    
    /**
     * An index outside 0 to getNFunctionInstances() - 1 throws ArrayIndexOutOfBoundsException from
     * the array access.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return dateTimeFunctions[i];
    }
    
    public int getNFunctionInstances()
    {
        return dateTimeFunctions.length;
    }
    /**
     * The rows, in order, are a number, a string, a date, a date with a time, a year-month-day
     * triple, and a year-to-second sextuple. Row i is used by dateTimeFunctions[i], so this array
     * must be initialized first.
     */
    private final static FormulaFunctionArgumentDefinition[][] dateTimeArguments =
    {
        { CommonArguments.number },
        { CommonArguments.string },
        { CommonArguments.date },
        { CommonArguments.date, CommonArguments.time },
        { CommonArguments.numberYYYY, CommonArguments.numberMMonth,
          CommonArguments.numberDD },
        { CommonArguments.numberYYYY, CommonArguments.numberMMonth,
          CommonArguments.numberDD, CommonArguments.numberHH,
          CommonArguments.numberMMin, CommonArguments.numberSS }
    };
    
    private static FormulaFunctionDefinition[] dateTimeFunctions =
    {
        new DateTimeFunction("CDateTime", "cdatetime", dateTimeArguments[0]),
        new DateTimeFunction("CDateTime", "cdatetime", dateTimeArguments[1]),
        new DateTimeFunction("CDateTime", "cdatetime", dateTimeArguments[2]),
        new DateTimeFunction("CDateTime", "cdatetime", dateTimeArguments[3]),
        new DateTimeFunction("CDateTime", "cdatetime", dateTimeArguments[4]),
        new DateTimeFunction("CDateTime", "cdatetime", dateTimeArguments[5])
    };
}
