package com.priterio.reportformulacomponent.formulafunctions.evaluationtime;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * This class represents the directory of the evaluation time functions.
 */
public class EvaluationTimeFunctionDirectory extends FunctionDirectoryWithFactories
{
  private EvaluationTimeFunctionDirectory()
  {
  }

  private static EvaluationTimeFunctionDirectory instance = new EvaluationTimeFunctionDirectory();

  /**
   * Returns an instance of the evaluation time function directory.
   *
   * @return an instance of the evaluation time function directory.
   */
  public static EvaluationTimeFunctionDirectory getInstance()
  {
    return instance;
  }

  /**
   * Returns the unique identifier for this function directory.
   *
   * @return Returns the unique identifier for this function directory.
   */
  public String getIdentifier()
  {
    // This string identifies the directory, so changing it changes how the directory is found.
    return "Evaluation Time";
  }

  /**
   * Returns a list of factories used by this function directory.
   *
   * @return a list of factories used by this function directory.
   */
  public FormulaFunctionFactory[] getFunctionFactoryList()
  {
    return functionFactories;
  }

  /**
   * Both factory getters return their already-built static instances, so this array holds no nulls
   * when EvaluationTimeFunctionDirectory is loaded.
   */
  private static FormulaFunctionFactory[] functionFactories = new FormulaFunctionFactory[]
  {
    EvaluationTimeFunctionFactory.getEvaluationTimeFactory(),
    EvaluateAfterFunctionFactory.getEvaluateAfterFactory()
  };
}
