package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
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

/**
 * Exposes the single ShiftDateTime function; every index returns the same definition.
 */
class ShiftDateTimeFactory implements FormulaFunctionFactory
{
    private static ShiftDateTimeFactory instance = new ShiftDateTimeFactory();

    private static ShiftDateTimeFunction function = new ShiftDateTimeFunction();

    private ShiftDateTimeFactory()
    {
    }

    static public ShiftDateTimeFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return function;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static class ShiftDateTimeFunction extends FormulaFunctionBase
    {
        /**
         * The arguments are the date-time, the zone string it is expressed in, and the zone string
         * to convert it to.
         */
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
            {
                CommonArguments.dateTime,
                CommonArguments.inputTimeZone,
                CommonArguments.outputTimeZone, };

        public ShiftDateTimeFunction()
        {
            super("ShiftDateTime", "shiftdatetime", argumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            return FormulaValueType.dateTime;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            validate(args, env);
            DateTimeValue dateTime = (DateTimeValue) args[0].getFormulaValue();
            String inputZoneSpec = ((StringValue) args[1].getFormulaValue()).getString();
            String outputZoneSpec = ((StringValue) args[2].getFormulaValue()).getString();

            // Both zones build their DST boundaries for the year of the input date-time. Parse
            // errors are reported as argument 1 or 2, matching each zone's index in args.
            TimeZoneSpec inputZone = new TimeZoneSpec(dateTime, inputZoneSpec, 1);
            TimeZoneSpec outputZone = new TimeZoneSpec(dateTime, outputZoneSpec, 2);

            // The input offset takes daylight saving time of the input zone into account,
            // the first output offset does not.
            int inputZoneOffset = inputZone.getOffset(dateTime, true);
            int outputZoneOffset = outputZone.getOffset(dateTime, false);
            // The shift is inputZoneOffset - outputZoneOffset minutes, treating an offset as the
            // minutes from local time to a common base. Example: input "A,0" and output "B,300"
            // give 0 - 300, which moves the time 300 minutes earlier.
            DateTimeValue outputTime = DateTimeHelper.addInterval(
                    "n", inputZoneOffset - outputZoneOffset, dateTime);

            // Zones without DST, and times outside the output zone's DST window, keep this
            // standard-offset result.
            if (!outputZone.isInDst(outputTime))
            {
                return outputTime;
            }

            // The shifted time falls within daylight saving time of the output zone:
            // shift again using the output zone's offset at that time, and keep the
            // result only if it still lies within daylight saving time.
            DateTimeValue outputTimeDstOn = DateTimeHelper.addInterval(
                    "n", inputZoneOffset - outputZone.getOffset(outputTime, true), dateTime);

            // Example with offset 300 and DST offset 240: the second result is 60 minutes later
            // than the first. If the first is 1:30 and DST ends at 2:00, the second is 2:30, which
            // is outside DST, so 1:30 is returned.
            if (outputZone.isInDst(outputTimeDstOn))
            {
                return outputTimeDstOn;
            }
            return outputTime;

        }

        /** Represents a time zone specification given as a string in the form
         *  "name,offset[,dstName[,dstOffsetDelta][;MMstart.NNstart.DDstart[/HHstart:MMstart],MMstop.NNstop.DDstop[/HHstop:MMstop]]]".
         *  Offsets are in minutes. Without a DST offset delta, the DST offset is the offset minus 60.
         *  Without DST rules, default rules depending on the year are used.
         *  In the rules, NN is the week of the month (5 meaning the last) and DD the day of the week (0-6).
         */
        private static final class TimeZoneSpec
        {
            String name;
            String spec;
            int offset = 0;
            String dstName;
            int dstOffset = 0;
            /**
             * The boundaries form the half-open interval [dstStart, dstEnd) used by isInDst; both
             * are fixed at construction.
             */
            private final DateTimeValue dstStart;
            private final DateTimeValue dstEnd;

            public TimeZoneSpec(DateTimeValue dateTime, String zoneSpec, int argposition)
                    throws FormulaFunctionCallException
            {
                spec = zoneSpec;
                // The default rules depend on this year, and dstStart is placed in it, or in the
                // year before when the rules span the new year and the date lies before the end in
                // its own year; times from another year are still compared against these same
                // boundaries.
                int year = dateTime.getDateValue().getYear();

                int mmstart, nnstart, dstart, hhstart, mnstart, mmend, nnend, dend, hhend, mnend;

                // Default values of the American DST boundaries, until 2006
                mmstart = 4; nnstart = 1; dstart = 0; hhstart = 2; mnstart = 0;
                // Week 5 means the last week, so the default end is the last Sunday of October at
                // 2:00.
                mmend = 10; nnend = 5; dend = 0; hhend = 2; mnend = 0;

                // From 2007 on:
                // Starts the second sunday of March
                // Ends the first sunday of November
                if (year >= 2007)
                {
                    mmstart = 3; nnstart = 2; dstart = 0; hhstart = 2; mnstart = 0;
                    mmend = 11; nnend = 1; dend = 0; hhend = 2; mnend = 0;
                }

                // If we don't find any of the other delimiters, the end of the DST
                // delimited value is the end of the string.
                int eos;
                int scanPosition = 0;

                // The name must be followed by a comma, so a bare name is rejected. An empty name,
                // as in ",300", is accepted.
                eos = zoneSpec.indexOf(',', scanPosition);
                if (eos == -1)
                {
                    throw new FormulaFunctionArgumentException(
                            "JRC00002296", "", FormulaResources.getResourcesFactory(),
                            "BadTimeZoneString", argposition);
                }
                name = zoneSpec.substring(scanPosition, eos);
                scanPosition = eos + 1;

                eos = zoneSpec.indexOf(',', scanPosition);
                if (eos == -1)
                {
                    eos = zoneSpec.length();
                }
                // The offset must be an integer from -1440 to 1440 minutes; it ends at the next
                // comma or at the end of the string.
                offset = parseNumber(zoneSpec, scanPosition, eos, -1440, 1440,
                        "BadTimeZoneOffset", argposition);
                dstOffset = offset;
                // The DST part is parsed only if the string continues after the offset.
                if (eos != zoneSpec.length())
                {
                    scanPosition = eos + 1;
                    // Parse the name of the daylight saving time, followed by an optional
                    // offset delta. A ';' starts the DST start and end rules.

                    boolean dstSpecified = false;
                    eos = zoneSpec.indexOf(',', scanPosition);
                    int rulesStart = zoneSpec.indexOf(';', scanPosition);
                    if (rulesStart != -1 && rulesStart < eos)
                    {
                        eos = -1;
                    }
                    // Without a further comma before any ';' there is no DST offset delta.
                    if (eos == -1)
                    {
                        eos = zoneSpec.indexOf(';', scanPosition);
                        if (eos == -1)
                        {
                            // the rest is the DST name; no DST rules
                            dstName = zoneSpec.substring(scanPosition, zoneSpec.length());
                            // With no delta, DST is one hour less than the offset, whatever the
                            // sign of the result.
                            dstOffset = offset - 60;
                        }
                        else
                        {
                            // no DST offset delta and Spec includes DST changes
                            dstName = zoneSpec.substring(scanPosition, eos);
                            dstOffset = offset - 60;
                            dstSpecified = true;
                        }
                    }
                    else
                    {
                        dstName = zoneSpec.substring(scanPosition, eos);

                        scanPosition = eos + 1;
                        eos = zoneSpec.indexOf(';', scanPosition);
                        if (eos != -1)
                        {
                            dstSpecified = true;
                        }
                        else
                        {
                            eos = zoneSpec.length();
                        }
                        // The delta is added to the standard offset; for example, "B,300,BD,-60"
                        // gives 240.
                        dstOffset = offset
                                + parseNumber(zoneSpec, scanPosition, eos, -1440, 1440,
                                        "BadTimeZoneOffset", argposition);
                    }

                    // Parse the DST start and end rules.
                    if (dstSpecified)
                    {
                        //	When we come into this, eos should point to the semicolon
                        scanPosition = eos + 1;

                        // Each rule field ends at its delimiter, as in ";3.2.0/2:0,11.1.0/2:0". A
                        // missing delimiter makes indexOf return -1, which parseNumber rejects
                        // because from >= to.
                        eos = zoneSpec.indexOf('.', scanPosition);
                        mmstart = parseNumber(zoneSpec, scanPosition, eos, 1, 12,
                                "BadMonthNumber", argposition);
                        scanPosition = eos + 1;
                        eos = zoneSpec.indexOf('.', scanPosition);
                        nnstart = parseNumber(zoneSpec, scanPosition, eos, 1, 5,
                                "BadWeekNumber", argposition);
                        scanPosition = eos + 1;
                        eos = zoneSpec.indexOf('/', scanPosition);
                        if (eos == -1)
                        {
                            // Without any '/', the start day runs up to the comma that separates
                            // the two rules.
                            eos = zoneSpec.indexOf(',', scanPosition);
                            dstart = parseNumber(zoneSpec, scanPosition, eos, 0, 6,
                                    "BadDayOfWeekNumber", argposition);
                        }
                        else
                        {
                            // The start rule ends at the first comma. If that comma comes before
                            // the '/', the '/' belongs to the end rule, so the start rule keeps
                            // its default time.
                            int end = zoneSpec.indexOf(',', scanPosition);
                            if (end == -1)
                            {
                                throw new FormulaFunctionArgumentException(
                                        "JRC00002297", "", FormulaResources.getResourcesFactory(),
                                        "BadTimeZoneString", argposition);
                            }
                            else if (end < eos)
                            {
                                eos = end;
                                dstart = parseNumber(zoneSpec, scanPosition, eos, 0, 6,
                                        "BadDayOfWeekNumber", argposition);
                            }
                            else
                            {
                                dstart = parseNumber(zoneSpec, scanPosition, eos, 0, 6,
                                        "BadDayOfWeekNumber", argposition);
                                scanPosition = eos + 1;
                                eos = zoneSpec.indexOf(':', scanPosition);
                                hhstart = parseNumber(zoneSpec, scanPosition, eos, 0, 23,
                                        "BadHours", argposition);
                                scanPosition = eos + 1;
                                eos = zoneSpec.indexOf(',', scanPosition);
                                mnstart = parseNumber(zoneSpec, scanPosition, eos, 0, 59,
                                        "BadMinutes", argposition);
                            }
                        }
                        // In every branch above, eos points at the comma that ends the start rule.
                        scanPosition = eos + 1;
                        eos = zoneSpec.indexOf('.', scanPosition);
                        mmend = parseNumber(zoneSpec, scanPosition, eos, 1, 12,
                                "BadMonthNumber", argposition);

                        scanPosition = eos + 1;
                        eos = zoneSpec.indexOf('.', scanPosition);
                        nnend = parseNumber(zoneSpec, scanPosition, eos, 1, 5,
                                "BadWeekNumber", argposition);
                        scanPosition = eos + 1;
                        eos = zoneSpec.indexOf('/', scanPosition);
                        // The end rule runs to the end of the string, so any text after its last
                        // field makes parseInt fail.
                        if (eos == -1)
                        {
                            eos = zoneSpec.length();
                            dend = parseNumber(zoneSpec, scanPosition, eos, 0, 6,
                                    "BadDayOfWeekNumber", argposition);
                        }
                        else
                        {
                            dend = parseNumber(zoneSpec, scanPosition, eos, 0, 6,
                                    "BadDayOfWeekNumber", argposition);
                            scanPosition = eos + 1;
                            eos = zoneSpec.indexOf(':', scanPosition);
                            hhend = parseNumber(zoneSpec, scanPosition, eos, 0, 23,
                                    "BadHours", argposition);
                            scanPosition = eos + 1;
                            eos = zoneSpec.length();
                            mnend = parseNumber(zoneSpec, scanPosition, eos, 0, 59,
                                    "BadMinutes", argposition);
                        }
                    } // Otherwise the default DST rules apply.
                }

                int startYear = year;
                int endYear;
                // A start month after the end month puts the end in the next year. Example: start
                // 10 and end 3 give boundaries in year and year + 1, or in year - 1 and year when
                // the date lies before the end in its own year. Equal months keep both
                // boundaries in the same year.
                if (mmstart > mmend)
                {
                    endYear = year + 1;
                    int endDayThisYear = findNthWeekday(year, mmend, nnend, dend);
                    if (endDayThisYear != -1 && dateTime.compareTo(
                            DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(
                                    year, mmend, endDayThisYear),
                                    TimeValue.fromHMS(hhend, mnend, 0.0))) < 0)
                    {
                        startYear = year - 1;
                        endYear = year;
                    }
                }
                else
                {
                    endYear = year;
                }

                int START_DAY = findNthWeekday(startYear, mmstart, nnstart, dstart);
                if (START_DAY == -1)
                {
                    throw new FormulaFunctionArgumentException(
                            "JRC00002298", "", FormulaResources.getResourcesFactory(),
                            "BadTimeZoneString", 1);
                }
                int END_DAY = findNthWeekday(endYear, mmend, nnend, dend);
                if (END_DAY == -1)
                {
                    throw new FormulaFunctionArgumentException(
                            "JRC00002299", "", FormulaResources.getResourcesFactory(),
                            "BadTimeZoneString", 2);
                }
                dstStart = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(
                        startYear, mmstart, START_DAY), TimeValue.fromHMS(hhstart, mnstart,
                        0.0));
                dstEnd = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(endYear,
                        mmend, END_DAY), TimeValue.fromHMS(hhend, mnend,
                        0.0));

            }

