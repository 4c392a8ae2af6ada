/*
 * Supplies one constant formula function, crPi, built as a NumberConstantFunction holding a fixed
 * double and created with the factory singleton in the static initializer.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

class PiFactory implements FormulaFunctionFactory
{
  private static FormulaFunctionFactory S_instance;
  private static final FormulaFunctionDefinition S_piFunction;

  static { S_instance = new PiFactory();
    S_piFunction = new NumberConstantFunction("crPi", "crpi", 3.141592653589793D);
  }

  private PiFactory() {}

  public static FormulaFunctionFactory getInstance()
  {
    return S_instance;
  }

  public int getNFunctionInstances()
  {
    return 1;
  }

  public FormulaFunctionDefinition getFunctionInstance(int functionInstanceIndex)
  {
    return S_piFunction;
  }
}
