/*
 * Implements DateDiff, which counts how many whole intervals of a named kind lie between two
 * date-times. The factory exposes two overloads backed by one function class; they differ only by
 * an optional fourth first-day-of-week argument. Evaluation first reruns validation and reads the
 * interval code. It then splits each date-time into its date and time parts and returns zero for
 * combinations where a needed part is missing. Finally it dispatches on the interval code,
 * ignoring case, to compute a long that becomes a number value. Null arguments are accepted and
 * usually produce zero rather than an error.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.DateTimeUtil;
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

/*package*/class DateDiffFactory implements FormulaFunctionFactory
{
    private static DateDiffFactory instance = new DateDiffFactory();

    private DateDiffFactory()
    {
    }

    public static DateDiffFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 0 holds interval, start and end; row 1 adds first day of week. Each row index matches
     * the index of the definition built from it in functions.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentLists =
        {
            {
            CommonArguments.intervalType,
            CommonArguments.startDateTime,
            CommonArguments.endDateTime,
            },
            {
            CommonArguments.intervalType,
            CommonArguments.startDateTime,
            CommonArguments.endDateTime,
            CommonArguments.firstDayOfWeek,
            },
        };

    private static FormulaFunctionDefinition[] functions =
        {
        new DateDiffFunction(argumentLists[0]),
        new DateDiffFunction(argumentLists[1]),
        };

    @Override
	public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // No bounds check is made here, so an index outside 0..1 throws from the array access.
        return functions[index];
    }

    @Override
	public int getNFunctionInstances()
    {
        return functions.length;
    }

     

