/*
 * Builds a date-time value from a number, a string, a date, a date plus a time, or three or six
 * numeric parts. evaluate calls validate first; validate checks the time and then the date, but
 * only when every numeric part is present. evaluate then branches on the argument count. Numeric
 * parts are put together with DateValue.fromYMD and TimeValue.fromHMS, while the one- and
 * two-argument forms are handled according to the first value's type. allowNullArguments returns
 * true, so null values reach both methods, and each path turns a null or empty input into a null
 * result or a null date instead of an error.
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

// This class is used with different argument definitions, e.g.:
// CDateTime(number)
// CDateTime(string)
// CDateTime(date)
// CDateTime(date, time)
// CDateTime(numberYYYY, numberMonth, numberDD)
// CDateTime(numberYYYY, numberMonth, numberDD, numberHour, numberMin, numberSec)
class DateTimeFunction extends FormulaFunctionBase
{
    /**
     * Uses the base class's three-argument constructor; the overload below also passes a formula
     * syntax.
     */
    public DateTimeFunction(String name, String id, FormulaFunctionArgumentDefinition[] argDef)
    {
        super(name, id, argDef);

    }
    public DateTimeFunction(String name, String id, FormulaFunctionArgumentDefinition[] argDef, FormulaInfo.Syntax syntax)
    {
        super(name, id, argDef, false, syntax, true);
    }

    /**
     * The result type is dateTime for every overload; only the three- and six-part numeric forms
     * are checked, and only when none of their parts is null.
     */
    public FormulaValueType validate(FormulaValueReference[] parameters, FormulaEnvironment formulaEnvironment)
                    throws FormulaFunctionCallException
    {
        if (parameters.length==3 || parameters.length == 6)
        {
            boolean allNotNullValue = true;
            int length = (parameters.length==3) ? 3 : 6;
            for (int i = 0; i < length; i++)
            {
                if (parameters[i].getFormulaValue()==null)
                {
                    allNotNullValue = false;
                    break;
                }
            }

            if (allNotNullValue)
            {
                // Time parts default to zero for the three-part form, so validateTime still runs
                // and checks 0:0:0.
                int hour = 0;
                int min = 0;
                int sec = 0;
                if (parameters.length == 6)
                {
                    hour = ((NumberValue)parameters[3].getFormulaValue()).getInt();
                    min = ((NumberValue)parameters[4].getFormulaValue()).getInt();
                    sec = ((NumberValue)parameters[5].getFormulaValue()).getInt();
                }
                // The time is checked before the date, so a bad hour is reported even when the
                // date is also bad.
                DateTimeHelper.validateTime(hour, min, sec);

                int yr = ((NumberValue)parameters[0].getFormulaValue()).getInt();
                int mo = ((NumberValue)parameters[1].getFormulaValue()).getInt();
                int day = ((NumberValue)parameters[2].getFormulaValue()).getInt();
                // Date validation is skipped only when every part is zero; a zero date with a
                // non-zero time, such as (0, 0, 0, 5, 0, 0), still goes to validateDate.
                if (hour != 0 || min != 0 || sec != 0 || yr != 0 || mo != 0 || day != 0)
                {
                    DateTimeHelper.validateDate(yr, mo, day);
                }
            }
        }

        return FormulaValueType.dateTime;
    }

    public FormulaValue evaluate(FormulaValueReference[] parameters, FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException
    {
        // Bad numeric parts throw here, before anything is built.
        validate(parameters, formulaEnvironment);

        if (parameters.length==3 || parameters.length == 6)
        {
            // A null part gives a null result.
            for (int i = 0; i < parameters.length; i++)
            {
                // Any null part gives a null result; validate skipped its checks in this same
                // case.
                if (parameters[i].getFormulaValue()==null)
                    return null;
            }
            int day = ((NumberValue)parameters[2].getFormulaValue()).getInt();
            int mo = ((NumberValue)parameters[1].getFormulaValue()).getInt();
           int yr = ((NumberValue)parameters[0].getFormulaValue()).getInt();
           DateValue dtv = null;

           // TimeValue.min is the time used when only year, month and day are given.
           TimeValue tm = TimeValue.min;
            if (parameters.length==6)
            {
                int hour = ((NumberValue)parameters[3].getFormulaValue()).getInt();
                int min = ((NumberValue)parameters[4].getFormulaValue()).getInt();
                // Seconds are read as a double here, while validate checked their int value, so a
                // fractional second still reaches fromHMS.
                double sec = ((NumberValue)parameters[5].getFormulaValue()).getDouble();

                // Six zero parts give null; three zero parts do not return here but go on with a
                // null date.
                if (yr == 0 && mo == 0 && day == 0 && hour == 0 && min == 0 && sec == 0.0d)
                {
                    return null;
                }

                tm = TimeValue.fromHMS(hour, min, sec);

            }

            // A zero triple leaves dtv null, so (0, 0, 0, 5, 30, 0) passes a null date and the
            // time 5:30:00 to fromDateAndTimeValues.
            if (yr != 0 || mo != 0 || day != 0)
            {
                dtv = DateValue.fromYMD(yr, mo, day);
            }
            return (DateTimeValue.fromDateAndTimeValues(dtv, tm));
        }
        else
        {
            // The remaining forms are a single value, or a date plus a time.
            FormulaValue argval = parameters[0].getFormulaValue();

            // A null first argument takes the date branch; it is paired with the given time when
            // there are two arguments, and with a null time otherwise.
            if (argval==null || argval.getFormulaValueType() == FormulaValueType.date)
            {
                DateValue dv = (DateValue)argval;
                TimeValue tv = null;
                if (parameters.length == 2)
                {
                    tv = (TimeValue)parameters[1].getFormulaValue();
                }
                else if (argval == null)
                {
                    // There is no date, only a NULL
                    tv = null;
                }
                else
                {
                    // A date on its own gets TimeValue.min as its time.
                    tv = TimeValue.min;
                }
                return DateTimeValue.fromDateAndTimeValues(dv, tv);
            }
            else if (argval.getFormulaValueType() == FormulaValueType.number)
            {
                double d = ((NumberValue)argval).getDouble();
                // The number is added as an offset to OLE date zero by addNumberToDateTime.
                DateTimeValue dtv = DateTimeValue.fromOleDate(0.0d);// OLE date zero
                try
                {
                    dtv = dtv.addNumberToDateTime(d);
                }
                catch (IllegalArgumentException ex)
                {
                    // If the add throws IllegalArgumentException, it is reported as
                    // DateYearOutOfRange on argument 0.
                    throw new FormulaFunctionArgumentException(
                            FormulaResources.getResources(),
                            // NOI18N
                            "DateYearOutOfRange", 0);
                }
                // The date from a successful add is still passed through validateDate before it is
                // returned.
                DateTimeHelper.validateDate(dtv.getDateValue().getYear(), dtv.getDateValue().getMonth(), dtv.getDateValue().getDay());
                return dtv;
            }
            else if (argval.getFormulaValueType() == FormulaValueType.string)
            {
                String d = ((StringValue)argval).getString();
                // An empty string gives a null date-time, not a parse error.
                if (d.length()==0)
                {
                    return null;
                }
                else
                {
                    // Parse the string with the locale's date-time parser
                    DateTimeValue dtv = DTSParser.getParser(formulaEnvironment.getFormulaClient().getLocale()).parse(d, true, true);
                    // A null parse result becomes BadDateTimeString; unlike the date conversion,
                    // the whole date-time is returned.
                    if (dtv != null) //if we successfully extracted a datetime
                    {
                        return dtv;
                    }
                    else
                    {
                        throw new FormulaFunctionArgumentException(
                                FormulaResources.getResources(),
                                // NOI18N
                                "BadDateTimeString", 0);
                    }
                }
            }
            else
            {
                // No other value type is expected here; the assertion flags one, and the value is
                // then returned unchanged.
                Assertions.check(false);
                return argval;
            }
        }
    }

    /**
     *  Whether the function accepts null arguments.
     *
     *  @return  Whether a null parameter is allowed.
     */
    public boolean allowNullArguments() {
        // Lets null arguments reach validate and evaluate, which handle each null case themselves.
        return true;
    }
}
