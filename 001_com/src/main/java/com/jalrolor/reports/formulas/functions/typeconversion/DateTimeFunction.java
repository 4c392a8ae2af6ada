/*
 * Converts formula arguments to a date-time value from several forms: year, month and day numbers
 * (optionally followed by hour, minute and second), a date with an optional time, a number added
 * to a fixed base date-time, or a string parsed in the client's locale. evaluate calls validate
 * first, so range errors from DateTimeHelper are raised before any value is built. validate checks
 * only the 3- and 6-argument forms and reports dateTime as the type. The numeric-part forms answer
 * any null part with a null result.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DTSParser;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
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

class DateTimeFunction extends FormulaFunctionBase
{
    public DateTimeFunction(String internalName, String localizeTag, FormulaFunctionArgumentDefinition[] pArgs)
    {
        super(internalName, localizeTag, pArgs);
    }


    public DateTimeFunction(String internalName, String localizeTag, FormulaFunctionArgumentDefinition[] pArgs, FormulaInfo.Syntax syntax)
    {
        super(internalName, localizeTag, pArgs, false, syntax, true);
    }


    /**
     * Returning true lets null argument values reach validate and evaluate, and both test for them
     * before casting.
     */
    @Override
    public boolean allowNullArguments()
    {
        return true;
    }


    @Override
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        // Only the 3-part and 6-part numeric forms are range-checked; every other form falls
        // straight through to the dateTime result.
        boolean ok = args.length == 3 || args.length == 6;

        if (ok)
        {
            boolean allNonNull = true;
            int n = args.length == 3 ? 3 : 6;
            for (int x = 0; x < n; ++x)
            {
                if (args[x].getFormulaValue() == null)
                {
                    allNonNull = false;
                    break;
                }
            }
            if (allNonNull)
            {
                // With 3 arguments the time parts stay 0, so validateTime(0, 0, 0) is still
                // called.
                int hh = 0;
                int mm = 0;
                int ss = 0;
                if (args.length == 6)
                {
                    hh = ((NumberValue) args[3].getFormulaValue()).getInt();
                    mm = ((NumberValue) args[4].getFormulaValue()).getInt();
                    // Seconds are read with getInt here, while evaluate reads them with getDouble,
                    // so a value such as 30.5 is checked in its int form.
                    ss = ((NumberValue) args[5].getFormulaValue()).getInt();
                }
                DateTimeHelper.validateTime(hh, mm, ss);
                int YY = (((NumberValue) args[0].getFormulaValue()).getInt());
                int MM = (((NumberValue) args[1].getFormulaValue()).getInt());
                int DD = (((NumberValue) args[2].getFormulaValue()).getInt());
                // An all-zero date and time skips date validation, which matches evaluate: it
                // returns null for six zeros and a date-less value for three. A zero date with a
                // non-zero time still goes to validateDate.
                if (!(hh == 0 && mm == 0 && ss == 0 && YY == 0 && MM == 0 && DD == 0))
                {
                    DateTimeHelper.validateDate(YY, MM, DD);
                }
            }
        }

        return FormulaValueType.dateTime;
    }


    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        // first, validate the arguments this should raise an exception if expected
        validate(args, env);
        // now, a legitimate conversion

        if (args.length == 3 || args.length == 6)
        {
            // Any null part makes the whole result null, before any cast is attempted.
            for (int i = 0; i < args.length; i++)
            {
                if (args[i].getFormulaValue() == null)
                {
                    return null;
                }
            }
            int YY = (((NumberValue) (args[0].getFormulaValue())).getInt());
            int MM = (((NumberValue) (args[1].getFormulaValue())).getInt());
            int DD = (((NumberValue) (args[2].getFormulaValue())).getInt());

            DateValue pDate = null;
            TimeValue pTime = TimeValue.min;
            if (args.length == 6)
            {
                int hh = (((NumberValue) (args[3].getFormulaValue())).getInt());
                int mm = (((NumberValue) (args[4].getFormulaValue())).getInt());
                double ss = (((NumberValue) (args[5].getFormulaValue())).getDouble());
                if (YY == 0 && MM == 0 && DD == 0 && hh == 0 && mm == 0 && ss == 0.0)
                {
                    return null;
                }
                pTime = TimeValue.fromHMS(hh, mm, ss);
            }
            // A date is built only when at least one date part is non-zero. With all three zero,
            // pDate stays null and only the time part is combined.
            if (YY != 0 || MM != 0 || DD != 0)
            {
                pDate = DateValue.fromYMD(YY, MM, DD);
            }
            return DateTimeValue.fromDateAndTimeValues(pDate, pTime);
        }

        // The remaining forms take one value from the first argument, and its type selects the
        // branch.
        FormulaValue pV = args[0].getFormulaValue();
        // A null first argument is handled here together with the date form. With one argument
        // both date and time end up null, while the date-plus-time form keeps whatever time the
        // second argument holds.
        if (pV == null || pV.getFormulaValueType() == FormulaValueType.date)
        {
            DateValue pDate = (DateValue) pV;
            TimeValue pTime = TimeValue.min;
            if (args.length == 2)
            {
                pTime = (TimeValue) (args[1].getFormulaValue());
            }
            else if (pDate == null)
            {
                pTime = null;
            }
            return DateTimeValue.fromDateAndTimeValues(pDate, pTime);
        }

        if (pV.getFormulaValueType() == FormulaValueType.number)
        {
            double n = ((NumberValue) pV).getDouble();
            // The number is added to the base from fromOleDate(0). An IllegalArgumentException
            // from that addition becomes a DateYearOutOfRange error on argument 0, and the
            // resulting date is then range-checked by validateDate.
            DateTimeValue retVal = DateTimeValue.fromOleDate(0);
            try
            {
                retVal = retVal.addNumberToDateTime(n);
            }
            catch (IllegalArgumentException ex)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "DateYearOutOfRange",
                        0);
            }
            DateTimeHelper.validateDate(retVal.getDateValue().getYear(), retVal.getDateValue().getMonth(), retVal.getDateValue().getDay());
            return retVal;
        }
        else if (pV.getFormulaValueType() == FormulaValueType.string)
        {
            String theStr = ((StringValue) pV).getString();
            // An empty string converts to null rather than raising a parse error.
            if (theStr.length() == 0)
            {
                return null;
            }
            // Parsing follows the formula client's locale, and a null parse result becomes a
            // BadDateTimeString error on argument 0.
            DTSParser pParser = DTSParser.getInstance(env.getFormulaClient().getLocale());
            DateTimeValue ddt = pParser.parseDateTime(theStr, true, true);
            if (ddt == null)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadDateTimeString", 0);
            }
            return ddt;
        }
        // Any argument type not handled above reaches this assertion, after which the input value
        // is returned unchanged.
        CrystalAssert.assertTrue(false);
        return pV;
    }
}
