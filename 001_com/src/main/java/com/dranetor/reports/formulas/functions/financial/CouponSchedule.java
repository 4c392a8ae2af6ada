package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

/**
 * Helpers for coupon schedule dates and day counts shared by the coupon and duration functions;
 * every method is static and keeps no state.
 */
class CouponSchedule {

    static public final boolean INCLUDE_START_DATE = true;
    static public final boolean EXCLUDE_START_DATE = false;

    static public final int DAYS_IN_YEAR_360 = 360;
    static public final int DAYS_IN_YEAR_365 = 365;
    static public final int PERCENT_BASE = 100;
    static public final int MONTHS_PER_YEAR = 12;
    
    /**
     * Maps a frequency of 1, 2 or 4 coupons per year to 12, 6 or 3 months per period; any other
     * frequency asserts and then falls through to 3.
     */
    static public int monthsPerPeriod(int periodsPerYear)
    {
        CrystalAssert.ASSERT(periodsPerYear ==1 || periodsPerYear ==2 || periodsPerYear == 4);

        if(periodsPerYear == 1)
            return 12;
        else if(periodsPerYear == 2)
            return 6;
        else
            return 3;
    }
    
    /**
     * Calculate coupon period fraction (Fn,Rn)
     * 
     * @return an array of 2 values: double fracInPeriod, int numberOfCoupons
     *         Null when the date arithmetic goes out of the DateValue range
     * 
     */
    
    static public double[] couponPeriodFraction(
        DateValue settlement,
        DateValue maturity,
        int periodsPerYear,
        DayCountBasis basis,
        boolean bringForward)
        throws FormulaFunctionCallException
    {
        // Asserts unless periodsPerYear is 1, 2 or 4, the same frequencies the callers' validate
        // accepts.
        int monthsPerPeriod = monthsPerPeriod(periodsPerYear);

        // The settlement date is passed as the first argument and the maturity as the reference,
        // so this finds the next coupon strictly after settlement in the schedule anchored on the
        // maturity's month and day.
        DateValue couponBefore =
            couponDateBefore(settlement, maturity, monthsPerPeriod, EXCLUDE_START_DATE);
        if(couponBefore == null)
            return null;

        int year = maturity.getYear();
        int month = maturity.getMonth();
        int day = maturity.getDay();
        // A null result from addInterval means the date left the DateValue range; the caller gets
        // null, not an exception.
        DateValue adjacentDate = DateTimeHelper.addInterval("m", -monthsPerPeriod, couponBefore); // the date one period before couponBefore

        if(adjacentDate == null)
            return null;
        
        // Re-anchors the stepped date on the maturity's day of month so that an end-of-month
        // schedule stays on month end, for example 31 Aug minus six months gives 28 Feb or 29 Feb
        // rather than drifting.
        adjacentDate = withDayClamped(year, month, day, adjacentDate);

        double fracInPeriod;
        if(adjacentDate.getCRDate() == settlement.getCRDate())
        {
            fracInPeriod = bringForward ? 1 : 0;
        }
        else
        {
            // day counts for #days
            int numDays;
            double basisValue;
            if (bringForward == false)
            {
                // number of days from the previous coupon date to settlement
                double[] dayCountAndBasis = dayCountAndBasis(adjacentDate, settlement, basis);
                numDays = (int)dayCountAndBasis[0];
                basisValue = dayCountAndBasis[1];
            }
            else
            {
                // number of days from settlement to the next coupon date
                double[] dayCountAndBasis = dayCountAndBasis(settlement, couponBefore, basis);
                numDays = (int)dayCountAndBasis[0];
                basisValue = dayCountAndBasis[1];
            }
    
            // Under actual/actual the denominator is the actual length of the period, not the
            // yearly basis; in the other bases the yearly day count is turned into a fraction of a
            // period by multiplying by periodsPerYear, for example 45 days / 360 * 2 = 0.25.
            if (basis == DayCountBasis.ACTUAL_ACTUAL)
            {
                // The denominator is the number of days in the coupon period
                // that contains the settlement date.
                CrystalAssert.ASSERT(adjacentDate != null);
                double[] dayCountAndBasis = dayCountAndBasis(adjacentDate, couponBefore, basis);
                int adjacentDateCBasis = (int)dayCountAndBasis[0];
                double adjacentDateCValue = dayCountAndBasis[1];

                fracInPeriod = numDays / (double)adjacentDateCBasis;
            }
            else
                fracInPeriod = numDays / basisValue * periodsPerYear;
        }
        
        // Counts whole periods from the next coupon to maturity and adds one for that coupon
        // itself, using months only; for example maturity 2025-06 and next coupon 2023-12 with
        // 6-month periods gives 18 / 6 + 1 = 4.
        int nCoupons =
            ((year - couponBefore.getYear()) * MONTHS_PER_YEAR + month - couponBefore.getMonth()) /
                monthsPerPeriod +
                1;
        return new double[] { fracInPeriod, nCoupons };
    }
    
