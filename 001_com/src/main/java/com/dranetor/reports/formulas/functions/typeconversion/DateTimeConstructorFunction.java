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

/**
 * Implementation of DateTime and DateTimeValue functions.
 */
class DateTimeConstructorFunction extends FormulaFunctionBase
{
    /**
     * Constructs formula function
     *
     * @param theNameParam Name of the function
     * @param theShortNameParam Short name of the function
     * @param argumentsParam Argument definitions
     */
    public DateTimeConstructorFunction(String theNameParam, String theShortNameParam, FormulaFunctionArgumentDefinition[] argumentsParam)
    {
        super(theNameParam, theShortNameParam, argumentsParam);
    }

    /**
     * Constructs formula function for the given syntax
     *
     * @param theNameParam Name of the function
     * @param theShortNameParam Short name of the function
     * @param argumentsParam Argument definitions
     * @param syntaxParam Crystal/Basic syntax
     *
     * @see FormulaInfo.Syntax#crystalSyntax
     */
    public DateTimeConstructorFunction(String theNameParam, String theShortNameParam, FormulaFunctionArgumentDefinition[] argumentsParam,
                                       FormulaInfo.Syntax syntaxParam)
    {
        super(theNameParam, theShortNameParam, argumentsParam, false, syntaxParam, true);
    }

    /**
     * Validates Datetime based on arguments passed in, if possible.
     */
    public FormulaValueType validate(FormulaValueReference[] argumentsParam, FormulaEnvironment formulaEnvironmentParam)
        throws FormulaFunctionCallException
    {
        // Only the numeric-part forms with three or six arguments are range-checked. The
        // single-value and date-plus-time forms go straight to the dateTime result type.
        int nArgs = argumentsParam.length;
        if (nArgs == 3 || nArgs == 6)
        {
            // boolean to indicate all arguments have valid
            // (not null) values.
            boolean haveAllValidValues = true;

            // test to see if all arguments are valid.
            int end = (nArgs == 3) ? 3 : 6;
            // Arguments may be null because allowNullArguments returns true. If any part is null,
            // nothing is checked.
            for (int i = 0; i < end; i++)
            {
                if (argumentsParam[i].getFormulaValue() == null)
                {
                    haveAllValidValues = false;
                    break;
                }
            }

            // we can validate our arguments
            if (haveAllValidValues)
            {
                // defaults for HH, MMin, SS
                int HH = 0;
                int MMin = 0;
                int SS = 0;
                // have six arguments
                if (nArgs == 6)
                {
                    // Read with getInt for the check, while evaluate reads the seconds with
                    // getDouble, so a fractional second is checked by its int value.
                    HH = ((NumberValue)argumentsParam[3].getFormulaValue()).getInt();
                    MMin = ((NumberValue)argumentsParam[4].getFormulaValue()).getInt();
                    SS = ((NumberValue)argumentsParam[5].getFormulaValue()).getInt();
                }
                // validate time
                DateTimeHelper.validateTime(HH, MMin, SS);

                // read values out of first three arguments
                int YYYY = ((NumberValue)argumentsParam[0].getFormulaValue()).getInt();
                int MMonth = ((NumberValue)argumentsParam[1].getFormulaValue()).getInt();
                int DD = ((NumberValue)argumentsParam[2].getFormulaValue()).getInt();

                // unless all six values are zero, validate the date
                if (HH != 0 || MMin != 0 || SS != 0 || YYYY != 0 || MMonth != 0 || DD != 0)
                {
                    // All six parts zero means no date, so DateTime(0, 0, 0) is accepted even
                    // though month 0 and day 0 are out of range. A zero date with a non-zero time
                    // still goes to validateDate.
                    DateTimeHelper.validateDate(YYYY, MMonth, DD);
                }
            }
        }
        return FormulaValueType.dateTime;
    }

