/*
 * Builds a time value for the Time and TimeValue formula functions from hour, minute and second
 * numbers, a number of days, a string, or a date-time. evaluate first calls validate, which
 * range-checks the three-number form through DateTimeHelper and always reports time as the result
 * type. It then branches on the argument count and, for a single argument, on that argument's
 * value type.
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

/**
 * Implementation of Time and TimeValue functions
 */
class TimeConstructorFunction extends FormulaFunctionBase
{
    public TimeConstructorFunction(String theNameParam, String theShortNameParam, FormulaFunctionArgumentDefinition[] argumentsParam)
    {
        super(theNameParam, theShortNameParam, argumentsParam);
    }

    /**
     * Same as the three-argument constructor, but it also hands a syntax, with fixed false and
     * true flags, to the base class.
     */
    public TimeConstructorFunction(String theNameParam, String theShortNameParam, FormulaFunctionArgumentDefinition[] argumentsParam,
                                       FormulaInfo.Syntax syntaxParam)
    {
        super(theNameParam, theShortNameParam, argumentsParam, false, syntaxParam, true);
    }

    /**
     * Validates hour, minute and second arguments when all three are present.
     */
    public FormulaValueType validate(FormulaValueReference[] argumentsParam, FormulaEnvironment formulaEnvironmentParam)
        throws FormulaFunctionCallException
    {
        if (argumentsParam.length == 3)
        {
            // When any of the three is null, the range check is skipped and only the result type
            // is reported.
            if (argumentsParam[0].getFormulaValue() == null ||
                argumentsParam[1].getFormulaValue() == null ||
                argumentsParam[2].getFormulaValue() == null)
            {
                // nothing to validate while an argument is null
            }
            else
            {
                // Seconds are read with getInt here but with getDouble in evaluate, so only the
                // integer reading is range-checked.
                int HH = ((NumberValue)argumentsParam[0].getFormulaValue()).getInt();
                int MMin = ((NumberValue)argumentsParam[1].getFormulaValue()).getInt();
                int SS = ((NumberValue)argumentsParam[2].getFormulaValue()).getInt();
                DateTimeHelper.validateTime(HH, MMin, SS);
            }
        }
        return FormulaValueType.time;
    }

    public FormulaValue evaluate(FormulaValueReference[] argumentsParam, FormulaEnvironment environmentParam)
        throws FormulaFunctionCallException
    {
        // Runs the same check first, so hour, minute and second values pass through DateTimeHelper
        // before any time is built.
        validate(argumentsParam, environmentParam);
        // The factories register only the three-number list and one-argument lists, so the else
        // branch always sees a single argument.
        if (argumentsParam.length == 3)
        {
            // hour, minute, second constructor
            return TimeValue.fromHMS(
                ((NumberValue)argumentsParam[0].getFormulaValue()).getInt(),
                ((NumberValue)argumentsParam[1].getFormulaValue()).getInt(),
                ((NumberValue)argumentsParam[2].getFormulaValue()).getDouble());
        }
        else
        {
            // A number of days is turned into seconds and added to midnight.
            FormulaValue timeSeconds = argumentsParam[0].getFormulaValue();
            if (timeSeconds.getFormulaValueType() == FormulaValueType.number)
            {
                // For example, 0.25 days times 86400 gives 21600 seconds added to the zero time,
                // which is 6:00.
                double dTimeSeconds = ((NumberValue)timeSeconds).getDouble();
                // Multiply by the number of seconds in a whole day.
                return TimeValue.fromTimeInNs(0L).addNumberToTime(dTimeSeconds * (24 * 60 * 60));
            }
            else if (timeSeconds.getFormulaValueType() == FormulaValueType.string)
            {
                // An empty string gives null; otherwise the time part
                // of the parsed string is returned.
                String s = ((StringValue) timeSeconds).getString();
                if (s.length()==0)
                    return null;
                // The false, true flags differ from the date-time constructor's true, true, and
                // only the time part of the result is kept.
                DateTimeValue dtv = DTSParser.parse(environmentParam.getFormulaContext().getLocale(),
                                                    s, false, true);
                // An unreadable string comes back null and is reported as a BadDateTimeString
                // argument error.
                if (dtv == null)
                    throw new FormulaFunctionArgumentException("JRC00002505",
                            "",
                            FormulaResources.getResourcesFactory(),
                            "BadDateTimeString",
                            0);
                return dtv.getTimeValue();
            }
            else if (timeSeconds.getFormulaValueType() == FormulaValueType.dateTime)
            {
                // The date part is dropped, and only the time of day is returned.
                return ((DateTimeValue) timeSeconds).getTimeValue();
            }
            else
            {
                // The registered lists allow only number, string and date-time here, so any other
                // type trips the assertion.
                CrystalAssert.ASSERT(false);
            }
            // Reached only if the assertion returns, and the argument is passed back unchanged.
            return timeSeconds;
        }
    }
}