    /**
     * Returns the first coupon date on or after (when inclusive) or strictly
     * after (when not inclusive) the date given as the first argument, in the
     * coupon schedule whose month and day of month are taken from refDate.
     * Where the day of month does not exist in a month, or refDate is on the
     * last day of its month, the last day of the month is used.
     * <p>
     * Returns null when the date arithmetic goes out of the DateValue range.
     */
    @SuppressWarnings("deprecation")
    static public DateValue couponDateBefore(DateValue maturity,
                                      DateValue refDate,
                                      int monthsPerPeriod,
                                      boolean inclusive)
    throws FormulaFunctionCallException
    {
        // Asserts unless the period length is 3, 6 or 12 months.
        CrystalAssert.ASSERT(monthsPerPeriod == 3 || monthsPerPeriod == 6 || monthsPerPeriod == 12);
    
        int maturityYear = maturity.getYear();
        int maturityMonth = maturity.getMonth();
        int maturityDay = maturity.getDay();
        int refYear = refDate.getYear();
        int refMonth = refDate.getMonth();
        int refDay = refDate.getDay();
    
        // Day of month of the candidate coupon date
        int coupDay;
    
        // The reference day is kept only when it is not the last day of its month and the same
        // month in the target year has more days than it; otherwise the last day of the month is
        // used, so a reference of 28 Feb in a non-leap year becomes 29 Feb in a leap year.
        if (DateTimeUtil.NDaysInMonth(maturityYear, refMonth) > refDay && refDay != DateTimeUtil.NDaysInMonth(refYear, refMonth))
        {
            // The reference day fits in the month and is not an end-of-month day
            coupDay = refDay;
        }
        else
        {
            // Otherwise use the last day of the month
            coupDay = DateTimeUtil.NDaysInMonth(maturityYear, refMonth);
        }
        // Starts from the reference month in the target year; the steps below move this candidate
        // forward in whole periods.
        DateValue approxCoupDate = DateValue.fromYMD(maturityYear, refMonth, coupDay);    

        // number of periods to add to reach the date, stepping one period
        // further if the candidate still falls before it
        int iNTimesToAdd = (maturityMonth - refMonth) / monthsPerPeriod;            
        int candidateMonth = refMonth + iNTimesToAdd * monthsPerPeriod;
        // Takes one extra period when the candidate is still before the date. A day later in the
        // same month does not count when both the date and the candidate are month ends, so two
        // end-of-month dates are treated as equal.
        int iAddRounds = (maturityMonth > candidateMonth
                || maturityMonth == candidateMonth && maturityDay > refDay
                    && (DateTimeUtil.NDaysInMonth(maturityYear, maturityMonth) != maturityDay
                        || DateTimeUtil.NDaysInMonth(maturityYear, refMonth) != coupDay))
            ? iNTimesToAdd+1 : iNTimesToAdd;
    
        if ( iAddRounds != 0 )
        {
            // add the months
            DateValue adjToReference = DateTimeHelper.addInterval("m",iAddRounds*monthsPerPeriod,approxCoupDate);
            if(adjToReference == null)
                return null;
            else
                approxCoupDate = withDayClamped(refYear, refMonth, refDay, adjToReference);
        }
        // Dates are compared by getCRDate value here, unlike the reference comparison in
        // couponPeriodFraction.
        if (!inclusive && approxCoupDate.getCRDate() == maturity.getCRDate())
        {
            // move on one period when the date itself is excluded
            DateValue adjToReference = DateTimeHelper.addInterval("m",monthsPerPeriod,approxCoupDate);
            if(adjToReference==null)
                return null;
            else
                approxCoupDate = withDayClamped(refYear, refMonth, refDay, adjToReference);
        }
    
        return approxCoupDate;
    }