            public boolean hasDst()
            {
                // A DST offset that differs from the standard offset counts as DST. "A,0" never has
                // DST because dstOffset stays equal to the offset.
                return dstOffset != offset;
            }

            public boolean isInDst(DateTimeValue dt)
            {
                return hasDst() && dt.compareTo(dstStart) >= 0 && dt.compareTo(dstEnd) < 0;
            }

            public int getOffset(DateTimeValue dt, boolean onlyForFutureOffsets)
            {
                // With false, or for a zone without DST, the standard offset is returned; evaluate
                // passes false for its first output offset.
                if (!onlyForFutureOffsets || !hasDst())
                {
                    return offset;
                }

                if (isInDst(dt))
                {
                    return dstOffset;
                }

                return offset;
            }

            private int parseNumber(String spec, int from, int to, int min, int max,
                    String stringToLoad, int errorReportingArg)
                    throws FormulaFunctionCallException
            {
                int answer = 0;
                // This rejects empty fields and a missing delimiter (to == -1) before substring
                // could throw.
                if (from >= spec.length() || from >= to)
                {
                    throw new FormulaFunctionArgumentException(
                            "JRC00002300", "", FormulaResources.getResourcesFactory(),
                            stringToLoad, errorReportingArg);
                }

                try
                {
                    // parseInt accepts a leading '+' or '-' but no spaces, so a field like " 300"
                    // is rejected.
                    answer = Integer.parseInt(spec.substring(from, to), 10);
                }
                catch (NumberFormatException nfe)
                {
                    throw new FormulaFunctionArgumentException(
                            "JRC00002302", "", FormulaResources.getResourcesFactory(),
                            stringToLoad, errorReportingArg);
                }

                if (answer < min || answer > max)
                {
                    throw new FormulaFunctionArgumentException(
                            "JRC00002301", "", FormulaResources.getResourcesFactory(),
                            stringToLoad, errorReportingArg);
                }
                return answer;
            }

