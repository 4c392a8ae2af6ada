/*
 * Converts a number, a string, a date-time or a year/month/day triple into a date value. evaluate
 * always calls validate first; validate checks a triple with DateTimeHelper.validateDate, but only
 * when all three values are present. evaluate then branches on the argument count and, for a
 * single argument, on its value type. Numbers are floored and read as OLE dates, strings go
 * through the locale's DTSParser, and date-times lose their time part. An all-zero triple and an
 * empty string give null rather than a date or an error.
 */
package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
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
// Date(number)
// Date(string)
// Date(dateTime)
// Date(numberYYYY, numberMonth, numberDD)
class DateFunction extends FormulaFunctionBase
{
    /**
     * Uses the base class's three-argument constructor; the overload below also passes a formula
     * syntax.
     */
    public DateFunction(String name, String id, FormulaFunctionArgumentDefinition[] argDef)
    {
        super(name, id, argDef);
    }
    public DateFunction(String name, String id, FormulaFunctionArgumentDefinition[] argDef, FormulaInfo.Syntax syntax)
    {
        super(name, id, argDef, false, syntax, true);
    }

    /**
     * Reports date as the result type for every overload; only the three-part form is
     * range-checked, and only when no part is null.
     */
    public FormulaValueType validate(FormulaValueReference[] parameters, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        if (parameters.length==3
        && parameters[0].getFormulaValue()!=null
        && parameters[1].getFormulaValue()!=null
        && parameters[2].getFormulaValue()!=null)
        {
            int yr = ((NumberValue)parameters[0].getFormulaValue()).getInt();
            int mo = ((NumberValue)parameters[1].getFormulaValue()).getInt();
            int day = ((NumberValue)parameters[2].getFormulaValue()).getInt();
            // All three parts zero is treated as an empty date and is not validated, which matches
            // the null result in evaluate; (0, 5, 1) is still validated because one part is
            // non-zero.
            if (yr != 0 || mo != 0 || day != 0)
            {
                DateTimeHelper.validateDate(yr, mo, day);
            }
        }

        return FormulaValueType.date;
    }

    public FormulaValue evaluate(FormulaValueReference[] parameters, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        // Validation runs before anything is built, so a bad triple throws here.
        validate(parameters, formulaEnvironment);

        // Three arguments are year, month and day; (0, 0, 0) returns null, and anything else goes
        // to DateValue.fromYMD.
        if (parameters.length==3)
        {
            int day = ((NumberValue)parameters[2].getFormulaValue()).getInt();
            int mo = ((NumberValue)parameters[1].getFormulaValue()).getInt();
            int yr = ((NumberValue)parameters[0].getFormulaValue()).getInt();
            if (yr!=0 || mo!=0 || day!=0)
            {
                return DateValue.fromYMD(yr, mo, day);
            }
            else
            {
                return null;
            }
        }

        // Any other count is a single argument, handled according to its value type.
        FormulaValue argval = parameters[0].getFormulaValue();
        if (argval.getFormulaValueType() == FormulaValueType.number)
        {

            double d = ((NumberValue)argval).getDouble();
            // Flooring drops the time fraction before the OLE conversion, so 2.75 becomes 2.0 and
            // only the whole-day count chooses the date.
            d = Math.floor(d);
            try
            {
                return DateValue.fromOleDate(d);
            }
            catch (IllegalArgumentException ex)
            {
                throw new FormulaFunctionArgumentException(
                        FormulaResources.getResources(), "DateYearOutOfRange", 0);
            }
        }
        else if (argval.getFormulaValueType() == FormulaValueType.string)
        {
            String d = ((StringValue)argval).getString();
            // An empty string counts as a null date, not as a parse error.
            if (d.length()==0)
            {
                return null;
            }
            // Parse the string with the locale's date-time parser
            final DateTimeValue dtv = DTSParser.getParser(formulaEnvironment.getFormulaClient().getLocale()).parse(d,true,false);
            // parse returns null when it fails, and that becomes BadDateTimeString; on success
            // only the date part is kept.
            if (dtv != null) //if we successfully extracted a datetime
            {
                return dtv.getDateValue();
            }
            else
            {
                throw new FormulaFunctionArgumentException(
                        FormulaResources.getResources(), "BadDateTimeString", 0);
            }
        }
        else if (argval.getFormulaValueType() == FormulaValueType.dateTime)
        {
            DateTimeValue dtv = (DateTimeValue)argval;
            // Keeps only the date part of the date-time.
            return dtv.getDateValue();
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
