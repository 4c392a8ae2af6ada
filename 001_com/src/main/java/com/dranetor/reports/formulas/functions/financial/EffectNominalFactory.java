/*
 * Converts between nominal and effective annual interest rates as two formula functions, Effect
 * and Nominal, which share one argument set: a rate and a number of compounding periods. The
 * singleton factory exposes them by index. A single EffectNominalFunction class serves both and
 * picks its formula from the identifier passed to its constructor. evaluate always runs validate
 * before computing.
 */
package com.dranetor.reports.formulas.functions.financial;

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

class EffectNominalFactory implements FormulaFunctionFactory
{
  private static final EffectNominalFactory s_instance = new EffectNominalFactory();

  private EffectNominalFactory() {}

  public static EffectNominalFactory getEffectNominalFactory()
  {
    return s_instance;
  }

  private static final FormulaFunctionArgumentDefinition[][] s_argumentSets = { { CommonArguments.rate, CommonArguments.nCompoundingPeriods } };

  private static final String s_effectIdentifier = "effect";
  private static final String s_nominalIdentifier = "nominal";

  /**
   * Index 0 is Effect and index 1 is Nominal. Both use the same argument array, and their
   * identifier strings are the ones evaluate compares against.
   */
  private static final FormulaFunctionDefinition[] s_functionInstances = { new EffectNominalFunction("Effect", "effect", s_argumentSets[0]), new EffectNominalFunction("Nominal", "nominal", s_argumentSets[0]) };

  public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
  {
    return s_functionInstances[instanceNum];
  }

  public int getNFunctionInstances()
  {
    return s_functionInstances.length;
  }

  private static class EffectNominalFunction extends FormulaFunctionBase {
    public EffectNominalFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args) {
      super(name, identifier, args);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      // The rate must be greater than zero and the number of periods at least one. They are checked
      // only when present.
      if ((args[0].getFormulaValue() != null) && (((NumberValue)args[0].getFormulaValue()).getDouble() <= 0.0D))
      {
        throw new FormulaFunctionArgumentException("JRC00002349", "", FormulaResources.getResources(), "ArgumentOutOfRange", 0);
      }

      if ((args[1].getFormulaValue() != null) && (((NumberValue)args[1].getFormulaValue()).getDouble() < 1.0D))
      {
        throw new FormulaFunctionArgumentException("JRC00002350", "", FormulaResources.getResources(), "ArgumentOutOfRange", 1);
      }

      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
      throws FormulaFunctionCallException
    {
      validate(args, env);

      // This holds the rate argument in both branches; under Nominal it is the effective rate
      // being converted.
      double nominalRate = ((NumberValue)args[0].getFormulaValue()).getDouble();

      // A fractional number of periods is truncated, so 4.9 is treated as 4. A value below 1 is
      // rejected by validation.
      double nPer = Math.floor(((NumberValue)args[1].getFormulaValue()).getDouble());
      // The == test matches because the literal passed at construction and this literal are the
      // same interned String. Any identifier other than "effect" takes the nominal branch.
      double result; if (getIdentifier() == "effect")
      {
        // Effective rate is (1 + r/n)^n - 1. A rate of 0.12 compounded 4 times gives 1.03^4 - 1 =
        // 0.12550881.
        result = Math.pow(nominalRate / nPer + 1.0D, nPer) - 1.0D; }
      else {
        // This is the inverse, n * ((1 + r)^(1/n) - 1). An effective rate of 0.12550881 with 4
        // periods gives back 0.12.
        result = nPer * (Math.pow(nominalRate + 1.0D, 1.0D / nPer) - 1.0D);
      }
      return NumberValue.fromDouble(result);
    }
  }
}