            /** Given a year, month, Nth week, and day of week, return the day of the month defined, or -1. */
            private int findNthWeekday(int year, int month, int weekOfMonth,
                    int weekday)
                    throws FormulaFunctionCallException
            {
                DateTimeHelper.validateDate(year, month, 1);

                if (weekOfMonth < 1 || weekOfMonth > 5)
                {
                    return -1;
                }
                if (weekday < 0 || weekday > 6)
                {
                    return -1;
                }

                // day of week as 1-7
                weekday = weekday + 1;
                // Week 5 walks back from the last day of the month to the requested weekday, so it
                // always means the last occurrence. Example: last day has weekday 3 and the target
                // is 1, so the result is 2 days back.
                if (weekOfMonth == 5)
                {
                    // the 5th week means the last such weekday of the month
                    int day = DateTimeUtil.NDaysInMonth(year, month); // return 28-31
                    int daywk = DateTimeUtil.DateToWeekDay(DateValue.fromYMD(year, month,
                            day)); // return 1-7
                    while (daywk != weekday)
                    {
                        // Stepping back from weekday 1 wraps to 7.
                        if (daywk == 1)
                        {
                            daywk = 7;
                        }
                        else
                        {
                            --daywk;
                        }
                        day--;
                    }
                    return day;
                }
                else
                {
                    int day = 1;
                    int daywk = DateTimeUtil.DateToWeekDay(DateValue.fromYMD(year, month,
                            day)); // return 1-7
                    int weekcount = 0;
                    // Matches are counted from day 1. Example: day 1 has weekday 3 and the target
                    // is 1, so the first match is day 6 and week 2 returns day 13. Weeks 1 to 4
                    // always fall within the first 28 days.
                    while (weekcount < weekOfMonth)
                    {
                        if (daywk == weekday)
                        {
                            if (++weekcount == weekOfMonth)
                            {
                                return day;
                            }
                        }
                        if (daywk == 7)
                        {
                            daywk = 1;
                        }
                        else
                        {
                            ++daywk;
                        }
                        ++day;
                    }
                }
                return -1;
            }
        }
    }
}
