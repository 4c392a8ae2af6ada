/*
 * Converts a day number, a year-month-day triple, a string or a date-time to a date value.
 * validate reports the date result type and, when all three numeric components are present, checks
 * them through DateTimeHelper. evaluate calls validate first, so that check also runs at
 * evaluation time, then branches on argument count and then on the first argument's type.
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
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.dateandtime.DateTimeHelper;

import java.util.Locale;

class ToDateFunction extends FormulaFunctionBase
{

    public ToDateFunction(String name, String shortName, FormulaFunctionArgumentDefinition[] args) 
	{
        super(name, shortName, args);
    }

    public ToDateFunction(String name, String shortName, FormulaFunctionArgumentDefinition[] args, FormulaInfo.Syntax syntax)
	{
		super(name, shortName, args, false, syntax, true);
	}

    /**
     * ToDate(number) or ToDate(year, month, day) or ToDate(string) or ToDate(dateTime).
	 * Validates the year/month/day arguments if present
     */
    public FormulaValueType validate(FormulaValueReference[] argValues, FormulaEnvironment formulaEnv)
        throws FormulaFunctionCallException 
	{
		// Validation is skipped when any component value is null, so only calls whose three values
		// are all known get range-checked.
		if (argValues.length == 3
			&& argValues[0].getFormulaValue() != null 
			&& argValues[1].getFormulaValue() != null 
			&& argValues[2].getFormulaValue() != null)
		{
			int year = ((NumberValue)argValues[0].getFormulaValue()).getInt();
			int month = ((NumberValue)argValues[1].getFormulaValue()).getInt();
			int day = ((NumberValue)argValues[2].getFormulaValue()).getInt();
			// The all-zero triple is exempt because evaluate turns it into a null date instead of
			// a real one.
			if (year != 0 || month != 0 || day != 0)
			{
				DateTimeHelper.validateDate(year, month, day);
			}
		}
        return FormulaValueType.date;        
    }

    /**
     * ToDate(number) or ToDate(year, month, day) or ToDate(string) or ToDate(dateTime).
     *
     */
    public FormulaValue evaluate(FormulaValueReference[] argValues, FormulaEnvironment formulaEnv)
        throws FormulaFunctionCallException 
	{
        // Re-running validate here makes the DateTimeHelper check apply to the triple before
        // DateValue.fromYMD builds the date.
        this.validate(argValues, formulaEnv);

		// Three arguments always means the year, month, day form, with each value read as a
		// NumberValue integer.
		if (argValues.length == 3)
		{
			int year = ((NumberValue)argValues[0].getFormulaValue()).getInt();
			int month = ((NumberValue)argValues[1].getFormulaValue()).getInt();
			int day = ((NumberValue)argValues[2].getFormulaValue()).getInt();
			// All-zero components yield a null date
			if (year == 0 && month == 0 && day == 0)
			{
				return null;
			}
			return DateValue.fromYMD(year, month, day);
		}
        FormulaValue arg = argValues[0].getFormulaValue();
        if (arg.getFormulaValueType() == FormulaValueType.number)
        {
			// Flooring drops the fractional time part, so 45000.75 and 45000.0 give the same date.
			// fromOleDate rejects out-of-range numbers with IllegalArgumentException, which is
			// reported as DateYearOutOfRange for argument 0.
			double oleDate = Math.floor(((NumberValue)arg).getDouble());            
			try
			{
				return DateValue.fromOleDate(oleDate);
			}
			catch (IllegalArgumentException e)
			{
				// Date is out of range
				throw new FormulaFunctionArgumentException(FormulaResources.getResources(), 
					"DateYearOutOfRange", 0);
			}
        }
        else if (arg.getFormulaValueType() == FormulaValueType.string)
        {
            String stringArg = ((StringValue)arg).getString();
            // Only a zero-length string maps to null. The string is not trimmed, so
            // whitespace-only text goes to the parser.
            if (stringArg.length() == 0)
            {
				// An empty string yields a null date
				return null;
            }
            else
            {
				Locale locale = formulaEnv.getFormulaClient().getLocale();
                DTSParser p = DTSParser.getInstance(locale);
                // The parser is chosen by the client locale. A null result means the text was not
                // recognized and becomes a BadDateTimeString error for argument 0; otherwise only
                // the date part of the parsed value is kept.
                DateTimeValue test = p.parseDateTime(stringArg, true, false);
                if (test == null)
				{
					throw new FormulaFunctionArgumentException(FormulaResources.getResources(), 
						"BadDateTimeString", 0);
				}
                else
                    return test.getDateValue();
            }
        }
        else if (arg.getFormulaValueType() == FormulaValueType.dateTime)
        {
            // The time portion of a date-time argument is discarded.
            return ((DateTimeValue)arg).getDateValue();
        }        
        // Unexpected argument type
        CrystalAssert.assertTrue(false);
        // Other argument types reach the assertion, after which the argument itself is returned.
        return arg;
    }

}
