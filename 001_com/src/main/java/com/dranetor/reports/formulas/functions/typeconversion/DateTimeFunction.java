/*
 * Builds a date-time formula value from its arguments in one of two ways. Three or six numbers
 * give year, month and day, plus hour, minute and second in the six-argument form. Otherwise the
 * first argument is read as a date, optionally joined with a time from a second argument, or as a
 * day count from OLE date zero, or as a string parsed for the formula context's locale. validate
 * range-checks the numeric parts whose values are already known and reports the dateTime type;
 * evaluate runs it again before building the result. Null arguments are let through so that
 * evaluate can turn them into null results.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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

class DateTimeFunction extends FormulaFunctionBase
{

    public DateTimeFunction(String getFunctionName, String strIdentifier, FormulaFunctionArgumentDefinition rgspec[], FormulaInfo.Syntax syntax)
    {
        super(getFunctionName, strIdentifier, rgspec, false, syntax, true);
    }

    public DateTimeFunction(String getFunctionName, String strIdentifier, FormulaFunctionArgumentDefinition rgspec[])
    {
        super(getFunctionName, strIdentifier, rgspec);
    }

    public FormulaValueType validate(FormulaValueReference rgArguments[], FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
        // Any other argument count means the single-value form, handled after the component branch
        // in evaluate.
        boolean fCreateWithTimeAndDate = rgArguments.length == 3 || rgArguments.length == 6;
        if(fCreateWithTimeAndDate)
        {
            boolean fAllArgsConstant = true;
            // The bound always equals the argument count here, since only 3 or 6 reach this loop;
            // a single missing value skips the range checks entirely.
            for(int i = 0; i < (rgArguments.length != 3 ? 6 : 3); i++)
            {
                if(rgArguments[i].getFormulaValue() != null)
                    continue;
                fAllArgsConstant = false;
                break;
            }

            if(fAllArgsConstant)
            {
                int nHour = 0;
                int nMinute = 0;
                int nSecond = 0;
                // In the three-argument form hour, minute and second stay zero, so only the date
                // parts can fail the checks.
                if(rgArguments.length == 6)
                {
                    nHour = ((NumberValue)rgArguments[3].getFormulaValue()).getInt();
                    nMinute = ((NumberValue)rgArguments[4].getFormulaValue()).getInt();
                    // Seconds are truncated to int for the check, while evaluate reads them as a
                    // double, e.g. 30.5 is checked as 30.
                    nSecond = ((NumberValue)rgArguments[5].getFormulaValue()).getInt();
                }
                // The time is checked before the date, so a call with both out of range reports
                // the time error.
                DateTimeHelper.validateTime(nHour, nMinute, nSecond);
                int nYear = ((NumberValue)rgArguments[0].getFormulaValue()).getInt();
                int nMonth = ((NumberValue)rgArguments[1].getFormulaValue()).getInt();
                int nDay = ((NumberValue)rgArguments[2].getFormulaValue()).getInt();
                // an all-zero date and time stands for no value and is not checked
                if(nHour != 0 || nMinute != 0 || nSecond != 0 || nYear != 0 || nMonth != 0 || nDay != 0)
                    DateTimeHelper.validateDate(nYear, nMonth, nDay);
            }
        }
        return FormulaValueType.dateTime;
    }

    public FormulaValue evaluate(FormulaValueReference rgArguments[], FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
        // At evaluation every argument has a value, so the range checks from validate now run on
        // runtime values as well.
        validate(rgArguments, environment);
        if(rgArguments.length == 3 || rgArguments.length == 6)
        {
            // A null part gives a null result.
            for(int i = 0; i < rgArguments.length; i++)
            {
                if(rgArguments[i].getFormulaValue() == null)
                    return null;
            }
            int nYear = ((NumberValue)rgArguments[0].getFormulaValue()).getInt();
            int nMonth = ((NumberValue)rgArguments[1].getFormulaValue()).getInt();
            int nDay = ((NumberValue)rgArguments[2].getFormulaValue()).getInt();
            // Year, month and day all zero gives no date part, e.g. (0, 0, 0) leaves dt null.
            DateValue dt = nYear != 0 || nMonth != 0 || nDay != 0 ? DateValue.fromYMD(nYear, nMonth, nDay) : null;
            TimeValue tm = TimeValue.min;
            if(rgArguments.length == 6)
            {
                int nHour = ((NumberValue)rgArguments[3].getFormulaValue()).getInt();
                int nMinute = ((NumberValue)rgArguments[4].getFormulaValue()).getInt();
                double dSecond = ((NumberValue)rgArguments[5].getFormulaValue()).getDouble();
                tm = TimeValue.fromHMS(nHour, nMinute, dSecond);
            }
            // With no date and a time equal to TimeValue.min, such as the three-argument call (0,
            // 0, 0), the result is null rather than a date-time.
            if(dt != null || !tm.equals(TimeValue.min))
                return DateTimeValue.fromDateAndTimeValues(dt, tm);
            else
                return null;
        }
        FormulaValue fval = rgArguments[0].getFormulaValue();
        if(fval == null || fval.getFormulaValueType() == FormulaValueType.date)
        {
            DateValue dateval = (DateValue)fval;
            TimeValue tm = TimeValue.min;
            // The second argument is cast to TimeValue without a type check; with one null
            // argument both parts become null.
            if(rgArguments.length == 2)
                tm = (TimeValue)rgArguments[1].getFormulaValue();
            else
            if(dateval == null)
                tm = null;
            return DateTimeValue.fromDateAndTimeValues(dateval, tm);
        }
        if(fval.getFormulaValueType() == FormulaValueType.number)
        {
            // the number counts days from the OLE base date
            double dNumber = ((NumberValue)fval).getDouble();
            // The day count is added to the date-time for OLE value 0.0; an
            // IllegalArgumentException from the addition becomes a formula argument exception.
            DateTimeValue dtv = DateTimeValue.fromOleDate(0.0D);
            DateTimeValue dtvRet;
            try
            {
                dtvRet = dtv.addNumberToDateTime(dNumber);
            }
            catch(IllegalArgumentException ex)
            {
                throw new FormulaFunctionArgumentException("JRC00002503", "", FormulaResources.getResources(), "DateYearOutOfRange", 0);
            }
            // The date produced by the addition is checked again, so a count that adds cleanly can
            // still fail the date range check.
            DateTimeHelper.validateDate(dtvRet.getDateValue().getYear(), dtvRet.getDateValue().getMonth(), dtvRet.getDateValue().getDay());
            return dtvRet;
        }
        if(fval.getFormulaValueType() == FormulaValueType.string)
        {
            String s = ((StringValue)fval).getString();
            // An empty string yields null instead of a parse error.
            if(s.length() == 0)
                return null;
            // The parser depends on the formula context's locale, so the same text can parse
            // differently per locale; a null parse result raises an argument exception.
            DateTimeValue dtv = DTSParser.getParser(environment.getFormulaContext().getLocale()).parse(s, true, true);
            if(dtv != null)
                return dtv;
            else
                throw new FormulaFunctionArgumentException("JRC00002504", "", FormulaResources.getResources(), "BadDateTimeString", 0);
        } else
        {
            // Any other argument type trips the assertion, and the value is returned unchanged.
            CrystalAssert.ASSERT(false);
            return fval;
        }
    }

    /**
     * Returning true lets null arguments reach evaluate, which maps them to null results in the
     * branches above.
     */
    public boolean allowNullArguments()
    {
        return true;
    }
}
