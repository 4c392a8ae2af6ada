/*
 * Serves the three evaluation-time functions BeforeReadingRecords, WhileReadingRecords and
 * WhilePrintingRecords from one shared factory instance. getNFunctionInstances and
 * getFunctionInstance both read the same fixed array.
 */
package com.priterio.reportformulacomponent.formulafunctions.evaluationtime;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;

public final class EvaluationTimeFunctionFactory implements FormulaFunctionFactory
{
  private static EvaluationTimeFunctionFactory instance = new EvaluationTimeFunctionFactory();
  /**
   * Private constructor (to prevent accidental creation of multiple instances of this factory). Use
   * getEvaluationTimeFactory to get the only instance.
   */
  private EvaluationTimeFunctionFactory()
  {
  }

  public static FormulaFunctionFactory getEvaluationTimeFactory()
  {
    return instance;
  }

  public int getNFunctionInstances()
  {
    return EvaluationTimeFunctionFactory.functions.length;
  }

    /**
     * The evaluation time functions are stubs that always evaluate to zero.
     */
  public FormulaFunctionDefinition getFunctionInstance(int i)
  {
    // Valid indexes are 0 to 2, in the array's order; any other index throws
    // ArrayIndexOutOfBoundsException.
    return functions[i];
  }

  /**
   * These public constants must stay declared above the array, because static fields initialize in
   * textual order and the array would otherwise capture nulls.
   */
  public final static FormulaFunctionDefinition beforeReadingRecords = new NumberConstantFunction("BeforeReadingRecords", "beforereadingrecords", 0.0);
  public final static FormulaFunctionDefinition whileReadingRecords = new NumberConstantFunction("WhileReadingRecords", "whilereadingrecords", 0.0);
  public final static FormulaFunctionDefinition whilePrintingRecords = new NumberConstantFunction("WhilePrintingRecords", "whileprintingrecords", 0.0);

  private static FormulaFunctionDefinition[] functions =
  {
      beforeReadingRecords,
      whileReadingRecords,
      whilePrintingRecords
  };
}
