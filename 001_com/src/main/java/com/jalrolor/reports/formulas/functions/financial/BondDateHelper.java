package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.functions.dateandtime.DateTimeHelper;

/**
 * Helper methods for bond functions -- methods for dealing with
 * dates and calculation bases.
 */
class BondDateHelper
{
  /**
   * Named flags passed to boolean parameters such as strictAfter and coupDaysBefore, so call sites
   * read by name.
   */
  public static final boolean TRUE_FLAG = true, FALSE_FLAG = false;

  public static final int DAYS_IN_YEAR_360 = 360;
  public static final int DAYS_IN_YEAR_365 = 365;
  public static final int PERCENT_SCALE = 100;
  public static final int MONTHS_PER_YEAR = 12;

  /**
   * Returns the number of months per period based on the coupon frequency.
   * @param frequency coupons per year (1, 2 or 4)
   * @return int monthsPerPeriod
   */
  public static int monthsPerPeriod(int frequency)
  {
    CrystalAssert.assertTrue(frequency == 1 || frequency == 2 || frequency == 4);
    // The months per period times the frequency always equals 12: 1 maps to 12, 2 to 6 and 4 to 3.
    return frequency == 1 ? MONTHS_PER_YEAR : (frequency == 2 ? 6 : 3);
  }

  
  /**
   * Calculates the portion of a coupon period represented
   * by the given settlement date.
   * @param settlement settlement date
   * @param maturity bond maturity
   * @param frequency coupon frequency
   * @param basis calculation basis to use
   * @param coupDaysBefore if true, the portion is measured from the settlement date to the next coupon date;
   *        otherwise from the previous coupon date to the settlement date.
   * @return a 2-element array containing the portion (when settlement is on a coupon date it is 1 if
   *         coupDaysBefore is true, 0 otherwise) and the number of coupon periods left until maturity,
   *         or null if a coupon date cannot be computed
   * @throws FormulaFunctionCallException
   */
  public static double[] getCouponInfo(DateValue settlement, DateValue maturity, int frequency, DayCountBasis basis, boolean coupDaysBefore) throws FormulaFunctionCallException
  {
    int monthsPerPeriod = monthsPerPeriod(frequency);
    // FALSE_FLAG makes couponAfter strictly after settlement, so a settlement that falls on a
    // coupon date starts a new period.
    DateValue couponAfter = findCouponDate(settlement, maturity, monthsPerPeriod, FALSE_FLAG);
    if (couponAfter == null) return null;

    int maturityYear = maturity.getYear();
    int maturityMonth = maturity.getMonth();
    int maturityDay = maturity.getDay();

    DateValue couponBefore = DateTimeHelper.addToDate("m", -monthsPerPeriod, couponAfter);
    if (couponBefore == null) return null;
    // Stepping back by months can shorten the day, so maturity's day is applied again. With
    // maturity 31 Aug, stepping back from 28 Feb gives 28 Aug, and clamping restores 31 Aug.
    couponBefore = dateWithClampedDay(maturityYear, maturityMonth, maturityDay, couponBefore);

    double portion;
    if (couponBefore.getCRDate() == settlement.getCRDate())
    {
      portion = coupDaysBefore ? 1.0 : 0.0;
    }
    else
    {
      double[] dayCountAndBasis;
      if (!coupDaysBefore)
      {
        dayCountAndBasis = daysAndBasis(couponBefore, settlement, basis);
      }
      else
      {
        dayCountAndBasis = daysAndBasis(settlement, couponAfter, basis);
      }
      int daysLeftInPeriod = (int)dayCountAndBasis[0];
      double daysInPeriodFromBasis = dayCountAndBasis[1];
      // Under actual/actual the portion is measured against this period's real length. For
      // example, 91 of 182 days gives 0.5.
      if (basis == DayCountBasis.ACTUAL_ACTUAL)
      {
        CrystalAssert.assertTrue(couponBefore != null);
        dayCountAndBasis = daysAndBasis(couponBefore, couponAfter, basis);
        int periodLength = (int)dayCountAndBasis[0];
        double daysInAPeriodGivenFrequency = dayCountAndBasis[1];
        portion = (double)daysLeftInPeriod / (double)periodLength;
      }
      else
      {
        // Other bases scale by a nominal year. For example, 90 days at 30/360 with frequency 2
        // gives 90/360*2 = 0.5.
        portion = ((double)daysLeftInPeriod / daysInPeriodFromBasis) * frequency;
      }
    }
    int couponAfterYear = couponAfter.getYear();
    int couponAfterMonth = couponAfter.getMonth();
    int couponAfterDay = couponAfter.getDay();

    // Counts coupons from couponAfter through maturity inclusive, using months only. For example,
    // Mar 2024 to Sep 2025, semiannual: (12+6)/6+1 = 4.
    int nPeriodsFromMaturity = (((maturityYear - couponAfterYear) * MONTHS_PER_YEAR) + maturityMonth - couponAfterMonth) / monthsPerPeriod + 1;
    return new double[] {
      portion, nPeriodsFromMaturity
    };
  }

