/*
 * Provides the coupon schedule functions CoupDayBS, CoupDays, CoupDaysNC and CoupNum as formula
 * function definitions, all handed out through one shared provider instance. Every definition is a
 * CouponFunction that differs only in identifier and argument list. evaluate runs validate first,
 * then asks DayCountUtils for the next coupon date after settlement on a schedule aligned to the
 * maturity date. It steps one period back to get the previous coupon date and then picks the
 * result by identifier.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.datetime.DateTimeAdjuster;

class CouponFunctions
  implements FormulaFunctionProvider
{
  /**
   * Single shared provider; the private constructor keeps getInstance as the only way to reach the
   * definitions.
   */
  private static CouponFunctions INSTANCE = new CouponFunctions();

  /**
   * Row 0 is the three-argument form (settlement, maturity, frequency); row 1 adds the day-count
   * basis as a fourth argument.
   */
  private static final FormulaFunctionArgumentDefinition[][] DEFINITION_ARGS = {
    {
      FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.frequencyArgument
    },
    {
      FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.frequencyArgument, FormulaFunctionArguments.basisArgument
    },
  };

  private static final String COUPDAYBS_ID  = "coupdaybs";
  private static final String COUPDAYS_ID   = "coupdays";
  private static final String COUPDAYSNC_ID = "coupdaysnc";
  private static final String COUPNUM_ID    = "coupnum";

  /**
   * Each function is registered once per argument list, except CoupNum, which has only the
   * three-argument form because its result never reads the basis.
   */
  private static FormulaFunctionDefinition[] DEFINITIONS = {
     new CouponFunction("CoupDayBS",  COUPDAYBS_ID, DEFINITION_ARGS[0]),
     new CouponFunction("CoupDayBS",  COUPDAYBS_ID, DEFINITION_ARGS[1]),
     new CouponFunction("CoupDays",   COUPDAYS_ID, DEFINITION_ARGS[0]),
     new CouponFunction("CoupDays",   COUPDAYS_ID, DEFINITION_ARGS[1]),
     new CouponFunction("CoupDaysNC", COUPDAYSNC_ID, DEFINITION_ARGS[0]),
     new CouponFunction("CoupDaysNC", COUPDAYSNC_ID, DEFINITION_ARGS[1]),
     new CouponFunction("CoupNum",    COUPNUM_ID, DEFINITION_ARGS[0])
    };

 private CouponFunctions()
  {
  }

  public static CouponFunctions getInstance()
  {
    return INSTANCE;
  }

  /**
   * Valid indexes run from 0 to getFunctionCount() - 1; any other index makes the array access
   * throw.
   */
  public FormulaFunctionDefinition getFunction(int index)
  {
    return DEFINITIONS[index];
  }

  public int getFunctionCount()
  {
    return DEFINITIONS.length;
  }

  private static class CouponFunction
    extends BaseFormulaFunction
  {
    public CouponFunction(String displayName, String identifier,
      FormulaFunctionArgumentDefinition[] arguments)
    {
      super(displayName, identifier, arguments);
    }

    /**
     * Checks only arguments whose values are known; a null value skips that check, so the call can
     * still report the number result type.
     */
    public FormulaValueType validate(FormulaValueReference[] inputRefs,
      FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Settlement must be strictly before maturity; equal dates also fail with BadOrder, which
      // reports argument index 1.
      if (inputRefs[0].getFormulaValue() != null && inputRefs[1].getFormulaValue() != null)
      {
        DateValue dateFrom = ((DateTimeValue) inputRefs[0].getFormulaValue()).getDateValue();
        DateValue dateTo = ((DateTimeValue) inputRefs[1].getFormulaValue()).getDateValue();
        if (dateFrom.getCRDate() >= dateTo.getCRDate())
        {
          String[] substitutions = new String[] { "maturityDate", "settlementDate" };
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
           "BadOrder", substitutions, 1);
        }
      }
      // Only 1, 2 and 4 payments per year are accepted, matching the three period lengths that
      // DayCountUtils.monthsPerPeriod supports.
      if (inputRefs[2].getFormulaValue() != null)
      {
        int frequency = ((NumberValue)inputRefs[2].getFormulaValue()).getInt();
        if ( frequency != 1 && frequency != 2 && frequency !=4)
        {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
           "ArgumentOutOfRange", 2);
        }
      }
      // The basis exists only in the four-argument form and must lie in 0..4, the cases handled by
      // DayCountUtils.dayCount.
      if (inputRefs.length == 4)
      {
        if (inputRefs[3].getFormulaValue() != null)
        {
          int dayCountBasis = ((NumberValue) inputRefs[3].getFormulaValue()).getInt();
          if (dayCountBasis < 0 || dayCountBasis > 4 ) {
             throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
               "ArgumentOutOfRange", 3);
          }
        }
      }
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] inputRefs,
      FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Runs the same checks again, so the casts and DayCountUtils assertions below only see
      // ordered dates and valid frequency and basis.
      validate(inputRefs, environment);
      DateValue settlementDate = ((DateTimeValue) inputRefs[0].getFormulaValue()).getDateValue();
      DateValue maturityDate = ((DateTimeValue) inputRefs[1].getFormulaValue()).getDateValue();
      int frequency = ((NumberValue) inputRefs[2].getFormulaValue()).getInt();
      DayCountBasis basis = DayCountBasis.DEFAULT;
      if (inputRefs.length == 4)
      {
        basis = DayCountBasis.fromValue(((NumberValue)inputRefs[3].getFormulaValue()).getInt());
      }
      // Frequency 1, 2 or 4 gives 12, 6 or 3 months.
      int nrOfMonthsBetweenCoupons = DayCountUtils.monthsPerPeriod(frequency);
      // With DISABLED, a coupon date that falls on the settlement date moves on one period, so
      // this is the next coupon date strictly after settlement.
      DateValue couponDate =
        DayCountUtils.couponDate(settlementDate, maturityDate, nrOfMonthsBetweenCoupons,
          DayCountUtils.DISABLED);
      // A date that cannot be built makes the whole function return null instead of a number.
      if (couponDate == null)
        return null;
      DateValue beforeCouponDate =
        DateTimeAdjuster.addToDate("m", -nrOfMonthsBetweenCoupons, couponDate);
      // Clamps the previous coupon date to the maturity day, or to the end of its month when that
      // day does not fit or maturity is a month end.
      beforeCouponDate =
        DayCountUtils.alignDay(maturityDate, beforeCouponDate);
      if (getIdentifier() == COUPDAYS_ID)
      {
        double[] dayCount = DayCountUtils.dayCount(beforeCouponDate, couponDate, basis);
        double nrOfDays;
        if (basis == DayCountBasis.ACTUAL)
        {
          nrOfDays = dayCount[0];
        }
        else
        {
          // Non-actual bases divide the basis year by the frequency: with frequency 2 this gives
          // 360/2 = 180, or 365/2 = 182.5 when dayCount reports 365.
          nrOfDays = dayCount[1]/frequency;
        }
        NumberValue retVal = NumberValue.fromDouble(nrOfDays);
        return retVal;
      }
      // Days from settlement to the next coupon date.
      if (getIdentifier() == COUPDAYSNC_ID)
      {
        double nrOfDays;
        if (basis == DayCountBasis.DEFAULT)
        {
          double[] dayCount = DayCountUtils.dayCount(beforeCouponDate, settlementDate, basis);
          // Under the default basis this is the period length minus the days already counted.
          // Example: frequency 2, previous coupon 2024-09-30 and settlement 2024-11-15 give 180 -
          // ((11 - 9) * 30 + 15 - 30) = 180 - 45 = 135.
          nrOfDays = DayCountUtils.DAYS_IN_360/frequency-dayCount[0];
        }
        else
        {
          double dayCount[] = DayCountUtils.dayCount(settlementDate, couponDate, basis);
          nrOfDays = dayCount[0];
        }
        NumberValue retval = NumberValue.fromDouble(nrOfDays);
        return retval;
      }
      // Days from the previous coupon date to settlement, counted by the chosen basis.
      if (getIdentifier() == COUPDAYBS_ID)
      {
        double[] dayCount = DayCountUtils.dayCount(beforeCouponDate, settlementDate, basis);
        return NumberValue.fromDouble(dayCount[0]);
      }
      // Counts the remaining coupons from the month difference between the next coupon date and
      // maturity; day fields do not enter the count.
      if (getIdentifier() == COUPNUM_ID)
      {
        int couponYear  = couponDate.getYear();
        int couponMonth = couponDate.getMonth();
        int couponDay   = couponDate.getDay();
        int settYear = maturityDate.getYear();
        int settMonth = maturityDate.getMonth();
        int settDay = maturityDate.getDay();
        // Example: next coupon 2024-09-30, maturity 2025-03-31, 6-month period: (2025 - 2024) * 12
        // + 3 - 9 = 6, 6 / 6 = 1, plus 1 for the next coupon itself gives 2.
        int numberOfCoupons =
          (settYear - couponYear)*DayCountUtils.MONTHS_PER_YEAR + settMonth - couponMonth;
        numberOfCoupons /= nrOfMonthsBetweenCoupons;
        numberOfCoupons++;
        return NumberValue.fromDouble(numberOfCoupons);
      }
      // Reached only if the identifier matches none of the four constants.
      Assertions.check(false);
      return NumberValue.fromDouble(0.0);
    }
  }
}
