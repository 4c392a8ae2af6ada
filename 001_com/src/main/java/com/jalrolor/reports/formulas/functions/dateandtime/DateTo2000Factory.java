/*
 * Supplies the formula functions DateTo2000, DTSTo2000 and DateTimeTo2000, which move a year into
 * a century window set by a second argument from 0 to 99. All three share one private function
 * class that branches on its identifier: validate checks the window and reports the result type,
 * and evaluate runs validate again before converting. Two-digit years at or below the window
 * become 20xx and those above it become 19xx; years from 1900 through 1900 plus the window move
 * forward a century; other years are left alone. The identifier tests use ==, so they rely on
 * getIdentifier returning the same string literal passed to the constructor.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class DateTo2000Factory implements FormulaFunctionFactory
{

    private DateTo2000Factory()
    {
    }
    public static DateTo2000Factory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static DateTo2000Factory instance = new DateTo2000Factory();
    /**
     * One argument list per function, in the same order as the functions array: the value to
     * convert, then the window year.
     */
    private static final FormulaFunctionArgumentDefinition arguments28[][] = {
        {
            CommonArguments.date, CommonArguments.number
        }, {
            CommonArguments.dateString, CommonArguments.number
        }, {
            CommonArguments.dateTime, CommonArguments.number
        }
    };
    private static final String dateTo2000Id = "dateto2000";
    private static final String dtsTo2000Id = "dtsto2000";
    private static final String dateTimeTo2000Id = "datetimeto2000";
    /**
     * Indexes 0, 1 and 2 pair with arguments28 rows 0, 1 and 2; getFunctionInstance indexes this
     * array directly.
     */
    private static FormulaFunctionDefinition functions[] = {
        new DateTo2000Function("DateTo2000", "dateto2000", arguments28[0]), new DateTo2000Function("DTSTo2000", "dtsto2000", arguments28[1]), new DateTo2000Function("DateTimeTo2000", "datetimeto2000", arguments28[2])
    };

    private static class DateTo2000Function extends FormulaFunctionBase
    {

        public DateTo2000Function(String name, String identifier, FormulaFunctionArgumentDefinition arguments[])
        {
            super(name, identifier, arguments);
        }
        public FormulaValueType validate(FormulaValueReference arguments[], FormulaEnvironment fe)
            throws FormulaFunctionCallException
        {
            // The window is only checked when its value is already present; an out-of-range window
            // reports BadWindowYear against argument 1, the window.
            if(arguments[1].getFormulaValue() != null)
            {
                NumberValue windowYearVal = (NumberValue)arguments[1].getFormulaValue();
                int windowYear = windowYearVal.getInt();
                if(windowYear < 0 || windowYear > 99)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadWindowYear", 1);
            }
            // The result type follows the identifier: a date or date-time goes in and the same
            // type comes out, and DTSTo2000 falls through to string.
            if(getIdentifier() == "dateto2000")
                return FormulaValueType.date;
            if(getIdentifier() == "datetimeto2000")
                return FormulaValueType.dateTime;
            if(arguments[0].getFormulaValue() != null)
            {
                StringValue dateVal = (StringValue)arguments[0].getFormulaValue();
                String oldString = dateVal.getString();
                int year = 0;
                for(int i = 0; i < 4 && i < oldString.length() && Character.isDigit(oldString.charAt(i)); i++)
                    year++;

            }
            return FormulaValueType.string;
        }
        public FormulaValue evaluate(FormulaValueReference arguments[], FormulaEnvironment fe)
            throws FormulaFunctionCallException
        {
            // Repeats the window check here, so a window outside 0..99 fails before any
            // conversion.
            validate(arguments, fe);
            NumberValue windowYearVal = (NumberValue)arguments[1].getFormulaValue();
            int windowYear = windowYearVal.getInt();
            if(getIdentifier() == "dateto2000")
            {
                DateValue dv = (DateValue)arguments[0].getFormulaValue();
                int year = dv.getYear();
                int month = dv.getMonth();
                int day = dv.getDay();
                // Two-digit year: with window 30, year 25 becomes 2025 and year 45 becomes 1945;
                // the window itself, 30, becomes 2030.
                if(year >= 0 && year < 100)
                {
                    if(year <= windowYear)
                        year += 2000;
                    else
                        year += 1900;
                    return DateValue.fromYMD(year, month, day);
                }
                // A full 19xx year up to 1900 plus the window moves forward 100 years: with window
                // 30, 1925 becomes 2025 and 1930 becomes 2030, while 1931, years from 100 to 1899
                // and years from 2000 on are returned unchanged.
                if(year >= 1900 && year < 2000 && year <= windowYear + 1900)
                {
                    year += 100;
                    return DateValue.fromYMD(year, month, day);
                } else
                {
                    return dv;
                }
            }
            if(getIdentifier() == "dtsto2000")
            {
                int windowYear2 = windowYear;
                StringBuffer yearString = new StringBuffer();
                StringValue dtsVal = (StringValue)arguments[0].getFormulaValue();
                String oldString = dtsVal.getString();
                int digitCount = 0;
                // Collects at most four leading digits of the string as the year; digitCount
                // records how many were found.
                for(int i = 0; i < 4 && i < oldString.length() && Character.isDigit(oldString.charAt(i)); i++)
                {
                    yearString.append(oldString.charAt(i));
                    digitCount++;
                }

                int year;
                try
                {
                    // With no leading digit the parse fails and the call reports
                    // StringIsNonNumeric.
                    year = Integer.parseInt(yearString.substring(0, digitCount));
                }
                catch(NumberFormatException e)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "StringIsNonNumeric", 1);
                }
                StringBuffer newString = new StringBuffer(oldString);
                // Only one- or two-digit year prefixes gain a century, so a three-digit prefix
                // such as 099 falls through to the 19xx test and stays as it is.
                if(year >= 0 && year < 100 && digitCount < 3)
                {
                    // A single digit is padded first, so with window 30 the string 5/1/1 becomes
                    // 05/1/1 and then 2005/1/1.
                    if(digitCount == 1)
                        newString.insert(0, '0');
                    if(year <= windowYear2)
                    {
                        // Inserting at index 0 in reverse order builds the prefix: 0 then 2 gives
                        // 20, and 9 then 1 gives 19, so 99/12/31 with window 30 becomes
                        // 1999/12/31.
                        newString.insert(0, '0');
                        newString.insert(0, '2');
                    } else
                    {
                        newString.insert(0, '9');
                        newString.insert(0, '1');
                    }
                } else
                if(year >= 1900 && year < 2000 && year <= windowYear2 + 1900)
                {
                    // A four-digit 19xx prefix within the window has its first two characters
                    // overwritten, so 1925-06-01 with window 30 becomes 2025-06-01; the rest of
                    // the string is kept as it was.
                    newString.setCharAt(0, '2');
                    newString.setCharAt(1, '0');
                }
                return StringValue.fromString(newString.toString());
            }
            if(getIdentifier() == "datetimeto2000")
            {
                // Applies the same year rules as DateTo2000 to the date part and rebuilds the
                // value with the original time part.
                DateTimeValue dtv = (DateTimeValue)arguments[0].getFormulaValue();
                DateValue dv = dtv.getDateValue();
                TimeValue tv = dtv.getTimeValue();
                int year = dv.getYear();
                int month = dv.getMonth();
                int day = dv.getDay();
                if(year >= 0 && year < 100)
                {
                    if(year <= windowYear)
                        year += 2000;
                    else
                        year += 1900;
                    return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month, day), tv);
                }
                if(year >= 1900 && year < 2000 && year <= windowYear + 1900)
                {
                    year += 100;
                    return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month, day), tv);
                } else
                {
                    return dtv;
                }
            } else
            {
                // Reached only for an identifier that none of the three branches match; the
                // assertion fires and null is returned.
                CrystalAssert.assertTrue(false);
                return null;
            }
        }
    }

}
