/*
 * Computes the price per 100 of face value for a security that pays its interest at maturity, with
 * a five-argument overload and a six-argument overload that adds a day-count basis. The singleton
 * factory returns one of two PriceMatFunction instances by index. validate checks date order,
 * non-negative rate and yield, and the basis range, skipping any argument that has no value.
 * evaluate calls validate, takes three day counts from CouponSchedule.dayCountAndBasis under the
 * chosen DayCountBasis, combines them in a single formula and returns a currency value.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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

class PriceMatFactory implements FormulaFunctionFactory
{
  private static final PriceMatFactory s_instance = new PriceMatFactory();

  private PriceMatFactory() {}

  public static PriceMatFactory getPriceMatFactory()
  {
    return s_instance;
  }

  /**
   * Index 0 has five arguments; index 1 adds the basis as args[5].
   */
  private static final FormulaFunctionArgumentDefinition[][] s_argumentSets = { { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.interestRate, CommonArguments.yield }, { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.interestRate, CommonArguments.yield, CommonArguments.basis } };

  public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
  {
    return s_functionInstances[instanceNum];
  }

  public int getNFunctionInstances()
  {
    return s_functionInstances.length;
  }

  /**
   * Declared below s_argumentSets, which it indexes. Static fields initialize in textual order, so
   * it has to stay below that field.
   */
  private static final FormulaFunctionDefinition[] s_functionInstances = { new PriceMatFunction(s_argumentSets[0]), new PriceMatFunction(s_argumentSets[1]) };

  private static class PriceMatFunction
    extends FormulaFunctionBase {
    public PriceMatFunction(FormulaFunctionArgumentDefinition[] args) {
      super("PriceMat", "pricemat", args);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      // Date order is checked only when all three dates are present. The order must be issue, then
      // settlement, then maturity, all strictly increasing, so equal dates are rejected.
      if ((args[0].getFormulaValue() != null) && (args[1].getFormulaValue() != null) && (args[2].getFormulaValue() != null))
      {
        DateValue settleDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
        DateValue maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
        DateValue issueDate = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();

        if (settleDate.getCRDate() >= maturityDate.getCRDate())
        {
          throw new FormulaFunctionArgumentException("JRC00002383", "", FormulaResources.getResources(), "BadOrder", new String[] { "maturityDate", "settlementDate" }, 1);
        }

        if (issueDate.getCRDate() >= settleDate.getCRDate())
        {
          throw new FormulaFunctionArgumentException("JRC00002384", "", FormulaResources.getResources(), "BadOrder", new String[] { "settlementDate", "issueDate" }, 0);
        }
      }

      // The interest rate and the yield may each be zero but not negative.
      if ((args[3].getFormulaValue() != null) && (((NumberValue)args[3].getFormulaValue()).getDouble() < 0.0D))
      {
        throw new FormulaFunctionArgumentException("JRC00002385", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
      }

      if ((args[4].getFormulaValue() != null) && (((NumberValue)args[4].getFormulaValue()).getDouble() < 0.0D))
      {
        throw new FormulaFunctionArgumentException("JRC00002386", "", FormulaResources.getResources(), "ArgumentOutOfRange", 4);
      }

      // The basis must be an integer from 0 to 4. Values outside that range are rejected before
      // DayCountBasis.forCode sees them.
      if (args.length == 6)
      {
        if (args[5].getFormulaValue() != null)
        {
          int value = ((NumberValue)args[5].getFormulaValue()).getInt();
          if ((value < 0) || (value > 4))
          {
            throw new FormulaFunctionArgumentException("JRC00002387", "", FormulaResources.getResources(), "ArgumentOutOfRange", 5);
          }
        }
      }

      // The currency type declared here matches the CurrencyValue that evaluate returns.
      return FormulaValueType.currency;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      validate(args, env);

      DateValue settleDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
      DateValue maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
      DateValue issueDate = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();
      double interestRate = ((NumberValue)args[3].getFormulaValue()).getDouble();
      double yield = ((NumberValue)args[4].getFormulaValue()).getDouble();
      // The five-argument form falls back to US30360.
      DayCountBasis dayCount = DayCountBasis.US30360;
      if (args.length == 6) {
        dayCount = DayCountBasis.forCode(((NumberValue)args[5].getFormulaValue()).getInt());
      }

      // Settlement-to-maturity days are used; the basis element of this call is discarded.
      int _DaysToSettle = (int)CouponSchedule.dayCountAndBasis(settleDate, maturityDate, dayCount)[0];

      // element 0 is the day count, element 1 the days in the basis year
      double[] vArray = CouponSchedule.dayCountAndBasis(issueDate, settleDate, dayCount);
      // Issue-to-settlement days are the accrued days subtracted at the end of the price formula.
      // The basis-year length from this call is the divisor for all three terms.
      int numberOfIssueQuasiCoupons = (int)vArray[0];
      double baseDays = vArray[1];

      int _DaysIssueToMaturity = (int)CouponSchedule.dayCountAndBasis(issueDate, maturityDate, dayCount)[0];
      // The price is 100 * ((1 + DIM*rate/B) / (1 + DSM*yield/B) - A*rate/B). With B=360, DIM=360,
      // DSM=180, A=180, a rate of 0.06 and a yield of 0.08: 1.06 / 1.04 = 1.0192308, minus 0.03,
      // gives 98.923.
      double price = ((1.0D + _DaysIssueToMaturity * interestRate / baseDays) / (1.0D + _DaysToSettle * yield / baseDays) - numberOfIssueQuasiCoupons * interestRate / baseDays) * 100.0D;

      return CurrencyValue.fromDouble(price);
    }
  }
}
