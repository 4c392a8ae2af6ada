package com.dranetor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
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
 * Formula function that yields a date from a number, a string or a date-time, or from separate
 * year, month and day numbers.
 */
class DateFunction extends FormulaFunctionBase
{

    // Constructors
    public DateFunction(String internalName, String localizationMapName,
        FormulaFunctionArgumentDefinition[] arguments)
    {
        // Invoke the superclass constructor
        super(internalName, localizationMapName, arguments);
    }

    public DateFunction(String internalName, String localizationMapName,
        FormulaFunctionArgumentDefinition[] arguments, FormulaInfo.Syntax syntax)
    {
        super(internalName, localizationMapName, arguments, false, syntax, true);
    }

    // Methods
    public FormulaValueType validate(FormulaValueReference[] arguments,
        FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
        // Only the three-argument form is checked, and only when all three values are already
        // known; otherwise the date type is reported without checks.
        if ((arguments.length == 3) && (arguments[0].getFormulaValue() != null)
            && (arguments[1].getFormulaValue() != null) && (arguments[2].getFormulaValue() != null))
        {
            NumberValue year = (NumberValue)arguments[0].getFormulaValue();
            NumberValue month = (NumberValue)arguments[1].getFormulaValue();
            NumberValue day = (NumberValue)arguments[2].getFormulaValue();
            int intYear = year.getInt();
            int intMonth = month.getInt();
            int intDay = day.getInt();
            // If the year, month and day are all present and they're all zero, then we return a
            // null value.
            if ((intYear == 0) && (intMonth == 0) && (intDay == 0))
            {
                // This is okay, evaluation will return a null Date value
            }
            else
            {
                // 0, 0, 0 is exempt because evaluate turns it into a null date; every other
                // combination goes through the calendar check.
                DateTimeHelper.validateDate(intYear, intMonth, intDay);
            }
        }
        return FormulaValueType.date;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        // Repeats the check at run time, because arguments whose values were not known during
        // validation were never checked.
        validate(arguments, formulaEnvironment);

        // First determine whether this is the 3-argument version or the 1-argument versions
        if (arguments.length == 3)
        {
            // 3-argument version
            NumberValue year = (NumberValue)arguments[0].getFormulaValue();
            NumberValue month = (NumberValue)arguments[1].getFormulaValue();
            NumberValue day = (NumberValue)arguments[2].getFormulaValue();
            int intYear = year.getInt();
            int intMonth = month.getInt();
            int intDay = day.getInt();
            // If the year, month and day are all present and they're all zero, then we return a
            // null value.
            if ((intYear == 0) && (intMonth == 0) && (intDay == 0))
            {
                // A null result stands for a null date, not a DateValue.
                return null;
            }
            return DateValue.fromYMD(intYear, intMonth, intDay);
        }

        FormulaValue result = null;

        // The single argument version requires some special work.
        // The arguments will either be a date-time value, a string, or a numeric value
        FormulaValue argValue = arguments[0].getFormulaValue();
        if (argValue.getFormulaValueType() == FormulaValueType.number)
        {
            // we have to be very careful because DateValue.fromOleDate could throw
            // an IllegalArgumentException.
            double oleDate = ((NumberValue)argValue).getDouble();
            // Drops the time-of-day fraction. Math.floor rounds toward negative infinity, so
            // 36526.75 becomes 36526 but -1.5 becomes -2, not -1.
            oleDate = Math.floor(oleDate);
            try
            {
                result = DateValue.fromOleDate(oleDate);
            }
            catch (IllegalArgumentException ex)
            {
                // Any value fromOleDate rejects is reported as a year out of range.
                throw new FormulaFunctionArgumentException("JRC00002501", "",
                    FormulaResources.getResources(), "DateYearOutOfRange", 0);
            }
        }
        else if (argValue.getFormulaValueType() == FormulaValueType.string)
        {
            // For a string, we use a parser to generate a date-time value, and then convert that
            // into a date value
            String string = ((StringValue)argValue).getString();
            // If the string is empty, we return a null value
            if (string.length() == 0)
            {
                // Only a zero-length string gives a null date; a string of spaces still goes to
                // the parser.
                result = null;
            }
            else
            {
                DTSParser parser = DTSParser.getParser(formulaEnvironment.getFormulaContext().getLocale());
                // The parser reads the string using the report locale; a null result means the
                // text is not a date-time and is reported as an argument error.
                DateTimeValue parsedValue = parser.parse(string, true, false);
                if (parsedValue == null)
                {
                    throw new FormulaFunctionArgumentException("JRC00002502", "",
                        FormulaResources.getResources(), "BadDateTimeString", 0);
                }
                result = parsedValue.getDateValue();
            }
        }
        else if (argValue.getFormulaValueType() == FormulaValueType.dateTime)
        {
            // For a date-time, we simply return the date part
            result = ((DateTimeValue)argValue).getDateValue();
        }
        else
        {
            // This should never happen
            CrystalAssert.ASSERT(false);
            // An unexpected argument type is returned unchanged, so the result is not a date.
            result = argValue;
        }
        return result;
    }
}
