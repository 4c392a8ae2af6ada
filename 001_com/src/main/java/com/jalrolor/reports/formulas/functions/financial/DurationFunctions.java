/*
 * Computes bond Duration and MDuration as spreadsheet-style formula functions, published through a
 * single factory instance as four definitions, each name with and without a trailing basis
 * argument. One shared DurationFunction class checks the arguments, then asks
 * BondDateHelper.getCouponInfo for the elapsed fraction of the current coupon period and the
 * number of coupons left. It turns those into closed-form geometric sums for the present value of
 * the cash flows and their time weights. MDuration is the same figure divided by one plus the
 * yield per period.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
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

/**
 * Functions for calculating various durations for bonds.
 * Currently includes Duration and MDuration.
 */
class DurationFunctions implements FormulaFunctionFactory
{

  /**
   * Created when the class is initialised; with the private constructor, getInstance always
   * returns this one object.
   */
  private static DurationFunctions INSTANCE = new DurationFunctions();

  private DurationFunctions()
  {
  }


  public static DurationFunctions getInstance()
  {
    return INSTANCE;
  }

  /**
   * The second list only appends basis, so validate and evaluate detect it by checking for six
   * arguments.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
    {
      CommonArguments.settlementDate,
      CommonArguments.maturityDate,
      CommonArguments.couponRate,
      CommonArguments.yield,
      CommonArguments.frequency
    },
    {
      CommonArguments.settlementDate,
      CommonArguments.maturityDate,
      CommonArguments.couponRate,
      CommonArguments.yield,
      CommonArguments.frequency,
      CommonArguments.basis
    }
  };

  private static final String DURATION_NAME = "duration";
  private static final String MDURATION_NAME = "mduration";

  /**
   * Each name is listed once per argument list, so a call with five or six arguments finds a
   * matching definition.
   */
  private static FormulaFunctionDefinition[] functionDefinitions = {
    new DurationFunction("Duration", DURATION_NAME, argumentSets[0]),
    new DurationFunction("Duration", DURATION_NAME, argumentSets[1]),
    new DurationFunction("MDuration", MDURATION_NAME, argumentSets[0]),
    new DurationFunction("MDuration", MDURATION_NAME, argumentSets[1])
  };


