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
import com.jalrolor.reports.formulas.functions.dateandtime.DateTimeHelper;

/**
 * Functions for coupon related details in bonds.
 * Currently includes CoupDayBs, CoupDays, CoupDaysNC and CoupNum.
 */
class CouponFunctions implements FormulaFunctionFactory
{

  /**
   * Single shared factory; the constructor is private.
   */
  private static CouponFunctions INSTANCE = new CouponFunctions();

  private CouponFunctions()
  {
  }


  public static CouponFunctions getInstance()
  {
    return INSTANCE;
  }

  /**
   * The three-argument forms use US 30/360; the four-argument forms take an explicit basis.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
    {
      CommonArguments.settlementDate,
      CommonArguments.maturityDate,
      CommonArguments.frequency
    },
    {
      CommonArguments.settlementDate,
      CommonArguments.maturityDate,
      CommonArguments.frequency,
      CommonArguments.basis
    }
  };

  private static final String COUPDAYBS_NAME = "coupdaybs";
  private static final String COUPDAYS_NAME = "coupdays";
  private static final String COUPDAYSNC_NAME = "coupdaysnc";
  private static final String COUPNUM_NAME = "coupnum";

  /**
   * CoupNum is registered only without a basis, because the coupon count does not depend on the
   * day count.
   */
  private static FormulaFunctionDefinition[] functionDefinitions = {
    new CouponFunction("CoupDayBS", COUPDAYBS_NAME, argumentSets[0]),
    new CouponFunction("CoupDayBS", COUPDAYBS_NAME, argumentSets[1]),
    new CouponFunction("CoupDays", COUPDAYS_NAME, argumentSets[0]),
    new CouponFunction("CoupDays", COUPDAYS_NAME, argumentSets[1]),
    new CouponFunction("CoupDaysNC", COUPDAYSNC_NAME, argumentSets[0]),
    new CouponFunction("CoupDaysNC", COUPDAYSNC_NAME, argumentSets[1]),
    new CouponFunction("CoupNum", COUPNUM_NAME, argumentSets[0])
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



  private static class CouponFunction extends FormulaFunctionBase
  {

    public CouponFunction(String a_functionName, String a_identifier, FormulaFunctionArgumentDefinition[] a_arguments)
    {
      super(a_functionName, a_identifier, a_arguments);
    }



    @Override
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment a_context) throws FormulaFunctionCallException
    {
      if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null)
      {
        DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
        DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
        // Settlement must be strictly before maturity; equal dates are rejected with the same
        // BadOrder message as the duration functions.
        if (settlementDate.getCRDate() >= maturityDate.getCRDate())
        {
          String [] substitutions = {"maturityDate", "settlementDate"};
          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", substitutions, 1);
        }
      }
      if (arguments[2].getFormulaValue() != null)
      {
        int frequency = ((NumberValue)arguments[2].getFormulaValue()).getInt();
        if (frequency != 1 && frequency != 2 && frequency != 4)
        {
          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
        }
      }
      if (arguments.length == 4)
      {
        if (arguments[3].getFormulaValue() != null)
        {
          int basis = ((NumberValue)arguments[3].getFormulaValue()).getInt();
          // Basis values 0 to 4 are exactly the cases handled in daysAndBasis.
          if (basis < 0 || basis > 4)
          {
            throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
          }
        }
      }
      return FormulaValueType.number;
    }



