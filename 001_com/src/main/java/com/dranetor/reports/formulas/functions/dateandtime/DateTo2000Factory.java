/*
 * Provides three formula functions that move years into the 2000s according to a window year from
 * 0 to 99: DateTo2000 works on date values, DTSTo2000 on date strings and DateTimeTo2000 on
 * date-time values. The singleton factory hands out the three definitions by index, each a
 * DateTo2000Function whose identifier selects the branch. validate checks the window year and
 * reports the result type, and evaluate calls it first, so evaluation continues only with a window
 * inside that range. Years up to 99 get a century chosen by the window, years from 1900 up to 1900
 * plus the window get one century added, and other years are left unchanged.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DateTo2000Factory implements FormulaFunctionFactory
{

    private static DateTo2000Factory instance = new DateTo2000Factory();

    private DateTo2000Factory()
    {
    }

    public static DateTo2000Factory getInstance()
    {
        return instance;
    }

    /**
     * Each row pairs the value to convert with the numeric window year, and the row indexes match
     * the order of the functions table.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {

        {
            CommonArguments.date, CommonArguments.number
        }

        , {
            CommonArguments.dateString, CommonArguments.number
        }

        , {
            CommonArguments.dateTime, CommonArguments.number
        }

    };
    private static final String dateTo2000Name = "dateto2000";
    private static final String dtsTo2000Name = "dtsto2000";
    private static final String dateTimeTo2000Name = "datetimeto2000";
    /**
     * getFunctionInstance indexes this array directly, so the valid indexes are 0 to 2.
     */
    private static FormulaFunctionDefinition functions[] = {

        new DateTo2000Function(
            "DateTo2000", dateTo2000Name, argumentDefinitions[0])

        ,
        new DateTo2000Function(
            "DTSTo2000", dtsTo2000Name, argumentDefinitions[1])
        ,
        new DateTo2000Function(
            "DateTimeTo2000", dateTimeTo2000Name, argumentDefinitions[2])
    };

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functions[i];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class DateTo2000Function extends FormulaFunctionBase
    {

        public DateTo2000Function
            (String friendlyName
            , String systemName
            , FormulaFunctionArgumentDefinition args[]
            )
        {
            super(friendlyName, systemName, args);
        }

        public FormulaValueType validate(FormulaValueReference args[],
             FormulaEnvironment formulaenvironment)
            throws FormulaFunctionCallException
        {
            // Validate Window Year
            if (args[1].getFormulaValue() != null)
            {
                int windowYear = ((NumberValue)args[1].getFormulaValue()).getInt();
                // A window year out of range raises an argument error reported against argument
                // index 1, the window year; a null window value skips the check.
                if (windowYear < 0  ||  windowYear > 99)
                {
                    throw new FormulaFunctionArgumentException("JRC00002292", "",
                       FormulaResources.getResources(), "BadWindowYear", 1);
                }
            }

            // The identifier is the system name passed to the constructor, so comparing it with
            // the constants picks the function; DTSTo2000 falls through to the last branch and
            // yields a string.
            if (getIdentifier() == dateTo2000Name)
            {
                return FormulaValueType.date;
            }
            else if (getIdentifier() == dateTimeTo2000Name)
            {
                return FormulaValueType.dateTime;
            }
            else
            {
                if (args[0].getFormulaValue() != null)
                {
                    String dateString = ((StringValue)args[0].getFormulaValue()).getString();
                    int numberLen = 0;
                    for(int i = 0; i < 4 && i < dateString.length() && Character.isDigit(dateString.charAt(i)); i++)
                    {
                        numberLen++;
                    }
                }
                return FormulaValueType.string;
            }
        }

        public FormulaValue evaluate(FormulaValueReference args[],
             FormulaEnvironment formulaenvironment)
            throws FormulaFunctionCallException
        {
            // First validate the arguments.
            this.validate(args, formulaenvironment);

            // By this point validate has already thrown for any window outside 0 to 99.
            int windowYear = ((NumberValue)args[1].getFormulaValue()).getInt();

            if (getIdentifier() == dateTo2000Name)
            {
                DateValue dateValue = (DateValue)args[0].getFormulaValue();
                int year = dateValue.getYear();
                int month = dateValue.getMonth();
                int day = dateValue.getDay();

                // With window 30, year 25 becomes 2025 and year 45 becomes 1945; year 0 always
                // becomes 2000 because the window is never below 0.
                if (year >= 0 && year < 100)    // two or one digit years
                {
                    if (year <= windowYear)
                    {
                        year += 2000;
                    }
                    else
                    {
                        year += 1900;
                    }
                    return DateValue.fromYMD(year, month, day);
                }
                else if (year >= 1900  &&  year < 2000 &&
                         year <= (windowYear + 1900))   // four digit year
                {
                    // With window 30, 1925 is at most 1930 and becomes 2025, while 1945 fails the
                    // test and is returned as it is.
                    year += 100;                // add one century
                    return DateValue.fromYMD(year, month, day);
                }

                // Even if we have a four digit year we just return the date
                return dateValue;
            }
            else if (getIdentifier() == dtsTo2000Name)
            {
                int windowYear2 = windowYear;
                StringBuilder yearNumber = new StringBuilder();
                String dateString = ((StringValue)args[0].getFormulaValue()).getString();
                int numberLen = 0;
                // Collects up to four leading digits as the year text; for example "5/01/01" gives
                // "5" with numberLen 1, and "1925-03-04" gives "1925".
                for(int i = 0; i < 4 && i < dateString.length() && Character.isDigit(dateString.charAt(i)); i++)
                {
                    yearNumber.append(dateString.charAt(i));
                    numberLen++;
                }

                int year;
                try
                {
                    // If the string does not start with a digit, the collected text is empty,
                    // parseInt throws, and the error becomes a non-numeric-string argument error.
                    year = Integer.parseInt(yearNumber.substring(0, numberLen));
                }
                catch (NumberFormatException e)
                {
                    throw new FormulaFunctionArgumentException("JRC00002293", "",
                       FormulaResources.getResources(), "StringIsNonNumeric", 1);
                }

                StringBuilder newString = new StringBuilder(dateString);
                // Only one- or two-digit years get a century prefix; a three-digit year such as
                // "099" matches neither branch, so the string is returned unchanged.
                if (year >= 0 && year < 100 && numberLen < 3)
                {
                    if (numberLen == 1)     // One digit year.
                    {
                        // Padding a single digit first makes the year two digits, so "5/01/01"
                        // becomes "05/01/01" before the century is added.
                        newString.insert(0, '0');
                    }
                    if (year <= windowYear2)
                    {
                        // Inserting at position 0 pushes the earlier text to the right, so the
                        // second insert ends up first. With window 30, "05/01/01" becomes
                        // "2005/01/01", and "45/01/01" would become "1945/01/01".
                        newString.insert(0, '0');
                        newString.insert(0, '2');
                    }
                    else
                    {
                        newString.insert(0, '9');
                        newString.insert(0, '1');
                    }
                }
                else if ((year >= 1900) &&
                         (year < 2000) &&
                         (year <=  windowYear2 + 1900))   // four digit year
                {
                    // Overwriting the leading "19" with "20" adds one century: with window 30,
                    // "1925-03-04" becomes "2025-03-04".
                    newString.setCharAt(0, '2');
                    newString.setCharAt(1, '0');
                }
                return StringValue.fromString(newString.toString());
            }
            else if (getIdentifier() == dateTimeTo2000Name)
            {
                DateTimeValue dateTimeValue = (DateTimeValue)args[0].getFormulaValue();
                DateValue dateValue = dateTimeValue.getDateValue();
                TimeValue timeValue = dateTimeValue.getTimeValue();
                int year = dateValue.getYear();
                int month = dateValue.getMonth();
                int day = dateValue.getDay();

                // Uses the same windowing as DateTo2000 but applies it to the date part only; the
                // original TimeValue is reattached unchanged.
                if (year >= 0 && year < 100)    // two or one digit years
                {
                    if (year <= windowYear)
                    {
                        year += 2000;
                    }
                    else
                    {
                        year += 1900;
                    }
                    return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month, day), timeValue);
                }
                else if (year >= 1900  &&  year < 2000 &&
                         year <= (windowYear + 1900))   // four digit year
                {
                    year += 100;                // add one century
                    return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month, day), timeValue);
                }

                // Even if we have a four digit year we just return the date
                return dateTimeValue;
            }
            else
            {
                // Reached only if the identifier matches none of the three system names; null is
                // then returned.
                CrystalAssert.ASSERT(false);
            }
            return null;
        }
    }

}