  /**
   * Retrieve a FormulaFunctionDefinition.
   *
   * @param index Index of the FormulaFunctionDefinition to return.
   * @return FormulaFunctionDefinition to retrieve.
   */
  @Override
  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    // The index is not range-checked; anything outside 0..3 throws ArrayIndexOutOfBoundsException.
    return functionDefinitions[index];
  }


  /**
   * Returns how many FormulaFunctionDefinitions are published by the FormulaFunctionFactory.
   *
   * @return Number of FormulaFunctionDefinitions in the FormulaFunctionFactory.
   */
  @Override
  public int getNFunctionInstances()
  {
    return functionDefinitions.length;
  }



  private static class DurationFunction extends FormulaFunctionBase
  {

    public DurationFunction(String a_functionName, String a_identifier, FormulaFunctionArgumentDefinition[] a_arguments)
    {
      super(a_functionName, a_identifier, a_arguments);
    }



    /**
     * Each check runs only when that argument's value is already known (non-null), so unknown
     * arguments pass; the last constructor argument of each exception is the zero-based position
     * of the offending argument.
     */
    @Override
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment a_context) throws FormulaFunctionCallException
    {
      if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null)
      {
        DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
        DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
        // Equal dates are rejected too, so at least one coupon date lies after settlement.
        if (maturityDate.getCRDate() <= settlementDate.getCRDate())
        {
          String [] substitutions = {"maturityDate", "settlementDate"};
          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", substitutions, 1);
        }
      }
      // Zero is allowed for coupon rate and for yield; evaluate handles a zero yield separately.
      if (arguments[2].getFormulaValue() != null && ((NumberValue)arguments[2].getFormulaValue()).getDouble() < 0)
      {
        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
      }
      if (arguments[3].getFormulaValue() != null && ((NumberValue)arguments[3].getFormulaValue()).getDouble() < 0)
      {
        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
      }
      if (arguments[4].getFormulaValue() != null)
      {
        int frequency = ((NumberValue)arguments[4].getFormulaValue()).getInt();
        if (frequency != 1 && frequency != 2 && frequency != 4)
        {
          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
        }
      }
      // 0 to 4 are the values handled by the switch in BondDateHelper.daysAndBasis.
      if (arguments.length == 6)
      {
        if (arguments[5].getFormulaValue() != null)
        {
          int basis = ((NumberValue)arguments[5].getFormulaValue()).getInt();
          if (basis < 0 || basis > 4)
          {
            throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 5);
          }
        }
      }
      return FormulaValueType.number;
    }



    /**
     * Evaluates the Duration or MDuration function.
     * When implementing Evaluate, each function argument expected by the function is retrieved (and optionally validated), and then computation happens.
     *
     * @param arguments Arguments of function.
     * @param environment Formula environment.
     * @return FormulaValue This is the result of the evaluation.
     * @exception FormulaFunctionCallException Thrown if evaluation fails.
     */
    @Override
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      // The order of the arguments is:
      // settlementDate, maturityDate, coupon, yield, frequency, basis (optional).
      // The order of these is the same as seen in the FormulaFunctionArgumentDefinition array (the third
      // argument of the FormulaFunctionBase instances).

      this.validate(arguments, environment);
      DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
      DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
      double couponRate = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
      double yield = ((NumberValue)arguments[3].getFormulaValue()).getDouble();
      int frequency = ((NumberValue)arguments[4].getFormulaValue()).getInt();
      // With five arguments the day count defaults to US 30/360.
      DayCountBasis basis = DayCountBasis.US_30_360;
      if (arguments.length == 6)
      {
        basis = DayCountBasis.fromValue(((NumberValue)arguments[5].getFormulaValue()).getInt());
      }

      double yieldPerPeriod = yield / (double)frequency;
      // With FALSE_FLAG, element 0 is the fraction of the current coupon period already elapsed at
      // settlement, and element 1 is the count of coupons from the next one through maturity.
      double[] couponInfoData = BondDateHelper.getCouponInfo(settlementDate, maturityDate, frequency, basis, BondDateHelper.FALSE_FLAG);
      double Q = couponInfoData[0];
      int N = (int)couponInfoData[1];
      // j is the fraction of a period still to run before the next coupon, so coupon k falls k-1+j
      // periods after settlement; for Q = 0.25, j = 0.75.
      double j = 1.0 - Q;
      double i = 1.0 + yieldPerPeriod;
      double a;
      double b;
      // At zero yield i is 1, so the geometric formulas below would divide by zero; the sums are
      // taken directly instead. For N = 4, b = 1+2+3+4 = 10, and N*(N+1) is always even, so the
      // integer division is exact.
      if (yield == 0.0)
      {
        a = (100.0 * couponRate / frequency) * N;
        b = N * (N + 1) / 2;
      }
      else
      {
        // With v = 1/i, this equals the coupon times the sum of v^(k-1+j) for k = 1..N, which is
        // the present value at settlement of the N remaining coupons.
        a = (100.0 * couponRate / frequency) * Math.pow(i, 1.0 - j) * (((1.0 - Math.pow((1.0 / i), N + 1)) / (1.0 - (1.0 / i)) - 1.0));
        // Closed form of the sum of k*v^k for k = 1..N; multiplied below by the coupon and
        // i^(1-j), it weights each discounted coupon by its period number.
        b = ((N + 1) / Math.pow(i, N + 1)) / (1.0 / i - 1.0) + ((1.0 - Math.pow((1.0 / i), N + 1)) / Math.pow((1.0 - (1.0 / i)), 2.0)) / i;
      }
      // Present value of the 100 redemption paid with the last coupon, N-1+j periods away.
      double p = 100.0 / Math.pow(i, (N - 1 + j));
      // Numerator sums time in periods times present value for every cash flow; p + a is the total
      // present value, and dividing by frequency converts periods to years.
      double dur = (p * (j + N - 1.0) + a * (j - 1.0) + ((100.0 * couponRate / frequency) * Math.pow(i, (1.0 - j)) * b)) / (p + a) / frequency;
      if (getIdentifier() == DURATION_NAME)
      {
        return NumberValue.fromDouble(dur);
      }
      else
      {
        // MDuration divides the duration by (1 + yield / frequency)
        CrystalAssert.assertTrue(getIdentifier() == MDURATION_NAME);
        // i is 1 + yield/frequency, so this gives the modified duration.
        return NumberValue.fromDouble(dur / i);
      }
    }
  }
}
