/*
 * Provides the Sgn formula function, registered with one overload whose signature is a currency
 * argument. The singleton factory returns it by index from a one-entry array. validate always
 * reports a number result, and evaluate maps the argument's double value to -1, 0 or 1.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class SgnFactory implements FormulaFunctionFactory
{
  private static SgnFactory S_instance;
  private static final FormulaFunctionArgumentDefinition[][] S_argDefinitions = { { CommonArguments.currX } };

  /**
   * Must stay below S_argDefinitions, which it reads while static fields initialize in textual
   * order; index 0 is the only valid one.
   */
  private static final FormulaFunctionDefinition[] S_functions = { new SgnFunction(S_argDefinitions[0]) };

  private SgnFactory() {}

  public static SgnFactory getInstance()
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

  static { S_instance = new SgnFactory();
  }

  private static class SgnFunction
    extends FormulaFunctionBase
  {
    public SgnFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
    {
      super("Sgn", "sgn", argDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      NumericValue value = (NumericValue)args[0].getFormulaValue();
      // Reads the plain double, not the scaled one.
      double d = value.getDouble();

      // Starting at 0 covers every input that is neither above nor below zero: 0.0, -0.0 and NaN
      // all give 0, while -12.5 gives -1 and 0.01 gives 1.
      int result = 0;
      if (d > 0.0D)
      {
        result = 1;
      }
      else if (d < 0.0D)
      {
        result = -1;
      }

      // The result is built from a long, so it is a whole-number value whatever the input's type.
      return NumberValue.fromLong(result);
    }
  }
}