private static class DateDiffFunction extends FormulaFunctionBase
    {
        private FormulaFunctionArgumentDefinition[] argumentDefinitions;

        public DateDiffFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("DateDiff", "datediff", args);
        }

        // overriding FormulaFunctionBase
        @Override
        public boolean allowNullArguments()
        {
            // Lets null values reach validate and evaluate. This is why every argument read below
            // checks for null before casting.
            return true;
        }

        // overriding FormulaFunctionBase
        @Override
        public FormulaValueType validate(FormulaValueReference[] args,
                                         FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // validate 1st argument
            StringValue intervalArg = null;
            // A null interval skips the range check, and evaluate later turns it into a zero
            // result.
            if (args[0].getFormulaValue() != null)
            {
                intervalArg = (StringValue) args[0].getFormulaValue();
                String interval = intervalArg.getString();
                // An interval that DateTimeHelper classifies as neither a date interval nor a time
                // interval is rejected, and the exception names argument index 0.
                if (!DateTimeHelper.isDateInterval(interval) &&
                    !DateTimeHelper.isTimeInterval(interval))
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
            }

            // validate 4th argument, if present
            if (args.length == 4)
            {
                if (args[3].getFormulaValue() != null)
                {
                    int firstDayOfWeek = ((NumberValue) (args[3].getFormulaValue())).getInt();
                    // The accepted range is 0 through 7 inclusive. Evaluate later replaces 0 with
                    // the default from DateTimeUtil.firstDayOfWeek.
                    if (firstDayOfWeek < 0 || firstDayOfWeek > 7)
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
                }
            }

            return FormulaValueType.number;
        }

        // overriding FormulaFunctionBase
        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // call validate() to validate the arguments, even though we don't use its return value
            validate(args, env);
           
            // A missing interval returns zero before any date is read.
            FormulaValue intervalValue = args[0].getFormulaValue();
            if (intervalValue == null)
                return NumberValue.zero;
            String interval = ((StringValue) intervalValue).getString();

            DateValue startDate = null, endDate = null;
            TimeValue startTime = null, endTime = null;
            // Each date-time may lack its date part or its time part. A null argument leaves both
            // start locals null, and the same applies to the end locals below.
            DateTimeValue dtVal = (DateTimeValue) args[1].getFormulaValue();
            if (dtVal != null)
            {
                startDate = dtVal.getDateValue();
                startTime = dtVal.getTimeValue();
            }
            dtVal = (DateTimeValue) args[2].getFormulaValue();
            if (dtVal != null)
            {
                endDate = dtVal.getDateValue();
                endTime = dtVal.getTimeValue();
            }
            // Stays 1 when the three-argument overload is used or when the fourth argument is
            // null.
            int firstDayOfWeek = 1;
            if (args.length == 4 && args[3].getFormulaValue() != null)
            {
                // we have 4 arguments
                firstDayOfWeek = ((NumberValue) (args[3].getFormulaValue())).getInt();
                if (firstDayOfWeek == 0)
                    firstDayOfWeek = DateTimeUtil.firstDayOfWeek(); // 0 means use the default
            }

            // more validation follows
            if (startDate == null || endDate == null)
            {
                // date intervals always use only date portion, and hence both dates must have dates
                if (DateTimeHelper.isDateInterval(interval))
                    return NumberValue.zero;
                // For a time interval, exactly one missing date returns zero. Both dates missing
                // is allowed and is handled by the substitution below.
                if (DateTimeHelper.isTimeInterval(interval))
                {
                    if (startDate != null || endDate != null)
                        return NumberValue.zero; // if any date is given since only time intervals are allowed
                }
            }

            // now do the actual work
            long diff = 0;

            // When both dates are absent they become the same date, so the day difference is zero
            // and only the time parts count. For example, "h" with 08:00 and 17:00 and no dates
            // gives 9.
            if (startDate == null && endDate == null)
                // using some junk date, if non specified
                startDate = endDate = DateValue.fromCRDate(0);

            // Only the year fields are compared, so the last day of one year and the first day of
            // the next are 1 year apart.
            if (interval.compareToIgnoreCase("yyyy") == 0)
            {
                // number of years apart (integer)
                long y1 = startDate.getYear();
                long y2 = endDate.getYear();
                diff = y2 - y1;
            }
            else if (interval.compareToIgnoreCase("q") == 0)
            {
                // number of quarters apart (integer)
                long y1 = startDate.getYear();
                long y2 = endDate.getYear();
                long m1 = startDate.getMonth();
                long m2 = endDate.getMonth();
                // Each month maps to a quarter index through (m - 1) / 3. Start month 11 of one
                // year and end month 2 of the next give 4*1 + (1/3) - (10/3) = 4 + 0 - 3 = 1.
                diff = 4 * (y2 - y1) + (m2 - 1) / 3 - (m1 - 1) / 3; 
            }
            else if (interval.compareToIgnoreCase("m") == 0)
            {
                // number of months apart (integer)
                long y1 = startDate.getYear();
                long y2 = endDate.getYear();
                long m1 = startDate.getMonth();
                // The day of the month is ignored. Start month 11 and end month 2 of the following
                // year give 12*1 + 2 - 11 = 3.
                diff = 12 * (y2 - y1) + endDate.getMonth() - m1;
            }
            else if (interval.compareToIgnoreCase("y") == 0)
            {
                // number of days apart (integer)
                diff = endDate.getCRDate() - startDate.getCRDate();
            }
            else if (interval.compareToIgnoreCase("d") == 0)
            {
                // number of days apart (integer)
                diff = endDate.getCRDate() - startDate.getCRDate();
            }
            else if (interval.compareToIgnoreCase("w") == 0)
            {
                // number of weeks apart (integer)
                diff = (endDate.getCRDate() - startDate.getCRDate()) / 7;
            }
            else if (interval.compareToIgnoreCase("ww") == 0)
            {
                // number of calendar weeks apart (integer)
                int startWeek = startDate.getCRDate() - ((7 + DateTimeUtil.dayOfWeek(startDate) - firstDayOfWeek) % 7);
                // Each date is moved back by (7 + dayOfWeek - firstDayOfWeek) % 7 days to the
                // first day of its week. Both values are then week starts, and their difference is
                // an exact multiple of 7. With firstDayOfWeek 1 and a dayOfWeek of 3, the date
                // moves back 2 days.
                int endWeek = endDate.getCRDate()   - ((7 + DateTimeUtil.dayOfWeek(endDate)   - firstDayOfWeek) % 7);
                diff = (endWeek - startWeek) / 7; // ensure integer result
            }
            else if (interval.compareToIgnoreCase("h") == 0)
            {
                // number of hours apart (integer)
                if (startTime != null && endTime != null)
                {
                    // Only the hour fields are compared, and minutes and seconds are ignored. From
                    // 23:59 on one day to 00:00 on the next, the result is 24*1 + (0 - 23) = 1.
                    int t1 = DateTimeUtil.getHour(startTime);
                    int t2 = DateTimeUtil.getHour(endTime);
                    int diff1 = (endDate.getCRDate() - startDate.getCRDate());
                    diff = 24 * diff1 + (t2 - t1);
                }
                else if (startTime == null && endTime == null)
                    // neither time is specified
                    diff = 24 * (endDate.getCRDate() - startDate.getCRDate());
                else
                    // either starttime but no endtime or endtime but no starttime are given
                    diff = 0;
            }
            else if (interval.compareToIgnoreCase("n") == 0)
            {
                // number of minutes apart (integer)
                final int minPerDay = 24 * 60;
                // Minutes are whole days times 1440 plus the difference of
                // DateTimeUtil.totalMinutes for each time. The long cast makes the multiplication
                // run in long arithmetic, so one day apart with equal times gives 1440.
                if (startTime != null && endTime != null)
                {
                    int t1 =  DateTimeUtil.totalMinutes(startTime);
                    int t2 =  DateTimeUtil.totalMinutes(endTime);
                    int diff2 = endDate.getCRDate() - startDate.getCRDate();
                    diff = (long) minPerDay * diff2 + (t2 - t1);
                }
                else if (startTime == null && endTime == null)
                    // both times aren't specified
                    diff = (long) minPerDay * (endDate.getCRDate() - startDate.getCRDate());
                else
                    // either starttime but no endtime or endtime but no starttime are given
                    diff = 0;
            }
            else if (interval.compareToIgnoreCase("s") == 0)
            {
                // number of seconds apart (integer)
                final int secondsPerDay = 24*60*60;
                // Seconds are whole days times 86400 plus the difference of the getCRTime values.
                // Dates one day apart with equal times give 86400.
                if (startTime != null && endTime != null)
                    diff = (long) secondsPerDay * (endDate.getCRDate() - startDate.getCRDate()) + (endTime.getCRTime() - 
                    		startTime.getCRTime());
                else if (startTime == null && endTime == null) 
                    // both times aren't specified
                    diff = (long) secondsPerDay * (endDate.getCRDate() - startDate.getCRDate());
                else
                    // either starttime but no endtime or endtime but no starttime are given
                    diff = 0;
            }
            // An interval code that matches no branch leaves diff at 0.
            return NumberValue.fromLong(diff);
        }
    }
}
