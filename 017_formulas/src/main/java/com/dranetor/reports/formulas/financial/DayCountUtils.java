package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.datetime.DateTimeAdjuster;

/**
 * Static helpers shared by the bond formula functions. They build coupon schedules anchored to a
 * reference date and count days under the five day-count bases.
 */
class DayCountUtils
{
  public static final boolean ENABLED = true;
  public static final boolean DISABLED = false;

  public static final int DAYS_IN_360 = 360;
  public static final int DAYS_IN_365 = 365;

  public static final int PERCENT_BASE = 100;
  public static final int MONTHS_PER_YEAR = 12;

  /**
   * Return the number of months between coupon dates for a particular frequency.
   * Assert that the frequency is a valid one.
   * 
   * @param frequency
   * @return the number of months between coupon dates for a particular frequency.
   */
  public static int monthsPerPeriod(int frequency)
  {
    // Frequency 1, 2 and 4 map to 12, 6 and 3 months. Any frequency other than 1 or 2 reaches the
    // final return of 3.
    Assertions.check(frequency == 1 || frequency == 2 || frequency == 4);
    if (frequency == 1)
      return 12;
    if (frequency == 2)
      return 6;
    return 3;
  }

  /**
   * Return an array of two elements: the portion of the coupon period belonging to the payoff date,
   * and the number of coupon payments from the payoff date until the reference coupon date.
   * <p>
   * If the payoff date occurs on a coupon date, the portion will be zero, unless the last parameter indicates that the
   * portion of the coupon period before the coupon date should be calculated, in which case the portion will be 1.0.
   * 
   * @param payOffDate
   *          the payoff date for a bond
   * @param couponDate
   *          the reference coupon date that the coupon periods are aligned to
   * @param frequency
   *          the frequency
   * @param basis
   *          the basis for the day count
   * @param inclusive
   *          Whether the portion of a coupon period to return should include or exclude the particular day. If true,
   *          then the value returned should be the portion of the coupon period until and including the day.
   */
  public static double[] calculateCouponPeriod(DateValue payOffDate, DateValue couponDate, int frequency,
    DayCountBasis basis, boolean inclusive)
    throws FormulaFunctionCallException
  {
    int monthsPerPeriod = monthsPerPeriod(frequency);
    // The numbers of months adjusted for end-of-month days (see couponDate for details)
    DateValue previousPeriod = couponDate(payOffDate, couponDate, monthsPerPeriod, false);
    // With inclusive false, previousPeriod is the first coupon date strictly after payOffDate. A
    // payoff on a coupon date therefore counts into the following period. A null from the date
    // arithmetic is passed on to the caller.
    if (previousPeriod == null)
    {
      return null;
    }
    // The reference date's day rule is used to re-clamp dates shifted by whole months.
    int settlementYear = couponDate.getYear();
    int settlementMonth = couponDate.getMonth();
    int settlementDay = couponDate.getDay();
    // One period back from the next coupon is the coupon date on or before the payoff. For
    // example, with payoff 2020-05-10, reference 2025-12-31 and semiannual coupons, the next
    // coupon is 2020-06-30. The one before is re-clamped to the month end, 2019-12-31.
    DateValue beforePayOffCouponDate = DateTimeAdjuster.addToDate("m", -monthsPerPeriod, previousPeriod);
    if (beforePayOffCouponDate == null)
    {
      return null;
    }
    // Clamp to the day of the reference coupon date
    beforePayOffCouponDate =
      makeDateClamped(settlementYear, settlementMonth, settlementDay, beforePayOffCouponDate);
    double portion;
    if (beforePayOffCouponDate.getCRDate() == payOffDate.getCRDate())
    {
      portion = inclusive ? 1.0 : 0.0;
    }
    else
    {
      double dayCount[]; // An array of two values: [0] is # days in period, [1] is # days in year
      // The exclusive case counts the elapsed part of the period, from the previous coupon to the
      // payoff. The inclusive case counts the remaining part, from the payoff to the next coupon.
      if (!inclusive)
      {
        dayCount = dayCount(beforePayOffCouponDate, payOffDate, basis);
      }
      else
      {
        dayCount = dayCount(payOffDate, previousPeriod, basis);
      }
      int periodDays = (int)dayCount[0];
      double yearDays = dayCount[1];
      // ACTUAL divides by the real length of this coupon period. The other bases divide by a fixed
      // period of yearDays / frequency, for example 360 / 2 = 180.
      if (basis == DayCountBasis.ACTUAL) {
        Assertions.check(beforePayOffCouponDate != null);
        dayCount = dayCount(beforePayOffCouponDate, previousPeriod, basis);
        int couponDays = (int)dayCount[0];
        double couponYearDays = dayCount[1];
        portion = ((double)periodDays) / couponDays;
      } else {
        // In the example above on 30/360 US, the count from 2019-12-31 to 2020-05-10 is 130 days,
        // so the portion is 130 / 360 * 2 = 0.722.
        portion = periodDays/yearDays*frequency;
      }
    }
    int settDayCouponYear = previousPeriod.getYear();
    int settDayCouponMonth = previousPeriod.getMonth();
    int settDayCouponDay = previousPeriod.getDay();
    // These are whole months from the next coupon to the reference date, divided by the period and
    // plus one for the next coupon itself. For example, from 2020-06 to 2025-12 is 66 months; 66 /
    // 6 = 11, + 1 = 12. Integer division drops any part period.
    int numberOfCoupons =
        (couponDate.getYear() - settDayCouponYear)*MONTHS_PER_YEAR
        + couponDate.getMonth() - settDayCouponMonth;
    numberOfCoupons /= monthsPerPeriod;
    numberOfCoupons++;
    return new double[] { portion, numberOfCoupons };
  }