  /**
   * Finds the coupon payment date after (or on) the given date.
   * @param date the date in question
   * @param maturity redemption/maturity date of bond
   * @param monthsPerPeriod months per coupon period
   * @param strictAfter if false, a coupon date equal to <code>date</code> is moved on by one period,
   *        so the returned date is strictly after <code>date</code>; if true, it may equal <code>date</code>
   * @return next coupon payment date after <code>date</code> (or on it when strictAfter is true),
   *         or null if the date cannot be computed
   * @throws FormulaFunctionCallException
   */
  public static DateValue findCouponDate(DateValue date, DateValue maturity, int monthsPerPeriod, boolean strictAfter) throws FormulaFunctionCallException
  {
    // Callers pass the result of monthsPerPeriod, not the raw frequency.
    CrystalAssert.assertTrue(monthsPerPeriod == 3 || monthsPerPeriod == 6 || monthsPerPeriod == 12);
    int dateYear = date.getYear();
    int dateMonth = date.getMonth();
    int dateDay = date.getDay();
    int maturityYear = maturity.getYear();
    int maturityMonth = maturity.getMonth();
    int maturityDay = maturity.getDay();

    // Maturity's day in date's year. A month-end maturity, or a day that does not exist in that
    // month, becomes the last day. For example, maturity 29 Feb 2024 with a date in 2025 gives 28.
    int matDay = (DateTimeUtil.getDaysInMonth(dateYear, maturityMonth) <= maturityDay
                  || maturityDay == DateTimeUtil.getDaysInMonth(maturityYear, maturityMonth) ?
                  DateTimeUtil.getDaysInMonth(dateYear, maturityMonth) :
                  maturityDay);

    DateValue couponDate = DateValue.fromYMD(dateYear, maturityMonth, matDay);
    // Integer division truncates toward zero, so a date month before maturity's month shifts
    // backward. For example, maturity Nov and date Feb, semiannual: (2-11)/6 = -1, giving May.
    int monthsToShift = (dateMonth - maturityMonth) / monthsPerPeriod;
    int adjacentCouponMonth = maturityMonth + (monthsToShift * monthsPerPeriod);
    // Advances one period if the date lies past the adjacent coupon. Two month-end days in the
    // same month count as equal, so 30 Apr is not past a coupon on 30 Apr derived from a 31st.
    if (dateMonth > adjacentCouponMonth
        || (dateMonth == adjacentCouponMonth && dateDay > maturityDay && !(DateTimeUtil.getDaysInMonth(dateYear, dateMonth) == dateDay && DateTimeUtil.getDaysInMonth(dateYear, maturityMonth) == matDay)))
    {
      monthsToShift++;
    }
    if (monthsToShift != 0)
    {
      couponDate = DateTimeHelper.addToDate("m", monthsToShift * monthsPerPeriod, couponDate);
      if (couponDate == null) return null;
      // Month arithmetic may have clipped the day, so maturity's day is applied again.
      couponDate = dateWithClampedDay(maturityYear, maturityMonth, maturityDay, couponDate);
    }
    // Only when strictAfter is false is a coupon landing exactly on the date moved on one period.
    if (!strictAfter && couponDate.getCRDate() == date.getCRDate())
    {
      couponDate = DateTimeHelper.addToDate("m", monthsPerPeriod, couponDate);
      if (couponDate == null) return null;
      couponDate = dateWithClampedDay(maturityYear, maturityMonth, maturityDay, couponDate);
    }
    return couponDate;
  }


