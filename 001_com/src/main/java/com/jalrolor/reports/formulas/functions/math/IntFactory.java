/*
 * Provides the Int formula function in two overloads, one taking a number and one a currency, each
 * a separate IntFunction held in a static array. The singleton factory hands out the overloads by
 * index. validate reports the first argument's type as the result type, and evaluate rounds the
 * value down with Math.floor and rebuilds it as the same kind of value.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.value.CurrencyValue;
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

class IntFactory
  implements FormulaFunctionFactory
{
  private static IntFactory S_instance;
  /**
   * Must stay declared before S_functions, whose initializer indexes this array; static fields
   * initialize in textual order.
   */
  private static final FormulaFunctionArgumentDefinition[][] S_argDefinitions = { { CommonArguments.numX }, { CommonArguments.currX } };

  private static final FormulaFunctionDefinition[] S_functions = { new IntFunction(S_argDefinitions[0]), new IntFunction(S_argDefinitions[1]) };

  private IntFactory() {}

  public static IntFactory getInstance()
  {
    return S_instance;
  }

  public FormulaFunctionDefinition getFunctionInstance(int functionInstanceIndex)
  {
    // Index 0 is the number overload and 1 the currency one; any other index throws
    // ArrayIndexOutOfBoundsException.
    return S_functions[functionInstanceIndex];
  }

  public int getNFunctionInstances()
  {
    return S_functions.length;
  }

  static { S_instance = new IntFactory();
  }

  private static class IntFunction
    extends FormulaFunctionBase
  {
    public IntFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
    {
      super("Int", "int", argDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      return args[0].getFormulaValueType();
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      NumericValue value = (NumericValue)args[0].getFormulaValue();
      double d = value.getDouble();

      boolean isCurrency = args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
      if (isCurrency)
      {
        // Math.floor rounds toward negative infinity, not toward zero: 2.7 gives 2 but -2.7 gives
        // -3.
        return CurrencyValue.fromDouble(Math.floor(d));
      }

      return NumberValue.fromDouble(Math.floor(d));
    }
  }
}
