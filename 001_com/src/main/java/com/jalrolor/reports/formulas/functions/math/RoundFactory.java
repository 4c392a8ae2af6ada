/*
 * Provides the Round formula function in four overloads: number, number with a place count,
 * currency, and currency with a place count. The singleton factory returns each overload by index
 * from a static array. On each call, evaluate first runs validate to reject a non-integer place
 * count. It then rounds the first argument's scaled value with NumberUtil.roundToScale and returns
 * a currency when the input was currency, otherwise a number.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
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

class RoundFactory
  implements FormulaFunctionFactory
{
  private static RoundFactory S_instance;

  /**
   * Must be declared before S_functions, whose initializer reads it; static fields initialize in
   * textual order.
   */
  private static final FormulaFunctionArgumentDefinition[][] S_argDefinitions = { { CommonArguments.numX }, { CommonArguments.numX, CommonArguments.nPlaces }, { CommonArguments.currX }, { CommonArguments.currX, CommonArguments.nPlaces } };

  private static final FormulaFunctionDefinition[] S_functions = { new RoundFunction(S_argDefinitions[0]), new RoundFunction(S_argDefinitions[1]), new RoundFunction(S_argDefinitions[2]), new RoundFunction(S_argDefinitions[3]) };

  private RoundFactory() {}

  public static RoundFactory getInstance()
  {
    return S_instance;
  }

  public FormulaFunctionDefinition getFunctionInstance(int functionInstanceIndex)
  {
    return S_functions[functionInstanceIndex];
  }

  public int getNFunctionInstances()
  {
    return S_functions.length;
  }

  static { S_instance = new RoundFactory();
  }

  private static class RoundFunction
    extends FormulaFunctionBase
  {
    public RoundFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
    {
      super("Round", "round", argDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      if (args.length == 2)
      {
        // A null second value is let through here, so only a known place count is checked; a count
        // such as 2.5 raises InvalidNumberOfDecimalPlaces for argument index 1.
        if (args[1].getFormulaValue() != null)
        {
          NumberValue nPlacesN = (NumberValue)args[1].getFormulaValue();
          if (!nPlacesN.isIntegerValue())
          {
            throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidNumberOfDecimalPlaces", 1);
          }
        }
      }

      return args[0].getFormulaValueType();
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      // Runs the place-count check again on this call's values, so getInt below is not reached
      // with a non-null fractional count.
      validate(args, formulaEnvironment);

      NumericValue xV = (NumericValue)args[0].getFormulaValue();
      double x = xV.getScaledDouble();

      // With one argument the place count stays 0, so Round(x) rounds to scale 0.
      int nPlaces = 0;

      if (args.length == 2)
      {
        NumberValue nPlacesN = (NumberValue)args[1].getFormulaValue();
        nPlaces = nPlacesN.getInt();
      }

      // The flag comes from the value's own type and decides whether the result is rebuilt as
      // currency or number.
      boolean isCurrency = args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;

      double result = NumberUtil.roundToScale(x, nPlaces);

      if (isCurrency)
      {
        return CurrencyValue.fromScaledDouble(result);
      }

      return NumberValue.fromScaledDouble(result);
    }
  }
}
