/*
 * Makes the exponential function available to formulas through a single shared factory instance
 * that holds exactly one function definition. The engine asks the factory for its count and then
 * for each definition by index. Evaluation reads the single number argument, applies Math.exp and
 * wraps the result as a number value.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class ExpFactory implements FormulaFunctionFactory
{
  private static ExpFactory INSTANCE = new ExpFactory();
  private ExpFactory()
  {
  }
  public static ExpFactory getInstance()
  {
    return INSTANCE;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    // The index is ignored, so any index yields the same shared definition, even one past the
    // count of 1.
    return FUNCTION;
  }

  public int getNFunctionInstances()
  {
    return 1;
  }

  private static ExpFunction FUNCTION = new ExpFunction();

  private static class ExpFunction extends FormulaFunctionBase
  {
    public ExpFunction()
    {
      super("Exp", "exp", ARGUMENTS);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Math.exp overflows to positive infinity for inputs above about 709.78 and falls toward 0
      // for large negative inputs; an argument of 1 gives about 2.71828.
      return NumberValue.fromDouble(Math.exp(((NumberValue)args[0].getFormulaValue()).getDouble()));
    }

    private static FormulaFunctionArgumentDefinition[] ARGUMENTS = { CommonArguments.numX };
  }
}