  /**
   * Returns a date in the year and month of the reference date, with the
   * given day of month. If the given day is the last day of its own month
   * (fullApplyYear/fullApplyMonth) or does not exist in the reference month
   * (e.g. Feb 30th), the last day of the reference month is used instead.
   * @param fullApplyYear year of the date the day comes from
   * @param fullApplyMonth month of the date the day comes from
   * @param day the desired day of month
   * @param fullReferenceDate date giving the year and month of the result
   * @return the date, with day being the original day value if that's
   *         the appropriate way to refer to that day in that month;
   *         or the last day of the month otherwise.
   */
  public static DateValue dateWithClampedDay(int fullApplyYear, int fullApplyMonth, int day, DateValue fullReferenceDate)
  {
    int refYear = fullReferenceDate.getYear();
    int refMonth = fullReferenceDate.getMonth();
    int refDay = fullReferenceDate.getDay();
    CrystalAssert.assertTrue(day <= DateTimeUtil.getDaysInMonth(refYear, refMonth) || day > refDay);
    // End-of-month rule: a day that is the last of its source month maps to the last day of the
    // reference month. For example, 30 Apr applied to January gives 31 Jan, and day 31 applied to
    // Feb 2023 gives 28.
    if (DateTimeUtil.getDaysInMonth(fullApplyYear, fullApplyMonth) == day || day > DateTimeUtil.getDaysInMonth(refYear, refMonth))
    {
      day = DateTimeUtil.getDaysInMonth(refYear, refMonth);
    }
    return DateValue.fromYMD(refYear, refMonth, day);
  }

  /**
   * Returns a date in the year and month of the reference date,
   * with the day of month of the given date (see dateWithClampedDay).
   * @param date the date whose day of month is used
   * @param reference the date giving the year and month
   * @return a date in the month of <code>reference</code>, with the day of
   *         month adjusted for the day of month of <code>date</code>
   */
  public static DateValue clampToDate(DateValue date, DateValue reference)
  {
    return dateWithClampedDay(date.getYear(), date.getMonth(), date.getDay(), reference);
  }


