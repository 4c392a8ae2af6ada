/*
 * Calendar arithmetic for coupon-style schedules. getDataForPeriodicDates uses getNextPeriodicDate
 * to find the first periodic date after startDate, anchored on endDate's month and day. It steps
 * back one period to the previous periodic date and measures the part of that period remaining or
 * already accrued with financialSubtractDates. alignPeriodicDate puts each stepped date back on
 * the anchor day, or on month end when the anchor is a month end or the target month is too short.
 * financialSubtractDates also serves YearFrac on its own. Every member is static and no state is
 * shared between calls.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

/**
 * Date arithmetic shared by the bond and YearFrac functions; all dates are DateValue and calendar
 * bases are DayCountBasis.
 */
class FinancialHelper
{
    /**
     * Passed as calculateRatioRemaining to getDataForPeriodicDates to choose between the fraction
     * still to run and the fraction already accrued.
     */
    public static final boolean CalculateRatioRemaining = true;
    public static final boolean CalculateRatioAccrued = false;
    public static final int DaysInYear360 = 360;
    public static final int DaysInYear365 = 365;
    public static final int ParValue100 = 100;
    public static final int MonthsInYear = 12;
    
    /**
     * Maps a payment frequency to period length: 1 gives 12 and 2 gives 6. Any other value,
     * including 4, gives 3.
     */
    public static int getMonthsPerPeriod(int frequency)
    {
        CrystalAssert.ASSERT(frequency == 1 || frequency == 2 || frequency == 4);
        if(frequency == 1)
            return 12;
        if(frequency == 2)
            return 6;
        else
            return 3;
    }
    
    /**
     * Returns {fraction of the current period, number of periodic dates from the next one through
     * endDate}, or null when month stepping fails. endDate fixes the month/day anchor of the
     * schedule.
     */
    public static double[] getDataForPeriodicDates(DateValue startDate, DateValue endDate, int frequency, DayCountBasis calendar, boolean calculateRatioRemaining)
    throws FormulaFunctionCallException
    {
        int monthsPerPeriod = getMonthsPerPeriod(frequency);
        // With validLDate false the result is strictly after startDate, so facingDate is the next
        // periodic date.
        DateValue facingDate = getNextPeriodicDate(startDate, endDate, monthsPerPeriod, false);
        if(facingDate == null)
            return null;
        int origYear = endDate.getYear();
        int origMonth = endDate.getMonth();
        int origDay = endDate.getDay();
        // The previous periodic date, one period before facingDate; together they bracket
        // startDate.
        DateValue lastPeriodic = DateTimeHelper.addInterval("m", -monthsPerPeriod, facingDate);
        if(lastPeriodic == null)
            return null;
        // Subtracting months can clip the day (31 Aug minus 6 months lands in February), so the
        // anchor day is restored.
        lastPeriodic = alignPeriodicDate(origYear, origMonth, origDay, lastPeriodic);
        double ratio;
        if(lastPeriodic == startDate)
        {
            ratio = calculateRatioRemaining ? 1D : 0.0D;
        } else
        {
            double datesSubtractResult[];
            // Accrued measures previous date to startDate; remaining measures startDate to the
            // next date.
            if(!calculateRatioRemaining)
                datesSubtractResult = financialSubtractDates(lastPeriodic, startDate, calendar);
            else
                datesSubtractResult = financialSubtractDates(startDate, facingDate, calendar);
            int fs = (int)datesSubtractResult[0];
            double comDen = datesSubtractResult[1];
            // Actual/actual divides by the true length of this period. Other bases scale days by
            // year length and frequency, e.g. 90 days on 360 semiannually gives 90/360*2 = 0.5.
            if(calendar == DayCountBasis.ACTUAL_ACTUAL)
            {
                CrystalAssert.ASSERT(lastPeriodic != null);
                datesSubtractResult = financialSubtractDates(lastPeriodic, facingDate, calendar);
                int cs = (int)datesSubtractResult[0];
                double cd = datesSubtractResult[1];
                ratio = ((double)fs / (double)cs);
            } else
            {
                ratio = (double)fs / comDen * (double)frequency;
            }
        }
        // Counts whole periods from facingDate to endDate plus one. Facing June 2024, end June
        // 2025, 6-month periods: (12+0)/6+1 = 3.
        int couponsToFacing = ((origYear - facingDate.getYear()) * 12 + origMonth - facingDate.getMonth()) / monthsPerPeriod + 1;
        double result[] = new double[2];
        result[0] = ratio;
        result[1] = couponsToFacing;
        return result;
    }