    /**
     * @param argumentsParam array of FormulaValueReferences, arg0,arg1,... argn
     * @param environmentParam environment for which the function is being evaluated
     * @return evaluation of the function, or null for an empty string or an all-zero date and time
     * @throws FormulaFunctionCallException
     */
    public FormulaValue evaluate(FormulaValueReference[] argumentsParam, FormulaEnvironment environmentParam) throws FormulaFunctionCallException
    {
        // Range checks run first, so bad parts raise an error before any value is built.
        validate(argumentsParam, environmentParam);
        int nArgs = argumentsParam.length;
        if (nArgs == 3 || nArgs == 6)
        {
            // A null part gives a null result.
            for (int i = 0; i < nArgs; i++)
            {
                if (argumentsParam[i].getFormulaValue() == null)
                    return null;
            }
            // read values out of first three arguments
            int YYYY = ((NumberValue)argumentsParam[0].getFormulaValue()).getInt();
            int MMonth = ((NumberValue)argumentsParam[1].getFormulaValue()).getInt();
            int DD = ((NumberValue)argumentsParam[2].getFormulaValue()).getInt();

            // A zero year, month and day give a null date part rather than a date.
            DateValue dateValue =
                ((YYYY == 0) && (MMonth == 0) && (DD == 0))
                ? null : DateValue.fromYMD(YYYY, MMonth, DD);
            // The three-argument form uses TimeValue.min as its time.
            TimeValue timePart = TimeValue.min;

            if (nArgs == 6)
            {
                // Seconds are read as a double here so fractional seconds are kept.
                timePart = TimeValue.fromHMS(
                    ((NumberValue)argumentsParam[3].getFormulaValue()).getInt(),
                    ((NumberValue)argumentsParam[4].getFormulaValue()).getInt(),
                    ((NumberValue)argumentsParam[5].getFormulaValue()).getDouble());
            }

            // Returns null only when the date part is null and the time equals TimeValue.min, for
            // example DateTime(0, 0, 0) or DateTime(0, 0, 0, 0, 0, 0).
            if (dateValue != null || !timePart.equals(TimeValue.min))
            {
                return DateTimeValue.fromDateAndTimeValues(dateValue, timePart);
            }
            else
            {
                return null;
            }
        }

        // first arg is not a date: a number of days (OLE date) or a string
        FormulaValue referenceValue = argumentsParam[0].getFormulaValue();
        // A null first argument skips this block and is handled as a null date below.
        if (referenceValue != null && referenceValue.getFormulaValueType() != FormulaValueType.date)
        {
            if (referenceValue.getFormulaValueType() == FormulaValueType.number)
            {
                // Added to the date-time at OLE date 0.0. A result out of range throws
                // IllegalArgumentException, which is reported as DateYearOutOfRange.
                double oleDate = ((NumberValue)referenceValue).getDouble();
                DateTimeValue dtv = DateTimeValue.fromOleDate(0.0);
                try
                {
                    dtv = dtv.addNumberToDateTime(oleDate);
                }
                catch (IllegalArgumentException iae)
                {
                    throw new FormulaFunctionArgumentException("JRC00002503", "",
                                                               FormulaResources.getResourcesFactory(), "DateYearOutOfRange", 0);
                }
                // The sum can still land on a date that validateDate rejects, so the resulting
                // year, month and day are checked again.
                DateTimeHelper.validateDate(dtv.getDateValue().getYear(),
                                            dtv.getDateValue().getMonth(),
                                            dtv.getDateValue().getDay());
                return dtv;
            }
            else if (referenceValue.getFormulaValueType() == FormulaValueType.string)
            {
                // An empty string gives null; otherwise the string is parsed as a date-time.
                String s = ((StringValue) referenceValue).getString();
                // An empty string is treated as a null value rather than as a parse error.
                if (s.length()==0)
                    return null;
                // Parsed with the formula context's locale, so the same text can read differently
                // per locale. A null result means the text could not be read.
                DateTimeValue dtv = DTSParser.parse(environmentParam.getFormulaContext().getLocale(),
                                                    s, true, true);
                if (dtv == null)
                    throw new FormulaFunctionArgumentException("JRC00002504",
                            "",
                            FormulaResources.getResourcesFactory(),
                            "BadDateTimeString",
                            0);
                return dtv;
            }
            else
            {
                CrystalAssert.ASSERT(false);
            }
            return referenceValue;
        }

        // From here on, the first argument is a date or null.
        DateValue dateArg = (DateValue)referenceValue;
        TimeValue timeArg = TimeValue.min;

        // The date-plus-time form takes its time from the second argument, which may itself be
        // null.
        if (nArgs == 2)
        {
            timeArg = (TimeValue)argumentsParam[1].getFormulaValue();
        }
        else if (dateArg == null)
        {
            // A single null date gives a null time as well, so both parts passed on are null.
            timeArg = null;
        }

        return DateTimeValue.fromDateAndTimeValues(dateArg, timeArg);
    }


    /**
     * Null argument values are passed in; validate skips its checks when it sees one.
     */
    public boolean allowNullArguments()
    {
        return true;
    }
}
