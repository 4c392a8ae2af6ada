/*
 * Provides the Duration and MDuration formula functions for a bond, each with and without a
 * day-count basis argument, through one shared provider instance. evaluate runs validate first and
 * then asks DayCountUtils.calculateCouponPeriod how much of the current coupon period lies before
 * settlement and how many coupons remain. From those two numbers it sums the discounted redemption
 * and coupon payments in closed form and weights each by its time in periods. The weighted sum
 * divided by the price, then divided by the frequency, gives years; MDuration further divides by
 * one plus the yield per period.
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

class DurationFunctions
  implements FormulaFunctionProvider
{
  /**
   * Single shared provider; the private constructor keeps getInstance as the only way to reach the
   * definitions.
   */
  private static DurationFunctions INSTANCE = new DurationFunctions();

  /**
   * Row 0 holds the five arguments without a basis; row 1 adds the basis as the sixth.
   */
  private static final FormulaFunctionArgumentDefinition[][]
      DEFINITION_ARGS = new FormulaFunctionArgumentDefinition[][]
  {
    {
      FormulaFunctionArguments.settlementDateArgument,
      FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.couponRateArgument,
      FormulaFunctionArguments.yieldArgument,
      FormulaFunctionArguments.frequencyArgument
    },
    {
      FormulaFunctionArguments.settlementDateArgument,
      FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.couponRateArgument,
      FormulaFunctionArguments.yieldArgument,
      FormulaFunctionArguments.frequencyArgument,
      FormulaFunctionArguments.basisArgument
    }
  };

  private static final String DURATION_ID = "duration";
  private static final String MDURATION_ID = "mduration";

  /**
   * Both identifiers use both argument lists, giving four definitions in all.
   */
  private static FormulaFunctionDefinition[] DEFINITIONS =
    new FormulaFunctionDefinition[]
  {
    new DurationFunction("Duration", DURATION_ID, DEFINITION_ARGS[0]),
    new DurationFunction("Duration", DURATION_ID, DEFINITION_ARGS[1]),
    new DurationFunction("MDuration", MDURATION_ID, DEFINITION_ARGS[0]),
    new DurationFunction("MDuration", MDURATION_ID, DEFINITION_ARGS[1])
  };

  private DurationFunctions()
  {
  }

  public static DurationFunctions getInstance()
  {
    return INSTANCE;
  }

  public FormulaFunctionDefinition getFunction(int index)
  {
    return DEFINITIONS[index];
  }

  public int getFunctionCount()
  {
    return DEFINITIONS.length;
  }

  private static class DurationFunction
    extends BaseFormulaFunction
  {
    public DurationFunction(String displayName, String identifier,
      FormulaFunctionArgumentDefinition[] arguments)
    {
      super(displayName, identifier, arguments);
    }

    /**
     * Checks only the argument values that are known, so a null value skips its check and the
     * number result type is still reported.
     */
    public FormulaValueType validate(FormulaValueReference[] inputRefs,
      FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Maturity must be strictly after settlement; equal dates are rejected as well.
      if ( inputRefs[0].getFormulaValue() != null && inputRefs[1].getFormulaValue() != null)
      {
        DateValue dateFrom = ((DateTimeValue) inputRefs[0].getFormulaValue()).getDateValue();
        DateValue dateTo = ((DateTimeValue) inputRefs[1].getFormulaValue()).getDateValue();
        if (dateTo.getCRDate() <= dateFrom.getCRDate())
        {
          String[] substitutions = new String[] { "maturityDate", "settlementDate" };
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
            "BadOrder", substitutions, 1);
        }
      }
      // Coupon rate and yield must not be negative. The test uses the full value from getDouble.
      if (inputRefs[2].getFormulaValue() != null
          && ((NumberValue) inputRefs[2].getFormulaValue()).getDouble() < 0)
      {
        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
           "ArgumentOutOfRange", 2);
      }
      if (inputRefs[3].getFormulaValue() != null
          && ((NumberValue) inputRefs[3].getFormulaValue()).getDouble() < 0)
      {
        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
            "ArgumentOutOfRange", 3);
      }
      // Frequency must be 1, 2 or 4, the only values DayCountUtils.monthsPerPeriod accepts.
      if (inputRefs[4].getFormulaValue() != null)
      {
        int frequency = ((NumberValue)inputRefs[4].getFormulaValue()).getInt();
        if ( frequency != 1 && frequency != 2 && frequency != 4) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
            "ArgumentOutOfRange", 4);
        }
      }
      // The basis appears only in the six-argument form and must lie in 0..4.
      if (inputRefs.length == 6 && inputRefs[5].getFormulaValue() != null)
      {
        int dayCountBasis = ((NumberValue)inputRefs[5].getFormulaValue()).getInt();
        if (dayCountBasis < 0 || dayCountBasis > 4) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
            "ArgumentOutOfRange", 5);
        }
      }
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] inputRefs,
      FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Repeats the checks so the casts below and the period arithmetic run only on valid
      // arguments.
      validate(inputRefs, environment);
      DateValue settlementDate = ((DateTimeValue) inputRefs[0].getFormulaValue()).getDateValue();
      DateValue maturityDate = ((DateTimeValue) inputRefs[1].getFormulaValue()).getDateValue();
      double couponRate = ((NumberValue) inputRefs[2].getFormulaValue()).getDouble();
      double yield = ((NumberValue) inputRefs[3].getFormulaValue()).getDouble();
      int frequency = ((NumberValue) inputRefs[4].getFormulaValue()).getInt();
      DayCountBasis basis = DayCountBasis.DEFAULT;
      if (inputRefs.length == 6)
      {
        basis = DayCountBasis.fromValue(((NumberValue)inputRefs[5].getFormulaValue()).getInt());
      }
      double yieldPerPeriod = yield / frequency;
      // Element 0 is the share of the current coupon period already elapsed at settlement; element
      // 1 is the number of coupons from settlement to maturity.
      double couponPeriod[] = DayCountUtils.calculateCouponPeriod(settlementDate,
        maturityDate, frequency, basis, DayCountUtils.DISABLED);
      double portionInFirstPeriod = couponPeriod[0];
      int nPaymentsInLastPeriod = (int)couponPeriod[1];
      // This is the share of the current period still to run before the next coupon, so coupon k
      // falls k - 1 + this value periods after settlement.
      double portionFromFirstPeriodToMaturity =
        1.0 - portionInFirstPeriod;
      double calculationForDuration;
      double calculationForFirstPeriod;
      double calculationForPeriodsPastFirst;
      double onePlusYieldTime = 1.0 + yieldPerPeriod;
      // Same value as onePlusYieldTime; it is the per-period discount factor used as the base for
      // every power below.
      double yieldTimeToFirstPeriod = onePlusYieldTime;
      // A zero yield would make 1 - 1 / yieldTimeToFirstPeriod zero and the geometric-series
      // formulas divide by zero, so plain sums are used instead.
      if (yield == 0.0)
      {
        // Undiscounted coupons: the coupon per period on a face value of 100, times the number of
        // coupons.
        calculationForDuration = DayCountUtils.PERCENT_BASE * couponRate / frequency * nPaymentsInLastPeriod;
        // Sum 1 + 2 + ... + n; for n = 4 this is 4 * 5 / 2 = 10, and the integer product is always
        // even.
        calculationForPeriodsPastFirst = nPaymentsInLastPeriod * (1 + nPaymentsInLastPeriod) / 2;
      }
      else
      {
        // Present value of all coupons: a geometric series over k = 1..n of the discount factor to
        // the power -k, shifted by the elapsed share so each coupon is discounted over k - 1 +
        // remaining periods.
        calculationForDuration = DayCountUtils.PERCENT_BASE * couponRate / frequency
          * Math.pow(yieldTimeToFirstPeriod, 1.0 - portionFromFirstPeriodToMaturity)
          * ( ( 1 - Math.pow(1 / yieldTimeToFirstPeriod, nPaymentsInLastPeriod + 1) )
              / (1 - 1 / yieldTimeToFirstPeriod) - 1 );
        // Closed form of the sum over k = 1..n of k times the discount factor to the power -k; for
        // n = 1 it reduces to 1 / yieldTimeToFirstPeriod.
        calculationForPeriodsPastFirst =
          (nPaymentsInLastPeriod + 1) / Math.pow(yieldTimeToFirstPeriod, nPaymentsInLastPeriod + 1) /
          (1 / yieldTimeToFirstPeriod - 1) + (1 - Math.pow(1/yieldTimeToFirstPeriod, nPaymentsInLastPeriod + 1)) /
          Math.pow(1 - 1 / yieldTimeToFirstPeriod, 2.0) / yieldTimeToFirstPeriod;
      }
      // Present value of the redemption of 100, discounted over the n - 1 + remaining periods
      // until maturity.
      calculationForFirstPeriod = DayCountUtils.PERCENT_BASE / Math.pow(yieldTimeToFirstPeriod,
        nPaymentsInLastPeriod - 1 + portionFromFirstPeriodToMaturity);
      // Time-weighted sum: the redemption times its time, plus each coupon times its time, split
      // as k * PV plus (remaining - 1) * PV. Zero-yield example with frequency 1, coupon rate
      // 0.05, n = 2, remaining 1: 100 * 2 + 10 * 0 + 5 * 1 * 3 = 215.
      double nominator =  calculationForFirstPeriod * (portionFromFirstPeriodToMaturity + nPaymentsInLastPeriod - 1)
        + calculationForDuration * (portionFromFirstPeriodToMaturity - 1)
        + DayCountUtils.PERCENT_BASE * couponRate / frequency * Math.pow(yieldTimeToFirstPeriod,
          1.0 - portionFromFirstPeriodToMaturity) * calculationForPeriodsPastFirst;
      // Price of the bond, the sum of all discounted cash flows; in the example above 100 + 10 =
      // 110, so the duration is 215 / 110 / 1, about 1.95 years.
      double denominator = calculationForFirstPeriod + calculationForDuration;
      double duration = nominator / denominator / frequency;  // convert periods to years
      if (getIdentifier() == DURATION_ID)
      {
        return NumberValue.fromDouble(duration);
      }
      else
      {
        Assertions.check(getIdentifier() == MDURATION_ID);
        // Modified duration divides by one plus the yield per period, not by one plus the annual
        // yield.
        double mduration = duration / onePlusYieldTime;
        return NumberValue.fromDouble(mduration);
      }
    }
  }
}
