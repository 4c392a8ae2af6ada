/*
 * Implements the Int formula function, which floors a number or currency value, through a single
 * shared factory instance with two overloads that share one implementation. The engine lists the
 * overloads by index. validate reports the first argument's type as the result type, and evaluate
 * floors the value and rebuilds it as the same kind of value.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class IntFactory implements FormulaFunctionFactory
{
  private static IntFactory INSTANCE = new IntFactory();
  private IntFactory()
  {
  }
  public static IntFactory getInstance()
  {
    return INSTANCE;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    // Index 0 is the number overload and index 1 the currency overload; any other index throws
    // ArrayIndexOutOfBoundsException.
    return FUNCTIONS[index];
  }

  public int getNFunctionInstances()
  {
    return FUNCTIONS.length;
  }

  private static class IntFunction extends FormulaFunctionBase
  {
    public IntFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("Int","int",arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      return args[0].getFormulaValueType();
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Math.floor rounds toward negative infinity, so 2.7 becomes 2 but -2.3 becomes -3, not -2.
      double value = ((NumericValue)args[0].getFormulaValue()).getDouble();
      boolean isCurrency = ( args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency );
      return isCurrency ? (FormulaValue)CurrencyValue.fromDouble(Math.floor(value)) : NumberValue.fromDouble(Math.floor(value));
    }
  }

  /**
   * This must stay above FUNCTIONS because static initializers run in text order; reversed,
   * FUNCTIONS would index a still-null array and class initialization would fail.
   */
  private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS = new FormulaFunctionArgumentDefinition[][] {
    { CommonArguments.numX },
    { CommonArguments.currX },
  };
  private static final FormulaFunctionDefinition[] FUNCTIONS = new FormulaFunctionDefinition[] {
    new IntFunction(ARGUMENT_DEFINITIONS[0]),
    new IntFunction(ARGUMENT_DEFINITIONS[1])
  };

}
