/*
 * Computes the internal rate of return of cash flows on irregular dates, with an optional starting
 * guess, as a two-argument and a three-argument formula function from a singleton factory.
 * validate requires arrays of equal length, no date earlier than the first, and at least one
 * positive and one negative flow. evaluate returns zero when every date is the same. Otherwise it
 * builds an XirrSolver, a CashFlowFunction that overrides npv to discount each flow by its offset
 * from the first date, and calls its solve with the guess and a tolerance of 1.0E-7.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.DateTimeValue;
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

class XirrFactory implements FormulaFunctionFactory
{
  private static final XirrFactory s_instance = new XirrFactory();

  private XirrFactory() {}

  public static XirrFactory getXirrFactory()
  {
    return s_instance;
  }

  private static final FormulaFunctionArgumentDefinition[][] s_argumentSets = { { CommonArguments.currencyValuesArray, CommonArguments.datetimeArray }, { CommonArguments.currencyValuesArray, CommonArguments.datetimeArray, CommonArguments.guess } };

  private static final FormulaFunctionDefinition[] s_functionInstances = { new XirrFunction(s_argumentSets[0]), new XirrFunction(s_argumentSets[1]) };

  public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
  {
    return s_functionInstances[instanceNum];
  }

  public int getNFunctionInstances()
  {
    return s_functionInstances.length;
  }

  private static class XirrFunction extends FormulaFunctionBase
  {
    public XirrFunction(FormulaFunctionArgumentDefinition[] args)
    {
      super("XIRR", "xirr", args);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      if ((args[0].getFormulaValue() != null) && (args[1].getFormulaValue() != null))
      {
        FormulaValue[] currencies = ((ArrayValue)args[0].getFormulaValue()).getArray();
        FormulaValue[] dates = ((ArrayValue)args[1].getFormulaValue()).getArray();
        if (currencies.length != dates.length)
        {
          throw new FormulaFunctionArgumentException("JRC00002376", "", FormulaResources.getResources(), "ArraysMustBeSameSize", 1);
        }

        boolean positiveValue = false;
        boolean negativeValue = false;
        // The first date is the reference point. Every later date must fall on or after it, but
        // the dates need not be sorted among themselves: first, third, second is accepted.
        for (int i = 0; i < currencies.length; i++)
        {
          double current = ((NumericValue)currencies[i]).getDouble();
          // Zero flows set neither flag, so an array of all zeros, or of flows that share one
          // sign, is rejected below.
          if ((!positiveValue) && (current > 0.0D)) {
            positiveValue = true;
          } else if ((!negativeValue) && (current < 0.0D)) {
            negativeValue = true;
          }
          if (((DateTimeValue)dates[i]).getDateValue().getCRDate() < ((DateTimeValue)dates[0]).getDateValue().getCRDate())
          {
            throw new FormulaFunctionArgumentException("JRC00002377", "", FormulaResources.getResources(), "BadDateArrayValues", 1);
          }
        }

        if ((!positiveValue) || (!negativeValue))
        {
          throw new FormulaFunctionArgumentException("JRC00002378", "", FormulaResources.getResources(), "InvalidValuesArray", new String[] { "XIRR" }, 0);
        }
      }

      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      validate(args, env);

      FormulaValue[] currencies = ((ArrayValue)args[0].getFormulaValue()).getArray();
      FormulaValue[] dates = ((ArrayValue)args[1].getFormulaValue()).getArray();
      // The two-argument form starts from a guess of 0.1.
      double quess = 0.1D;
      if (args.length == 3) {
        quess = ((NumberValue)args[2].getFormulaValue()).getDouble();
      }

      // When every date equals the first, every exponent in npv is 0. The sum then does not depend
      // on the rate and no rate can be solved for, so zero is returned without calling the solver.
      int i = 0;int n = currencies.length;
      boolean equalDates = true;
      while (i < n)
      {
        if ((equalDates) && (((DateTimeValue)dates[i]).getDateValue().getCRDate() != ((DateTimeValue)dates[0]).getDateValue().getCRDate()))
        {
          equalDates = false;
        }
        i++;
      }

      if (equalDates)
      {
        return NumberValue.zero;
      }

      XirrSolver solver = new XirrSolver(currencies, dates);
      return NumberValue.fromDouble(solver.solve(quess, 1.0E-7D));
    }
  }

  private static class XirrSolver extends CashFlowFunction {
    /**
     * These hold the caller's arrays as passed, with no copy; npv reads them on every call.
     */
    private FormulaValue[] currencies;
    private FormulaValue[] dates;

    XirrSolver(FormulaValue[] currency, FormulaValue[] date) {
      this.currencies = currency;
      this.dates = date;
    }

    @Override
    public double npv(double rate)
    {
      double sum = 1.0D;
      double element = 0.0D;

      for (int i = 0; i < this.currencies.length; i++)
      {
        double days = ((DateTimeValue)this.dates[i]).getDateValue().getCRDate() - ((DateTimeValue)this.dates[0]).getDateValue().getCRDate();

        double x = Math.pow(1.0D + rate, days / 365.0D);
        double y = ((NumericValue)this.currencies[i]).getDouble();
        element += y / x;
      }

      return element;
    }
  }
}
