/*
 * Converts a number, a string, a date-time or an hour/minute/second triple into a time value.
 * evaluate calls validate first; validate checks the triple with DateTimeHelper.validateTime, but
 * only when all three values are present. evaluate then branches on the argument count and, for a
 * single argument, on its value type. A number is a fraction of a day scaled to seconds, a string
 * is parsed with the locale's DTSParser and only its time is kept, and a date-time loses its date
 * part.
 */
package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

// This class is used by different argument definitions for the following functions:
// Time(number)
// Time(string)
// Time(dateTime)
// Time(numberHour, numberMinute, numberSecond)
class TimeFunction extends FormulaFunctionBase
{
    /**
     * Uses the base class's three-argument constructor; the overload below also passes a formula
     * syntax.
     */
    public TimeFunction(String name, String id, FormulaFunctionArgumentDefinition[] argDef)
    {
        super(name, id, argDef);
    }
    public TimeFunction(String name, String id, FormulaFunctionArgumentDefinition[] argDef, FormulaInfo.Syntax syntax)
    {
        super(name, id, argDef, false, syntax, true);
    }

    /**
     * The result type is time for every overload; only the three-part form is range-checked, and
     * only when no part is null.
     */
    public FormulaValueType validate(FormulaValueReference[] parameters, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        if (parameters.length==3)
        {
            if (parameters[0].getFormulaValue()!=null && parameters[1].getFormulaValue()!=null
                && parameters[2].getFormulaValue()!=null)
            {
                int hour = ((NumberValue)parameters[0].getFormulaValue()).getInt();
                int min = ((NumberValue)parameters[1].getFormulaValue()).getInt();
                int sec = ((NumberValue)parameters[2].getFormulaValue()).getInt();
                // The check uses whole seconds, while evaluate reads seconds as a double.
                DateTimeHelper.validateTime(hour, min, sec);
            }
        }

        return FormulaValueType.time;
    }

    public FormulaValue evaluate(FormulaValueReference[] parameters, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        // An out-of-range part throws here, before any time value is built.
        validate(parameters, formulaEnvironment);

        if (parameters.length==3)
        {
          int hour = ((NumberValue)parameters[0].getFormulaValue()).getInt();
          int min = ((NumberValue)parameters[1].getFormulaValue()).getInt();
          // Hour and minute are truncated to ints, but seconds keep their fraction as a double
          // when passed to fromHMS.
          double sec = ((NumberValue)parameters[2].getFormulaValue()).getDouble();

            return TimeValue.fromHMS(hour, min, sec);
        }

        FormulaValue argval = parameters[0].getFormulaValue();

        if (argval.getFormulaValueType() == FormulaValueType.number)
        {
            // The number is a fraction of a day; add it as seconds to time zero.
            TimeValue tv = TimeValue.fromTimeInNs(0L);
            double d = ((NumberValue)argval).getDouble();
            // 0.5 becomes 43200.0 seconds and 0.25 becomes 21600.0, each added to the zero time
            // built just above.
            tv = tv.addNumberToTime(d * 86400.0);
            return tv;
        }
        else if (argval.getFormulaValueType() == FormulaValueType.string)
        {
            String d = ((StringValue)argval).getString();
            // An empty string gives a null time instead of a parse error.
            if (d.length()==0)
            {
                return null;
            }
            else
            {
                // Parse the string with the locale's date-time parser
                DateTimeValue dtv = DTSParser.getParser(formulaEnvironment.getFormulaClient().getLocale()).parse(d, false, true);
                // Only the time part of a successful parse is kept; a null parse result is
                // reported as BadDateTimeString.
                if (dtv != null) //if we successfully extracted a datetime
                {
                    return dtv.getTimeValue();
                }
                else
                {
                    throw new FormulaFunctionArgumentException(
                            FormulaResources.getResources(), "BadDateTimeString", 0);
                }
            }
        }
        else if (argval.getFormulaValueType() == FormulaValueType.dateTime)
        {
            DateTimeValue dtv = (DateTimeValue)argval;
            // Keeps only the time part of the date-time.
            return dtv.getTimeValue();
        }
        else
        {
            // No other value type is expected here; the assertion flags one, and the value is then
            // returned unchanged.
            Assertions.check(false);
            return argval;
        }
    }
}