  /**
   * Return the first coupon date, in periods of numCoupons months aligned to refDate, that falls on or after the
   * target date. If inclusive = false and that coupon date equals the target date, the following coupon date is
   * returned instead.
   * <p>
   * The day of the month is kept as close to the day of refDate as the month allows, and an end-of-month refDate
   * stays at the end of the month.
   * 
   * @param targetDate
   * @param refDate
   * @param numCoupons
   * @param inclusive
   */
  public static DateValue couponDate(DateValue targetDate, DateValue refDate, int numCoupons, boolean inclusive)
    throws FormulaFunctionCallException
  {
    Assertions.check(numCoupons == 3 || numCoupons == 6 || numCoupons == 12);
    int targetYear = targetDate.getYear();
    int targetMonth = targetDate.getMonth();
    int targetDay = targetDate.getDay();
    int refDateYear = refDate.getYear();
    int refDateMonth = refDate.getMonth();
    int refDateDay = refDate.getDay();
    int couponDay;
    // The reference day is kept only if it is shorter than that month in the target year and is
    // not a month end itself. Otherwise the month end is used, so a 2021-02-28 reference gives day
    // 29 in 2024.
    if (DateUtils.getDaysInMonth(targetYear, refDateMonth) > refDateDay
        && refDateDay != DateUtils.getDaysInMonth(refDateYear, refDateMonth))
    {
      couponDay = refDateDay;
    }
    else
    {
      // The easy part: what is the day of the month for coupons of this period
      couponDay = DateUtils.getDaysInMonth(targetYear, refDateMonth);
    }
    DateValue couponDate = DateValue.fromYMD(targetYear, refDateMonth, couponDay);
    // The harder part: how far in the future or the past is this coupon date?
    int numBack = (targetMonth - refDateMonth) / numCoupons;
    int couponMonth = refDateMonth + numBack * numCoupons;
    // Move one period on when the coupon date found so far lies before the target date,
    // unless both are the last days of their months.
    if (targetMonth > couponMonth
        || (targetMonth == couponMonth && targetDay > refDateDay
            && (DateUtils.getDaysInMonth(targetYear, targetMonth) != targetDay
                || DateUtils.getDaysInMonth(targetYear, refDateMonth) != couponDay)))
    {
      numBack++;
    }
    if (numBack != 0)
    {
      couponDate = DateTimeAdjuster.addToDate("m", numBack * numCoupons, couponDate);
      // Clamp the day again to the day of the ref date.
      if (couponDate == null)
      {
        return null;
      }
      // Month arithmetic can shorten the day, for example the 31st landing on the 30th.
      // Re-clamping restores the reference day or the month end.
      couponDate = makeDateClamped(refDateYear, refDateMonth, refDateDay, couponDate);
    }
    // If we aren't counting an inclusive coupon period, a coupon date on the
    // target date moves on to the next coupon date.
    if (!inclusive
        && couponDate.getCRDate() == targetDate.getCRDate())
    {
      couponDate = DateTimeAdjuster.addToDate("m", numCoupons, couponDate);
      if (couponDate == null)
      {
        return null;
      }
      couponDate = makeDateClamped(refDateYear, refDateMonth, refDateDay, couponDate);
    }
    return couponDate;
  }

