/*
 * Builds a time formula value from three numbers (hour, minute, second), or else from one
 * argument. That argument may be a number taken as a fraction of a day, a string parsed for the
 * formula context's locale, or a date-time whose time part is kept. validate range-checks the
 * three-number form only when all three values are present and reports the time type; evaluate
 * calls it first and then picks a branch by argument count and type.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

class TimeFunction extends FormulaFunctionBase
{

    public TimeFunction(String getFunctionName, String strIdentifier, FormulaFunctionArgumentDefinition rgspec[], FormulaInfo.Syntax syntax)
    {
        super(getFunctionName, strIdentifier, rgspec, false, syntax, true);
    }

    public TimeFunction(String getFunctionName, String strIdentifier, FormulaFunctionArgumentDefinition rgspec[])
    {
        super(getFunctionName, strIdentifier, rgspec);
    }

    public FormulaValueType validate(FormulaValueReference rgArguments[], FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
        // The check is skipped when any of the three parts has no value.
        if(rgArguments.length == 3 && rgArguments[0].getFormulaValue() != null && rgArguments[1].getFormulaValue() != null && rgArguments[2].getFormulaValue() != null)
        {
            int nHour = ((NumberValue)rgArguments[0].getFormulaValue()).getInt();
            int nMinute = ((NumberValue)rgArguments[1].getFormulaValue()).getInt();
            // Seconds are truncated to int for the check, but evaluate keeps the fraction, e.g.
            // 59.9 is checked as 59 and built as 59.9.
            int nSecond = ((NumberValue)rgArguments[2].getFormulaValue()).getInt();
            DateTimeHelper.validateTime(nHour, nMinute, nSecond);
        }
        return FormulaValueType.time;
    }

    public FormulaValue evaluate(FormulaValueReference rgArguments[], FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
        validate(rgArguments, environment);
        if(rgArguments.length == 3)
        {
            int nHour = ((NumberValue)rgArguments[0].getFormulaValue()).getInt();
            int nMinute = ((NumberValue)rgArguments[1].getFormulaValue()).getInt();
            double dSecond = ((NumberValue)rgArguments[2].getFormulaValue()).getDouble();
            // The time is built directly from the three parts, with fractional seconds kept as a
            // double.
            return TimeValue.fromHMS(nHour, nMinute, dSecond);
        }
        FormulaValue fval = rgArguments[0].getFormulaValue();
        if(fval.getFormulaValueType() == FormulaValueType.number)
        {
            // the number is a fraction of a day, converted to seconds
            double dNumber = ((NumberValue)fval).getDouble();
            TimeValue tv = TimeValue.fromTimeInNs(0L);
            // For example 0.25 becomes 0.25 * 86400 = 21600, which is added to a time of zero
            // nanoseconds.
            return tv.addNumberToTime(dNumber * 86400D);
        }
        if(fval.getFormulaValueType() == FormulaValueType.string)
        {
            String s = ((StringValue)fval).getString();
            // An empty string yields null rather than a parse error.
            if(s.length() == 0)
                return null;
            // Only the time part of the parsed value is returned; a null parse result raises an
            // argument exception.
            DateTimeValue dtv = DTSParser.getParser(environment.getFormulaContext().getLocale()).parse(s, false, true);
            if(dtv == null)
                throw new FormulaFunctionArgumentException("JRC00002505", "", FormulaResources.getResources(), "BadDateTimeString", 0);
            else
                return dtv.getTimeValue();
        }
        // A date-time argument is reduced to its time part and its date is dropped.
        if(fval.getFormulaValueType() == FormulaValueType.dateTime)
            return ((DateTimeValue)fval).getTimeValue();
        else
        {
            // Any other argument type trips the assertion, and the value is returned unchanged.
            CrystalAssert.ASSERT(false);
            return fval;
        }
    }
}
