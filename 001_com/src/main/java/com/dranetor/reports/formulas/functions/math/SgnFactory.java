/*
 * Implements the Sgn formula function, which maps a value to -1, 0 or 1 by its sign, through a
 * single shared factory instance with one overload. validate always reports a number result.
 * evaluate compares the argument's double with zero and returns the sign as a whole-number value.
 */
package com.dranetor.reports.formulas.functions.math;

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

class SgnFactory implements FormulaFunctionFactory
{
  private static SgnFactory INSTANCE = new SgnFactory();
  private SgnFactory()
  {
  }
  public static SgnFactory getInstance()
  {
    return INSTANCE;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    return FUNCTIONS[index];
  }

  public int getNFunctionInstances()
  {
    return FUNCTIONS.length;
  }

  private static class SgnFunction extends FormulaFunctionBase
  {
    public SgnFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("Sgn","sgn",arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Only a currency argument is declared, but the value is read through NumericValue, so
      // nothing here depends on currency-specific methods.
      double value = ((NumericValue)args[0].getFormulaValue()).getDouble();
      int sign = 0;
      // A NaN input fails both comparisons and so yields 0; for example, -3.5 gives -1 and 0 gives
      // 0.
      if (value>0)
        sign = 1;
      else if (value<0)
        sign = -1;
      return NumberValue.fromLong(sign);
    }
  }

  /**
   * This sits above FUNCTIONS, whose initializer reads it; the single form takes a currency value.
   */
  private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS = new FormulaFunctionArgumentDefinition[][] { { CommonArguments.currX } };
  private static final FormulaFunctionDefinition[] FUNCTIONS = new FormulaFunctionDefinition[] { new SgnFunction(ARGUMENT_DEFINITIONS[0]) };
}
