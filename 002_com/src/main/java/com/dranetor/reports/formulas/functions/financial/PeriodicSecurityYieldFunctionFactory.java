/*
 * Provides the Yield formula function in two overloads: six arguments, or seven with a day-count
 * basis. validate rejects out-of-range dates, coupon rate, price, frequency and basis, skipping
 * any check whose value is still null, and evaluate reruns it before computing. evaluate asks
 * FinancialHelper for the accrued fraction of the current coupon period and the number of periods
 * left. With one period left it uses a closed form; otherwise it hands the quoted price, a
 * PriceFunctionCalculator for the bond terms and a starting estimate to
 * SingleParameterFunctionRootSolver.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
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
 * Singleton factory whose two overloads share one function class and differ only in the argument
 * list given to the constructor.
 */
class PeriodicSecurityYieldFunctionFactory
  implements FormulaFunctionFactory
{
  private static final PeriodicSecurityYieldFunctionFactory instance = new PeriodicSecurityYieldFunctionFactory();
  private PeriodicSecurityYieldFunctionFactory() {}
  public static PeriodicSecurityYieldFunctionFactory getInstance() { return instance;}

  /**
   * Row 0 is the six-argument form and row 1 adds basis as a seventh, which is how evaluate tells
   * them apart by arguments.length.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentList = {
    {
      CommonArguments.settlementDate,
      CommonArguments.maturityDate,
      CommonArguments.couponRate,
      CommonArguments.price,
      CommonArguments.redemptionValue,
      CommonArguments.frequency
    },
    {
      CommonArguments.settlementDate,
      CommonArguments.maturityDate,
      CommonArguments.couponRate,
      CommonArguments.price,
      CommonArguments.redemptionValue,
      CommonArguments.frequency,
      CommonArguments.basis
    }
  };


  /**
   * Must stay below argumentList: static fields initialize in textual order, so argumentList would
   * still be null here if it were declared later.
   */
  private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[] {
    new PeriodicSecurityYieldFunction (argumentList[0]),
    new PeriodicSecurityYieldFunction (argumentList[1])
  };

  /**
   * An index outside 0..1 throws ArrayIndexOutOfBoundsException; getNFunctionInstances gives the
   * bound.
   */
  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    return overloads[index];
  }

  public int getNFunctionInstances()
  {
    return overloads.length;
  }


  private static class PeriodicSecurityYieldFunction extends FormulaFunctionBase
  {
    // The Yield function is described as a backwards Price function...
    public PeriodicSecurityYieldFunction(FormulaFunctionArgumentDefinition[] _argumentList)
    {
      super("Yield","yield",_argumentList);
    }

    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      // Runs only when both dates are present; equal dates are rejected as well as reversed ones.
      if ( (arguments[0].getFormulaValue() != null) && (arguments[1].getFormulaValue() != null) )
      {
        DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
        DateValue securityMaturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
        if (securityMaturityDate.getCRDate() <= settlementDate.getCRDate())
        {
          String[] arg_names = {"settlementDate","maturityDate"};
          throw new FormulaFunctionArgumentException("JRC00002427", "", FormulaResources.getFactory(),"BadOrder",arg_names,0);
        }
      }
      // A zero coupon rate passes; only negative rates fail.
      if ( (arguments[2].getFormulaValue() != null) && (((NumberValue)arguments[2].getFormulaValue()).getDouble() < 0) )
      {
        throw new FormulaFunctionArgumentException("JRC00002428", "", FormulaResources.getFactory(),"ArgumentOutOfRange",2);
      }

      // Zero is rejected along with negative prices.
      if ( (arguments[3].getFormulaValue() != null) && (((NumericValue)arguments[3].getFormulaValue()).getDouble() <= 0) )
      {
        throw new FormulaFunctionArgumentException("JRC00002429", "", FormulaResources.getFactory(),"ArgumentOutOfRange",3);
      }
      if (arguments[5].getFormulaValue() != null)
      {
        // evaluate and PriceFunctionCalculator divide the coupon rate by this value to get the
        // coupon per period.
        int freq = ((NumberValue)arguments[5].getFormulaValue()).getInt();
        if ((freq != 1) && (freq != 2) && (freq != 4))
        {
          // frequency must be 1, 2 or 4
          throw new FormulaFunctionArgumentException("JRC00002430", "", FormulaResources.getFactory(),"ArgumentOutOfRange",5);
        }
      }
      // Only the seven-argument overload carries a basis; the accepted codes 0 to 4 are the ones
      // evaluate hands to DayCountBasis.forCode.
      if (arguments.length == 7)
      {
        if (arguments[6].getFormulaValue() != null)
        {
          // The basis argument must be valid if it has been supplied.
          int basisInt =((NumberValue)arguments[6].getFormulaValue()).getInt();
          if ((basisInt < 0) || (basisInt > 4))
          {
            // basis must be between 0 and 4
            throw new FormulaFunctionArgumentException("JRC00002431", "", FormulaResources.getFactory(),"ArgumentOutOfRange",6);
          }
        }
      }
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      // Rerun here because the reads below apply no range checks of their own.
      validate (arguments,environment);

      double yield, priceTimes100;
      int numberOfFullPeriods;
      double ratioOfPartialPeriodAccrued;

      DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
      DateValue securityMaturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
      double couponRate = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
      priceTimes100 =  ((NumericValue)arguments[3].getFormulaValue()).getDouble();
      double redemptionValue = ((NumericValue)arguments[4].getFormulaValue()).getDouble();
      int freq = ((NumberValue)arguments[5].getFormulaValue()).getInt();
      // Set default of DayCountBasis.US30360, to be overwriten
      // by the argument value, if supplied.
      DayCountBasis yieldBasis = DayCountBasis.US30360;
      if (arguments.length == 7)
      {
        // basis was supplied
        yieldBasis = DayCountBasis.forCode(((NumberValue)arguments[6].getFormulaValue()).getInt());
      }
      // result[0] is used as the fraction of the current coupon period already accrued and
      // result[1] as the number of coupon periods left, truncated to int.
      double[] result = FinancialHelper.getDataForPeriodicDates(settlementDate, securityMaturityDate, freq, yieldBasis,false);
      ratioOfPartialPeriodAccrued = result[0];
      numberOfFullPeriods = (int) result[1];
      // Return of redemption plus the last coupon over price plus accrued interest, annualized by
      // freq/(1 - accrued fraction). Example: redemption 100, coupon 0.05, freq 2, price 99,
      // accrued 0.5: numerator 1 + 0.025 - 0.99 - 0.0125 = 0.0225, denominator 0.99 + 0.0125 =
      // 1.0025, yield = 0.022444 * 4 ≈ 0.0898.
      if (numberOfFullPeriods == 1)
      {
        // Last period. No iterative method is needed.
        double numerator = redemptionValue/100.0 + couponRate/freq - priceTimes100/100.0 - ratioOfPartialPeriodAccrued*(couponRate/freq);
        double denominator = priceTimes100/100.0 + ratioOfPartialPeriodAccrued*(couponRate/freq);
        yield = (numerator/denominator)*(freq/(1-ratioOfPartialPeriodAccrued));
      }
      else
      {
        // To find the roots we should use an iterative method.
        // The functions f(x) and f'(x) are needed.
        // Get the approximate days between the settlement date and maturity date.
        // Not quite accurate...
        double yearsBetweenSettlementandMaturity = (securityMaturityDate.getCRDate() - settlementDate.getCRDate())/365.0;
        // Approximate yield: total coupon over the term plus the discount, divided by a blend of
        // face value, term and price gap. Example: coupon 0.05, 2 years, price 95, redemption 100:
        // (10 - 95 + 100) / (200 - 5 - 1.25) = 15 / 193.75 ≈ 0.0774.
        double r_0 = ((couponRate*yearsBetweenSettlementandMaturity*100.0) - priceTimes100 + redemptionValue)/
                     ((100.0*yearsBetweenSettlementandMaturity)+(yearsBetweenSettlementandMaturity*(priceTimes100-redemptionValue)/2.0)+((priceTimes100-redemptionValue)/4.0));
        // Maps a trial yield to a price per 100; the argument order must match its constructor:
        // accrued fraction, redemption, coupon rate, frequency, periods.
        PriceFunctionCalculator calculator = new PriceFunctionCalculator ( ratioOfPartialPeriodAccrued,
                                                                           redemptionValue,
                                                                           couponRate,
                                                                           freq,
                                                                           numberOfFullPeriods);
        SingleParameterFunctionRootSolver PriceFunctionCalculatorSolver = new SingleParameterFunctionRootSolver (priceTimes100,calculator);
        yield = PriceFunctionCalculatorSolver.solve(r_0,0.0000001);
      }
      // Returned through fromDouble as a plain fraction, not as a scaled value.
      return NumberValue.fromDouble(yield);
    }
  }
}
