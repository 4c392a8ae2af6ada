/*
 * Converts formula arguments to a time value from hour, minute and second numbers, a number read
 * as a fraction of a day, a string parsed in the client's locale, or the time part of a date-time.
 * evaluate runs validate first. validate range-checks only the three-number form, and only when
 * all three parts are non-null, and reports time as the type in every case.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DTSParser;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.dateandtime.DateTimeHelper;

class TimeFunction extends FormulaFunctionBase
{
    public TimeFunction(String internalName, String localizeTag, FormulaFunctionArgumentDefinition[] pArgs)
    {
        super(internalName, localizeTag, pArgs);
    }


    public TimeFunction(String internalName, String localizeTag, FormulaFunctionArgumentDefinition[] pArgs, FormulaInfo.Syntax syntax)
    {
        super(internalName, localizeTag, pArgs, false, syntax, true);
    }


    @Override
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        if (args.length == 3)
        {
            if (args[0].getFormulaValue() != null && args[1].getFormulaValue() != null && args[2].getFormulaValue() != null)
            {
                // All three parts are checked as ints, even though evaluate reads seconds as a
                // double.
                DateTimeHelper.validateTime((((NumberValue) args[0].getFormulaValue()).getInt()), (((NumberValue) args[1].getFormulaValue())
                        .getInt()), (((NumberValue) args[2].getFormulaValue()).getInt()));
            }
        }
        return FormulaValueType.time;
    }


    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        // first, validate the arguments this should raise an exception if expected
        validate(args, env);
        // now, a legitimate conversion
        if (args.length == 3)
        {
            int hh = (((NumberValue) (args[0].getFormulaValue())).getInt());
            int mm = (((NumberValue) (args[1].getFormulaValue())).getInt());
            // Seconds keep their fraction here, so 1.5 seconds is passed to fromHMS as 1.5.
            double ss = (((NumberValue) (args[2].getFormulaValue())).getDouble());

            return TimeValue.fromHMS(hh, mm, ss);
        }

        FormulaValue pV = args[0].getFormulaValue();

        if (pV.getFormulaValueType() == FormulaValueType.number)
        {
            double n = ((NumberValue) pV).getDouble();
            // The day fraction is scaled to seconds and added to a zero time; for example, 0.25
            // becomes 86400 * 0.25 = 21600 seconds.
            TimeValue retVal = TimeValue.fromTimeInNs(0);
            // Number of seconds per day
            retVal = retVal.addNumberToTime(86400 * n);
            return retVal;
        }

        if (pV.getFormulaValueType() == FormulaValueType.string)
        {
            String theStr = ((StringValue) pV).getString();
            // An empty string converts to null instead of raising a parse error.
            if (theStr.length() == 0)
            {
                return null;
            }
            DTSParser pParser = DTSParser.getInstance(env.getFormulaClient().getLocale());
            // The string is parsed as a full date-time with the locale, and only its time part is
            // kept. A null parse result becomes a BadDateTimeString error on argument 0.
            DateTimeValue retVal = pParser.parseDateTime(theStr, false, true);
            if (retVal == null)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadDateTimeString", 0);
            }
            return retVal.getTimeValue();
        }

        if (pV.getFormulaValueType() == FormulaValueType.dateTime)
        {
            DateTimeValue pDTV = (DateTimeValue) pV;
            return pDTV.getTimeValue();
        }

        // Any argument type not handled above reaches this assertion and is returned unchanged.
        CrystalAssert.assertTrue(false);
        return pV;
    }
}