    /**
     * Same day-of-month, possibly clamped to last day of month.
     */
    public static DateValue withDayClamped(
        int year,
        int month,
        int day,
        DateValue src)
    {
        // The result keeps src's year and month; only its day changes.
        int sYear = src.getYear();
        int sMonth = src.getMonth();
        int sDay = src.getDay();
        
        // Ensure that src is 'reasonable' given year, month and day
        // We're looking for reasonable values so that the approximation
        // below works
        CrystalAssert.ASSERT(day<=DateTimeUtil.NDaysInMonth(sYear, sMonth) ||day > sDay);

        // If the month/day parameters are end of month instead, use
        // the number of days in the src month ... so as to avoid being
        // out-of-phase with the source coupon schedule
        int newDay ;
        // A day that is the last of its own month, or that is past the end of src's month, is
        // moved to the last day of src's month; for example day 30 of a 30-day month applied to a
        // 31-day month gives 31.
        if ( DateTimeUtil.NDaysInMonth(year, month) == day || day > DateTimeUtil.NDaysInMonth(sYear, sMonth) )
            newDay = DateTimeUtil.NDaysInMonth(sYear, sMonth);
        else
            newDay = day;
        return DateValue.fromYMD(sYear, sMonth, newDay);    
    }
    
    /** 
     * Moves date1 to the day of month of date, clamped to the end of date1's month.
     * @param date The desired day of month
     * @param date1 The date to adjust
     */
    public static DateValue adjustToDayOf(DateValue date, DateValue date1)
    {
        return withDayClamped(date.getYear(), date.getMonth(), date.getDay(), date1);
    }