  /**
   * Return a date in the year and month of refDate. The desired day of the month is used if it fits into that month
   * and is not the last day of the desired month; otherwise the last day of the month of refDate is used.
   * 
   * @param desiredYear
   * @param desiredMonth
   * @param desiredDayOfMonth
   * @param refDate
   */
  public static DateValue
    makeDateClamped(int desiredYear, int desiredMonth, int desiredDayOfMonth, DateValue refDate)
  {
    // Only the year and month of refDate are used; its day is replaced.
    int refDateYear = refDate.getYear();
    int refDateMonth = refDate.getMonth();
    int refDateMonthDay = refDate.getDay();
    Assertions.check(desiredDayOfMonth <= DateUtils.getDaysInMonth(refDateYear, refDateMonth)
      || desiredDayOfMonth > refDateMonthDay);
    int validDayOfDesiredMonth;
    // A desired day that is the last day of its own month always maps to the month end. So
    // 2021-02-28 applied to an April date gives April 30, and month-end schedules stay at month
    // ends.
    if (DateUtils.getDaysInMonth(desiredYear, desiredMonth) != desiredDayOfMonth
      && desiredDayOfMonth <= DateUtils.getDaysInMonth(refDateYear, refDateMonth))
    {
      validDayOfDesiredMonth = desiredDayOfMonth;
    }
    else
    {
      validDayOfDesiredMonth = DateUtils.getDaysInMonth(refDateYear, refDateMonth);
    }
    refDate = DateValue.fromYMD(refDateYear, refDateMonth, validDayOfDesiredMonth);
    return refDate;
  }

  /**
   * Return date clamped to the day of correctDate, see makeDateClamped.
   * 
   * @param correctDate
   * @param date
   */
  public static DateValue alignDay(DateValue correctDate, DateValue date)
  {
    // correctDate supplies the day rule; date supplies the year and month.
    return makeDateClamped(correctDate.getYear(), correctDate.getMonth(), correctDate.getDay(), date);
  }