    /**
     * Builds a candidate in startDate's year using lastDate's month and day, then shifts it by
     * whole periods so it falls on or after startDate.
     */
    public static DateValue getNextPeriodicDate(DateValue startDate, DateValue lastDate, int monthsPerPeriod, boolean validLDate)
    throws FormulaFunctionCallException
    {
        CrystalAssert.ASSERT(monthsPerPeriod == 3 || monthsPerPeriod == 6 || monthsPerPeriod == 12);
        int startYear = startDate.getYear();
        int startMonth = startDate.getMonth();
        int startDay = startDate.getDay();
        int endYear = lastDate.getYear();
        int endMonth = lastDate.getMonth();
        int endDay = lastDate.getDay();
        // Uses month end when lastDate is a month end or its day does not fit. Anchor 29 Feb 2028
        // with start year 2025 gives 28.
        int LDayToUse = DateTimeUtil.NDaysInMonth(startYear, endMonth) <= endDay || endDay == DateTimeUtil.NDaysInMonth(endYear, endMonth) ? DateTimeUtil.NDaysInMonth(startYear, endMonth) : endDay;
        DateValue tempDate = DateValue.fromYMD(startYear, endMonth, LDayToUse);
        // Integer division truncates toward zero. Start November, anchor March, 6-month periods:
        // (11-3)/6 = 1, giving periodic month 9.
        int intervals = (startMonth - endMonth) / monthsPerPeriod;
        int periodicMonth = endMonth + monthsPerPeriod * intervals;
        // Adds a period when startDate is past the candidate month, or is in the same month on a
        // later day. The exception is when both sides are month-end cases, which count as equal.
        // In the example 11 > 9, so intervals becomes 2 and March moves 12 months ahead.
        if(startMonth > periodicMonth || startMonth == periodicMonth && startDay > endDay && (DateTimeUtil.NDaysInMonth(startYear, startMonth) != startDay || DateTimeUtil.NDaysInMonth(startYear, endMonth) != LDayToUse))
            intervals++;
        if(intervals != 0)
        {
            tempDate = DateTimeHelper.addInterval("m", intervals * monthsPerPeriod, tempDate);
            if(tempDate == null)
                return null;
            tempDate = alignPeriodicDate(endYear, endMonth, endDay, tempDate);
        }
        // A candidate equal to startDate is accepted only with validLDate; otherwise one more
        // period is added.
        if(!validLDate && tempDate.getCRDate() == startDate.getCRDate())
        {
            tempDate = DateTimeHelper.addInterval("m", monthsPerPeriod, tempDate);
            if(tempDate == null)
                return null;
            tempDate = alignPeriodicDate(endYear, endMonth, endDay, tempDate);
        }
        return tempDate;
    }

    /**
     * Keeps resultDate's year and month and picks the day from the anchor. It uses month end when
     * the anchor was the last day of its month or exceeds the target month. Anchor 30 Apr moved to
     * October gives 31; anchor 31 Jan moved to February 2025 gives 28.
     */
    public static DateValue alignPeriodicDate(int endYear, int endMonth, int endDay, DateValue resultDate)
    {
        int resultYear = resultDate.getYear();
        int resultMonth = resultDate.getMonth();
        int resultDay = resultDate.getDay();
        CrystalAssert.ASSERT(endDay <= DateTimeUtil.NDaysInMonth(resultYear, resultMonth) || endDay > resultDay);
        int day;
        if(DateTimeUtil.NDaysInMonth(endYear, endMonth) == endDay || endDay > DateTimeUtil.NDaysInMonth(resultYear, resultMonth))
            day = DateTimeUtil.NDaysInMonth(resultYear, resultMonth);
        else
            day = endDay;
        return DateValue.fromYMD(resultYear, resultMonth, day);
    }

    public static DateValue alignPeriodicDate(DateValue endDate, DateValue resultDate)
    {
        return alignPeriodicDate(endDate.getYear(), endDate.getMonth(), endDate.getDay(), resultDate);
    }