    /**
     * return date count and denominator given a date pair and basis
     * 
     *  @return  an array of 2 values, #days and denominator basis value

     */
    @SuppressWarnings("deprecation")
    public static double[] dayCountAndBasis(DateValue startDate,
                                            DateValue endDate,
                                            DayCountBasis basis )
    {
        
        // Both values start at zero, so an unknown basis code asserts and then returns { 0, 0 },
        // and a caller dividing by the basis gets an infinite or NaN result.
        int iDaysInPeriod = 0;
        double dDaysInBasis = 0;
        
        int startYear = startDate.getYear();
        int startMonth = startDate.getMonth();
        int startDay = startDate.getDay();
        int endYear = endDate.getYear();
        int endMonth = endDate.getMonth();
        int endDay = endDate.getDay();
    
        // the start date must not be after the end date, except for the
        // US30360 and EUROPEAN30360 bases
        CrystalAssert.ASSERT(basis == DayCountBasis.US30360 || basis == DayCountBasis.EUROPEAN30360 ||endDate.getCRDate() >= startDate.getCRDate());
    
        switch(basis.getCode())
        {
            case 0: // US 30/360
            {
                dDaysInBasis = 360;
                // This is a reference comparison, so equal dates held in separate objects take the
                // 30/360 formula, which also gives 0 for them.
                if(startDate==endDate)
                {
                    iDaysInPeriod = 0;
                }
                else
                {
                    // An end day of 31 counts as 30 when the start day is 30, 31
                    // or the last day of its month
                    if(endDay==31 && (startDay >= 30 || startDay == DateTimeUtil.NDaysInMonth(startYear, startMonth)))
                        endDay=30;
                    
                    // A start day of 31 or the last day of its month counts as 30
                    if(startDay == 31 || startDay == (DateTimeUtil.NDaysInMonth(startYear, startMonth) ))
                        startDay=30;
                    // Each month counts as 30 days and each year as 360; for example 15 Jan to 15
                    // Jul is 6 * 30 = 180. The result can be negative when the end date is before
                    // the start date.
                    iDaysInPeriod = (endYear-startYear)*360 + (endMonth-startMonth)*30 + (endDay-startDay);
                }
                break;
            }
            case 1: // actual/actual
            {
                if(endYear==startYear)
                    dDaysInBasis=DateTimeUtil.isLeapYear(startYear)?366:365;
                else
                {                
    
                    // This is the start date moved into the end year, clamped to month end in the
                    // same way as couponDateBefore.
                    DateValue adjDate1 = DateValue.fromYMD(endYear,startMonth,
                        (DateTimeUtil.NDaysInMonth(endYear, startMonth)>startDay&&startDay!=DateTimeUtil.NDaysInMonth(startYear, startMonth)) ? 
                            (startDay):(DateTimeUtil.NDaysInMonth(endYear, startMonth)));
            
                    // The same month and day less than two years apart gives the actual length of
                    // that year, 365 or 366.
                    if(endMonth==startMonth && endDay==startDay&&endYear < (startYear+2))
                        //both have same anniversary date -- (365 or 366) day(s)
                        dDaysInBasis = ((double) (endDate.getCRDate() - startDate.getCRDate())) / (endYear - startYear);
                    else if(adjDate1.getCRDate()>endDate.getCRDate()&&endYear==(startYear +1))
                    { // We use 365 or 366 depending
                        DateValue adjDate2 =DateValue.fromYMD(endYear,3,1);
            
                        // When the period starts after 1 March and ends before the end of
                        // February, a 365-day basis is used; otherwise the year is 366 days when
                        // 29 Feb falls in the end year's part of the period.
                        if(adjDate2.getCRDate()-1> endDate.getCRDate() && adjDate2.getCRDate() < DateValue.fromYMD(endYear,startMonth,startDay ).getCRDate())
                        {
                            dDaysInBasis=365;
                        }
                        else
                        {
                            DateValue adjDate3 =DateValue.fromYMD(endYear,3,1);
                            dDaysInBasis=adjDate3.getCRDate()-1<=endDate.getCRDate() ?
                                DateTimeUtil.NDaysInYear(endYear):DateTimeUtil.NDaysInYear(startYear);
                        }
                    }
                    else
                    {
                        // average number of days per year over the years spanned
                        dDaysInBasis = ((double) (DateValue.fromYMD(endYear+1, 1, 1).getCRDate() - DateValue.fromYMD(startYear, 1, 1).getCRDate()))/(endYear-startYear+1);
                    }
                }
                iDaysInPeriod = endDate.getCRDate() - startDate.getCRDate();
                break;
            }
            case 2: // actual/360
            {
                dDaysInBasis = DAYS_IN_YEAR_360;
                iDaysInPeriod = endDate.getCRDate() - startDate.getCRDate();
                break;
            }
            case 3: // actual/365
            {
                dDaysInBasis = DAYS_IN_YEAR_365;
                iDaysInPeriod = endDate.getCRDate() - startDate.getCRDate();
                break;
            }
            case 4: // European 30/360
            {
                dDaysInBasis = 360;
                // European 30/360 only turns a 31st into the 30th and has no end-of-February rule;
                // for example 31 Jan to 28 Feb counts as 28.
                iDaysInPeriod = (endYear-startYear)*360 + (endMonth-startMonth)*30 + ((endDay!=31?endDay:30)-(startDay!=31?startDay:30));
                break;
            }
            default:
            {
                CrystalAssert.ASSERT(false);
                break;
            }
        }
    
        // #days and denominator are returned as an array
        return new double[] { iDaysInPeriod, dDaysInBasis};
    
    }
    
}