  /**
   * Return an array of two numbers, the number of days between the two days and the number of days in the year that
   * these days are in, based on the day count rule.
   * 
   * @param startDate
   *          Starting date
   * @param endDate
   *          Ending date
   * @param basis
   *          The basis to use when counting days
   * @return the number of days between the two days and the number of days in the year
   */
  public static double[] dayCount(DateValue startDate, DateValue endDate, DayCountBasis basis)
  {
    int days=0;
    double nDaysInYear = 0;

    int startYear = startDate.getYear();
    int startMonth = startDate.getMonth();
    int startDay = startDate.getDay();

    int endYear = endDate.getYear();
    int endMonth = endDate.getMonth();
    int endDay = endDate.getDay();
    // Only the two 30/360 bases accept an end date before the start. Their counts then come out
    // negative.
    Assertions.check(basis == DayCountBasis.DEFAULT
      || basis == DayCountBasis.BASIS_4
      || endDate.getCRDate() >= startDate.getCRDate());

    switch (basis.getValue())
    {
      case 0: // 30/360 with end-of-month adjustment
        nDaysInYear = DAYS_IN_360;
        if (startDate == endDate)
        {
          days = 0;
        }
        else
        {
          // The 31st is counted as the 30th at the end only when the start is the 30th, the 31st
          // or its month's last day. For example, 2021-02-28 to 2021-03-31 gives 30 + 30 - 30 = 30
          // days.
          if (endDay == 31 && (startDay >= 30 || startDay == DateUtils.getDaysInMonth(startYear, startMonth)))
          {
            endDay = 30;
          }
          if (startDay == 31 || startDay == DateUtils.getDaysInMonth(startYear, startMonth))
          {
            startDay = 30;
          }
          days = (endYear - startYear)*360+(endMonth - startMonth)*30+
            endDay - startDay;
        }
        break;
      case 1: // actual days over actual days in year
        // A single calendar year uses its own length, 365 or 366.
        if (endYear == startYear)
        {
          nDaysInYear = DateUtils.isLeapYear(startYear) ? 366 : 365;
        }
        else
        {
          // This is the anniversary of the start date in endYear, with the same month-end clamping
          // as couponDate.
          DateValue endDateCurrentYear =
            DateValue.fromYMD(endYear,
              startMonth,
              DateUtils.getDaysInMonth(endYear, startMonth) > startDay &&
              startDay != DateUtils.getDaysInMonth(startYear, startMonth) ? startDay :
              DateUtils.getDaysInMonth(endYear, startMonth));
          // Here endYear is exactly startYear + 1, so this is the actual length of that one year.
          // For example, 2023-03-01 to 2024-03-01 gives 366.
          if (endMonth == startMonth && endDay == startDay
            && endYear < startYear + 2)
          {
            double avenDaysPerYear = (endDate.getCRDate() - startDate.getCRDate())/(endYear-startYear);
            nDaysInYear = avenDaysPerYear;
          }
          else if (endDateCurrentYear.getCRDate() > endDate.getCRDate()
            && endYear == startYear + 1)
          {
            // Last day of February is one day before March 1. For example, from 2023-06-15 to
            // 2024-03-10, February 2024 ends before the end date, so the year has 366 days.
            if (DateValue.fromYMD(endYear, 3, 1).getCRDate() - 1
              > endDate.getCRDate()
              && DateValue.fromYMD(endYear, 3, 1).getCRDate() <
              DateValue.fromYMD(endYear, startMonth, startDay).getCRDate())
            {
              nDaysInYear = 365;
            }
            else
            {
              // Check if Feb 29 is before endDate.
              // If it is, then we have the endYear;
              // If not, we have the startYear.
              nDaysInYear =DateUtils.getDaysInYear(DateValue.fromYMD(endYear, 3, 1).getCRDate() - 1
                <= endDate.getCRDate() ? endYear : startYear);
            }
          }
          else
          {
            //Compute the average days/year.
            DateValue endDate2 = DateValue.fromYMD(endYear+1, 1, 1);
            // This averages whole calendar years. For example, 2019-06-01 to 2021-02-01 covers
            // 2019 to 2021: 1096 / 3 = 365.33.
            DateValue startDate2 =DateValue.fromYMD(startYear, 1, 1);
            nDaysInYear=(double)(endDate2.getCRDate() - startDate2.getCRDate())/
              (endYear - startYear+1);
          }
        }
        // getCRDate values are day numbers, so their difference is the actual day count.
        days = endDate.getCRDate() - startDate.getCRDate();
        break;
      case 2: // actual days over 360
        nDaysInYear = DAYS_IN_360;
        days = endDate.getCRDate() - startDate.getCRDate();
        break;
      case 3: // actual days over 365
        nDaysInYear = DAYS_IN_365;
        days = endDate.getCRDate() - startDate.getCRDate();
        break;
      // Unlike case 0, there is no month-end rule. From 2021-02-28 to 2021-03-31 this gives 30 +
      // 30 - 28 = 32 days.
      case 4: // 30/360 treating the 31st as the 30th
        nDaysInYear = DAYS_IN_360;
        days = (endYear - startYear)*360+
          (endMonth - startMonth)*30+
          (endDay == 31 ? 30 : endDay ) - (startDay == 31 ? 30 : startDay);
        break;
      default:
        Assertions.check(false);
    }
    double[] retVal = new double[2];
    retVal[0] = (double)days;
    retVal[1] = nDaysInYear;
    return retVal;
  }
}