    // Returns {number of days between the dates, days in year} for the given calendar basis.
    public static double[] financialSubtractDates(DateValue startDate, DateValue endDate, DayCountBasis calendar)
    {
        int yearFraction = 0;
        double commonDenominator = 0.0D;
        int startYear = startDate.getYear();
        int startMonth = startDate.getMonth();
        int startDay = startDate.getDay();
        int endYear = endDate.getYear();
        int endMonth = endDate.getMonth();
        int endDay = endDate.getDay();
        // Reversed dates are allowed only for the 30/360 bases, where negative counts come out of
        // the formula.
        CrystalAssert.ASSERT(calendar == DayCountBasis.US30360 || calendar == DayCountBasis.EUROPEAN30360 || endDate.getCRDate() >= startDate.getCRDate());
        switch(calendar.getCode())
        {
        default:
            CrystalAssert.ASSERT(false);
            break;

        // Actual days over a year length that depends on how the dates straddle years.
        case 1:
            // Within one calendar year the denominator is that year's length, 365 or 366.
            if(endYear == startYear)
                commonDenominator = DateTimeUtil.isLeapYear(startYear) ? 366 : 365;
            else
            {
                DateValue correspondingDate = DateValue.fromYMD(endYear, startMonth, DateTimeUtil.NDaysInMonth(endYear, startMonth) <= startDay || startDay == DateTimeUtil.NDaysInMonth(startYear, startMonth) ? DateTimeUtil.NDaysInMonth(endYear, startMonth) : startDay);
                // Exactly one year apart on the same month and day: denominator equals the elapsed
                // days. 1 Mar 2023 to 1 Mar 2024 gives 366.
                if(endMonth == startMonth && endDay == startDay && endYear < startYear + 2)
                    commonDenominator = (endDate.getCRDate() - startDate.getCRDate()) / (endYear - startYear);
                else
                if(correspondingDate.getCRDate() > endDate.getCRDate() && endYear == startYear + 1)
                {
                    // Under a year across a year boundary the denominator is 365 or a single
                    // year's length. The year is chosen by whether endDate falls before 1 March of
                    // its year.
                    if(DateValue.fromYMD(endYear, 3, 1).getCRDate() - 1 > endDate.getCRDate() && DateValue.fromYMD(endYear, 3, 1).getCRDate() < DateValue.fromYMD(endYear, startMonth, startDay).getCRDate())
                        commonDenominator = 365D;
                    else
                        commonDenominator = DateTimeUtil.NDaysInYear(DateValue.fromYMD(endYear, 3, 1).getCRDate() - 1 > endDate.getCRDate() ? startYear : endYear);
                } else
                {
                    // Otherwise the average length of every year spanned inclusive. 2020 to 2022
                    // gives 1096/3, about 365.33.
                    commonDenominator = (double)(DateValue.fromYMD(endYear + 1, 1, 1).getCRDate() - DateValue.fromYMD(startYear, 1, 1).getCRDate()) / (double)(endYear - startYear + 1);
                }
            }
            yearFraction = endDate.getCRDate() - startDate.getCRDate();
            break;

        // 30/360 with month-end rules. A start on its last day of month becomes 30, and an end on
        // the 31st becomes 30 when the start is 30, 31 or month end. 29 Feb 2024 to 31 Mar 2024
        // gives 30*1+30-30 = 30.
        case 0:
            commonDenominator = 360D;
            if(startDate == endDate)
            {
                yearFraction = 0;
            } else
            {
                if(endDay == 31 && (startDay >= 30 || startDay == DateTimeUtil.NDaysInMonth(startYear, startMonth)))
                    endDay = 30;
                if(startDay == 31 || startDay == DateTimeUtil.NDaysInMonth(startYear, startMonth))
                    startDay = 30;
                yearFraction = 360 * (endYear - startYear) + 30 * (endMonth - startMonth) + endDay - startDay;
            }
            break;

        // 30/360 where only a 31st becomes 30. 31 Jan to 1 Mar gives 30*2+1-30 = 31.
        case 4:
            commonDenominator = 360D;
            yearFraction = 360 * (endYear - startYear) + 30 * (endMonth - startMonth) + (endDay != 31 ? endDay : 30) - (startDay != 31 ? startDay : 30);
            break;

        // Actual elapsed days over a 360-day year.
        case 2:
            commonDenominator = 360D;
            yearFraction = endDate.getCRDate() - startDate.getCRDate();
            break;

        // Actual elapsed days over a 365-day year.
        case 3:
            commonDenominator = 365D;
            yearFraction = endDate.getCRDate() - startDate.getCRDate();
            break;
        }
        double result[] = new double[2];
        result[0] = yearFraction;
        result[1] = commonDenominator;
        return result;
    }

}
