/*
 * Computes double-declining-balance depreciation for one period as a formula function with two
 * overloads: cost, salvage, life and period, or the same four plus a factor. The singleton factory
 * holds one DdbFunction per argument set and hands it out by index. validate range-checks each
 * argument that is present, and checks how the arguments relate only once cost, salvage, life and
 * period are all present. evaluate calls validate first, does its arithmetic on scaled doubles,
 * and converts the result back.
 */
package com.dranetor.reports.formulas.functions.financial;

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

class DdbFactory implements FormulaFunctionFactory
{
  private static final DdbFactory s_instance = new DdbFactory();

  private DdbFactory() {}

  public static DdbFactory getDdbFactory()
  {
    return s_instance;
  }

  /**
   * Index 0 is the four-argument form and index 1 adds the factor. This field must stay above
   * s_functionInstances: static fields initialize in textual order, so a later position would
   * leave it null when s_functionInstances indexes it.
   */
  private static final FormulaFunctionArgumentDefinition[][] s_argumentSets = { { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period }, { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period, CommonArguments.factor } };

  private static final FormulaFunctionDefinition[] s_functionInstances = { new DdbFunction(s_argumentSets[0]), new DdbFunction(s_argumentSets[1]) };

  /**
   * instanceNum must be 0 or 1, the order of s_functionInstances; any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
  {
    return s_functionInstances[instanceNum];
  }

  public int getNFunctionInstances()
  {
    return s_functionInstances.length;
  }

  private static class DdbFunction extends FormulaFunctionBase
  {
    public DdbFunction(FormulaFunctionArgumentDefinition[] args)
    {
      super("DDB", "ddb", args);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      // A null value is skipped by its range check and clears allExist. The cross-argument check
      // further down then runs only when cost, salvage, life and period all have values.
      boolean allExist = true;

      if (args[0].getFormulaValue() != null) {
        // Cost and salvage may be zero but not negative. Life, period and factor must be strictly
        // greater than zero.
        if (((NumericValue)args[0].getFormulaValue()).getDouble() < 0.0D) {
          throw new FormulaFunctionArgumentException("JRC00002343", "", FormulaResources.getResources(), "ArgumentOutOfRange", 0);
        }
      } else allExist = false;

      if (args[1].getFormulaValue() != null) {
        if (((NumericValue)args[1].getFormulaValue()).getDouble() < 0.0D) {
          throw new FormulaFunctionArgumentException("JRC00002344", "", FormulaResources.getResources(), "ArgumentOutOfRange", 1);
        }
      } else allExist = false;

      if (args[2].getFormulaValue() != null) {
        if (((NumberValue)args[2].getFormulaValue()).getDouble() <= 0.0D) {
          throw new FormulaFunctionArgumentException("JRC00002345", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
        }
      } else allExist = false;

      if (args[3].getFormulaValue() != null) {
        if (((NumberValue)args[3].getFormulaValue()).getDouble() <= 0.0D) {
          throw new FormulaFunctionArgumentException("JRC00002346", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
        }
      } else { allExist = false;
      }

      // The length test comes first, so the four-argument form never reads args[4].
      if ((args.length == 5) &&
        (args[4].getFormulaValue() != null) &&
        (((NumberValue)args[4].getFormulaValue()).getDouble() <= 0.0D)) {
        throw new FormulaFunctionArgumentException("JRC00002347", "", FormulaResources.getResources(), "ArgumentOutOfRange", 4);
      }

      if (allExist) {
        double cost = ((NumericValue)args[0].getFormulaValue()).getDouble();
        double salvage = ((NumericValue)args[1].getFormulaValue()).getDouble();
        double life = ((NumberValue)args[2].getFormulaValue()).getDouble();

        // A period past the life, or a salvage above the cost, is rejected. A period equal to the
        // life is allowed.
        if ((((NumberValue)args[3].getFormulaValue()).getDouble() > life) || (cost < salvage))
        {
          throw new FormulaFunctionArgumentException("JRC00002348", "", FormulaResources.getResources(), "ArgumentOutOfRange", 5);
        }
      }

      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      validate(args, env);

      // scaled doubles carry a factor of 100
      double cost = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
      double salvage = ((NumericValue)args[1].getFormulaValue()).getScaledDouble();
      double life = ((NumberValue)args[2].getFormulaValue()).getScaledDouble();
      // Flooring the scaled value cuts the period to two decimals, not to whole periods: 2.345
      // scales to 234.5, floors to 234 and becomes 2.34 at startPeriod.
      double period = Math.floor(((NumberValue)args[3].getFormulaValue()).getScaledDouble());
      // 200 is a factor of 2.0 in scaled form, the default when no factor argument is given.
      double factor = 200.0D;
      if (args.length == 5) {
        factor = Math.floor(((NumberValue)args[4].getFormulaValue()).getScaledDouble());
      }

      // Factor and life are both scaled, so the scale cancels: a factor of 200 over a life of 500
      // (five years) gives a rate of 0.4.
      double rate = factor / life;

      double startPeriod = period / 100.0D;
      double base = cost;
      // Past the first period, base becomes the book value at the start of the period, cost times
      // (1 - rate)^(period - 1). With a cost of 1000 (scaled 100000), a rate of 0.4 and period 3,
      // that is 100000 * 0.36 = 36000. When the rate is 1 or more, the first period consumes the
      // whole cost, so later periods return zero. A period of 1 or less uses the full cost.
      if (startPeriod > 1.0D) {
        if (rate < 1.0D)
        {
          base *= Math.pow(1.0D - rate, startPeriod - 1.0D);
        } else {
          return NumberValue.zero;
        }
      }

      // Depreciation is capped at what remains above salvage and never goes negative. Continuing
      // the example with a salvage of 100 (scaled 10000): tolerance is 26000 and base * rate is
      // 14400, so 14400 is kept and converts back to 144.
      double tolerance = base - salvage;
      double scaledDepr = base * rate;
      double scaledResult; if (tolerance > scaledDepr) {
        scaledResult = scaledDepr;
      } else
        scaledResult = tolerance >= 0.0D ? tolerance : 0.0D;
      return NumberValue.fromScaledDouble(scaledResult);
    }
  }
}
