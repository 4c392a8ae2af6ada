/*
 * Exposes a single formula function, Exp, through a factory whose one shared instance is built in
 * the static initializer along with the one function object. Callers get the factory from
 * getInstance, then use getNFunctionInstances for the count and getFunctionInstance for each
 * definition. The function's evaluate reads its one number argument and returns Math.exp of it as
 * a number value.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ExpFactory implements FormulaFunctionFactory
{
  private static ExpFactory S_instance;
  private static ExpFunction S_expFunction;

  private ExpFactory()
  {
  }

  public static ExpFactory getInstance()
  {
    return S_instance;
  }

  public FormulaFunctionDefinition getFunctionInstance(int functionInstanceIndex)
  {
    return S_expFunction;
  }

  public int getNFunctionInstances()
  {
    return 1;
  }

  static { S_instance = new ExpFactory();
    S_expFunction = new ExpFunction();
  }

  private static class ExpFunction
    extends FormulaFunctionBase
  {
    private static FormulaFunctionArgumentDefinition[] S_argDefinitions = { CommonArguments.numX };

    public ExpFunction()
    {
      super("Exp", "exp", S_argDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      NumberValue xV = (NumberValue)args[0].getFormulaValue();
      // Math.exp(0) is 1; a large input such as 1000 overflows to positive infinity, which is
      // handed to NumberValue.fromDouble as is.
      double result = Math.exp(xV.getDouble());
      return NumberValue.fromDouble(result);
    }
  }
}
