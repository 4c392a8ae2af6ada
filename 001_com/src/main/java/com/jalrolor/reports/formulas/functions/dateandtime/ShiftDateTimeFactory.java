/*
 * Provides the ShiftDateTime formula function, which moves a date-time from an input time zone to
 * an output time zone. evaluate works out a minute offset for each zone at the given value, then
 * adds the input offset minus the output offset to the value through
 * DateTimeHelper.addToDateTimeValue. An empty zone string takes its offset from
 * DateTimeHelper.getUtcOffsetMinutes; any other string is parsed as a zone spec with a base
 * offset, an optional daylight offset and optional start and end rules. Daylight rules are
 * evaluated in the value's own year.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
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

class ShiftDateTimeFactory implements FormulaFunctionFactory
{

    private ShiftDateTimeFactory()
    {
    }
    public static ShiftDateTimeFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Every index returns the one shared function, which matches the count of 1 below.
        return shiftFunction;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static ShiftDateTimeFactory instance = new ShiftDateTimeFactory();
    private static ShiftDateTimeFunction shiftFunction = new ShiftDateTimeFunction();

    private static class ShiftDateTimeFunction extends FormulaFunctionBase
    {

        private static final FormulaFunctionArgumentDefinition argumentDefinitions[] = {
            CommonArguments.dateTime, CommonArguments.inputTimeZone, CommonArguments.outputTimeZone
        };

        public ShiftDateTimeFunction()
        {
            super("ShiftDateTime", "shiftdatetime", argumentDefinitions);
        }
        public FormulaValueType validate(FormulaValueReference arguments[], FormulaEnvironment fe)
            throws FormulaFunctionCallException
        {
            return FormulaValueType.dateTime;
        }
        public FormulaValue evaluate(FormulaValueReference arguments[], FormulaEnvironment fe)
            throws FormulaFunctionCallException
        {
            validate(arguments, fe);
            DateTimeValue dtv = (DateTimeValue)arguments[0].getFormulaValue();
            String inputTimeZone = ((StringValue)arguments[1].getFormulaValue()).getString();
            String outputTimeZone = ((StringValue)arguments[2].getFormulaValue()).getString();
            // With an input offset of 300 and an output offset of 0, 300 is added with the "n"
            // interval; equal offsets add 0 and leave the value as it is.
            return DateTimeHelper.addToDateTimeValue("n", parseOffset(dtv, inputTimeZone, 1) - parseOffset(dtv, outputTimeZone, 2), dtv);
        }

        private int parseOffset(DateTimeValue dtv, String timeZone, int argumentNumber)
            throws FormulaFunctionCallException
        {
            if(timeZone.length() == 0)
                return DateTimeHelper.getUtcOffsetMinutes(dtv);
            else
                return parseTimeZoneSpec(dtv, timeZone, argumentNumber);
        }

        // Spec: name,offset[,dstOffset][;month.week.dow[/hh:mm],month.week.dow[/hh:mm]]
        private int parseTimeZoneSpec(DateTimeValue dtv, String str, int argumentNumber)
            throws FormulaFunctionCallException
        {
            if(str.length() == 0)
                return DateTimeHelper.getUtcOffsetMinutes(dtv);
            // Defaults used when the spec leaves out its rules: start in month 4, week 1, day 0 at
            // 02:00, and end in month 10, week 5, day 0 at 02:00.
            int baseOffsetMinutes = 0;
            int dstOffsetMinutes = 0;
            int month1 = 4;
            int week1 = 1;
            int dow1 = 0;
            int hour1 = 2;
            int minute1 = 0;
            int month2 = 10;
            int week2 = 5;
            int dow2 = 0;
            int hour2 = 2;
            int minute2 = 0;
            int year = dtv.getDateValue().getYear();
            boolean useUsa = false;
            int status = 0;
            // The text before the first comma is a name that is never read, but the comma itself
            // is required; without it, BadTimeZoneString is raised.
            int comma1 = str.indexOf(',', status);
            if(comma1 == -1)
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadTimeZoneString", argumentNumber);
            status = comma1 + 1;
            int comma2 = str.indexOf(',', status);
            if(comma2 == -1)
                comma2 = str.length();
            // The base offset must lie within -1440..1440 minutes; Integer.parseInt accepts a
            // leading sign.
            baseOffsetMinutes = parseBoundedInt(str, status, comma2, -1440, 1440, "BadTimeZoneOffset", argumentNumber);
            // A spec such as X,300 has no daylight part, so the base offset applies all year.
            if(comma2 == str.length())
                return baseOffsetMinutes;
            status = comma2 + 1;
            // The field right after the second comma is skipped; only a third comma or a semicolon
            // after it changes what is parsed.
            int comma3 = str.indexOf(',', status);
            // A comma after the ';' belongs to the rules, not to a DST offset.
            int rulesStart = str.indexOf(';', status);
            if(rulesStart != -1 && rulesStart < comma3)
                comma3 = -1;
            // Without an explicit daylight offset, daylight time is the base minus 60 minutes:
            // X,300,Y gives 240 with the default rules, and X,300,Y;... gives 240 with the listed
            // rules.
            if(comma3 == -1)
            {
                int semicolon = str.indexOf(';', status);
                if(semicolon == -1)
                {
                    dstOffsetMinutes = baseOffsetMinutes - 60;
                } else
                {
                    useUsa = true;
                    dstOffsetMinutes = baseOffsetMinutes - 60;
                    status = semicolon;
                }
            } else
            {
                // The explicit daylight offset runs from the third comma to the semicolon or the
                // end and is added to the base, so X,300,Y,-60 gives 240.
                int semicolon = str.indexOf(';', comma3 + 1);
                if(semicolon == -1)
                {
                    status = str.length();
                } else
                {
                    useUsa = true;
                    status = semicolon;
                }
                dstOffsetMinutes = baseOffsetMinutes + parseBoundedInt(str, comma3 + 1, status, -1440, 1440, "BadTimeZoneOffset", argumentNumber);
            }
            // Parses month.week.dow[/hh:mm],month.week.dow[/hh:mm] starting after the semicolon;
            // each field ends at the next separator found with indexOf.
            if(useUsa)
            {
                int oldStatus = status;
                status = str.indexOf('.', status + 1);
                month1 = parseBoundedInt(str, oldStatus + 1, status, 1, 12, "BadMonthNumber", argumentNumber);
                oldStatus = status;
                status = str.indexOf('.', status + 1);
                week1 = parseBoundedInt(str, oldStatus + 1, status, 1, 5, "BadWeekNumber", argumentNumber);
                oldStatus = status;
                // A slash belongs to the start rule only when it comes before the next comma;
                // otherwise it is the end rule's time and the start keeps 02:00. A slash with no
                // comma anywhere after it is rejected.
                int nextSlash = str.indexOf('/', status + 1);
                int nextComma = str.indexOf(',', status + 1);
                if(nextSlash == -1)
                {
                    status = str.indexOf(',', status + 1);
                    dow1 = parseBoundedInt(str, oldStatus + 1, status, 0, 6, "BadDayOfWeekNumber", argumentNumber);
                } else
                {
                    if(nextComma == -1)
                        throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadTimeZoneString", argumentNumber);
                    if(nextComma < nextSlash)
                    {
                        status = str.indexOf(',', status + 1);
                        dow1 = parseBoundedInt(str, oldStatus + 1, status, 0, 6, "BadDayOfWeekNumber", argumentNumber);
                    } else
                    {
                        dow1 = parseBoundedInt(str, oldStatus + 1, nextSlash, 0, 6, "BadDayOfWeekNumber", argumentNumber);
                        oldStatus = nextSlash;
                        status = str.indexOf(':', oldStatus + 1);
                        hour1 = parseBoundedInt(str, oldStatus + 1, status, 0, 23, "BadHours", argumentNumber);
                        oldStatus = status;
                        status = str.indexOf(',', status + 1);
                        minute1 = parseBoundedInt(str, oldStatus + 1, status, 0, 59, "BadMinutes", argumentNumber);
                    }
                }
                oldStatus = status;
                status = str.indexOf('.', status + 1);
                month2 = parseBoundedInt(str, oldStatus + 1, status, 1, 12, "BadMonthNumber", argumentNumber);
                oldStatus = status;
                status = str.indexOf('.', status + 1);
                week2 = parseBoundedInt(str, oldStatus + 1, status, 1, 5, "BadWeekNumber", argumentNumber);
                oldStatus = status;
                // The end rule's time is optional; without a slash, the day of week runs to the
                // end of the string.
                status = str.indexOf('/', status + 1);
                if(status == -1)
                {
                    dow2 = parseBoundedInt(str, oldStatus + 1, str.length(), 0, 6, "BadDayOfWeekNumber", argumentNumber);
                } else
                {
                    dow2 = parseBoundedInt(str, oldStatus + 1, status, 0, 6, "BadDayOfWeekNumber", argumentNumber);
                    oldStatus = status;
                    status = str.indexOf(':', oldStatus + 1);
                    hour2 = parseBoundedInt(str, oldStatus + 1, status, 0, 23, "BadHours", argumentNumber);
                    minute2 = parseBoundedInt(str, status + 1, str.length(), 0, 59, "BadMinutes", argumentNumber);
                }
            }
            // Trace for X,300,Y;3.2.0/2:00,11.1.0/2:00: base 300, daylight 240, start in month 3,
            // week 2, day 0 at 02:00, and end in month 11, week 1, day 0 at 02:00.
            int startDom = findNthWeekday(year, month1, week1, dow1);
            if(startDom == -1)
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadTimeZoneString", 1);
            int endDom = findNthWeekday(year, month2, week2, dow2);
            if(endDom == -1)
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadTimeZoneString", 2);
            // Transition instants are built in the value's own year and compared directly with it,
            // with no offset applied to the value first.
            DateTimeValue dstTransitionStart = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month1, startDom), TimeValue.fromHMS(hour1, minute1, 0.0D));
            DateTimeValue dstTransitionEnd = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month2, endDom), TimeValue.fromHMS(hour2, minute2, 0.0D));
            // The DST window is half-open, [start, end). If start falls after end in the year, the
            // window spans the new year: dates from start on, and dates before end, are inside.
            if(dstTransitionStart.compareTo(dstTransitionEnd) > 0)
                return dtv.compareTo(dstTransitionStart) >= 0 || dtv.compareTo(dstTransitionEnd) < 0 ? dstOffsetMinutes : baseOffsetMinutes;
            // With the default rules, a value in July falls inside [start, end) and gets the
            // daylight offset, while one in December gets the base offset.
            if(dtv.compareTo(dstTransitionStart) >= 0 && dtv.compareTo(dstTransitionEnd) < 0)
                return dstOffsetMinutes;
            else
                return baseOffsetMinutes;
        }

        /**
         * Parses str[start, end) as a base-10 integer within [lowInclusive, highInclusive]. A
         * start past the string, an empty or reversed range, non-numeric text or an out-of-range
         * result all throw with the same key and argument number. An end of -1 from a failed
         * indexOf always fails the start >= end test, so a missing separator is reported under the
         * field's own key. Spaces are not trimmed, so a field with a leading space fails.
         */
        private int parseBoundedInt(String str, int start, int end, int lowInclusive, int highInclusive, String errmsgKey, int argumentNumber)
            throws FormulaFunctionCallException
        {
            int result = 0;
            if(start >= str.length() || start >= end)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), errmsgKey, argumentNumber);
            } else
            {
                try
                {
                    result = Integer.parseInt(str.substring(start, end), 10);
                }
                catch(NumberFormatException e)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), errmsgKey, argumentNumber);
                }
                if(result < lowInclusive || result > highInclusive)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), errmsgKey, argumentNumber);
                else
                    return result;
            }
        }

        // Day of month of the n-th given weekday (0 = Sunday); n == 5 means the last one
        private int findNthWeekday(int year, int month, int n, int dow)
            throws FormulaFunctionCallException
        {
            // Passes the year, the month and day 1 to DateTimeHelper.validateDate before any
            // search.
            DateTimeHelper.validateDate(year, month, 1);
            if(n < 1 || n > 5)
                return -1;
            if(dow < 0 || dow > 6)
                return -1;
            // Shifts dow from 0..6 onto the 1..7 scale that the loops compare against the results
            // of DateTimeUtil.dayOfWeek.
            dow++;
            // Last occurrence: the search walks back from the last day, so if that day is a
            // Wednesday and Sunday is wanted, three steps back give the Sunday.
            if(n == 5)
            {
                int day = DateTimeUtil.getDaysInMonth(year, month);
                for(int dowTest = DateTimeUtil.dayOfWeek(DateValue.fromYMD(year, month, day)); dowTest != dow;)
                {
                    dowTest = dowTest != 1 ? dowTest - 1 : 7;
                    day--;
                }

                return day;
            }
            int day = 1;
            int dowTest = DateTimeUtil.dayOfWeek(DateValue.fromYMD(year, month, day));
            int count = 0;
            // Walks forward from the 1st, counting matches; n here is at most 4 and every month
            // has at least 28 days, so the loop always ends inside the month. If the 1st is a
            // Tuesday and the second Sunday is wanted, Sundays fall on days 6 and 13, so 13 is
            // returned.
            do
            {
                if(dowTest == dow && ++count == n)
                    return day;
                dowTest = dowTest != 7 ? dowTest + 1 : 1;
                day++;
            } while(true);
        }

    }

}
