package com.priterio.reportformulacomponent.formulafunctions.evaluationtime;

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

/**
 * This a special do nothing function that allows us to make an explicit declaration of an evaluation time
 * dependency.
 */
public final class EvaluateAfterFunctionFactory implements FormulaFunctionFactory
{
  /**
   * This is initialised before evaluateAfterFunction further down. The factory does not read that
   * field until getFunctionInstance is called, so the order is harmless.
   */
  private static EvaluateAfterFunctionFactory instance = new EvaluateAfterFunctionFactory();

  /**
   * Private constructor (to prevent accidental creation of multiple instances of this factory). Use
   * getEvaluateAfterFactory to get the only instance.
   */
  private EvaluateAfterFunctionFactory()
  {
  }

  /**
   * Gets the EvaluateAfter function factory.
   * @return the EvaluateAfter function factory.
   */
  public static FormulaFunctionFactory getEvaluateAfterFactory()
  {
    return instance;
  }

  public int getNFunctionInstances()
  {
    return 1;
  }

  /**
   * Returns the single EvaluateAfter definition for any index.
   */
  public FormulaFunctionDefinition getFunctionInstance(int i)
  {
    return evaluateAfterFunction;
  }

  /**
   * The EvaluateAfter function; it always evaluates to zero.
   */
  private static class EvaluateAfterFunction extends FormulaFunctionBase
  {
    /**
     * One field argument of any type. The argument only names the formula that must be evaluated
     * first, and its value is never read.
     */
    private static FormulaFunctionArgumentDefinition[] arguments = {CommonArguments.anyField};

    public EvaluateAfterFunction()
    {
      super("EvaluateAfter", "evaluateafter", arguments);
    }

    public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }

    /**
     * Always returns zero. The call matters only as a declared dependency on the field argument,
     * not for its result.
     */
    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      return NumberValue.zero;
    }
  }

  private static EvaluateAfterFunction evaluateAfterFunction = new EvaluateAfterFunction();
}
