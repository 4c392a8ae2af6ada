/*
 * Provides straight-line (SLN) and sum-of-years'-digits (SYD) depreciation as two formula
 * functions. SLN takes cost, salvage and life, and SYD adds a period. The singleton factory
 * returns either one by index, and a single SlnSydFunction class branches on its identifier in
 * both validate and evaluate. evaluate calls validate, then reads the values as scaled doubles,
 * arranged so that the scale cancels and the result can be built with NumberValue.fromDouble.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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

class SlnSydFactory implements FormulaFunctionFactory
{
  private static final SlnSydFactory s_instance = new SlnSydFactory();

  private SlnSydFactory() {}

  public static SlnSydFactory getSlnSydFactory()
  {
    return s_instance;
  }

  private static final FormulaFunctionArgumentDefinition[][] s_argumentSets = { { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life }, { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period } };

  private static final String s_slnIdentifier = "sln";
  private static final String s_sydIdentifier = "syd";

  /**
   * Index 0 is SLN with three arguments and index 1 is SYD with four. The identifier given here
   * selects the branch in validate and evaluate.
   */
  private static final FormulaFunctionDefinition[] s_functionInstances = { new SlnSydFunction("SLN", "sln", s_argumentSets[0]), new SlnSydFunction("SYD", "syd", s_argumentSets[1]) };

  public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
  {
    return s_functionInstances[instanceNum];
  }

  public int getNFunctionInstances()
  {
    return s_functionInstances.length;
  }

  private static class SlnSydFunction extends FormulaFunctionBase
  {
    public SlnSydFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args)
    {
      super(name, identifier, args);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      // SLN rejects only a life of exactly zero, so a negative life passes. SYD requires a
      // positive life, a positive period and a period no greater than the life.
      if (getIdentifier() == "sln")
      {
        if ((args[2].getFormulaValue() != null) && (((NumericValue)args[2].getFormulaValue()).getDouble() == 0.0D))
        {
          throw new FormulaFunctionArgumentException("JRC00002440", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
        }
      }
      else
      {
        if ((args[2].getFormulaValue() != null) && (((NumberValue)args[2].getFormulaValue()).getDouble() <= 0.0D))
        {
          throw new FormulaFunctionArgumentException("JRC00002441", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
        }

        if (args[3].getFormulaValue() != null) {
          double period = ((NumberValue)args[3].getFormulaValue()).getDouble();
          if (period <= 0.0D)
          {
            throw new FormulaFunctionArgumentException("JRC00002442", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
          }

          // The period-versus-life check runs only when the life is present. A period equal to the
          // life, the last year, is allowed.
          if ((args[2].getFormulaValue() != null) && (period > ((NumberValue)args[2].getFormulaValue()).getDouble()))
          {
            throw new FormulaFunctionArgumentException("JRC00002443", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
          }
        }
      }

      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      validate(args, env);

      double cost = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
      double salvage = ((NumericValue)args[1].getFormulaValue()).getScaledDouble();
      double life = ((NumberValue)args[2].getFormulaValue()).getScaledDouble();
      if (getIdentifier() == "sln")
      {
        // Both scale factors of 100 cancel, so the result is unscaled: a cost of 1000 and a
        // salvage of 100 over a life of 9 give 90000 / 900 = 100.
        return NumberValue.fromDouble((cost - salvage) / life);
      }

      CrystalAssert.ASSERT(getIdentifier() == "syd");

      // With L = 100*life and P = 100*period, the scales cancel to (cost - salvage) * (life -
      // period + 1) * 2 / (life * (life + 1)). For a cost of 1000, a salvage of 100, a life of 5
      // and period 1: 90000 / (500 * 600) * 500 * 2 = 300.
      return NumberValue.fromDouble((cost - salvage) / (life * (life + 100.0D)) * (life - ((NumberValue)args[3].getFormulaValue()).getScaledDouble() + 100.0D) * 2.0D);
    }
  }
}
