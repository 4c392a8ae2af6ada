/*
 * Converts a number, a string, a date-time, or a year, month and day triple into a date value.
 * validate reports a date result and checks a complete triple through DateTimeHelper. evaluate
 * runs validate first, then picks a branch by argument count and input type. It returns null for
 * an all-zero triple or an empty string.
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

class DateFunction extends FormulaFunctionBase
{
    public DateFunction(String shortName, String longName, FormulaFunctionArgumentDefinition[] args)
    {
        super(shortName, longName, args);
    }
    
    public DateFunction(String shortName, String longName, FormulaFunctionArgumentDefinition[] args, FormulaInfo.Syntax syntax )
    {
        super( shortName, longName, args, false, syntax, true  );
    }
    
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
    {
        // The triple is checked only when all three values are present; otherwise only the result
        // type is reported.
        if (args.length == 3 && (args[0].getFormulaValue() != null && args[1].getFormulaValue() != null &&
                                 args[2].getFormulaValue() != null) )
        {
            int year = ((NumberValue)args[0].getFormulaValue()).getInt();
            int month = ((NumberValue)args[1].getFormulaValue()).getInt();
            int day = ((NumberValue)args[2].getFormulaValue()).getInt();
            
            // An all-zero triple skips validation because evaluate turns it into a null date. Any
            // other combination, such as 2021, 0, 5, goes to DateTimeHelper.validateDate.
            if ( ( 0 != year ) || ( 0 != month ) || ( 0 != day ) )
                DateTimeHelper.validateDate(year, month, day);
        }
        return FormulaValueType.date;
    }
    
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
    {
        // Calling validate here applies the same triple check before any date is built.
        validate(args, formulaEnv);
        
        if (args.length == 3)
        {
            int year = ((NumberValue)args[0].getFormulaValue()).getInt();
            int month = ((NumberValue)args[1].getFormulaValue()).getInt();
            int day = ((NumberValue)args[2].getFormulaValue()).getInt();
            if( 0 == year && 0 == month && 0 == day )
                return null;
            return DateValue.fromYMD(year, month, day);
        }
        
        FormulaValue inputVal = args[0].getFormulaValue();
        if (inputVal.getFormulaValueType() == FormulaValueType.number)
        {
            double number = ((NumberValue)inputVal).getDouble();
            // keep only the whole-day part
            number = Math.floor(number);
            try
            {
            // Math.floor rounds toward negative infinity, so 45000.9 becomes 45000 while -1.5
            // becomes -2 before the OLE day number is converted.
            return DateValue.fromOleDate(number);
            }
            catch( IllegalArgumentException ex )
            {
                // An IllegalArgumentException from the OLE conversion is reported as a year out of
                // range for argument 0.
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                	"DateYearOutOfRange", 0);
            }
        }
        
        if (inputVal.getFormulaValueType() == FormulaValueType.string)
        {
            String date = ((StringValue)inputVal).getString();
            // The empty check is on the untrimmed text, so a string of spaces goes on to the
            // parser instead.
            if( date.length() == 0 )
                return null;

            DTSParser parser = DTSParser.getInstance(formulaEnv.getFormulaClient().getLocale());
            DateTimeValue val = parser.parseDateTime( date, true, false);
            // A null result means the text was not recognized and becomes a bad date-time string
            // error for argument 0. Otherwise only the date part of the parsed value is kept.
            if (val != null)
            {
                return val.getDateValue();
            }
            throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                    "BadDateTimeString", 0);
        }
        
        if (inputVal.getFormulaValueType() == FormulaValueType.dateTime)
        {
            // Date-time input drops its time part.
            return ((DateTimeValue)inputVal).getDateValue();
        }
        
		// Any other input type reaches this assertion and is returned unconverted.
		CrystalAssert.assertTrue(false);
        return inputVal;
    }
}