    /**
     * Evaluates one of the CoupDayBs, CoupDays, CoupDaysNC or CoupNum functions.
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
      // settlementDate, maturityDate, frequency, basis (optional).
      // The order of these is the same as seen in the FormulaFunctionArgumentDefinition array (the third
      // argument of the FormulaFunctionBase instances).

      this.validate(arguments, environment);
      DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
      DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
      int frequency = ((NumberValue)arguments[2].getFormulaValue()).getInt();
      // Get the basis, if it exists; otherwise use US 30/360.
      DayCountBasis basis = DayCountBasis.US_30_360;
      if (arguments.length == 4)
      {
        basis = DayCountBasis.fromValue(((NumberValue)arguments[3].getFormulaValue()).getInt());
      }
      
      // Main calculation is in this way:
      //   1. Calculate the coupon dates around the settlement date. If that fails, return "null".
      //   2. See what function found (CoupDayBS, CoupNum, CoupDays or CoupDaysNC), then return
      //      value associated with that function.

      // 1. Calculate the coupon dates around the settlement date.
      int monthsPerPeriod = BondDateHelper.monthsPerPeriod(frequency);
      // Strictly after settlement: on a coupon date, CoupDayBS gives 0 and CoupDaysNC covers the
      // period starting that day.
      DateValue couponAfter = BondDateHelper.findCouponDate(settlementDate, maturityDate, monthsPerPeriod, BondDateHelper.FALSE_FLAG);
      // When the coupon date cannot be computed, the function yields null.
      if (couponAfter == null) return null;

      DateValue couponBefore = DateTimeHelper.addToDate("m", -monthsPerPeriod, couponAfter);
      // Maturity's day is applied again so month-end maturities keep month-end coupon dates. For
      // example, 31 Aug stays 31 Aug rather than 28 Aug.
      couponBefore = BondDateHelper.clampToDate(maturityDate, couponBefore);

      // 2. See what function found (CoupDayBS, CoupNum, CoupDays or CoupDaysNC), then return
      //    value associated with that function.

      double resultValue;
      if (getIdentifier() == COUPDAYS_NAME)
      {
        double[] dayCountAndBasis = BondDateHelper.daysAndBasis(couponBefore, couponAfter, basis);
        // Only actual/actual returns the real period length. Other bases return the nominal year
        // over frequency, for example 360/2 = 180 or 365/4 = 91.25.
        if (basis == DayCountBasis.ACTUAL_ACTUAL)
        {
          resultValue = dayCountAndBasis[0];
        }
        else
        {
          resultValue = dayCountAndBasis[1] / frequency;
        }
      }
      else if (getIdentifier() == COUPDAYSNC_NAME)
      {
        // Under US 30/360 the remaining days are the nominal period minus the 30/360 days elapsed,
        // so CoupDayBS plus CoupDaysNC always equals 360/frequency. For example, semiannual with
        // 50 days elapsed gives 130.
        if (basis == DayCountBasis.US_30_360)
        {
          double[] dayCountAndBasis = BondDateHelper.daysAndBasis(couponBefore, settlementDate, basis);
          resultValue = (BondDateHelper.DAYS_IN_YEAR_360 / frequency) - dayCountAndBasis[0];
        }
        else
        {
          // Other bases count settlement to the next coupon directly.
          double[] dayCountAndBasis = BondDateHelper.daysAndBasis(settlementDate, couponAfter, basis);
          resultValue = dayCountAndBasis[0];
        }
      }
      else if (getIdentifier() == COUPDAYBS_NAME)
      {
        // Days from the previous coupon to settlement under the chosen basis.
        double[] dayCountAndBasis = BondDateHelper.daysAndBasis(couponBefore, settlementDate, basis);
        resultValue = dayCountAndBasis[0];
      }
      else if (getIdentifier() == COUPNUM_NAME)
      {
        int couponAfterYear = couponAfter.getYear();
        int couponAfterMonth = couponAfter.getMonth();
        int couponAfterDay = couponAfter.getDay();

        int maturityYear = maturityDate.getYear();
        int maturityMonth = maturityDate.getMonth();
        int maturityDay = maturityDate.getDay();
        // Counts coupons from the next coupon through maturity inclusive, using months only. This
        // relies on coupon dates following maturity's month cycle. For example, next coupon Mar
        // 2024 and maturity Sep 2025, semiannual: 18/6+1 = 4.
        int nPeriods = (((maturityYear - couponAfterYear) * BondDateHelper.MONTHS_PER_YEAR) + (maturityMonth - couponAfterMonth)) / monthsPerPeriod + 1;
        return NumberValue.fromDouble(nPeriods);
      }
      else
      {
        CrystalAssert.assertTrue(false);
        resultValue = 0.0;
      }
      return NumberValue.fromDouble(resultValue);
    }
  }
}