  /**
   * Compute the days between two dates, in the sense needed here.
   * @param beginDate begin date, i.e. start of date range
   * @param endDate end date, i.e. end of date range
   * @param basis calculation basis
   * @return double[] of size 2 containing the days between beginDate and endDate
   *         and the number of days in a year as implied by the calculation basis.
   */
  public static double[] daysAndBasis(DateValue beginDate, DateValue endDate, DayCountBasis basis)
  {
    int beginYear = 0, beginMonth = 0, beginDay = 0, endYear = 0, endMonth = 0, endDay = 0;
    double daysInYear = 0.0;
    int days = 0;
    beginYear = beginDate.getYear();
    beginMonth = beginDate.getMonth();
    beginDay = beginDate.getDay();
    endYear = endDate.getYear();
    endMonth = endDate.getMonth();
    endDay = endDate.getDay();
    // Only the 30/360 bases accept an end date before the begin date, which yields a negative
    // count.
    CrystalAssert.assertTrue(basis == DayCountBasis.US_30_360 || basis == DayCountBasis.EUROPEAN_30_360 || endDate.getCRDate() >= beginDate.getCRDate());
    switch (basis.getValue())
    {
      case 0: // US 30/360
        daysInYear = DAYS_IN_YEAR_360;
        if (beginDate == endDate)
        {
          days = 0;
        }
        else
        {
          // End day 31 becomes 30 only when the begin day is 30, 31 or the last day of its month.
          // For example, 28 Feb 2023 to 31 Mar 2023 gives 30 days.
          if (endDay == 31 && (beginDay >= 30 || beginDay == DateTimeUtil.getDaysInMonth(beginYear, beginMonth)))
          {
            endDay = 30;
          }
          if (beginDay == 31 || beginDay == DateTimeUtil.getDaysInMonth(beginYear, beginMonth))
          {
            beginDay = 30;
          }
          // Every month counts as 30 days and every year as 360. For example, 15 Jan to 15 Jul
          // gives 180.
          days = ((endYear - beginYear) * DAYS_IN_YEAR_360) + ((endMonth - beginMonth) * 30) + (endDay - beginDay);
        }
        break;
      case 1: // actual/actual
        if (endYear == beginYear)
        {
          daysInYear = DateTimeUtil.isLeapYear(beginYear) ? 366 : 365;
        }
        else
        {
          // Begin's month and day moved into the end year, keeping the end-of-month rule, to test
          // whether the range is under a year.
          DateValue ldBeginDate = DateValue.fromYMD(endYear, beginMonth, (DateTimeUtil.getDaysInMonth(endYear, beginMonth) > beginDay && beginDay != DateTimeUtil.getDaysInMonth(beginYear, beginMonth)) ? beginDay : DateTimeUtil.getDaysInMonth(endYear,beginMonth));
          if (endMonth == beginMonth && endDay == beginDay && endYear < beginYear + 2)
          {
            // An exact one-year span uses its own actual length, 365 or 366.
            daysInYear = (endDate.getCRDate() - beginDate.getCRDate()) / (endYear - beginYear);
          }
          else if (ldBeginDate.getCRDate() > endDate.getCRDate() && endYear == beginYear + 1)
          {
            // Under a year across one boundary: the year counts as 365 if the range includes
            // neither year's end of February. Otherwise it takes the length of the year whose
            // February end is reached.
            if (DateValue.fromYMD(endYear, 3, 1).getCRDate() - 1 > endDate.getCRDate() && DateValue.fromYMD(endYear, 3, 1).getCRDate() < DateValue.fromYMD(endYear, beginMonth, beginDay).getCRDate())
            {
              daysInYear = DAYS_IN_YEAR_365;
            }
            else
            {
              daysInYear = DateTimeUtil.daysInYear(DateValue.fromYMD(endYear, 3, 1).getCRDate() - 1 <= endDate.getCRDate() ? endYear : beginYear);
            }
          }
          else
          {
            // Averages the calendar years touched. For example, a range spanning 2023 and 2024
            // gives (365+366)/2 = 365.5.
            daysInYear = ((double)(DateValue.fromYMD(endYear + 1, 1, 1).getCRDate() - DateValue.fromYMD(beginYear, 1, 1).getCRDate()) / (endYear - beginYear + 1));
          }
        }
        days = endDate.getCRDate() - beginDate.getCRDate();
        break;
      case 2: // actual/360
        daysInYear = DAYS_IN_YEAR_360;
        days = endDate.getCRDate() - beginDate.getCRDate();
        break;
      case 3: // actual/365
        daysInYear = DAYS_IN_YEAR_365;
        days = endDate.getCRDate() - beginDate.getCRDate();
        break;
      case 4: // European 30/360
        daysInYear = DAYS_IN_YEAR_360;
        // Turns 31 into 30 at both ends, with no February adjustment. For example, 28 Feb to 31
        // Mar gives 30+2 = 32.
        days = ((endYear - beginYear) * DAYS_IN_YEAR_360) + ((endMonth - beginMonth) * 30) + ((endDay == 31 ? 30 : endDay) - (beginDay == 31 ? 30 : beginDay));
        break;
      default:
        CrystalAssert.assertTrue(false);
        break;
    }
    return new double[] {
      days, daysInYear
    };
  }
}
