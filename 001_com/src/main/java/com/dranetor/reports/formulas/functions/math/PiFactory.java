/*
 * Supplies the constant pi to formulas through a single shared factory instance with one
 * definition, a NumberConstantFunction named crPi that holds Math.PI.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;

class PiFactory implements FormulaFunctionFactory
{
  private PiFactory()
  {
  }
  private static FormulaFunctionFactory INSTANCE = new PiFactory();
  public static FormulaFunctionFactory getInstance()
  {
    return INSTANCE;
  }

  public int getNFunctionInstances()
  {
    return 1;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    // The index is ignored, so every index returns this one shared definition.
    return PI_FUNCTION;
  }

  private static final FormulaFunctionDefinition PI_FUNCTION = new NumberConstantFunction("crPi","crpi",Math.PI);

}
